package com.prirevik.ninjaescalador;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import java.util.ArrayList;

public class GameView extends View {

    /**
     * These are the UI states. Only PLAYING shows the speed lines.
     */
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

    private final ArrayList<Obstacle> obstacles = new ArrayList<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /**
     * The shared rects and path are reset before every use to avoid allocating in the draw loop.
     * Nested draw helpers overwrite them, so callers must not rely on their contents after a call.
     */
    private final RectF reusableRect = new RectF();
    private final RectF reusableRect2 = new RectF();
    private final Path reusablePath = new Path();

    private Bitmap spikesLeft;
    private Bitmap spikesRight;
    private Bitmap stoneBlock;
    private Bitmap coinBitmap;

    private Screen screen = Screen.MENU;

    private float wallWidth;
    private float worldSpeedPixelsPerSecond;
    private int viewWidth;
    private int viewHeight;
    private float ambientTime;

    private void drawSpeedLines(Canvas canvas, float scroll) {
        if (screen != Screen.PLAYING) return;
        // t ramps from 0 at 300dp/s to 1 at 920dp/s of world speed. For example, at 610dp/s t is
        // 310/620, which is 0.5, giving an alpha of 35 + 65 × 0.5, about 67.
        float t = clamp((worldSpeedPixelsPerSecond - dp(300f)) / dp(620f), 0f, 1f);
        // Below about 2% intensity the lines would be nearly invisible, so drawing them is
        // skipped.
        if (t <= 0.02f) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb((int) (35 + 65 * t), 244, 239, 230));
        // Wrapping the scroll by the 120dp period keeps the start offset bounded. This stops line
        // placement from jumping as the scroll value grows.
        float offset = (scroll * 2.1f) % dp(120f);
        for (int i = 0; i < 8; i++) {
            // The eight lanes sit between the walls at 12%, 23%, and so on up to 89% of the inner
            // width.
            float x = wallWidth + (viewWidth - wallWidth * 2f) * (0.12f + i * 0.11f);
            for (float y = -dp(120f) + offset + i * dp(34f); y < viewHeight + dp(80f); y += dp(155f)) {
                reusableRect2.set(x, y, x + dp(2.1f + t * 2f), y + dp(34f + t * 30f));
                canvas.drawRoundRect(reusableRect2, dp(2f), dp(2f), paint);
            }
        }
    }

    private void drawWall(Canvas canvas, float left, float width, float scroll, boolean isLeftWall) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(35, 44, 66));
        canvas.drawRect(left, 0, left + width, viewHeight, paint);

        float brickH = dp(45f);
        float brickW = width * 0.58f;
        strokePaint.setStrokeWidth(dp(1.05f));
        strokePaint.setColor(Color.rgb(22, 27, 42));
        // The loop starts one brick above the scroll position and ends one brick below the view,
        // so partial rows at both edges are covered. Scroll is not wrapped here, so very large
        // scroll values make the first rows start far above the screen.
        for (float y = -brickH + scroll; y < viewHeight + brickH; y += brickH) {
            // The parity is taken from the row index relative to scroll, so a given row keeps its
            // half-brick offset as it scrolls instead of flickering when the loop start moves.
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
        // The timber studs scroll at 1.4 times the wall speed, and the pegs at 1.15 times, to give
        // a parallax effect.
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
            // The second peg of each pair is nudged 8dp toward the wall interior and 30dp down,
            // giving a staggered foothold.
            reusableRect.offset(isLeftWall ? -dp(8f) : dp(8f), dp(30f));
            canvas.drawRoundRect(reusableRect, dp(4f), dp(4f), paint);
            canvas.drawRoundRect(reusableRect, dp(4f), dp(4f), strokePaint);
        }
    }

    private void drawCenterBricks(Canvas canvas, float scroll) {
        float brickH = dp(54f);
        // The center bricks are at least 54dp wide. Otherwise about 4.8 of them span the gap
        // between the walls.
        float brickW = Math.max(dp(54f), (viewWidth - wallWidth * 2f) / 4.8f);
        strokePaint.setStrokeWidth(dp(0.8f));
        strokePaint.setColor(Color.argb(86, 0, 0, 0));
        for (float y = -brickH + scroll * 0.72f; y < viewHeight + brickH; y += brickH) {
            // The parity uses the full scroll even though rows move at 0.72 of it, so the stagger
            // pattern drifts relative to the rows rather than staying fixed per row.
            boolean offset = ((int) ((y - scroll) / brickH) & 1) == 0;
            for (float x = wallWidth - (offset ? brickW * 0.5f : 0); x < viewWidth - wallWidth + brickW; x += brickW) {
                reusableRect.set(x + dp(1f), y + dp(1f), x + brickW - dp(1f), y + brickH - dp(1f));
                paint.setColor(Color.argb(64, 47, 57, 79));
                canvas.drawRoundRect(reusableRect, dp(5f), dp(5f), paint);
                canvas.drawRoundRect(reusableRect, dp(5f), dp(5f), strokePaint);
            }
        }
    }

    private void drawDecorations(Canvas canvas, float scroll) {
        float ropeH = dp(13f);
        float ropeW = wallWidth * 0.86f;
        // The 152dp modulus matches the loop step, so the pattern repeats seamlessly. The start at
        // -110dp keeps a rope above the top edge visible as it scrolls in.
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

        // The 360dp wrap matches the banner step. The right banner is offset 150dp lower than the
        // left one, so the two sides alternate.
        float bannerStart = -dp(180f) + (scroll * 0.76f) % dp(360f);
        for (float y = bannerStart; y < viewHeight + dp(240f); y += dp(360f)) {
            drawBanner(canvas, wallWidth + dp(18f), y + dp(60f), true);
            drawBanner(canvas, viewWidth - wallWidth - dp(18f), y + dp(210f), false);
        }
    }

    private void drawLantern(Canvas canvas, float x, float y) {
        float glow = 0.75f + 0.25f * (float) Math.sin(ambientTime * 5.5f + x * 0.03f + y * 0.01f);
        // Each lantern allocates a new gradient every frame because the center and alpha change
        // per lantern. The shader must be cleared afterwards, or every later fill with this shared
        // paint would use it.
        paint.setShader(new RadialGradient(x, y, dp(28f), Color.argb((int) (86 * glow), 242, 193, 78), 0, Shader.TileMode.CLAMP));
        canvas.drawCircle(x, y, dp(28f), paint);
        paint.setShader(null);
        paint.setColor(Color.rgb(72, 47, 34));
        reusableRect.set(x - dp(8f), y - dp(11f), x + dp(8f), y + dp(11f));
        canvas.drawRoundRect(reusableRect, dp(3f), dp(3f), paint);
        paint.setColor(Color.rgb(245, 165, 66));
        // Insetting by 3dp on each side turns the 16×22dp frame into a 10×16dp flame.
        reusableRect.inset(dp(3f), dp(3f));
        canvas.drawRoundRect(reusableRect, dp(2f), dp(2f), paint);
    }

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

    private void drawVignette(Canvas canvas) {
        // The gradient radius of 0.72 of the longer side reaches the corners on typical aspect
        // ratios. The center sits slightly below the middle, so the bottom edge darkens less.
        paint.setShader(new RadialGradient(viewWidth * 0.5f, viewHeight * 0.54f, Math.max(viewWidth, viewHeight) * 0.72f,
                Color.TRANSPARENT, Color.argb(142, 0, 0, 0), Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
        paint.setShader(null);
    }

    private void drawObstacles(Canvas canvas) {
        for (Obstacle o : obstacles) {
            // Entries that are neither active nor collected are skipped entirely. A collectible is
            // drawn only while active, so a collected one draws nothing, while a hazard still
            // draws after its collected flag is set.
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
        // o.x is compared with 0.5, so it is treated as a position normalized to view width, not
        // as pixels.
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
                // When the bitmap was not loaded, vector spikes are drawn instead, so a hazard
                // always stays visible.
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

    private void drawStoneBlock(Canvas canvas, RectF r, boolean angry) {
        // An angry block always uses the vector fallback, even when the bitmap exists.
        if (stoneBlock != null && !angry) canvas.drawBitmap(stoneBlock, null, r, null); else drawFallbackBlock(canvas, r);
    }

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

    private void drawHorizontalTrap(Canvas canvas, RectF r, boolean left) {
        // The corner radius is at least 8dp, so very thin traps still look rounded. Thicker traps
        // become pill-shaped at half their height.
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
        // The mount cap sits on the wall end of the trap: the left edge for left-side traps and
        // the right edge otherwise.
        reusableRect.set(left ? r.left - dp(8f) : r.right - dp(18f), r.top - dp(10f), left ? r.left + dp(18f) : r.right + dp(8f), r.bottom + dp(10f));
        paint.setColor(Color.rgb(47, 57, 79));
        canvas.drawRoundRect(reusableRect, dp(6f), dp(6f), paint);
        strokePaint.setStrokeWidth(dp(2f));
        strokePaint.setColor(Color.rgb(242, 193, 78));
        canvas.drawRoundRect(reusableRect, dp(6f), dp(6f), strokePaint);
    }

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
        // The eight vertices alternate between the full radius and 28% of it, 45° apart, which
        // gives a four-pointed star.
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

    private void drawFireJet(Canvas canvas, RectF r, boolean left) {
        // The pulse ranges from 0.6 to 1.0, so the flame lips flare beyond the bounds by up to 18%
        // of the height.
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

    private void drawElectricOrb(Canvas canvas, RectF r, float phase) {
        float cx = r.centerX();
        float cy = r.centerY();
        float radius = r.width() * 0.45f;
        // The core radius oscillates between 56% and 100% of the base radius.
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
            // Four sparks sit 90° apart and rotate more slowly than the core pulse. Each spans
            // from 0.75 to 1.45 of the radius.
            float a = ambientTime * 4.0f + phase + i * (float) Math.PI * .5f;
            canvas.drawLine(cx + (float) Math.cos(a) * radius * .75f, cy + (float) Math.sin(a) * radius * .75f,
                    cx + (float) Math.cos(a) * radius * 1.45f, cy + (float) Math.sin(a) * radius * 1.45f, strokePaint);
        }
    }

    private void drawCollectible(Canvas canvas, Obstacle o) {
        // The size pulses by ±8%. The phase depends on y, so neighbouring coins do not beat in
        // sync.
        float pulse = 1f + 0.08f * (float) Math.sin(ambientTime * 8f + o.y * 0.03f);
        float cx = o.bounds.centerX();
        float cy = o.bounds.centerY();
        // The draw square is centred on the bounds and sized from o.size rather than from the
        // bounds. An unknown type leaves the rectangle set but draws nothing.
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

}
