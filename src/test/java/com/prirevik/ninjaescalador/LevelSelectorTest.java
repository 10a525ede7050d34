/*
 * Checks that the chevrons keep the selection between 1 and the unlocked level, and that the play
 * button and a tap in the menu's middle band both start the selected level.
 */
package com.prirevik.ninjaescalador;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelSelectorTest extends GameTestBase {

    @Test
    public void chevronsMoveTheSelectionWithinTheUnlockedLevelsAndPlayFollowsIt() {
        prefs().edit().putInt("unlocked_level", 3).commit();
        launch();

        // Left from level 1 stays at 1, and three rights from 1 stop at the unlocked 3.
        tap("levelLeftButton");
        assertEquals(1, (int) get("selectedLevel"));
        tap("levelRightButton");
        tap("levelRightButton");
        tap("levelRightButton");
        assertEquals(3, (int) get("selectedLevel"));
        tap("levelLeftButton");
        assertEquals(2, (int) get("selectedLevel"));

        tap("menuPlayButton");
        assertEquals("PLAYING", screen());
        assertEquals("LEVEL", get("runMode").toString());
        assertEquals(2, (int) get("runLevel"));
        assertEquals(135f + 2 * 34f, (float) get("levelTargetMeters"), 0.001f);
    }

    @Test
    public void aTapInTheMenusMiddleBandStartsTheSelectedLevel() {
        prefs().edit().putInt("unlocked_level", 2).commit();
        launch();
        tap("levelRightButton");

        // x 40 lies at the left edge, away from the centred buttons, and 55% of the 1280 px height
        // falls inside the middle band.
        tap(40, 1280 * 0.55f);
        assertEquals("PLAYING", screen());
        assertEquals(2, (int) get("runLevel"));
    }
}
