/*
 * Turns the screen into a light, using the background of the root panel as the light surface. The
 * surface can hold a steady colour, a strobe with three patterns, or an SOS pattern, and a drawer
 * holds sliders for system brightness, strobe speed and light colour. The three modes are kept
 * exclusive: each start method first stops the other two, and stopping any of them puts the
 * patterned "off" background back. Strobe and SOS each run a main-thread Handler runnable that
 * reposts itself while its running flag is set. On resume the activity raises system brightness to
 * maximum when it may write settings, and on pause it writes the earlier value back. A battery
 * broadcast feeds updateDigits(), which draws the charge percentage from digit images in the app's
 * assets.
 */
package com.lorderio.flashlight.chroma;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

/**
 * One onClick() serves every bottom button and the reverse icon, choosing its branch by view id.
 */
public class ScreenLightActivity extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Plays the switch and click sounds. Every caller checks prefs.soundEnabled first.
     */
    private FeedbackHelper notifier;

    /**
     * The application context, assigned partway through onCreate. It is read later by toasts and
     * by the brightness writers, which only run after onCreate has finished.
     */
    public Context context;

    /**
     * Flips on every strobe tick. In modes 2 and 3, true shows a colour and false shows black.
     * stopStrobe() resets it to false, so the flip inside startStrobe() always makes the first
     * frame a lit one.
     */
    private boolean strobePhase;
    /**
     * strobeOn, sosOn and switchOn are the three mode flags. turnLightOn(), startStrobe() and
     * startSos() each clear the other two, so at most one of them is true.
     */
    private boolean strobeOn;
    private boolean sosOn;
    private boolean switchOn;
    /**
     * 0 means no strobe, 1 gives a random colour on every tick, 2 alternates a random colour with
     * black, and 3 alternates the slider colour with black. The strobe button cycles through these
     * values.
     */
    private int strobeMode;
    /**
     * Holds 1 to 10, drawn in showRandomColor().
     */
    private int randomColor;
    /**
     * The colour last picked on the colour bar. showLightColor() reads it for steady light, strobe
     * mode 3 and SOS.
     */
    private int red, green, blue;
    /**
     * Stays true until the first showLightColor() call, which then forces white.
     */
    private boolean firstRun;
    /**
     * Milliseconds between strobe ticks. The strobe bar listener changes it only when the thumb
     * moves.
     */
    private int strobeDelay = 400;
    /**
     * Set to true for three seconds after the first back press. A second press inside that window
     * leaves the app.
     */
    private Boolean backPressedOnce = false;
    /**
     * The strobe runnable reposts itself only while this is true.
     */
    private boolean strobeRunning;
    private Handler handler;
    private Runnable runnable;
    /**
     * The root layout. Its background is the light itself.
     */
    RelativeLayout panel;
    /**
     * A second, separately inflated copy of the activity layout, used only to register a global
     * layout listener.
     */
    RelativeLayout probeLayout;
    /**
     * sosRunning gates the SOS runnable. sosStep counts 0 to 13 through one SOS cycle, and
     * sosDelay is the wait before the next step.
     */
    private boolean sosRunning;
    private Handler sosHandler;
    private Runnable sosRunnable;
    private int sosStep;
    private int sosDelay;
    /**
     * Both are rebuilt by updateColorBarGradient() each time window focus changes.
     */
    LinearGradient gradient;
    ShapeDrawable gradientDrawable;
    private Settings2 prefs;
    /**
     * Read once in onCreate from the camera-flash system feature. checkFlashSupport() copies it
     * into supportsFlash.
     */
    private boolean hasFlash;
    private boolean supportsFlash;
    private SeekBar brightnessBar;
    private ContentResolver contentResolver;
    private Window window;
    /**
     * The last brightness written by the slider, never below 20.
     */
    private int brightness;
    /**
     * Holds 353 when nothing is saved. restoreBrightness() then falls back to originalBrightness.
     */
    private int savedBrightness;
    /**
     * The system brightness read in onCreate, or 0 if the setting is missing. restoreBrightness()
     * writes it back.
     */
    private int originalBrightness;
    private int maxBrightness;

    //buttons
    private ImageButton switchButton;
    private ImageButton strobeButton;
    private ImageButton sosButton;
    private ImageButton reverseButton;
    private ImageButton soundButton;
    private ImageButton settingsButton;
    private ImageButton moreButton;
    private ImageButton indicatorButton;
    private ImageView reverseIcon;

    private SeekBar strobeBar, colorBar;
    /**
     * The colour bar's position in the window. colorBarRight feeds the gradient length.
     */
    private int colorBarX, colorBarY, colorBarRight;

    /**
     * Shows the current strobe mode: off, 1, 2 or 3.
     */
    private ImageView strobeIndicator;

    //digits
    private ImageView digit1, digit2, digit3, batteryIcon, percentIcon;
    /**
     * Written by loadDigitBitmap() and read straight after each call by updateDigits().
     */
    private Bitmap digitBitmap;
    /**
     * Overwritten by each battery broadcast. -1 marks a level that could not be read.
     */
    private int batteryPercent = 87;
    RelativeLayout batteryFrame;


    /**
     * Registered in onCreate and unregistered in onDestroy. ACTION_BATTERY_CHANGED is a sticky
     * broadcast, so the current level arrives as soon as the receiver is registered.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras fall back to -1 when absent, which the check below turns into -1.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // EXTRA_LEVEL is a count out of EXTRA_SCALE, so it is scaled to a percentage; for
            // example level 43 of scale 50 gives 86. A missing extra or a zero scale gives -1,
            // which updateDigits() draws as its out-of-range case.
            batteryPercent = (level >= 0 && scale > 0) ? (level * 100) / scale : -1;
            // Receivers registered without a handler run on the main thread, so the digit views
            // can be changed here directly.
            updateDigits();
        }
    };

    /**
     * Order matters here: prefs must be loaded before applySwitchSkin() and the sound button read
     * them, and both Handler loops are built before any button can start a mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_light);

        prefs = new Settings2(this);
        // Fills soundEnabled, selectedBtn, invertBtn and prevSleepScreenAct, all read later in
        // this class.
        prefs.loadPreferences();

        notifier = new FeedbackHelper(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        panel = (RelativeLayout)findViewById(R.id.activity_screen_light);

        // Only copied into supportsFlash when a reverse button is pressed.
        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // Must stay paired with the unregisterReceiver() call in onDestroy.
        registerBatteryReceiver();

        //set colorBarRight coordinate, will update later when known
        colorBarRight = 500;

        //set up sos loop
        initSosHandler();

        //set up strobe loop
        initStrobe();

        // red, green and blue start at 0. Without this flag the first light would be black; with
        // it the first light is white.
        firstRun = true;

        //bottom buttons
        switchButton = (ImageButton)findViewById(R.id.btn_switch2);
        // Sets the switch icon and rotation from the saved skin. A skin name that matches no case
        // leaves the layout's image in place.
        applySwitchSkin();
        switchButton.setOnClickListener(this);
        switchButton.setEnabled(true);
        switchButton.setSelected(false);

        strobeButton = (ImageButton)findViewById(R.id.btn_strb2);
        strobeButton.setImageResource(R.drawable.btn_strb);
        strobeButton.setOnClickListener(this);
        strobeButton.setEnabled(true);
        strobeButton.setSelected(false);

        strobeIndicator = (ImageView)findViewById(R.id.strb_md);
        strobeIndicator.setImageResource(R.drawable.ic_strb_md_off);

        sosButton = (ImageButton)findViewById(R.id.btn_sos2);
        sosButton.setImageResource(R.drawable.btn_sos);
        sosButton.setOnClickListener(this);
        sosButton.setEnabled(true);
        sosButton.setSelected(false);

        reverseButton = (ImageButton)findViewById(R.id.btn_rev2);
        reverseButton.setImageResource(R.drawable.btn_rev);
        reverseButton.setOnClickListener(this);
        reverseButton.setEnabled(true);
        reverseButton.setSelected(false);

        soundButton = (ImageButton)findViewById(R.id.btn_sound2);
        soundButton.setImageResource(R.drawable.btn_sound);
        soundButton.setOnClickListener(this);
        soundButton.setEnabled(true);
        // Mirrors the saved sound flag, as updateSoundIcon() does.
        if(prefs.soundEnabled)
        {
            soundButton.setSelected(true);
        }
        else
        {
            soundButton.setSelected(false);
        }

        indicatorButton = (ImageButton)findViewById(R.id.btn_ind2);
        indicatorButton.setImageResource(R.drawable.btn_ind);

        settingsButton = (ImageButton)findViewById(R.id.btn_set2);
        settingsButton.setImageResource(R.drawable.btn_set);
        settingsButton.setOnClickListener(this);
        settingsButton.setEnabled(true);
        settingsButton.setSelected(false);

        moreButton = (ImageButton)findViewById(R.id.btn_more2);
        moreButton.setImageResource(R.drawable.btn_more);
        moreButton.setOnClickListener(this);
        moreButton.setEnabled(true);
        moreButton.setSelected(false);


        //battery elements
        digit1 = (ImageView)findViewById(R.id.sdigit1);
        digit2 = (ImageView)findViewById(R.id.sdigit2);
        digit3 = (ImageView)findViewById(R.id.sdigit3);
        batteryIcon = (ImageView)findViewById(R.id.ic_sbat);
        percentIcon = (ImageView)findViewById(R.id.ic_sperc);
        batteryFrame = (RelativeLayout)findViewById(R.id.bat_frame);
        reverseIcon = (ImageView)findViewById(R.id.sqr_btn_rev2);
        // The small reverse icon goes through the same onClick(), under its own case.
        reverseIcon.setOnClickListener(this);

        context = getApplicationContext();

        //brightness
        brightnessBar = (SeekBar)findViewById(R.id.seekbar_br);
        contentResolver = getContentResolver();
        window = this.getWindow();

        //initialize brightness bar
        brightnessBar.setMax(255);

        // Falls back to 0 if the setting is missing.
        originalBrightness = Settings.System.getInt(contentResolver,
                Settings.System.SCREEN_BRIGHTNESS, 0);

        // 353 lies outside the 0..255 brightness range, so it can never clash with a real saved
        // value. restoreBrightness() tests for exactly this number.
        savedBrightness = 353;//sentinel: no saved brightness

        maxBrightness = 255;

        // The listener is attached only after setProgress(), so this first setProgress() writes
        // nothing to settings.
        brightness = Settings.System.getInt(contentResolver,
                Settings.System.SCREEN_BRIGHTNESS, 0);

        brightnessBar.setProgress(brightness);
        // Turns the 0..255 level into the window's 0..1 scale. For example 128 gives about 0.502.
        getWindow().getAttributes().screenBrightness = brightnessBar.getProgress() / 255.0f;
        // Every progress change runs this listener, including the setProgress() calls in
        // setMaxBrightness() and restoreBrightness(), since fromUser is never checked.
        brightnessBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener()
                {
                    WindowManager.LayoutParams windowParams = getWindow().getAttributes();
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        // Below API 23 no runtime check is made before writing the setting.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        {
                            // Every value from 0 to 20 becomes 20, so the lowest level written is
                            // 20 of 255. For example progress 5 gives 20, and 120 stays 120.
                            if(progress <= 20)
                            {
                                brightness = 20;
                            }
                            else
                            {
                                brightness = progress;
                            }
                            // set system brightness
                            Settings.System.putInt(contentResolver,Settings.System.SCREEN_BRIGHTNESS,brightness);
                            WindowManager.LayoutParams layoutpars = window.getAttributes();
                            // For example brightness 20 gives about 0.078 window brightness.
                            layoutpars.screenBrightness = brightness / (float) 255;
                            window.setAttributes(layoutpars);
                        }

                        // From API 23, writing system settings needs the user's grant, which
                        // Settings.System.canWrite() reports.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            if (Settings.System.canWrite(getApplicationContext()))
                            {
                                if(progress <= 20)
                                {
                                    brightness = 20;
                                }
                                else
                                {
                                    brightness = progress;
                                }
                                // set system brightness
                                Settings.System.putInt(contentResolver,Settings.System.SCREEN_BRIGHTNESS,brightness);
                                WindowManager.LayoutParams layoutpars = window.getAttributes();
                                layoutpars.screenBrightness = brightness / (float) 255;
                                window.setAttributes(layoutpars);
                            }
                            else
                            {
                                // Shown on every progress change for as long as the grant is
                                // missing.
                                FeedbackHelper.showToast(ScreenLightActivity.this, "Please give the permission to write settings.");
                            }
                        }
                    }


                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                    }


                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                    }
                }
        );



        //setup strobe bar
        strobeBar = (SeekBar)findViewById(R.id.seekbar_strb2);
        // Progress 0 gives a 2000 ms delay through the formula in the listener below.
        strobeBar.setMax(1970);
        // 1970/2 = 985, 1970/4 = 492 and 1970/16 = 123 (integer division) add up to 1600. The
        // formula gives -1600 + 1970 + 30 = 400 ms, the same as strobeDelay's starting value.
        strobeBar.setProgress((strobeBar.getMax() / 2) + (strobeBar.getMax() / 4) +
                strobeBar.getMax() / 16);

        //listener for strobe bar
        strobeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Higher progress means a shorter delay. Progress 0 gives 2000 ms and progress
                // 1000 gives 1000 ms, while 1970 gives 30, which the check below raises.
                strobeDelay = -progress + strobeBar.getMax() + 30;

                // Progress 1950 and above all give 50 ms.
                if(strobeDelay <= 50)
                {
                    strobeDelay = 50; //max speed
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) {

                // Moving the thumb while the strobe is off still changes strobeDelay, which the
                // next start then uses.
                if(!strobeOn)
                {
                    FeedbackHelper.showToast(context, "Turn on the strobe first");
                }
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //setup gradient seek bar
        colorBar = (SeekBar)findViewById(R.id.seekbar_color);
        // Each band of 256 steps maps to one stretch of the gradient drawn in
        // updateColorBarGradient(). Within a band, progress % 256 moves one channel up, or trades
        // one channel for another.
        colorBar.setMax(1791);//seven bands of 256 steps
        // This happens before the listener is attached, and the listener ignores changes not made
        // by the user, so the starting thumb position sets no colour.
        colorBar.setProgress(400);


        //listener for color bar
        colorBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


                // Skipping programmatic changes keeps setProgress() from overwriting the chosen
                // colour.
                if(fromUser)
                {
                    // Each band below sets only the channels it uses; the rest stay 0.
                    red = 0;
                    green = 0;
                    blue = 0;

                    // The bands run black to blue, blue to green, green to cyan, cyan to red, red
                    // to magenta, magenta to yellow, then yellow to white, matching the gradient
                    // stops. For example progress 900 is in the fourth band: 900 % 256 = 132 gives
                    // red 132, green 123 and blue 123.
                    if (progress < 256)
                    {
                        blue = progress;
                    }
                    else if(progress < 512)
                    {
                        // For example progress 300 gives green 44 and blue 255 - 44 = 211.
                        green = (progress % 256);
                        blue = 255 - (progress % 256);
                    }
                    else if(progress < 768)
                    {
                        green = 255;
                        blue = (progress % 256);
                    }
                    else if(progress < 1024)
                    {
                        red = (progress % 256);
                        green = 255 - (progress % 256);
                        blue = 255 - (progress % 256);
                    }
                    else if(progress < 1280)
                    {
                        red = 255;
                        green = 0;
                        blue = (progress % 256);

                    }
                    else if(progress < 1536)
                    {
                        red = 255;
                        green = (progress % 256);
                        blue = 255 - (progress % 256);
                    }
                    else if(progress < 1792)
                    {
                        red = 255;
                        green = 255;
                        blue = (progress % 256);
                    }


                    // This writes red, green and blue to the fields, so showLightColor() reuses the
                    // chosen colour for the steady light, for strobe mode 3 and for SOS.
                    ScreenLightActivity.this.panel.setBackgroundColor(Color.argb(255,red,green,blue));
                }

            }
            // Touching the bar while every mode is off turns the steady light on, so the colour
            // can be seen while choosing it. A running SOS picks up the new colour by itself,
            // through showLightColor().
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                if(strobeOn == false && sosOn == false && switchOn == false)
                {
                    turnLightOn();
                    switchButton.setSelected(true);
                    switchButton.setImageResource(R.drawable.btn_transp);

                    hideOverlays();

                }
                // Moves a running strobe to mode 3, the only strobe mode that uses the chosen
                // colour.
                if(strobeOn)
                {
                    strobeMode = 3;
                    strobeIndicator.setImageResource(R.drawable.ic_strb_md_3);
                }
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        //measure color bar position once the layout is done
        probeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_screen_light, null);
        // The listener takes its measurements from colorBar, which belongs to the displayed
        // layout.
        ViewTreeObserver vto = probeLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Below API 16 only the older removal method exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    // The listener removes itself, so the measurement runs at most once.
                    probeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else
                {
                    probeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }


                int loc[] = new int[2];

                colorBar.getLocationInWindow(loc);

                colorBarX = loc[0];

                colorBarY = loc[1];

                // Here colorBarRight is the bar's absolute right edge. onWindowFocusChanged() sets
                // it to the width instead.
                colorBarRight = loc[0] + colorBar.getWidth();

            }
        });


        // Final so that the two listeners below can reach it.
        final SlidingDrawer drawer = (SlidingDrawer)findViewById(R.id.drawer1);
        //set drawer opened state touchable
        drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener()
        {
            @Override
            public void onDrawerOpened()
            {
                // The drawer is clickable only while open, and the close listener below clears
                // that again.
                drawer.setClickable(true);
            }

        });

        //set drawer closed state cannot touch
        drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener()
        {
            @Override
            public void onDrawerClosed()
            {
                drawer.setClickable(false);
            }
        });

    }


    /**
     * Each case plays a sound if enabled and then changes state. The three mode cases deselect the
     * other mode buttons afterwards, so at most one of them shows as selected.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_switch2:

                if(prefs.soundEnabled)
                {
                    notifier.playSwitchSound();
                }

                // Resets the strobe cycle, so the next strobe press starts at mode 1.
                strobeMode = 0;
                strobeIndicator.setImageResource(R.drawable.ic_strb_md_off);
                // turnLightOn() and turnLightOff() keep switchOn in step with the panel. The button
                // state and icon are then set to match.
                if(switchOn)
                {
                    turnLightOff();
                    // Swaps the transparent icon back to the saved switch skin.
                    applySwitchSkin();

                    switchButton.setSelected(false);
                    showOverlays();
                }
                else
                {
                    turnLightOn();
                    switchButton.setSelected(true);
                    switchButton.setImageResource(R.drawable.btn_transp);

                    hideOverlays();
                }
                if(strobeButton.isSelected()) strobeButton.setSelected(false);
                if(sosButton.isSelected()) sosButton.setSelected(false);
                break;

            // The reverse icon and the reverse button run the same steps.
            case R.id.sqr_btn_rev2:

                if(prefs.soundEnabled)
                {
                    notifier.playButtonSound();
                }

                // Saves the toggles before another activity opens.
                prefs.saveToggles();
                checkFlashSupport();
                // supportsFlash is only refreshed by checkFlashSupport() just above, from the flash
                // feature check made in onCreate.
                if(supportsFlash == false)
                {

                    // From Lollipop the platform's Material alert theme is used; below it, the
                    // app's own DialogStyle.
                    final AlertDialog.Builder builder;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                    }

                    else {
                        builder = new AlertDialog.Builder(this, R.style.DialogStyle);
                    }
                    builder.setTitle("Error")
                            .setMessage("It appears that your device doesn't support flashlight!")
                            .setPositiveButton("Proceed", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // "Proceed" still opens FlashLightActivity.
                                    Intent intent = new Intent(ScreenLightActivity.this, FlashLightActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                            { // define the 'Cancel' button
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
                else
                {
                    // Toggles the reverse button's pressed look before leaving.
                    if(reverseButton.isPressed())
                    {
                        reverseButton.setPressed(false);
                    }
                    else
                    {
                        reverseButton.setPressed(true);
                    }

                    // This activity is not finished, so it stays below FlashLightActivity on the
                    // back stack.
                    Intent myIntent = new Intent(this, FlashLightActivity.class);
                    this.startActivity(myIntent);

                }
                break;

            // Same as the reverse icon case above.
            case R.id.btn_rev2:

                if(prefs.soundEnabled)
                {
                    notifier.playButtonSound();
                }

                prefs.saveToggles();
                checkFlashSupport();
                if(supportsFlash == false)
                {

                    final AlertDialog.Builder builder;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                    }

                    else {
                        builder = new AlertDialog.Builder(this, R.style.DialogStyle);
                    }
                    builder.setTitle("Error")
                            .setMessage("It appears that your device doesn't support flashlight!")
                            .setPositiveButton("Proceed", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Intent intent = new Intent(ScreenLightActivity.this, FlashLightActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                            { // define the 'Cancel' button
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
                else
                {
                    if(reverseButton.isPressed())
                    {
                        reverseButton.setPressed(false);
                    }
                    else
                    {
                        reverseButton.setPressed(true);
                    }

                    Intent myIntent = new Intent(this, FlashLightActivity.class);
                    this.startActivity(myIntent);

                }

                break;

            case R.id.btn_strb2:
                if(prefs.soundEnabled)
                {
                    notifier.playButtonSound();
                }

                // Cycles 0, 1, 2, 3 and back to 0. For example, pressing in mode 3 gives 4, which
                // wraps to 0 and stops a running strobe.
                strobeMode++;
                if(strobeMode > 3) strobeMode = 0;
                // Mode 0 only stops a strobe that is running. With the strobe already off, only
                // the indicator changes.
                if(strobeMode == 0)
                {
                    strobeIndicator.setImageResource(R.drawable.ic_strb_md_off);
                    if(strobeOn)
                    {
                        stopStrobe();
                        strobeButton.setSelected(false);
                        applySwitchSkin();
                        showOverlays();
                    }
                }
                else
                {
                    // A running strobe is stopped before startStrobe() posts again, so the runnable
                    // is never queued twice.
                    if(strobeOn)
                    {
                        stopStrobe();
                    }
                    // startStrobe() also turns off steady light and SOS.
                    startStrobe();
                    strobeButton.setSelected(true);
                    // The transparent icon marks the switch as not being the active control.
                    switchButton.setImageResource(R.drawable.btn_transp);
                    hideOverlays();
                }
                if(switchButton.isSelected()) switchButton.setSelected(false);
                if(sosButton.isSelected()) sosButton.setSelected(false);
                break;

            case R.id.btn_sos2:
                if(prefs.soundEnabled)
                {
                    notifier.playButtonSound();
                }

                // SOS resets the strobe cycle, like the switch does.
                strobeMode = 0;
                strobeIndicator.setImageResource(R.drawable.ic_strb_md_off);
                // Toggles SOS. stopSos() leaves the "off" background behind, and startSos() shows
                // the first flash at once.
                if(sosOn)
                {
                    stopSos();
                    sosButton.setSelected(false);
                    applySwitchSkin();
                    showOverlays();
                }
                else
                {
                    startSos();
                    sosButton.setSelected(true);
                    switchButton.setImageResource(R.drawable.btn_transp);
                    hideOverlays();
                }
                if(switchButton.isSelected()) switchButton.setSelected(false);
                if(strobeButton.isSelected()) strobeButton.setSelected(false);
                break;

            case R.id.btn_sound2:

                // The click plays before the flag flips. Turning sound off therefore still clicks,
                // and turning it on is silent.
                if(prefs.soundEnabled)
                {
                    notifier.playButtonSound();
                }

                // The flag is flipped in memory only. It is stored by prefs.saveToggles() in onStop or
                // before the flash screen opens.
                if(prefs.soundEnabled)
                {
                    prefs.soundEnabled = false;
                    updateSoundIcon();
                }
                else
                {
                    prefs.soundEnabled = true;
                    updateSoundIcon();
                }
                break;

            case R.id.btn_set2:
                if(prefs.soundEnabled)
                {
                    notifier.playButtonSound();
                }

                // The selected state flips on every press. It is only a visual toggle and is not
                // read elsewhere in this class.
                if(settingsButton.isSelected())
                {
                    settingsButton.setSelected(false);
                }
                else
                {
                    settingsButton.setSelected(true);
                }

                Intent myIntent = new Intent(this, SettingsActivity.class);

                this.startActivity(myIntent);
                break;

            case R.id.btn_more2:
                if(prefs.soundEnabled)
                {
                    notifier.playButtonSound();
                }

                if(moreButton.isSelected())
                {
                    moreButton.setSelected(false);
                }
                else
                {
                    moreButton.setSelected(true);
                }

                // myIntent was declared in the settings case. Java case labels share one scope, so
                // the variable is reused here and assigned afresh.
                myIntent = new Intent(this, MoreActivity.class);

                this.startActivity(myIntent);
                break;
        }

    }

    /**
     * Runs on every focus gain and loss. Each time it measures the bar again and rebuilds its
     * gradient, since the width is known only after layout.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        int loc[] = new int[2];

        colorBar.getLocationInWindow(loc);

        colorBarX = loc[0];

        colorBarY = loc[1];

        // loc[0] cancels out here, so colorBarRight ends up equal to the bar's width.
        // updateColorBarGradient() uses this as the gradient's length.
        colorBarRight = loc[0] + colorBar.getWidth() - colorBarX;

        updateColorBarGradient();
    }
    /**
     * The gradient spans from 0 to the bar width minus its height. No stop positions are given, so
     * the eight colours are spread evenly; for example, width 700 and height 60 give a 640-pixel
     * gradient, and CLAMP holds white past its end.
     */
    public void updateColorBarGradient()
    {

        gradient = new LinearGradient(0, 0,
                colorBarRight - colorBar.getHeight(),
                0, new int[] { 0xFF000000,0xFF0000FF, 0xFF00FF00, 0xFF00FFFF,
                0xFFFF0000, 0xFFFF00FF,0xFFFFFF00 , Color.WHITE }, null, Shader.TileMode.CLAMP);

        // All radii are zero, so the track has square corners.
        float[] radii = {0, 0, 0, 0, 0, 0, 0, 0};
        gradientDrawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
        gradientDrawable.getPaint().setShader(gradient);
        // Replaces the bar's own track drawable with the colour strip.
        colorBar.setProgressDrawable(gradientDrawable);
    }

    /**
     * setProgress() fires the brightness listener, which writes the value again with its floor of
     * 20 and sets window brightness. For example an original brightness of 10 is written as 10,
     * then as 20.
     */
    public void restoreBrightness()
    {
        // 353 is the value meaning nothing was saved.
        if(savedBrightness != 353)
        {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
            brightnessBar.setProgress(savedBrightness);
        }
        else
        {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, originalBrightness);
            brightnessBar.setProgress(originalBrightness);
        }
    }

    /**
     * Sets the system brightness to 255 and moves the bar to match. requestMaxBrightness() and the
     * permission callbacks call it only once write access is known.
     */
    public void setMaxBrightness()
    {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, maxBrightness);
        // The listener runs on this change, writing 255 again and setting window brightness to
        // 255/255 = 1.0.
        brightnessBar.setProgress(maxBrightness);
    }

    /**
     * The other modes are stopped first because stopping them sets the "off" background, which
     * showLightColor() then replaces. It also stops their runnables from repainting the panel.
     */
    public void turnLightOn()
    {
        if(strobeOn) stopStrobe();
        if(sosOn) stopSos();
        showLightColor();
        switchOn = true;
    }

    /**
     * The tiled pattern background is how "off" looks in every mode.
     */
    public void turnLightOff()
    {
        switchOn = false;
        panel.setBackgroundResource(R.drawable.bg_panel_repeat);
    }

    /**
     * The runnable posts itself again only while strobeRunning is true. stopStrobe() clears that
     * flag and removes pending callbacks, so a tick that is already queued does nothing.
     */
    private void initStrobe() {
        // Created on the main thread in onCreate, so posted ticks run on the UI thread and may
        // touch views.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                if(strobeRunning)
                {
                    toggleStrobePhase();
                    // Reads strobeDelay on each tick, so moving the slider takes effect from the
                    // next frame.
                    handler.postDelayed(this, strobeDelay);
                }
            }
        };
    }

    /**
     * Draws one strobe frame for the current mode and updates the indicator. In mode 1 both phases
     * show a random colour, so the colour changes every tick with no black frame. In mode 0
     * nothing changes.
     */
    private void toggleStrobePhase() {
        if(strobeMode == 1)
        {
            strobeIndicator.setImageResource(R.drawable.ic_strb_md_1);
            strobePhase = !strobePhase;
            if (strobePhase) {
                showRandomColor();
            } else {
                showRandomColor();
            }
        }
        if(strobeMode == 2)
        {
            strobeIndicator.setImageResource(R.drawable.ic_strb_md_2);
            // For example mode 2 gives colour, black, colour, black, one frame per tick.
            strobePhase = !strobePhase;
            if (strobePhase) {
                showRandomColor();
            } else {

                panel.setBackgroundColor(Color.BLACK);
            }
        }
        if(strobeMode == 3)
        {
            strobeIndicator.setImageResource(R.drawable.ic_strb_md_3);
            strobePhase = !strobePhase;
            if (strobePhase) {
                showLightColor();
            } else {
                panel.setBackgroundColor(Color.BLACK);
            }
        }
    }

    /**
     * Paints black; stopStrobe() then sets the "off" background on top.
     */
    private void clearStrobeOutput() {
        panel.setBackgroundColor(Color.BLACK);
    }


    /**
     * Draws the first frame at once, then schedules the next one after strobeDelay. strobeRunning
     * is set before posting so that the first tick reposts.
     */
    public void startStrobe()
    {
        if(switchOn) turnLightOff();
        if(sosOn) stopSos();
        toggleStrobePhase();
        strobeRunning = true;
        handler.postDelayed(runnable, strobeDelay);
        strobeOn = true;

    }

    /**
     * The running flag is cleared before the queued callback is removed. A tick that has already
     * started therefore does not post again.
     */
    public void stopStrobe() {
        strobePhase = false;
        strobeRunning = false;
        clearStrobeOutput();
        handler.removeCallbacks(runnable);
        strobeOn = false;
        panel.setBackgroundResource(R.drawable.bg_panel_repeat);
    }

    /**
     * Same reposting design as initStrobe(), gated by sosRunning.
     */
    private void initSosHandler() {
        sosHandler = new Handler();
        sosRunnable = new Runnable() {
            @Override
            public void run() {
                if(sosRunning)
                {
                    sosStep();
                    // Reads sosDelay after sosStep() has run, so a delay that sosStep() changes
                    // applies to the very next wait.
                    sosHandler.postDelayed(this, sosDelay);
                }
            }
        };
    }

    /**
     * Steps 1 to 5 flash on the odd steps, 300 ms apart. Step 6 turns off and sets 900 ms, so
     * steps 7 to 12 give three flashes of 900 ms with 900 ms gaps. Step 13 changes no light and
     * goes back to 300 ms, so the pause after the last long flash lasts 900 + 300 = 1200 ms before
     * step 1.
     */
    public void sosStep()
    {
        sosStep++;
        if(sosStep == 1)
        {
            sosLightOn();
        }
        else if(sosStep == 2)
        {
            sosLightOff();
        }
        else if(sosStep == 3)
        {
            sosLightOn();
        }
        else if(sosStep == 4)
        {
            sosLightOff();
        }
        else if(sosStep == 5)
        {
            sosLightOn();
        }
        else if(sosStep == 6)
        {
            sosDelay = 900;
            sosLightOff();
        }
        else if(sosStep == 7)
        {
            sosLightOn();
        }
        else if(sosStep == 8)
        {
            sosLightOff();
        }
        else if(sosStep == 9)
        {
            sosLightOn();
        }
        else if(sosStep == 10)
        {
            sosLightOff();
        }
        else if(sosStep == 11)
        {
            sosLightOn();
        }
        else if(sosStep == 12)
        {
            sosLightOff();
        }
        else if(sosStep == 13)
        {

            // The next tick increments this to 1, which starts the cycle again.
            sosStep = 0;
            sosDelay = 300;
        }

    }

    /**
     * Uses the same colour as steady light.
     */
    private void sosLightOn()
    {
        showLightColor();

    }
    private void sosLightOff()
    {
        panel.setBackgroundColor(Color.BLACK);

    }

    /**
     * Clears the other modes, resets the cycle to its short-flash start, and posts without delay
     * so the first flash shows at once.
     */
    public void startSos()
    {
        if(strobeOn) stopStrobe();
        if(switchOn) turnLightOff();
        sosStep = 0;
        sosDelay = 300;
        sosRunning = true;
        sosHandler.post(sosRunnable);
        sosOn = true;

    }

    /**
     * Leaves sosStep as it is. startSos() resets it on the next start.
     */
    public void stopSos() {
        sosRunning = false;
        sosLightOff();
        sosHandler.removeCallbacks(sosRunnable);
        sosOn = false;
        panel.setBackgroundResource(R.drawable.bg_panel_repeat);
    }

    /**
     * On the first call red, green and blue are forced to white and firstRun is cleared. Every
     * later call shows the colour last picked on the bar.
     */
    public void showLightColor()
    {
        if(firstRun)
        {
            red = 255;
            green = 255;
            blue = 255;
        }

        panel.setBackgroundColor(Color.argb(255,red,green,blue));

        firstRun = false;
    }

    /**
     * From API 23, brightness is written back only when the settings grant exists.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            restoreBrightness();
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (Settings.System.canWrite(getApplicationContext()))
            {
                restoreBrightness();
            }
        }
    }

    /**
     * Copies hasFlash into supportsFlash, which only the reverse handlers read.
     */
    public void checkFlashSupport()
    {
        if(hasFlash == false)
        {
            supportsFlash = false;
        }
        else
        {
            supportsFlash = true;
        }
    }

    public void updateSoundIcon()
    {
        if(prefs.soundEnabled)
        {
            soundButton.setSelected(true);
        }
        else
        {
            soundButton.setSelected(false);
        }
    }

    /**
     * Every resume, including a return from the settings, more or flash screens, drops any strobe
     * or SOS and turns steady light on. Preferences are read again so the sound icon and the
     * keep-screen-on flag follow the stored values.
     */
    @Override
    protected void onResume()
    {
        super.onResume();


        prefs.loadPreferences();
        updateSoundIcon();

        turnLightOn();
        switchButton.setSelected(true);
        switchButton.setImageResource(R.drawable.btn_transp);

        hideOverlays();

        if(strobeButton.isSelected()) strobeButton.setSelected(false);
        if(sosButton.isSelected()) sosButton.setSelected(false);

        // If the settings grant is missing on API 23 or later, this shows its permission dialog on
        // every resume.
        requestMaxBrightness();
        final SlidingDrawer drawer = (SlidingDrawer)findViewById(R.id.drawer1);
        // Starts each visit with the drawer closed.
        drawer.close();

        applyKeepScreenOn();
        // Strobe mode is reset, so the next strobe press starts at mode 1.
        strobeMode = 0;
        strobeIndicator.setImageResource(R.drawable.ic_strb_md_off);
    }

    /**
     * Unregisters the receiver registered in onCreate and stops any loop still running, so no
     * callbacks stay queued.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(batteryReceiver);
        if(strobeOn) stopStrobe();
        if(sosOn) stopSos();
    }

    @Override
    public void onBackPressed()
    {
        // On the second press the activity is sent back and the home screen opened, without
        // finishing the activity.
        if (backPressedOnce)
        {
            moveTaskToBack(true);
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);

            return;
        }

        Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
        this.backPressedOnce = true;

        // Clears the flag after three seconds, so two presses further apart each show the toast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 3000);
    }

    /**
     * The receiver is registered on the activity, which must unregister it in onDestroy.
     */
    private void registerBatteryReceiver()
    {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, ifilter);
    }

    /**
     * Selectors 0 to 9 load the matching digit image; 66 and 77 load the two images used for blank
     * leading places. Any other selector, or a failed open, leaves digitBitmap holding its earlier
     * bitmap. The stream is closed in finally.
     */
    private Bitmap loadDigitBitmap(int selector)
    {

        AssetManager assetManager = this.getAssets();
        InputStream is = null;


        try
        {
            switch (selector)
            {
                case 0:
                    is = assetManager.open("0.png");
                    digitBitmap = BitmapFactory.decodeStream(is);
                    break;

                case 1:
                    is = assetManager.open("1.png");
                    digitBitmap = BitmapFactory.decodeStream(is);
                    break;

                case 2:
                    is = assetManager.open("2.png");
                    digitBitmap = BitmapFactory.decodeStream(is);
                    break;

                case 3:
                    is = assetManager.open("3.png");
                    digitBitmap = BitmapFactory.decodeStream(is);
                    break;

                case 4:
                    is = assetManager.open("4.png");
                    digitBitmap = BitmapFactory.decodeStream(is);
                    break;

                case 5:
                    is = assetManager.open("5.png");
                    digitBitmap = BitmapFactory.decodeStream(is);
                    break;

                case 6:
                    is = assetManager.open("6.png");
                    digitBitmap = BitmapFactory.decodeStream(is);
                    break;

                case 7:
                    is = assetManager.open("7.png");
                    digitBitmap = BitmapFactory.decodeStream(is);
                    break;

                case 8:
                    is = assetManager.open("8.png");
                    digitBitmap = BitmapFactory.decodeStream(is);
                    break;

                case 9:
                    is = assetManager.open("9.png");
                    digitBitmap = BitmapFactory.decodeStream(is);
                    break;

                case 66:
                    is = assetManager.open("66.png");
                    digitBitmap = BitmapFactory.decodeStream(is);
                    break;

                case 77:
                    is = assetManager.open("77.png");
                    digitBitmap = BitmapFactory.decodeStream(is);
                    break;
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (is != null)
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
        }

        // The result is also left in the field, which updateDigits() reads directly.
        return digitBitmap;

    }

    /**
     * Splits the percentage into three digit images. For example 87 gives places 0, 8 and 7, and
     * the leading 0 becomes 66. 100 gives 1, 0 and 0. 5 gives 0, 0 and 5, drawn as 66, 77 and 5.
     */
    private void updateDigits()
    {
        int val1 = 0;
        int val2 = 0;
        int val3 = 0;

        boolean set1 = false;
        boolean set2 = false;
        boolean set3 = false;

        String batString = String.valueOf(batteryPercent);
        char[] stringChars = batString.toCharArray();
        int[] intArray = new int[stringChars.length];


        for(int i = 0; i < stringChars.length; i++)
        {
            // Subtracting 48, the code of '0', turns each character into its digit. For -1 the
            // minus sign turns into -3.
            intArray[i] = stringChars[i] - 48;
        }

        //100
        if(batteryPercent == 100)
        {
            val1 = intArray[0];
            val2 = intArray[1];
            val3 = intArray[2];
            set1 = true;
            set2 = true;
            set3 = true;
        }

        //10 - 99
        if(batteryPercent >= 10 && batteryPercent <= 99)
        {
            val2 = intArray[0];
            val3 = intArray[1];
            set1 = true;
            set2 = true;
            set3 = true;
        }

        //0 - 9
        if(batteryPercent <= 9)
        {
            val3 = intArray[0];
            set1 = true;
            set2 = true;
            set3 = true;
        }

        //error
        if(batteryPercent < 0 || batteryPercent > 100)
        {
            val1 = 0;
            val2 = 0;
            val3 = 0;
            set1 = true;
            set2 = true;
            set3 = true;
        }

        // A zero in the second place is hidden only when the first place is zero too, so 100 keeps
        // its two zeros.
        if(val1 == 0 && val2 == 0)
        {
            val2 = 77;
            set2 = true;
        }

        if(val1 == 0)
        {
            val1 = 66;
            set1 = true;
        }

        // Every range branch sets all three flags, so each loop body runs exactly once per call
        // and all three places are redrawn.
        while(set1)
        {
            loadDigitBitmap(val1);
            digit1.setImageBitmap(digitBitmap);
            set1 = false;
        }

        while(set2)
        {
            loadDigitBitmap(val2);
            digit2.setImageBitmap(digitBitmap);
            set2 = false;
        }

        while(set3)
        {
            loadDigitBitmap(val3);
            digit3.setImageBitmap(digitBitmap);
            set3 = false;
        }

    }

    /**
     * The sound flag and the other toggles reach storage here when the activity leaves the screen.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        prefs.saveToggles();
    }

    /**
     * Hides the battery frame and reverse icon while a light mode is active. showOverlays() shows
     * them again.
     */
    public void hideOverlays()
    {
        // Each view changes only if it is currently visible.
        if(batteryFrame.getVisibility() == View.VISIBLE) batteryFrame.setVisibility(View.GONE);
        if(reverseIcon.getVisibility() == View.VISIBLE) reverseIcon.setVisibility(View.GONE);
    }

    /**
     * Reverses hideOverlays() when a mode ends.
     */
    public void showOverlays()
    {
        if(batteryFrame.getVisibility() == View.GONE) batteryFrame.setVisibility(View.VISIBLE);
        if(reverseIcon.getVisibility() == View.GONE) reverseIcon.setVisibility(View.VISIBLE);
    }

    /**
     * On API 23 and later, a missing grant opens a dialog that leads to the system's
     * write-settings screen; its result comes back through onActivityResult(). Earlier versions
     * use a runtime request, whose answer arrives in onRequestPermissionsResult(). Both use
     * request code 1, and a granted answer raises brightness to maximum.
     */
    private void requestMaxBrightness()
    {
        boolean shouldWeChange;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            shouldWeChange = Settings.System.canWrite(this);
        } else
            shouldWeChange = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;

        if(shouldWeChange) {
            setMaxBrightness();
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final AlertDialog.Builder builder;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                else
                    builder = new AlertDialog.Builder(this);
                builder.setTitle("Permission needed").setMessage("To adjust the brightness, app requires permission to write to settings." +
                        "In the next screen confirm the permission.")
                        .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package URI opens the write-settings screen for this app
                                // only.
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                // The code 1 must match the check in onActivityResult().
                                startActivityForResult(intent, 1);//CODE_WRITE_SETTINGS_PERMISSION
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() { // define the 'Cancel' button
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_SETTINGS}, 1);
        }
    }

    /**
     * canWrite() needs API 23. It is evaluated only for code 1, which is sent only from the API 23
     * branch.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && Settings.System.canWrite(this)) {
            Log.d("TAG", "CODE_WRITE_SETTINGS_PERMISSION success");
            setMaxBrightness();
        }
    }

    /**
     * Answers the runtime request issued below API 23.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request delivers empty results
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setMaxBrightness();
        }
    }

    /**
     * Math.random() gives [0, 1), so the result is 1 to 10; for example 0.73 gives 7 + 1 = 8,
     * which is (173, 255, 47). Values 2 and 9 both give green, and 6 and 10 both give magenta, so
     * those two colours come up twice as often.
     */
    private void showRandomColor()
    {
        randomColor = (int)(Math.random() * 10) + 1;

        if(randomColor == 1)
        {
            panel.setBackgroundColor(Color.argb(255, 255,0,0));
        }
        if(randomColor == 2)
        {
            panel.setBackgroundColor(Color.argb(255, 0,255,0));
        }
        if(randomColor == 3)
        {
            panel.setBackgroundColor(Color.argb(255, 0,0,255));
        }
        if(randomColor == 4)
        {
            panel.setBackgroundColor(Color.argb(255, 255,255,0));
        }
        if(randomColor == 5)
        {
            panel.setBackgroundColor(Color.argb(255, 0,255,255));
        }
        if(randomColor == 6)
        {
            panel.setBackgroundColor(Color.argb(255, 255,0,255));
        }
        if(randomColor == 7)
        {
            panel.setBackgroundColor(Color.argb(255, 255,69,0));
        }
        if(randomColor == 8)
        {
            panel.setBackgroundColor(Color.argb(255, 173,255,47));
        }
        if(randomColor == 9)
        {
            panel.setBackgroundColor(Color.argb(255, 0,255,0));
        }
        if(randomColor == 10)
        {
            panel.setBackgroundColor(Color.argb(255, 255,0,255));
        }

    }

    /**
     * Called on every resume, so a change to the stored flag takes effect when the user returns.
     */
    private void applyKeepScreenOn()
    {
        if(prefs.prevSleepScreenAct)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Handles three skin names. Any other name changes neither the icon nor the rotation.
     */
    private void applySwitchSkin()
    {
        switch (prefs.selectedBtn)
        {
            case "btn_black":
                applySwitchRotation();
                switchButton.setImageResource(R.drawable.btn_blk_switch);
                break;
            case "btn_red":
                applySwitchRotation();
                switchButton.setImageResource(R.drawable.btn_rd_switch);
                break;
            case "btn_yellow":
                applySwitchRotation();
                switchButton.setImageResource(R.drawable.btn_yl_switch);
                break;
        }
    }

    /**
     * A rotation of 180 degrees turns the switch upside down when the inverted preference is set.
     */
    private void applySwitchRotation()
    {
        if(prefs.invertBtn)
        {
            switchButton.setRotation(180);
        }
        else
        {
            switchButton.setRotation(0);
        }
    }

}
