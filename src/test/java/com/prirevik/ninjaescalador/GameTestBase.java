package com.prirevik.ninjaescalador;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Starts the game as a launcher does, on a 720x1280 px screen, and drives its GameView with
 * touches on its own button rectangles and frames on Robolectric's clock. The game's package is
 * instrumented so that the System.nanoTime() GameView reads follows that clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.prirevik.ninjaescalador")
public abstract class GameTestBase {
    protected ActivityController<MainActivity> controller;
    protected GameView view;
    /**
     * Frames are drawn off screen into a bitmap the size of the configured screen, 360x640 dp at
     * density 2.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));

    /**
     * The file the game saves to; tests seed it before launch() so that GameView reads the seeded
     * values.
     */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("ninja_escalador_pro_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The manifest's launcher entry, which MainActivityTest checks resolves to MainActivity.
     */
    protected static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    protected GameView launch() {
        // setup() takes the activity to resumed and visible, so the view is laid out before a test
        // reads its button rectangles.
        controller = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // MainActivity sets the GameView as the only child of the content area.
        view = (GameView) content.getChildAt(0);
        return view;
    }

    /** Closes the activity the way the system does when the game is left. */
    protected void close() {
        controller.pause().stop().destroy();
    }

    /** Draws n frames, each 33 ms apart on the clock GameView reads. */
    protected void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Robolectric's clock is paused, so this advances it 33 ms without real waiting; the
            // draw then steps the game by that time.
            SystemClock.sleep(33);
            view.draw(canvas);
        }
    }

    protected void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Only a press is sent, with no matching up event; every tap in these tests acts on the
        // press alone.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }

    protected void tap(String button) {
        // The rectangle is read from GameView's field, so the tap lands where the game last laid
        // out that button.
        tap(this.<RectF>get(button));
    }

    protected void tap(RectF button) {
        tap(button.centerX(), button.centerY());
    }

    /**
     * Puts an object of the player's size at the player's x with its top at the given y; its
     * bounds are those of a collectible until the next frame sets them by type.
     */
    protected Obstacle place(Obstacle.Type type, float top) {
        float size = get("playerSize");
        Obstacle obstacle = new Obstacle(type, top, size);
        obstacle.x = get("playerX");
        // Bounds are set by hand, so the object can collide in the very next frame, before the
        // game sets them by type.
        obstacle.bounds.set(obstacle.x - size / 2, top, obstacle.x + size / 2, top + size);
        this.<List<Obstacle>>get("obstacles").add(obstacle);
        return obstacle;
    }

    /** Puts a hazard on the player, who hangs on the left wall at the start of a run. */
    protected Obstacle hazardOnPlayer() {
        float playerY = get("playerY");
        // The hazard's top is 0.4 of the player's size above playerY, so it spans the player's
        // position.
        return place(Obstacle.Type.LEFT_SPIKES, playerY - (float) get("playerSize") * 0.4f);
    }

    /** Puts a hazard just below the player's hitbox: the next frame counts a near miss, then a pass. */
    protected void hazardJustBelowPlayer() {
        RectF hitbox = get("playerHitbox");
        // 10 px below the hitbox: no hit, but near enough for the near-miss bonus.
        place(Obstacle.Type.LEFT_SPIKES, hitbox.bottom + 10f);
    }

    /** Plays the frame in which a hazard ends the run. */
    protected void dieInARun() {
        frames(1);
        hazardOnPlayer();
        frames(1);
        assertEquals("GAME_OVER", screen());
    }

    /** Plays the frame in which the run reaches its level's target. */
    protected void reachTheTarget() {
        // Setting the distance to the target between two frames makes the second frame finish the
        // level.
        frames(1);
        set("distanceMeters", (float) get("levelTargetMeters"));
        frames(1);
    }

    protected boolean shows(String text) {
        for (Object floatText : this.<List<?>>get("floatTexts")) {
            try {
                // The float text type is not visible here, so its text field is read reflectively.
                Field f = floatText.getClass().getDeclaredField("text");
                f.setAccessible(true);
                if (text.equals(f.get(floatText))) return true;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    protected String screen() {
        return get("screen").toString();
    }

    @SuppressWarnings("unchecked")
    protected <T> T get(String name) {
        try {
            return (T) field(name).get(view);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    protected void set(String name, Object value) {
        try {
            field(name).set(view, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(String name) {
        try {
            // Only fields declared on GameView itself are found, not inherited ones; an unknown
            // name fails the test.
            Field f = GameView.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }
}
