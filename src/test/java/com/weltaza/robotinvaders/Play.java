package com.weltaza.robotinvaders;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;

/**
 * Starts the game as the launcher does and plays the taps given as -Dtaps="x,y x,y" (README).
 * Robolectric gives the panel no Surface, so its draw thread draws nothing: here the display's
 * part is done by calling the panel's onDraw on a Canvas over a Bitmap. For each tap it presses,
 * draws 20 frames, releases and draws 20 more; the last frame is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    ActivityController<RobotAvengers> controller;
    RobotAvengers.Panel panel;
    Bitmap screen;

    void launch() {
        controller = Robolectric.buildActivity(RobotAvengers.class).setup();
        panel = (RobotAvengers.Panel) controller.get().rl.getChildAt(0);
        screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        frames(1);
    }

    void touch(int action, int x, int y) {
        panel.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    void frames(int count) {
        Canvas canvas = new Canvas(screen);
        for (int i = 0; i < count; i++) {
            panel.onDraw(canvas);
        }
    }

    @Test
    public void play() throws Exception {
        launch();
        for (String tap : System.getProperty("taps", "").split(" ")) {
            if (tap.contains(",")) {
                int x = Integer.parseInt(tap.split(",")[0]);
                int y = Integer.parseInt(tap.split(",")[1]);
                touch(MotionEvent.ACTION_DOWN, x, y);
                frames(20);
                touch(MotionEvent.ACTION_UP, x, y);
                frames(20);
            }
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        controller.pause();
    }
}
