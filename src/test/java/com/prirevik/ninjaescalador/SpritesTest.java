/*
 * Loads every sprite field of the view and checks, by pixel colour, that the menu draws its logo
 * panel and a run draws the first climbing frame where the player hangs.
 */
package com.prirevik.ninjaescalador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Canvas drawing write real pixels, so getPixel can read them back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpritesTest extends GameTestBase {

    @Test
    public void everySpriteLoadsAndTheMenuAndARunShowThem() {
        launch();
        for (String name : new String[]{"ninjaClimbLeft1", "ninjaClimbLeft2", "ninjaClimbRight1",
                "ninjaClimbRight2", "ninjaJumpLeftToRight", "ninjaJumpRightToLeft", "ninjaHit",
                "ninjaDead", "ninjaShadow", "spikesLeft", "spikesRight", "stoneBlock", "coinBitmap",
                "logoBitmap", "heartBitmap"}) {
            assertNotNull(name, get(name));
        }
        // The climbing animations are arrays, and every frame in them must be loaded.
        for (String frames : new String[]{"ninjaClimbLeftFrames", "ninjaClimbRightFrames"}) {
            for (Object frame : (Object[]) get(frames)) {
                assertNotNull(frames, frame);
            }
        }

        // The bitmap matches the 720x1280 px test screen, so pixel coordinates equal view
        // coordinates.
        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // The logo panel stands centred at the top of the menu.
        assertEquals(Color.rgb(177, 47, 55), screen.getPixel(360, 191));

        tap("menuPlayButton");
        view.draw(new Canvas(screen));
        // The first climbing frame is drawn where the player hangs.
        float x = get("playerX");
        float y = get("playerY");
        assertEquals(Color.rgb(47, 72, 140), screen.getPixel(Math.round(x), Math.round(y)));
    }
}
