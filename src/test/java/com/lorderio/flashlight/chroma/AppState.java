package com.lorderio.flashlight.chroma;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Puts the app's static state back as a new process has it; Robolectric keeps statics between tests. */
final class AppState {

    static Application fresh(boolean cameraGranted) {
        Application app = RuntimeEnvironment.getApplication();
        FlashState.torchOn = false;
        FlashState.enabled = true;
        FlashLightActivity.strobeActive = false;
        new CameraFlash(app).release();
        if (cameraGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        // MediaPlayer.create returns null under Robolectric unless the media has an entry
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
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

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
