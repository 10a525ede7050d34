/*
 * Changes saved values through play, closes the activity as the system does, relaunches, and
 * checks that each listed field of the view comes back equal.
 */
package com.prirevik.ninjaescalador;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import org.junit.Test;

public class SavedProgressTest extends GameTestBase {

    /**
     * View fields restored from the saved preferences on launch; each must survive the relaunch
     * unchanged.
     */
    private static final String[] SAVED = {"bestDistance", "walletCoins", "totalCoins",
            "totalClimbed", "gamesPlayed", "unlockedLevel", "completedLevels", "maxComboEver",
            "shieldUpgrade", "magnetUpgrade", "fortuneUpgrade", "timeUpgrade",
            "missionClaimedMask", "achievementRewardMask"};

    @Test
    public void progressSurvivesClosingAndReopeningTheGame() {
        prefs().edit().putInt("wallet_coins", 500).putInt("games_played", 2).commit();
        launch();
        tap("menuShopButton");
        // Button 1 buys the magnet's first level with part of the 500 coins.
        tap(this.<RectF[]>get("shopBuyButtons")[1]);
        tap("backButton");
        tap("menuPlayButton");
        set("bestRunCombo", 3);
        reachTheTarget();
        tap("completeMenuButton");
        tap("menuMissionButton");
        // Two games saved before plus this run make three, which completes mission 0.
        tap(this.<RectF[]>get("missionClaimButtons")[0]);

        Object[] before = new Object[SAVED.length];
        for (int i = 0; i < SAVED.length; i++) before[i] = get(SAVED[i]);
        assertEquals(1, (int) get("magnetUpgrade"));
        assertEquals(2, (int) get("unlockedLevel"));
        assertEquals(1L, (long) get("missionClaimedMask"));
        close();

        launch();
        for (int i = 0; i < SAVED.length; i++) assertEquals(SAVED[i], before[i], get(SAVED[i]));
    }
}
