/*
 * Pauses a run from its button and checks that frames then hold the distance still. Continue,
 * restart and menu each act on the paused run.
 */
package com.prirevik.ninjaescalador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest extends GameTestBase {

    @Test
    public void pauseHoldsTheRunThenContinueRestartAndMenuActOnIt() {
        launch();
        tap("menuPlayButton");
        frames(10);
        tap("pauseButton");
        assertEquals("PAUSED", screen());
        float distance = get("distanceMeters");
        frames(10);
        // Ten paused frames leave the distance exactly unchanged.
        assertEquals(distance, (float) get("distanceMeters"), 0f);

        tap("continueButton");
        assertEquals("PLAYING", screen());
        frames(3);
        assertTrue((float) get("distanceMeters") > distance);

        tap("pauseButton");
        tap("restartButton");
        assertEquals("PLAYING", screen());
        assertEquals(0f, (float) get("distanceMeters"), 0f);

        frames(10);
        tap("pauseButton");
        tap("pauseMenuButton");
        assertEquals("MENU", screen());
        // One game is counted across the restart and the trip to the menu.
        assertEquals(1, prefs().getInt("games_played", 0));
    }
}
