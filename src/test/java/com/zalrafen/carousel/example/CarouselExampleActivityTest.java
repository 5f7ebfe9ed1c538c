/*
 * Drives the example activity end to end with key events as the touchpad would send them: launch,
 * draw one frame, press keys, then advance the main looper so animations and posted work end
 * before the assertions. Each press sends a down and an up event through dispatchKeyEvent. The
 * configuration test writes the properties file on external storage and pauses and resumes the
 * activity so the new carousel direction takes effect.
 */
package com.zalrafen.carousel.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalrafen.common.carouselm.CarouselX;
import com.zalrafen.common.carouselm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

/** Launches the launcher activity and drives it with the touchpad's key events. */
@RunWith(RobolectricTestRunner.class)
public class CarouselExampleActivityTest {

    private ActivityController<CarouselExampleActivity> controller;
    private CarouselExampleActivity activity;

    @Before
    public void launch() {
        // setup runs create, start and resume, so the menu opened in onCreate is already present.
        controller = Robolectric.buildActivity(CarouselExampleActivity.class).setup();
        activity = controller.get();
        drawAndIdle();
    }

    private void drawAndIdle() {
        View decor = activity.getWindow().getDecorView();
        // The size is held to at least one pixel, since createBitmap rejects a zero width or
        // height if the window has not been sized yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        // Drawing once and then advancing the main looper by a second lets the work that the first
        // draw starts run to its end.
        decor.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private void press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private CarouselX carousel() {
        return activity.findViewById(R.id.activity_main_carousel);
    }

    @Test
    public void startShowsTheMenuCarouselAndTapShowsTheCenterName() {
        ViewGroup holder = activity.findViewById(R.id.carouselHolder);
        // The holder spans the full window width, matching the whole-screen menu of the example.
        assertEquals(activity.getWindow().getDecorView().getWidth(), holder.getWidth());
        assertTrue(activity.isCarouselOpened());
        // All six example items are shown, and the first, Camera, is centered.
        assertEquals(6, carousel().getCurrentlyShownItems().length);
        assertEquals("Camera", carousel().getSelectedIName());

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Camera", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keysMoveTheCarouselAndDownClosesItThenFinishes() {
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Right moves the center from Camera to the last item, Settings; two lefts from there
        // reach Gallery.
        assertEquals("Settings", carousel().getSelectedIName());
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Gallery", carousel().getSelectedIName());
        press(KeyEvent.KEYCODE_ENTER);
        assertEquals("Gallery", ShadowToast.getTextOfLatestToast());

        // The first Down closes the menu without finishing, since the example opened it with true.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertFalse(activity.isCarouselOpened());
        assertNull(carousel());
        assertFalse(activity.isFinishing());

        // With no carousel open, tap, forward and backward do nothing.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(activity.isFinishing());

        // Back maps to onDown like Down; with the menu already closed it finishes the activity.
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reverseCarouselFromTheConfigurationFileAppliesAtResume() throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "evs/configuration.properties");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("reverseCarousel=true\n");
        }
        // The file is read at resume, so pausing and resuming applies reverseCarousel; with it
        // true, right moves from Camera to Gallery instead of Settings.
        controller.pause().resume();

        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Gallery", carousel().getSelectedIName());

        try (FileWriter writer = new FileWriter(file)) {
            writer.write("other=1\n");
        }
        // Without the key the default false returns, so right steps backward again, from Gallery
        // to Camera.
        controller.pause().resume();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Camera", carousel().getSelectedIName());
    }
}
