/*
 * Plays level runs through the view. It checks climbing and spawning, wall switches with a
 * buffered tap, coin pickups saved at once, and combos from near misses. It also checks what
 * completing a level saves and unlocks, up to the last level, which leads to the endless tower.
 */
package com.prirevik.ninjaescalador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class LevelRunTest extends GameTestBase {

    @Test
    public void aRunClimbsSpawnsAndSwitchesWallsOnTaps() {
        launch();
        tap("menuPlayButton");
        // About 3.3 s of frames climbs past 5 m and spawns at least one object.
        frames(100);
        assertEquals("PLAYING", screen());
        assertTrue((float) get("distanceMeters") > 5f);
        assertFalse(this.<List<?>>get("obstacles").isEmpty());

        // Clearing the obstacles keeps a spawned hazard from ending the run during the switches.
        this.<List<?>>get("obstacles").clear();
        tap(360, 900);
        assertTrue(get("switching"));
        frames(10);
        assertEquals("RIGHT", get("side").toString());

        // A second tap during the jump is kept and played on landing.
        tap(360, 900);
        frames(6);
        tap(360, 900);
        assertTrue(get("inputBuffered"));
        // Twenty frames cover the jump back left and the buffered jump after it, so the player
        // lands on the right wall and the switch is over.
        frames(20);
        assertEquals("RIGHT", get("side").toString());
        assertFalse(get("switching"));
    }

    @Test
    public void aCoinAddsToTheRunAndTheSavedWallet() {
        prefs().edit().putInt("wallet_coins", 10).commit();
        launch();
        tap("menuPlayButton");
        frames(1);
        // 20 px above the player's y, the coin overlaps the hitbox on the next frame.
        place(Obstacle.Type.COIN, (float) get("playerY") - 20f);
        frames(1);

        assertEquals(1, (int) get("runCoins"));
        // The coin is saved during the run: the wallet goes from 10 to 11 and the lifetime total
        // from 0 to 1.
        assertEquals(11, prefs().getInt("wallet_coins", 0));
        assertEquals(1, prefs().getInt("total_coins", 0));
    }

    @Test
    public void nearMissesAndPassedHazardsBuildTheCombo() {
        launch();
        tap("menuPlayButton");
        frames(2);
        hazardJustBelowPlayer();
        frames(1);

        assertEquals("PLAYING", screen());
        // One frame counts both the near miss and the pass, taking the combo from 0 to 2.
        assertEquals(2, (int) get("combo"));
        assertTrue(shows("+NEAR x1"));
    }

    @Test
    public void reachingTheTargetCompletesTheLevelAndNextStartsTheFollowingOne() {
        launch();
        tap("menuPlayButton");
        frames(1);
        set("distanceMeters", (float) get("levelTargetMeters") - 0.01f);
        frames(1);

        assertEquals("LEVEL_COMPLETE", screen());
        // Level 1's reward is 45 plus 8 for the level, with no combo part, since the best combo is
        // 0.
        assertEquals(45 + 8, (int) get("levelRewardCoins"));
        // 169 m also unlocks the 100 m achievement, paid with the level's reward.
        assertEquals(53 + 80, prefs().getInt("wallet_coins", 0));
        assertEquals(2, prefs().getInt("unlocked_level", 0));
        assertEquals(1, prefs().getInt("completed_levels", 0));
        assertEquals(1, prefs().getInt("games_played", 0));

        tap("nextLevelButton");
        assertEquals("PLAYING", screen());
        assertEquals(2, (int) get("runLevel"));
    }

    @Test
    public void menuFromACompletedLevelSelectsTheNextOne() {
        launch();
        tap("menuPlayButton");
        reachTheTarget();

        tap("completeMenuButton");
        assertEquals("MENU", screen());
        assertEquals(2, (int) get("selectedLevel"));
    }

    @Test
    public void theTargetGrowsWithTheLevelAndTheRewardCapsItsComboPart() {
        prefs().edit().putInt("unlocked_level", 10).commit();
        launch();
        for (int i = 0; i < 9; i++) tap("levelRightButton");
        tap("menuPlayButton");
        assertEquals(543f, (float) get("levelTargetMeters"), 0.001f);

        set("bestRunCombo", 50);
        reachTheTarget();
        // With a best combo of 50 the combo part stops at 160, and the level part is 10 times 8.
        assertEquals(45 + 80 + 160, (int) get("levelRewardCoins"));
    }

    @Test
    public void replayingAnOlderLevelUnlocksNothing() {
        prefs().edit().putInt("unlocked_level", 5).commit();
        launch();
        tap("menuPlayButton");
        reachTheTarget();

        assertEquals("LEVEL_COMPLETE", screen());
        // Completing level 1 with level 5 already unlocked leaves the unlock at 5.
        assertEquals(5, prefs().getInt("unlocked_level", 0));
    }

    @Test
    public void theLastLevelUnlocksNoFurtherAndLeadsToTheEndlessTower() {
        prefs().edit().putInt("unlocked_level", 80).commit();
        launch();
        for (int i = 0; i < 79; i++) tap("levelRightButton");
        tap("menuPlayButton");
        assertEquals(80, (int) get("runLevel"));
        reachTheTarget();

        assertEquals(80, prefs().getInt("unlocked_level", 0));
        // completed_levels becomes 80 after a single run of level 80, so it holds the highest
        // level completed rather than a count.
        assertEquals(80, prefs().getInt("completed_levels", 0));
        tap("nextLevelButton");
        assertEquals("ENDLESS", get("runMode").toString());
    }
}
