package com.prirevik.ninjaescalador;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

public class GameView extends View {
    private float ambientTime;
    private float deathAnimTime;
    private float landingSquashTime;
    private float magnetTimer;
    private SpriteFrame[] ninjaClimbLeftFrames;
    private SpriteFrame[] ninjaClimbRightFrames;
    private SpriteFrame ninjaDead;
    private SpriteFrame ninjaHit;
    private SpriteFrame ninjaJumpLeftToRight;
    private SpriteFrame ninjaJumpRightToLeft;
    private SpriteFrame ninjaLeft;
    private SpriteFrame ninjaRight;
    private Bitmap ninjaShadow;
    private float playerAnimTime;
    private float playerX;
    private float playerY;
    private int shieldCharges;
    private float slowTimer;
    private float switchDuration;
    private float switchStartX;
    private float switchTargetX;
    private float switchTime;
    private boolean switching;
    private int viewWidth;
    private float wallWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final RectF reusableRect = new RectF();
    private final RectF reusableRect2 = new RectF();
    private Screen screen = Screen.MENU;
    private Side side = Side.LEFT;
    private Side targetSide = Side.LEFT;
    private float deathSpinDirection = 1f;

    private static class SpriteFrame {
        final Bitmap bitmap;
        final Rect srcRect;

        SpriteFrame(Bitmap bitmap, Rect srcRect) {
            this.bitmap = bitmap;
            this.srcRect = srcRect;
        }

        boolean isValid() {
            return bitmap != null && srcRect != null && !srcRect.isEmpty();
        }
    }

    private enum Side {
        LEFT,
        RIGHT
    }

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

    private void drawPowerBubble(Canvas canvas, RectF rect, int color, String letter) {
        // The halo reaches 0.82 of the bubble's width, so it extends well past the bubble edge.
        // The shader is cleared before the solid fill, or the fill would draw the gradient
        // instead.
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
        // The baseline is pushed down by 0.17 of the height so the letter appears vertically
        // centred; drawText places text on its baseline, not its middle.
        drawTextWithShadow(canvas, letter, rect.centerX(), rect.centerY() + rect.height() * 0.17f, textPaint, Color.argb(80, 0, 0, 0));
    }

    private void drawPlayer(Canvas canvas) {
        float lift = getJumpLift();
        float bob = !switching && screen == Screen.PLAYING ? (float) Math.sin(playerAnimTime * 14f) * dp(1.6f) : 0f;
        // Death drop grows with the square of deathAnimTime and is capped at 58dp. At 96dp per
        // second squared the cap is reached near 0.78s, so later frames keep the body at that
        // offset.
        float deathFall = screen == Screen.GAME_OVER ? Math.min(dp(58), deathAnimTime * deathAnimTime * dp(96)) : 0f;
        float h = getPlayerVisualHeight() * (switching ? 1.05f : 1f);
        float w = getPlayerVisualWidth(h);
        float py = playerY - lift + bob + deathFall;
        RectF body = reusableRect;
        // During a jump or after death the body is centred on playerX, because the switch logic
        // and the death fall move the player freely, away from the wall anchor.
        if (switching || screen == Screen.GAME_OVER) {
            body.set(playerX - w * 0.5f, py - h * 0.5f, playerX + w * 0.5f, py + h * 0.5f);
        } else {
            float left = getAnchoredSpriteLeft(side, w);
            body.set(left, py - h * 0.5f, left + w, py + h * 0.5f);
            // When clinging to a wall, the sprite's horizontal position comes from the wall anchor
            // rather than playerX. playerX is then rewritten to match, so a jump that starts from
            // it begins where the sprite was actually drawn.
            playerX = body.centerX();
        }

        drawPlayerShadow(canvas, body);

        if (!switching && screen != Screen.GAME_OVER && screen != Screen.LEVEL_COMPLETE) {
            drawWallContactAura(canvas, side, body);
        }

        if (shieldCharges > 0) {
            // The shield glow fades from its centre to transparent. The shader must be cleared
            // afterwards, because the shared paint is reused for solid fills.
            paint.setShader(new RadialGradient(body.centerX(), body.centerY(), h * 0.5f, Color.argb(32, 96, 205, 255), 0, Shader.TileMode.CLAMP));
            canvas.drawCircle(body.centerX(), body.centerY(), h * 0.5f, paint);
            paint.setShader(null);
            strokePaint.setStrokeWidth(dp(1.4f));
            strokePaint.setColor(Color.argb(82, 96, 205, 255));
            // Each power-up ring pulses at its own rate: shield at 7, magnet at 9 and slow at 6.
            // This keeps rings that overlap visibly apart.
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

        float rotation = getPlayerRotation();
        SpriteFrame sprite = getCurrentPlayerFrame();
        // The drawn ninja stands in whenever the current frame is missing or has no usable bitmap
        // or source area.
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

    private SpriteFrame getCurrentPlayerFrame() {
        if (screen == Screen.GAME_OVER) {
            // The hit pose shows for the first 0.22s of the death animation, then the dead pose.
            // If ninjaHit is null the dead pose is used from the start, and a null ninjaDead sends
            // drawPlayer to the drawn fallback.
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

    private void drawSpriteJumpAfterimages(Canvas canvas, SpriteFrame sprite) {
        // switchDuration is used as a divisor here with no guard, unlike drawJumpingCanvasNinja,
        // which floors it at 0.001. The clamp keeps progress in 0..1 in either case.
        float progress = clamp(switchTime / switchDuration, 0f, 1f);
        for (int i = 1; i <= 2; i++) {
            // Each afterimage trails the jump by 0.15 of its progress per step, and the result is
            // clamped at 0. Early in the jump both ghosts therefore sit at the start position
            // rather than behind it. The first ghost uses alpha 58 and the second alpha 30.
            float tail = clamp(progress - i * 0.15f, 0f, 1f);
            float eased = easeInOutCubic(tail);
            float x = switchStartX + (switchTargetX - switchStartX) * eased;
            float y = playerY - (float) Math.sin(tail * Math.PI) * dp(26);
            // Ghosts are 4% and 8% shorter than the jumping body, which itself is drawn at 1.05
            // times normal height.
            float h = getPlayerVisualHeight() * 1.05f * (1f - i * 0.04f);
            float w = getPlayerVisualWidth(h);
            reusableRect2.set(x - w * 0.5f, y - h * 0.5f, x + w * 0.5f, y + h * 0.5f);
            float tilt = (targetSide == Side.RIGHT ? 1f : -1f) * (4f + (float) Math.sin(tail * Math.PI) * 5f);
            drawSpriteFrameRotated(canvas, sprite, reusableRect2, tilt, i == 1 ? 58 : 30);
        }
    }

    /**
     * Rotates about the target's centre, then draws the frame's source rect scaled into the
     * target. save and restore keep the rotation from leaking into later draws.
     */
    private void drawSpriteFrameRotated(Canvas canvas, SpriteFrame sprite, RectF target, float rotation, int alpha) {
        // Any shader left on the shared paint is cleared first, because it would replace the
        // bitmap's own pixels. Alpha is reset to 255 afterwards so later fills on the same paint
        // are not faded.
        paint.setShader(null);
        paint.setAlpha(alpha);
        canvas.save();
        canvas.rotate(rotation, target.centerX(), target.centerY());
        canvas.drawBitmap(sprite.bitmap, sprite.srcRect, target, paint);
        canvas.restore();
        paint.setAlpha(255);
    }

    private float getPlayerRotation() {
        if (screen == Screen.GAME_OVER) {
            // Death spin runs at 210 degrees per second with an extra kick that starts at 18
            // degrees and fades linearly to zero over the first 0.18s. The total is capped at 96
            // degrees, reached near 0.46s, and deathSpinDirection picks the turn direction.
            float spin = Math.min(96f, deathAnimTime * 210f + (deathAnimTime < 0.18f ? (1f - deathAnimTime / 0.18f) * 18f : 0f));
            return spin * deathSpinDirection;
        }

        if (!switching) {
            // When clinging, the body leans a constant 1.4 degrees; it is negative on the left
            // wall and positive on the right.
            return side == Side.LEFT ? -1.4f : 1.4f;
        }

        float progress = clamp(switchTime / switchDuration, 0f, 1f);
        // During a jump the tilt is a base of 3.5 degrees plus up to 6.5 more at mid-arc, giving a
        // peak of 10 degrees at progress 0.5. The sign follows the target side.
        float arcTilt = (float) Math.sin(progress * Math.PI) * 6.5f;
        float direction = targetSide == Side.RIGHT ? 1f : -1f;
        return (3.5f + arcTilt) * direction;
    }

    private void drawClimbingCanvasNinja(Canvas canvas, RectF body, Side climbSide) {
        boolean left = climbSide == Side.LEFT;
        float dir = left ? 1f : -1f;
        // The contact point sits 5dp inside the wall edge on the side being climbed. The torso is
        // offset from it, away from the wall, by 0.38 of the body width.
        float wallX = left ? wallWidth + dp(5) : viewWidth - wallWidth - dp(5);
        float cx = wallX + body.width() * dir * 0.38f;
        float cy = body.centerY();
        float climbCycle = playerAnimTime * 13.4f;
        float pull = (float) Math.sin(climbCycle);
        float hang = (float) Math.cos(climbCycle);
        float bodyBob = (float) Math.sin(climbCycle * 0.5f) * body.height() * 0.035f;
        // landingPop runs from 0 up to landingSquashTime / 0.105, so it reaches 1 only once
        // landingSquashTime is 0.105 or more. It widens the torso by up to 5% and shortens it by
        // up to 2.5%.
        float landingPop = landingSquashTime > 0f ? landingSquashTime / 0.105f : 0f;
        float tilt = (left ? -7.5f : 7.5f) + hang * 1.6f;

        canvas.save();
        canvas.rotate(tilt, cx, cy);

        float headX = cx - body.width() * dir * 0.10f;
        float headY = cy - body.height() * 0.30f + bodyBob;
        float bodyTopY = cy - body.height() * 0.14f + bodyBob;
        float waistY = cy + body.height() * 0.18f + bodyBob;

        // The hands and feet move in opposite phase through pull. When one hand goes up the other
        // goes down, and the feet move the opposite way to the hands.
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

    private void drawJumpingCanvasNinja(Canvas canvas, RectF body, Side fromSide, Side toSide, float tilt, int alpha) {
        float dir = toSide == Side.RIGHT ? 1f : -1f;
        float cx = body.centerX();
        float cy = body.centerY();
        // switchDuration is floored at 0.001 so that a zero duration cannot divide by zero.
        float progress = clamp(switchTime / Math.max(0.001f, switchDuration), 0f, 1f);
        float air = (float) Math.sin(progress * Math.PI);
        // At mid-arc the torso stretches 12% wider and is divided by the same factor in height,
        // giving 1.12 wide and about 0.89 tall.
        float stretch = 1f + air * 0.12f;
        canvas.save();
        canvas.rotate(tilt, cx, cy);
        // The alpha set here stays on both shared paints for every part drawn below, and is reset
        // to 255 before returning. Calls to setColor inside reset alpha to that colour's own
        // value.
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

    private void drawDeadCanvasNinja(Canvas canvas, RectF body, float tilt) {
        float dir = deathSpinDirection >= 0f ? 1f : -1f;
        canvas.save();
        canvas.rotate(tilt, body.centerX(), body.centerY());
        // The dead pose reuses the jumping body facing away from the current wall. It passes a
        // tilt of 0 because the rotation is already applied above, then draws the head a second
        // time with its last argument set to true.
        drawJumpingCanvasNinja(canvas, body, side, side == Side.LEFT ? Side.RIGHT : Side.LEFT, 0f, 255);
        drawHead(canvas, body.centerX() - body.width() * dir * 0.05f, body.centerY() - body.height() * 0.30f, body.width() * 0.21f, dir, true);
        paint.setColor(Color.argb(170, 167, 139, 250));
        canvas.drawCircle(body.centerX() + dir * body.width() * 0.22f, body.top + body.height() * 0.06f, body.width() * 0.045f, paint);
        canvas.restore();
    }

    private void drawLimb(Canvas canvas, float sx, float sy, float mx, float my, float ex, float ey, int color, float strokeWidth) {
        // Each limb is drawn as a dark outline 4dp wider than the limb, then the limb in its
        // colour, then a thin pale highlight between the midpoints of its two segments. The
        // highlight is at least 1.3dp wide.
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

}
