/*
 * Lets the user pick one of three switch-button styles and one of three backgrounds, and keeps the
 * choice in a Settings2 object. onCreate registers listeners that restyle the radio buttons
 * whenever the checked item changes, then loads the stored values and draws the stored choice.
 * Saving takes two steps in a fixed order: the capture methods copy the checked radio buttons into
 * themeStore's selectedBtn and selectedBg fields, then the save methods are called. Both the
 * submit button and leaving by back run that sequence, so either exit stores the current
 * selection.
 */
package com.lorderio.flashlight.chroma;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

public class ChgTmActivity extends AppCompatActivity {
    //variables
    RadioGroup buttonGroup;
    /**
     * Each group holds three radio buttons whose background drawable shows an active or disabled
     * state; the listeners draw exactly one button per group as active.
     */
    RadioButton blackButton, redButton, yellowButton;
    RadioGroup backgroundGroup;
    RadioButton bg1Button, bg2Button, bg3Button;
    Button submitButton;
    RelativeLayout rootLayout;
    private Settings2 themeStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chg_tm);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //object of persistent data for chosen theme/background
        themeStore = new Settings2(this);
        //get button objects from resource file
        blackButton = (RadioButton) findViewById(R.id.btnBlack);
        redButton = (RadioButton) findViewById(R.id.btnRed);
        yellowButton = (RadioButton) findViewById(R.id.btnYellow);
        bg1Button = (RadioButton) findViewById(R.id.rad_btn_bg1);
        bg2Button = (RadioButton) findViewById(R.id.rad_btn_bg2);
        bg3Button = (RadioButton) findViewById(R.id.rad_btn_bg3);
        buttonGroup = (RadioGroup) findViewById(R.id.rad_grp_btn);
        backgroundGroup = (RadioGroup) findViewById(R.id.rad_grp_bg);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_chg_tm);

        //radio group to switch background button.
        buttonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the group's checked id, which equals checkedId here; if the group is
                // cleared the id is -1, no case matches and the drawables stay as they were.
                switch (buttonGroup.getCheckedRadioButtonId()) {
                    case R.id.btnRed:
                        blackButton.setBackgroundResource(R.drawable.ic_bl_sw_dis);
                        redButton.setBackgroundResource(R.drawable.ic_rd_sw_act);
                        yellowButton.setBackgroundResource(R.drawable.ic_yl_sw_dis);
                        break;
                    case R.id.btnBlack:
                        blackButton.setBackgroundResource(R.drawable.ic_bl_sw_act);
                        redButton.setBackgroundResource(R.drawable.ic_rd_sw_dis);
                        yellowButton.setBackgroundResource(R.drawable.ic_yl_sw_dis);
                        break;
                    case R.id.btnYellow:
                        blackButton.setBackgroundResource(R.drawable.ic_bl_sw_dis);
                        redButton.setBackgroundResource(R.drawable.ic_rd_sw_dis);
                        yellowButton.setBackgroundResource(R.drawable.ic_yl_sw_act);
                        break;
                }
            }
        });
        //radio group to switch background color
        backgroundGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Besides marking the chosen icon active, each case repaints the whole screen so
                // the picked background is previewed at once.
                switch (backgroundGroup.getCheckedRadioButtonId()) {
                    case R.id.rad_btn_bg1:
                        bg1Button.setBackgroundResource(R.drawable.ic_bg1_act);
                        bg2Button.setBackgroundResource(R.drawable.ic_bg2_dis);
                        bg3Button.setBackgroundResource(R.drawable.ic_bg3_dis);
                        rootLayout.setBackgroundResource(R.drawable.bg1);
                        break;
                    case R.id.rad_btn_bg2:
                        bg1Button.setBackgroundResource(R.drawable.ic_bg1_dis);
                        bg2Button.setBackgroundResource(R.drawable.ic_bg2_act);
                        bg3Button.setBackgroundResource(R.drawable.ic_bg3_dis);
                        rootLayout.setBackgroundResource(R.drawable.bg2);
                        break;
                    case R.id.rad_btn_bg3:
                        bg1Button.setBackgroundResource(R.drawable.ic_bg1_dis);
                        bg2Button.setBackgroundResource(R.drawable.ic_bg2_dis);
                        bg3Button.setBackgroundResource(R.drawable.ic_bg3_act);
                        rootLayout.setBackgroundResource(R.drawable.bg3);
                        break;
                }
            }
        });

        // Must run before the two apply calls, which read selectedBtn and selectedBg from
        // themeStore.
        themeStore.loadPreferences();
        // These calls only redraw the drawables and the root background; they do not call
        // setChecked, so which radio button is checked still comes from the layout until the user
        // taps one.
        applyStoredButtonColor();
        applyStoredBackground();

        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capture must precede save so that the stored values are the ones currently
                // checked; finish then returns to the previous screen.
                captureButtonColor();
                captureBackground();

                themeStore.saveSelectedBtn();
                themeStore.saveSelectedBg();
                finish();
            }
        });

        // The header back button reuses onBackPressed, so it saves the selection just as the
        // system back key does.
        ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    /**
     * Applies the stored rotation first, then marks one switch style active by its stored name;
     * for example "btn_red" draws the red switch active and the black and yellow ones disabled. A
     * name that matches no case leaves the layout's drawables untouched.
     */
    private void applyStoredButtonColor() {

        updateButtonRotation();

        switch (themeStore.selectedBtn) {
            case "btn_black":
                blackButton.setBackgroundResource(R.drawable.ic_bl_sw_act);
                redButton.setBackgroundResource(R.drawable.ic_rd_sw_dis);
                yellowButton.setBackgroundResource(R.drawable.ic_yl_sw_dis);
                break;
            case "btn_red":
                blackButton.setBackgroundResource(R.drawable.ic_bl_sw_dis);
                redButton.setBackgroundResource(R.drawable.ic_rd_sw_act);
                yellowButton.setBackgroundResource(R.drawable.ic_yl_sw_dis);
                break;
            case "btn_yellow":
                blackButton.setBackgroundResource(R.drawable.ic_bl_sw_dis);
                redButton.setBackgroundResource(R.drawable.ic_rd_sw_dis);
                yellowButton.setBackgroundResource(R.drawable.ic_yl_sw_act);
                break;
        }
    }

    /**
     * Follows the same pattern for backgrounds: "bg2", for example, marks the second icon active
     * and sets bg2 as the screen background, while an unmatched name changes nothing.
     */
    private void applyStoredBackground() {
        switch (themeStore.selectedBg) {
            case "bg1":
                bg1Button.setBackgroundResource(R.drawable.ic_bg1_act);
                bg2Button.setBackgroundResource(R.drawable.ic_bg2_dis);
                bg3Button.setBackgroundResource(R.drawable.ic_bg3_dis);
                rootLayout.setBackgroundResource(R.drawable.bg1);
                break;
            case "bg2":
                bg1Button.setBackgroundResource(R.drawable.ic_bg1_dis);
                bg2Button.setBackgroundResource(R.drawable.ic_bg2_act);
                bg3Button.setBackgroundResource(R.drawable.ic_bg3_dis);
                rootLayout.setBackgroundResource(R.drawable.bg2);
                break;
            case "bg3":
                bg1Button.setBackgroundResource(R.drawable.ic_bg1_dis);
                bg2Button.setBackgroundResource(R.drawable.ic_bg2_dis);
                bg3Button.setBackgroundResource(R.drawable.ic_bg3_act);
                rootLayout.setBackgroundResource(R.drawable.bg3);
                break;
        }
    }

    /**
     * Checks the buttons in black, red, yellow order and takes the first one checked; if none is
     * checked, selectedBtn keeps its previous value.
     */
    private void captureButtonColor() {
        if (blackButton.isChecked()) {
            themeStore.selectedBtn = "btn_black";
        } else if (redButton.isChecked()) {
            themeStore.selectedBtn = "btn_red";
        } else if (yellowButton.isChecked()) {
            themeStore.selectedBtn = "btn_yellow";
        }
    }

    /**
     * Works like captureButtonColor for the background group; with none checked, selectedBg is
     * left as it was loaded.
     */
    private void captureBackground() {
        if (bg1Button.isChecked()) {
            themeStore.selectedBg = "bg1";
        } else if (bg2Button.isChecked()) {
            themeStore.selectedBg = "bg2";
        } else if (bg3Button.isChecked()) {
            themeStore.selectedBg = "bg3";
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, but finishing is not immediate, so the capture and save
        // below still run and leaving by back keeps the choice just as submit does.
        super.onBackPressed();
        captureButtonColor();
        captureBackground();

        themeStore.saveSelectedBtn();
        themeStore.saveSelectedBg();
    }

    /**
     * Reloads the stored preferences and turns all three switch buttons upside down when invertBtn
     * is set, otherwise upright; both branches set the rotation, so any earlier value is replaced.
     */
    private void updateButtonRotation() {
        themeStore.loadPreferences();
        if (themeStore.invertBtn) {
            blackButton.setRotation(180);
            redButton.setRotation(180);
            yellowButton.setRotation(180);
        } else {
            blackButton.setRotation(0);
            redButton.setRotation(0);
            yellowButton.setRotation(0);
        }
    }

}
