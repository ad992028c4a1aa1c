/*
 * Drives the camera-permission screen through its three paths: asking at once when no rationale is
 * due, showing a rationale dialog first when one is, and offering the app's settings page after a
 * denial that can no longer be asked again. Each test builds a fresh screen with the camera
 * permission withheld. Permission results are fed back by hand through onRequestPermissionsResult
 * with request code 10.
 */
package com.lorderio.flashlight.chroma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CPermissionActivityTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    @Before
    public void setUp() {
        // Withholds the camera permission so that every screen built in the test has to ask for
        // it.
        AppState.fresh(false);
    }

    private void rationaleDue(boolean due) {
        // The shadow package manager keeps giving this answer until it is changed, so it holds for
        // every screen started later in the same test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, due);
    }

    private CPermissionActivity start() {
        return Robolectric.buildActivity(CPermissionActivity.class).setup().get();
    }

    /** Checks the shown dialog's title and taps one of its buttons. */
    private void tap(String title, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // Runs the work the click posted, so the button's effect can be checked straight away.
        AppState.idle(0);
    }

    private void assertAskedForCamera(CPermissionActivity activity) {
        // Robolectric records a runtime permission request as a started activity that carries the
        // platform's request action and the requested names, so the request is checked through
        // that intent.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        assertArrayEquals(CAMERA, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
    }

    @Test
    public void asksAtOnceAndClosesWhenGranted() {
        CPermissionActivity activity = start();
        assertAskedForCamera(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // While the request is open, the flash is marked as disabled.
        assertFalse(FlashState.enabled);

        activity.onRequestPermissionsResult(10, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rationaleDialogAsksOnOkAndClosesOnCancel() {
        rationaleDue(true);
        CPermissionActivity activity = start();
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap("Permission needed", DialogInterface.BUTTON_POSITIVE);
        assertAskedForCamera(activity);
        // a denial that may still be asked again just closes the screen
        activity.onRequestPermissionsResult(10, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());

        activity = start();
        // The rationale answer set earlier still holds for this second screen, so the dialog
        // appears again, and cancelling it finishes the screen without any request.
        tap("Permission needed", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void permanentDenialOffersTheAppSettingsPage() {
        // No rationale is set here, so this denial counts as one that can no longer be asked, and
        // the screen stays open for a second dialog.
        CPermissionActivity activity = start();
        assertAskedForCamera(activity);
        activity.onRequestPermissionsResult(10, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(activity.isFinishing());

        tap("Permission denied", DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());
        assertTrue(activity.isFinishing());
    }
}
