/*
 * Runs the home-screen widget that toggles the flash, keeping the widget manager, RemoteViews,
 * widget ids, icons and a FlashToggle in static fields so that the static refreshIcon and
 * cancelNotification work for WidNotiReciever too. setup fills these fields; onUpdate always calls
 * it and onReceive calls it when the toggle or bus is missing. A tap arrives as a toggle
 * broadcast, which switches the flash if camera permission is held or opens CPermissionActivity
 * otherwise, then shows or removes the notification that turns the flash off, and after switching
 * off schedules a delayed camera release.
 */
package com.lorderio.flashlight.chroma;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;

import com.squareup.otto.Bus;

public class WidgetProvider extends AppWidgetProvider {
    private static AppWidgetManager appWidgetManager;
    private static RemoteViews remoteViews;
    private static int[] widgetIds;
    private static FlashToggle flashController;
    private static Bus bus;
    private static Bitmap onBitmap;
    private static Bitmap offBitmap;
    public static Context appContext;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // setup rebuilds the RemoteViews with the off icon, so a lit torch swaps in the on bitmap.
        setup(context);
        if (FlashState.torchOn) remoteViews.setImageViewBitmap(R.id.toggle_btn, onBitmap);
        // Updates only the ids passed in by the system, while refreshIcon updates every id found
        // by setup.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    /*
    Sets basic properties
     */
    private void setup(Context context) {
        appContext = context;

        ComponentName widgetComponent = new ComponentName(context, WidgetProvider.class);
        appWidgetManager = AppWidgetManager.getInstance(context);
        // Stored for refreshIcon, which pushes the views to each of these ids.
        widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);

        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction("toggle");
        // Explicit intent back to this provider; the toggle action is what onReceive checks to
        // tell taps from system widget broadcasts.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        remoteViews.setOnClickPendingIntent(R.id.toggle_btn, pendingIntent);

        // Each setup creates a new FlashToggle, which replaces the shared CameraFlash it wraps.
        flashController = new FlashToggle(context);

        offBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_wid_off);
        onBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_wid_on);
        remoteViews.setImageViewBitmap(R.id.toggle_btn, offBitmap);

        if (bus == null) {
            bus = BusHolder.getBus();
        }
        register();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("toggle")) {
            // Runs setup whenever the shared toggle or bus has not been created yet.
            if (this.flashController == null || this.bus == null)
                setup(context);


            // Without permission the flash is left as it is and the permission screen opens
            // instead.
            if (hasCameraPermission()) {
                this.flashController.toggle();
                refreshIcon();
            }else{
                Intent permissionIntent = new Intent(appContext, CPermissionActivity.class);
                // Started from a receiver context, so a new task is required
                permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(permissionIntent);
            }

            // Any notification shown by FeedbackHelper is removed; the context check avoids
            // calling it before a FeedbackHelper has been created.
            if (FeedbackHelper.context != null) {
                FeedbackHelper.cancelNotification();
            }

            // The notification follows torchOn after the toggle; with no permission torchOn is
            // unchanged, so a lit torch keeps its notification.
            if (FlashState.torchOn) {
                showNotification();
            } else {
                cancelNotification();
            }

            // The release is scheduled only after switching off, leaving the camera open while the
            // torch is lit.
            if (!FlashState.torchOn) {
                scheduleCheck();
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        if (FlashState.torchOn) {
            flashController.toggle();
            refreshIcon();
        }

        releaseFlash(context);
        unregister();
        cancelNotification();
    }

    private void releaseFlash(Context context) {
        // setup is needed when the shared toggle is missing, because the release acts through it.
        if (this.flashController == null)
            setup(context);

        this.flashController.release();
    }

    private void register() {
        try {
            this.bus.register(this);
        } catch (Exception e) {
        }
    }

    private void unregister() {
        try {
            this.bus.unregister(this);
        } catch (Exception e) {
        }
    }

    private void scheduleCheck() {
        // Total time 3000 ms with 1000 ms ticks; onTick does nothing, so only the end matters.
        CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // Checked again at the end: if the widget was tapped back on within the 3 seconds,
                // the camera stays open.
                if (!FlashState.torchOn) {
                    flashController.release();
                    unregister();
                }
            }
        };
        countDownTimer.start();
    }

    /*
    Ui icon will be refreshed according to stated
     */
    public static void refreshIcon() {
        if (FlashState.torchOn) {
            remoteViews.setImageViewBitmap(R.id.toggle_btn, onBitmap);
            for (int widgetId : widgetIds) {
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            }
        } else {
            remoteViews.setImageViewBitmap(R.id.toggle_btn, offBitmap);
            for (int widgetId : widgetIds) {
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            }
        }
    }

    private void showNotification() {

        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(
                appContext);
        notiBuilder.setSmallIcon(android.R.drawable.ic_dialog_alert);
        Intent intent = new Intent(appContext, WidNotiReciever.class);
        intent.putExtra("action", "action_off");
        // Request code 1 with FLAG_UPDATE_CURRENT keeps a single pending intent whose action extra
        // is replaced on each show.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(appContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notiBuilder.setContentIntent(mPendingIntent);
        notiBuilder.setSmallIcon(R.drawable.ic_stat_flashlight);
        notiBuilder.setContentTitle("Flashlight turned on");
        notiBuilder.setContentText("Tap to turn off.");
        notiBuilder.setAutoCancel(true);

        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 2 separates this from FeedbackHelper's id 1; cancelNotification below cancels the
        // same id 2.
        manager.notify(2, notiBuilder.build());

        FlashState.widgetNotified = true;
    }

    public static void cancelNotification() {
        NotificationManager nManager = (NotificationManager) appContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.cancel(2);

        FlashState.widgetNotified = false;
    }

    /*
    Checks for camera permission
     */
    private boolean hasCameraPermission() {
        // Before API 23 permissions are granted at install time, so only newer versions check at
        // run time.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}
