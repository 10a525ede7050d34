package com.prirevik.ninjaescalador;

import android.app.Activity;
import android.os.Bundle;

/**
 * The whole game lives in one GameView; the activity only shows it and hands the lifecycle on, so
 * going to the background pauses a running game and coming back restarts the frame loop.
 */
public class MainActivity extends Activity {
    private GameView gameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameView = new GameView(this);
        setContentView(gameView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameView.resumeGameLoop();
    }

    @Override
    protected void onPause() {
        // A running game becomes PAUSED here, and onResume only restarts the frame loop, so the
        // player comes back to the pause screen.
        gameView.pauseFromSystem();
        super.onPause();
    }
}
