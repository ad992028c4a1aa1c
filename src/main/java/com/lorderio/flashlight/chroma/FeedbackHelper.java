/*
 * Gives user feedback through short sounds, a single replaceable toast and a status-bar
 * notification that reopens FlashLightActivity. The constructor stores the context in a static
 * field that the static notification methods rely on, so an instance must be created before
 * showNotification or cancelNotification is called. Showing and cancelling the notification also
 * keep FlashState.flashlightNotified in step.
 */
package com.lorderio.flashlight.chroma;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.app.NotificationCompat;
import android.widget.Toast;

/*
Feedback helper:
- Sound effect
- Toast message
- Notifications
 */
public class FeedbackHelper {

    public static Context context;
    private static Toast lastToast = null;
    MediaPlayer player;

    public FeedbackHelper(Context appContext) {
        context = appContext;
    }

    /*
    Plays sound when user switches flashlight
     */
    public void playSwitchSound() {
        // Each call creates a new player; the listener releases it once playback completes.
        player = MediaPlayer.create(context, R.raw.switch_sound);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }

        });
        player.start();
    }

    /*
    Plays sound when user presses menu buttons
     */
    public void playButtonSound() {
        player = MediaPlayer.create(context, R.raw.btn_sound);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }

        });
        player.start();
    }

    public static void showToast(Context appContext, String message) {
        // When a toast becomes redundant, cancels previous ones
        if (lastToast != null) {
            lastToast.cancel();
        }

        lastToast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT);
        lastToast.show();
    }

    /*
    Shows flashlight notification in the status bar
     */
    public static void showNotification() {
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(
                context);
        notiBuilder.setSmallIcon(android.R.drawable.ic_dialog_alert);
        Intent intent = new Intent(context, FlashLightActivity.class);
        // Tapping the notification opens FlashLightActivity through this pending intent.
        PendingIntent resultIntent = PendingIntent.getActivity(context, 0, intent, 0);

        notiBuilder.setContentIntent(resultIntent);
        notiBuilder.setSmallIcon(R.drawable.ic_stat_flashlight);  // small icon
        notiBuilder.setContentTitle("Flashlight turned on"); // Title
        notiBuilder.setContentText("Tap to return to Flashlight.");  // text
        notiBuilder.setAutoCancel(true);  // open intent when user clicks and then remove notification

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 keeps this notification apart from the widget's id 2, so cancelNotification removes
        // only this one.
        manager.notify(1, notiBuilder.build());

        FlashState.flashlightNotified = true;
    }

    public static void cancelNotification() {
        // Cancelling also resets the flag, even when no notification was showing.
        NotificationManager nManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.cancel(1);

        FlashState.flashlightNotified = false;
    }
}
