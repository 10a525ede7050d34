package com.prirevik.ninjaescalador;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class GameView extends View {
    private enum Screen { MENU, PLAYING, PAUSED, GAME_OVER, LEVEL_COMPLETE, SHOP, MISSIONS, ACHIEVEMENTS, HOW_TO_PLAY }
    private enum Side { LEFT, RIGHT }
    private enum RunMode { LEVEL, ENDLESS }
    private enum PlayerMotion { CLIMBING_LEFT, CLIMBING_RIGHT, JUMPING_LEFT_TO_RIGHT, JUMPING_RIGHT_TO_LEFT, HIT, DEAD }

    private static class SpriteFrame {
        final Bitmap bitmap;
        final Rect srcRect;

        SpriteFrame(Bitmap bitmap, Rect srcRect) {
            this.bitmap = bitmap;
            this.srcRect = srcRect;
        }

        boolean isValid() {
            // A frame with a missing bitmap, a missing rect or an empty source rect is invalid.
            // Callers are expected to fall back to drawFallbackNinja for such frames.
            return bitmap != null && srcRect != null && !srcRect.isEmpty();
        }
    }

    private static class Particle {
        float x, y, vx, vy, life, maxLife, size;
        int color;
    }

    private static class FloatText {
        String text;
        float x, y, life, maxLife;
        int color;
    }

    private final Random random = new Random();
    private final ArrayList<Particle> particles = new ArrayList<>();
    private final ArrayList<FloatText> floatTexts = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final RectF reusableRect2 = new RectF();

    private RunMode runMode = RunMode.LEVEL;
    private int runLevel = 1;

    private int viewWidth;
    private float density;

    private int totalCoins;
    private int bestDistance;
    private int completedLevels;
    private int gamesPlayed;
    private int unlockedLevel;
    private int totalClimbed;
    private int maxComboEver;

    private int fortuneUpgrade;
    private int magnetUpgrade;
    private int shieldUpgrade;
    private int timeUpgrade;

    private float playerY;
    private float playerSize;

    private float wallWidth;

    private float distanceMeters;

    private int bestRunCombo;
    private float screenShakePower;
    private float screenShakeTime;

    /**
     * Draws a simple ninja using shapes positioned as fractions of the target rect. reusableRect2
     * is overwritten by this method.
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
        // The hit state draws a red X over the left eye.
        if (isHit) {
            strokePaint.setColor(Color.rgb(230, 57, 70));
            strokePaint.setStrokeWidth(dp(3));
            canvas.drawLine(target.left + target.width() * 0.34f, target.top + target.height() * 0.32f,
                    target.left + target.width() * 0.48f, target.top + target.height() * 0.46f, strokePaint);
            canvas.drawLine(target.left + target.width() * 0.48f, target.top + target.height() * 0.32f,
                    target.left + target.width() * 0.34f, target.top + target.height() * 0.46f, strokePaint);
        }
    }

    private void updateParticles(float dt) {
        Iterator<Particle> i = particles.iterator();
        while (i.hasNext()) {
            Particle p = i.next();
            p.life -= dt;
            p.x += p.vx * dt;
            p.y += p.vy * dt;
            // Constant downward gravity of 24dp/s². Position is moved with the old velocity before
            // gravity is added.
            p.vy += dp(24) * dt;
            // Removal goes through the iterator so the list can be edited while looping.
            if (p.life <= 0) i.remove();
        }
    }

    private void drawParticles(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        for (Particle p : particles) {
            // Fade factor runs from 1 down to 0 over the particle's lifetime. The clamp covers
            // life that has dropped just below 0 before removal.
            float alpha = clamp(p.life / p.maxLife, 0f, 1f);
            paint.setColor(Color.argb((int) (alpha * 220), Color.red(p.color), Color.green(p.color), Color.blue(p.color)));
            // Radius shrinks from 1.2× to 0.6× of the size as the particle fades.
            canvas.drawCircle(p.x, p.y, p.size * (0.6f + alpha * 0.6f), paint);
        }
    }

    private void updateFloatTexts(float dt) {
        Iterator<FloatText> i = floatTexts.iterator();
        while (i.hasNext()) {
            FloatText t = i.next();
            t.life -= dt;
            // Text rises at 28dp/s while it fades.
            t.y -= dp(28) * dt;
            if (t.life <= 0) i.remove();
        }
    }

    private void drawFloatTexts(Canvas canvas) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Typeface.create runs on every draw call.
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextSize(dp(15));
        for (FloatText t : floatTexts) {
            float alpha = clamp(t.life / t.maxLife, 0f, 1f);
            textPaint.setColor(Color.argb((int) (alpha * 255), Color.red(t.color), Color.green(t.color), Color.blue(t.color)));
            drawTextWithShadow(canvas, t.text, t.x, t.y, textPaint, Color.argb((int) (alpha * 190), 0, 0, 0));
        }
    }

    private void spawnSpark(float x, float y, int color, int count) {
        // Particle count stays capped at 110 across every spawner, so a large burst is cut short
        // instead of growing the list.
        for (int i = 0; i < count && particles.size() < 110; i++) {
            Particle p = new Particle();
            p.x = x;
            p.y = y;
            // 6.28318 is 2π, so the direction is uniform over a full circle.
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

    private void spawnWallGripDust(Side side, int count) {
        float wallX = side == Side.LEFT
                ? wallWidth + dp(4)
                : viewWidth - wallWidth - dp(4);
        float direction = side == Side.LEFT ? 1f : -1f;
        // Dust spawns at the drawn height of the player, which includes the current jump lift.
        float y = playerY - getJumpLift();

        // Shares the 110 particle cap with spawnSpark.
        for (int i = 0; i < count && particles.size() < 110; i++) {
            Particle p = new Particle();
            p.x = wallX;
            // Vertical spread is -26..+30dp around the player, slightly biased downward.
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

    private void spawnExplosion(float x, float y, int color) {
        spawnSpark(x, y, color, 30);
        spawnSpark(x, y, Color.rgb(244, 239, 230), 10);
    }

    private void spawnDashTrail(float x, float y) {
        spawnSpark(x, y, Color.rgb(244, 239, 230), 8);
        spawnSpark(x, y, Color.rgb(230, 57, 70), 5);
    }

    private void addFloatText(String text, float x, float y, int color) {
        // Once more than 14 texts are shown, the oldest is dropped, so at most 15 are ever
        // visible.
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

    private void addScreenShake(float px, float sec) {
        // Taking the larger value keeps a stronger or longer shake in progress from being cut
        // short by a weaker one.
        screenShakePower = Math.max(screenShakePower, px);
        screenShakeTime = Math.max(screenShakeTime, sec);
    }

    private float easeInOutCubic(float t) {
        // The input is clamped, so values outside 0..1 return 0 or 1. The two halves of the curve
        // meet at 0.5 with a value of 0.5.
        t = clamp(t, 0f, 1f);
        return t < 0.5f
                ? 4f * t * t * t
                : 1f - (float) Math.pow(-2f * t + 2f, 3) / 2f;
    }

    private void normalizeRect(RectF r) {
        // Swaps the edges when a rect was built with inverted coordinates, for example from a
        // mirrored sprite.
        float left = Math.min(r.left, r.right);
        float right = Math.max(r.left, r.right);
        float top = Math.min(r.top, r.bottom);
        float bottom = Math.max(r.top, r.bottom);
        r.set(left, top, right, bottom);
    }

    private float getPlayerVisualHeight() {
        // Before the view has a width, this uses playerSize, or 78dp if playerSize is also unset.
        // After that the height scales with width and is bounded to 64..108dp.
        if (viewWidth <= 0) {
            return playerSize > 0f ? playerSize : dp(78);
        }
        return clamp(viewWidth * 0.185f, dp(64), dp(108));
    }

    private float getPlayerVisualWidth() {
        return getPlayerVisualWidth(getPlayerVisualHeight());
    }

    private float getPlayerVisualWidth(float visualHeight) {
        // Fixed 0.72 aspect ratio for the player sprite.
        return visualHeight * 0.72f;
    }

    private float getWallContactX(Side side) {
        return side == Side.LEFT
                ? wallWidth + dp(2)
                : viewWidth - wallWidth - dp(2);
    }

    private float getAnchoredSpriteLeft(Side side, float visualWidth) {
        float anchorX = getWallContactX(side);
        // Anchor points sit 18% and 82% across the sprite, so the same point of the figure touches
        // each wall and the sprite mirrors about the wall.
        float anchorRatio = side == Side.LEFT ? 0.18f : 0.82f;
        return anchorX - visualWidth * anchorRatio;
    }

    private float getSideX(Side side) {
        float visualWidth = getPlayerVisualWidth();
        // Center X of the sprite when it hangs on the given side. The result depends on wallWidth
        // and viewWidth, so it is only meaningful after layout has set them.
        return getAnchoredSpriteLeft(side, visualWidth) + visualWidth * 0.5f;
    }

    private float getDifficultyValue() {
        // In endless mode the base is never below 8, so endless starts at least as hard as level
        // 8.
        float levelBase = runMode == RunMode.LEVEL
                ? runLevel
                : Math.max(unlockedLevel, 8);
        // Difficulty rises by 1 for every 120 m climbed. Example: level 3 at 240 m gives 5.0.
        return levelBase + distanceMeters / 120f;
    }

    private float getLevelTarget(int level) {
        // Integer division adds a bonus step every 5 and every 10 levels. Example: level 10 gives
        // 135 + 340 + 2·18 + 1·32 = 543 m, and level 9 gives 135 + 306 + 18 + 0 = 459 m.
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
        // Each world spans ten levels. Levels 1..10 map to index 0 and 11..20 to index 1. The
        // clamp keeps level 0 or below on the first world and anything past level 80 on the last.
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

    private int getUpgradeCost(int upgrade, int longCurrentLevel) {
        // Levels 5 and up cost 0, so callers must treat level 5 as the cap. Below that, the cost
        // is the base plus 80·L² plus 120·L. Example: upgrade 2 at level 3 costs 180 + 720 + 360 =
        // 1260.
        if (longCurrentLevel >= 5) return 0;
        // Indexed by upgrade id 0..3. Any other id throws ArrayIndexOutOfBoundsException, unlike
        // the name, color and level getters, which fall back for unknown ids.
        int[] base = {150, 130, 180, 160};
        return base[upgrade] + longCurrentLevel * longCurrentLevel * 80 + longCurrentLevel * 120;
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

    private String getUpgradeDescription(int upgrade, int longCurrentLevel) {
        if (upgrade == 0) return longCurrentLevel >= 5 ? "inicias con dos escudos" : "protege de golpes al empezar";
        if (upgrade == 1) return "atrae monedas y poderes por más tiempo";
        if (upgrade == 2) return "+" + longCurrentLevel + " moneda por cada moneda recogida";
        if (upgrade == 3) return "el poder de tiempo lento dura más";
        return "";
    }

    private int getMissionTarget(int mission) {
        // Targets, rewards and names share mission ids 0..7. Changing one of these tables means
        // changing the others and getMissionName together.
        int[] targets = {3, 75, 900, 400, 6, 12, 20, 16000};
        return targets[mission];
    }

    private int getMissionReward(int mission) {
        int[] rewards = {90, 140, 180, 180, 260, 240, 520, 760};
        return rewards[mission];
    }

    private int getMissionProgress(int mission) {
        if (mission == 0) return gamesPlayed;
        if (mission == 1) return totalCoins;
        if (mission == 2) return totalClimbed;
        if (mission == 3) return bestDistance;
        if (mission == 4) return completedLevels;
        // Counts the current run's best combo too, so the mission can complete before maxComboEver
        // is updated.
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
        if (achievement == 9) return unlockedLevel >= 80;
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

    private int getAchievementReward(int achievement) {
        // Ids 0..9 match isAchievementUnlocked. Out-of-range ids throw here, while the other
        // getters return defaults.
        int[] rewards = {80, 160, 300, 220, 500, 900, 400, 420, 800, 1600};
        return rewards[achievement];
    }

    /**
     * Converts dp to pixels. This returns 0 until density is set.
     */
    private float dp(float value) {
        return value * density;
    }

    private float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    private int clampInt(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
