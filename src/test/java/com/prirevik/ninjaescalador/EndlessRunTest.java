/*
 * Starts the endless tower from the menu and checks its opening speed, and that a distance far
 * beyond any level target does not end the run.
 */
package com.prirevik.ninjaescalador;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EndlessRunTest extends GameTestBase {

    @Test
    public void theEndlessTowerHasNoFinishAndStartsAtLeastAsHardAsLevelEight() {
        launch();
        tap("menuEndlessButton");

        assertEquals("PLAYING", screen());
        assertEquals("ENDLESS", get("runMode").toString());
        // Starting speed is 238 dp/s plus 3.2 dp/s a difficulty point, here 8, at density 2.
        assertEquals(2 * (238f + 8 * 3.2f), (float) get("speedPixelsPerSecond"), 0.01f);

        frames(1);
        set("distanceMeters", 5000f);
        frames(1);
        assertEquals("PLAYING", screen());
    }
}
