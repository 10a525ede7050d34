/*
 * Runs a two-wall climbing game inside a single Android View, using onDraw as both the frame clock
 * and the renderer. Each frame measures the elapsed time, capped at 0.033 s. It then advances
 * either the live run (updateGame) or the idle effects (updateAmbient), draws the tower, the world
 * and the HUD under a shake offset, and draws the overlay for the current Screen on top before
 * posting the next frame. onTouchEvent dispatches on the same Screen value, either switching walls
 * or hit-testing button rects laid out in onSizeChanged. Progress is read from SharedPreferences
 * in the constructor and written back after pickups, purchases, claims and each settled run.
 */
package com.prirevik.ninjaescalador;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

/**
 * Game state, persistent progress, sprites, layout rects and scratch drawing objects are all
 * fields of this view, and the methods below read and write them directly rather than through a
 * separate model.
 */
public class GameView extends View {

    /**
     * Upper bound for runLevel, unlockedLevel and completedLevels wherever they are clamped.
     * Finishing this level makes the next-level button start an endless run instead.
     */
    private static final int TOTAL_LEVELS = 80;
    /**
     * Cap for each of the four upgrade levels: loadProgress clamps stored values to 0..5,
     * buyUpgrade refuses further purchases at 5, and a shield upgrade at 5 grants a second
     * starting charge in startGame.
     */
    private static final int MAX_UPGRADE = 5;
    /**
     * Sizes missionClaimButtons and the mission row loop, and is the number of bits used in
     * missionClaimedMask. The target and reward tables hold exactly eight entries each, so the two
     * must stay in step.
     */
    private static final int MISSION_COUNT = 8;
    /**
     * Number of achievement bits scanned by checkAchievementRewards and rows drawn by
     * drawAchievements; getAchievementReward has ten entries to match.
     */
    private static final int ACHIEVEMENT_COUNT = 10;
    /**
     * Checked only at the start of spawnWave, which can then add a hazard plus up to two coins and
     * a power-up, so the obstacle list can briefly reach a few entries more than this.
     */
    private static final int MAX_OBSTACLES = 34;
    /**
     * Spark and dust loops stop adding once the list holds this many particles, so requests made
     * near the cap are partly or wholly dropped rather than queued.
     */
    private static final int MAX_PARTICLES = 110;

    /**
     * File and key names of the saved progress; renaming any of them makes existing saves read as
     * first-launch defaults.
     */
    private static final String PREFS_NAME = "ninja_escalador_pro_prefs";
    private static final String KEY_BEST_DISTANCE = "best_distance";
    private static final String KEY_WALLET_COINS = "wallet_coins";
    private static final String KEY_TOTAL_COINS = "total_coins";
    private static final String KEY_TOTAL_CLIMBED = "total_climbed";
    private static final String KEY_GAMES_PLAYED = "games_played";
    private static final String KEY_UNLOCKED_LEVEL = "unlocked_level";
    private static final String KEY_COMPLETED_LEVELS = "completed_levels";
    private static final String KEY_MAX_COMBO = "max_combo";
    private static final String KEY_SHIELD_UPGRADE = "upgrade_shield";
    private static final String KEY_MAGNET_UPGRADE = "upgrade_magnet";
    private static final String KEY_FORTUNE_UPGRADE = "upgrade_fortune";
    private static final String KEY_TIME_UPGRADE = "upgrade_time";
    /**
     * Bit i is set once mission i's reward has been claimed, so each reward can be taken only
     * once.
     */
    private static final String KEY_MISSION_MASK = "mission_claimed_mask";
    /**
     * Bit i is set once achievement i's coins have been paid, so unlocking is re-checked freely
     * but paid only once.
     */
    private static final String KEY_ACHIEVEMENT_MASK = "achievement_reward_mask";


    /**
     * Wall the ninja clings to or is jumping toward.
     */
    private enum Side { LEFT, RIGHT }
    /**
     * Chooses both which update path onDraw runs and which handler onTouchEvent calls.
     */
    private enum Screen {
        MENU, PLAYING, PAUSED, GAME_OVER, LEVEL_COMPLETE, SHOP, MISSIONS, ACHIEVEMENTS, HOW_TO_PLAY
    }
    /**
     * LEVEL runs end at getLevelTarget metres; ENDLESS runs get a target of Float.MAX_VALUE, so
     * only a hit ends them.
     */
    private enum RunMode { LEVEL, ENDLESS }
    private enum PlayerMotion {
        CLIMBING_LEFT,
        CLIMBING_RIGHT,
        JUMPING_LEFT_TO_RIGHT,
        JUMPING_RIGHT_TO_LEFT,
        HIT,
        DEAD
    }

    /**
     * This paint is shared by every fill helper, so each one sets its style and colour before
     * drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * Obtained once in the constructor from the application context; loadProgress and saveProgress
     * are the only readers and writers.
     */
    private final SharedPreferences preferences;

    /**
     * Single-frame fallbacks chosen in loadBitmaps; getCurrentPlayerFrame returns them when a
     * climb array is missing or holds a null frame.
     */
    private SpriteFrame ninjaLeft;
    private SpriteFrame ninjaRight;
    private SpriteFrame ninjaJump;
    private SpriteFrame ninjaDefeated;
    /**
     * Any of these bitmaps may be null after a failed decode, and every draw site checks for null
     * and draws a procedural shape instead.
     */
    private Bitmap spikesLeft;
    private Bitmap spikesRight;
    private Bitmap stoneBlock;
    private Bitmap coinBitmap;
    private Bitmap logoBitmap;
    private Bitmap heartBitmap;

    private Screen screen = Screen.MENU;
    private RunMode runMode = RunMode.LEVEL;
    /**
     * side is the wall the player is attached to and targetSide the wall of the current jump; they
     * differ only while switching, and updateSwitch copies targetSide into side on landing.
     */
    private Side side = Side.LEFT;
    private Side targetSide = Side.LEFT;
    /**
     * One generator shared by spawning, particle spread, death spin and screen shake.
     */
    private final Random random = new Random();
    /**
     * Holds hazards and collectibles together; updateObstacles moves them and removes those that
     * are inactive or far below the screen.
     */
    private final ArrayList<Obstacle> obstacles = new ArrayList<>();

    private int viewWidth;
    private int viewHeight;
    /**
     * Pixels per dp from the display metrics; every dp() call multiplies by it, so it must be set
     * before any geometry is computed.
     */
    private float density;

    /**
     * Width in pixels of each side wall, set in onSizeChanged; obstacle bounds, the player anchor
     * and all wall drawing are measured from it.
     */
    private float wallWidth;
    /**
     * Base size unit for obstacles, collectibles and the near-miss margin; it is separate from the
     * sprite's visual height, which getPlayerVisualHeight computes.
     */
    private float playerSize;
    private float playerX;
    /**
     * Player centre. During play playerY stays at 64% of the view height while the world scrolls
     * down past it.
     */
    private float playerY;
    /**
     * Start and end X of the current jump, interpolated by switchTime over switchDuration in
     * updateSwitch and reused by the afterimage painters.
     */
    private float switchStartX;
    private float switchTargetX;
    private float switchTime;
    private float switchDuration;
    private boolean switching;

    /**
     * Climb speed before the slow-time factor, recomputed each frame in updateGame.
     */
    private float speedPixelsPerSecond;
    /**
     * Actual scroll speed applied to obstacles, distance and the spawn accumulator; it is 58% of
     * the climb speed while slow time is active.
     */
    private float worldSpeedPixelsPerSecond;
    /**
     * Metres climbed this run; updateGame adds 0.012 m per scrolled pixel.
     */
    private float distanceMeters;
    /**
     * Seconds of animation time that advance on every screen, driving the lantern, trap, orb and
     * shuriken animations even while paused.
     */
    private float ambientTime;
    /**
     * Pixels scrolled since the last wave; a wave spawns once this reaches nextSpawnGap. It can
     * start negative to delay the first wave.
     */
    private float spawnAccumulator;
    private float nextSpawnGap;
    private int runLevel = 1;
    private int runScore;
    /**
     * Running total of near-miss and pass bonuses; runScore is rebuilt from it every frame.
     */
    private int runBonusScore;
    /**
     * Coins picked up this run. Each coin is also added to walletCoins and totalCoins at pickup,
     * so this value is only for display and scoring.
     */
    private int runCoins;
    private int combo;
    private int bestRunCombo;
    /**
     * Seconds until the combo lapses; when it reaches zero updateGame resets combo to 0.
     */
    private float comboTimer;
    /**
     * Guards settleRun so one run's distance and game count are added to the stats only once, even
     * if several exit paths call it.
     */
    private boolean runSettled;
    private boolean newRecord;
    /**
     * Remaining seconds of slow time and magnet; checks use > 0, so slightly negative leftovers
     * count as off.
     */
    private float slowTimer;
    private float magnetTimer;
    /**
     * Shield hits left this run, at most 3 from pickups; each absorbs one hazard contact in
     * hitHazard.
     */
    private int shieldCharges;
    /**
     * A tap made mid-jump is remembered here for inputBufferTimer seconds and replayed when the
     * jump lands.
     */
    private boolean inputBuffered;
    private float inputBufferTimer;
    /**
     * Shake lasts screenShakeTime seconds, and its amplitude in pixels scales down with the time
     * remaining.
     */
    private float screenShakeTime;
    private float screenShakePower;
    private float deathAnimTime;
    /**
     * Sign of the death spin, chosen at random in triggerGameOver.
     */
    private float deathSpinDirection = 1.0f;
    /**
     * Counts down from 0.105 s after landing; the procedural climber widens and squashes in
     * proportion to it.
     */
    private float landingSquashTime;
    private float gripDustTimer;
    /**
     * Timestamp of the previous frame. Zero means the next frame measures no elapsed time, which
     * is why pauses, resumes and restarts reset it.
     */
    private long lastFrameNanos;

    /**
     * Lifetime progress that loadProgress reads and saveProgress writes; missions and achievements
     * are derived from these values.
     */
    private int bestDistance;
    private int walletCoins;
    private int totalCoins;
    private int totalClimbed;
    private int gamesPlayed;
    private int unlockedLevel;
    private int selectedLevel = 1;
    /**
     * Highest level number finished, kept as a maximum rather than a count of completions.
     */
    private int completedLevels;
    private int maxComboEver;

    /**
     * Purchased upgrade levels 0..5, indexed 0 to 3 in this order by getUpgradeLevel, buyUpgrade
     * and the shop rows.
     */
    private int shieldUpgrade;
    private int magnetUpgrade;
    private int fortuneUpgrade;
    private int timeUpgrade;

    private long missionClaimedMask;
    private long achievementRewardMask;

    /**
     * Distance goal of the current level run and the coin reward shown on the level-complete
     * overlay.
     */
    private float levelTargetMeters;
    private int levelRewardCoins;

    /**
     * Hit areas set in layoutButtons; the touch handlers test them and the draw code paints into
     * them, so one layout serves both.
     */
    private final RectF pauseButton = new RectF();
    private final RectF menuPlayButton = new RectF();
    private final RectF menuEndlessButton = new RectF();
    private final RectF menuShopButton = new RectF();
    private final RectF menuMissionButton = new RectF();
    private final RectF menuAchievementButton = new RectF();
    private final RectF menuHowToButton = new RectF();
    private final RectF levelLeftButton = new RectF();
    private final RectF levelRightButton = new RectF();
    private final RectF backButton = new RectF();
    private final RectF continueButton = new RectF();
    private final RectF restartButton = new RectF();
    private final RectF pauseMenuButton = new RectF();
    private final RectF retryButton = new RectF();
    private final RectF gameOverHomeButton = new RectF();
    private final RectF nextLevelButton = new RectF();
    private final RectF completeMenuButton = new RectF();
    private final RectF[] shopBuyButtons = new RectF[4];
    private final RectF[] missionClaimButtons = new RectF[MISSION_COUNT];
    /**
     * Scratch path shared by every path-drawing helper; each helper resets it before adding
     * points.
     */
    private final Path reusablePath = new Path();

    /**
     * Reads every saved value, falling back to first-launch defaults, and clamps levels and
     * upgrades into range; counters and masks are taken as stored.
     */
    private void loadProgress() {
        bestDistance = preferences.getInt(KEY_BEST_DISTANCE, 0);
        walletCoins = preferences.getInt(KEY_WALLET_COINS, 0);
        totalCoins = preferences.getInt(KEY_TOTAL_COINS, 0);
        totalClimbed = preferences.getInt(KEY_TOTAL_CLIMBED, 0);
        gamesPlayed = preferences.getInt(KEY_GAMES_PLAYED, 0);
        unlockedLevel = clampInt(preferences.getInt(KEY_UNLOCKED_LEVEL, 1), 1, TOTAL_LEVELS);
        completedLevels = clampInt(preferences.getInt(KEY_COMPLETED_LEVELS, 0), 0, TOTAL_LEVELS);
        maxComboEver = preferences.getInt(KEY_MAX_COMBO, 0);
        shieldUpgrade = clampInt(preferences.getInt(KEY_SHIELD_UPGRADE, 0), 0, MAX_UPGRADE);
        magnetUpgrade = clampInt(preferences.getInt(KEY_MAGNET_UPGRADE, 0), 0, MAX_UPGRADE);
        fortuneUpgrade = clampInt(preferences.getInt(KEY_FORTUNE_UPGRADE, 0), 0, MAX_UPGRADE);
        timeUpgrade = clampInt(preferences.getInt(KEY_TIME_UPGRADE, 0), 0, MAX_UPGRADE);
        missionClaimedMask = preferences.getLong(KEY_MISSION_MASK, 0L);
        achievementRewardMask = preferences.getLong(KEY_ACHIEVEMENT_MASK, 0L);
        // selectedLevel is not saved, so it is pulled back within the loaded unlocked range.
        selectedLevel = clampInt(selectedLevel, 1, unlockedLevel);
    }

    /**
     * Writes all persisted fields in one editor. apply() updates the in-memory preferences at once
     * and writes to storage in the background, which keeps frequent calls, such as one per coin
     * pickup, cheap.
     */
    private void saveProgress() {
        preferences.edit()
                .putInt(KEY_BEST_DISTANCE, bestDistance)
                .putInt(KEY_WALLET_COINS, walletCoins)
                .putInt(KEY_TOTAL_COINS, totalCoins)
                .putInt(KEY_TOTAL_CLIMBED, totalClimbed)
                .putInt(KEY_GAMES_PLAYED, gamesPlayed)
                .putInt(KEY_UNLOCKED_LEVEL, unlockedLevel)
                .putInt(KEY_COMPLETED_LEVELS, completedLevels)
                .putInt(KEY_MAX_COMBO, maxComboEver)
                .putInt(KEY_SHIELD_UPGRADE, shieldUpgrade)
                .putInt(KEY_MAGNET_UPGRADE, magnetUpgrade)
                .putInt(KEY_FORTUNE_UPGRADE, fortuneUpgrade)
                .putInt(KEY_TIME_UPGRADE, timeUpgrade)
                .putLong(KEY_MISSION_MASK, missionClaimedMask)
                .putLong(KEY_ACHIEVEMENT_MASK, achievementRewardMask)
                .apply();
    }

    /**
     * Decodes every sprite and bitmap into fields, each of which can be null; the fallback
     * assignments below ensure a climbing or jumping frame is used when one exists.
     */
    private void loadBitmaps() {
        // Four-frame climb cycles per wall; getCurrentPlayerFrame indexes them by playerAnimTime.
        ninjaClimbLeftFrames = new SpriteFrame[]{
                loadSpriteFrame(R.drawable.ninja_climb_left_1),
                loadSpriteFrame(R.drawable.ninja_climb_left_2),
                loadSpriteFrame(R.drawable.ninja_climb_left_3),
                loadSpriteFrame(R.drawable.ninja_climb_left_4)
        };
        ninjaClimbRightFrames = new SpriteFrame[]{
                loadSpriteFrame(R.drawable.ninja_climb_right_1),
                loadSpriteFrame(R.drawable.ninja_climb_right_2),
                loadSpriteFrame(R.drawable.ninja_climb_right_3),
                loadSpriteFrame(R.drawable.ninja_climb_right_4)
        };
        // The first frame of each cycle is also kept on its own so the fallback choice below can
        // test it.
        ninjaClimbLeft1 = ninjaClimbLeftFrames[0];
        ninjaClimbLeft2 = ninjaClimbLeftFrames[1];
        ninjaClimbRight1 = ninjaClimbRightFrames[0];
        ninjaClimbRight2 = ninjaClimbRightFrames[1];
        ninjaJumpLeftToRight = loadSpriteFrame(R.drawable.ninja_jump_left_to_right);
        ninjaJumpRightToLeft = loadSpriteFrame(R.drawable.ninja_jump_right_to_left);
        ninjaHit = loadSpriteFrame(R.drawable.ninja_hit);
        ninjaDead = loadSpriteFrame(R.drawable.ninja_dead);
        // When this is null, drawPlayerShadow draws a translucent oval instead.
        ninjaShadow = loadBitmap(R.drawable.ninja_shadow);

        // Quadros de reserva caso os sprites principais não carreguem.
        ninjaLeft = ninjaClimbLeft1 != null ? ninjaClimbLeft1 : loadSpriteFrame(R.drawable.ninja_left);
        ninjaRight = ninjaClimbRight1 != null ? ninjaClimbRight1 : loadSpriteFrame(R.drawable.ninja_right);
        ninjaJump = ninjaJumpLeftToRight != null ? ninjaJumpLeftToRight : loadSpriteFrame(R.drawable.ninja_jump);
        ninjaDefeated = ninjaDead != null ? ninjaDead : loadSpriteFrame(R.drawable.ninja_dead);
        spikesLeft = loadBitmap(R.drawable.spike_left);
        spikesRight = loadBitmap(R.drawable.spike_right);
        stoneBlock = loadBitmap(R.drawable.stone_block);
        coinBitmap = loadBitmap(R.drawable.coin);
        logoBitmap = loadBitmap(R.drawable.logo_ninja_escalador);
        heartBitmap = loadBitmap(R.drawable.icon_heart);
    }


    /**
     * Returns null both when decodeResource returns null and when it throws, so every caller must
     * handle null.
     */
    private Bitmap loadBitmap(int resId) {
        try {
            return BitmapFactory.decodeResource(getResources(), resId);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Pairs a decoded bitmap with the tight rectangle around its visible pixels; a missing bitmap
     * yields a null frame.
     */
    private SpriteFrame loadSpriteFrame(int resId) {
        Bitmap bitmap = loadBitmap(resId);
        if (bitmap == null) return null;
        return new SpriteFrame(bitmap, findAlphaSourceRect(bitmap));
    }

    /**
     * Finds the bounding box of pixels with alpha above 10 so drawing can stretch only the visible
     * figure. The padding is 3.2% of the shorter side, kept between 4 and 8 pixels: a 256-pixel
     * sprite gets 8 (8.19 rounded) and a 100-pixel sprite gets 4 (3.2 rounded to 3, then raised).
     */
    private Rect findAlphaSourceRect(Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        int minX = width;
        int minY = height;
        int maxX = -1;
        int maxY = -1;
        // One row buffer is reused for every row, so memory use is width ints rather than the
        // whole image.
        int[] line = new int[width];

        for (int y = 0; y < height; y++) {
            // Copies row y into the buffer as packed ARGB ints.
            bitmap.getPixels(line, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                // Alpha is the top byte of the packed colour; the mask removes sign extension from
                // the shift.
                int alpha = (line[x] >> 24) & 0xff;
                // The threshold ignores almost-transparent fringe pixels so they do not widen the
                // box.
                if (alpha > 10) {
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }

        // No pixel passed the threshold, so the whole bitmap is used rather than an empty rect.
        if (maxX < minX || maxY < minY) {
            return new Rect(0, 0, width, height);
        }

        // Pequena margem para o Canvas não cortar o antialias das bordas.
        int pad = Math.max(4, Math.min(8, Math.round(Math.min(width, height) * 0.032f)));
        // Right and bottom are exclusive, hence the +1, and every edge is clamped to the bitmap
        // after padding.
        return new Rect(
                Math.max(0, minX - pad),
                Math.max(0, minY - pad),
                Math.min(width, maxX + pad + 1),
                Math.min(height, maxY + pad + 1));
    }

    /**
     * Instance field initialisers, including textPaint and strokePaint declared further down, run
     * before this body, so they are ready here. density must be set before any dp() call, and
     * progress is loaded before bitmaps. View size is unknown until onSizeChanged.
     */
    public GameView(Context context) {
        super(context);
        setFocusable(true);
        setClickable(true);
        setLongClickable(false);
        density = getResources().getDisplayMetrics().density;
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // Fills the button arrays with rects now, so layoutButtons and the touch loops never see
        // null entries.
        for (int i = 0; i < shopBuyButtons.length; i++) shopBuyButtons[i] = new RectF();
        for (int i = 0; i < missionClaimButtons.length; i++) missionClaimButtons[i] = new RectF();
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        loadProgress();
        loadBitmaps();
        // Placeholder speed and gap for the idle screens; startGame replaces both.
        speedPixelsPerSecond = dp(260);
        nextSpawnGap = dp(390);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        wallWidth = Math.max(dp(58), viewWidth * 0.158f);
        playerSize = clamp(viewWidth * 0.130f, dp(54), dp(82));
        playerY = viewHeight * 0.64f;
        // Re-anchors the player to the current wall and collapses any jump range onto that point,
        // since the wall positions just changed.
        playerX = getSideX(side);
        switchStartX = playerX;
        switchTargetX = playerX;
        // The gradient spans the view height, so it is rebuilt on each resize; the max(1, …) keeps
        // the end point below the start when the height is zero.
        backgroundShader = new LinearGradient(0, 0, 0, Math.max(1, viewHeight),
                Color.rgb(9, 11, 23), Color.rgb(29, 37, 61), Shader.TileMode.CLAMP);
        layoutButtons();
        // Existing obstacles are re-measured so their bounds follow the new wall positions.
        rebuildObstacleBounds();
    }

    /**
     * Places every button from the view size. The shop and mission row formulas here must match
     * drawShop and drawMissions, or taps and visuals drift apart.
     */
    private void layoutButtons() {
        float margin = dp(14);
        float safeTop = margin;
        float buttonSize = dp(48);
        pauseButton.set(viewWidth - margin - buttonSize, safeTop, viewWidth - margin, safeTop + buttonSize);
        backButton.set(margin, safeTop, margin + dp(112), safeTop + dp(44));

        float cx = viewWidth * 0.5f;
        float mainW = viewWidth * 0.78f;
        float mainH = dp(54);
        float menuTop = viewHeight * 0.405f;
        menuPlayButton.set(cx - mainW * 0.5f, menuTop, cx + mainW * 0.5f, menuTop + mainH);
        // Endless sits 12dp under the play button; the two half-width rows below split the same
        // 78% width with a 12dp gap.
        menuEndlessButton.set(cx - mainW * 0.5f, menuPlayButton.bottom + dp(12), cx + mainW * 0.5f, menuPlayButton.bottom + dp(12) + mainH);

        float smallW = (mainW - dp(12)) * 0.5f;
        float secondTop = menuEndlessButton.bottom + dp(15);
        menuShopButton.set(cx - mainW * 0.5f, secondTop, cx - dp(6), secondTop + mainH);
        menuMissionButton.set(cx + dp(6), secondTop, cx + mainW * 0.5f, secondTop + mainH);

        float thirdTop = menuShopButton.bottom + dp(12);
        menuAchievementButton.set(cx - mainW * 0.5f, thirdTop, cx - dp(6), thirdTop + mainH);
        menuHowToButton.set(cx + dp(6), thirdTop, cx + mainW * 0.5f, thirdTop + mainH);

        float chevronSize = dp(42);
        float chevronY = menuPlayButton.top - dp(58);
        // smallW is half the main width minus 6dp, so the left chevron starts 12dp outside the
        // play button's left edge, and the right chevron mirrors it.
        levelLeftButton.set(cx - smallW - dp(18), chevronY, cx - smallW - dp(18) + chevronSize, chevronY + chevronSize);
        levelRightButton.set(cx + smallW + dp(18) - chevronSize, chevronY, cx + smallW + dp(18), chevronY + chevronSize);

        float panelW = viewWidth * 0.74f;
        float panelH = dp(58);
        continueButton.set(cx - panelW * 0.5f, viewHeight * 0.43f, cx + panelW * 0.5f, viewHeight * 0.43f + panelH);
        restartButton.set(cx - panelW * 0.5f, continueButton.bottom + dp(16), cx + panelW * 0.5f, continueButton.bottom + dp(16) + panelH);
        pauseMenuButton.set(cx - panelW * 0.5f, restartButton.bottom + dp(16), cx + panelW * 0.5f, restartButton.bottom + dp(16) + panelH);
        retryButton.set(cx - panelW * 0.5f, viewHeight * 0.61f, cx + panelW * 0.5f, viewHeight * 0.61f + panelH);
        gameOverHomeButton.set(cx - panelW * 0.5f, retryButton.bottom + dp(16), cx + panelW * 0.5f, retryButton.bottom + dp(16) + panelH);
        nextLevelButton.set(cx - panelW * 0.5f, viewHeight * 0.58f, cx + panelW * 0.5f, viewHeight * 0.58f + panelH);
        completeMenuButton.set(cx - panelW * 0.5f, nextLevelButton.bottom + dp(16), cx + panelW * 0.5f, nextLevelButton.bottom + dp(16) + panelH);

        // Shop rows are at most 104dp or 13.2% of the height, with a 12dp gap; each buy button is
        // 112dp wide and 40dp tall at the row's lower right.
        float shopTop = viewHeight * 0.212f;
        float shopRowH = Math.min(dp(104), viewHeight * 0.132f);
        for (int i = 0; i < shopBuyButtons.length; i++) {
            float top = shopTop + i * (shopRowH + dp(12));
            shopBuyButtons[i].set(viewWidth - margin - dp(112), top + shopRowH - dp(44), viewWidth - margin, top + shopRowH - dp(4));
        }

        float missionTop = viewHeight * 0.185f;
        // Eight mission rows share 68% of the height, capped at 82dp each; the claim button is
        // 31dp tall at each row's lower right.
        float missionRowH = Math.min(dp(82), (viewHeight * 0.680f) / MISSION_COUNT);
        for (int i = 0; i < missionClaimButtons.length; i++) {
            float top = missionTop + i * missionRowH;
            missionClaimButtons[i].set(viewWidth - margin - dp(104), top + missionRowH - dp(36), viewWidth - margin, top + missionRowH - dp(5));
        }
    }

    /**
     * Zeroes the frame timestamp so the first frame after a resume advances by 0 s rather than by
     * the whole time away, then asks for a frame.
     */
    public void resumeGameLoop() {
        lastFrameNanos = 0L;
        postInvalidateOnAnimation();
    }

    /**
     * Only a live run becomes PAUSED; every other screen is left as is, and the frame clock
     * restarts from zero.
     */
    public void pauseFromSystem() {
        if (screen == Screen.PLAYING) {
            screen = Screen.PAUSED;
        }
        lastFrameNanos = 0L;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = System.nanoTime();
        if (lastFrameNanos == 0L) lastFrameNanos = now;
        // Elapsed seconds are capped at 0.033, so a 200 ms stall moves the world only 33 ms worth
        // and obstacles cannot jump past the player in one step.
        float dt = Math.min(0.033f, (now - lastFrameNanos) / 1_000_000_000f);
        lastFrameNanos = now;
        ambientTime += dt;

        // Only PLAYING advances speed, spawning and collisions; every other screen just animates
        // timers, particles and texts.
        if (screen == Screen.PLAYING) {
            updateGame(dt);
        } else {
            updateAmbient(dt);
        }

        float shakeX = 0f;
        float shakeY = 0f;
        // Amplitude scales with the time left over 0.24 s, the longest shake used. Power 11dp with
        // 0.12 s left gives a 5.5dp range, so an offset of ±2.75dp.
        if (screenShakeTime > 0f) {
            float power = screenShakePower * (screenShakeTime / 0.24f);
            shakeX = (random.nextFloat() - 0.5f) * power;
            shakeY = (random.nextFloat() - 0.5f) * power;
        }

        // The shake translation covers the world and HUD only; overlays drawn after restore stay
        // still.
        canvas.save();
        canvas.translate(shakeX, shakeY);
        drawTower(canvas);
        // These screens keep the frozen run visible beneath their overlays.
        if (screen == Screen.PLAYING || screen == Screen.PAUSED || screen == Screen.GAME_OVER || screen == Screen.LEVEL_COMPLETE) {
            drawObstacles(canvas);
            drawPlayer(canvas);
            drawParticles(canvas);
            drawHud(canvas);
        }
        canvas.restore();

        switch (screen) {
            case MENU -> drawMenu(canvas);
            case PAUSED -> drawPauseOverlay(canvas);
            case GAME_OVER -> drawGameOverOverlay(canvas);
            case LEVEL_COMPLETE -> drawLevelCompleteOverlay(canvas);
            case SHOP -> drawShop(canvas);
            case MISSIONS -> drawMissions(canvas);
            case ACHIEVEMENTS -> drawAchievements(canvas);
            case HOW_TO_PLAY -> drawHowToPlay(canvas);
            default -> {
            }
        }

        // Floating texts are drawn last, so shop and mission messages appear above those screens.
        drawFloatTexts(canvas);
        // Re-posts unconditionally, so the loop continues for as long as the view keeps being
        // drawn.
        postInvalidateOnAnimation();
    }

    private static final boolean DEBUG_HITBOX = false;

    /**
     * A bitmap plus the rect of its visible pixels. Drawing maps srcRect onto the target, so
     * transparent margins do not shrink the figure.
     */
    private static class SpriteFrame {
        final Bitmap bitmap;
        final Rect srcRect;

        SpriteFrame(Bitmap bitmap, Rect srcRect) {
            this.bitmap = bitmap;
            this.srcRect = srcRect;
        }

        /**
         * A frame is drawable only with a bitmap and a non-empty source rect; otherwise drawPlayer
         * uses the procedural ninja.
         */
        boolean isValid() {
            return bitmap != null && srcRect != null && !srcRect.isEmpty();
        }
    }

    private SpriteFrame[] ninjaClimbLeftFrames;
    private SpriteFrame[] ninjaClimbRightFrames;
    private SpriteFrame ninjaClimbLeft1;
    private SpriteFrame ninjaClimbLeft2;
    private SpriteFrame ninjaClimbRight1;
    private SpriteFrame ninjaClimbRight2;
    private SpriteFrame ninjaJumpLeftToRight;
    private SpriteFrame ninjaJumpRightToLeft;
    private SpriteFrame ninjaHit;
    private SpriteFrame ninjaDead;
    private Bitmap ninjaShadow;

    /**
     * A tap up to 0.135 s before landing is kept and replayed on landing.
     */
    private static final float INPUT_BUFFER_SECONDS = 0.135f;

    private final ArrayList<Particle> particles = new ArrayList<>();
    private final ArrayList<FloatText> floatTexts = new ArrayList<>();
    /**
     * Every text helper changes its align, typeface, size and colour, so callers must set all four
     * before drawing text.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    /**
     * Width and colour are set again at each use.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /**
     * Scratch rects shared across drawing helpers. drawPanel, drawProgressBar, drawHead and others
     * overwrite reusableRect2, so a caller must not hold a value in it across such calls.
     * drawPlayer uses reusableRect as the body rect.
     */
    private final RectF reusableRect = new RectF();
    private final RectF reusableRect2 = new RectF();
    /**
     * The drawn jump ghosts get their own body rect, because drawJumpingCanvasNinja writes its
     * torso into reusableRect2 while it still reads the body.
     */
    private final RectF afterimageRect = new RectF();
    /**
     * Rebuilt by updatePlayerHitbox before every near-miss and collision test.
     */
    private final RectF playerHitbox = new RectF();

    /**
     * Null until the first onSizeChanged; drawTower paints a flat colour until then.
     */
    private Shader backgroundShader;

    /**
     * Side of the last wall spike: -1 left, 1 right, 0 not yet chosen.
     */
    private int lastWallHazard = 0;
    private PlayerMotion playerMotion = PlayerMotion.CLIMBING_LEFT;
    /**
     * Advances only during play and drives the bob, climb-frame index and wall-aura pulse.
     */
    private float playerAnimTime;
    private float switchTrailTimer;

    /**
     * Achievement coins granted during this run, shown on the game-over panel; startGame resets
     * it.
     */
    private int lastAchievementCoins;

    /**
     * Position in pixels and velocity in pixels per second. life counts down from maxLife, and the
     * alpha and radius shrink with that ratio.
     */
    private static class Particle {
        float x, y, vx, vy, life, maxLife, size;
        int color;
    }

    /**
     * Rises 28dp per second and fades over maxLife seconds.
     */
    private static class FloatText {
        String text;
        float x, y, life, maxLife;
        int color;
    }

    /**
     * Idle update for every non-playing screen. On game over it also runs the death clock, moving
     * from HIT to DEAD after 0.24 s.
     */
    private void updateAmbient(float deltaSeconds) {
        updateTransientTimers(deltaSeconds);
        if (screen == Screen.GAME_OVER) {
            deathAnimTime += deltaSeconds;
            playerMotion = deathAnimTime < 0.24f ? PlayerMotion.HIT : PlayerMotion.DEAD;
        }
        updateParticles(deltaSeconds);
        updateFloatTexts(deltaSeconds);
    }

    /**
     * One simulation step. Speed and distance update first, then movement and effects, then
     * spawning, and collisions and the level target are checked last against the new positions.
     */
    private void updateGame(float deltaSeconds) {
        updateTransientTimers(deltaSeconds);
        playerAnimTime += deltaSeconds;
        float difficulty = getDifficultyValue();
        // Speed rises with difficulty and distance under a cap. In level 10 at 0 m it is 238 +
        // 35.5 = 273.5dp/s against a cap of 880; at 600 m the difficulty is 15 and the target is
        // 238 + 53.25 + 492 = 783.25dp/s, under a cap of 890.
        float targetSpeed = dp(238.0f) + (difficulty * dp(3.55f)) + (distanceMeters * dp(0.82f));
        float cap = dp(860.0f) + Math.min(dp(160.0f), difficulty * dp(2.0f));
        speedPixelsPerSecond = Math.min(cap, targetSpeed);
        // Slow time cuts the scroll to 58%, which also slows distance gain and spawning.
        worldSpeedPixelsPerSecond = speedPixelsPerSecond * (slowTimer > 0f ? 0.58f : 1.0f);

        distanceMeters += (worldSpeedPixelsPerSecond * deltaSeconds) * 0.012f;
        // Score is recomputed every frame from the run's totals plus the near-miss and pass bonuses
        // kept in runBonusScore.
        runScore = Math.round(distanceMeters * 10.0f) + (runCoins * 35) + (bestRunCombo * 20) + runBonusScore;

        // Once the combo window runs out the chain is broken; bestRunCombo keeps the peak.
        if (comboTimer > 0f) {
            comboTimer -= deltaSeconds;
            if (comboTimer <= 0f) {
                combo = 0;
            }
        }
        if (magnetTimer > 0f) {
            magnetTimer -= deltaSeconds;
        }
        if (slowTimer > 0f) {
            slowTimer -= deltaSeconds;
        }

        // Switching runs before obstacles move, so near-miss and collision tests see this frame's
        // player X and jump lift.
        updateSwitch(deltaSeconds);
        updateClimbFeedback(deltaSeconds);
        updateObstacles(deltaSeconds);
        updateParticles(deltaSeconds);
        updateFloatTexts(deltaSeconds);

        // Counts scrolled pixels. At 820 px/s with a 1140 px gap, a wave spawns about every 1.39
        // s. The reset to 0 rather than subtracting drops any overshoot.
        spawnAccumulator += worldSpeedPixelsPerSecond * deltaSeconds;
        if (spawnAccumulator >= nextSpawnGap) {
            spawnAccumulator = 0.0f;
            spawnWave();
            nextSpawnGap = computeNextSpawnGap();
        }

        // Collisions come before the level check, so a hit on the same frame the target is crossed
        // ends in game over: triggerGameOver changes the screen and checkLevelCompletion then
        // returns.
        checkCollisions();
        checkLevelCompletion();
    }

    /**
     * Shared by both update paths, so the shake and landing squash still wear off while an overlay
     * is shown.
     */
    private void updateTransientTimers(float deltaSeconds) {
        if (inputBufferTimer > 0f) {
            inputBufferTimer -= deltaSeconds;
            // A buffered tap that outlives its window is discarded and does not fire on a later
            // landing.
            if (inputBufferTimer <= 0f) {
                inputBuffered = false;
            }
        }
        if (landingSquashTime > 0f) {
            landingSquashTime -= deltaSeconds;
        }
        if (screenShakeTime > 0f) {
            screenShakeTime -= deltaSeconds;
            if (screenShakeTime <= 0f) {
                // Zeroing the power lets the next addScreenShake start from its own strength,
                // because that method keeps the maximum.
                screenShakePower = 0f;
            }
        }
    }

    /**
     * Keeps the climbing pose and puffs wall dust in rhythm while the ninja is attached; it does
     * nothing mid-jump or off the play screen.
     */
    private void updateClimbFeedback(float deltaSeconds) {
        if (switching || screen != Screen.PLAYING) {
            return;
        }

        playerMotion = side == Side.LEFT
                ? PlayerMotion.CLIMBING_LEFT
                : PlayerMotion.CLIMBING_RIGHT;
        gripDustTimer += deltaSeconds;
        // The dust interval shortens with difficulty: 0.196 s at difficulty 10, reaching the 0.115
        // s floor at about difficulty 44.
        float cadence = clamp(0.22f - getDifficultyValue() * 0.0024f, 0.115f, 0.22f);
        if (gripDustTimer >= cadence) {
            gripDustTimer = 0f;
            spawnWallGripDust(side, 3);
        }
    }

    /**
     * Moves the player along an eased jump. When not switching, it pins the player to the current
     * wall's anchor X each frame.
     */
    private void updateSwitch(float deltaSeconds) {
        if (!switching) {
            playerX = getSideX(side);
            return;
        }

        switchTime += deltaSeconds;
        // switchDuration is at least 0.18 s when set by switchSide and 0.23 s from startGame, so
        // the division is safe during play.
        float progress = clamp(switchTime / switchDuration, 0f, 1f);
        float eased = easeInOutCubic(progress);
        // Eased so the jump starts and ends slowly; see easeInOutCubic for the values.
        playerX = switchStartX + ((switchTargetX - switchStartX) * eased);
        switchTrailTimer += deltaSeconds;
        // Drops a small trail of sparks every 0.045 s along the arc.
        if (switchTrailTimer >= 0.045f) {
            switchTrailTimer = 0f;
            spawnSpark(playerX, playerY - getJumpLift(), Color.rgb(244, 239, 230), 2);
            spawnSpark(playerX, playerY - getJumpLift(), Color.rgb(167, 139, 250), 1);
        }

        // Landing commits targetSide into side, restarts the climbing pose and plays the squash,
        // dust and small shake.
        if (progress >= 1f) {
            switching = false;
            side = targetSide;
            playerX = getSideX(side);
            playerMotion = side == Side.LEFT
                    ? PlayerMotion.CLIMBING_LEFT
                    : PlayerMotion.CLIMBING_RIGHT;
            landingSquashTime = 0.105f;
            spawnWallGripDust(side, 9);
            addScreenShake(dp(2.4f), 0.1f);
            // A tap buffered in the last 0.135 s of the jump starts the return jump at once. For
            // example, a tap 0.1 s before landing still has 0.035 s left when the jump ends.
            if (inputBuffered && inputBufferTimer > 0f && screen == Screen.PLAYING) {
                inputBuffered = false;
                inputBufferTimer = 0f;
                switchSide();
            }
        }
    }

    /**
     * Scrolls, bounces and attracts obstacles, refreshes their bounds, awards near-miss and pass
     * bonuses, then drops used or off-screen entries through the iterator.
     */
    private void updateObstacles(float deltaSeconds) {
        Iterator<Obstacle> iterator = obstacles.iterator();
        while (iterator.hasNext()) {
            Obstacle obstacle = iterator.next();
            obstacle.y += worldSpeedPixelsPerSecond * deltaSeconds;

            // Shurikens bounce between the inner wall faces: position is clamped to the face and
            // horizontal speed is flipped to point back inward.
            if (obstacle.type == Obstacle.Type.SHURIKEN) {
                obstacle.x += obstacle.speedX * deltaSeconds;
                float minX = wallWidth + (obstacle.size * 0.5f);
                float maxX = viewWidth - wallWidth - (obstacle.size * 0.5f);
                if (obstacle.x < minX) {
                    obstacle.x = minX;
                    obstacle.speedX = Math.abs(obstacle.speedX);
                } else if (obstacle.x > maxX) {
                    obstacle.x = maxX;
                    obstacle.speedX = -Math.abs(obstacle.speedX);
                }
            }

            // The magnet pulls active collectibles within 155dp plus 40dp per upgrade level (275dp
            // at level 3) toward the player centre at 245dp/s. The > 1 test avoids dividing by a
            // near-zero distance.
            if (obstacle.isCollectible() && magnetTimer > 0f && obstacle.active) {
                float dx = playerX - obstacle.bounds.centerX();
                float dy = playerY - obstacle.bounds.centerY();
                float distance = (float) Math.sqrt((dx * dx) + (dy * dy));
                float range = dp(155.0f) + (magnetUpgrade * dp(40.0f));
                if (distance < range && distance > 1.0f) {
                    obstacle.x += (dx / distance) * dp(245.0f) * deltaSeconds;
                    obstacle.y += (dy / distance) * dp(245.0f) * deltaSeconds;
                }
            }

            // Bounds must be current before the near-miss and pass checks, which read them.
            updateObstacleBounds(obstacle);
            checkNearMiss(obstacle);
            handlePassedObstacle(obstacle);

            // Collected and shield-destroyed obstacles are removed at once; others go once they
            // are 2.5 sizes below the bottom edge.
            if (!obstacle.active || obstacle.y > viewHeight + (obstacle.size * 2.5f)) {
                iterator.remove();
            }
        }
    }

    /**
     * Awards a one-time bonus when a hazard comes within 28% of playerSize of the hitbox without
     * touching it.
     */
    private void checkNearMiss(Obstacle obstacle) {
        if (!obstacle.active || obstacle.nearMissed || !obstacle.isHazard() || screen != Screen.PLAYING) {
            return;
        }

        updatePlayerHitbox();
        reusableRect2.set(obstacle.bounds);
        // The hazard's rect is inflated on all sides; with playerSize 162 px that is about 45 px.
        float margin = playerSize * 0.28f;
        reusableRect2.inset(-margin, -margin);

        // Inside the inflated rect but outside the real one counts as a near miss. The bonus is 18
        // + 4 × combo, so reaching combo 3 gives 30 points.
        if (RectF.intersects(reusableRect2, playerHitbox) && !RectF.intersects(obstacle.bounds, playerHitbox)) {
            obstacle.nearMissed = true;
            combo += 1;
            bestRunCombo = Math.max(bestRunCombo, combo);
            comboTimer = 2.1f;
            runBonusScore += 18 + (combo * 4);
            addFloatText("+NEAR x" + combo, playerX, playerY - (playerSize * 0.82f), Color.rgb(120, 255, 214));
            spawnSpark(playerX, playerY - (playerSize * 0.2f), Color.rgb(120, 255, 214), 7);
            addScreenShake(dp(1.25f), 0.07f);
        }
    }

    /**
     * Awards the pass bonus once a hazard's top edge drops below the lower part of the player. The
     * same hazard can also have given a near-miss bonus.
     */
    private void handlePassedObstacle(Obstacle obstacle) {
        if (!obstacle.active || obstacle.passed || !obstacle.isHazard()) {
            return;
        }

        if (obstacle.bounds.top > playerY + (playerSize * 0.52f)) {
            obstacle.passed = true;
            combo += 1;
            bestRunCombo = Math.max(bestRunCombo, combo);
            comboTimer = 2.3f;
            // The bonus grows with the chain: the fifth consecutive pass is worth 60 points.
            runBonusScore += 12 * combo;
            // Banner milestones are combos 3, 6, 10 and every multiple of 15.
            if (combo == 3 || combo == 6 || combo == 10 || combo % 15 == 0) {
                addFloatText("COMBO x" + combo, playerX, playerY - playerSize, Color.rgb(242, 193, 78));
                spawnSpark(playerX, playerY - (playerSize * 0.25f), Color.rgb(242, 193, 78), 8);
            }
        }
    }

    /**
     * Adds one wave above the screen: usually a hazard with optional coins and a power-up,
     * sometimes just a collectible. It does nothing before layout or while the list is full.
     */
    private void spawnWave() {
        if (viewWidth == 0 || viewHeight == 0 || obstacles.size() >= MAX_OBSTACLES) {
            return;
        }

        float difficulty = getDifficultyValue();
        int choice = random.nextInt(100);
        // With a roll from 0 to 99, 87% of waves are hazards and 13% are a lone collectible, but
        // the first 60 m always get hazards.
        boolean spawnedHazard = choice > 12 || distanceMeters < 60.0f;
        if (!spawnedHazard) {
            spawnCollectible(-dp(76.0f), random.nextInt(100));
            return;
        }

        Obstacle.Type type = pickHazardType(difficulty);
        float size = getSpawnSize(type);
        // Placed a full size plus 28dp above the top edge so it scrolls into view rather than
        // appearing.
        Obstacle obstacle = new Obstacle(type, -size - dp(28.0f), size);
        obstacle.spawnDistance = distanceMeters;
        // Random phase in radians that offsets each obstacle's animation and the crusher's sway.
        obstacle.phase = random.nextFloat() * 6.28318f;
        configureSpawnedObstacle(obstacle, difficulty);
        updateObstacleBounds(obstacle);
        obstacles.add(obstacle);

        // A hazard has a 42% chance of trailing coins, two of them 30% of the time, spaced 95dp
        // and 157dp above it. A roll of 100 forces a plain coin.
        if (random.nextFloat() < 0.42f) {
            int coins = random.nextFloat() < 0.3f ? 2 : 1;
            for (int i = 0; i < coins; i++) {
                spawnCollectible(-size - dp(95.0f + (i * 62.0f)), 100);
            }
        }

        // The base chance is 4.5%, plus 0.6% per upgrade level summed over shield, magnet and
        // time, with the bonus capped at 5.5%. Levels 2 + 3 + 1 give 8.1%, and ten or more levels
        // give the 10% ceiling.
        float powerChance = 0.045f + Math.min(0.055f, (shieldUpgrade + magnetUpgrade + timeUpgrade) * 0.006f);
        if (distanceMeters > 110.0f && random.nextFloat() < powerChance) {
            spawnPowerUp(-size - dp(175.0f));
        }
    }

    /**
     * Picks a hazard type with weights that widen with difficulty in four tiers. Fire jets and
     * electric orbs appear only from difficulty 32. At difficulty 20, a roll of 70 falls in the
     * 64..77 band and yields a horizontal trap.
     */
    private Obstacle.Type pickHazardType(float difficulty) {
        int roll = random.nextInt(100);
        if (difficulty < 7.0f) {
            if (roll < 68) {
                return alternatingWallSpike();
            }
            return random.nextBoolean() ? Obstacle.Type.LEFT_BLOCK : Obstacle.Type.RIGHT_BLOCK;
        }
        if (difficulty < 16.0f) {
            if (roll < 42) {
                return alternatingWallSpike();
            }
            if (roll < 68) {
                return random.nextBoolean() ? Obstacle.Type.LEFT_BLOCK : Obstacle.Type.RIGHT_BLOCK;
            }
            if (roll < 86) {
                return Obstacle.Type.CENTER_BLOCK;
            }
            return Obstacle.Type.HORIZONTAL_TRAP;
        }
        if (difficulty < 32.0f) {
            if (roll < 30) {
                return alternatingWallSpike();
            }
            if (roll < 48) {
                return random.nextBoolean() ? Obstacle.Type.LEFT_BLOCK : Obstacle.Type.RIGHT_BLOCK;
            }
            if (roll < 64) {
                return Obstacle.Type.CENTER_BLOCK;
            }
            if (roll < 78) {
                return Obstacle.Type.HORIZONTAL_TRAP;
            }
            if (roll < 90) {
                return Obstacle.Type.CRUSH_BLOCK;
            }
            return Obstacle.Type.SHURIKEN;
        }

        if (roll < 22) {
            return alternatingWallSpike();
        }
        if (roll < 38) {
            return random.nextBoolean() ? Obstacle.Type.LEFT_BLOCK : Obstacle.Type.RIGHT_BLOCK;
        }
        if (roll < 52) {
            return Obstacle.Type.CENTER_BLOCK;
        }
        if (roll < 66) {
            return Obstacle.Type.HORIZONTAL_TRAP;
        }
        if (roll < 78) {
            return Obstacle.Type.CRUSH_BLOCK;
        }
        if (roll < 89) {
            return Obstacle.Type.SHURIKEN;
        }
        if (roll < 96) {
            return Obstacle.Type.FIRE_JET;
        }
        return Obstacle.Type.ELECTRIC_ORB;
    }

    /**
     * The first spike side is random; after that 72% of spikes switch to the other wall and 28%
     * repeat the same one.
     */
    private Obstacle.Type alternatingWallSpike() {
        if (lastWallHazard == 0) {
            lastWallHazard = random.nextBoolean() ? -1 : 1;
        } else if (random.nextFloat() < 0.72f) {
            lastWallHazard *= -1;
        }
        return lastWallHazard < 0 ? Obstacle.Type.LEFT_SPIKES : Obstacle.Type.RIGHT_SPIKES;
    }

    /**
     * Sizes are multiples of playerSize with a random spread. With playerSize 162, a crush block
     * ranges from about 172 to 198 px and a horizontal trap from 91 to 107 px.
     */
    private float getSpawnSize(Obstacle.Type type) {
        switch (type) {
            case LEFT_SPIKES:
            case RIGHT_SPIKES:
                return playerSize * (0.86f + random.nextFloat() * 0.24f);
            case LEFT_BLOCK:
            case RIGHT_BLOCK:
                return playerSize * (0.86f + random.nextFloat() * 0.24f);
            case CENTER_BLOCK:
                return playerSize * (0.86f + random.nextFloat() * 0.24f);
            case CRUSH_BLOCK:
                return playerSize * (1.06f + random.nextFloat() * 0.16f);
            case SHURIKEN:
            case ELECTRIC_ORB:
                return playerSize * (0.7f + random.nextFloat() * 0.16f);
            case HORIZONTAL_TRAP:
                return playerSize * (0.56f + random.nextFloat() * 0.1f);
            case FIRE_JET:
                return playerSize * (0.78f + random.nextFloat() * 0.12f);
            default:
                return playerSize * (0.86f + random.nextFloat() * 0.24f);
        }
    }

    /**
     * Gives obstacle.x a meaning that depends on type: a pixel centre for shurikens and orbs, a 0
     * or 1 wall flag for traps and fire jets, and unused for wall spikes and blocks.
     */
    private void configureSpawnedObstacle(Obstacle obstacle, float difficulty) {
        switch (obstacle.type) {
            case SHURIKEN:
                // Spawned inside the walls at least one size in. The max(1, …) keeps the random
                // span positive on very narrow views.
                obstacle.x = wallWidth + obstacle.size + random.nextFloat() * Math.max(1.0f, viewWidth - (wallWidth * 2.0f) - (obstacle.size * 2.0f));
                // Random direction; the speed is 80dp/s plus 2.5dp/s per difficulty point, so
                // 167.5dp/s at difficulty 35.
                obstacle.speedX = (random.nextBoolean() ? 1.0f : -1.0f) * (dp(80.0f) + difficulty * dp(2.5f));
                break;
            case HORIZONTAL_TRAP:
            case FIRE_JET:
                obstacle.x = random.nextBoolean() ? 0f : 1f;
                break;
            case ELECTRIC_ORB:
                obstacle.x = wallWidth + playerSize + random.nextFloat() * Math.max(1.0f, viewWidth - (wallWidth * 2.0f) - (playerSize * 2.0f));
                break;
        }
    }

    /**
     * Spawns a coin, or past 90 m a random power-up when the roll is below 9. The coin value is 1
     * plus the fortune level; only coin pickups read it.
     */
    private void spawnCollectible(float y, int coinRoll) {
        Obstacle.Type type = Obstacle.Type.COIN;
        if (coinRoll < 9 && distanceMeters > 90.0f) {
            type = randomPowerType();
        }

        float size = playerSize * (type == Obstacle.Type.COIN ? 0.46f : 0.58f);
        Obstacle collectible = new Obstacle(type, y, size);
        // Kept 0.9 of its size away from each wall face so it sits inside the shaft.
        float minX = wallWidth + (size * 0.9f);
        float maxX = viewWidth - wallWidth - (size * 0.9f);
        collectible.x = minX + random.nextFloat() * Math.max(1.0f, maxX - minX);
        collectible.value = 1 + fortuneUpgrade;
        updateObstacleBounds(collectible);
        obstacles.add(collectible);
    }

    /**
     * Power-ups are a little larger and kept a full size away from each wall face.
     */
    private void spawnPowerUp(float y) {
        Obstacle.Type type = randomPowerType();
        float size = playerSize * 0.62f;
        Obstacle power = new Obstacle(type, y, size);
        float minX = wallWidth + size;
        float maxX = viewWidth - wallWidth - size;
        power.x = minX + random.nextFloat() * Math.max(1.0f, maxX - minX);
        updateObstacleBounds(power);
        obstacles.add(power);
    }

    /**
     * Shield and magnet each come up 34% of the time, slow time 32%.
     */
    private Obstacle.Type randomPowerType() {
        int roll = random.nextInt(100);
        if (roll < 34) {
            return Obstacle.Type.SHIELD;
        }
        if (roll < 68) {
            return Obstacle.Type.MAGNET;
        }
        return Obstacle.Type.SLOW_TIME;
    }

    /**
     * Gap in pixels until the next wave, shrinking as distance plus 18 m per level approaches
     * 2600. In level 10 at 500 m the factor is 0.26, so gaps fall between 169.1dp and 370.5dp.
     * Early levels get 40dp of extra slack at the top end.
     */
    private float computeNextSpawnGap() {
        float difficulty = clamp((distanceMeters + runLevel * 18.0f) / 2600.0f, 0f, 1f);
        float min = dp(178.0f) - (difficulty * dp(34.0f));
        float max = dp(404.0f) - (difficulty * dp(128.0f));
        if (runMode == RunMode.LEVEL && runLevel < 5) {
            max += dp(40.0f);
        }
        // The spread never falls below 28dp; at full difficulty the range is 144dp to 276dp.
        return min + random.nextFloat() * Math.max(dp(28.0f), max - min);
    }

    /**
     * Re-measures every obstacle after a resize, because bounds depend on wallWidth and viewWidth.
     */
    private void rebuildObstacleBounds() {
        for (Obstacle obstacle : obstacles) {
            updateObstacleBounds(obstacle);
        }
    }

    /**
     * Turns an obstacle's top y, size and x into its collision rect, which is also its drawing
     * rect. Wall spikes and blocks hug one wall and overlap it by 10% or 8% of their size.
     */
    private void updateObstacleBounds(Obstacle obstacle) {
        float top = obstacle.y;
        float s = obstacle.size;
        switch (obstacle.type) {
            case LEFT_SPIKES:
                obstacle.bounds.set(wallWidth - s * 0.1f, top, wallWidth + s * 0.58f, top + s * 0.82f);
                break;
            case RIGHT_SPIKES:
                obstacle.bounds.set(viewWidth - wallWidth - s * 0.58f, top, viewWidth - wallWidth + s * 0.1f, top + s * 0.82f);
                break;
            case LEFT_BLOCK:
                obstacle.bounds.set(wallWidth - s * 0.08f, top, wallWidth + s * 0.76f, top + s * 0.90f);
                break;
            case RIGHT_BLOCK:
                obstacle.bounds.set(viewWidth - wallWidth - s * 0.76f, top, viewWidth - wallWidth + s * 0.08f, top + s * 0.90f);
                break;
            case CENTER_BLOCK: {
                obstacle.bounds.set(viewWidth * 0.5f - s * 0.58f, top, viewWidth * 0.5f + s * 0.58f, top + s * 0.94f);
                break;
            }
            case CRUSH_BLOCK: {
                // The crusher sways ±16dp around the centre line at 2.3 rad/s, offset by its
                // phase.
                float sway = (float) Math.sin((ambientTime * 2.3f) + obstacle.phase) * dp(16.0f);
                obstacle.bounds.set(viewWidth * 0.5f - s * 0.62f + sway, top, viewWidth * 0.5f + s * 0.62f + sway, top + s * 0.96f);
                break;
            }
            // A trap extends from one wall and leaves a gap beside the other. At 1080 px and
            // density 3 with a 174 px wall and 162 px player, the gap is max(197.6, 257) = 257 px:
            // a left trap spans 180 to 643, leaving 643 to 900 open.
            case HORIZONTAL_TRAP: {
                float leftWall = wallWidth + dp(2.0f);
                float rightWall = viewWidth - wallWidth - dp(2.0f);
                float height = Math.max(dp(18.0f), s * 0.43f);
                float safe = Math.max(playerSize * 1.22f, viewWidth * 0.238f);
                if (obstacle.x < 0.5f) {
                    obstacle.bounds.set(leftWall, top, Math.max(leftWall + dp(74.0f), rightWall - safe), top + height);
                } else {
                    obstacle.bounds.set(Math.min(rightWall - dp(74.0f), leftWall + safe), top, rightWall, top + height);
                }
                break;
            }
            // The fire jet reaches 1.42 sizes out from its wall and is at least 28dp tall.
            case FIRE_JET: {
                float height = Math.max(dp(28.0f), s * 0.55f);
                if (obstacle.x < 0.5f) {
                    obstacle.bounds.set(wallWidth - dp(4.0f), top, wallWidth + s * 1.42f, top + height);
                } else {
                    obstacle.bounds.set(viewWidth - wallWidth - s * 1.42f, top, viewWidth - wallWidth + dp(4.0f), top + height);
                }
                break;
            }
            case SHURIKEN:
                obstacle.bounds.set(obstacle.x - s * 0.5f, top, obstacle.x + s * 0.5f, top + s);
                break;
            case ELECTRIC_ORB:
                obstacle.bounds.set(obstacle.x - s * 0.5f, top, obstacle.x + s * 0.5f, top + s);
                break;
            case COIN:
            case SHIELD:
            case MAGNET:
            case SLOW_TIME:
                obstacle.bounds.set(obstacle.x - s * 0.5f, top, obstacle.x + s * 0.5f, top + s);
                break;
        }
    }

    /**
     * The hitbox is 42% of the sprite width and 58% of its height, centred and raised by the jump
     * lift. At 1080 px and density 3 that is about 60 × 116 px. When not jumping, this also
     * re-pins playerX to the wall anchor.
     */
    private void updatePlayerHitbox() {
        float w = getPlayerVisualWidth();
        float h = getPlayerVisualHeight();
        float hx = w * 0.42f;
        float hy = h * 0.58f;
        float jumpLift = getJumpLift();
        float px = playerX;
        if (!switching && screen != Screen.GAME_OVER) {
            px = getSideX(side);
            playerX = px;
        }
        playerHitbox.set(px - hx * 0.5f, playerY - hy * 0.5f - jumpLift, px + hx * 0.5f, playerY + hy * 0.5f - jumpLift);
    }

    /**
     * Collectibles are taken as they are touched. The first hazard contact ends the scan, so at
     * most one hazard is resolved per frame.
     */
    private void checkCollisions() {
        updatePlayerHitbox();

        for (Obstacle obstacle : obstacles) {
            if (!obstacle.active || !RectF.intersects(playerHitbox, obstacle.bounds)) continue;

            if (obstacle.isCollectible()) {
                // collectObstacle only changes flags, so the for-each loop over the list is not
                // disturbed.
                collectObstacle(obstacle);
                continue;
            }

            hitHazard(obstacle);
            return;
        }
    }

    /**
     * Applies a pickup's effect. Coins go to the run, wallet and lifetime totals at once and are
     * saved immediately, so they are kept even if the run is later abandoned.
     */
    private void collectObstacle(Obstacle obstacle) {
        obstacle.active = false;
        obstacle.collected = true;

        switch (obstacle.type) {
            case COIN:
                int gain = Math.max(1, obstacle.value);
                runCoins += gain;
                walletCoins += gain;
                totalCoins += gain;
                addFloatText("+" + gain, obstacle.bounds.centerX(), obstacle.bounds.centerY(), Color.rgb(242, 193, 78));
                spawnSpark(obstacle.bounds.centerX(), obstacle.bounds.centerY(), Color.rgb(242, 193, 78), 9);
                saveProgress();
                break;
            case SHIELD:
                // Shield pickups stack up to three charges.
                shieldCharges = Math.min(3, shieldCharges + 1);
                addFloatText("ESCUDO", obstacle.bounds.centerX(), obstacle.bounds.centerY(), Color.rgb(96, 205, 255));
                spawnSpark(obstacle.bounds.centerX(), obstacle.bounds.centerY(), Color.rgb(96, 205, 255), 12);
                break;
            case MAGNET:
                // Magnet lasts 6 s plus 1.35 s per level, so 12.75 s at level 5; a new pickup
                // restarts the timer rather than adding to it.
                magnetTimer = 6.0f + magnetUpgrade * 1.35f;
                addFloatText("IMÁN", obstacle.bounds.centerX(), obstacle.bounds.centerY(), Color.rgb(167, 139, 250));
                spawnSpark(obstacle.bounds.centerX(), obstacle.bounds.centerY(), Color.rgb(167, 139, 250), 12);
                break;
            case SLOW_TIME:
                // Slow time lasts 4.1 s plus 0.95 s per level, so 8.85 s at level 5, and also
                // restarts on pickup.
                slowTimer = 4.1f + timeUpgrade * 0.95f;
                addFloatText("TIEMPO LENTO", obstacle.bounds.centerX(), obstacle.bounds.centerY(), Color.rgb(120, 255, 214));
                spawnSpark(obstacle.bounds.centerX(), obstacle.bounds.centerY(), Color.rgb(120, 255, 214), 12);
                break;
            default:
                break;
        }
        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }

    /**
     * A shield charge absorbs the contact: the hazard is deactivated, so it is removed and no
     * longer drawn, and the combo is cleared. Without a charge the run ends.
     */
    private void hitHazard(Obstacle obstacle) {
        if (shieldCharges > 0) {
            shieldCharges--;
            obstacle.active = false;
            combo = 0;
            comboTimer = 0f;
            addFloatText("ESCUDO -1", playerX, playerY - playerSize * 0.55f, Color.rgb(96, 205, 255));
            spawnExplosion(playerX, playerY, Color.rgb(96, 205, 255));
            addScreenShake(dp(7f), 0.18f);
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return;
        }

        triggerGameOver();
    }

    /**
     * Only level runs can complete; endless runs have an unreachable target anyway.
     */
    private void checkLevelCompletion() {
        if (screen != Screen.PLAYING || runMode != RunMode.LEVEL) return;

        if (distanceMeters >= levelTargetMeters) {
            completeLevel();
        }
    }

    /**
     * Starts the chosen level after re-clamping it to the unlocked range.
     */
    private void startLevelGame() {
        selectedLevel = clampInt(selectedLevel, 1, unlockedLevel);
        startGame(RunMode.LEVEL, selectedLevel);
    }

    /**
     * Endless runs use the highest unlocked level for spawn gaps; their speed and hazard mix come
     * from getDifficultyValue, which has an endless floor of 8.
     */
    private void startEndlessGame() {
        startGame(RunMode.ENDLESS, Math.max(1, unlockedLevel));
    }

    /**
     * Resets every per-run value and empties the effect lists. Persistent stats and upgrades are
     * untouched.
     */
    private void startGame(RunMode mode, int level) {
        obstacles.clear();
        particles.clear();
        floatTexts.clear();

        screen = Screen.PLAYING;
        runMode = mode;
        runLevel = clampInt(level, 1, TOTAL_LEVELS);
        // The level target comes from getLevelTarget: 169 m for level 1 and 543 m for level 10.
        levelTargetMeters = mode == RunMode.LEVEL ? getLevelTarget(runLevel) : Float.MAX_VALUE;
        side = Side.LEFT;
        targetSide = Side.LEFT;
        switching = false;
        playerMotion = PlayerMotion.CLIMBING_LEFT;
        playerY = viewHeight * 0.64f;
        playerX = getSideX(side);
        switchStartX = playerX;
        switchTargetX = playerX;
        switchTime = 0f;
        switchDuration = 0.23f;
        switchTrailTimer = 0f;
        gripDustTimer = 0f;
        playerAnimTime = 0f;
        deathAnimTime = 0f;
        inputBuffered = false;
        inputBufferTimer = 0f;
        landingSquashTime = 0f;
        screenShakeTime = 0f;
        screenShakePower = 0f;

        distanceMeters = 0f;
        runScore = 0;
        runBonusScore = 0;
        runCoins = 0;
        combo = 0;
        bestRunCombo = 0;
        comboTimer = 0f;
        // Any shield upgrade starts the run with one charge, and the maximum level starts it with
        // two.
        shieldCharges = shieldUpgrade > 0 ? 1 : 0;
        if (shieldUpgrade >= MAX_UPGRADE) shieldCharges++;
        magnetTimer = 0f;
        slowTimer = 0f;
        newRecord = false;
        runSettled = false;
        lastAchievementCoins = 0;

        speedPixelsPerSecond = dp(238f) + getDifficultyValue() * dp(3.2f);
        worldSpeedPixelsPerSecond = speedPixelsPerSecond;
        // The negative accumulator adds 220dp of scrolling before the first wave can spawn.
        spawnAccumulator = -dp(220f);
        // The first gap is 440dp for levels 1 to 3 and 380dp after that.
        nextSpawnGap = dp(runLevel < 4 ? 440f : 380f);
        lastFrameNanos = 0L;

        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }

    /**
     * Returns to the menu with an empty world; drawMenu re-places the player on every frame.
     */
    private void goToMenu() {
        obstacles.clear();
        particles.clear();
        floatTexts.clear();
        screen = Screen.MENU;
        side = Side.LEFT;
        targetSide = Side.LEFT;
        switching = false;
        playerMotion = PlayerMotion.CLIMBING_LEFT;
        inputBuffered = false;
        inputBufferTimer = 0f;
        landingSquashTime = 0f;
        screenShakeTime = 0f;
        screenShakePower = 0f;
        playerY = viewHeight * 0.72f;
        playerX = getSideX(side);
        distanceMeters = 0f;
        runCoins = 0;
        runScore = 0;
        combo = 0;
        comboTimer = 0f;
        lastFrameNanos = 0L;
        selectedLevel = clampInt(selectedLevel, 1, unlockedLevel);
    }

    /**
     * Ends the run once. It settles the stats before switching screens, then starts the death
     * spin, burst, shake and haptic.
     */
    private void triggerGameOver() {
        if (screen != Screen.PLAYING) return;
        settleRun(false);
        screen = Screen.GAME_OVER;
        playerMotion = PlayerMotion.HIT;
        deathAnimTime = 0f;
        deathSpinDirection = random.nextBoolean() ? 1f : -1f;
        spawnExplosion(playerX, playerY, Color.rgb(230, 57, 70));
        addScreenShake(dp(11f), 0.24f);
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    /**
     * Pays the level reward and unlocks the next level, then settles and saves. Level 10 with a
     * best combo of 12 pays 45 + 80 + 48 = 173 coins; the combo part tops out at 160.
     */
    private void completeLevel() {
        if (screen != Screen.PLAYING) return;

        levelRewardCoins = 45 + runLevel * 8 + Math.min(160, bestRunCombo * 4);
        walletCoins += levelRewardCoins;
        totalCoins += levelRewardCoins;
        completedLevels = Math.max(completedLevels, runLevel);
        // The next level unlocks only when the run was on the highest unlocked level; replaying an
        // earlier level unlocks nothing.
        if (runLevel >= unlockedLevel && unlockedLevel < TOTAL_LEVELS) {
            unlockedLevel = runLevel + 1;
        }
        settleRun(true);
        // Achievements are re-checked here as well as inside settleRun.
        checkAchievementRewards();
        saveProgress();
        screen = Screen.LEVEL_COMPLETE;
        spawnSpark(viewWidth * 0.5f, playerY - playerSize, Color.rgb(242, 193, 78), 30);
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    /**
     * Adds the finished run to the lifetime stats once, guarded by runSettled. Game over, level
     * complete and leaving from the pause menu all call it. It then pays any newly unlocked
     * achievements and saves.
     */
    private void settleRun(boolean completed) {
        if (runSettled) return;

        runSettled = true;
        // The distance is rounded to whole metres before it is compared with the record and added
        // to totalClimbed.
        int run = Math.round(distanceMeters);
        if (run > bestDistance) {
            bestDistance = run;
            newRecord = true;
        }
        maxComboEver = Math.max(maxComboEver, bestRunCombo);
        gamesPlayed++;
        totalClimbed += run;
        if (completed && runMode == RunMode.LEVEL) {
            completedLevels = Math.max(completedLevels, runLevel);
        }
        checkAchievementRewards();
        saveProgress();
    }

    /**
     * Pays every achievement that is unlocked and not yet flagged in the mask, then sets its bit.
     * It does not save; its callers save right after.
     */
    private void checkAchievementRewards() {
        for (int i = 0; i < ACHIEVEMENT_COUNT; i++) {
            long bit = 1L << i;
            if ((achievementRewardMask & bit) == 0L && isAchievementUnlocked(i)) {
                int reward = getAchievementReward(i);
                walletCoins += reward;
                totalCoins += reward;
                achievementRewardMask |= bit;
                // Collected so the game-over panel can show how many achievement coins this run
                // earned.
                lastAchievementCoins += reward;
            }
        }
    }

    /**
     * Starts a jump to the other wall, or buffers the tap when a jump is already under way.
     */
    private void switchSide() {
        if (switching) {
            inputBuffered = true;
            inputBufferTimer = INPUT_BUFFER_SECONDS;
            spawnSpark(playerX, playerY - getJumpLift(), Color.rgb(244, 239, 230), 2);
            return;
        }

        targetSide = side == Side.LEFT ? Side.RIGHT : Side.LEFT;
        switchStartX = playerX;
        switchTargetX = getSideX(targetSide);
        switchTime = 0f;
        // The jump quickens with distance and difficulty: at 300 m and difficulty 12.5 it takes
        // 0.272 − 0.054 − 0.0069 ≈ 0.211 s, never less than 0.18 s.
        switchDuration = clamp(
                0.272f - distanceMeters * 0.00018f - getDifficultyValue() * 0.00055f,
                0.18f,
                0.272f
        );
        switching = true;
        switchTrailTimer = 0f;
        gripDustTimer = 0f;
        inputBuffered = false;
        inputBufferTimer = 0f;
        // side still holds the wall being left, so it decides the jump direction.
        playerMotion = side == Side.LEFT
                ? PlayerMotion.JUMPING_LEFT_TO_RIGHT
                : PlayerMotion.JUMPING_RIGHT_TO_LEFT;
        spawnWallGripDust(side, 8);
        spawnDashTrail(playerX, playerY);
        addScreenShake(dp(1.8f), 0.08f);
        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger-down event acts; every other action is consumed, so taps register on
        // press.
        if (event.getAction() != MotionEvent.ACTION_DOWN) return true;
        // Called so click accessibility events fire for the tap.
        performClick();

        float x = event.getX();
        float y = event.getY();

        switch (screen) {
            case MENU:
                handleMenuTouch(x, y);
                return true;
            case PLAYING:
                // During play any touch outside the pause button is a wall switch.
                if (pauseButton.contains(x, y)) {
                    screen = Screen.PAUSED;
                    performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                } else {
                    switchSide();
                }
                return true;
            case PAUSED:
                handlePausedTouch(x, y);
                return true;
            case GAME_OVER:
                handleGameOverTouch(x, y);
                return true;
            case LEVEL_COMPLETE:
                handleLevelCompleteTouch(x, y);
                return true;
            case SHOP:
                handleShopTouch(x, y);
                return true;
            case MISSIONS:
                handleMissionTouch(x, y);
                return true;
            case ACHIEVEMENTS:
            case HOW_TO_PLAY:
                if (backButton.contains(x, y)) {
                    screen = Screen.MENU;
                    performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Buttons are tested first. A tap anywhere else between 36% and 64% of the height also starts
     * the selected level.
     */
    private void handleMenuTouch(float x, float y) {
        if (levelLeftButton.contains(x, y)) {
            selectedLevel = Math.max(1, selectedLevel - 1);
            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        } else if (levelRightButton.contains(x, y)) {
            selectedLevel = Math.min(unlockedLevel, selectedLevel + 1);
            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        } else if (menuPlayButton.contains(x, y)) {
            startLevelGame();
        } else if (menuEndlessButton.contains(x, y)) {
            startEndlessGame();
        } else if (menuShopButton.contains(x, y)) {
            screen = Screen.SHOP;
            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        } else if (menuMissionButton.contains(x, y)) {
            screen = Screen.MISSIONS;
            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        } else if (menuAchievementButton.contains(x, y)) {
            screen = Screen.ACHIEVEMENTS;
            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        } else if (menuHowToButton.contains(x, y)) {
            screen = Screen.HOW_TO_PLAY;
            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        } else if (y > viewHeight * 0.36f && y < viewHeight * 0.64f) {
            startLevelGame();
        }
    }

    /**
     * Continue restarts the frame clock at zero; Menu settles the unfinished run first, so it
     * still counts toward games played and distance.
     */
    private void handlePausedTouch(float x, float y) {
        if (continueButton.contains(x, y)) {
            screen = Screen.PLAYING;
            lastFrameNanos = 0L;
            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        } else if (restartButton.contains(x, y)) {
            startGame(runMode, runLevel);
        } else if (pauseMenuButton.contains(x, y)) {
            settleRun(false);
            goToMenu();
        }
    }

    /**
     * Retry repeats the same mode and level; the run was already settled when it ended.
     */
    private void handleGameOverTouch(float x, float y) {
        if (retryButton.contains(x, y)) {
            startGame(runMode, runLevel);
        } else if (gameOverHomeButton.contains(x, y)) {
            goToMenu();
        }
    }

    /**
     * Next level is clamped to the unlocked range, and after the final level it starts an endless
     * run. Menu preselects the next level when it is unlocked.
     */
    private void handleLevelCompleteTouch(float x, float y) {
        if (nextLevelButton.contains(x, y)) {
            if (runLevel < TOTAL_LEVELS) {
                selectedLevel = clampInt(runLevel + 1, 1, unlockedLevel);
                startLevelGame();
            } else {
                startEndlessGame();
            }
        } else if (completeMenuButton.contains(x, y)) {
            selectedLevel = clampInt(Math.min(unlockedLevel, runLevel + 1), 1, unlockedLevel);
            goToMenu();
        }
    }

    /**
     * The back button is tested first; the buy buttons map by index to the upgrades.
     */
    private void handleShopTouch(float x, float y) {
        if (backButton.contains(x, y)) {
            screen = Screen.MENU;
            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            return;
        }

        for (int i = 0; i < shopBuyButtons.length; i++) {
            if (shopBuyButtons[i].contains(x, y)) {
                buyUpgrade(i);
                return;
            }
        }
    }

    /**
     * The back button is tested first; the claim buttons map by index to mission bits.
     */
    private void handleMissionTouch(float x, float y) {
        if (backButton.contains(x, y)) {
            screen = Screen.MENU;
            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            return;
        }

        for (int i = 0; i < missionClaimButtons.length; i++) {
            if (missionClaimButtons[i].contains(x, y)) {
                claimMission(i);
                return;
            }
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Buys one level of upgrade 0..3, refusing at the maximum or when short of coins. Raising
     * shield from 2 to 3 costs 150 + 320 + 240 = 710 coins.
     */
    private void buyUpgrade(int type) {
        int level = getUpgradeLevel(type);
        if (level >= MAX_UPGRADE) {
            addFloatText("MEJORA AL MÁXIMO", viewWidth * 0.5f, viewHeight * 0.22f, Color.rgb(242, 193, 78));
            return;
        }

        int cost = getUpgradeCost(type, level);
        if (walletCoins < cost) {
            addFloatText("FALTAN MONEDAS", viewWidth * 0.5f, viewHeight * 0.22f, Color.rgb(230, 57, 70));
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return;
        }

        walletCoins -= cost;
        switch (type) {
            case 0:
                shieldUpgrade++;
                break;
            case 1:
                magnetUpgrade++;
                break;
            case 2:
                fortuneUpgrade++;
                break;
            case 3:
                timeUpgrade++;
                break;
        }
        // Saved at once, so the purchase and the coin deduction are stored together.
        saveProgress();
        addFloatText("MEJORA COMPRADA", viewWidth * 0.5f, viewHeight * 0.22f, Color.rgb(120, 255, 214));
        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }

    /**
     * Pays a finished mission once. Already-claimed missions return silently; unfinished ones show
     * a message.
     */
    private void claimMission(int index) {
        long bit = 1L << index;
        if ((missionClaimedMask & bit) != 0L) return;
        if (!isMissionDone(index)) {
            addFloatText("MISIÓN PENDIENTE", viewWidth * 0.5f, viewHeight * 0.22f, Color.rgb(230, 57, 70));
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return;
        }
        int reward = getMissionReward(index);
        walletCoins += reward;
        // Mission coins also raise totalCoins, which feeds the coin mission and the coin
        // achievement.
        totalCoins += reward;
        missionClaimedMask |= bit;
        saveProgress();
        addFloatText("+" + reward + " MONEDAS", viewWidth * 0.5f, viewHeight * 0.22f, Color.rgb(242, 193, 78));
        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }

    /**
     * Paints the background, the distant parallax, both walls, the centre bricks, decorations,
     * speed lines and the vignette, in that order, so later layers overlap earlier ones.
     */
    private void drawTower(Canvas canvas) {
        if (backgroundShader != null) {
            paint.setShader(backgroundShader);
        } else {
            paint.setColor(Color.rgb(9, 11, 23));
        }
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
        paint.setShader(null);

        // During play the scroll follows distance at 15dp per metre; on other screens it follows
        // time at 18dp per second, so the tower keeps drifting behind menus.
        float scroll = (screen == Screen.PLAYING ? distanceMeters : ambientTime) * dp(screen == Screen.PLAYING ? 15f : 18f);
        drawDistantParallax(canvas, scroll);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(15, 20, 35));
        canvas.drawRect(wallWidth, 0, viewWidth - wallWidth, viewHeight, paint);

        float brickHeight = dp(64f);
        // The walls and centre bricks receive the scroll reduced to a 64dp window instead of the
        // raw value.
        float shift = scroll % brickHeight;
        drawWall(canvas, 0, wallWidth, shift, true);
        drawWall(canvas, viewWidth - wallWidth, wallWidth, shift, false);

        // Dark 8dp strips give each wall face an inner shadow.
        paint.setColor(Color.argb(88, 0, 0, 0));
        canvas.drawRect(wallWidth, 0, wallWidth + dp(8f), viewHeight, paint);
        canvas.drawRect(viewWidth - wallWidth - dp(8f), 0, viewWidth - wallWidth, viewHeight, paint);

        drawCenterBricks(canvas, shift);
        drawDecorations(canvas, scroll);
        drawSpeedLines(canvas, scroll);
        drawVignette(canvas);
    }

    /**
     * Faint triangles move at a tenth of the scroll and repeat every 180dp, swaying sideways with
     * a sine of their height.
     */
    private void drawDistantParallax(Canvas canvas, float scroll) {
        float offset = (scroll * 0.10f) % dp(180f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(58, 103, 117, 159));
        for (float y = -dp(220f) + offset; y < viewHeight + dp(220f); y += dp(180f)) {
            float sway = viewWidth * 0.5f + (float) Math.sin(y * 0.013f) * viewWidth * 0.12f;
            reusablePath.reset();
            reusablePath.moveTo(sway, y);
            reusablePath.lineTo(sway - dp(42f), y + dp(74f));
            reusablePath.lineTo(sway + dp(42f), y + dp(74f));
            reusablePath.close();
            canvas.drawPath(reusablePath, paint);
        }
    }

    /**
     * Speed lines fade in above 300dp/s and reach full strength at 920dp/s. At 610dp/s, t is 0.5,
     * giving alpha 67, 3.1dp width and 49dp length.
     */
    private void drawSpeedLines(Canvas canvas, float scroll) {
        if (screen != Screen.PLAYING) return;
        float t = clamp((worldSpeedPixelsPerSecond - dp(300f)) / dp(620f), 0f, 1f);
        if (t <= 0.02f) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb((int) (35 + 65 * t), 244, 239, 230));
        float offset = (scroll * 2.1f) % dp(120f);
        for (int i = 0; i < 8; i++) {
            float x = wallWidth + (viewWidth - wallWidth * 2f) * (0.12f + i * 0.11f);
            for (float y = -dp(120f) + offset + i * dp(34f); y < viewHeight + dp(80f); y += dp(155f)) {
                reusableRect2.set(x, y, x + dp(2.1f + t * 2f), y + dp(34f + t * 30f));
                canvas.drawRoundRect(reusableRect2, dp(2f), dp(2f), paint);
            }
        }
    }

    /**
     * Draws one wall: staggered bricks, a wooden strip on its inner edge with studs, and pairs of
     * pegs. Each layer scrolls at its own rate for depth.
     */
    private void drawWall(Canvas canvas, float left, float width, float scroll, boolean isLeftWall) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(35, 44, 66));
        canvas.drawRect(left, 0, left + width, viewHeight, paint);

        float brickH = dp(45f);
        float brickW = width * 0.58f;
        strokePaint.setStrokeWidth(dp(1.05f));
        strokePaint.setColor(Color.rgb(22, 27, 42));
        for (float y = -brickH + scroll; y < viewHeight + brickH; y += brickH) {
            // Alternate rows are shifted half a brick, with the row index taken from the position
            // relative to the scroll.
            boolean offset = ((int) ((y - scroll) / brickH) & 1) == 0;
            for (float x = left - (offset ? brickW * 0.5f : 0); x < left + width + brickW; x += brickW) {
                reusableRect.set(x + dp(2f), y + dp(2f), x + brickW - dp(2f), y + brickH - dp(2f));
                paint.setColor(Color.rgb(46, 56, 78));
                canvas.drawRoundRect(reusableRect, dp(5f), dp(5f), paint);
                canvas.drawRoundRect(reusableRect, dp(5f), dp(5f), strokePaint);
            }
        }

        float timberX = isLeftWall ? left + width - dp(13f) : left;
        paint.setColor(Color.rgb(119, 70, 42));
        canvas.drawRect(timberX, 0, timberX + dp(13f), viewHeight, paint);
        paint.setColor(Color.rgb(74, 43, 29));
        canvas.drawRect(timberX + dp(3f), 0, timberX + dp(6f), viewHeight, paint);
        paint.setColor(Color.argb(160, 199, 123, 63));
        for (float y = -dp(40f) + scroll * 1.4f; y < viewHeight + dp(80f); y += dp(128f)) {
            canvas.drawCircle(timberX + dp(6.5f), y, dp(3f), paint);
        }

        paint.setColor(Color.rgb(25, 31, 48));
        strokePaint.setStrokeWidth(dp(1f));
        strokePaint.setColor(Color.rgb(84, 96, 128));
        float peggedX = isLeftWall ? left + width - dp(32f) : left + dp(13f);
        for (float y = -dp(54f) + scroll * 1.15f; y < viewHeight + dp(80f); y += dp(74f)) {
            reusableRect.set(peggedX, y, peggedX + dp(19f), y + dp(8f));
            canvas.drawRoundRect(reusableRect, dp(4f), dp(4f), paint);
            canvas.drawRoundRect(reusableRect, dp(4f), dp(4f), strokePaint);
            reusableRect.offset(isLeftWall ? -dp(8f) : dp(8f), dp(30f));
            canvas.drawRoundRect(reusableRect, dp(4f), dp(4f), paint);
            canvas.drawRoundRect(reusableRect, dp(4f), dp(4f), strokePaint);
        }
    }

    /**
     * Translucent bricks behind the climbing shaft, scrolled at 72% of the given offset.
     */
    private void drawCenterBricks(Canvas canvas, float scroll) {
        float brickH = dp(54f);
        float brickW = Math.max(dp(54f), (viewWidth - wallWidth * 2f) / 4.8f);
        strokePaint.setStrokeWidth(dp(0.8f));
        strokePaint.setColor(Color.argb(86, 0, 0, 0));
        for (float y = -brickH + scroll * 0.72f; y < viewHeight + brickH; y += brickH) {
            boolean offset = ((int) ((y - scroll) / brickH) & 1) == 0;
            for (float x = wallWidth - (offset ? brickW * 0.5f : 0); x < viewWidth - wallWidth + brickW; x += brickW) {
                reusableRect.set(x + dp(1f), y + dp(1f), x + brickW - dp(1f), y + brickH - dp(1f));
                paint.setColor(Color.argb(64, 47, 57, 79));
                canvas.drawRoundRect(reusableRect, dp(5f), dp(5f), paint);
                canvas.drawRoundRect(reusableRect, dp(5f), dp(5f), strokePaint);
            }
        }
    }

    /**
     * Ropes and lanterns repeat every 152dp at 122% of the scroll; banners repeat every 360dp at
     * 76%, alternating walls.
     */
    private void drawDecorations(Canvas canvas, float scroll) {
        float ropeH = dp(13f);
        float ropeW = wallWidth * 0.86f;
        float startY = -dp(110f) + (scroll * 1.22f) % dp(152f);
        for (float y = startY; y < viewHeight + dp(130f); y += dp(152f)) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(132, 78, 43));
            reusableRect.set(wallWidth - ropeW * 0.24f, y, wallWidth + ropeW, y + ropeH);
            canvas.drawRoundRect(reusableRect, dp(4f), dp(4f), paint);
            reusableRect.set(viewWidth - wallWidth - ropeW, y + dp(76f), viewWidth - wallWidth + ropeW * 0.24f, y + dp(76f) + ropeH);
            canvas.drawRoundRect(reusableRect, dp(4f), dp(4f), paint);
            drawLantern(canvas, wallWidth * 0.5f, y + dp(55f));
            drawLantern(canvas, viewWidth - wallWidth * 0.5f, y + dp(118f));
        }

        float bannerStart = -dp(180f) + (scroll * 0.76f) % dp(360f);
        for (float y = bannerStart; y < viewHeight + dp(240f); y += dp(360f)) {
            drawBanner(canvas, wallWidth + dp(18f), y + dp(60f), true);
            drawBanner(canvas, viewWidth - wallWidth - dp(18f), y + dp(210f), false);
        }
    }

    /**
     * Glow strength swings between 0.5 and 1.0, phase-shifted by the lantern's position so
     * lanterns do not pulse in unison.
     */
    private void drawLantern(Canvas canvas, float x, float y) {
        float glow = 0.75f + 0.25f * (float) Math.sin(ambientTime * 5.5f + x * 0.03f + y * 0.01f);
        paint.setShader(new RadialGradient(x, y, dp(28f), Color.argb((int) (86 * glow), 242, 193, 78), 0, Shader.TileMode.CLAMP));
        canvas.drawCircle(x, y, dp(28f), paint);
        paint.setShader(null);
        paint.setColor(Color.rgb(72, 47, 34));
        reusableRect.set(x - dp(8f), y - dp(11f), x + dp(8f), y + dp(11f));
        canvas.drawRoundRect(reusableRect, dp(3f), dp(3f), paint);
        paint.setColor(Color.rgb(245, 165, 66));
        reusableRect.inset(dp(3f), dp(3f));
        canvas.drawRoundRect(reusableRect, dp(2f), dp(2f), paint);
    }

    /**
     * A pennant whose bottom edge is notched 13dp upward at the middle.
     */
    private void drawBanner(Canvas canvas, float x, float y, boolean red) {
        float w = dp(28f);
        float h = dp(78f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(red ? Color.rgb(104, 42, 55) : Color.rgb(54, 54, 104));
        reusablePath.reset();
        reusablePath.moveTo(x - w * 0.5f, y);
        reusablePath.lineTo(x + w * 0.5f, y);
        reusablePath.lineTo(x + w * 0.5f, y + h);
        reusablePath.lineTo(x, y + h - dp(13f));
        reusablePath.lineTo(x - w * 0.5f, y + h);
        reusablePath.close();
        canvas.drawPath(reusablePath, paint);
        paint.setColor(Color.argb(150, 242, 193, 78));
        canvas.drawCircle(x, y + h * 0.42f, dp(5f), paint);
    }

    /**
     * Darkens the edges with a radial gradient centred slightly below the middle.
     */
    private void drawVignette(Canvas canvas) {
        paint.setShader(new RadialGradient(viewWidth * 0.5f, viewHeight * 0.54f, Math.max(viewWidth, viewHeight) * 0.72f,
                Color.TRANSPARENT, Color.argb(142, 0, 0, 0), Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
        paint.setShader(null);
    }

    /**
     * Draws only active obstacles: hazards removed by a shield are inactive and not collected, and
     * collected items fail the active test below.
     */
    private void drawObstacles(Canvas canvas) {
        for (Obstacle o : obstacles) {
            if (!o.active && !o.collected) continue;
            if (o.isCollectible()) {
                if (o.active) drawCollectible(canvas, o);
            } else {
                drawHazard(canvas, o);
            }
        }
    }

    private void drawHazard(Canvas canvas, Obstacle o) {
        RectF r = o.bounds;
        // For traps and fire jets, x below 0.5 means the left wall.
        boolean left = o.x < .5f;
        switch (o.type) {
            case HORIZONTAL_TRAP:
                drawHorizontalTrap(canvas, r, left);
                break;
            case FIRE_JET:
                drawFireJet(canvas, r, left);
                break;
            case SHURIKEN:
                drawShuriken(canvas, r, o.phase);
                break;
            case ELECTRIC_ORB:
                drawElectricOrb(canvas, r, o.phase);
                break;
            case CRUSH_BLOCK:
                drawCrushBlock(canvas, r);
                break;
            case LEFT_SPIKES:
                if (spikesLeft != null) canvas.drawBitmap(spikesLeft, null, r, null); else drawFallbackSpikes(canvas, r, true);
                break;
            case RIGHT_SPIKES:
                if (spikesRight != null) canvas.drawBitmap(spikesRight, null, r, null); else drawFallbackSpikes(canvas, r, false);
                break;
            case LEFT_BLOCK:
            case RIGHT_BLOCK:
            case CENTER_BLOCK:
                drawStoneBlock(canvas, r, false);
                break;
        }
    }

    /**
     * Uses the stone bitmap when it loaded, otherwise the procedural block.
     */
    private void drawStoneBlock(Canvas canvas, RectF r, boolean angry) {
        if (stoneBlock != null && !angry) canvas.drawBitmap(stoneBlock, null, r, null); else drawFallbackBlock(canvas, r);
    }

    /**
     * A procedural block with two glowing eyes and a mouth line.
     */
    private void drawCrushBlock(Canvas canvas, RectF r) {
        drawFallbackBlock(canvas, r);
        paint.setColor(Color.rgb(245, 165, 66));
        float eyeY = r.top + r.height() * .38f;
        canvas.drawCircle(r.left + r.width() * .34f, eyeY, r.width() * .055f, paint);
        canvas.drawCircle(r.left + r.width() * .66f, eyeY, r.width() * .055f, paint);
        strokePaint.setStrokeWidth(dp(3f));
        strokePaint.setColor(Color.rgb(20, 24, 34));
        canvas.drawLine(r.left + r.width() * .30f, eyeY + r.height() * .19f, r.right - r.width() * .30f, eyeY + r.height() * .19f, strokePaint);
    }

    /**
     * A pulsing purple glow, the dark bar, an orange core, and a bracket marking the wall the trap
     * comes from.
     */
    private void drawHorizontalTrap(Canvas canvas, RectF r, boolean left) {
        float arm = Math.max(dp(8f), r.height() * 0.5f);
        float pulse = (float) (0.62f + 0.38f * Math.sin(ambientTime * 9f + r.top * 0.015f));
        reusableRect.set(r.left - dp(6f), r.top - dp(9f), r.right + dp(6f), r.bottom + dp(9f));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb((int) (70 + pulse * 66), 167, 139, 250));
        canvas.drawRoundRect(reusableRect, arm + dp(8f), arm + dp(8f), paint);
        paint.setColor(Color.rgb(86, 46, 142));
        canvas.drawRoundRect(r, arm, arm, paint);
        reusableRect.set(r.left + dp(6f), r.top + r.height() * .28f, r.right - dp(6f), r.bottom - r.height() * .28f);
        paint.setColor(Color.rgb(255, 150, 66));
        canvas.drawRoundRect(reusableRect, arm * .62f, arm * .62f, paint);
        reusableRect.set(left ? r.left - dp(8f) : r.right - dp(18f), r.top - dp(10f), left ? r.left + dp(18f) : r.right + dp(8f), r.bottom + dp(10f));
        paint.setColor(Color.rgb(47, 57, 79));
        canvas.drawRoundRect(reusableRect, dp(6f), dp(6f), paint);
        strokePaint.setStrokeWidth(dp(2f));
        strokePaint.setColor(Color.rgb(242, 193, 78));
        canvas.drawRoundRect(reusableRect, dp(6f), dp(6f), strokePaint);
    }

    /**
     * An eight-point star: even points reach the full radius and odd points 28% of it, spinning at
     * 7 rad/s plus the obstacle's phase.
     */
    private void drawShuriken(Canvas canvas, RectF r, float phase) {
        float cx = r.centerX();
        float cy = r.centerY();
        float radius = r.width() * 0.46f;
        float angle = ambientTime * 7f + phase;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(24, 29, 43));
        canvas.drawCircle(cx, cy, radius * 0.68f, paint);
        paint.setColor(Color.rgb(170, 177, 196));
        reusablePath.reset();
        for (int i = 0; i < 8; i++) {
            float a = angle + i * (float) Math.PI * .25f;
            float rr = i % 2 == 0 ? radius : radius * .28f;
            float px = cx + (float) Math.cos(a) * rr;
            float py = cy + (float) Math.sin(a) * rr;
            if (i == 0) reusablePath.moveTo(px, py); else reusablePath.lineTo(px, py);
        }
        reusablePath.close();
        canvas.drawPath(reusablePath, paint);
        paint.setColor(Color.rgb(25, 29, 40));
        canvas.drawCircle(cx, cy, radius * 0.18f, paint);
    }

    /**
     * A flame triangle from the nozzle that flickers in height, an inner hot oval, and a nozzle
     * block at the wall end.
     */
    private void drawFireJet(Canvas canvas, RectF r, boolean left) {
        float pulse = (float) (0.80f + 0.20f * Math.sin(ambientTime * 12f + r.top * 0.02f));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(155, 255, 105, 39));
        reusablePath.reset();
        if (left) {
            reusablePath.moveTo(r.left, r.centerY());
            reusablePath.lineTo(r.right, r.top - r.height() * .18f * pulse);
            reusablePath.lineTo(r.right - r.width() * .10f, r.centerY());
            reusablePath.lineTo(r.right, r.bottom + r.height() * .18f * pulse);
        } else {
            reusablePath.moveTo(r.right, r.centerY());
            reusablePath.lineTo(r.left, r.top - r.height() * .18f * pulse);
            reusablePath.lineTo(r.left + r.width() * .10f, r.centerY());
            reusablePath.lineTo(r.left, r.bottom + r.height() * .18f * pulse);
        }
        reusablePath.close();
        canvas.drawPath(reusablePath, paint);
        paint.setColor(Color.rgb(255, 211, 84));
        reusableRect.set(left ? r.left : r.right - r.width() * .58f, r.top + r.height() * .28f, left ? r.left + r.width() * .58f : r.right, r.bottom - r.height() * .28f);
        canvas.drawOval(reusableRect, paint);
        paint.setColor(Color.rgb(53, 43, 43));
        reusableRect.set(left ? r.left - dp(13f) : r.right - dp(12f), r.top - dp(6f), left ? r.left + dp(13f) : r.right + dp(13f), r.bottom + dp(6f));
        canvas.drawRoundRect(reusableRect, dp(5f), dp(5f), paint);
    }

    /**
     * A glow, a pulsing core, a highlight and four rotating sparks.
     */
    private void drawElectricOrb(Canvas canvas, RectF r, float phase) {
        float cx = r.centerX();
        float cy = r.centerY();
        float radius = r.width() * 0.45f;
        float pulse = 0.78f + 0.22f * (float) Math.sin(ambientTime * 8.5f + phase);
        paint.setShader(new RadialGradient(cx, cy, radius * 1.8f, Color.argb(126, 167, 139, 250), 0, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, radius * 1.8f, paint);
        paint.setShader(null);
        paint.setColor(Color.rgb(98, 60, 168));
        canvas.drawCircle(cx, cy, radius * pulse, paint);
        paint.setColor(Color.rgb(225, 214, 255));
        canvas.drawCircle(cx - radius * .18f, cy - radius * .20f, radius * .23f, paint);
        strokePaint.setStrokeWidth(dp(2.2f));
        strokePaint.setColor(Color.rgb(190, 170, 255));
        for (int i = 0; i < 4; i++) {
            float a = ambientTime * 4.0f + phase + i * (float) Math.PI * .5f;
            canvas.drawLine(cx + (float) Math.cos(a) * radius * .75f, cy + (float) Math.sin(a) * radius * .75f,
                    cx + (float) Math.cos(a) * radius * 1.45f, cy + (float) Math.sin(a) * radius * 1.45f, strokePaint);
        }
    }

    /**
     * Collectibles pulse ±8% around their bounds' centre, with a phase taken from their height.
     */
    private void drawCollectible(Canvas canvas, Obstacle o) {
        float pulse = 1f + 0.08f * (float) Math.sin(ambientTime * 8f + o.y * 0.03f);
        float cx = o.bounds.centerX();
        float cy = o.bounds.centerY();
        float size = o.size * 0.5f * pulse;
        reusableRect.set(cx - size, cy - size, cx + size, cy + size);
        switch (o.type) {
            case COIN:
                if (coinBitmap != null) canvas.drawBitmap(coinBitmap, null, reusableRect, null); else drawCoinFallback(canvas, reusableRect);
                break;
            case SHIELD:
                drawPowerBubble(canvas, reusableRect, Color.rgb(96, 205, 255), "S");
                break;
            case MAGNET:
                drawPowerBubble(canvas, reusableRect, Color.rgb(167, 139, 250), "M");
                break;
            case SLOW_TIME:
                drawPowerBubble(canvas, reusableRect, Color.rgb(120, 255, 214), "T");
                break;
        }
    }

    private void drawCoinFallback(Canvas canvas, RectF r) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(242, 193, 78));
        canvas.drawOval(r, paint);
        strokePaint.setStrokeWidth(dp(3f));
        strokePaint.setColor(Color.rgb(109, 65, 30));
        canvas.drawOval(r, strokePaint);
    }

    /**
     * Glow, filled disc, white rim and a centred letter; the baseline is lowered by 17% of the
     * height so the letter sits visually centred.
     */
    private void drawPowerBubble(Canvas canvas, RectF rect, int color, String letter) {
        paint.setShader(new RadialGradient(rect.centerX(), rect.centerY(), rect.width() * 0.82f, Color.argb(100, Color.red(color), Color.green(color), Color.blue(color)), 0, Shader.TileMode.CLAMP));
        canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() * 0.82f, paint);
        paint.setShader(null);
        paint.setColor(Color.argb(230, Color.red(color), Color.green(color), Color.blue(color)));
        canvas.drawOval(rect, paint);
        strokePaint.setStrokeWidth(dp(2.5f));
        strokePaint.setColor(Color.WHITE);
        canvas.drawOval(rect, strokePaint);
        textPaint.setColor(Color.rgb(15, 20, 35));
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextSize(rect.height() * 0.48f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        drawTextWithShadow(canvas, letter, rect.centerX(), rect.centerY() + rect.height() * 0.17f, textPaint, Color.argb(80, 0, 0, 0));
    }

    /**
     * Builds the body rect from the jump lift, climbing bob and death fall, then draws the shadow,
     * auras, power rings and either a sprite frame or the procedural ninja.
     */
    private void drawPlayer(Canvas canvas) {
        float lift = getJumpLift();
        float bob = !switching && screen == Screen.PLAYING ? (float) Math.sin(playerAnimTime * 14f) * dp(1.6f) : 0f;
        // The death fall grows with time squared up to 58dp: 24dp at 0.5 s, and the cap is reached
        // after about 0.78 s.
        float deathFall = screen == Screen.GAME_OVER ? Math.min(dp(58), deathAnimTime * deathAnimTime * dp(96)) : 0f;
        float h = getPlayerVisualHeight() * (switching ? 1.05f : 1f);
        float w = getPlayerVisualWidth(h);
        float py = playerY - lift + bob + deathFall;
        RectF body = reusableRect;
        // While jumping or dead the body centres on playerX. Otherwise it is anchored to the wall
        // contact point, and playerX is reset to match.
        if (switching || screen == Screen.GAME_OVER) {
            body.set(playerX - w * 0.5f, py - h * 0.5f, playerX + w * 0.5f, py + h * 0.5f);
        } else {
            float left = getAnchoredSpriteLeft(side, w);
            body.set(left, py - h * 0.5f, left + w, py + h * 0.5f);
            playerX = body.centerX();
        }

        drawPlayerShadow(canvas, body);

        if (!switching && screen != Screen.GAME_OVER && screen != Screen.LEVEL_COMPLETE) {
            drawWallContactAura(canvas, side, body);
        }

        if (shieldCharges > 0) {
            paint.setShader(new RadialGradient(body.centerX(), body.centerY(), h * 0.5f, Color.argb(32, 96, 205, 255), 0, Shader.TileMode.CLAMP));
            canvas.drawCircle(body.centerX(), body.centerY(), h * 0.5f, paint);
            paint.setShader(null);
            strokePaint.setStrokeWidth(dp(1.4f));
            strokePaint.setColor(Color.argb(82, 96, 205, 255));
            float rimRadius = (0.47f + (float) Math.sin(ambientTime * 7f) * 0.018f) * h;
            canvas.drawCircle(body.centerX(), body.centerY(), rimRadius, strokePaint);
        }

        if (magnetTimer > 0f) {
            strokePaint.setStrokeWidth(dp(1.4f));
            strokePaint.setColor(Color.argb(62, 167, 139, 250));
            float magnetRadius = (0.43f + (float) Math.sin(ambientTime * 9f) * 0.018f) * h;
            canvas.drawCircle(body.centerX(), body.centerY(), magnetRadius, strokePaint);
        }

        if (slowTimer > 0f) {
            strokePaint.setStrokeWidth(dp(1.2f));
            strokePaint.setColor(Color.argb(54, 183, 128, 255));
            float slowRadius = (0.45f + (float) Math.sin(ambientTime * 6f) * 0.012f) * h;
            canvas.drawCircle(body.centerX(), body.centerY(), slowRadius, strokePaint);
        }

        // When a sprite frame exists, jumps show sprite ghosts and the frame is drawn rotated;
        // otherwise the matching procedural pose is drawn.
        float rotation = getPlayerRotation();
        SpriteFrame sprite = getCurrentPlayerFrame();
        if (sprite == null || !sprite.isValid()) {
            // No usable sprite: fall back to the procedurally drawn ninja
            if (screen == Screen.GAME_OVER) {
                drawDeadCanvasNinja(canvas, body, rotation);
            } else if (switching) {
                drawCanvasJumpAfterimages(canvas);
                drawJumpingCanvasNinja(canvas, body, side, targetSide, rotation, 255);
            } else {
                drawClimbingCanvasNinja(canvas, body, side);
            }
            return;
        }

        if (switching) {
            drawSpriteJumpAfterimages(canvas, sprite);
        }

        drawSpriteFrameRotated(canvas, sprite, body, rotation, 255);
    }

    /**
     * Chooses the frame from the screen and jump state: hit and then dead on game over, the
     * directional jump frame mid-air, or the climb cycle on a wall.
     */
    private SpriteFrame getCurrentPlayerFrame() {
        if (screen == Screen.GAME_OVER) {
            if (deathAnimTime < 0.22f && ninjaHit != null) {
                return ninjaHit;
            }
            return ninjaDead;
        }

        if (switching) {
            return targetSide == Side.RIGHT ? ninjaJumpLeftToRight : ninjaJumpRightToLeft;
        }

        SpriteFrame[] frames = side == Side.LEFT ? ninjaClimbLeftFrames : ninjaClimbRightFrames;
        if (frames == null || frames.length == 0) {
            return side == Side.LEFT ? ninjaLeft : ninjaRight;
        }

        // Climb animation advances one frame every 0.095s
        int index = (int) (playerAnimTime / 0.095f) % frames.length;
        SpriteFrame frame = frames[index];
        if (frame != null) {
            return frame;
        }

        return side == Side.LEFT ? ninjaLeft : ninjaRight;
    }

    /**
     * A flattened shadow 110% as wide as the body, just below its feet; it uses the bitmap at
     * alpha 140 when it loaded.
     */
    private void drawPlayerShadow(Canvas canvas, RectF body) {
        float shadowWidth = body.width() * 1.1f;
        float shadowHeight = body.height() * 0.28f;
        reusableRect2.set(
                body.centerX() - shadowWidth * 0.5f,
                body.bottom - shadowHeight * 0.36f,
                body.centerX() + shadowWidth * 0.5f,
                body.bottom + shadowHeight * 0.30f
        );

        if (ninjaShadow != null) {
            paint.setAlpha(140);
            canvas.drawBitmap(ninjaShadow, null, reusableRect2, paint);
            paint.setAlpha(255);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(86, 0, 0, 0));
            canvas.drawOval(reusableRect2, paint);
        }
    }

    /**
     * Two fading ghosts trail the jump at 0.15 and 0.30 progress behind the player, each slightly
     * smaller and tilted toward the landing wall.
     */
    private void drawSpriteJumpAfterimages(Canvas canvas, SpriteFrame sprite) {
        float progress = clamp(switchTime / switchDuration, 0f, 1f);
        for (int i = 1; i <= 2; i++) {
            float tail = clamp(progress - i * 0.15f, 0f, 1f);
            float eased = easeInOutCubic(tail);
            float x = switchStartX + (switchTargetX - switchStartX) * eased;
            float y = playerY - (float) Math.sin(tail * Math.PI) * dp(26);
            float h = getPlayerVisualHeight() * 1.05f * (1f - i * 0.04f);
            float w = getPlayerVisualWidth(h);
            reusableRect2.set(x - w * 0.5f, y - h * 0.5f, x + w * 0.5f, y + h * 0.5f);
            float tilt = (targetSide == Side.RIGHT ? 1f : -1f) * (4f + (float) Math.sin(tail * Math.PI) * 5f);
            drawSpriteFrameRotated(canvas, sprite, reusableRect2, tilt, i == 1 ? 58 : 30);
        }
    }

    /**
     * Draws the visible part of a frame into the target, rotated about its centre; the shared
     * paint's alpha is restored to opaque afterward.
     */
    private void drawSpriteFrameRotated(Canvas canvas, SpriteFrame sprite, RectF target, float rotation, int alpha) {
        paint.setShader(null);
        paint.setAlpha(alpha);
        canvas.save();
        canvas.rotate(rotation, target.centerX(), target.centerY());
        canvas.drawBitmap(sprite.bitmap, sprite.srcRect, target, paint);
        canvas.restore();
        paint.setAlpha(255);
    }

    /**
     * The death spin adds 210° per second plus an 18° kick that fades over 0.18 s, capped at 96°.
     * At 0.1 s that gives 21 + 8 = 29°. Jumps tilt 3.5° at the ends and 10° at mid-air; climbing
     * leans 1.4°.
     */
    private float getPlayerRotation() {
        if (screen == Screen.GAME_OVER) {
            float spin = Math.min(96f, deathAnimTime * 210f + (deathAnimTime < 0.18f ? (1f - deathAnimTime / 0.18f) * 18f : 0f));
            return spin * deathSpinDirection;
        }

        if (!switching) {
            return side == Side.LEFT ? -1.4f : 1.4f;
        }

        float progress = clamp(switchTime / switchDuration, 0f, 1f);
        float arcTilt = (float) Math.sin(progress * Math.PI) * 6.5f;
        float direction = targetSide == Side.RIGHT ? 1f : -1f;
        return (3.5f + arcTilt) * direction;
    }

    /**
     * Procedural climber whose hands and feet all touch the wall. A sine and cosine of 13.4 rad/s
     * alternate the limbs, and the landing squash widens and shortens the torso.
     */
    private void drawClimbingCanvasNinja(Canvas canvas, RectF body, Side climbSide) {
        boolean left = climbSide == Side.LEFT;
        float dir = left ? 1f : -1f;
        float wallX = left ? wallWidth + dp(5) : viewWidth - wallWidth - dp(5);
        float cx = wallX + body.width() * dir * 0.38f;
        float cy = body.centerY();
        float climbCycle = playerAnimTime * 13.4f;
        float pull = (float) Math.sin(climbCycle);
        float hang = (float) Math.cos(climbCycle);
        float bodyBob = (float) Math.sin(climbCycle * 0.5f) * body.height() * 0.035f;
        float landingPop = landingSquashTime > 0f ? landingSquashTime / 0.105f : 0f;
        float tilt = (left ? -7.5f : 7.5f) + hang * 1.6f;

        canvas.save();
        canvas.rotate(tilt, cx, cy);

        float headX = cx - body.width() * dir * 0.10f;
        float headY = cy - body.height() * 0.30f + bodyBob;
        float bodyTopY = cy - body.height() * 0.14f + bodyBob;
        float waistY = cy + body.height() * 0.18f + bodyBob;

        float upperHandY = cy - body.height() * (0.40f + pull * 0.075f);
        float lowerHandY = cy - body.height() * (0.10f - pull * 0.075f);
        float upperFootY = cy + body.height() * (0.22f - pull * 0.07f);
        float lowerFootY = cy + body.height() * (0.46f + pull * 0.07f);

        float wallHandX = wallX;
        float handElbowX = cx - body.width() * dir * 0.19f;
        float footKneeX = cx - body.width() * dir * 0.16f;

        drawScarf(canvas, cx + body.width() * dir * 0.03f, bodyTopY + body.height() * 0.02f, dir, climbCycle);

        drawLimb(canvas, cx - dir * body.width() * 0.04f, bodyTopY, handElbowX, (bodyTopY + upperHandY) * 0.5f, wallHandX, upperHandY, Color.rgb(43, 54, 84), body.width() * 0.085f);
        drawLimb(canvas, cx + dir * body.width() * 0.04f, bodyTopY + body.height() * 0.08f, handElbowX + dir * body.width() * 0.03f, (bodyTopY + lowerHandY) * 0.5f, wallHandX, lowerHandY, Color.rgb(43, 54, 84), body.width() * 0.078f);
        drawLimb(canvas, cx - dir * body.width() * 0.02f, waistY, footKneeX, (waistY + upperFootY) * 0.5f, wallHandX, upperFootY, Color.rgb(31, 40, 66), body.width() * 0.087f);
        drawLimb(canvas, cx + dir * body.width() * 0.06f, waistY + body.height() * 0.06f, footKneeX + dir * body.width() * 0.05f, (waistY + lowerFootY) * 0.5f, wallHandX, lowerFootY, Color.rgb(31, 40, 66), body.width() * 0.087f);

        drawContact(canvas, wallHandX, upperHandY, true);
        drawContact(canvas, wallHandX, lowerHandY, true);
        drawContact(canvas, wallHandX, upperFootY, false);
        drawContact(canvas, wallHandX, lowerFootY, false);

        float bodyW = body.width() * (0.31f + landingPop * 0.05f);
        float bodyH = body.height() * (0.37f - landingPop * 0.025f);
        reusableRect2.set(cx - bodyW * 0.5f, cy - bodyH * 0.18f + bodyBob, cx + bodyW * 0.5f, cy + bodyH * 0.82f + bodyBob);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(20, 24, 39));
        canvas.drawRoundRect(reusableRect2, body.width() * 0.13f, body.width() * 0.13f, paint);
        reusableRect2.inset(bodyW * 0.16f, bodyH * 0.12f);
        paint.setColor(Color.rgb(47, 58, 88));
        canvas.drawRoundRect(reusableRect2, body.width() * 0.08f, body.width() * 0.08f, paint);
        paint.setColor(Color.rgb(230, 57, 70));
        reusableRect2.set(cx - bodyW * 0.56f, cy + bodyH * 0.42f + bodyBob, cx + bodyW * 0.56f, cy + bodyH * 0.57f + bodyBob);
        canvas.drawRoundRect(reusableRect2, body.width() * 0.045f, body.width() * 0.045f, paint);
        paint.setColor(Color.rgb(242, 193, 78));
        canvas.drawRoundRect(cx - bodyW * 0.10f, cy + bodyH * 0.36f + bodyBob, cx + bodyW * 0.14f, cy + bodyH * 0.62f + bodyBob, dp(2), dp(2), paint);

        drawHead(canvas, headX, headY, body.width() * 0.21f, dir, false);
        canvas.restore();
    }

    /**
     * Procedural mid-air pose stretched by up to 12% at the top of the arc. The alpha parameter
     * lets the afterimage painter reuse it at low opacity.
     */
    private void drawJumpingCanvasNinja(Canvas canvas, RectF body, Side fromSide, Side toSide, float tilt, int alpha) {
        float dir = toSide == Side.RIGHT ? 1f : -1f;
        float cx = body.centerX();
        float cy = body.centerY();
        // The max guards the division even if switchDuration were zero.
        float progress = clamp(switchTime / Math.max(0.001f, switchDuration), 0f, 1f);
        float air = (float) Math.sin(progress * Math.PI);
        float stretch = 1f + air * 0.12f;
        canvas.save();
        canvas.rotate(tilt, cx, cy);
        paint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);

        drawScarf(canvas, cx - body.width() * dir * 0.02f, cy - body.height() * 0.11f, dir, playerAnimTime * 18f + 2f);
        drawLimb(canvas, cx - dir * body.width() * 0.07f, cy - body.height() * 0.06f, cx - dir * body.width() * 0.30f, cy - body.height() * 0.22f, cx - dir * body.width() * 0.48f, cy - body.height() * 0.35f, Color.rgb(43, 54, 84), body.width() * 0.076f);
        drawLimb(canvas, cx + dir * body.width() * 0.06f, cy - body.height() * 0.01f, cx + dir * body.width() * 0.30f, cy - body.height() * 0.15f, cx + dir * body.width() * 0.49f, cy - body.height() * 0.27f, Color.rgb(43, 54, 84), body.width() * 0.076f);
        drawLimb(canvas, cx - dir * body.width() * 0.03f, cy + body.height() * 0.21f, cx - dir * body.width() * 0.27f, cy + body.height() * 0.41f, cx - dir * body.width() * 0.47f, cy + body.height() * 0.48f, Color.rgb(31, 40, 66), body.width() * 0.083f);
        drawLimb(canvas, cx + dir * body.width() * 0.08f, cy + body.height() * 0.22f, cx + dir * body.width() * 0.32f, cy + body.height() * 0.36f, cx + dir * body.width() * 0.49f, cy + body.height() * 0.46f, Color.rgb(31, 40, 66), body.width() * 0.083f);

        float bodyW = body.width() * 0.32f * stretch;
        float bodyH = body.height() * 0.42f / stretch;
        reusableRect2.set(cx - bodyW * 0.5f, cy - bodyH * 0.2f, cx + bodyW * 0.5f, cy + bodyH * 0.8f);
        paint.setColor(Color.rgb(20, 24, 39));
        canvas.drawRoundRect(reusableRect2, body.width() * 0.12f, body.width() * 0.12f, paint);
        reusableRect2.inset(bodyW * 0.17f, bodyH * 0.13f);
        paint.setColor(Color.rgb(47, 58, 88));
        canvas.drawRoundRect(reusableRect2, body.width() * 0.07f, body.width() * 0.07f, paint);
        paint.setColor(Color.rgb(230, 57, 70));
        canvas.drawRoundRect(cx - bodyW * 0.56f, cy + bodyH * 0.38f, cx + bodyW * 0.56f, cy + bodyH * 0.54f, dp(3), dp(3), paint);
        paint.setColor(Color.rgb(242, 193, 78));
        canvas.drawRoundRect(cx - bodyW * 0.08f, cy + bodyH * 0.31f, cx + bodyW * 0.16f, cy + bodyH * 0.60f, dp(2), dp(2), paint);

        float headX = cx - dir * body.width() * 0.05f;
        drawHead(canvas, headX, cy - body.height() * 0.30f, body.width() * 0.21f, dir, false);

        paint.setAlpha(255);
        strokePaint.setAlpha(255);
        canvas.restore();
    }

    /**
     * Reuses the jump pose facing away from the current wall, then redraws the head with the
     * defeated eye.
     */
    private void drawDeadCanvasNinja(Canvas canvas, RectF body, float tilt) {
        float dir = deathSpinDirection >= 0f ? 1f : -1f;
        canvas.save();
        canvas.rotate(tilt, body.centerX(), body.centerY());
        drawJumpingCanvasNinja(canvas, body, side, side == Side.LEFT ? Side.RIGHT : Side.LEFT, 0f, 255);
        drawHead(canvas, body.centerX() - body.width() * dir * 0.05f, body.centerY() - body.height() * 0.30f, body.width() * 0.21f, dir, true);
        paint.setColor(Color.argb(170, 167, 139, 250));
        canvas.drawCircle(body.centerX() + dir * body.width() * 0.22f, body.top + body.height() * 0.06f, body.width() * 0.045f, paint);
        canvas.restore();
    }

    /**
     * Three passes: a wide dark outline, the limb colour, and a thin highlight between the
     * midpoints of its two segments.
     */
    private void drawLimb(Canvas canvas, float sx, float sy, float mx, float my, float ex, float ey, int color, float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth + dp(4));
        strokePaint.setColor(Color.rgb(7, 9, 17));
        canvas.drawLine(sx, sy, mx, my, strokePaint);
        canvas.drawLine(mx, my, ex, ey, strokePaint);

        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(color);
        canvas.drawLine(sx, sy, mx, my, strokePaint);
        canvas.drawLine(mx, my, ex, ey, strokePaint);

        strokePaint.setStrokeWidth(Math.max(dp(1.3f), strokeWidth * 0.18f));
        strokePaint.setColor(Color.argb(110, 244, 239, 230));
        canvas.drawLine((sx + mx) * 0.5f, (sy + my) * 0.5f, (mx + ex) * 0.5f, (my + ey) * 0.5f, strokePaint);
    }

    /**
     * A grip dot at the wall, skin-toned for hands and dark for feet.
     */
    private void drawContact(Canvas canvas, float x, float y, boolean hand) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(hand ? Color.rgb(197, 139, 84) : Color.rgb(8, 10, 18));
        canvas.drawCircle(x, y, hand ? dp(5.4f) : dp(5.8f), paint);
        strokePaint.setStrokeWidth(dp(1.5f));
        strokePaint.setColor(Color.rgb(7, 9, 17));
        canvas.drawCircle(x, y, hand ? dp(5.4f) : dp(5.8f), strokePaint);
        paint.setColor(hand ? Color.rgb(242, 193, 78) : Color.rgb(47, 58, 88));
        canvas.drawCircle(x, y, dp(2.0f), paint);
    }

    /**
     * dir mirrors the head. Mirrored rects can have left greater than right, hence the
     * normalizeRect calls before drawing them.
     */
    private void drawHead(Canvas canvas, float cx, float cy, float radius, float dir, boolean defeated) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(18, 22, 38));
        canvas.drawOval(cx - radius * 1.08f, cy - radius * 0.95f, cx + radius * 1.08f, cy + radius * 0.98f, paint);
        strokePaint.setStrokeWidth(dp(2.4f));
        strokePaint.setColor(Color.rgb(7, 9, 17));
        canvas.drawOval(cx - radius * 1.08f, cy - radius * 0.95f, cx + radius * 1.08f, cy + radius * 0.98f, strokePaint);

        reusablePath.reset();
        reusablePath.moveTo(cx - dir * radius * 0.85f, cy - radius * 0.80f);
        reusablePath.lineTo(cx - dir * radius * 1.30f, cy - radius * 1.42f);
        reusablePath.lineTo(cx - dir * radius * 0.28f, cy - radius * 1.05f);
        reusablePath.lineTo(cx, cy - radius * 1.70f);
        reusablePath.lineTo(cx + dir * radius * 0.35f, cy - radius * 0.98f);
        reusablePath.lineTo(cx + dir * radius * 1.06f, cy - radius * 1.22f);
        reusablePath.lineTo(cx + dir * radius * 0.86f, cy - radius * 0.45f);
        reusablePath.close();
        paint.setColor(Color.rgb(11, 14, 25));
        canvas.drawPath(reusablePath, paint);

        paint.setColor(Color.rgb(244, 239, 230));
        reusableRect2.set(cx - dir * radius * 1.05f, cy - radius * 0.24f, cx + dir * radius * 0.26f, cy + radius * 0.22f);
        normalizeRect(reusableRect2);
        canvas.drawRoundRect(reusableRect2, radius * 0.22f, radius * 0.22f, paint);
        paint.setColor(defeated ? Color.rgb(242, 193, 78) : Color.rgb(230, 57, 70));
        canvas.drawCircle(cx - dir * radius * 0.48f, cy - radius * 0.02f, radius * 0.12f, paint);

        paint.setColor(Color.rgb(4, 6, 12));
        reusableRect2.set(cx - dir * radius * 0.36f, cy + radius * 0.18f, cx + dir * radius * 1.16f, cy + radius * 0.58f);
        normalizeRect(reusableRect2);
        canvas.drawRoundRect(reusableRect2, radius * 0.18f, radius * 0.18f, paint);

        paint.setColor(Color.rgb(230, 57, 70));
        reusableRect2.set(cx - dir * radius * 1.20f, cy + radius * 0.38f, cx - dir * radius * 0.14f, cy + radius * 0.63f);
        normalizeRect(reusableRect2);
        canvas.drawRoundRect(reusableRect2, radius * 0.10f, radius * 0.10f, paint);

        if (defeated) {
            strokePaint.setStrokeWidth(dp(2.2f));
            strokePaint.setColor(Color.rgb(242, 193, 78));
            float ex = cx - dir * radius * 0.48f;
            float ey = cy - radius * 0.02f;
            canvas.drawLine(ex - radius * 0.16f, ey - radius * 0.16f, ex + radius * 0.16f, ey + radius * 0.16f, strokePaint);
            canvas.drawLine(ex + radius * 0.16f, ey - radius * 0.16f, ex - radius * 0.16f, ey + radius * 0.16f, strokePaint);
        }
    }

    /**
     * A scarf that trails opposite dir and waves by ±7dp with the phase.
     */
    private void drawScarf(Canvas canvas, float neckX, float neckY, float dir, float phase) {
        float wave = (float) Math.sin(phase * 0.75f) * dp(7f);
        reusablePath.reset();
        reusablePath.moveTo(neckX, neckY);
        reusablePath.lineTo(neckX + dir * dp(42f), neckY + wave - dp(8f));
        reusablePath.lineTo(neckX + dir * dp(76f), neckY + wave + dp(10f));
        reusablePath.lineTo(neckX + dir * dp(42f), neckY + wave + dp(16f));
        reusablePath.lineTo(neckX + dir * dp(78f), neckY + wave + dp(34f));
        reusablePath.lineTo(neckX + dir * dp(20f), neckY + dp(20f));
        reusablePath.close();
        paint.setColor(Color.rgb(230, 57, 70));
        canvas.drawPath(reusablePath, paint);
        strokePaint.setStrokeWidth(dp(1.6f));
        strokePaint.setColor(Color.rgb(87, 21, 29));
        canvas.drawPath(reusablePath, strokePaint);
    }

    /**
     * Two procedural ghosts trail 0.16 and 0.32 behind in progress, at alpha 72 and 38.
     */
    private void drawCanvasJumpAfterimages(Canvas canvas) {
        float t = clamp(switchTime / switchDuration, 0f, 1f);
        for (int i = 1; i <= 2; i++) {
            float oldT = clamp(t - i * 0.16f, 0f, 1f);
            float eased = easeInOutCubic(oldT);
            float x = switchStartX + (switchTargetX - switchStartX) * eased;
            float lift = (float) Math.sin(oldT * Math.PI) * dp(29f);
            float size = playerSize * (1.22f - i * 0.06f);
            afterimageRect.set(x - size * 0.5f, playerY - size * 0.5f - lift, x + size * 0.5f, playerY + size * 0.5f - lift);
            float direction = targetSide == Side.RIGHT ? 1f : -1f;
            drawJumpingCanvasNinja(canvas, afterimageRect, side, targetSide, direction * (7f + (float) Math.sin(oldT * Math.PI) * 12f), i == 1 ? 72 : 38);
        }
    }

    /**
     * A faint pulsing strip and two dots at the wall contact point while the ninja is attached.
     */
    private void drawWallContactAura(Canvas canvas, Side activeSide, RectF dst) {
        float wallX = activeSide == Side.LEFT ? wallWidth + dp(2f) : viewWidth - wallWidth - dp(2f);
        float pulse = 0.5f + 0.5f * (float) Math.sin(playerAnimTime * 22f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb((int) (34 + pulse * 42), 242, 193, 78));
        canvas.drawCircle(wallX, dst.top + dst.height() * 0.26f, dp(2f), paint);
        canvas.drawCircle(wallX, dst.top + dst.height() * 0.57f, dp(1.8f), paint);
        paint.setColor(Color.argb(28, 244, 239, 230));
        reusableRect2.set(wallX - dp(3f), dst.top + dst.height() * 0.16f, wallX + dp(3f), dst.bottom - dst.height() * 0.08f);
        canvas.drawRoundRect(reusableRect2, dp(3f), dp(3f), paint);
    }

    /**
     * A half-sine arc: 0 at take-off and landing, 31dp at mid-jump.
     */
    private float getJumpLift() {
        if (!switching) return 0f;
        float t = clamp(switchTime / switchDuration, 0f, 1f);
        return (float) Math.sin(t * Math.PI) * dp(31f);
    }

    /**
     * The top-left panel shows metres, record and run coins, with a level progress bar underneath
     * in level runs; the pause button and status chips follow.
     */
    private void drawHud(Canvas canvas) {
        float panelH = dp(56f);
        float panelW = viewWidth * 0.62f;
        reusableRect.set(dp(12f), dp(12f), dp(12f) + panelW, dp(12f) + panelH);
        drawPanel(canvas, reusableRect, Color.argb(196, 13, 17, 31), Color.rgb(74, 82, 112));

        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(dp(19f));
        drawTextWithShadow(canvas, Math.round(distanceMeters) + " m", reusableRect.left + dp(14f), reusableRect.top + dp(22f), textPaint, Color.BLACK);
        textPaint.setTextSize(dp(11.5f));
        textPaint.setColor(Color.rgb(242, 193, 78));
        String line = "Récord " + bestDistance + " m   •   Monedas " + runCoins;
        drawTextWithShadow(canvas, line, reusableRect.left + dp(14f), reusableRect.top + dp(42f), textPaint, Color.BLACK);

        if (runMode == RunMode.LEVEL) {
            float progress = clamp(distanceMeters / Math.max(1f, levelTargetMeters), 0f, 1f);
            reusableRect2.set(dp(12f), reusableRect.bottom + dp(7f), dp(12f) + panelW, reusableRect.bottom + dp(15f));
            drawProgressBar(canvas, reusableRect2, progress, Color.rgb(120, 255, 214));
        }

        textPaint.setTextAlign(Paint.Align.CENTER);
        drawPauseButton(canvas);
        drawStatusChips(canvas);
    }

    /**
     * Active effects stack down the right edge 32dp apart. Timers are rounded for display, so 5.6
     * s shows as 6.
     */
    private void drawStatusChips(Canvas canvas) {
        float chipY = dp(88f);
        float chipX = viewWidth - dp(14f);
        if (shieldCharges > 0) {
            drawChip(canvas, chipX - dp(82f), chipY, "Escudo " + shieldCharges, Color.rgb(96, 205, 255));
            chipY += dp(32f);
        }
        if (magnetTimer > 0f) {
            drawChip(canvas, chipX - dp(82f), chipY, String.format(Locale.US, "Imán %.0f", magnetTimer), Color.rgb(167, 139, 250));
            chipY += dp(32f);
        }
        if (slowTimer > 0f) {
            drawChip(canvas, chipX - dp(82f), chipY, String.format(Locale.US, "Lento %.0f", slowTimer), Color.rgb(120, 255, 214));
            chipY += dp(32f);
        }
        if (combo > 1 && comboTimer > 0f) drawChip(canvas, chipX - dp(82f), chipY, "Combo x" + combo, Color.rgb(242, 193, 78));
    }

    /**
     * A chip runs from the given left edge to 14dp from the right edge, with its label centred.
     */
    private void drawChip(Canvas canvas, float left, float top, String label, int color) {
        reusableRect.set(left, top, viewWidth - dp(14f), top + dp(25f));
        drawPanel(canvas, reusableRect, Color.argb(172, 13, 17, 31), color);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextSize(dp(10.5f));
        textPaint.setColor(Color.WHITE);
        drawTextWithShadow(canvas, label, reusableRect.centerX(), reusableRect.centerY() + dp(4f), textPaint, Color.BLACK);
    }

    /**
     * Two rounded bars centred in the pause button.
     */
    private void drawPauseButton(Canvas canvas) {
        drawPanel(canvas, pauseButton, Color.argb(224, 32, 37, 57), Color.rgb(242, 193, 78));
        paint.setColor(Color.rgb(244, 239, 230));
        float barW = pauseButton.width() * 0.16f;
        float barH = pauseButton.height() * 0.46f;
        float cy = pauseButton.centerY();
        canvas.drawRoundRect(pauseButton.centerX() - barW * 1.55f, cy - barH * 0.5f, pauseButton.centerX() - barW * 0.45f, cy + barH * 0.5f, dp(2f), dp(2f), paint);
        canvas.drawRoundRect(pauseButton.centerX() + barW * 0.45f, cy - barH * 0.5f, pauseButton.centerX() + barW * 1.55f, cy + barH * 0.5f, dp(2f), dp(2f), paint);
    }

    /**
     * Re-pins the player to the left wall at 73.5% height every frame, then draws the logo, stats,
     * level selector and buttons.
     */
    private void drawMenu(Canvas canvas) {
        playerY = viewHeight * 0.735f;
        playerX = getSideX(Side.LEFT);
        drawPlayer(canvas);

        if (logoBitmap != null) {
            float logoW = viewWidth * 0.80f;
            float logoH = logoW * 0.42f;
            reusableRect.set(viewWidth * 0.5f - logoW * 0.5f, viewHeight * 0.055f, viewWidth * 0.5f + logoW * 0.5f, viewHeight * 0.055f + logoH);
            canvas.drawBitmap(logoBitmap, null, reusableRect, null);
        } else {
            drawTitleText(canvas, viewHeight * 0.145f);
        }
        float statsTop = viewHeight * 0.245f;
        reusableRect.set(viewWidth * 0.09f, statsTop, viewWidth * 0.91f, statsTop + dp(64f));
        drawPanel(canvas, reusableRect, Color.argb(178, 13, 17, 31), Color.rgb(74, 82, 112));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextSize(dp(13f));
        textPaint.setColor(Color.rgb(244, 239, 230));
        drawTextWithShadow(canvas, "Nivel " + selectedLevel + " de 80   •   Desbloqueado " + unlockedLevel, viewWidth * 0.5f, reusableRect.top + dp(21f), textPaint, Color.BLACK);
        textPaint.setColor(Color.rgb(242, 193, 78));
        drawTextWithShadow(canvas, "Récord " + bestDistance + " m   •   Monedas " + walletCoins, viewWidth * 0.5f, reusableRect.top + dp(45f), textPaint, Color.BLACK);

        drawLevelSelector(canvas);
        drawButton(canvas, menuPlayButton, "JUGAR NIVEL " + selectedLevel, getLevelName(selectedLevel), Color.rgb(177, 47, 55), true);
        drawButton(canvas, menuEndlessButton, "TORRE INFINITA", "sobrevive hasta romper tu récord", Color.rgb(45, 66, 112), true);
        drawButton(canvas, menuShopButton, "TIENDA", "mejoras", Color.rgb(37, 51, 78), true);
        drawButton(canvas, menuMissionButton, "MISIONES", "recompensas", Color.rgb(37, 51, 78), true);
        drawButton(canvas, menuAchievementButton, "LOGROS", "progreso", Color.rgb(37, 51, 78), true);
        drawButton(canvas, menuHowToButton, "CÓMO JUGAR", "reglas", Color.rgb(37, 51, 78), true);

        textPaint.setTextSize(dp(11f));
        textPaint.setColor(Color.argb(210, 244, 239, 230));
        drawTextWithShadow(canvas, "Un toque cambia de pared. Una mala decisión te derriba.", viewWidth * 0.5f, viewHeight - dp(26f), textPaint, Color.BLACK);
    }

    /**
     * Each chevron is greyed when it cannot move further; the panel between them shows the
     * selected level's target distance.
     */
    private void drawLevelSelector(Canvas canvas) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextSize(dp(13f));
        drawButton(canvas, levelLeftButton, "‹", "", Color.rgb(37, 51, 78), selectedLevel > 1);
        drawButton(canvas, levelRightButton, "›", "", Color.rgb(37, 51, 78), selectedLevel < unlockedLevel);
        reusableRect.set(levelLeftButton.right + dp(9f), levelLeftButton.top, levelRightButton.left - dp(9f), levelLeftButton.bottom);
        drawPanel(canvas, reusableRect, Color.argb(182, 13, 17, 31), Color.rgb(74, 82, 112));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(dp(13f));
        drawTextWithShadow(canvas, "Objetivo: " + Math.round(getLevelTarget(selectedLevel)) + " m", reusableRect.centerX(), reusableRect.centerY() + dp(5f), textPaint, Color.BLACK);
    }

    /**
     * The row geometry here repeats layoutButtons' shop formula so each buy rect lines up with its
     * row.
     */
    private void drawShop(Canvas canvas) {
        drawHeader(canvas, "TIENDA SHINOBI", "Monedas: " + walletCoins);
        float top = viewHeight * 0.212f;
        float rowH = Math.min(dp(104f), viewHeight * 0.132f);
        for (int i = 0; i < shopBuyButtons.length; i++) {
            float y = top + i * (rowH + dp(12f));
            reusableRect.set(dp(14f), y, viewWidth - dp(14f), y + rowH);
            drawPanel(canvas, reusableRect, Color.argb(192, 13, 17, 31), Color.rgb(74, 82, 112));
            drawUpgradeRow(canvas, i, reusableRect, shopBuyButtons[i]);
        }
        drawBackButton(canvas);
    }

    /**
     * The buy button is red only when affordable and below the maximum; at the maximum it reads
     * MAX and is disabled.
     */
    private void drawUpgradeRow(Canvas canvas, int index, RectF row, RectF buyButton) {
        int level = getUpgradeLevel(index);
        int cost = getUpgradeCost(index, level);
        int accent = getUpgradeColor(index);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextSize(dp(14f));
        textPaint.setColor(Color.WHITE);
        drawTextWithShadow(canvas, getUpgradeName(index), row.left + dp(14f), row.top + dp(22f), textPaint, Color.BLACK);
        textPaint.setTextSize(dp(11f));
        textPaint.setColor(Color.rgb(210, 218, 236));
        drawTextWithShadow(canvas, getUpgradeDescription(index, level), row.left + dp(14f), row.top + dp(43f), textPaint, Color.BLACK);

        // Upgrades top out at level 5
        reusableRect2.set(row.left + dp(14f), row.bottom - dp(24f), row.left + dp(145f), row.bottom - dp(14f));
        drawProgressBar(canvas, reusableRect2, (float) level / MAX_UPGRADE, accent);
        textPaint.setTextSize(dp(10f));
        textPaint.setColor(Color.rgb(242, 193, 78));
        drawTextWithShadow(canvas, "Nivel " + level + "/5", row.left + dp(153f), row.bottom - dp(14f), textPaint, Color.BLACK);

        boolean enabled = level < MAX_UPGRADE && walletCoins >= cost;
        String buttonMain = level >= MAX_UPGRADE ? "MAX" : String.valueOf(cost);
        String buttonSub = level >= MAX_UPGRADE ? "" : "comprar";
        drawButton(canvas, buyButton, buttonMain, buttonSub, enabled ? Color.rgb(177, 47, 55) : Color.rgb(49, 54, 72), level < MAX_UPGRADE);
    }

    /**
     * The row geometry here repeats layoutButtons' mission formula so each claim rect lines up
     * with its row.
     */
    private void drawMissions(Canvas canvas) {
        drawHeader(canvas, "MISIONES", "Reclama monedas y vuelve a la torre");
        float top = viewHeight * 0.185f;
        float rowH = Math.min(dp(82f), viewHeight * 0.68f / MISSION_COUNT);
        for (int i = 0; i < MISSION_COUNT; i++) {
            float y = top + i * rowH;
            reusableRect.set(dp(12f), y + dp(3f), viewWidth - dp(12f), y + rowH - dp(4f));
            drawPanel(canvas, reusableRect, Color.argb(186, 13, 17, 31), Color.rgb(74, 82, 112));
            drawMissionRow(canvas, i, reusableRect, missionClaimButtons[i]);
        }
        drawBackButton(canvas);
    }

    private void drawMissionRow(Canvas canvas, int index, RectF row, RectF claimButton) {
        int progress = getMissionProgress(index);
        int target = getMissionTarget(index);
        boolean done = progress >= target;
        // Shift binds tighter than &, so this tests bit index of the mask.
        boolean claimed = (missionClaimedMask & 1L << index) != 0L;
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextSize(dp(12.5f));
        textPaint.setColor(done ? Color.rgb(120, 255, 214) : Color.WHITE);
        drawTextWithShadow(canvas, getMissionName(index), row.left + dp(12), row.top + dp(19), textPaint, Color.BLACK);
        textPaint.setTextSize(dp(10f));
        textPaint.setColor(Color.rgb(210, 218, 236));
        // Progress is capped at the target in the text, so an overshoot reads as finished rather
        // than, say, 20/3.
        drawTextWithShadow(canvas,
                Math.min(progress, target) + "/" + target + "  •  recompensa " + getMissionReward(index),
                row.left + dp(12), row.top + dp(38), textPaint, Color.BLACK);
        reusableRect2.set(row.left + dp(12), row.bottom - dp(16), claimButton.left - dp(10), row.bottom - dp(8));
        drawProgressBar(canvas, reusableRect2, clamp((float) progress / target, 0f, 1f),
                done ? Color.rgb(120, 255, 214) : Color.rgb(242, 193, 78));
        drawButton(canvas, claimButton, claimed ? "OK" : done ? "COBRAR" : "PEND.", "",
                done && !claimed ? Color.rgb(177, 47, 55) : Color.rgb(49, 54, 72), done && !claimed);
    }

    /**
     * Rows share 70% of the height, capped at 72dp. Unlocked achievements get a gold rim and star.
     */
    private void drawAchievements(Canvas canvas) {
        drawHeader(canvas, "LOGROS", "Premios automáticos por progreso real");
        float top = viewHeight * 0.18f;
        float rowH = Math.min(dp(72), viewHeight * 0.70f / ACHIEVEMENT_COUNT);
        for (int i = 0; i < ACHIEVEMENT_COUNT; i++) {
            float y = top + i * rowH;
            reusableRect.set(dp(14), y + dp(3), viewWidth - dp(14), y + rowH - dp(4));
            boolean unlocked = isAchievementUnlocked(i);
            drawPanel(canvas, reusableRect, Color.argb(180, 13, 17, 31), unlocked ? Color.rgb(242, 193, 78) : Color.rgb(74, 82, 112));
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            textPaint.setTextSize(dp(12));
            textPaint.setColor(unlocked ? Color.rgb(242, 193, 78) : Color.WHITE);
            drawTextWithShadow(canvas, (unlocked ? "★ " : "◇ ") + getAchievementName(i), reusableRect.left + dp(12), reusableRect.top + dp(20), textPaint, Color.BLACK);
            textPaint.setTextSize(dp(10));
            textPaint.setColor(Color.rgb(210, 218, 236));
            drawTextWithShadow(canvas, getAchievementDescription(i) + "  •  +" + getAchievementReward(i), reusableRect.left + dp(12), reusableRect.top + dp(40), textPaint, Color.BLACK);
        }
        drawBackButton(canvas);
    }

    private void drawHowToPlay(Canvas canvas) {
        drawHeader(canvas, "CÓMO JUGAR", "simple, rápido y difícil");
        reusableRect.set(dp(20), viewHeight * 0.18f, viewWidth - dp(20), viewHeight * 0.82f);
        drawPanel(canvas, reusableRect, Color.argb(190, 13, 17, 31), Color.rgb(74, 82, 112));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextSize(dp(16));
        textPaint.setColor(Color.WHITE);
        float x = reusableRect.left + dp(18);
        float y = reusableRect.top + dp(36);
        drawTextWithShadow(canvas, "1. El ninja sube automáticamente.", x, y, textPaint, Color.BLACK);
        drawTextWithShadow(canvas, "2. Toca para cambiar de pared.", x, y + dp(42), textPaint, Color.BLACK);
        drawTextWithShadow(canvas, "3. Evita pinchos, bloques y energía.", x, y + dp(84), textPaint, Color.BLACK);
        drawTextWithShadow(canvas, "4. Recoge monedas y poderes.", x, y + dp(126), textPaint, Color.BLACK);
        drawTextWithShadow(canvas, "5. Completa 80 niveles o juega infinito.", x, y + dp(168), textPaint, Color.BLACK);
        textPaint.setTextSize(dp(13));
        textPaint.setColor(Color.rgb(242, 193, 78));
        drawTextWithShadow(canvas, "Consejo: no cambies de lado por pánico; cambia por patrón.", x, y + dp(224), textPaint, Color.BLACK);
        drawBackButton(canvas);
    }

    /**
     * Dims the frozen run and shows the three pause choices in their laid-out rects.
     */
    private void drawPauseOverlay(Canvas canvas) {
        drawDim(canvas, 176);
        drawOverlayTitle(canvas, "PAUSA", "Respira. El siguiente toque importa.", viewHeight * 0.28f);
        drawButton(canvas, continueButton, "CONTINUAR", "volver a la torre", Color.rgb(177, 47, 55), true);
        drawButton(canvas, restartButton, "REINICIAR", "empezar esta partida", Color.rgb(45, 66, 112), true);
        drawButton(canvas, pauseMenuButton, "MENÚ", "guardar y salir", Color.rgb(37, 51, 78), true);
    }

    /**
     * Shows this run's metres, record, run coins plus any achievement coins, best combo and score.
     */
    private void drawGameOverOverlay(Canvas canvas) {
        drawDim(canvas, 192);
        drawOverlayTitle(canvas, "CAÍSTE", newRecord ? "NUEVO RÉCORD" : "pero no estás derrotado", viewHeight * 0.20f);
        reusableRect.set(viewWidth * 0.10f, viewHeight * 0.325f, viewWidth * 0.90f, viewHeight * 0.555f);
        drawPanel(canvas, reusableRect, Color.argb(208, 13, 17, 31), Color.rgb(177, 47, 55));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextSize(dp(46));
        textPaint.setColor(Color.WHITE);
        drawTextWithShadow(canvas, Math.round(distanceMeters) + " m", viewWidth * 0.5f, reusableRect.top + dp(65), textPaint, Color.BLACK);
        textPaint.setTextSize(dp(14));
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setColor(Color.rgb(242, 193, 78));
        String bonus = lastAchievementCoins > 0 ? "  •  Logros +" + lastAchievementCoins : "";
        drawTextWithShadow(canvas, "Récord " + bestDistance + " m  •  Monedas +" + runCoins + bonus, viewWidth * 0.5f, reusableRect.top + dp(100), textPaint, Color.BLACK);
        textPaint.setColor(Color.rgb(210, 218, 236));
        drawTextWithShadow(canvas, "Combo máx. x" + bestRunCombo + "  •  Puntuación " + runScore, viewWidth * 0.5f, reusableRect.top + dp(130), textPaint, Color.BLACK);
        drawButton(canvas, retryButton, "REINTENTAR", "ahora sí llegas más lejos", Color.rgb(177, 47, 55), true);
        drawButton(canvas, gameOverHomeButton, "MENÚ", "mejoras y niveles", Color.rgb(45, 66, 112), true);
    }

    /**
     * Shows the reward and what was unlocked; after the final level the next button switches to
     * endless mode.
     */
    private void drawLevelCompleteOverlay(Canvas canvas) {
        drawDim(canvas, 178);
        drawOverlayTitle(canvas, "NIVEL SUPERADO", getLevelName(runLevel), viewHeight * 0.18f);
        reusableRect.set(viewWidth * 0.10f, viewHeight * 0.315f, viewWidth * 0.90f, viewHeight * 0.535f);
        drawPanel(canvas, reusableRect, Color.argb(208, 13, 17, 31), Color.rgb(120, 255, 214));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextSize(dp(38));
        textPaint.setColor(Color.rgb(120, 255, 214));
        drawTextWithShadow(canvas, "+" + levelRewardCoins, viewWidth * 0.5f, reusableRect.top + dp(60), textPaint, Color.BLACK);
        textPaint.setTextSize(dp(14));
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setColor(Color.WHITE);
        drawTextWithShadow(canvas, "Monedas de recompensa", viewWidth * 0.5f, reusableRect.top + dp(92), textPaint, Color.BLACK);
        textPaint.setColor(Color.rgb(242, 193, 78));
        String nextText = runLevel < TOTAL_LEVELS ? "Nivel " + Math.min(TOTAL_LEVELS, runLevel + 1) + " desbloqueado" : "Torre infinita desbloqueada";
        drawTextWithShadow(canvas, nextText, viewWidth * 0.5f, reusableRect.top + dp(126), textPaint, Color.BLACK);
        drawButton(canvas, nextLevelButton, runLevel < TOTAL_LEVELS ? "SIGUIENTE NIVEL" : "MODO INFINITO", "mantén la racha", Color.rgb(177, 47, 55), true);
        drawButton(canvas, completeMenuButton, "MENÚ", "comprar mejoras", Color.rgb(45, 66, 112), true);
    }

    /**
     * The title pair at the top, then the screen title and subtitle below it.
     */
    private void drawHeader(Canvas canvas, String title, String subtitle) {
        drawTitleText(canvas, viewHeight * 0.085f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextSize(dp(25));
        textPaint.setColor(Color.WHITE);
        drawTextWithShadow(canvas, title, viewWidth * 0.5f, viewHeight * 0.128f, textPaint, Color.BLACK);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextSize(dp(12));
        textPaint.setColor(Color.rgb(242, 193, 78));
        drawTextWithShadow(canvas, subtitle, viewWidth * 0.5f, viewHeight * 0.154f, textPaint, Color.BLACK);
    }

    private void drawBackButton(Canvas canvas) {
        drawButton(canvas, backButton, "ATRÁS", "", Color.rgb(37, 51, 78), true);
    }

    private void drawOverlayTitle(Canvas canvas, String title, String subtitle, float y) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextSize(dp(42));
        textPaint.setColor(Color.WHITE);
        drawTextWithShadow(canvas, title, viewWidth * 0.5f, y, textPaint, Color.BLACK);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextSize(dp(15));
        textPaint.setColor(Color.rgb(242, 193, 78));
        drawTextWithShadow(canvas, subtitle, viewWidth * 0.5f, y + dp(32), textPaint, Color.BLACK);
    }

    private void drawTitleText(Canvas canvas, float baseline) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextSize(dp(36));
        textPaint.setColor(Color.WHITE);
        drawTextWithShadow(canvas, "NINJA", viewWidth * 0.5f, baseline, textPaint, Color.BLACK);
        textPaint.setTextSize(dp(30));
        textPaint.setColor(Color.rgb(230, 57, 70));
        drawTextWithShadow(canvas, "ESCALADOR", viewWidth * 0.5f, baseline + dp(34), textPaint, Color.BLACK);
    }

    /**
     * Disabled buttons use a grey fill and rim. Buttons taller than 46dp get 16dp text, and a
     * sublabel moves the main label up to 44% of the height.
     */
    private void drawButton(Canvas canvas, RectF rect, String label, String subLabel, int color, boolean enabled) {
        int fill = enabled ? color : Color.rgb(47, 51, 66);
        drawPanel(canvas, rect, Color.argb(enabled ? 226 : 188, Color.red(fill), Color.green(fill), Color.blue(fill)),
                enabled ? Color.rgb(242, 193, 78) : Color.rgb(92, 96, 112));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setColor(enabled ? Color.WHITE : Color.rgb(165, 170, 185));
        textPaint.setTextSize(dp(rect.height() > dp(46) ? 16 : 14));
        float y = subLabel == null || subLabel.length() == 0 ? rect.centerY() + dp(5) : rect.top + rect.height() * 0.44f;
        drawTextWithShadow(canvas, label, rect.centerX(), y, textPaint, Color.BLACK);
        if (subLabel != null && subLabel.length() > 0) {
            textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            textPaint.setTextSize(dp(9.6f));
            textPaint.setColor(enabled ? Color.rgb(244, 239, 230) : Color.rgb(140, 145, 160));
            drawTextWithShadow(canvas, subLabel, rect.centerX(), rect.bottom - dp(10), textPaint, Color.BLACK);
        }
    }

    /**
     * An offset translucent shadow, then the fill, then a 1.7dp rim, all with 13dp corners.
     */
    private void drawPanel(Canvas canvas, RectF rect, int fillColor, int strokeColor) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(74, 0, 0, 0));
        reusableRect2.set(rect.left + dp(3), rect.top + dp(4), rect.right + dp(3), rect.bottom + dp(5));
        canvas.drawRoundRect(reusableRect2, dp(13), dp(13), paint);
        paint.setColor(fillColor);
        canvas.drawRoundRect(rect, dp(13), dp(13), paint);
        strokePaint.setStrokeWidth(dp(1.7f));
        strokePaint.setColor(strokeColor);
        canvas.drawRoundRect(rect, dp(13), dp(13), strokePaint);
    }

    /**
     * A dark rounded track with a filled portion for the clamped progress.
     */
    private void drawProgressBar(Canvas canvas, RectF rect, float progress, int color) {
        float clamped = clamp(progress, 0f, 1f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(156, 0, 0, 0));
        canvas.drawRoundRect(rect, rect.height() * 0.5f, rect.height() * 0.5f, paint);
        reusableRect2.set(rect.left, rect.top, rect.left + rect.width() * clamped, rect.bottom);
        paint.setColor(color);
        canvas.drawRoundRect(reusableRect2, rect.height() * 0.5f, rect.height() * 0.5f, paint);
    }

    private void drawDim(Canvas canvas, int alpha) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(alpha, 0, 0, 0));
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
    }

    /**
     * Draws the text in the shadow colour offset down-right, then in its own colour on top,
     * restoring the paint colour between the two.
     */
    private void drawTextWithShadow(Canvas canvas, String text, float x, float y, Paint pen, int shadowColor) {
        int original = pen.getColor();
        pen.setColor(shadowColor);
        canvas.drawText(text, x + dp(1.7f), y + dp(2), pen);
        pen.setColor(original);
        canvas.drawText(text, x, y, pen);
    }

    /**
     * Three triangles pointing away from the wall, each filling 78% of a third of the rect, inside
     * a thin outline.
     */
    private void drawFallbackSpikes(Canvas canvas, RectF rect, boolean fromLeft) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(190, 196, 211));
        int count = 3;
        float step = rect.height() / count;
        for (int i = 0; i < count; i++) {
            float top = rect.top + i * step + step * 0.12f;
            float bottom = top + step * 0.78f;
            reusablePath.reset();
            if (fromLeft) {
                reusablePath.moveTo(rect.left, top);
                reusablePath.lineTo(rect.right, (top + bottom) * 0.5f);
                reusablePath.lineTo(rect.left, bottom);
            } else {
                reusablePath.moveTo(rect.right, top);
                reusablePath.lineTo(rect.left, (top + bottom) * 0.5f);
                reusablePath.lineTo(rect.right, bottom);
            }
            reusablePath.close();
            canvas.drawPath(reusablePath, paint);
        }
        strokePaint.setStrokeWidth(dp(1.4f));
        strokePaint.setColor(Color.rgb(20, 24, 34));
        canvas.drawRect(rect, strokePaint);
    }

    /**
     * A grey rounded block with an inset face, a dark rim and two highlight dots.
     */
    private void drawFallbackBlock(Canvas canvas, RectF rect) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(78, 84, 98));
        canvas.drawRoundRect(rect, dp(8), dp(8), paint);
        paint.setColor(Color.rgb(57, 62, 76));
        reusableRect2.set(rect.left + rect.width() * 0.12f, rect.top + rect.height() * 0.12f,
                rect.right - rect.width() * 0.12f, rect.bottom - rect.height() * 0.12f);
        canvas.drawRoundRect(reusableRect2, dp(6), dp(6), paint);
        strokePaint.setStrokeWidth(dp(2));
        strokePaint.setColor(Color.rgb(24, 29, 43));
        canvas.drawRoundRect(rect, dp(8), dp(8), strokePaint);
        paint.setColor(Color.argb(110, 255, 255, 255));
        canvas.drawCircle(rect.left + rect.width() * 0.26f, rect.top + rect.height() * 0.25f, dp(2.5f), paint);
        canvas.drawCircle(rect.right - rect.width() * 0.26f, rect.bottom - rect.height() * 0.25f, dp(2.5f), paint);
    }

    /**
     * A simple round ninja figure in the given rect, with crossed lines over the eye when isHit is
     * true.
     */
    private void drawFallbackNinja(Canvas canvas, RectF target, boolean isHit) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(27, 30, 46));
        canvas.drawOval(target.left + target.width() * 0.24f, target.top + target.height() * 0.16f,
                target.right - target.width() * 0.24f, target.top + target.height() * 0.55f, paint);
        paint.setColor(Color.rgb(230, 57, 70));
        reusableRect2.set(target.left + target.width() * 0.18f, target.top + target.height() * 0.43f,
                target.right - target.width() * 0.18f, target.top + target.height() * 0.62f);
        canvas.drawRoundRect(reusableRect2, dp(7), dp(7), paint);
        paint.setColor(Color.rgb(244, 239, 230));
        canvas.drawCircle(target.left + target.width() * 0.42f, target.top + target.height() * 0.35f, dp(3), paint);
        canvas.drawCircle(target.left + target.width() * 0.58f, target.top + target.height() * 0.35f, dp(3), paint);
        paint.setColor(Color.rgb(31, 38, 62));
        reusableRect2.set(target.left + target.width() * 0.30f, target.top + target.height() * 0.56f,
                target.right - target.width() * 0.30f, target.bottom - target.height() * 0.07f);
        canvas.drawRoundRect(reusableRect2, dp(9), dp(9), paint);
        if (isHit) {
            strokePaint.setColor(Color.rgb(230, 57, 70));
            strokePaint.setStrokeWidth(dp(3));
            canvas.drawLine(target.left + target.width() * 0.34f, target.top + target.height() * 0.32f,
                    target.left + target.width() * 0.48f, target.top + target.height() * 0.46f, strokePaint);
            canvas.drawLine(target.left + target.width() * 0.48f, target.top + target.height() * 0.32f,
                    target.left + target.width() * 0.34f, target.top + target.height() * 0.46f, strokePaint);
        }
    }

    /**
     * Moves particles by their velocity with a downward pull of 24dp/s², removing each when its
     * life runs out.
     */
    private void updateParticles(float dt) {
        Iterator<Particle> i = particles.iterator();
        while (i.hasNext()) {
            Particle p = i.next();
            p.life -= dt;
            p.x += p.vx * dt;
            p.y += p.vy * dt;
            p.vy += dp(24) * dt;
            if (p.life <= 0) i.remove();
        }
    }

    private void drawParticles(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        for (Particle p : particles) {
            // Opacity (up to 220) and radius (0.6 to 1.2 of size) both fall as life runs down.
            float alpha = clamp(p.life / p.maxLife, 0f, 1f);
            paint.setColor(Color.argb((int) (alpha * 220), Color.red(p.color), Color.green(p.color), Color.blue(p.color)));
            canvas.drawCircle(p.x, p.y, p.size * (0.6f + alpha * 0.6f), paint);
        }
    }

    /**
     * Texts drift upward at 28dp per second and are removed when their life runs out.
     */
    private void updateFloatTexts(float dt) {
        Iterator<FloatText> i = floatTexts.iterator();
        while (i.hasNext()) {
            FloatText t = i.next();
            t.life -= dt;
            t.y -= dp(28) * dt;
            if (t.life <= 0) i.remove();
        }
    }

    /**
     * Texts fade with their remaining life, shadow included.
     */
    private void drawFloatTexts(Canvas canvas) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextSize(dp(15));
        for (FloatText t : floatTexts) {
            float alpha = clamp(t.life / t.maxLife, 0f, 1f);
            textPaint.setColor(Color.argb((int) (alpha * 255), Color.red(t.color), Color.green(t.color), Color.blue(t.color)));
            drawTextWithShadow(canvas, t.text, t.x, t.y, textPaint, Color.argb((int) (alpha * 190), 0, 0, 0));
        }
    }

    /**
     * Sparks burst in random directions at 35 to 165dp/s and live 0.34 to 0.72 s.
     */
    private void spawnSpark(float x, float y, int color, int count) {
        for (int i = 0; i < count && particles.size() < MAX_PARTICLES; i++) {
            Particle p = new Particle();
            p.x = x;
            p.y = y;
            float angle = random.nextFloat() * 6.28318f;
            float speed = dp(35 + random.nextFloat() * 130);
            p.vx = (float) Math.cos(angle) * speed;
            p.vy = (float) Math.sin(angle) * speed;
            p.maxLife = 0.34f + random.nextFloat() * 0.38f;
            p.life = p.maxLife;
            p.size = dp(2.2f + random.nextFloat() * 3.6f);
            p.color = color;
            particles.add(p);
        }
    }

    /**
     * Dust sprays from the wall face toward the shaft, spread 56dp vertically around the player's
     * current height including any jump lift.
     */
    private void spawnWallGripDust(Side side, int count) {
        float wallX = side == Side.LEFT
                ? wallWidth + dp(4)
                : viewWidth - wallWidth - dp(4);
        float direction = side == Side.LEFT ? 1f : -1f;
        float y = playerY - getJumpLift();

        for (int i = 0; i < count && particles.size() < MAX_PARTICLES; i++) {
            Particle p = new Particle();
            p.x = wallX;
            p.y = y + dp(-26 + random.nextFloat() * 56);
            p.vx = direction * dp(22 + random.nextFloat() * 72);
            p.vy = dp(-42 + random.nextFloat() * 84);
            p.maxLife = 0.20f + random.nextFloat() * 0.28f;
            p.life = p.maxLife;
            p.size = dp(1.4f + random.nextFloat() * 3.0f);
            p.color = random.nextBoolean() ? Color.rgb(210, 186, 140) : Color.rgb(242, 193, 78);
            particles.add(p);
        }
    }

    /**
     * A 30-spark burst in the given colour plus 10 light sparks.
     */
    private void spawnExplosion(float x, float y, int color) {
        spawnSpark(x, y, color, 30);
        spawnSpark(x, y, Color.rgb(244, 239, 230), 10);
    }

    /**
     * Light and red sparks at the take-off point.
     */
    private void spawnDashTrail(float x, float y) {
        spawnSpark(x, y, Color.rgb(244, 239, 230), 8);
        spawnSpark(x, y, Color.rgb(230, 57, 70), 5);
    }

    /**
     * When more than 14 texts are live the oldest is dropped first, so at most 15 exist at once.
     */
    private void addFloatText(String text, float x, float y, int color) {
        if (floatTexts.size() > 14) {
            floatTexts.remove(0);
        }
        FloatText t = new FloatText();
        t.text = text;
        t.x = x;
        t.y = y;
        t.maxLife = 0.95f;
        t.life = t.maxLife;
        t.color = color;
        floatTexts.add(t);
    }

    /**
     * Keeps the stronger power and the longer time of overlapping shakes rather than adding them.
     */
    private void addScreenShake(float px, float sec) {
        screenShakePower = Math.max(screenShakePower, px);
        screenShakeTime = Math.max(screenShakeTime, sec);
    }

    /**
     * Cubic ease-in-out over 0..1: 0.0625 at t = 0.25, 0.5 at t = 0.5 and 0.9375 at t = 0.75.
     */
    private float easeInOutCubic(float t) {
        t = clamp(t, 0f, 1f);
        return t < 0.5f
                ? 4f * t * t * t
                : 1f - (float) Math.pow(-2f * t + 2f, 3) / 2f;
    }

    /**
     * Swaps edges so that left ≤ right and top ≤ bottom after mirrored coordinates.
     */
    private void normalizeRect(RectF r) {
        float left = Math.min(r.left, r.right);
        float right = Math.max(r.left, r.right);
        float top = Math.min(r.top, r.bottom);
        float bottom = Math.max(r.top, r.bottom);
        r.set(left, top, right, bottom);
    }

    /**
     * The sprite height is 18.5% of the view width, kept between 64 and 108dp. Before layout it
     * falls back to playerSize or 78dp.
     */
    private float getPlayerVisualHeight() {
        if (viewWidth <= 0) {
            return playerSize > 0f ? playerSize : dp(78);
        }
        return clamp(viewWidth * 0.185f, dp(64), dp(108));
    }

    private float getPlayerVisualWidth() {
        return getPlayerVisualWidth(getPlayerVisualHeight());
    }

    /**
     * Sprites are drawn at 72% of their height wide.
     */
    private float getPlayerVisualWidth(float visualHeight) {
        return visualHeight * 0.72f;
    }

    /**
     * The grip point sits 2dp inside the shaft from the wall face.
     */
    private float getWallContactX(Side side) {
        return side == Side.LEFT
                ? wallWidth + dp(2)
                : viewWidth - wallWidth - dp(2);
    }

    /**
     * The sprite's grip point is 18% from its left edge on the left wall and 82% on the right
     * wall, mirroring the pose.
     */
    private float getAnchoredSpriteLeft(Side side, float visualWidth) {
        float anchorX = getWallContactX(side);
        float anchorRatio = side == Side.LEFT ? 0.18f : 0.82f;
        return anchorX - visualWidth * anchorRatio;
    }

    /**
     * The player's centre X on a wall. With a 174 px wall at density 3 and a 143.9 px sprite, the
     * contact is at 180, the left edge at 154.1 and the centre at 226.
     */
    private float getSideX(Side side) {
        float visualWidth = getPlayerVisualWidth();
        return getAnchoredSpriteLeft(side, visualWidth) + visualWidth * 0.5f;
    }

    /**
     * Difficulty is the level plus one point per 120 m. Endless runs take at least level 8, so
     * endless with level 3 unlocked at 240 m gives 10.
     */
    private float getDifficultyValue() {
        float levelBase = runMode == RunMode.LEVEL
                ? runLevel
                : Math.max(unlockedLevel, 8);
        return levelBase + distanceMeters / 120f;
    }

    /**
     * Targets grow 34 m per level, with bonuses every 5th and 10th level: level 25 needs 135 + 850
     * + 90 + 64 = 1139 m and level 80 needs 3399 m.
     */
    private float getLevelTarget(int level) {
        return 135f + level * 34f + (level / 5) * 18f + (level / 10) * 32f;
    }

    private String getLevelName(int level) {
        String[] worlds = {
                "Tejados del Dojo",
                "Linternas Rojas",
                "Muro del Viento",
                "Torre de Piedra",
                "Sombras Gemelas",
                "Puerta del Trueno",
                "Pagoda Oculta",
                "Cima del Dragón"
        };
        // Ten levels per world: levels 1 to 10 use index 0 and level 80 uses index 7; the clamp
        // keeps other values in range.
        int index = clampInt((level - 1) / 10, 0, worlds.length - 1);
        return worlds[index];
    }

    private int getUpgradeLevel(int upgrade) {
        if (upgrade == 0) return shieldUpgrade;
        if (upgrade == 1) return magnetUpgrade;
        if (upgrade == 2) return fortuneUpgrade;
        if (upgrade == 3) return timeUpgrade;
        return 0;
    }

    /**
     * The cost rises quadratically: the first shield level costs 150 and the fifth 150 + 1280 +
     * 480 = 1910. The base table covers upgrade indices 0..3 only.
     */
    private int getUpgradeCost(int upgrade, int currentLevel) {
        if (currentLevel >= MAX_UPGRADE) return 0;
        int[] base = {150, 130, 180, 160};
        return base[upgrade] + currentLevel * currentLevel * 80 + currentLevel * 120;
    }

    private int getUpgradeColor(int upgrade) {
        if (upgrade == 0) return Color.rgb(96, 205, 255);
        if (upgrade == 1) return Color.rgb(167, 139, 250);
        if (upgrade == 2) return Color.rgb(242, 193, 78);
        if (upgrade == 3) return Color.rgb(120, 255, 214);
        return Color.WHITE;
    }

    private String getUpgradeName(int upgrade) {
        if (upgrade == 0) return "Amuleto de escudo";
        if (upgrade == 1) return "Imán espiritual";
        if (upgrade == 2) return "Sello dorado";
        if (upgrade == 3) return "Arena del tiempo";
        return "Mejora";
    }

    private String getUpgradeDescription(int upgrade, int currentLevel) {
        if (upgrade == 0) return currentLevel >= MAX_UPGRADE ? "inicias con dos escudos" : "protege de golpes al empezar";
        if (upgrade == 1) return "atrae monedas y poderes por más tiempo";
        if (upgrade == 2) return "+" + currentLevel + " moneda por cada moneda recogida";
        if (upgrade == 3) return "el poder de tiempo lento dura más";
        return "";
    }

    /**
     * Indexed directly by mission number, so valid indices are 0..7.
     */
    private int getMissionTarget(int mission) {
        int[] targets = {3, 75, 900, 400, 6, 12, 20, 16000};
        return targets[mission];
    }

    private int getMissionReward(int mission) {
        int[] rewards = {90, 140, 180, 180, 260, 240, 520, 760};
        return rewards[mission];
    }

    /**
     * Mission 5 also counts the current run's best combo, so it can read as done before the run is
     * settled. Missions 2 and 7 both track totalClimbed with different targets.
     */
    private int getMissionProgress(int mission) {
        if (mission == 0) return gamesPlayed;
        if (mission == 1) return totalCoins;
        if (mission == 2) return totalClimbed;
        if (mission == 3) return bestDistance;
        if (mission == 4) return completedLevels;
        if (mission == 5) return Math.max(maxComboEver, bestRunCombo);
        if (mission == 6) return unlockedLevel;
        if (mission == 7) return totalClimbed;
        return 0;
    }

    private boolean isMissionDone(int mission) {
        return getMissionProgress(mission) >= getMissionTarget(mission);
    }

    private String getMissionName(int mission) {
        if (mission == 0) return "Juega 3 partidas";
        if (mission == 1) return "Consigue 75 monedas";
        if (mission == 2) return "Escala 900 m en total";
        if (mission == 3) return "Alcanza récord de 400 m";
        if (mission == 4) return "Completa 6 niveles";
        if (mission == 5) return "Logra combo x12";
        if (mission == 6) return "Desbloquea el nivel 20";
        if (mission == 7) return "Escala 16000 m en total";
        return "Misión";
    }

    /**
     * Unlock tests read the live stats, so the achievement screen shows unlocks before
     * checkAchievementRewards has paid them.
     */
    private boolean isAchievementUnlocked(int achievement) {
        if (achievement == 0) return bestDistance >= 100;
        if (achievement == 1) return bestDistance >= 500;
        if (achievement == 2) return bestDistance >= 1000;
        if (achievement == 3) return completedLevels >= 10;
        if (achievement == 4) return completedLevels >= 30;
        if (achievement == 5) return completedLevels >= 60;
        if (achievement == 6) return totalCoins >= 1000;
        if (achievement == 7) return maxComboEver >= 18;
        if (achievement == 8) return totalClimbed >= 25000;
        if (achievement == 9) return unlockedLevel >= TOTAL_LEVELS;
        return false;
    }

    private String getAchievementName(int achievement) {
        if (achievement == 0) return "Primer ascenso";
        if (achievement == 1) return "Sombra veloz";
        if (achievement == 2) return "Ninja imparable";
        if (achievement == 3) return "Discípulo del dojo";
        if (achievement == 4) return "Maestro de la torre";
        if (achievement == 5) return "Leyenda shinobi";
        if (achievement == 6) return "Bolsa dorada";
        if (achievement == 7) return "Reflejos perfectos";
        if (achievement == 8) return "Piernas de acero";
        if (achievement == 9) return "Todos los niveles";
        return "Logro";
    }

    private String getAchievementDescription(int achievement) {
        if (achievement == 0) return "alcanza 100 m";
        if (achievement == 1) return "alcanza 500 m";
        if (achievement == 2) return "alcanza 1000 m";
        if (achievement == 3) return "completa 10 niveles";
        if (achievement == 4) return "completa 30 niveles";
        if (achievement == 5) return "completa 60 niveles";
        if (achievement == 6) return "reúne 1000 monedas";
        if (achievement == 7) return "logra combo x18";
        if (achievement == 8) return "escala 25000 m";
        if (achievement == 9) return "desbloquea la torre completa";
        return "";
    }

    /**
     * Indexed directly by achievement number, so valid indices are 0..9.
     */
    private int getAchievementReward(int achievement) {
        int[] rewards = {80, 160, 300, 220, 500, 900, 400, 420, 800, 1600};
        return rewards[achievement];
    }

    /**
     * Converts dp to pixels with the stored density; it gives 0 until the constructor has set
     * density.
     */
    private float dp(float value) {
        return value * density;
    }

    /**
     * Returns min when min is greater than max, since the outer max is applied last.
     */
    private float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    private int clampInt(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

}
