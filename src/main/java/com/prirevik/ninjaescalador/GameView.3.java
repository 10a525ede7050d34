package com.prirevik.ninjaescalador;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

public class GameView extends View {

    private enum Screen {
        MENU,
        PLAYING,
        PAUSED,
        GAME_OVER,
        LEVEL_COMPLETE,
        SHOP,
        MISSIONS,
        ACHIEVEMENTS,
        HOW_TO_PLAY
    }

    private enum Side {
        LEFT,
        RIGHT
    }

    private enum RunMode {
        LEVEL,
        ENDLESS
    }

    private enum PlayerMotion {
        CLIMBING_LEFT,
        CLIMBING_RIGHT,
        JUMPING_LEFT_TO_RIGHT,
        JUMPING_RIGHT_TO_LEFT,
        HIT,
        DEAD
    }

    private final Random random = new Random();
    private final ArrayList<Obstacle> obstacles = new ArrayList<>();
    private final ArrayList<Particle> particles = new ArrayList<>();
    private final ArrayList<FloatText> floatTexts = new ArrayList<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    private final RectF playerHitbox = new RectF();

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
    private final RectF[] missionClaimButtons = new RectF[8];

    private final Path reusablePath = new Path();

    private Screen screen = Screen.MENU;
    private RunMode runMode = RunMode.LEVEL;
    private Side side = Side.LEFT;
    private Side targetSide = Side.LEFT;
    private int runLevel = 1;
    private int selectedLevel = 1;

    private float distanceMeters;
    private float playerSize;
    private float playerY;
    private float deathAnimTime;
    private float deathSpinDirection = 1f;
    private float switchTrailTimer;
    private float playerAnimTime;
    private PlayerMotion playerMotion = PlayerMotion.CLIMBING_LEFT;

    private long achievementRewardMask;
    private float ambientTime;
    private Shader backgroundShader;
    private int bestDistance;
    private int bestRunCombo;
    private int combo;
    private float comboTimer;
    private int completedLevels;
    private int fortuneUpgrade;
    private int gamesPlayed;
    private float gripDustTimer;
    private float inputBufferTimer;
    private boolean inputBuffered;
    private float landingSquashTime;
    private int lastAchievementCoins;
    private long lastFrameNanos;
    private int levelRewardCoins;
    private float levelTargetMeters;
    private float magnetTimer;
    private int magnetUpgrade;
    private int maxComboEver;
    private long missionClaimedMask;
    private boolean newRecord;
    private float playerX;
    private int runCoins;
    private int runScore;
    private boolean runSettled;
    private float screenShakePower;
    private float screenShakeTime;
    private int shieldCharges;
    private int shieldUpgrade;
    private float slowTimer;
    private float spawnAccumulator;
    private float switchDuration;
    private float switchStartX;
    private float switchTargetX;
    private float switchTime;
    private boolean switching;
    private int timeUpgrade;
    private int totalClimbed;
    private int totalCoins;
    private int unlockedLevel;
    private int viewHeight;
    private int viewWidth;
    private float wallWidth;
    private int walletCoins;
    private float worldSpeedPixelsPerSecond;
    private float speedPixelsPerSecond;
    private float nextSpawnGap;

    /**
     * Only one hazard is handled per frame. Collectibles keep the loop going, but the first hazard
     * hit either spends a shield or ends the run, so the scan stops there.
     */
    private void checkCollisions() {
        updatePlayerHitbox();

        for (Obstacle obstacle : obstacles) {
            if (!obstacle.active || !RectF.intersects(playerHitbox, obstacle.bounds)) continue;

            if (obstacle.isCollectible()) {
                collectObstacle(obstacle);
                continue;
            }

            hitHazard(obstacle);
            return;
        }
    }

    private void collectObstacle(Obstacle obstacle) {
        obstacle.active = false;
        obstacle.collected = true;

        switch (obstacle.type) {
            case COIN:
                // A coin is always worth at least 1, even when its value is zero or negative.
                int gain = Math.max(1, obstacle.value);
                runCoins += gain;
                walletCoins += gain;
                totalCoins += gain;
                addFloatText("+" + gain, obstacle.bounds.centerX(), obstacle.bounds.centerY(), Color.rgb(242, 193, 78));
                spawnSpark(obstacle.bounds.centerX(), obstacle.bounds.centerY(), Color.rgb(242, 193, 78), 9);
                // Progress is saved on every coin, so coins stay in the wallet even if the run is
                // never settled.
                saveProgress();
                break;
            case SHIELD:
                // Shield charges cap at 3, no matter how many pickups are collected.
                shieldCharges = Math.min(3, shieldCharges + 1);
                addFloatText("ESCUDO", obstacle.bounds.centerX(), obstacle.bounds.centerY(), Color.rgb(96, 205, 255));
                spawnSpark(obstacle.bounds.centerX(), obstacle.bounds.centerY(), Color.rgb(96, 205, 255), 12);
                break;
            case MAGNET:
                // Magnet time grows with the upgrade level, e.g. level 2 gives 6.0 + 2 * 1.35 =
                // 8.7 s.
                magnetTimer = 6.0f + magnetUpgrade * 1.35f;
                addFloatText("IMÁN", obstacle.bounds.centerX(), obstacle.bounds.centerY(), Color.rgb(167, 139, 250));
                spawnSpark(obstacle.bounds.centerX(), obstacle.bounds.centerY(), Color.rgb(167, 139, 250), 12);
                break;
            case SLOW_TIME:
                // Slow time grows with the upgrade level, e.g. level 2 gives 4.1 + 2 * 0.95 = 6.0
                // s.
                slowTimer = 4.1f + timeUpgrade * 0.95f;
                addFloatText("TIEMPO LENTO", obstacle.bounds.centerX(), obstacle.bounds.centerY(), Color.rgb(120, 255, 214));
                spawnSpark(obstacle.bounds.centerX(), obstacle.bounds.centerY(), Color.rgb(120, 255, 214), 12);
                break;
            default:
                break;
        }
        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }

    private void hitHazard(Obstacle obstacle) {
        // A shield absorbs the hit and removes that hazard so it cannot hit again next frame. The
        // combo is still lost.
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

    private void checkLevelCompletion() {
        // Only level runs have a finish line; endless runs use Float.MAX_VALUE as their target, so
        // they never reach it.
        if (screen != Screen.PLAYING || runMode != RunMode.LEVEL) return;

        if (distanceMeters >= levelTargetMeters) {
            completeLevel();
        }
    }

    private void startLevelGame() {
        // The selection is clamped to the range 1 to unlockedLevel, so locked levels can never be
        // started.
        selectedLevel = clampInt(selectedLevel, 1, unlockedLevel);
        startGame(RunMode.LEVEL, selectedLevel);
    }

    private void startEndlessGame() {
        startGame(RunMode.ENDLESS, Math.max(1, unlockedLevel));
    }

    private void startGame(RunMode mode, int level) {
        obstacles.clear();
        particles.clear();
        floatTexts.clear();

        screen = Screen.PLAYING;
        runMode = mode;
        // Levels are clamped to the range 1 to 80, which is also the unlock cap used in
        // completeLevel.
        runLevel = clampInt(level, 1, 80);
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
        runCoins = 0;
        combo = 0;
        bestRunCombo = 0;
        comboTimer = 0f;
        // Starting shields: upgrade 0 gives 0, levels 1 to 4 give 1, and level 5 gives 2.
        shieldCharges = shieldUpgrade > 0 ? 1 : 0;
        if (shieldUpgrade >= 5) shieldCharges++;
        magnetTimer = 0f;
        slowTimer = 0f;
        newRecord = false;
        runSettled = false;
        // Reset here because checkAchievementRewards only adds to it, so it holds just this run's
        // achievement coins.
        lastAchievementCoins = 0;

        speedPixelsPerSecond = dp(238f) + getDifficultyValue() * dp(3.2f);
        worldSpeedPixelsPerSecond = speedPixelsPerSecond;
        // The accumulator starts negative, which adds 220dp of climbing before the first spawn.
        spawnAccumulator = -dp(220f);
        nextSpawnGap = dp(runLevel < 4 ? 440f : 380f);
        // A zero timestamp marks that there is no previous frame yet.
        lastFrameNanos = 0L;

        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }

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

    private void triggerGameOver() {
        // This guard makes repeated calls in the same frame, or calls after the run has ended, do
        // nothing.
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

    private void completeLevel() {
        if (screen != Screen.PLAYING) return;

        // Example: level 10 with a best combo of 50 gives 45 + 80 + min(160, 200) = 285 coins. The
        // combo part never exceeds 160.
        levelRewardCoins = 45 + runLevel * 8 + Math.min(160, bestRunCombo * 4);
        walletCoins += levelRewardCoins;
        totalCoins += levelRewardCoins;
        completedLevels = Math.max(completedLevels, runLevel);
        // A level is only unlocked when the player beats the highest unlocked level, not when
        // replaying an older one. Unlocking stops at 80.
        if (runLevel >= unlockedLevel && unlockedLevel < 80) {
            unlockedLevel = runLevel + 1;
        }
        // The run is settled after the unlock and the reward, so the save inside settleRun already
        // includes both. The second achievement check then sees the updated totals.
        settleRun(true);
        checkAchievementRewards();
        saveProgress();
        // The screen changes last, because settleRun and triggerGameOver both check state that is
        // only valid during play.
        screen = Screen.LEVEL_COMPLETE;
        spawnSpark(viewWidth * 0.5f, playerY - playerSize, Color.rgb(242, 193, 78), 30);
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    private void settleRun(boolean completed) {
        // Each run is counted only once. This matters because a paused run goes to the menu
        // through settleRun, and game over has settled it already.
        if (runSettled) return;

        runSettled = true;
        // Distance is rounded to whole meters before it goes into the best distance and the
        // climbed total.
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

    private void checkAchievementRewards() {
        // Achievements 0 to 9 map to bits in achievementRewardMask. Each achievement pays out
        // once, the first time it is found unlocked.
        for (int i = 0; i < 10; i++) {
            long bit = 1L << i;
            if ((achievementRewardMask & bit) == 0L && isAchievementUnlocked(i)) {
                int reward = getAchievementReward(i);
                walletCoins += reward;
                totalCoins += reward;
                achievementRewardMask |= bit;
                lastAchievementCoins += reward;
            }
        }
    }

    private void switchSide() {
        // A tap during a jump is buffered for 0.135 s instead of being dropped, so fast double
        // taps still register.
        if (switching) {
            inputBuffered = true;
            inputBufferTimer = 0.135f;
            spawnSpark(playerX, playerY - getJumpLift(), Color.rgb(244, 239, 230), 2);
            return;
        }

        targetSide = side == Side.LEFT ? Side.RIGHT : Side.LEFT;
        switchStartX = playerX;
        switchTargetX = getSideX(targetSide);
        switchTime = 0f;
        // Jumps get shorter with distance and difficulty, staying between 0.18 and 0.272 s.
        // Example: 300 m at difficulty 0 gives 0.272 - 0.054 = 0.218 s.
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
        // The jump direction comes from the side being left, which is not updated here.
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
        // Only the touch-down acts. Every event still returns true so the view keeps getting the
        // rest of the gesture.
        if (event.getAction() != MotionEvent.ACTION_DOWN) return true;
        // Routing touches through performClick keeps accessibility services informed about clicks.
        performClick();

        float x = event.getX();
        float y = event.getY();

        switch (screen) {
            case MENU:
                handleMenuTouch(x, y);
                return true;
            case PLAYING:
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

    private void handlePausedTouch(float x, float y) {
        if (continueButton.contains(x, y)) {
            screen = Screen.PLAYING;
            // The timestamp is cleared so the next frame starts timing fresh after the pause.
            lastFrameNanos = 0L;
            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        } else if (restartButton.contains(x, y)) {
            startGame(runMode, runLevel);
        } else if (pauseMenuButton.contains(x, y)) {
            // Leaving from pause still counts as a finished run for stats and records.
            settleRun(false);
            goToMenu();
        }
    }

    private void handleGameOverTouch(float x, float y) {
        if (retryButton.contains(x, y)) {
            startGame(runMode, runLevel);
        } else if (gameOverHomeButton.contains(x, y)) {
            goToMenu();
        }
    }

    private void handleLevelCompleteTouch(float x, float y) {
        if (nextLevelButton.contains(x, y)) {
            // After the last level, "next" continues into endless mode.
            if (runLevel < 80) {
                selectedLevel = clampInt(runLevel + 1, 1, unlockedLevel);
                startLevelGame();
            } else {
                startEndlessGame();
            }
        } else if (completeMenuButton.contains(x, y)) {
            // The following level is preselected, but only if it is unlocked.
            selectedLevel = clampInt(Math.min(unlockedLevel, runLevel + 1), 1, unlockedLevel);
            goToMenu();
        }
    }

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

    private void buyUpgrade(int type) {
        int level = getUpgradeLevel(type);
        // Each upgrade tops out at level 5.
        if (level >= 5) {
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
        // Buy button index maps to an upgrade: 0 shield, 1 magnet, 2 fortune, 3 time.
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
        saveProgress();
        addFloatText("MEJORA COMPRADA", viewWidth * 0.5f, viewHeight * 0.22f, Color.rgb(120, 255, 214));
        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }

    private void claimMission(int index) {
        // Each mission index is one bit in missionClaimedMask, so a reward cannot be claimed
        // twice.
        long bit = 1L << index;
        if ((missionClaimedMask & bit) != 0L) return;
        if (!isMissionDone(index)) {
            addFloatText("MISIÓN PENDIENTE", viewWidth * 0.5f, viewHeight * 0.22f, Color.rgb(230, 57, 70));
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return;
        }
        int reward = getMissionReward(index);
        walletCoins += reward;
        totalCoins += reward;
        missionClaimedMask |= bit;
        saveProgress();
        addFloatText("+" + reward + " MONEDAS", viewWidth * 0.5f, viewHeight * 0.22f, Color.rgb(242, 193, 78));
        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }

    private void drawTower(Canvas canvas) {
        if (backgroundShader != null) {
            paint.setShader(backgroundShader);
        } else {
            paint.setColor(Color.rgb(9, 11, 23));
        }
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
        // The shader is cleared so later draws that share this paint use plain colors.
        paint.setShader(null);

        // During play the background scrolls with distance climbed. On other screens it drifts
        // with ambientTime instead.
        float scroll = (screen == Screen.PLAYING ? distanceMeters : ambientTime) * dp(screen == Screen.PLAYING ? 15f : 18f);
        drawDistantParallax(canvas, scroll);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(15, 20, 35));
        canvas.drawRect(wallWidth, 0, viewWidth - wallWidth, viewHeight, paint);

        float brickHeight = dp(64f);
        // Offsetting by the remainder of one 64dp brick row makes the wall repeat seamlessly at
        // any scroll value.
        float shift = scroll % brickHeight;
        drawWall(canvas, 0, wallWidth, shift, true);
        drawWall(canvas, viewWidth - wallWidth, wallWidth, shift, false);

        paint.setColor(Color.argb(88, 0, 0, 0));
        canvas.drawRect(wallWidth, 0, wallWidth + dp(8f), viewHeight, paint);
        canvas.drawRect(viewWidth - wallWidth - dp(8f), 0, viewWidth - wallWidth, viewHeight, paint);

        drawCenterBricks(canvas, shift);
        drawDecorations(canvas, scroll);
        drawSpeedLines(canvas, scroll);
        drawVignette(canvas);
    }

    private void drawDistantParallax(Canvas canvas, float scroll) {
        // Moving at 10% of the scroll makes these shapes look far away. The modulo keeps the
        // offset within one 180dp spacing.
        float offset = (scroll * 0.10f) % dp(180f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(58, 103, 117, 159));
        // Drawing extends 220dp past both edges so shapes enter and leave the screen without
        // popping.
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
}
