/*
 * Launches the game as the launcher does and checks that the view fills the content area and the
 * menu shows saved progress. It also checks that frames advance the menu's animation, and that a
 * run paused by the system stays paused after resume.
 */
package com.prirevik.ninjaescalador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class MainActivityTest extends GameTestBase {

    @Test
    public void launcherShowsTheMenuWithSavedProgressAndPausesARunInTheBackground() {
        prefs().edit().putInt("best_distance", 321).putInt("wallet_coins", 77)
                .putInt("unlocked_level", 4).commit();

        assertEquals(MainActivity.class.getName(), launcherIntent().getComponent().getClassName());
        launch();
        View content = controller.get().findViewById(android.R.id.content);
        assertEquals(content.getWidth(), view.getWidth());
        assertEquals(content.getHeight(), view.getHeight());
        assertEquals(720, view.getWidth());
        assertEquals("MENU", screen());
        assertEquals(321, (int) get("bestDistance"));
        assertEquals(77, (int) get("walletCoins"));
        assertEquals(4, (int) get("unlockedLevel"));

        frames(2);
        // ambientTime moves on menu frames too, so the frame loop is running before any run
        // starts.
        assertTrue((float) get("ambientTime") > 0f);

        tap("menuPlayButton");
        assertEquals("PLAYING", screen());
        controller.pause();
        assertEquals("PAUSED", screen());
        controller.resume();
        // Resuming restarts the frame loop but leaves the run on the pause screen until the player
        // continues.
        assertEquals("PAUSED", screen());
    }
}
