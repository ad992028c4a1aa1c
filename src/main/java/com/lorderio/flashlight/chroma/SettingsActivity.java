/*
 * Lets the user edit the app's preferences through five check boxes and several buttons, working
 * on a Settings2 object loaded at creation. A check box click only changes the matching in-memory
 * field; values reach storage through saveToggles, which runs on Apply, on back and before the
 * theme screen opens. The more-apps button opens the web page screen, and reset asks for
 * confirmation before writing defaults for the toggles, the button choice and the background
 * together.
 */
package com.lorderio.flashlight.chroma;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the working copy of all preferences; fields are edited here and persisted only through
     * its save methods.
     */
    private Settings2 settings;
    RelativeLayout rootLayout;

    private CheckBox startCheck, backgroundCheck, sleepScreenCheck, sleepFlashCheck, invertCheck;
    private Button changeThemeButton, moreAppsButton, applyButton, resetButton, moreAppsButton2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Loaded before the check boxes are set up, since their initial states are read from these
        // fields.
        settings = new Settings2(this);
        settings.loadPreferences();
        rootLayout = (RelativeLayout) findViewById(R.id.activity_settings);

        changeThemeButton = (Button) findViewById(R.id.btn_chg_tm);
        changeThemeButton.setOnClickListener(this);

        moreAppsButton = (Button) findViewById(R.id.btn_more_apps);
        moreAppsButton.setOnClickListener(this);

        applyButton = (Button) findViewById(R.id.btn_apply);
        applyButton.setOnClickListener(this);

        resetButton = (Button) findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(this);

        moreAppsButton2 = (Button) findViewById(R.id.btn_more_apps);
        moreAppsButton2.setOnClickListener(this);


        startCheck = (CheckBox) findViewById(R.id.chk_start);
        startCheck.setOnClickListener(this);
        // Each check box mirrors its stored flag; for example a stored flashOnStart of false
        // leaves chk_start unchecked.
        if (settings.flashOnStart) {
            startCheck.setChecked(true);
        } else {
            startCheck.setChecked(false);
        }

        backgroundCheck = (CheckBox) findViewById(R.id.chk_background);
        backgroundCheck.setOnClickListener(this);
        if (settings.flashInBackground) {
            backgroundCheck.setChecked(true);
        } else {
            backgroundCheck.setChecked(false);
        }

        sleepScreenCheck = (CheckBox) findViewById(R.id.chk_sleep_scrn_light);
        sleepScreenCheck.setOnClickListener(this);
        if (settings.prevSleepScreenAct) {
            sleepScreenCheck.setChecked(true);
        } else {
            sleepScreenCheck.setChecked(false);
        }

        sleepFlashCheck = (CheckBox) findViewById(R.id.chk_sleep_flash_light);
        sleepFlashCheck.setOnClickListener(this);
        if (settings.prevSleepFlashAct) {
            sleepFlashCheck.setChecked(true);
        } else {
            sleepFlashCheck.setChecked(false);
        }

        invertCheck = (CheckBox) findViewById(R.id.chk_invert);
        invertCheck.setOnClickListener(this);
        if (settings.invertBtn) {
            invertCheck.setChecked(true);
        } else {
            invertCheck.setChecked(false);
        }

        ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
        // Back goes through onBackPressed, which also saves the toggles.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A check box's click listener runs after it has toggled, so isChecked already holds the
        // new state to copy.
        switch (v.getId()) {
            // The toggles are not saved before this screen opens, but onResume keeps the unsaved
            // check box states on return.
            case R.id.btn_more_apps:
                Intent intentApps = new Intent(SettingsActivity.this, MoreAppsActivity.class);
                startActivity(intentApps);
                break;

            case R.id.chk_start:
                if (startCheck.isChecked()) {
                    settings.flashOnStart = true;
                } else {
                    settings.flashOnStart = false;
                }
                break;
            case R.id.chk_background:
                if (backgroundCheck.isChecked()) {
                    settings.flashInBackground = true;
                } else {
                    settings.flashInBackground = false;
                }
                break;
            case R.id.chk_sleep_scrn_light:
                if (sleepScreenCheck.isChecked()) {
                    settings.prevSleepScreenAct = true;
                } else {
                    settings.prevSleepScreenAct = false;
                }
                break;
            case R.id.chk_sleep_flash_light:
                if (sleepFlashCheck.isChecked()) {
                    settings.prevSleepFlashAct = true;
                } else {
                    settings.prevSleepFlashAct = false;
                }
                break;
            case R.id.btn_chg_tm:
                // Saving first means the stored toggles match the check boxes while the theme
                // screen is open.
                settings.saveToggles();
                Intent intentTheme = new Intent(SettingsActivity.this, ChgTmActivity.class);
                startActivity(intentTheme);
            case R.id.chk_invert:
                if (invertCheck.isChecked()) {
                    settings.invertBtn = true;
                } else {
                    settings.invertBtn = false;
                }
                break;
            case R.id.btn_apply:
                // Apply persists the toggles and closes the screen.
                settings.saveToggles();
                finish();
                break;
            case R.id.btn_reset:
                AlertDialog.Builder builder;
                // From API 21 the platform Material alert theme is used; older versions use the
                // app's DialogStyle.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(this, R.style.DialogStyle);
                }
                builder.setTitle("Reset to default");
                builder.setMessage("All settings will reset to default values.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the Ok button resets; Cancel just dismisses the dialog.
                        resetSettings();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so changes made in other screens, such as the background choice,
        // show here; the five toggles keep the unsaved values that the check boxes show.
        settings.loadPreferences();
        settings.flashOnStart = startCheck.isChecked();
        settings.flashInBackground = backgroundCheck.isChecked();
        settings.prevSleepScreenAct = sleepScreenCheck.isChecked();
        settings.prevSleepFlashAct = sleepFlashCheck.isChecked();
        settings.invertBtn = invertCheck.isChecked();
        applyBackground();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by back also persists the toggles, so Apply and back store the same values.
        settings.saveToggles();
    }

    /*
    Applies selected background to the activity
     */
    private void applyBackground() {
        // Any value other than bg1, bg2 or bg3 leaves the layout's current background in place.
        switch (settings.selectedBg) {
            case "bg1":
                rootLayout.setBackgroundResource(R.drawable.bg1);
                break;
            case "bg2":
                rootLayout.setBackgroundResource(R.drawable.bg2);
                break;
            case "bg3":
                rootLayout.setBackgroundResource(R.drawable.bg3);
                break;
        }
    }

    /*
    Resets all settings to default
     */

    private void resetSettings() {
        // flashOnStart, flashInBackground and prevSleepScreenAct default to true,
        // prevSleepFlashAct and invertBtn to false, with sound and indicator enabled.
        settings.flashOnStart = true;
        settings.flashInBackground = true;
        settings.prevSleepScreenAct = true;
        settings.prevSleepFlashAct = false;
        settings.invertBtn = false;
        settings.soundEnabled = true;
        settings.indicatorEnabled = true;
        settings.selectedBtn = "btn_red";
        settings.selectedBg = "bg1";

        // Stored before the views are updated, so the reset holds even if the screen is left
        // without Apply.
        settings.saveToggles();
        settings.saveSelectedBtn();
        settings.saveSelectedBg();

        // setChecked does not fire the click listeners, so the boxes are set by hand to match the
        // new field values.
        startCheck.setChecked(true);
        backgroundCheck.setChecked(true);
        sleepScreenCheck.setChecked(true);
        sleepFlashCheck.setChecked(false);
        invertCheck.setChecked(false);

        // Uses bg1 directly, matching the reset selectedBg, instead of calling applyBackground.
        rootLayout.setBackgroundResource(R.drawable.bg1);
    }
}
