/*
 * Drives the screen-light activity, which lights the whole panel in one colour, through its steady
 * light, colour bar, strobe modes, SOS, brightness handling, battery digits, saved toggles and
 * navigation. Each test resets the shared state without camera permission and builds the screen.
 * It reads the state back from the panel background, view visibility, drawable resource ids and
 * the system brightness setting. Timed behaviour is checked by advancing the main looper's clock
 * in fixed steps.
 */
package com.lorderio.flashlight.chroma;

import static com.lorderio.flashlight.chroma.AppState.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenLightActivityTest {
    /**
     * Returned by panel() when the background is the repeating idle image rather than a plain
     * colour.
     */
    private static final int IDLE = -1;
    private Application app;
    private ActivityController<ScreenLightActivity> controller;
    private ScreenLightActivity activity;

    @Before
    public void setUp() {
        app = AppState.fresh(false);
    }

    private void start() {
        controller = Robolectric.buildActivity(ScreenLightActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** The panel's colour, or IDLE while it shows the idle background. */
    private int panel() {
        Drawable background = activity.findViewById(R.id.activity_screen_light).getBackground();
        if (background instanceof ColorDrawable) {
            return ((ColorDrawable) background).getColor();
        }
        // Any drawable other than the idle image fails the test here.
        assertEquals(R.drawable.bg_panel_repeat, shadowOf(background).getCreatedFromResId());
        return IDLE;
    }

    private int strobeMode() {
        return shadowOf(((ImageView) activity.findViewById(R.id.strb_md)).getDrawable()).getCreatedFromResId();
    }

    private SeekBar.OnSeekBarChangeListener drag(int id) {
        // The listener is called directly so that tests can pass fromUser as true, as a real drag
        // would.
        return shadowOf((SeekBar) activity.findViewById(id)).getOnSeekBarChangeListener();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void steadyLightFollowsTheSwitchAndTheColourBar() {
        start();
        // A new screen starts lit in white, with the battery frame hidden.
        assertEquals(Color.WHITE, panel());
        assertEquals(View.GONE, visibility(R.id.bat_frame));

        click(R.id.btn_switch2);
        // Switching off shows the idle image and brings back the battery frame and the square
        // reverse button.
        assertEquals(IDLE, panel());
        assertEquals(View.VISIBLE, visibility(R.id.bat_frame));
        assertEquals(View.VISIBLE, visibility(R.id.sqr_btn_rev2));
        click(R.id.btn_switch2);
        assertEquals(Color.WHITE, panel());
        // The third tap switches the light off again before the colour bar is used.
        click(R.id.btn_switch2);

        SeekBar colorBar = activity.findViewById(R.id.seekbar_color);
        // Starting a drag on the colour bar lights the panel in white, even while the light is
        // switched off.
        drag(R.id.seekbar_color).onStartTrackingTouch(colorBar);
        assertEquals(Color.WHITE, panel());
        // The positions are not in bar order, so each colour is checked independently of the one
        // before. Positions 256, 768 and 1280 give pure blue, cyan and magenta.
        int[][] steps = {{100, Color.rgb(0, 0, 100)}, {600, Color.rgb(0, 255, 88)}, {256, Color.BLUE},
                {768, Color.CYAN}, {1280, Color.MAGENTA}};
        for (int[] step : steps) {
            drag(R.id.seekbar_color).onProgressChanged(colorBar, step[0], true);
            assertEquals(step[1], panel());
        }
    }

    @Test
    public void strobeModesCycleAndFlashOnEachTick() {
        start();
        click(R.id.btn_strb2);
        assertEquals(R.drawable.ic_strb_md_1, strobeMode());
        // Mode 1 lights the panel at once.
        assertNotEquals(IDLE, panel());

        click(R.id.btn_strb2);
        assertEquals(R.drawable.ic_strb_md_2, strobeMode());
        assertNotEquals(Color.BLACK, panel());
        // In mode 2 the panel spends 400 ms lit and 400 ms black.
        idle(400);
        assertEquals(Color.BLACK, panel());
        idle(400);
        assertNotEquals(Color.BLACK, panel());

        SeekBar colorBar = activity.findViewById(R.id.seekbar_color);
        drag(R.id.seekbar_color).onProgressChanged(colorBar, 100, true);
        ((SeekBar) activity.findViewById(R.id.seekbar_strb2)).setProgress(1770);
        // The colour is set to rgb(0, 0, 100) and the strobe bar to 1770 before the tap, and mode
        // 3 then flashes that colour in 230 ms phases.
        click(R.id.btn_strb2);
        assertEquals(R.drawable.ic_strb_md_3, strobeMode());
        int blue = Color.rgb(0, 0, 100);
        assertEquals(blue, panel());
        idle(230);
        assertEquals(Color.BLACK, panel());
        idle(230);
        assertEquals(blue, panel());

        // The fourth tap turns the strobe off, and the idle image still shows a second later, so
        // no flash is left pending.
        click(R.id.btn_strb2);
        assertEquals(R.drawable.ic_strb_md_off, strobeMode());
        assertEquals(IDLE, panel());
        idle(1000);
        assertEquals(IDLE, panel());
    }

    @Test
    public void sosAlternatesLightAndBlackUntilTappedAgain() {
        start();
        click(R.id.btn_sos2);
        StringBuilder trace = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            // The first sample runs posted work without moving the clock, and each later sample
            // steps 300 ms.
            idle(i == 0 ? 0 : 300);
            trace.append(panel() == Color.BLACK ? 'B' : 'L');
        }
        // Three 300 ms flashes with 300 ms gaps, then 900 ms of black, then light again.
        assertEquals("LBLBLBBBL", trace.toString());
        click(R.id.btn_sos2);
        assertEquals(IDLE, panel());
        idle(2000);
        assertEquals(IDLE, panel());
    }

    private int brightness() {
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    @Test
    public void brightnessGoesFullAndIsRestoredWithWriteAccess() {
        // The stored brightness of 120 is the value that pausing must restore.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        start();
        // With write access allowed, starting raises the stored 120 to 255 and sets the bar to 255
        // as well.
        assertEquals(255, brightness());
        SeekBar bar = activity.findViewById(R.id.seekbar_br);
        assertEquals(255, bar.getProgress());
        drag(R.id.seekbar_br).onProgressChanged(bar, 10, true);
        // A position of 10 writes 20, while 180 is written unchanged.
        assertEquals(20, brightness());
        drag(R.id.seekbar_br).onProgressChanged(bar, 180, true);
        assertEquals(180, brightness());
        // Pausing puts back the brightness found at start.
        controller.pause();
        assertEquals(120, brightness());
    }

    @Test
    public void withoutWriteAccessTheDialogOpensTheSystemPage() {
        // Write-settings access is denied through app ops, so the brightness stays at 120 and a
        // dialog asks for access.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        start();
        assertEquals(120, brightness());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission needed", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, page.intent.getAction());
        assertEquals("package:" + app.getPackageName(), page.intent.getData().toString());
        // The settings page is opened for a result, with request code 1.
        assertEquals(1, page.requestCode);
    }

    @Test
    public void batteryDigitsShowBlankLeadingPlaces() {
        start();
        // 7 percent fills only the last place, and the first two places show assets 66 and 77.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 7).putExtra("scale", 100));
        idle(0);
        AppState.assertDigits(activity, new int[]{R.id.sdigit1, R.id.sdigit2, R.id.sdigit3}, "66", "77", "7");
    }

    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void soundChoiceIsSavedOnStopAndKeepScreenOnFollowsTheSetting() {
        start();
        // Under the stored settings, the screen is kept awake at first.
        assertTrue(keepsScreenOn());
        click(R.id.btn_sound2);
        assertFalse(activity.findViewById(R.id.btn_sound2).isSelected());
        // The sound choice is written when the screen stops, so a fresh Settings2 reads it back as
        // off.
        controller.pause().stop();
        Settings2 settings = new Settings2(app);
        settings.loadPreferences();
        assertFalse(settings.soundEnabled);

        settings.prevSleepScreenAct = false;
        settings.saveToggles();
        // The keep-awake setting is read again on start or resume, so clearing it drops the flag.
        controller.start().resume();
        assertFalse(keepsScreenOn());
    }

    @Test
    public void reverseButtonsOpenTheFlashlightOrWarnWithoutAFlash() {
        // With a camera flash reported, both reverse buttons open the flashlight screen.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        start();
        assertEquals(FlashLightActivity.class.getName(), AppState.opened(activity, R.id.btn_rev2));
        assertEquals(FlashLightActivity.class.getName(), AppState.opened(activity, R.id.sqr_btn_rev2));
        controller.pause().stop().destroy();

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        start();
        // Without a flash, the reverse button shows an error dialog, and its OK button still opens
        // the flashlight screen.
        click(R.id.btn_rev2);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(error).getTitle().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(FlashLightActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsAndMoreOpenAndDoubleBackGoesHome() {
        start();
        assertEquals(SettingsActivity.class.getName(), AppState.opened(activity, R.id.btn_set2));
        assertEquals(MoreActivity.class.getName(), AppState.opened(activity, R.id.btn_more2));
        AppState.assertDoubleBackGoesHome(activity);
    }
}
