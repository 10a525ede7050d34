/*
 * Buys upgrades in the shop and checks their rising prices, the five-level cap and the refusal
 * when coins are short. It also checks how upgrade levels strengthen the shield, magnet, slow-time
 * and coin power-ups in a run.
 */
package com.prirevik.ninjaescalador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Test;

import java.util.List;

public class ShopTest extends GameTestBase {

    private RectF buy(int upgrade) {
        return this.<RectF[]>get("shopBuyButtons")[upgrade];
    }

    @Test
    public void upgradesCostMoreEachLevelUpToFive() {
        prefs().edit().putInt("wallet_coins", 5000).commit();
        launch();
        tap("menuShopButton");
        assertEquals("SHOP", screen());

        tap(buy(0));
        assertEquals(5000 - 150, prefs().getInt("wallet_coins", 0));
        assertEquals(1, prefs().getInt("upgrade_shield", 0));
        // Levels 2 to 5 cost 350, 710, 1230 and 1910, so five levels take 4350 of the 5000 coins.
        for (int i = 0; i < 4; i++) tap(buy(0));
        assertEquals(5000 - (150 + 350 + 710 + 1230 + 1910), prefs().getInt("wallet_coins", 0));
        assertEquals(5, prefs().getInt("upgrade_shield", 0));

        // A sixth buy is refused and leaves 650 coins and level 5.
        tap(buy(0));
        assertTrue(shows("MEJORA AL MÁXIMO"));
        assertEquals(650, (int) get("walletCoins"));
        assertEquals(5, (int) get("shieldUpgrade"));
    }

    @Test
    public void shortCoinsBuyNothing() {
        // 179 coins fall short of the first fortune level, so nothing is bought.
        prefs().edit().putInt("wallet_coins", 179).commit();
        launch();
        tap("menuShopButton");
        tap(buy(2));

        assertTrue(shows("FALTAN MONEDAS"));
        assertEquals(179, (int) get("walletCoins"));
        assertEquals(0, (int) get("fortuneUpgrade"));
    }

    @Test
    public void powerUpsActAndUpgradesStrengthenThem() {
        prefs().edit().putInt("upgrade_shield", 5).putInt("upgrade_magnet", 2)
                .putInt("upgrade_fortune", 2).putInt("upgrade_time", 2).commit();
        launch();
        tap("menuPlayButton");
        // Shield level 5 starts the run with 2 charges, and the shield pickup below adds a third.
        assertEquals(2, (int) get("shieldCharges"));
        frames(1);

        float playerY = get("playerY");
        place(Obstacle.Type.MAGNET, playerY - 20f);
        place(Obstacle.Type.SLOW_TIME, playerY - 20f);
        place(Obstacle.Type.SHIELD, playerY - 20f);
        frames(1);
        // Each upgrade level adds 1.35 s to the magnet's 6 s and 0.95 s to slow time's 4.1 s.
        assertEquals(6.0f + 2 * 1.35f, (float) get("magnetTimer"), 0.001f);
        assertEquals(4.1f + 2 * 0.95f, (float) get("slowTimer"), 0.001f);
        assertEquals(3, (int) get("shieldCharges"));
        frames(1);
        // While slowed, the world scrolls at 0.58 of the climb speed.
        assertEquals(0.58f * (float) get("speedPixelsPerSecond"), (float) get("worldSpeedPixelsPerSecond"), 0.01f);

        // 360 px away: beyond the magnet's bare 310 px, within its upgraded 470 px.
        Obstacle far = place(Obstacle.Type.COIN, playerY - 300f);
        far.x += 200f;
        far.bounds.offset(200f, 0f);
        float x = far.x;
        frames(1);
        assertTrue(far.x < x);

        List<Obstacle> obstacles = get("obstacles");
        Obstacle coin = null;
        for (int i = 0; i < 200 && coin == null; i++) {
            obstacles.clear();
            set("spawnAccumulator", Float.MAX_VALUE);
            frames(1);
            for (Obstacle o : obstacles) if (o.type == Obstacle.Type.COIN) coin = o;
        }
        assertEquals(3, coin.value);
    }
}
