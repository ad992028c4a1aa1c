/*
 * Robolectric tests for the settings screen and the theme chooser. They check that
 * SettingsActivity stores its check-box choices only through apply, back or leaving for the theme
 * screen, and that reset restores every default only after the dialog is confirmed. They also
 * check that ChgTmActivity's button colour and background are stored and then shown by
 * FlashLightActivity and ScreenLightActivity. stored() reads a new Settings2 from preferences on
 * each call, so the assertions see what was saved rather than what is on screen. toggles() and
 * boxes() put the saved and on-screen values into arrays that follow the order of BOXES.
 */
package com.lorderio.flashlight.chroma;

import static com.lorderio.flashlight.chroma.AppState.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndThemeTest {
    /**
     * Index i of BOXES, DEFAULTS, FLIPPED and toggles() always refers to the same setting. For
     * example, index 3 is chk_sleep_flash_light, stored as prevSleepFlashAct, which defaults to
     * false.
     */
    private static final int[] BOXES = {R.id.chk_start, R.id.chk_background, R.id.chk_sleep_scrn_light,
            R.id.chk_sleep_flash_light, R.id.chk_invert};
    private static final boolean[] DEFAULTS = {true, true, true, false, false};
    /**
     * FLIPPED is DEFAULTS with every value negated, which is what one click on each box produces.
     */
    private static final boolean[] FLIPPED = {false, false, false, true, true};
    private Application app;

    @Before
    public void setUp() {
        // Each test gets its Application from AppState.fresh before any Settings2 or activity is
        // built on it.
        app = AppState.fresh(true);
    }

    /**
     * Each call builds and loads a new Settings2, so unsaved changes held by an open activity
     * never show up here.
     */
    private Settings2 stored() {
        Settings2 settings = new Settings2(app);
        settings.loadPreferences();
        return settings;
    }

    private static boolean[] toggles(Settings2 s) {
        // The field order here must match BOXES, or assertArrayEquals would compare the wrong
        // settings.
        return new boolean[]{s.flashOnStart, s.flashInBackground, s.prevSleepScreenAct, s.prevSleepFlashAct, s.invertBtn};
    }

    private static boolean[] boxes(Activity activity) {
        boolean[] checked = new boolean[BOXES.length];
        for (int i = 0; i < BOXES.length; i++) {
            // The cast assumes that every id in BOXES is a CheckBox; any other view type throws
            // ClassCastException.
            checked[i] = ((CheckBox) activity.findViewById(BOXES[i])).isChecked();
        }
        return checked;
    }

    /** Starts the settings screen and clicks every check box once. */
    private ActivityController<SettingsActivity> flipAll() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The screen must open on the defaults, so that one click per box gives exactly FLIPPED.
        assertArrayEquals(DEFAULTS, boxes(controller.get()));
        for (int id : BOXES) {
            controller.get().findViewById(id).performClick();
        }
        return controller;
    }

    @Test
    public void checkBoxesAreStoredByApplyAndBackOnly() {
        // Destroying the screen without apply or back must leave the stored values at DEFAULTS.
        flipAll().pause().stop().destroy();
        assertArrayEquals(DEFAULTS, toggles(stored()));

        // leaving the app and coming back keeps the unsaved choices for back to store
        ActivityController<SettingsActivity> back = flipAll().pause().stop().restart().resume();
        // The flipped boxes survive stop and restart, so the later back press still has them to
        // store.
        assertArrayEquals(FLIPPED, boxes(back.get()));
        back.get().onBackPressed();
        assertArrayEquals(FLIPPED, toggles(stored()));
        back.pause().stop().destroy();

        ActivityController<SettingsActivity> apply = Robolectric.buildActivity(SettingsActivity.class).setup();
        // A new screen loads the FLIPPED values that back stored, and clicking every box again
        // brings them back to DEFAULTS for apply to save.
        assertArrayEquals(FLIPPED, boxes(apply.get()));
        for (int id : BOXES) {
            apply.get().findViewById(id).performClick();
        }
        apply.get().findViewById(R.id.btn_apply).performClick();
        assertTrue(apply.get().isFinishing());
        assertArrayEquals(DEFAULTS, toggles(stored()));
    }

    /**
     * Clicks reset, checks the title of the newest dialog and presses the given button. It then
     * runs AppState.idle(0) before the caller checks the result.
     */
    private void answerReset(SettingsActivity settings, int button) {
        settings.findViewById(R.id.btn_reset).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reset to default", shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        idle(0);
    }

    @Test
    public void resetRestoresEveryDefaultOnlyWhenConfirmed() {
        Settings2 custom = stored();
        // A non-default button and background are saved first, so the test can see that reset
        // restores more than the toggles.
        custom.selectedBtn = "btn_yellow";
        custom.selectedBg = "bg2";
        custom.saveSelectedBtn();
        custom.saveSelectedBg();
        SettingsActivity settings = flipAll().get();

        answerReset(settings, DialogInterface.BUTTON_NEGATIVE);
        // Cancelling leaves the screen flipped and storage untouched. Storage still holds DEFAULTS
        // only because the flips were never applied.
        assertArrayEquals(FLIPPED, boxes(settings));
        assertArrayEquals(DEFAULTS, toggles(stored()));
        assertEquals("btn_yellow", stored().selectedBtn);

        answerReset(settings, DialogInterface.BUTTON_POSITIVE);
        // Confirming resets the boxes on screen and in storage. It also restores btn_red and bg1
        // and reapplies the bg1 background.
        assertArrayEquals(DEFAULTS, boxes(settings));
        Settings2 reset = stored();
        assertArrayEquals(DEFAULTS, toggles(reset));
        assertEquals("btn_red", reset.selectedBtn);
        assertEquals("bg1", reset.selectedBg);
        assertEquals(R.drawable.bg1, background(settings, R.id.activity_settings));
    }

    private static int background(Activity activity, int id) {
        // ShadowDrawable.getCreatedFromResId gives the resource id the drawable was loaded from,
        // so it can be compared with R.drawable values.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void themeAndMoreAppsButtonsAndTheStoredBackground() {
        ActivityController<SettingsActivity> controller = flipAll();
        SettingsActivity settings = controller.get();
        assertEquals(R.drawable.bg1, background(settings, R.id.activity_settings));
        assertEquals(ChgTmActivity.class.getName(), AppState.opened(settings, R.id.btn_chg_tm));
        // Opening the theme screen is expected to store the unsaved flips, unlike destroying the
        // screen in checkBoxesAreStoredByApplyAndBackOnly.
        assertArrayEquals(FLIPPED, toggles(stored()));
        assertEquals(MoreAppsActivity.class.getName(), AppState.opened(settings, R.id.btn_more_apps));

        Settings2 theme = stored();
        theme.selectedBg = "bg2";
        theme.saveSelectedBg();
        // Only the stored background changes before this pause and resume, so the bg2 check shows
        // that resuming reloads it from storage.
        controller.pause().resume();
        assertEquals(R.drawable.bg2, background(settings, R.id.activity_settings));
    }

    private static int image(Activity activity, int id) {
        // Unlike background(), this reads the ImageView's foreground drawable.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the theme chooser on the stored choice, picks black and bg3, and leaves by the given way. */
    private void chooseBlackAndBg3(boolean submit) {
        ChgTmActivity chooser = Robolectric.buildActivity(ChgTmActivity.class).setup().get();
        // With a fresh app the chooser opens on the defaults: red is active, black is shown as
        // disabled, and bg1 is selected.
        assertEquals(R.drawable.ic_rd_sw_act, background(chooser, R.id.btnRed));
        assertEquals(R.drawable.ic_bl_sw_dis, background(chooser, R.id.btnBlack));
        assertEquals(R.drawable.ic_bg1_act, background(chooser, R.id.rad_btn_bg1));
        chooser.findViewById(R.id.btnBlack).performClick();
        chooser.findViewById(R.id.rad_btn_bg3).performClick();
        assertEquals(R.drawable.ic_bl_sw_act, background(chooser, R.id.btnBlack));
        // Picking bg3 changes the chooser's own background at once, before anything is stored.
        assertEquals(R.drawable.bg3, background(chooser, R.id.activity_chg_tm));
        // Both ways out are expected to store the choice, as the last two assertions check either
        // way.
        if (submit) {
            chooser.findViewById(R.id.submitButton).performClick();
        } else {
            chooser.onBackPressed();
        }
        assertTrue(chooser.isFinishing());
        assertEquals("btn_black", stored().selectedBtn);
        assertEquals("bg3", stored().selectedBg);
    }

    @Test
    public void chosenThemeIsStoredAndShownByTheLightScreens() {
        chooseBlackAndBg3(true);
        FlashLightActivity flashlight = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        // The flashlight screen uses btn_blk_switch for the black choice and bg3 as its
        // background.
        assertEquals(R.drawable.btn_blk_switch, image(flashlight, R.id.btn_switch1));
        assertEquals(R.drawable.bg3, background(flashlight, R.id.activity_flash_light));

        ScreenLightActivity screen = Robolectric.buildActivity(ScreenLightActivity.class).setup().get();
        // The screen-light switch shows btn_transp until it is clicked, and only then the black
        // switch image.
        assertEquals(R.drawable.btn_transp, image(screen, R.id.btn_switch2));
        screen.findViewById(R.id.btn_switch2).performClick();
        assertEquals(R.drawable.btn_blk_switch, image(screen, R.id.btn_switch2));
    }

    @Test
    public void backStoresTheChoiceAndAnInvertedSwitchIsRotated() {
        chooseBlackAndBg3(false);
        Settings2 settings = stored();
        settings.invertBtn = true;
        settings.saveToggles();
        // A new chooser reads invertBtn together with the choice that back stored earlier.
        ChgTmActivity chooser = Robolectric.buildActivity(ChgTmActivity.class).setup().get();
        // A delta of 0 requires the rotation to be exactly 180 degrees.
        assertEquals(180f, chooser.findViewById(R.id.btnBlack).getRotation(), 0f);
        assertEquals(R.drawable.ic_bl_sw_act, background(chooser, R.id.btnBlack));
        assertEquals(R.drawable.ic_bg3_act, background(chooser, R.id.rad_btn_bg3));
    }
}
