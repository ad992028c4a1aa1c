/*
 * Checks that the launcher's entry activity finishes at once and forwards to the flashlight screen
 * when the device reports a camera flash, or to the screen light when it does not.
 */
package com.lorderio.flashlight.chroma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app the way the launcher does; the README's start command runs this class. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Intent launch(boolean hasFlash) {
        Application app = RuntimeEnvironment.getApplication();
        // The flash feature is set on the shadow package manager before MainActivity is built,
        // because its choice is already made when setup finishes.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, hasFlash);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertTrue(main.isFinishing());
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void withFlashTheLauncherOpensTheFlashlightScreen() {
        Intent next = launch(true);
        assertEquals(FlashLightActivity.class.getName(), next.getComponent().getClassName());
        // The forwarded intent is used to build the flashlight screen, which must inflate its main
        // controls, the LED and the first battery digit.
        Activity flashlight = Robolectric.buildActivity(FlashLightActivity.class, next).setup().get();
        for (int id : new int[]{R.id.btn_switch1, R.id.btn_strb1, R.id.btn_sos1, R.id.skBar, R.id.led, R.id.digit1}) {
            assertNotNull(flashlight.findViewById(id));
        }
    }

    @Test
    public void withoutFlashTheLauncherOpensTheScreenLight() {
        assertEquals(ScreenLightActivity.class.getName(), launch(false).getComponent().getClassName());
    }
}
