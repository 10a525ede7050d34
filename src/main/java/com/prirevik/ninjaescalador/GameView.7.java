package com.prirevik.ninjaescalador;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

public class GameView extends View {
    /**
     * Flag 7 is ANTI_ALIAS | FILTER_BITMAP | DITHER. This paint is shared by every fill helper, so
     * each one sets its style and colour before drawing.
     */
    private final Paint paint = new Paint(7);

    /**
     * Flag 133 is ANTI_ALIAS | DITHER | SUBPIXEL_TEXT. Every text helper changes its align,
     * typeface, size and colour, so callers must set all four before drawing text.
     */
    private final Paint textPaint = new Paint(133);

    /**
     * Flag 5 is ANTI_ALIAS | DITHER. Width and colour are set again at each use.
     */
    private final Paint strokePaint = new Paint(5);

    /**
     * Scratch rectangles let onDraw-time helpers avoid allocating. reusableRect is owned by
     * callers; reusableRect2 is overwritten by drawPanel, drawProgressBar and drawFallbackBlock.
     */
    private final RectF reusableRect = new RectF();

    private final RectF reusableRect2 = new RectF();

    private final Path reusablePath = new Path();

    private final RectF backButton = new RectF();

    private final RectF continueButton = new RectF();

    private final RectF restartButton = new RectF();

    private final RectF pauseMenuButton = new RectF();

    private final RectF retryButton = new RectF();

    private final RectF gameOverHomeButton = new RectF();

    private final RectF nextLevelButton = new RectF();

    private final RectF completeMenuButton = new RectF();

    private int bestDistance;

    private int bestRunCombo;

    private float distanceMeters;

    private boolean newRecord;

    private int runCoins;

    private int runScore;

    private int lastAchievementCoins;

    private int runLevel = 1;

    private int levelRewardCoins;

    /**
     * Bit i marks mission i as claimed. The shift is on a long, so at most 64 missions fit.
     */
    private long missionClaimedMask;

    private int viewHeight;

    private int viewWidth;

    /**
     * The bar rectangle lives in reusableRect2. It is drawn before drawButton, because
     * drawButton's panel shadow overwrites that rectangle.
     */
    private void drawMissionRow(Canvas canvas, int index, RectF row, RectF claimButton) {
        int progress = getMissionProgress(index);
        int target = getMissionTarget(index);
        // Progress may exceed the target. The text clamps it with min and the bar clamps the
        // ratio, so both stop at target/target.
        boolean done = progress >= target;
        // The 1L keeps the shift in 64 bits. An int 1 would wrap for index 32 and up.
        boolean claimed = (missionClaimedMask & 1L << index) != 0L;
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextSize(dp(12.5f));
        textPaint.setColor(done ? Color.rgb(120, 255, 214) : Color.WHITE);
        drawTextWithShadow(canvas, getMissionName(index), row.left + dp(12), row.top + dp(19), textPaint, Color.BLACK);
        textPaint.setTextSize(dp(10f));
        textPaint.setColor(Color.rgb(210, 218, 236));
        drawTextWithShadow(canvas,
                Math.min(progress, target) + "/" + target + "  •  recompensa " + getMissionReward(index),
                row.left + dp(12), row.top + dp(38), textPaint, Color.BLACK);
        // The bar ends 10dp left of the claim button, so the button must already be laid out
        // before this row is drawn.
        reusableRect2.set(row.left + dp(12), row.bottom - dp(16), claimButton.left - dp(10), row.bottom - dp(8));
        // Float division does not throw when target is zero. The result is then clamped before
        // use.
        drawProgressBar(canvas, reusableRect2, clamp((float) progress / (float) target, 0f, 1f),
                done ? Color.rgb(120, 255, 214) : Color.rgb(242, 193, 78));
        // Only a done and unclaimed mission gets the enabled red button. Claimed and pending rows
        // use the disabled grey.
        drawButton(canvas, claimButton, claimed ? "OK" : done ? "COBRAR" : "PEND.", "",
                done && !claimed ? Color.rgb(177, 47, 55) : Color.rgb(49, 54, 72), done && !claimed);
    }

    private void drawAchievements(Canvas canvas) {
        drawHeader(canvas, "LOGROS", "Premios automáticos por progreso real");
        float top = viewHeight * 0.18f;
        // The row height is capped at 72dp. Otherwise the ten rows share 70% of the height. For
        // example, with a height of 2000px each row gets at most 140px, so the list spans 18% to
        // 88% of the screen.
        float rowH = Math.min(dp(72), viewHeight * 0.70f / 10f);
        for (int i = 0; i < 10; i++) {
            float y = top + i * rowH;
            // Each row is inset 3dp at the top and 4dp at the bottom, which leaves a gap between
            // stacked panels.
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

    private void drawPauseOverlay(Canvas canvas) {
        drawDim(canvas, 176);
        drawOverlayTitle(canvas, "PAUSA", "Respira. El siguiente toque importa.", viewHeight * 0.28f);
        drawButton(canvas, continueButton, "CONTINUAR", "volver a la torre", Color.rgb(177, 47, 55), true);
        drawButton(canvas, restartButton, "REINICIAR", "empezar esta partida", Color.rgb(45, 66, 112), true);
        drawButton(canvas, pauseMenuButton, "MENÚ", "guardar y salir", Color.rgb(37, 51, 78), true);
    }

    private void drawGameOverOverlay(Canvas canvas) {
        drawDim(canvas, 192);
        drawOverlayTitle(canvas, "CAÍSTE", newRecord ? "NUEVO RÉCORD" : "pero no estás derrotado", viewHeight * 0.20f);
        // The stat panel covers 32.5% to 55.5% of the height. The text baselines below are dp
        // offsets from its top, so a short screen can push the text out of the panel.
        reusableRect.set(viewWidth * 0.10f, viewHeight * 0.325f, viewWidth * 0.90f, viewHeight * 0.555f);
        drawPanel(canvas, reusableRect, Color.argb(208, 13, 17, 31), Color.rgb(177, 47, 55));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextSize(dp(46));
        textPaint.setColor(Color.WHITE);
        // Distance is a float and is rounded to whole metres only for display.
        drawTextWithShadow(canvas, Math.round(distanceMeters) + " m", viewWidth * 0.5f, reusableRect.top + dp(65), textPaint, Color.BLACK);
        textPaint.setTextSize(dp(14));
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setColor(Color.rgb(242, 193, 78));
        // The achievement bonus is shown only when it is positive, so a run without one keeps the
        // line shorter.
        String bonus = lastAchievementCoins > 0 ? "  •  Logros +" + lastAchievementCoins : "";
        drawTextWithShadow(canvas, "Récord " + bestDistance + " m  •  Monedas +" + runCoins + bonus, viewWidth * 0.5f, reusableRect.top + dp(100), textPaint, Color.BLACK);
        textPaint.setColor(Color.rgb(210, 218, 236));
        drawTextWithShadow(canvas, "Combo máx. x" + bestRunCombo + "  •  Puntuación " + runScore, viewWidth * 0.5f, reusableRect.top + dp(130), textPaint, Color.BLACK);
        drawButton(canvas, retryButton, "REINTENTAR", "ahora sí llegas más lejos", Color.rgb(177, 47, 55), true);
        drawButton(canvas, gameOverHomeButton, "MENÚ", "mejoras y niveles", Color.rgb(45, 66, 112), true);
    }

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
        // Level 80 is the last level. Completing it offers infinite mode instead of a next level.
        String nextText = runLevel < 80 ? "Nivel " + Math.min(80, runLevel + 1) + " desbloqueado" : "Torre infinita desbloqueada";
        drawTextWithShadow(canvas, nextText, viewWidth * 0.5f, reusableRect.top + dp(126), textPaint, Color.BLACK);
        drawButton(canvas, nextLevelButton, runLevel < 80 ? "SIGUIENTE NIVEL" : "MODO INFINITO", "mantén la racha", Color.rgb(177, 47, 55), true);
        drawButton(canvas, completeMenuButton, "MENÚ", "comprar mejoras", Color.rgb(45, 66, 112), true);
    }

    private void drawHeader(Canvas canvas, String title, String subtitle) {
        // The title text sits at 8.5% of the height, and its second word is 34dp lower. The header
        // title and subtitle go below it at 12.8% and 15.4%.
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
     * A disabled button swaps in a fixed grey fill and dimmer text, ignoring the colour passed in.
     * Enabled buttons use alpha 226 and disabled ones 188.
     */
    private void drawButton(Canvas canvas, RectF rect, String label, String subLabel, int color, boolean enabled) {
        int fill = enabled ? color : Color.rgb(47, 51, 66);
        drawPanel(canvas, rect, Color.argb(enabled ? 226 : 188, Color.red(fill), Color.green(fill), Color.blue(fill)),
                enabled ? Color.rgb(242, 193, 78) : Color.rgb(92, 96, 112));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setColor(enabled ? Color.WHITE : Color.rgb(165, 170, 185));
        // The 16-unit text is used only for buttons taller than 46dp. Smaller buttons use 14 so
        // the label fits.
        textPaint.setTextSize(dp(rect.height() > dp(46) ? 16 : 14));
        // With no sub-label, the label is roughly centred, its baseline 5dp below the middle. With
        // a sub-label, the label rises to 44% of the height and the sub-label sits 10dp above the
        // bottom edge.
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
     * Draw order is shadow, fill, then outline. The shadow is offset by 3dp right and 4–5dp down
     * and is written into reusableRect2, so rect must not be reusableRect2.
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

    private void drawProgressBar(Canvas canvas, RectF rect, float progress, int color) {
        // The progress is clamped again here, so callers may pass any value. 0 gives an empty bar
        // and 1 gives a full one.
        float clamp = clamp(progress, 0f, 1f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(156, 0, 0, 0));
        // A corner radius of half the height gives pill-shaped ends.
        canvas.drawRoundRect(rect, rect.height() * 0.5f, rect.height() * 0.5f, paint);
        // The arguments are read before set() runs, so rect may itself be reusableRect2.
        reusableRect2.set(rect.left, rect.top, rect.left + rect.width() * clamp, rect.bottom);
        paint.setColor(color);
        canvas.drawRoundRect(reusableRect2, rect.height() * 0.5f, rect.height() * 0.5f, paint);
    }

    private void drawDim(Canvas canvas, int alpha) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(alpha, 0, 0, 0));
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
    }

    /**
     * The shadow is drawn first, offset by 1.7dp and 2dp, and then the pen's own colour is
     * restored. Callers therefore keep the colour they set for the next draw.
     */
    private void drawTextWithShadow(Canvas canvas, String text, float x, float y, Paint pen, int shadowColor) {
        int original = pen.getColor();
        pen.setColor(shadowColor);
        canvas.drawText(text, x + dp(1.7f), y + dp(2), pen);
        pen.setColor(original);
        canvas.drawText(text, x, y, pen);
    }

    private void drawFallbackSpikes(Canvas canvas, RectF rect, boolean fromLeft) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(190, 196, 211));
        int count = 3;
        // The rectangle is split into three equal slots. Each spike starts 12% into its slot and
        // is 78% of the slot tall, leaving a 10% gap before the next one. For example, a 90px
        // height gives 30px slots and 23.4px spikes.
        float step = rect.height() / count;
        for (int i = 0; i < count; i++) {
            float top = rect.top + i * step + step * 0.12f;
            float bottom = top + step * 0.78f;
            reusablePath.reset();
            // fromLeft spikes have their base on the left edge and point right. Otherwise the base
            // is on the right edge and the spikes point left.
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

    private void drawFallbackBlock(Canvas canvas, RectF rect) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(78, 84, 98));
        canvas.drawRoundRect(rect, dp(8), dp(8), paint);
        paint.setColor(Color.rgb(57, 62, 76));
        // The inner face is inset by 12% on every side, so it covers 76% of each dimension.
        reusableRect2.set(rect.left + rect.width() * 0.12f, rect.top + rect.height() * 0.12f,
                rect.right - rect.width() * 0.12f, rect.bottom - rect.height() * 0.12f);
        canvas.drawRoundRect(reusableRect2, dp(6), dp(6), paint);
        strokePaint.setStrokeWidth(dp(2));
        strokePaint.setColor(Color.rgb(24, 29, 43));
        canvas.drawRoundRect(rect, dp(8), dp(8), strokePaint);
        paint.setColor(Color.argb(110, 255, 255, 255));
        // The two highlight dots sit 26% and 25% in from opposite corners, diagonal to each other.
        canvas.drawCircle(rect.left + rect.width() * 0.26f, rect.top + rect.height() * 0.25f, dp(2.5f), paint);
        canvas.drawCircle(rect.right - rect.width() * 0.26f, rect.bottom - rect.height() * 0.25f, dp(2.5f), paint);
    }
}
