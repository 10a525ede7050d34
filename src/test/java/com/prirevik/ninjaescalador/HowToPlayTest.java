/*
 * Opens each of the four menu screens from its button, draws a frame on it, and checks that its
 * back button returns to the menu.
 */
package com.prirevik.ninjaescalador;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HowToPlayTest extends GameTestBase {

    @Test
    public void howToPlayAndTheOtherMenuScreensGoBackToTheMenu() {
        launch();
        String[][] screens = {{"menuHowToButton", "HOW_TO_PLAY"}, {"menuShopButton", "SHOP"},
                {"menuMissionButton", "MISSIONS"}, {"menuAchievementButton", "ACHIEVEMENTS"}};
        for (String[] s : screens) {
            tap(s[0]);
            assertEquals(s[1], screen());
            frames(1);
            tap("backButton");
            assertEquals("MENU", screen());
        }
    }
}
