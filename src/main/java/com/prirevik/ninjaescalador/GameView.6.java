package com.prirevik.ninjaescalador;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import java.util.Locale;

public class GameView extends View {
    private int bestDistance;
    private int combo;
    private float comboTimer;
    private float distanceMeters;
    private float levelTargetMeters;
    private Bitmap logoBitmap;
    private float magnetTimer;
    private float playerAnimTime;
    private float playerSize;
    private float playerX;
    private float playerY;
    private int runCoins;
    private int shieldCharges;
    private float slowTimer;
    private float switchDuration;
    private float switchStartX;
    private float switchTargetX;
    private float switchTime;
    private boolean switching;
    private int unlockedLevel;
    private int viewHeight;
    private int viewWidth;
    private float wallWidth;
    private int walletCoins;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final RectF reusableRect = new RectF();
    private final RectF reusableRect2 = new RectF();
    private final RectF pauseButton = new RectF();
    private final RectF menuPlayButton = new RectF();
    private final RectF menuEndlessButton = new RectF();
    private final RectF menuShopButton = new RectF();
    private final RectF menuMissionButton = new RectF();
    private final RectF menuAchievementButton = new RectF();
    private final RectF menuHowToButton = new RectF();
    private final RectF levelLeftButton = new RectF();
    private final RectF levelRightButton = new RectF();
    private final RectF[] shopBuyButtons = new RectF[4];
    private final RectF[] missionClaimButtons = new RectF[8];
    private final Path reusablePath = new Path();

    private RunMode runMode = RunMode.LEVEL;
    private Side side = Side.LEFT;
    private Side targetSide = Side.LEFT;
    private int selectedLevel = 1;

    private enum Side {
        LEFT,
        RIGHT
    }

    private enum RunMode {
        LEVEL,
        ENDLESS
    }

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

    private void drawHead(Canvas canvas, float cx, float cy, float radius, float dir, boolean defeated) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(18, 22, 38));
        canvas.drawOval(cx - radius * 1.08f, cy - radius * 0.95f, cx + radius * 1.08f, cy + radius * 0.98f, paint);
        strokePaint.setStrokeWidth(dp(2.4f));
        strokePaint.setColor(Color.rgb(7, 9, 17));
        canvas.drawOval(cx - radius * 1.08f, cy - radius * 0.95f, cx + radius * 1.08f, cy + radius * 0.98f, strokePaint);

        reusablePath.reset();
        // dir mirrors every horizontal offset, so 1 and -1 draw the same head facing opposite
        // ways.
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
        // With a negative dir the left edge ends up right of the right edge, so the rect is
        // reordered before drawing.
        normalizeRect(reusableRect2);
        canvas.drawRoundRect(reusableRect2, radius * 0.22f, radius * 0.22f, paint);
        // The eye and the cross drawn below share the centre (cx - dir*0.48r, cy - 0.02r), so the
        // defeated X lands exactly over the eye.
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

    private void drawScarf(Canvas canvas, float neckX, float neckY, float dir, float phase) {
        // Only the tip points take the wave; the neck point and the closing point near it stay
        // fixed, so the scarf stays attached while its end flutters.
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

    private void drawCanvasJumpAfterimages(Canvas canvas) {
        // Progress of the wall switch, clamped to 0..1 so a late frame or overshoot never
        // extrapolates past the target wall. switchDuration must be non-zero here or the division
        // yields infinity or NaN.
        float t = clamp(switchTime / switchDuration, 0f, 1f);
        for (int i = 1; i <= 2; i++) {
            // Each afterimage trails the live pose by 0.16 of the jump per step: at t = 0.5 the
            // two ghosts sit at 0.34 and 0.18. Clamping to 0 stacks early ghosts on the start
            // position instead of behind it.
            float oldT = clamp(t - i * 0.16f, 0f, 1f);
            float eased = easeInOutCubic(oldT);
            float x = switchStartX + (switchTargetX - switchStartX) * eased;
            float lift = (float) Math.sin(oldT * Math.PI) * dp(29f);
            // Ghosts shrink with distance from the live pose: i = 1 gives 1.16 times playerSize, i
            // = 2 gives 1.10 times.
            float size = playerSize * (1.22f - i * 0.06f);
            reusableRect2.set(x - size * 0.5f, playerY - size * 0.5f - lift, x + size * 0.5f, playerY + size * 0.5f - lift);
            float direction = targetSide == Side.RIGHT ? 1f : -1f;
            // The nearer ghost is drawn with 72 and the farther with 38, so the trail fades with
            // age. The tilt peaks at 19 mid-jump (7 plus 12) and takes its sign from the
            // destination wall.
            drawJumpingCanvasNinja(canvas, reusableRect2, side, targetSide, direction * (7f + (float) Math.sin(oldT * Math.PI) * 12f), i == 1 ? 72 : 38);
        }
    }

    private void drawWallContactAura(Canvas canvas, Side activeSide, RectF dst) {
        // The aura sits just inside whichever wall is active, mirrored by viewWidth for the right
        // side.
        float wallX = activeSide == Side.LEFT ? wallWidth + dp(2f) : viewWidth - wallWidth - dp(2f);
        // The pulse is kept in 0..1, so the glow alpha varies between 34 and 76.
        float pulse = 0.5f + 0.5f * (float) Math.sin(playerAnimTime * 22f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb((int) (34 + pulse * 42), 242, 193, 78));
        canvas.drawCircle(wallX, dst.top + dst.height() * 0.26f, dp(2f), paint);
        canvas.drawCircle(wallX, dst.top + dst.height() * 0.57f, dp(1.8f), paint);
        paint.setColor(Color.argb(28, 244, 239, 230));
        reusableRect2.set(wallX - dp(3f), dst.top + dst.height() * 0.16f, wallX + dp(3f), dst.bottom - dst.height() * 0.08f);
        canvas.drawRoundRect(reusableRect2, dp(3f), dp(3f), paint);
    }

    private float getJumpLift() {
        // Outside a switch the player rests against the wall, so no vertical offset applies.
        if (!switching) return 0f;
        float t = clamp(switchTime / switchDuration, 0f, 1f);
        // The half sine rises from 0 at takeoff to dp(31) at mid-jump and back to 0 on landing, so
        // the arc is symmetric whatever easing moves x.
        return (float) Math.sin(t * Math.PI) * dp(31f);
    }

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
            // The target is floored at 1 so a zero or unset levelTargetMeters cannot divide by
            // zero. The bar fills from 0 to 1 as distance approaches the target.
            float progress = clamp(distanceMeters / Math.max(1f, levelTargetMeters), 0f, 1f);
            reusableRect2.set(dp(12f), reusableRect.bottom + dp(7f), dp(12f) + panelW, reusableRect.bottom + dp(15f));
            drawProgressBar(canvas, reusableRect2, progress, Color.rgb(120, 255, 214));
        }

        // drawHud leaves the text alignment at CENTER, because the pause button and chips expect
        // centered text.
        textPaint.setTextAlign(Paint.Align.CENTER);
        drawPauseButton(canvas);
        drawStatusChips(canvas);
    }

    private void drawStatusChips(Canvas canvas) {
        // Chips stack downward from dp(88) in a fixed order. Each active chip pushes the next one
        // down by dp(32), so hidden effects leave no gaps.
        float chipY = dp(88f);
        float chipX = viewWidth - dp(14f);
        if (shieldCharges > 0) {
            drawChip(canvas, chipX - dp(82f), chipY, "Escudo " + shieldCharges, Color.rgb(96, 205, 255));
            chipY += dp(32f);
        }
        if (magnetTimer > 0f) {
            // Locale.US with %.0f shows whole seconds with a stable digit format whatever the
            // device locale.
            drawChip(canvas, chipX - dp(82f), chipY, String.format(Locale.US, "Imán %.0f", magnetTimer), Color.rgb(167, 139, 250));
            chipY += dp(32f);
        }
        if (slowTimer > 0f) {
            drawChip(canvas, chipX - dp(82f), chipY, String.format(Locale.US, "Lento %.0f", slowTimer), Color.rgb(120, 255, 214));
            chipY += dp(32f);
        }
        // A combo of 1 is not shown. The chip also needs a live timer, so an expired combo
        // disappears even before combo is reset.
        if (combo > 1 && comboTimer > 0f) drawChip(canvas, chipX - dp(82f), chipY, "Combo x" + combo, Color.rgb(242, 193, 78));
    }

    private void drawChip(Canvas canvas, float left, float top, String label, int color) {
        // Every chip shares the right edge viewWidth - dp(14) and is about dp(82) wide, since its
        // left edge is passed as chipX - dp(82).
        reusableRect.set(left, top, viewWidth - dp(14f), top + dp(25f));
        drawPanel(canvas, reusableRect, Color.argb(172, 13, 17, 31), color);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextSize(dp(10.5f));
        textPaint.setColor(Color.WHITE);
        drawTextWithShadow(canvas, label, reusableRect.centerX(), reusableRect.centerY() + dp(4f), textPaint, Color.BLACK);
    }

    private void drawPauseButton(Canvas canvas) {
        drawPanel(canvas, pauseButton, Color.argb(224, 32, 37, 57), Color.rgb(242, 193, 78));
        paint.setColor(Color.rgb(244, 239, 230));
        // Each bar is 0.16 of the button width. The two bars sit 0.45 to 1.55 bar widths either
        // side of centre, leaving a gap of 0.9 bar widths between them.
        float barW = pauseButton.width() * 0.16f;
        float barH = pauseButton.height() * 0.46f;
        float cy = pauseButton.centerY();
        canvas.drawRoundRect(pauseButton.centerX() - barW * 1.55f, cy - barH * 0.5f, pauseButton.centerX() - barW * 0.45f, cy + barH * 0.5f, dp(2f), dp(2f), paint);
        canvas.drawRoundRect(pauseButton.centerX() + barW * 0.45f, cy - barH * 0.5f, pauseButton.centerX() + barW * 1.55f, cy + barH * 0.5f, dp(2f), dp(2f), paint);
    }

    private void drawMenu(Canvas canvas) {
        // The menu places the player at a fixed pose on the left wall. This overwrites playerX and
        // playerY, so a run has to set them again on start.
        playerY = viewHeight * 0.735f;
        playerX = getSideX(Side.LEFT);
        drawPlayer(canvas);

        if (logoBitmap != null) {
            float logoW = viewWidth * 0.80f;
            float logoH = logoW * 0.42f;
            reusableRect.set(viewWidth * 0.5f - logoW * 0.5f, viewHeight * 0.055f, viewWidth * 0.5f + logoW * 0.5f, viewHeight * 0.055f + logoH);
            // A null source rect draws the whole bitmap scaled into the logo area, which keeps a
            // 0.42 height-to-width ratio. Without a bitmap the title is drawn as text.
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

    private void drawLevelSelector(Canvas canvas) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextSize(dp(13f));
        // The arrows are enabled only inside 1..unlockedLevel, so the selector never offers a
        // locked level.
        drawButton(canvas, levelLeftButton, "‹", "", Color.rgb(37, 51, 78), selectedLevel > 1);
        drawButton(canvas, levelRightButton, "›", "", Color.rgb(37, 51, 78), selectedLevel < unlockedLevel);
        // The target panel fills the space between the two arrow buttons with a dp(9) gap on each
        // side. It therefore depends on those buttons having been laid out.
        reusableRect.set(levelLeftButton.right + dp(9f), levelLeftButton.top, levelRightButton.left - dp(9f), levelLeftButton.bottom);
        drawPanel(canvas, reusableRect, Color.argb(182, 13, 17, 31), Color.rgb(74, 82, 112));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(dp(13f));
        drawTextWithShadow(canvas, "Objetivo: " + Math.round(getLevelTarget(selectedLevel)) + " m", reusableRect.centerX(), reusableRect.centerY() + dp(5f), textPaint, Color.BLACK);
    }

    private void drawShop(Canvas canvas) {
        drawHeader(canvas, "TIENDA SHINOBI", "Monedas: " + walletCoins);
        float top = viewHeight * 0.212f;
        // Rows are capped at dp(104) or 13.2% of the height so that four rows plus their dp(12)
        // gaps fit above the back button.
        float rowH = Math.min(dp(104f), viewHeight * 0.132f);
        // The loop count must match the shopBuyButtons length of 4.
        for (int i = 0; i < 4; i++) {
            float y = top + i * (rowH + dp(12f));
            reusableRect.set(dp(14f), y, viewWidth - dp(14f), y + rowH);
            drawPanel(canvas, reusableRect, Color.argb(192, 13, 17, 31), Color.rgb(74, 82, 112));
            drawUpgradeRow(canvas, i, reusableRect, shopBuyButtons[i]);
        }
        drawBackButton(canvas);
    }

    private void drawUpgradeRow(Canvas canvas, int index, RectF row, RectF buyButton) {
        // Cost and description both depend on the current level, so they are read before anything
        // is drawn.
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
        drawProgressBar(canvas, reusableRect2, level / 5.0f, accent);
        textPaint.setTextSize(dp(10f));
        textPaint.setColor(Color.rgb(242, 193, 78));
        drawTextWithShadow(canvas, "Nivel " + level + "/5", row.left + dp(153f), row.bottom - dp(14f), textPaint, Color.BLACK);

        // Buying needs both a level below 5 and enough coins. An unaffordable upgrade keeps its
        // button enabled but greyed, while at max the button itself is disabled.
        boolean enabled = level < 5 && walletCoins >= cost;
        String buttonMain = level >= 5 ? "MAX" : String.valueOf(cost);
        String buttonSub = level >= 5 ? "" : "comprar";
        drawButton(canvas, buyButton, buttonMain, buttonSub, enabled ? Color.rgb(177, 47, 55) : Color.rgb(49, 54, 72), level < 5);
    }

    private void drawMissions(Canvas canvas) {
        drawHeader(canvas, "MISIONES", "Reclama monedas y vuelve a la torre");
        float top = viewHeight * 0.185f;
        // Eight rows share 68% of the height, capped at dp(82). The panel is inset dp(3) at the
        // top and dp(4) at the bottom to leave a gap between rows.
        float rowH = Math.min(dp(82f), viewHeight * 0.68f / 8.0f);
        // The loop count must match the missionClaimButtons length of 8.
        for (int i = 0; i < 8; i++) {
            float y = top + i * rowH;
            reusableRect.set(dp(12f), y + dp(3f), viewWidth - dp(12f), y + rowH - dp(4f));
            drawPanel(canvas, reusableRect, Color.argb(186, 13, 17, 31), Color.rgb(74, 82, 112));
            drawMissionRow(canvas, i, reusableRect, missionClaimButtons[i]);
        }
        drawBackButton(canvas);
    }
}
