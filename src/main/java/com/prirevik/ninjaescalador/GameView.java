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
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

public class GameView extends View {

    private static final int TOTAL_LEVELS = 80;
    private static final int MAX_UPGRADE = 5;
    private static final int MISSION_COUNT = 8;
    private static final int ACHIEVEMENT_COUNT = 10;
    private static final int MAX_OBSTACLES = 34;
    private static final int MAX_PARTICLES = 110;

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
    private static final String KEY_MISSION_MASK = "mission_claimed_mask";
    private static final String KEY_ACHIEVEMENT_MASK = "achievement_reward_mask";


    private enum Side { LEFT, RIGHT }
    private enum Screen {
        MENU, PLAYING, PAUSED, GAME_OVER, LEVEL_COMPLETE, SHOP, MISSIONS, ACHIEVEMENTS, HOW_TO_PLAY
    }
    private enum RunMode { LEVEL, ENDLESS }
    private enum PlayerMotion {
        CLIMBING_LEFT,
        CLIMBING_RIGHT,
        JUMPING_LEFT_TO_RIGHT,
        JUMPING_RIGHT_TO_LEFT,
        HIT,
        DEAD
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final SharedPreferences preferences;

    private SpriteFrame ninjaLeft;
    private SpriteFrame ninjaRight;
    private SpriteFrame ninjaJump;
    private SpriteFrame ninjaDefeated;
    private Bitmap spikesLeft;
    private Bitmap spikesRight;
    private Bitmap stoneBlock;
    private Bitmap coinBitmap;
    private Bitmap logoBitmap;
    private Bitmap heartBitmap;

    private Screen screen = Screen.MENU;
    private RunMode runMode = RunMode.LEVEL;
    private Side side = Side.LEFT;
    private Side targetSide = Side.LEFT;
    private final Random random = new Random();
    private final ArrayList<Obstacle> obstacles = new ArrayList<>();

    private int viewWidth;
    private int viewHeight;
    private float density;

    private float wallWidth;
    private float playerSize;
    private float playerX;
    private float playerY;
    private float switchStartX;
    private float switchTargetX;
    private float switchTime;
    private float switchDuration;
    private boolean switching;

    private float speedPixelsPerSecond;
    private float worldSpeedPixelsPerSecond;
    private float distanceMeters;
    private float ambientTime;
    private float spawnAccumulator;
    private float nextSpawnGap;
    private int runLevel = 1;
    private int runScore;
    private int runCoins;
    private int combo;
    private int bestRunCombo;
    private float comboTimer;
    private boolean runSettled;
    private boolean newRecord;
    private float slowTimer;
    private float magnetTimer;
    private int shieldCharges;
    private boolean inputBuffered;
    private float inputBufferTimer;
    private float screenShakeTime;
    private float screenShakePower;
    private float deathAnimTime;
    private float deathSpinDirection = 1.0f;
    private float landingSquashTime;
    private float gripDustTimer;
    private long lastFrameNanos;

    private int bestDistance;
    private int walletCoins;
    private int totalCoins;
    private int totalClimbed;
    private int gamesPlayed;
    private int unlockedLevel;
    private int selectedLevel = 1;
    private int completedLevels;
    private int maxComboEver;

    private int shieldUpgrade;
    private int magnetUpgrade;
    private int fortuneUpgrade;
    private int timeUpgrade;

    private long missionClaimedMask;
    private long achievementRewardMask;

    private float levelTargetMeters;
    private int levelRewardCoins;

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
    private final Path reusablePath = new Path();

    /**
     * Counters are read as stored, but level and upgrade values are clamped so edited or stale
     * preferences cannot index past TOTAL_LEVELS or MAX_UPGRADE. Missing keys give a fresh
     * profile: level 1 unlocked, everything else zero.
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
        // Must come after unlockedLevel is loaded so the selection never points at a locked level.
        selectedLevel = clampInt(selectedLevel, 1, unlockedLevel);
    }

    /**
     * Writes every persisted field in one editor; apply() commits asynchronously, so no disk wait
     * happens on the UI thread.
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
     * The first climb frames double as the plain left/right poses; if one of them failed to load,
     * the older single sprite is tried instead.
     */
    private void loadBitmaps() {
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
        ninjaClimbLeft1 = ninjaClimbLeftFrames[0];
        ninjaClimbLeft2 = ninjaClimbLeftFrames[1];
        ninjaClimbRight1 = ninjaClimbRightFrames[0];
        ninjaClimbRight2 = ninjaClimbRightFrames[1];
        ninjaJumpLeftToRight = loadSpriteFrame(R.drawable.ninja_jump_left_to_right);
        ninjaJumpRightToLeft = loadSpriteFrame(R.drawable.ninja_jump_right_to_left);
        ninjaHit = loadSpriteFrame(R.drawable.ninja_hit);
        ninjaDead = loadSpriteFrame(R.drawable.ninja_dead);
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
     * Any decoding failure becomes null; every caller must handle a missing bitmap.
     */
    private Bitmap loadBitmap(int resId) {
        try {
            return BitmapFactory.decodeResource(getResources(), resId);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns null when the image cannot be loaded, so frame fields may stay null.
     */
    private SpriteFrame loadSpriteFrame(int resId) {
        Bitmap bitmap = loadBitmap(resId);
        if (bitmap == null) return null;
        return new SpriteFrame(bitmap, findAlphaSourceRect(bitmap));
    }

    /**
     * Computes the tight box of pixels whose alpha exceeds 10, so sprites with transparent margins
     * are drawn and sized by their visible content. The result is always a valid rectangle inside
     * the bitmap.
     */
    private Rect findAlphaSourceRect(Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        int minX = width;
        int minY = height;
        int maxX = -1;
        int maxY = -1;
        // One row buffer reused for every scanline, so memory stays at width ints instead of the
        // whole image.
        int[] line = new int[width];

        for (int y = 0; y < height; y++) {
            bitmap.getPixels(line, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                // Alpha is the top byte of an ARGB int; the mask drops the sign bits that the
                // arithmetic shift carries in.
                int alpha = (line[x] >> 24) & 0xff;
                if (alpha > 10) {
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }

        // A fully transparent bitmap leaves max below min; the whole bitmap is used then, so the
        // source rect is never empty.
        if (maxX < minX || maxY < minY) {
            return new Rect(0, 0, width, height);
        }

        // Pequena margem para o Canvas não cortar o antialias das bordas.
        int pad = Math.max(4, Math.min(8, Math.round(Math.min(width, height) * 0.032f)));
        // Right and bottom are exclusive, hence the +1; the max/min calls keep the padded box
        // inside the bitmap.
        return new Rect(
                Math.max(0, minX - pad),
                Math.max(0, minY - pad),
                Math.min(width, maxX + pad + 1),
                Math.min(height, maxY + pad + 1));
    }

    /**
     * Paint setup comes before loading, and progress is loaded before bitmaps; speed and spawn gap
     * are set in dp so they scale with screen density.
     */
    public GameView(Context context) {
        super(context);
        setFocusable(true);
        setClickable(true);
        setLongClickable(false);
        density = getResources().getDisplayMetrics().density;
        // The application context is used for preferences so the view does not keep its activity
        // alive through them.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        for (int i = 0; i < shopBuyButtons.length; i++) shopBuyButtons[i] = new RectF();
        for (int i = 0; i < missionClaimButtons.length; i++) missionClaimButtons[i] = new RectF();
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        loadProgress();
        loadBitmaps();
        speedPixelsPerSecond = dp(260);
        nextSpawnGap = dp(390);
    }

    /**
     * All size-dependent layout is derived here, since the width and height are unknown in the
     * constructor.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The wall takes 15.8% of the width but never less than 58 dp; at 360 px that is max(58
        // dp, 56.9 px).
        wallWidth = Math.max(dp(58), viewWidth * 0.158f);
        // Player size is 13% of the width, kept between 54 and 82 dp.
        playerSize = clamp(viewWidth * 0.130f, dp(54), dp(82));
        playerY = viewHeight * 0.64f;
        playerX = getSideX(side);
        switchStartX = playerX;
        switchTargetX = playerX;
        // Height is at least 1 so the gradient is never zero-length while the view has no size
        // yet.
        backgroundShader = new LinearGradient(0, 0, 0, Math.max(1, viewHeight),
                Color.rgb(9, 11, 23), Color.rgb(29, 37, 61), Shader.TileMode.CLAMP);
        layoutButtons();
        rebuildObstacleBounds();
    }

    /**
     * Hit rectangles are recomputed from the current size; touch handling and drawing must read
     * these same rects.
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
        menuEndlessButton.set(cx - mainW * 0.5f, menuPlayButton.bottom + dp(12), cx + mainW * 0.5f, menuPlayButton.bottom + dp(12) + mainH);

        // Half-width buttons share the main width minus a 12 dp gap, 6 dp on each side of the
        // centre.
        float smallW = (mainW - dp(12)) * 0.5f;
        float secondTop = menuEndlessButton.bottom + dp(15);
        menuShopButton.set(cx - mainW * 0.5f, secondTop, cx - dp(6), secondTop + mainH);
        menuMissionButton.set(cx + dp(6), secondTop, cx + mainW * 0.5f, secondTop + mainH);

        float thirdTop = menuShopButton.bottom + dp(12);
        menuAchievementButton.set(cx - mainW * 0.5f, thirdTop, cx - dp(6), thirdTop + mainH);
        menuHowToButton.set(cx + dp(6), thirdTop, cx + mainW * 0.5f, thirdTop + mainH);

        float chevronSize = dp(42);
        float chevronY = menuPlayButton.top - dp(58);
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

        float shopTop = viewHeight * 0.212f;
        float shopRowH = Math.min(dp(104), viewHeight * 0.132f);
        for (int i = 0; i < shopBuyButtons.length; i++) {
            float top = shopTop + i * (shopRowH + dp(12));
            shopBuyButtons[i].set(viewWidth - margin - dp(112), top + shopRowH - dp(44), viewWidth - margin, top + shopRowH - dp(4));
        }

        float missionTop = viewHeight * 0.185f;
        // Mission rows share 68% of the height across MISSION_COUNT rows, capped at 82 dp each, so
        // all rows fit on short screens.
        float missionRowH = Math.min(dp(82), (viewHeight * 0.680f) / MISSION_COUNT);
        for (int i = 0; i < missionClaimButtons.length; i++) {
            float top = missionTop + i * missionRowH;
            missionClaimButtons[i].set(viewWidth - margin - dp(104), top + missionRowH - dp(36), viewWidth - margin, top + missionRowH - dp(5));
        }
    }

    public void resumeGameLoop() {
        // Resetting the timestamp makes the next frame start with dt = 0 rather than counting the
        // time spent away.
        lastFrameNanos = 0L;
        postInvalidateOnAnimation();
    }

    /**
     * Only an active run is moved to PAUSED; other screens keep their state. The timestamp is
     * cleared so the pause does not count as elapsed time.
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
        // A zero timestamp means the loop was just resumed or paused; the first frame then gets dt
        // = 0.
        if (lastFrameNanos == 0L) lastFrameNanos = now;
        // Frame time is capped at 0.033 s, so a long stall such as returning from the background
        // advances the game at most about one 30 fps frame instead of jumping obstacles past the
        // player.
        float dt = Math.min(0.033f, (now - lastFrameNanos) / 1_000_000_000f);
        lastFrameNanos = now;
        ambientTime += dt;

        if (screen == Screen.PLAYING) {
            updateGame(dt);
        } else {
            updateAmbient(dt);
        }

        float shakeX = 0f;
        float shakeY = 0f;
        if (screenShakeTime > 0f) {
            // Shake strength fades linearly with the remaining time, relative to a 0.24 s window;
            // with 0.12 s left the offset range is half the set power.
            float power = screenShakePower * (screenShakeTime / 0.24f);
            shakeX = (random.nextFloat() - 0.5f) * power;
            shakeY = (random.nextFloat() - 0.5f) * power;
        }

        // Shake is applied only inside this save/restore, so the world and HUD move while the
        // overlays drawn afterwards stay still.
        canvas.save();
        canvas.translate(shakeX, shakeY);
        drawTower(canvas);
        // World and HUD are drawn only on screens that belong to a run; menu screens show just the
        // tower behind their own panels.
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

        drawFloatTexts(canvas);
        // Requesting the next frame from every draw keeps the loop running on all screens,
        // including menus that animate through updateAmbient.
        postInvalidateOnAnimation();
    }

    private static final boolean DEBUG_HITBOX = false;

    private static class SpriteFrame {
        final Bitmap bitmap;
        final Rect srcRect;

        SpriteFrame(Bitmap bitmap, Rect srcRect) {
            this.bitmap = bitmap;
            this.srcRect = srcRect;
        }

        /**
         * A frame is drawable only with a bitmap and a non-empty source rect.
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
     * Window in seconds during which an early tap is held and then applied.
     */
    private static final float INPUT_BUFFER_SECONDS = 0.135f;

    private final ArrayList<Particle> particles = new ArrayList<>();
    private final ArrayList<FloatText> floatTexts = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final RectF reusableRect = new RectF();
    private final RectF reusableRect2 = new RectF();
    private final RectF playerHitbox = new RectF();

    private Shader backgroundShader;

    private int lastWallHazard = 0;
    private PlayerMotion playerMotion = PlayerMotion.CLIMBING_LEFT;
    private float playerAnimTime;
    private float switchTrailTimer;

    private int lastAchievementCoins;

    /**
     * Plain mutable holders kept in lists, updated in place each frame.
     */
    private static class Particle {
        float x, y, vx, vy, life, maxLife, size;
        int color;
    }

    private static class FloatText {
        String text;
        float x, y, life, maxLife;
        int color;
    }

}
