/*
 * Checks mission claims: a done mission pays once and sets its bit in the claimed mask, and a
 * pending one shows a notice and changes nothing.
 */
package com.prirevik.ninjaescalador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Test;

public class MissionsTest extends GameTestBase {

    @Test
    public void aDoneMissionPaysOnceAndAPendingOneRefuses() {
        // Three games played complete mission 0, which pays 90 coins, while mission 3 is still
        // pending.
        prefs().edit().putInt("games_played", 3).commit();
        launch();
        tap("menuMissionButton");
        assertEquals("MISSIONS", screen());
        RectF[] claim = get("missionClaimButtons");

        tap(claim[0]);
        assertEquals(90, prefs().getInt("wallet_coins", 0));
        assertEquals(1L, prefs().getLong("mission_claimed_mask", 0L));
        tap(claim[0]);
        assertEquals(90, (int) get("walletCoins"));

        tap(claim[3]);
        assertTrue(shows("MISIÓN PENDIENTE"));
        assertEquals(90, (int) get("walletCoins"));
        assertEquals(1L, (long) get("missionClaimedMask"));
    }
}
