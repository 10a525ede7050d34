package com.prirevik.ninjaescalador;

import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class GameView extends View {
    private final Random random = new Random();
    private final ArrayList<Obstacle> obstacles = new ArrayList<>();
    private final RectF reusableRect2 = new RectF();
    private final RectF playerHitbox = new RectF();

    private Screen screen = Screen.MENU;
    private RunMode runMode = RunMode.LEVEL;
    private Side side = Side.LEFT;
    private Side targetSide = Side.LEFT;
    private PlayerMotion playerMotion = PlayerMotion.CLIMBING_LEFT;

    private float playerX;
    private float playerY;
    private float playerSize;
    private float playerAnimTime;
    private float deathAnimTime;
    private float ambientTime;

    private float speedPixelsPerSecond;
    private float worldSpeedPixelsPerSecond;
    private float distanceMeters;
    private float spawnAccumulator;
    private float nextSpawnGap;

    private int runLevel = 1;
    private int runScore;
    private int runCoins;

    private int combo;
    private int bestRunCombo;
    private float comboTimer;

    private float magnetTimer;
    private float slowTimer;

    private int fortuneUpgrade;
    private int magnetUpgrade;
    private int shieldUpgrade;
    private int timeUpgrade;

    private int lastWallHazard = 0;

    private boolean switching;
    private float switchTime;
    private float switchDuration;
    private float switchStartX;
    private float switchTargetX;

    private float inputBufferTimer;
    private boolean inputBuffered;
    private float landingSquashTime;
    private float gripDustTimer;
    private float switchTrailTimer;

    private float screenShakeTime;
    private float screenShakePower;

    private enum Side {LEFT, RIGHT}
    private enum Screen {MENU, PLAYING, PAUSED, GAME_OVER, LEVEL_COMPLETE, SHOP, MISSIONS, ACHIEVEMENTS, HOW_TO_PLAY}
    private enum RunMode {LEVEL, ENDLESS}

    private int viewWidth;
    private int viewHeight;

    private float wallWidth;

    private enum PlayerMotion {
        CLIMBING_LEFT,
        CLIMBING_RIGHT,
        JUMPING_LEFT_TO_RIGHT,
        JUMPING_RIGHT_TO_LEFT,
        HIT,
        DEAD
    }

    private void updateAmbient(float deltaSeconds) {
        updateTransientTimers(deltaSeconds);
        if (screen == Screen.GAME_OVER) {
            deathAnimTime += deltaSeconds;
            // The first 0.24 s after game over shows the hit pose, then the dead pose;
            // deathAnimTime must be reset elsewhere when a run ends.
            playerMotion = deathAnimTime < 0.24f ? PlayerMotion.HIT : PlayerMotion.DEAD;
        }
        updateParticles(deltaSeconds);
        updateFloatTexts(deltaSeconds);
    }

    private void updateGame(float deltaSeconds) {
        updateTransientTimers(deltaSeconds);
        playerAnimTime += deltaSeconds;
        float difficulty = getDifficultyValue();
        // Target speed grows with both difficulty and distance; for example, difficulty 10 and 100
        // m gives 238 + 35.5 + 82 = 355.5 dp per second before the cap.
        float targetSpeed = dp(238.0f) + (difficulty * dp(3.55f)) + (distanceMeters * dp(0.82f));
        // The cap itself rises with difficulty but by at most 160 dp, so speed never exceeds 1020
        // dp per second whatever the distance.
        float cap = dp(860.0f) + Math.min(dp(160.0f), difficulty * dp(2.0f));
        speedPixelsPerSecond = Math.min(cap, targetSpeed);
        // Slow time only scales the world speed; speedPixelsPerSecond keeps the unslowed value, so
        // distance, obstacles and spawning all slow together.
        worldSpeedPixelsPerSecond = speedPixelsPerSecond * (slowTimer > 0f ? 0.58f : 1.0f);

        distanceMeters += (worldSpeedPixelsPerSecond * deltaSeconds) * 0.012f;
        // Score is recomputed from scratch every frame, so bonuses added elsewhere to runScore
        // (near misses, passes) are overwritten on the next update.
        runScore = Math.round(distanceMeters * 10.0f) + (runCoins * 35) + (bestRunCombo * 20);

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

        updateSwitch(deltaSeconds);
        updateClimbFeedback(deltaSeconds);
        updateObstacles(deltaSeconds);
        updateParticles(deltaSeconds);
        updateFloatTexts(deltaSeconds);

        // Spawning is driven by scrolled pixels rather than elapsed time, so the on-screen spacing
        // between waves stays the same at any speed.
        spawnAccumulator += worldSpeedPixelsPerSecond * deltaSeconds;
        if (spawnAccumulator >= nextSpawnGap) {
            // Any overshoot past the gap is discarded instead of carried over, so a long frame
            // never produces two waves at once.
            spawnAccumulator = 0.0f;
            spawnWave();
            nextSpawnGap = computeNextSpawnGap();
        }

        // Collisions are checked after obstacles have moved and bounds have been rebuilt, so they
        // test this frame's positions.
        checkCollisions();
        checkLevelCompletion();
    }

    private void updateTransientTimers(float deltaSeconds) {
        if (inputBufferTimer > 0f) {
            inputBufferTimer -= deltaSeconds;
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
                screenShakePower = 0f;
            }
        }
    }

    private void updateClimbFeedback(float deltaSeconds) {
        // Skipped mid-jump so the climbing pose does not overwrite the jump pose set when the
        // switch started.
        if (switching || screen != Screen.PLAYING) {
            return;
        }

        playerMotion = side == Side.LEFT
                ? PlayerMotion.CLIMBING_LEFT
                : PlayerMotion.CLIMBING_RIGHT;
        gripDustTimer += deltaSeconds;
        // Dust interval shrinks from 0.22 s by 0.0024 s per difficulty point and bottoms out at
        // 0.115 s, reached near difficulty 43.
        float cadence = clamp(0.22f - getDifficultyValue() * 0.0024f, 0.115f, 0.22f);
        if (gripDustTimer >= cadence) {
            gripDustTimer = 0f;
            spawnWallGripDust(side, 3);
        }
    }

    private void updateSwitch(float deltaSeconds) {
        // While not switching, the player is pinned to the wall x every frame, so any drift from
        // other code is corrected here.
        if (!switching) {
            playerX = getSideX(side);
            return;
        }

        switchTime += deltaSeconds;
        // Clamping keeps the eased position from overshooting the target wall when a frame ends
        // past the switch duration.
        float progress = clamp(switchTime / switchDuration, 0f, 1f);
        float eased = easeInOutCubic(progress);
        playerX = switchStartX + ((switchTargetX - switchStartX) * eased);
        switchTrailTimer += deltaSeconds;
        if (switchTrailTimer >= 0.045f) {
            switchTrailTimer = 0f;
            spawnSpark(playerX, playerY - getJumpLift(), Color.rgb(244, 239, 230), 2);
            spawnSpark(playerX, playerY - getJumpLift(), Color.rgb(167, 139, 250), 1);
        }

        // Side only changes once the jump has fully landed; until then side still names the wall
        // being left.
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
            // A tap made during the jump is replayed on landing, but only if its buffer window has
            // not expired and the game is still running.
            if (inputBuffered && inputBufferTimer > 0f && screen == Screen.PLAYING) {
                inputBuffered = false;
                inputBufferTimer = 0f;
                switchSide();
            }
        }
    }

    private void updateObstacles(float deltaSeconds) {
        Iterator<Obstacle> iterator = obstacles.iterator();
        while (iterator.hasNext()) {
            Obstacle obstacle = iterator.next();
            // Every object, collectible or hazard, scrolls down at the world speed, so slow time
            // slows them all.
            obstacle.y += worldSpeedPixelsPerSecond * deltaSeconds;

            if (obstacle.type == Obstacle.Type.SHURIKEN) {
                obstacle.x += obstacle.speedX * deltaSeconds;
                float minX = wallWidth + (obstacle.size * 0.5f);
                float maxX = viewWidth - wallWidth - (obstacle.size * 0.5f);
                // Shurikens bounce between the inner faces of the walls; the sign of speedX is
                // forced rather than flipped so one that stays past an edge for several frames
                // cannot jitter.
                if (obstacle.x < minX) {
                    obstacle.x = minX;
                    obstacle.speedX = Math.abs(obstacle.speedX);
                } else if (obstacle.x > maxX) {
                    obstacle.x = maxX;
                    obstacle.speedX = -Math.abs(obstacle.speedX);
                }
            }

            if (obstacle.isCollectible() && magnetTimer > 0f && obstacle.active) {
                float dx = playerX - obstacle.bounds.centerX();
                float dy = playerY - obstacle.bounds.centerY();
                float distance = (float) Math.sqrt((dx * dx) + (dy * dy));
                float range = dp(155.0f) + (magnetUpgrade * dp(40.0f));
                // The lower bound avoids dividing by a near-zero distance when an item is already
                // on the player.
                if (distance < range && distance > 1.0f) {
                    // Pull speed is a fixed 245 dp per second regardless of distance, applied on
                    // top of the scroll.
                    obstacle.x += (dx / distance) * dp(245.0f) * deltaSeconds;
                    obstacle.y += (dy / distance) * dp(245.0f) * deltaSeconds;
                }
            }

            updateObstacleBounds(obstacle);
            checkNearMiss(obstacle);
            handlePassedObstacle(obstacle);

            // Objects are dropped once inactive or 2.5 sizes below the bottom edge; removal goes
            // through the iterator because the list is being walked.
            if (!obstacle.active || obstacle.y > viewHeight + (obstacle.size * 2.5f)) {
                iterator.remove();
            }
        }
    }

    private void checkNearMiss(Obstacle obstacle) {
        // Each hazard can award at most one near miss, and only while playing.
        if (!obstacle.active || obstacle.nearMissed || !obstacle.isHazard() || screen != Screen.PLAYING) {
            return;
        }

        updatePlayerHitbox();
        reusableRect2.set(obstacle.bounds);
        float margin = playerSize * 0.28f;
        reusableRect2.inset(-margin, -margin);

        // A near miss means the hitbox touches the enlarged rectangle (grown by 28% of player size
        // on each side) but not the real bounds.
        if (RectF.intersects(reusableRect2, playerHitbox) && !RectF.intersects(obstacle.bounds, playerHitbox)) {
            obstacle.nearMissed = true;
            combo += 1;
            bestRunCombo = Math.max(bestRunCombo, combo);
            comboTimer = 2.1f;
            runScore += 18 + (combo * 4);
            addFloatText("+NEAR x" + combo, playerX, playerY - (playerSize * 0.82f), Color.rgb(120, 255, 214));
            spawnSpark(playerX, playerY - (playerSize * 0.2f), Color.rgb(120, 255, 214), 7);
            addScreenShake(dp(1.25f), 0.07f);
        }
    }

    private void handlePassedObstacle(Obstacle obstacle) {
        if (!obstacle.active || obstacle.passed || !obstacle.isHazard()) {
            return;
        }

        // A hazard counts as passed once its top is below the player's lower area; each is counted
        // once via the passed flag.
        if (obstacle.bounds.top > playerY + (playerSize * 0.52f)) {
            obstacle.passed = true;
            combo += 1;
            bestRunCombo = Math.max(bestRunCombo, combo);
            comboTimer = 2.3f;
            runScore += 12 * combo;
            // The combo banner shows at 3, 6, 10 and every multiple of 15; for example, 30 and 45
            // show it, but 12 does not.
            if (combo == 3 || combo == 6 || combo == 10 || combo % 15 == 0) {
                addFloatText("COMBO x" + combo, playerX, playerY - playerSize, Color.rgb(242, 193, 78));
                spawnSpark(playerX, playerY - (playerSize * 0.25f), Color.rgb(242, 193, 78), 8);
            }
        }
    }

    private void spawnWave() {
        // Nothing spawns before the view has a size, and the list is capped at 34 objects to bound
        // per-frame work.
        if (viewWidth == 0 || viewHeight == 0 || obstacles.size() >= 34) {
            return;
        }

        float difficulty = getDifficultyValue();
        int choice = random.nextInt(100);
        // Rolls 0 to 12 give a lone collectible instead of a hazard, except in the first 60 m
        // where every wave is a hazard.
        boolean spawnedHazard = choice > 12 || distanceMeters < 60.0f;
        if (!spawnedHazard) {
            // Spawn y values are negative so new objects appear above the top edge and scroll into
            // view.
            spawnCollectible(-dp(76.0f), random.nextInt(100));
            return;
        }

        Obstacle.Type type = pickHazardType(difficulty);
        float size = getSpawnSize(type);
        Obstacle obstacle = new Obstacle(type, -size - dp(28.0f), size);
        obstacle.spawnDistance = distanceMeters;
        obstacle.phase = random.nextFloat() * 6.28318f;
        configureSpawnedObstacle(obstacle, difficulty);
        updateObstacleBounds(obstacle);
        obstacles.add(obstacle);

        if (random.nextFloat() < 0.42f) {
            int coins = random.nextFloat() < 0.3f ? 2 : 1;
            for (int i = 0; i < coins; i++) {
                // Trailing coins pass roll 100, which never meets the under-9 check in
                // spawnCollectible, so they are always coins, spaced 62 dp apart.
                spawnCollectible(-size - dp(95.0f + (i * 62.0f)), 100);
            }
        }

        // Power chance starts at 4.5% and rises 0.6% per upgrade level across shield, magnet and
        // time, capped at a total of 10%.
        float powerChance = 0.045f + Math.min(0.055f, (shieldUpgrade + magnetUpgrade + timeUpgrade) * 0.006f);
        if (distanceMeters > 110.0f && random.nextFloat() < powerChance) {
            spawnPowerUp(-size - dp(175.0f));
        }
    }

    /**
     * Harder types unlock in tiers: blocks from the start, center blocks and traps from 7, crush
     * blocks and shurikens from 16, fire jets and orbs from 32.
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
     * lastWallHazard holds -1 for left, 1 for right and 0 before the first spike; after that the
     * side flips 72% of the time.
     */
    private Obstacle.Type alternatingWallSpike() {
        if (lastWallHazard == 0) {
            lastWallHazard = random.nextBoolean() ? -1 : 1;
        } else if (random.nextFloat() < 0.72f) {
            lastWallHazard *= -1;
        }
        return lastWallHazard < 0 ? Obstacle.Type.LEFT_SPIKES : Obstacle.Type.RIGHT_SPIKES;
    }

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

    private void configureSpawnedObstacle(Obstacle obstacle, float difficulty) {
        switch (obstacle.type) {
            case SHURIKEN:
                obstacle.x = wallWidth + obstacle.size + random.nextFloat() * Math.max(1.0f, viewWidth - (wallWidth * 2.0f) - (obstacle.size * 2.0f));
                obstacle.speedX = (random.nextBoolean() ? 1.0f : -1.0f) * (dp(80.0f) + difficulty * dp(2.5f));
                break;
            case HORIZONTAL_TRAP:
            case FIRE_JET:
                // For traps and jets x is a side flag rather than a coordinate: below 0.5 means
                // left, otherwise right.
                obstacle.x = random.nextBoolean() ? 0f : 1f;
                break;
            case ELECTRIC_ORB:
                obstacle.x = wallWidth + playerSize + random.nextFloat() * Math.max(1.0f, viewWidth - (wallWidth * 2.0f) - (playerSize * 2.0f));
                break;
        }
    }

    private void spawnCollectible(float y, int coinRoll) {
        Obstacle.Type type = Obstacle.Type.COIN;
        // Only rolls 0 to 8 after 90 m turn a collectible into a power-up.
        if (coinRoll < 9 && distanceMeters > 90.0f) {
            type = randomPowerType();
        }

        float size = playerSize * (type == Obstacle.Type.COIN ? 0.46f : 0.58f);
        Obstacle collectible = new Obstacle(type, y, size);
        float minX = wallWidth + (size * 0.9f);
        float maxX = viewWidth - wallWidth - (size * 0.9f);
        // The width is floored at 1 so a view narrower than the margins still yields a finite
        // position.
        collectible.x = minX + random.nextFloat() * Math.max(1.0f, maxX - minX);
        // Coin value is 1 plus the fortune upgrade level.
        collectible.value = 1 + fortuneUpgrade;
        updateObstacleBounds(collectible);
        obstacles.add(collectible);
    }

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

    private float computeNextSpawnGap() {
        // Gap difficulty is a 0 to 1 ramp; for example, 500 m at level 3 gives (500 + 54) / 2600,
        // about 0.21.
        float difficulty = clamp((distanceMeters + runLevel * 18.0f) / 2600.0f, 0f, 1f);
        float min = dp(178.0f) - (difficulty * dp(34.0f));
        float max = dp(404.0f) - (difficulty * dp(128.0f));
        if (runMode == RunMode.LEVEL && runLevel < 5) {
            max += dp(40.0f);
        }
        // The random spread is kept at least 28 dp even when max falls near min.
        return min + random.nextFloat() * Math.max(dp(28.0f), max - min);
    }

    /**
     * Bounds depend on view size and wall width, so they must be rebuilt whenever either changes.
     */
    private void rebuildObstacleBounds() {
        for (Obstacle obstacle : obstacles) {
            updateObstacleBounds(obstacle);
        }
    }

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
                // Crush blocks sway up to 16 dp each side; phase desynchronizes blocks spawned
                // together.
                float sway = (float) Math.sin((ambientTime * 2.3f) + obstacle.phase) * dp(16.0f);
                obstacle.bounds.set(viewWidth * 0.5f - s * 0.62f + sway, top, viewWidth * 0.5f + s * 0.62f + sway, top + s * 0.96f);
                break;
            }
            case HORIZONTAL_TRAP: {
                float leftWall = wallWidth + dp(2.0f);
                float rightWall = viewWidth - wallWidth - dp(2.0f);
                float height = Math.max(dp(18.0f), s * 0.43f);
                // The trap leaves a gap on the opposite side at least 1.22 player sizes or about
                // 24% of the view wide, but the bar itself is never shorter than 74 dp.
                float safe = Math.max(playerSize * 1.22f, viewWidth * 0.238f);
                if (obstacle.x < 0.5f) {
                    obstacle.bounds.set(leftWall, top, Math.max(leftWall + dp(74.0f), rightWall - safe), top + height);
                } else {
                    obstacle.bounds.set(Math.min(rightWall - dp(74.0f), leftWall + safe), top, rightWall, top + height);
                }
                break;
            }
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

    private void updatePlayerHitbox() {
        float w = getPlayerVisualWidth();
        float h = getPlayerVisualHeight();
        // The hitbox is narrower and shorter than the drawn sprite, 42% of the width and 58% of
        // the height, and is lifted with the jump.
        float hx = w * 0.42f;
        float hy = h * 0.58f;
        float jumpLift = getJumpLift();
        float px = playerX;
        // Outside a jump this also snaps playerX to the wall, so calling it has a side effect on
        // position.
        if (!switching && screen != Screen.GAME_OVER) {
            px = getSideX(side);
            playerX = px;
        }
        playerHitbox.set(px - hx * 0.5f, playerY - hy * 0.5f - jumpLift, px + hx * 0.5f, playerY + hy * 0.5f - jumpLift);
    }
}
