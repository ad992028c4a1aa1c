package com.lorderio.flashlight.chroma;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class FlashLightActivity extends AppCompatActivity
		implements View.OnClickListener {

	// True when CameraFlash drives the torch, false for Camera2Torch
	private boolean useCameraFlash;
	/**
	 * These controllers are static, so they outlive a single activity instance.
	 * initLightController creates one only while the field is null.
	 */
	private static CameraFlash cameraFlash;
	private static Camera2Torch camera2Torch;

	// Fallback torch controller (API 23 and later only)
	private void initCamera2Torch() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			camera2Torch = new Camera2Torch(this);
		}
	}

	// Creates the CameraFlash torch controller
	private void initCameraFlash() {
		cameraFlash = new CameraFlash(this);
	}


	// Main visual elements
	private ImageView ledView;
	private ImageView hundredsView;
	private ImageView tensView;
	private ImageView unitsView;
	private Bitmap digitBitmap;
	private int ledState;
	private Handler ledHandler;
	private Runnable ledRunnable;

	// Reverse screen button
	private ImageView reverseSquareButton;

	// Sound controls
	private ImageButton soundButton;
	private ImageButton indicatorButton;
	// Speed control
	private SeekBar speedBar;

	// Strobe timing state
	private static Handler strobeHandler;
	private static Runnable strobeRunnable;
	private static boolean strobeRunning;
	private static boolean strobePhase;   // true → ON, false → OFF
	private int strobeDelay = 400;        // default strobe speed

	// Settings and state
	private Settings2 settings;
	private FeedbackHelper notifier;

	// Buttons and indicators
	private ImageButton switchButton;
	private ImageButton strobeButton;
	private ImageButton sosButton;
	private ImageButton reverseButton;
	private ImageButton settingsButton;
	private ImageButton moreButton;

	// Battery percentage shown on the digit display (-1 when unknown)
	private int batteryLevel = 87;

	private WebView webView;
	private String adUrl;
	private Boolean exitPending = false;

	// True while strobe mode is running.
	public static boolean strobeActive;

	// Sos timing state (milliseconds per step)
	public static Handler sosHandler;
	public static Runnable sosRunnable;
	public static boolean sosRunning;
	private int sosStep;                // 0→end-of-sequence
	public static int sosDelay;         // milliseconds between steps
	private boolean sosEnabled;         // true while SOS mode is running

	// Container for all UI widgets
	RelativeLayout rootLayout;

	private static Toast toast = null;

	// Battery receiver: updates digits when level changes
	BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// ACTION_BATTERY_CHANGED reports a raw level against a device-specific scale. For
			// example, level 45 on scale 50 gives 45 * 100 / 50 = 90 percent. A missing or
			// non-positive scale leaves percent at -1.
			int level = intent.getIntExtra("level", -1);
			int scale = intent.getIntExtra("scale", -1);
			int percent = -1;

			if ((level >= 0) && (scale > 0)) {
				percent = level * 100 / scale;
			}

			batteryLevel = percent;
			updateDigits();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash_light);
		rootLayout = ((RelativeLayout)findViewById(R.id.activity_flash_light));
		settings = new Settings2(this);
		settings.loadPreferences();
		notifier = new FeedbackHelper(this);
		// FlashToggle drives the torch through the camera it is handed here
		new FlashToggle(this);
		applyBackground();
		// Fixed portrait orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initSosHandler();
		initStrobe();
		initLedHandler();
		registerBatteryReceiver();
		switchButton = ((ImageButton)findViewById(R.id.btn_switch1));
		applySwitchSkin();
		switchButton.setOnClickListener(this);
		switchButton.setEnabled(true);
		switchButton.setSelected(false);
		strobeButton = ((ImageButton)findViewById(R.id.btn_strb1));
		strobeButton.setImageResource(R.drawable.btn_strb);
		strobeButton.setOnClickListener(this);
		strobeButton.setEnabled(true);
		strobeButton.setSelected(false);
		sosButton = ((ImageButton)findViewById(R.id.btn_sos1));
		sosButton.setImageResource(R.drawable.btn_sos);
		sosButton.setOnClickListener(this);
		sosButton.setEnabled(true);
		sosButton.setSelected(false);
		reverseButton = ((ImageButton)findViewById(R.id.btn_rev1));
		reverseButton.setImageResource(R.drawable.btn_rev);
		reverseButton.setOnClickListener(this);
		reverseButton.setEnabled(true);
		reverseButton.setSelected(false);
		soundButton = ((ImageButton)findViewById(R.id.btn_sound1));
		soundButton.setImageResource(R.drawable.btn_sound);
		soundButton.setOnClickListener(this);
		soundButton.setEnabled(true);
		if (settings.soundEnabled) {
			soundButton.setSelected(true);
		} else {
			soundButton.setSelected(false);
		}
		settingsButton = ((ImageButton)findViewById(R.id.btn_set1));
		settingsButton.setImageResource(R.drawable.btn_set);
		settingsButton.setOnClickListener(this);
		settingsButton.setEnabled(true);
		settingsButton.setSelected(false);
		moreButton = ((ImageButton)findViewById(R.id.btn_more1));
		moreButton.setImageResource(R.drawable.btn_more);
		moreButton.setOnClickListener(this);
		moreButton.setEnabled(true);
		moreButton.setSelected(false);
		indicatorButton = ((ImageButton)findViewById(R.id.btn_ind1));
		indicatorButton.setImageResource(R.drawable.btn_ind);
		indicatorButton.setOnClickListener(this);
		indicatorButton.setEnabled(true);
		if (settings.indicatorEnabled) {
			indicatorButton.setSelected(true);
		} else {
			indicatorButton.setSelected(false);
		}
		// LED indicator and battery digits
		ledView = ((ImageView)findViewById(R.id.led));
		hundredsView = ((ImageView)findViewById(R.id.digit1));
		tensView = ((ImageView)findViewById(R.id.digit2));
		unitsView = ((ImageView)findViewById(R.id.digit3));
		reverseSquareButton = ((ImageView)findViewById(R.id.sqr_btn_rev1));
		reverseSquareButton.setOnClickListener(this);
		// Strobe speed control
		speedBar = ((SeekBar)findViewById(R.id.skBar));
		speedBar.setMax(1970);
		// Initial position: strobeDelay = max - progress + 30 = 400 ms
		speedBar.setProgress(speedBar.getMax()/2 + speedBar.getMax()/4 + speedBar.getMax()/16);
		speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The bar is inverted, so a higher progress gives a shorter delay. Progress 0
				// gives 1970 + 30 = 2000 ms, and progress 1970 gives 30 ms, which the clamp below
				// raises to 50 ms.
				strobeDelay = speedBar.getMax() - progress + 30;
				if (strobeDelay <= 50) {
					strobeDelay = 50;
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				if (!strobeActive) {
					FeedbackHelper.showToast(FlashLightActivity.this, "Turn on the strobe first");
				}
			}

			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		SlidingDrawer drawer = (SlidingDrawer)findViewById(R.id.drawer1);
		drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				drawer.setClickable(true);
			}
		});
		drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() {
				drawer.setClickable(false);
			}
		});
		settings.loadMcDate();
		settings.loadClickCount();
		if (!settings.canShowAds) {
			Date nowDate = new Date(System.currentTimeMillis());
			// 86400000 ms is 24 hours. Once a full day has passed since mcDate, ads are allowed
			// again and the click counter restarts at zero.
			if (nowDate.getTime() - settings.mcDate > 86400000L) {
				settings.canShowAds = true;
				settings.saveToggles();
				settings.clickCount = 0;
				settings.saveClickCount();
			} else {
				settings.canShowAds = false;
			}
		}
		initWebView();
		hideWebView();
	}

	/** Dispatches button actions: toggle flashlight, strobe, SOS, settings, etc. */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_switch1: {
			// Tell the user when the camera permission is missing
			if (!hasCameraPermission()) {
				FeedbackHelper.showToast(this, "Please grant camera permission.");
			}
			// Play button sound if enabled
			if (settings.soundEnabled) {
				notifier.playSwitchSound();
			}
			// FlashState.torchOn is read after toggle() to decide whether the torch is now on.
			// Strobe and SOS are stopped so only one mode drives the torch.
			FlashToggle.toggle();
			if (FlashState.torchOn) {
				ledState = 1;
				switchButton.setSelected(true);
				if (strobeActive) {
					stopStrobe();
					strobeButton.setSelected(false);
				}
				if (sosEnabled) {
					stopSos();
					sosButton.setSelected(false);
				}
				torchOnOff();
				FlashState.torchOn = true;
			} else {
				switchButton.setSelected(false);
				ledState = 0;
			}

			if (strobeButton.isSelected()) {
				strobeButton.setSelected(false);
			}

			if (sosButton.isSelected()) {
				sosButton.setSelected(false);
			}
			break;
		}
		case R.id.sqr_btn_rev1:
		{
			// Play button sound if enabled
			if (settings.soundEnabled) {
				notifier.playButtonSound();
			}
			settings.saveToggles();
			startActivity(new Intent(this, ScreenLightActivity.class));
			break;
		}
		case R.id.btn_rev1: {
			// Play button sound if enabled
			if (settings.soundEnabled) {
				notifier.playButtonSound();
			}
			settings.saveToggles();
			if (reverseButton.isPressed()) {
				reverseButton.setPressed(false);
			}
			else {
				reverseButton.setPressed(true);
			}
			startActivity(new Intent(this, ScreenLightActivity.class));
			break;
		}
		case R.id.btn_strb1: {
			// Tell the user when the camera permission is missing
			if (!hasCameraPermission()) {
				FeedbackHelper.showToast(this, "Please grant camera permission.");
			}
			// Play button sound if enabled
			if (settings.soundEnabled) {
				notifier.playButtonSound();
			}
			if (strobeActive) {
				stopStrobe();
				strobeButton.setSelected(false);
			}
			else {
				startStrobe();
				strobeButton.setSelected(true);
			}
			if (switchButton.isSelected()) {
				switchButton.setSelected(false);
			}
			if (sosButton.isSelected()) {
				sosButton.setSelected(false);
			}
			break;
		}
		case R.id.btn_sos1: {
			// Tell the user when the camera permission is missing
			if (!hasCameraPermission()) {
				FeedbackHelper.showToast(this, "Please grant camera permission.");
			}
			// Play button sound if enabled
			if (settings.soundEnabled) {
				notifier.playButtonSound();
			}
			if (sosEnabled) {
				stopSos();
				sosButton.setSelected(false);
			}
			else {
				startSos();
				sosButton.setSelected(true);
			}
			if (switchButton.isSelected()) {
				switchButton.setSelected(false);
			}
			if (strobeButton.isSelected()) {
				strobeButton.setSelected(false);
			}
			break;
		}
		case R.id.btn_sound1: {
			// Play button sound if enabled
			if (settings.soundEnabled) {
				notifier.playButtonSound();
			}
			if (settings.soundEnabled){
				settings.soundEnabled = false;
				updateSoundIcon();
			}
			else {
				settings.soundEnabled = true;
				updateSoundIcon();
			}
			break;
		}
		case R.id.btn_ind1: {
			// Play button sound if enabled
			if (settings.soundEnabled) {
				notifier.playButtonSound();
			}
			if (settings.indicatorEnabled){
				settings.indicatorEnabled = false;
				updateIndicatorIcon();
				ledView.setImageResource(R.drawable.led_g_off);
			}
			else {
				settings.indicatorEnabled = true;
				updateIndicatorIcon();
			}
			break;
		}
		case R.id.btn_set1: {
			settings.saveToggles();
			// Play button sound if enabled
			if (settings.soundEnabled) {
				notifier.playButtonSound();
			}
			if (settingsButton.isSelected()) {
				settingsButton.setSelected(false);
			}
			else {
				settingsButton.setSelected(true);
			}
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.btn_more1: {
			// Play button sound if enabled
			if (settings.soundEnabled) {
				notifier.playButtonSound();
			}
			if (moreButton.isSelected()) {
				moreButton.setSelected(false);
			}
			else {
				moreButton.setSelected(true);
			}
			Intent intent = new Intent(this, MoreActivity.class);
			startActivity(intent);
			break;
		}
		}
	}

	/** Prepares the strobe toggle handler and runnable. */
	private void initStrobe() {
		strobeHandler = new Handler();
		strobeRunnable = new Runnable() {
			public void run() {
				// strobeRunning is checked before rescheduling, so clearing it in stopStrobe ends
				// the loop even if one callback was already queued. Each run flips the phase once,
				// so a full on/off flash lasts 2 × strobeDelay. For example, at 375 ms that is 750
				// ms.
				if (strobeRunning) {
					toggleStrobePhase();
					// Schedule this same runnable again
					strobeHandler.postDelayed(this, strobeDelay);
				}
			}
		};
	}

	/** Advances strobe phase: ON then OFF based on current phase. */
	private void toggleStrobePhase() {
		strobePhase = !strobePhase;
		if (strobePhase) {
			strobeOn();
		} else {
			strobeOff();
		}
	}

	/** Clears strobe output (turns off torch) when stopping strobe. */
	private void clearStrobeOutput() {
		strobeOff();
	}

	/** Starts strobe mode; disables steady torch and SOS. */
	@SuppressWarnings("deprecation")
	public void startStrobe() {
		if (FlashState.torchOn) {
			releaseLight();
			switchButton.setSelected(false);
		}
		// The steady torch and SOS are turned off first, so only strobe drives the torch.
		if (sosEnabled) {
			stopSos();
			sosButton.setSelected(false);
		}
		// First phase
		toggleStrobePhase();

		// Start the loop
		strobeRunning = true;
		strobeHandler.postDelayed(strobeRunnable, strobeDelay);
		strobeActive = true;
	}

	/** Stops strobe mode and cleans up. */
	public void stopStrobe() {
		// strobePhase is reset so the next startStrobe always begins with an ON phase.
		strobePhase = false;
		// This flag breaks the loop inside the runnable
		strobeRunning = false;
		clearStrobeOutput();
		strobeHandler.removeCallbacks(strobeRunnable);
		strobeActive = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(batteryReceiver);
		FeedbackHelper.cancelNotification();
		FlashToggle.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/** Toggles the sound icon appearance based on settings. */
	public void updateSoundIcon() {
		if(settings.soundEnabled) {
			soundButton.setSelected(true);
		}
		else {
			soundButton.setSelected(false);
		}
	}
	/** Toggles the led indicator icon appearance based on settings. */
	public void updateIndicatorIcon() {
		if(settings.indicatorEnabled) {
			indicatorButton.setSelected(true);
		}
		else {
			indicatorButton.setSelected(false);
		}
	}

	/** Sets up the SOS timing handler. */
	public void initSosHandler() {
		sosHandler = new Handler();
		sosRunnable = new Runnable() {
			public void run() {
				if (sosRunning) {
					sosStep();
					sosHandler.postDelayed(this, sosDelay);
				}
			}
		};
	}

private void updateLed() {
	// When the indicator is disabled, the LED image is left as it is. The btn_ind1 handler sets
	// the off image at the moment it is disabled.
	if (settings.indicatorEnabled) {
		// ledState is 1 while the torch is on, 0 while it is off
		if (ledState == 1) {

			ledView.setImageResource(R.drawable.led_g_on);   // LED (on)
		} else {
			ledView.setImageResource(R.drawable.led_g_off);   // LED (off)
		}

	}
}
	public void initLedHandler() {
		ledHandler = new Handler();
		ledRunnable = new Runnable() {
			@Override
			public void run() {
				updateLed();
				// Update every 50 ms
				ledHandler.postDelayed(this, 50);
			}
		};
	}
	public void startLedUpdates() {
		// First update after 100 ms
		ledHandler.postDelayed(ledRunnable, 100);
	}

	public void stopLedUpdates() {
		// ledState is cleared along with the image, so a later startLedUpdates does not briefly
		// show a stale ON state.
		ledState = 0;
		ledView.setImageResource(R.drawable.led_g_off);   // LED (off)
		ledHandler.removeCallbacks(ledRunnable);

	}

	/** Registers battery change receiver to update indicator. */
	private void registerBatteryReceiver() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, filter);
	}

	/** Loads the asset image for the given digit code into digitBitmap and returns it. */
	private Bitmap loadDigitBitmap(int digit) {
		// Only the codes 0 to 9, 66 and 77 open an asset. Any other code returns whatever
		// digitBitmap already holds, which may be null on the first call.
		AssetManager assets = getAssets();
		InputStream inputStream = null;
		try {
			switch (digit) {
			default:
				break;
			case 0:
				inputStream = assets.open("0.png");
				this.digitBitmap = BitmapFactory.decodeStream(inputStream);
				break;
			case 1:
				inputStream = assets.open("1.png");
				this.digitBitmap = BitmapFactory.decodeStream(inputStream);
				break;
			case 2:
				inputStream = assets.open("2.png");
				this.digitBitmap = BitmapFactory.decodeStream(inputStream);
				break;
			case 3:
				inputStream = assets.open("3.png");
				this.digitBitmap = BitmapFactory.decodeStream(inputStream);
				break;
			case 4:
				inputStream = assets.open("4.png");
				this.digitBitmap = BitmapFactory.decodeStream(inputStream);
				break;
			case 5:
				inputStream = assets.open("5.png");
				this.digitBitmap = BitmapFactory.decodeStream(inputStream);
				break;
			case 6:
				inputStream = assets.open("6.png");
				this.digitBitmap = BitmapFactory.decodeStream(inputStream);
				break;
			case 7:
				inputStream = assets.open("7.png");
				this.digitBitmap = BitmapFactory.decodeStream(inputStream);
				break;
			case 8:
				inputStream = assets.open("8.png");
				this.digitBitmap = BitmapFactory.decodeStream(inputStream);
				break;
			case 9:
				inputStream = assets.open("9.png");
				this.digitBitmap = BitmapFactory.decodeStream(inputStream);
				break;
			case 77:
				inputStream = assets.open("77.png");
				this.digitBitmap = BitmapFactory.decodeStream(inputStream);
				break;
			case 66:
				inputStream = assets.open("66.png");
				this.digitBitmap = BitmapFactory.decodeStream(inputStream);
				break;
			}
			return this.digitBitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return this.digitBitmap;
		} finally {
			// The stream is closed in every case, including after a decode or open failure. A
			// close failure is only logged.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Updates the three digit images from batteryLevel (0–100; anything else shows zero). */
	private void updateDigits() {
		int hundreds;
		int tens;
		int units;


		// The level is split into its decimal characters. Each character minus '0' is its digit,
		// so 57 becomes {5, 7}. For a negative value the leading '-' also yields a number, but the
		// range check further down overwrites it with zeros.
		char[] levelDigits = String.valueOf(batteryLevel).toCharArray();
		int[] digitValues = new int[levelDigits.length];
		for (int i = 0; i < levelDigits.length; i++) {
			digitValues[i] = (levelDigits[i] - '0');
		}

		// Only 100 has three digits. Every other value starts from zeros and is refined by the
		// branches below.
		if (batteryLevel == 100) {
			hundreds = digitValues[0];
			tens     = digitValues[1];
			units    = digitValues[2];
		} else {
			hundreds = 0;
			tens     = 0;
			units    = 0;
		}

		if (batteryLevel >= 10 && batteryLevel <= 99) {
			hundreds = 0;
			tens     = digitValues[0];
			units    = digitValues[1];
		}

		// This also catches negatives, whose first "digit" comes from the '-' sign. That is why
		// the out-of-range branch must stay after this one.
		if (batteryLevel <= 9) {
			hundreds = 0;
			tens     = 0;
			units    = digitValues[0];
		}

		if ((batteryLevel < 0) || (batteryLevel > 100)) {
			hundreds = 0;
			tens     = 0;
			units    = 0;
		}

		// 77 and 66 are the images used for leading positions without a digit
		if (hundreds == 0 && tens == 0) {
			tens  = 77;
		}

		if (hundreds == 0) {
			hundreds = 66;
		}

		// loadDigitBitmap stores its result in digitBitmap, so each image view must be set right
		// after its own load call. If a code has no asset, or the asset fails to open, the
		// previous digit's bitmap is shown instead.
		loadDigitBitmap(hundreds);
		hundredsView.setImageBitmap(digitBitmap);
		loadDigitBitmap(tens);
		tensView.setImageBitmap(digitBitmap);
		loadDigitBitmap(units);
		unitsView.setImageBitmap(digitBitmap);

	}

	/** Ensures exit confirmation on double back press */
	@Override
	public void onBackPressed() {
		// A second back press within 3000 ms of the first sends the task to the background and
		// opens the home screen. The activity is not finished.
		if (this.exitPending) {
			moveTaskToBack(true);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else {
			Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
			this.exitPending = true;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					FlashLightActivity.this.exitPending = false;
				}
			}, 3000L);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!settings.canShowAds) {
			Date nowDate = new Date(System.currentTimeMillis());
			// This is the same 24-hour check as in onCreate, repeated so the state updates when
			// the activity returns to the foreground.
			if (nowDate.getTime() - settings.mcDate > 86400000L) {
				settings.canShowAds = true;
				settings.saveToggles();
				settings.clickCount = 0;
				settings.saveClickCount();
			} else {
				settings.canShowAds = false;
			}
			initWebView();
			hideWebView();
			if (settings.canShowAds == true) {
			}
		}
		FeedbackHelper.cancelNotification();
		if (WidgetProvider.appContext != null) {
			WidgetProvider.cancelNotification();
		}
		// On the first resume without permission this only sets FlashState.enabled. The permission
		// screen is opened from the next resume onward.
		if (!hasCameraPermission()) {
			if(FlashState.enabled){
				requestCameraPermission();
			}
			FlashState.enabled = true;
		}
		initLightController();
		startLedUpdates();
		settings.loadPreferences();
		updateSoundIcon();
		updateIndicatorIcon();
		if(FlashState.torchOn){
			ledState = 1;
			switchButton.setSelected(true);
		}
		// With flashOnStart set, the torch is switched on whenever the activity resumes with the
		// torch off, not only on the first launch.
		if (settings.flashOnStart) {
			if(!FlashState.torchOn) {
				FlashToggle.toggle();
				ledState = 1;
				switchButton.setSelected(true);
			}
		}
		if (strobeButton.isSelected()) {
			strobeButton.setSelected(false);
		}
		if (sosButton.isSelected()) {
			sosButton.setSelected(false);
		}
        applySwitchSkin();
		applyBackground();
        SlidingDrawer drawer = (SlidingDrawer)findViewById(R.id.drawer1);
        drawer.close();
        applyKeepScreenOn();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Strobe and SOS are always stopped when the activity is no longer visible, whatever the
		// background setting.
		stopLedUpdates();
		if (sosEnabled) {
			stopSos();
			sosButton.setSelected(false);
		}
		if (strobeActive) {
			stopStrobe();
			strobeButton.setSelected(false);
		}
		// With flashInBackground set, a lit torch stays on after leaving the activity and a
		// notification is shown instead. Otherwise the torch is switched off before the controller
		// is released.
		if (settings.flashInBackground) {
			if (FlashState.torchOn) {
				FeedbackHelper.showNotification();
			}
			else if (useCameraFlash) {
				cameraFlash.release();
				switchButton.setSelected(false);
			} else {
				camera2Torch.unregister();
				switchButton.setSelected(false);
			}
		} else {
			if (FlashState.torchOn) {
				FlashToggle.toggle();
			}
			if (useCameraFlash) {
				cameraFlash.release();
				switchButton.setSelected(false);
			} else {
				camera2Torch.unregister();
				switchButton.setSelected(false);
			}
		}
		settings.saveToggles();
	}

	/** Turns off main torch. */
	private void releaseLight() {
		FlashToggle.toggle();
	}

	/** Turns the torch on for a strobe phase. */
	private void strobeOn() {
		torchOnOff();
	}
	/** Turns the torch off for a strobe phase. */
	private void strobeOff() {
		torchOffOnly();
	}

	/** Progresses one step of the SOS pattern on/off. */
	public void sosStep() {
		// Odd steps turn the torch on and even steps turn it off, giving three flashes per group.
		// Step 6 raises the delay to 900 ms, so steps 7 to 12 give three long flashes. Step 13
		// emits nothing, resets the counter and drops back to 300 ms. The light stays off for that
		// extra 900 ms gap before the pattern repeats.
		sosStep++;
		if (sosStep == 1) {
			sosOn();
		} else if (sosStep == 2) {
			sosOff();
		} else if (sosStep == 3) {
			sosOn();
		} else if (sosStep == 4) {
			sosOff();
		} else if (sosStep == 5) {
			sosOn();
		} else if (sosStep == 6) {
			sosDelay = 900;
			sosOff();
		} else if (sosStep == 7) {
			sosOn();
		} else if (sosStep == 8) {
			sosOff();
		} else if (sosStep == 9) {
			sosOn();
		} else if (sosStep == 10) {
			sosOff();
		} else if (sosStep == 11) {
			sosOn();
		} else if (sosStep == 12) {
			sosOff();
		} else if (sosStep == 13) {
			sosStep = 0;
			sosDelay = 300;
		}
	}

	/** Turns on light for SOS step. */
	private void sosOn() {
		torchOnOff();
	}

	/** Turns off all lights for SOS mode. */
	public void sosOff() {
		torchOffOnly();
	}

	/** Starts SOS pattern; disables steady torch and strobe. */
	@SuppressWarnings("deprecation")
	public void startSos() {
		if (FlashState.torchOn) {
			releaseLight();
			switchButton.setSelected(false);
		}
		if (strobeActive) {
			stopStrobe();
			strobeButton.setSelected(false);
		}
		sosStep = 0;
		sosDelay = 300; // ms per step of the short flashes
		sosRunning = true;
		// post() runs step 1 at once rather than after sosDelay. sosStep and sosDelay are reset
		// first so a restart always begins a fresh pattern.
		sosHandler.post(sosRunnable);
		sosEnabled = true;
	}

	/** Stops SOS pattern. */
	public void stopSos() {
		// sosRunning is cleared before removing callbacks, so a run already dispatched does not
		// reschedule itself.
		sosRunning = false;
		sosOff();
		sosHandler.removeCallbacks(sosRunnable);
		sosEnabled = false;
	}

	/** Turns the torch on through the active controller and marks the LED as on. */
	@SuppressWarnings("deprecation")
	private void torchOnOff() {
		// ledState is set here so the LED indicator, polled every 50 ms, follows each strobe or
		// SOS phase.
		ledState = 1;
		if (useCameraFlash) {
			cameraFlash.turnOn();
		} else {
			camera2Torch.turnOn();
		}
	}

	/** Turns the torch off through the active controller and marks the LED as off. */
	private void torchOffOnly() {
		ledState = 0;
		if (useCameraFlash) {
			cameraFlash.turnOff();
		} else {
			camera2Torch.turnOff();
		}
	}
	// Chooses the torch controller and opens it
	private void initLightController() {
		// CameraFlash is chosen in both cases
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			useCameraFlash = true;
		} else {
			useCameraFlash = true;
		}

		// Creates the chosen controller when missing
		if (useCameraFlash) {
			if (cameraFlash == null) {
				initCameraFlash();
			}
			cameraFlash.open();
		} else {
			if (camera2Torch == null) {
				initCamera2Torch();
			}
		}
	}
	private void applyKeepScreenOn() {
		if (settings.prevSleepFlashAct) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	// Is the camera permission granted?
	private boolean hasCameraPermission() {
		// Below API 23, permissions are granted at install time, so no runtime check is needed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true; // below 23: no runtime permissions
		}
		return ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED;
	}

	// Opens the permission screen
	private void requestCameraPermission() {
			Intent intent = new Intent(FlashLightActivity.this, CPermissionActivity.class);
			startActivity(intent);
	}


	@SuppressWarnings("deprecation")
	private void applySwitchSkin() {
		String selectedBtn = settings.selectedBtn;
		// If the name matches none of these cases, the switch keeps its current image and
		// rotation.
		switch (selectedBtn) {
			case "btn_red":
				applySwitchRotation();
				switchButton.setImageResource(R.drawable.btn_rd_switch);
				break;
			case "btn_black":
				applySwitchRotation();
				switchButton.setImageResource(R.drawable.btn_blk_switch);
				break;
			case "btn_yellow":
				applySwitchRotation();
				switchButton.setImageResource(R.drawable.btn_yl_switch);
				break;
		}
	}
	@SuppressWarnings("deprecation")
	private void applyBackground() {
		String selectedBg = settings.selectedBg;
		// If the name matches none of these cases, the layout keeps its current background.
		switch (selectedBg) {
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
	private void applySwitchRotation() {
		if (settings.invertBtn) {
			switchButton.setRotation(180f);
		} else {
			switchButton.setRotation(0f);
		}
	}
	private void initWebView() {

		// Find the ad view in the layout
		webView = (WebView)findViewById(R.id.fwebview);

		// Disable scrolling/scroll bars
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		// Click detection and tracking for ad view
		webView.setOnTouchListener(new View.OnTouchListener() {
			private int state = 0;

			// A down followed by an up with no move opens BActivity. A move after the down sets
			// state 2, so the following up only resets the state.
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (state == 0) {
						state = 1;
					} else {
						state = 3;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (state != 2) {
						state = 0;
						Intent intent = new Intent(FlashLightActivity.this, BActivity.class);
						startActivity(intent);
					}
					else if (state == 2) {
						state = 0;
					} else {
						state = 3;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (state != 1 && state != 2) {
						state = 3;
					}
					else {
						state = 2;
					}
					break;
				default:
					state = 3;
					break;
				}
				// Only move events are consumed. Down and up still reach the WebView itself.
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});

		WebSettings webSettings = webView.getSettings();

		// Enable JavaScript for the ad
		webSettings.setJavaScriptEnabled(true);

		// Default webView viewport
		webSettings.setUseWideViewPort(true);

		// Hide background to prevent flash on load
		webView.setBackgroundColor(Color.TRANSPARENT);

		// Link ad web view client
		webView.setWebViewClient(new AdWebViewClient());

		// Default ad url
		this.adUrl = "http://ad.example";

	}
	/** Hides ad view if visible. */
	private void hideWebView() {
		webView.setVisibility(View.GONE);
	}
	/** WebView client for handling ad link locations and errors. */
	private class AdWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Every navigation in this overload loads adUrl rather than the requested URL. The
			// older String overload above loads the URL it was given.
			view.loadUrl(adUrl);
			return true;
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			webView.setVisibility(View.GONE);
		}

		@TargetApi(Build.VERSION_CODES.M)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Newer error callbacks are forwarded to the legacy overload, so both paths hide the
			// ad view the same way.
			onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The background becomes opaque only after the page has loaded. Until then the
			// transparent color set in initWebView applies.
			webView.setBackgroundColor(Color.parseColor("#292b28"));
			view.clearCache(true);
		}
	}
}
