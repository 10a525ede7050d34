/*
 * Checks that an achievement already earned before a run is paid into the wallet when that run
 * ends. The payment sets its bit in the saved reward mask, and a later run pays nothing for it.
 */
package com.prirevik.ninjaescalador;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AchievementsTest extends GameTestBase {

    @Test
    public void anUnlockedAchievementPaysOnceWhenARunSettles() {
        prefs().edit().putInt("best_distance", 150).commit();
        launch();
        tap("menuAchievementButton");
        assertEquals("ACHIEVEMENTS", screen());
        tap("backButton");

        tap("menuPlayButton");
        dieInARun();
        assertEquals(80, prefs().getInt("wallet_coins", 0));
        // Bit 0 marks this achievement as paid, so the retried run below adds 0 coins.
        assertEquals(1L, prefs().getLong("achievement_reward_mask", 0L));
        assertEquals(80, (int) get("lastAchievementCoins"));

        tap("retryButton");
        dieInARun();
        assertEquals(80, prefs().getInt("wallet_coins", 0));
        assertEquals(0, (int) get("lastAchievementCoins"));
    }
}
