package com.lorderio.flashlight.chroma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Puts the app's static state back as a new process has it; Robolectric keeps statics between tests. */
final class AppState {

    /**
     * Each test calls this first. It sets torch off, flash enabled and strobe off, the values a
     * fresh process starts with.
     */
    static Application fresh(boolean cameraGranted) {
        Application app = RuntimeEnvironment.getApplication();
        FlashState.torchOn = false;
        FlashState.enabled = true;
        FlashLightActivity.strobeActive = false;
        // CameraFlash's release is part of the reset and runs before the shadow camera is set up
        // below.
        new CameraFlash(app).release();
        // Without the grant the camera permission stays denied, which the permission-screen tests
        // rely on.
        if (cameraGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        // MediaPlayer.create returns null under Robolectric unless the media has an entry
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The shadow camera shares one parameters object, so the off and torch modes listed here
        // are what the app's own Camera.open sees later.
        Camera camera = Camera.open();
        shadowOf(camera.getParameters()).setSupportedFlashModes(
                Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.release();
        return app;
    }

    /** The flash mode last given to the camera: the shadow camera keeps one set of parameters. */
    static String flashMode() {
        return Camera.open().getParameters().getFlashMode();
    }

    /** Checks that the three image views show the named digit assets. */
    static void assertDigits(Activity activity, int[] ids, String... assets) {
        for (int i = 0; i < 3; i++) {
            // Each view must hold a BitmapDrawable. It is compared pixel by pixel with the PNG
            // decoded from assets.
            Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(ids[i])).getDrawable()).getBitmap();
            try (InputStream asset = activity.getAssets().open(assets[i] + ".png")) {
                assertTrue(assets[i], shown.sameAs(BitmapFactory.decodeStream(asset)));
            } catch (IOException e) {
                // An asset that cannot be opened fails the check as an assertion.
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks the view and names the activity that the click started. */
    static String opened(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs posted work so an activity started by the click is recorded before it is read.
        idle(0);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** One back press only warns, and the warning lapses after 3 s; two within 3 s send the task home. */
    static void assertDoubleBackGoesHome(Activity activity) {
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Lets the 3 s warning lapse, so the next press only warns again.
        idle(3000);
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    static void idle(long millis) {
        // Advances the main looper's clock and runs what falls due. With 0 it runs only work
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
