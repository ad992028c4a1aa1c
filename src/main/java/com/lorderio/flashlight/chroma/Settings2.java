/*
 * Keeps the app's settings in the default SharedPreferences and exposes them as public fields that
 * callers read and assign directly. The load methods copy stored values, or defaults when a key is
 * absent, into the public fields. The save methods write the current public field values back.
 * Fields hold Java defaults until a load runs, so callers should load before reading and assign
 * before saving. Each method fetches the preferences from the context again and stores them in
 * prefs.
 */
package com.lorderio.flashlight.chroma;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Settings2 {

    public Context context;

    SharedPreferences prefs;
    /**
     * Working copies of the values read in the load methods, which copy them into the matching
     * public fields.
     */
    private Boolean soundPref;
    private Boolean indicatorPref;
    private Boolean flashOnStartPref;
    private Boolean flashInBackgroundPref;
    private boolean prevSleepScreenPref;
    private boolean prevSleepFlashPref;
    private String selectedBtnPref;
    private String selectedBgPref;
    private boolean invertBtnPref;
    private boolean canShowAdsPref;
    private int clickCountPref;
    private long mcDatePref;

    public boolean soundEnabled;
    public boolean indicatorEnabled;
    public boolean flashOnStart;
    public boolean flashInBackground;
    public boolean prevSleepScreenAct;
    public boolean prevSleepFlashAct;
    public String selectedBtn;
    public String selectedBg;
    public boolean invertBtn;
    public boolean canShowAds;
    public int clickCount;
    public long mcDate;

    public Settings2(Context context) {
        this.context = context;
    }

    /**
     * Writes only the eight boolean flags. The selected button, the background and the click count
     * have their own save methods. apply() queues the write and returns without waiting for the
     * disk.
     */
    public void saveToggles() {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("pref_btn_sound", soundEnabled);
        editor.putBoolean("pref_btn_ind", indicatorEnabled);
        editor.putBoolean("pref_flash_on_start", flashOnStart);
        editor.putBoolean("pref_flash_in_background", flashInBackground);
        editor.putBoolean("pref_prev_slp_scrn_act", prevSleepScreenAct);
        // This key must match the one read in loadPreferences exactly, or the value saved here is
        // never read back.
        editor.putBoolean("pref_pev_slp_flash_act", prevSleepFlashAct);
        editor.putBoolean("pref_invert_btn", invertBtn);
        editor.putBoolean("pref_can_show_ads", canShowAds);
        editor.apply();
    }

    public void saveClickCount() {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("pref_c_count", clickCount);
        editor.apply();
    }

    /**
     * Defaults when a key is absent: most flags are true, prevSleepFlashAct and invertBtn are
     * false, the button is "btn_red" and the background is "bg1". This method does not load the
     * click count or mcDate.
     */
    public void loadPreferences() {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        soundPref = prefs.getBoolean("pref_btn_sound", true);
        indicatorPref = prefs.getBoolean("pref_btn_ind", true);
        flashOnStartPref = prefs.getBoolean("pref_flash_on_start", true);
        flashInBackgroundPref = prefs.getBoolean("pref_flash_in_background", true);
        prevSleepScreenPref = prefs.getBoolean("pref_prev_slp_scrn_act", true);
        prevSleepFlashPref = prefs.getBoolean("pref_pev_slp_flash_act", false);

        selectedBtnPref = prefs.getString("pref_selected_btn", "btn_red");
        selectedBgPref = prefs.getString("pref_selected_bg", "bg1");

        invertBtnPref = prefs.getBoolean("pref_invert_btn", false);

        canShowAdsPref = prefs.getBoolean("pref_can_show_ads", true);


        // getBoolean returns a primitive, so the boxed fields are never null here and unboxing
        // them cannot fail.
        soundEnabled = soundPref;
        indicatorEnabled = indicatorPref;
        flashOnStart = flashOnStartPref;
        flashInBackground = flashInBackgroundPref;
        prevSleepScreenAct = prevSleepScreenPref;
        prevSleepFlashAct = prevSleepFlashPref;

        selectedBtn = selectedBtnPref;
        selectedBg = selectedBgPref;

        invertBtn = invertBtnPref;

        canShowAds = canShowAdsPref;
    }


    /**
     * Before any count has been saved, clickCount becomes 0.
     */
    public void loadClickCount() {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        clickCountPref = prefs.getInt("pref_c_count", 0);

        clickCount = clickCountPref;
    }

    /**
     * mcDate becomes 0 when the key was never stored.
     */
    public void loadMcDate() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        mcDatePref = prefs.getLong("pref_mc_date", 0);

        mcDate = mcDatePref;
    }

    public void saveSelectedBtn() {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("pref_selected_btn", selectedBtn);
        editor.apply();
    }

    public void saveSelectedBg() {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("pref_selected_bg", selectedBg);
        editor.apply();
    }

}
