package com.prirevik.ninjaescalador;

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

/**
 * Starts the game as a launcher does, on a 720x1280 px screen, and drives its GameView with
 * touches on its own button rectangles and frames on Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class GameTestBase {
    protected ActivityController<MainActivity> controller;
    protected GameView view;
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("ninja_escalador_pro_prefs", Context.MODE_PRIVATE);
    }

    protected static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    protected GameView launch() {
        controller = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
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
            SystemClock.sleep(33);
            view.draw(canvas);
        }
    }

    protected void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }

    protected void tap(String button) {
        tap(this.<RectF>get(button));
    }

    protected void tap(RectF button) {
        tap(button.centerX(), button.centerY());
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
            Field f = GameView.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }
}
