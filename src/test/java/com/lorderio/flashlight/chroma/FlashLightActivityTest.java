/*
 * Exercises the main flashlight screen: the torch switch, strobe and SOS timings, the sound and
 * indicator toggles, the battery digits, the permission redirect, background behaviour and
 * navigation. Each test first resets the shared static state with the camera permission granted.
 * It then writes the start-up preference through Settings2 and builds the activity. The torch is
 * read through the shadow camera's flash mode while the main looper's clock is advanced, so each
 * timing check is a string of lit and dark samples.
 */
package com.lorderio.flashlight.chroma;

import static com.lorderio.flashlight.chroma.AppState.assertDigits;
import static com.lorderio.flashlight.chroma.AppState.flashMode;
import static com.lorderio.flashlight.chroma.AppState.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlashLightActivityTest {
    private Application app;
    private ActivityController<FlashLightActivity> controller;
    private FlashLightActivity activity;

    @Before
    public void setUp() {
        app = AppState.fresh(true);
    }

    private void start(boolean flashOnStart) {
        // The preference is written before the activity is built because the tests expect it to be
        // read when the screen is created. Loading first keeps the other toggles at their stored
        // values.
        Settings2 settings = new Settings2(app);
        settings.loadPreferences();
        settings.flashOnStart = flashOnStart;
        settings.saveToggles();
        controller = Robolectric.buildActivity(FlashLightActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private boolean selected(int id) {
        return activity.findViewById(id).isSelected();
    }

    private int ledImage() {
        // Reads the resource id the LED drawable was made from, which tells the on and off images
        // apart.
        return shadowOf(((ImageView) activity.findViewById(R.id.led)).getDrawable()).getCreatedFromResId();
    }

    /** The torch sampled every stepMs: T lit, - dark. */
    private String trace(int samples, int stepMs) {
        StringBuilder out = new StringBuilder();
        // Runs the work the preceding click posted, so the first sample already shows the started
        // state.
        idle(0);
        for (int i = 0; i < samples; i++) {
            out.append("torch".equals(flashMode()) ? 'T' : '-');
            idle(stepMs);
        }
        return out.toString();
    }

    @Test
    public void switchTurnsTheTorchOnAndOffWithLedAndSound() {
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Collects every media player the code creates, so the sound that was played can be
        // checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        start(false);
        assertFalse(FlashState.torchOn);

        click(R.id.btn_switch1);
        // Advancing the clock by 100 ms covers the switch sound's length, so the sound has
        // completed before the checks run.
        idle(100);
        assertTrue(FlashState.torchOn);
        assertEquals("torch", flashMode());
        assertTrue(selected(R.id.btn_switch1));
        assertEquals(R.drawable.led_g_on, ledImage());
        assertEquals(R.raw.switch_sound, sounds.get(0).getSourceResId());
        // played through, then released by its completion listener
        assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState());

        click(R.id.btn_switch1);
        idle(100);
        assertFalse(FlashState.torchOn);
        assertEquals("off", flashMode());
        assertFalse(selected(R.id.btn_switch1));
        assertEquals(R.drawable.led_g_off, ledImage());

        // destroying the screen after using the torch releases the camera without a crash
        controller.pause().stop().destroy();
    }

    @Test
    public void strobeFlashesAtTheSpeedBarDelayAndStopsTorchAndSos() {
        start(false);
        click(R.id.btn_switch1);
        // Both the torch and SOS are on before the strobe starts, so the test can see the strobe
        // stop each of them.
        click(R.id.btn_sos1);
        assertTrue(FlashLightActivity.sosRunning);

        click(R.id.btn_strb1);
        assertFalse(FlashState.torchOn);
        assertFalse(FlashLightActivity.sosRunning);
        assertTrue(selected(R.id.btn_strb1));
        assertFalse(selected(R.id.btn_sos1));
        // 400 ms a phase, as the bar's start position gives
        assertEquals("TTTT---T", trace(8, 125));

        click(R.id.btn_strb1);
        ((SeekBar) activity.findViewById(R.id.skBar)).setProgress(1800);
        // Restarted after the bar moved to 1800, each phase now lasts 200 ms: two samples lit and
        // two dark at 100 ms steps.
        click(R.id.btn_strb1);
        assertEquals("TT--TT--", trace(8, 100));

        click(R.id.btn_strb1);
        assertFalse(FlashLightActivity.strobeActive);
        // Turning the strobe off leaves no pending flash, so four samples over 1.6 s all stay
        // dark.
        assertEquals("----", trace(4, 400));
    }

    @Test
    public void camera2TorchSwitchesTheCameraManagerTorch() {
        CameraManager cameras = app.getSystemService(CameraManager.class);
        // The shadow camera manager has no cameras until one is added, so id 0 is registered
        // first.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Camera2Torch torch = new Camera2Torch(app);
        torch.turnOn();
        // turnOn only shows in the torch mode after the looper idles, while turnOff is checked
        // straight after the call.
        idle(0);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        torch.turnOff();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void sosRunsThreeShortThreeLongAndAPause() {
        start(false);
        click(R.id.btn_sos1);
        assertTrue(selected(R.id.btn_sos1));
        // At 100 ms steps: three 300 ms flashes with 300 ms gaps, then a 900 ms gap, three 900 ms
        // flashes with 900 ms gaps, a 1200 ms pause, and the first short flash again.
        assertEquals("TTT---TTT---TTT---------TTTTTTTTT---------TTTTTTTTT---------TTTTTTTTT"
                + "------------TTT", trace(84, 100));

        click(R.id.btn_sos1);
        assertFalse(selected(R.id.btn_sos1));
        // After the second tap the torch stays dark across 1.2 s.
        assertEquals("----", trace(4, 300));
    }

    @Test
    public void soundAndIndicatorChoicesFlipAndStay() {
        start(false);
        click(R.id.btn_sound1);
        click(R.id.btn_ind1);
        click(R.id.btn_switch1);
        idle(100);
        // Each click turned its choice off, so with the indicator off the LED keeps its off image
        // while the torch is lit.
        assertFalse(selected(R.id.btn_sound1));
        assertFalse(selected(R.id.btn_ind1));
        assertEquals(R.drawable.led_g_off, ledImage());
        controller.pause().stop().destroy();

        // A new screen still shows both choices off, so they were stored when the last screen
        // stopped or was destroyed.
        start(false);
        assertFalse(selected(R.id.btn_sound1));
        assertFalse(selected(R.id.btn_ind1));
        click(R.id.btn_ind1);
        assertTrue(selected(R.id.btn_ind1));
    }

    @Test
    public void batteryBroadcastShowsThePercentageInTheDigits() {
        int[] digits = {R.id.digit1, R.id.digit2, R.id.digit3};
        start(false);
        // A level of 45 on a scale of 50 is 90 percent. It is shown as asset 66 in the first
        // place, then 9 and 0.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50);
        app.sendBroadcast(battery);
        idle(0);
        assertDigits(activity, digits, "66", "9", "0");

        // Reusing the intent with level 50 gives 50 of 50, which fills all three places as 1, 0
        // and 0.
        app.sendBroadcast(battery.putExtra("level", 50));
        idle(0);
        assertDigits(activity, digits, "1", "0", "0");

        // With no scale extra, the digits show 0, and the two leading places show assets 66 and
        // 77.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45));
        idle(0);
        assertDigits(activity, digits, "66", "77", "0");
    }

    @Test
    public void withoutCameraPermissionThePermissionScreenOpens() {
        // Takes back the camera permission that the reset granted.
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA);
        start(false);
        assertEquals(CPermissionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.id.btn_switch1);
        assertEquals("Please grant camera permission.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void torchStaysOnInTheBackgroundOnlyWhenSet() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
        start(true);
        assertTrue(FlashState.torchOn);
        // The screen-awake flag is off under the stored settings here.
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Stopping the screen leaves the torch lit and posts notification 1.
        controller.pause().stop();
        assertTrue(FlashState.torchOn);
        assertEquals("torch", flashMode());
        assertNotNull(shadowOf(notifications).getNotification(1));
        controller.destroy();

        Settings2 settings = new Settings2(app);
        settings.loadPreferences();
        settings.flashInBackground = false;
        settings.prevSleepFlashAct = true;
        settings.saveToggles();
        // The static flag is cleared so that the next check shows the new screen lit the torch
        // itself.
        FlashState.torchOn = false;
        controller = Robolectric.buildActivity(FlashLightActivity.class).setup();
        // flashOnStart is still true from the first start, so the torch comes on, and setting
        // prevSleepFlashAct keeps the screen awake.
        assertTrue(FlashState.torchOn);
        assertTrue((controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // With flashInBackground off, stopping turns the torch off and removes the notification.
        controller.pause().stop();
        assertFalse(FlashState.torchOn);
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void buttonsOpenTheOtherScreensAndDoubleBackGoesHome() {
        start(false);
        assertEquals(ScreenLightActivity.class.getName(), AppState.opened(activity, R.id.btn_rev1));
        assertEquals(ScreenLightActivity.class.getName(), AppState.opened(activity, R.id.sqr_btn_rev1));
        assertEquals(SettingsActivity.class.getName(), AppState.opened(activity, R.id.btn_set1));
        assertEquals(MoreActivity.class.getName(), AppState.opened(activity, R.id.btn_more1));
        AppState.assertDoubleBackGoesHome(activity);
    }
}
