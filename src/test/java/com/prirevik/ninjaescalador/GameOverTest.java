/*
 * Drives runs to their end and checks how each one is settled. Best distance, climbed total and
 * game count are saved once, and retry replays the same level from zero. A shield charge absorbs
 * one hazard, and near-miss and pass bonuses count only for the run that earned them.
 */
package com.prirevik.ninjaescalador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class GameOverTest extends GameTestBase {

    @Test
    public void aHazardEndsTheRunWhichIsSettledOnceThenMenu() {
        launch();
        tap("menuPlayButton");
        frames(1);
        set("distanceMeters", 42f);
        hazardOnPlayer();
        frames(1);

        assertEquals("GAME_OVER", screen());
        assertTrue(get("newRecord"));
        assertEquals(42, prefs().getInt("best_distance", 0));
        assertEquals(42, prefs().getInt("total_climbed", 0));
        assertEquals(1, prefs().getInt("games_played", 0));

        // Further frames and leaving for the menu must not settle the run again, so the count
        // stays 1 and the total 42.
        frames(5);
        tap("gameOverHomeButton");
        assertEquals("MENU", screen());
        assertEquals(1, prefs().getInt("games_played", 0));
        assertEquals(42, prefs().getInt("total_climbed", 0));
    }

    @Test
    public void retryRestartsTheSameLevelAndAShorterRunIsNoRecord() {
        // Level 3 is unlocked and the best is 40 m, more than a run that dies after two frames
        // climbs.
        prefs().edit().putInt("unlocked_level", 3).putInt("best_distance", 40).commit();
        launch();
        tap("levelRightButton");
        tap("levelRightButton");
        tap("menuPlayButton");
        dieInARun();
        assertFalse(get("newRecord"));

        tap("retryButton");
        assertEquals("PLAYING", screen());
        assertEquals("LEVEL", get("runMode").toString());
        assertEquals(3, (int) get("runLevel"));
        assertEquals(0f, (float) get("distanceMeters"), 0f);
        assertEquals(40, prefs().getInt("best_distance", 0));
    }

    @Test
    public void aShieldAbsorbsOneHitAndRemovesThatHazard() {
        prefs().edit().putInt("upgrade_shield", 1).commit();
        launch();
        tap("menuPlayButton");
        assertEquals(1, (int) get("shieldCharges"));
        frames(1);
        Obstacle hazard = hazardOnPlayer();
        frames(1);

        assertEquals("PLAYING", screen());
        assertEquals(0, (int) get("shieldCharges"));
        frames(1);
        // The absorbed hazard is gone a frame later, and a second hazard with no charge left ends
        // the run.
        assertFalse(this.<List<?>>get("obstacles").contains(hazard));

        hazardOnPlayer();
        frames(1);
        assertEquals("GAME_OVER", screen());
    }

    @Test
    public void theScoreKeepsTheRunsNearMissAndPassBonusesAndANewRunStartsWithout() {
        launch();
        tap("menuPlayButton");
        frames(2);
        hazardJustBelowPlayer();
        frames(6);
        dieInARun();
        // A near miss at combo 1 (18 + 4) and a pass at combo 2 (12 * 2).
        assertEquals(scoreWithoutBonuses() + 22 + 24, (int) get("runScore"));

        tap("retryButton");
        dieInARun();
        assertEquals(scoreWithoutBonuses(), (int) get("runScore"));
    }

    /**
     * 10 points a metre rounded, 35 a coin and 20 a step of the best combo; 3.4 m, 2 coins and
     * combo 1 give 34 + 70 + 20 = 124.
     */
    private int scoreWithoutBonuses() {
        return Math.round((float) get("distanceMeters") * 10.0f) + ((int) get("runCoins") * 35)
                + ((int) get("bestRunCombo") * 20);
    }
}
