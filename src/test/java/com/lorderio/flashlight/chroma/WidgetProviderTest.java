/*
 * Robolectric tests for the home-screen torch widget. addWidget builds a fresh app and places a
 * WidgetProvider widget through ShadowAppWidgetManager, and every test calls it first, because
 * button(), tap() and showsIcon() use the fields it sets. Each test taps the widget, sends the
 * notification's intent or deletes the widget. It then checks FlashState.torchOn,
 * AppState.flashMode(), the icon's pixels, notification id 2 and the Camera held in CameraFlash's
 * static field.
 */
package com.lorderio.flashlight.chroma;

import static com.lorderio.flashlight.chroma.AppState.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
    private Application app;
    private ShadowAppWidgetManager widgets;
    private ShadowNotificationManager notifications;
    private int widgetId;

    /** Adds the widget to the home screen as the host does. */
    private void addWidget(boolean cameraGranted) {
        // cameraGranted is passed to AppState.fresh. Only the permission test passes false.
        app = AppState.fresh(cameraGranted);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget);
    }

    private ImageView button() {
        // The view is looked up again on each call, so every check reads the widget as it is at
        // that moment.
        return widgets.getViewFor(widgetId).findViewById(R.id.toggle_btn);
    }

    private void tap() {
        button().performClick();
        idle(0);
    }

    private boolean showsIcon(int drawable) {
        // Compares the pixels with Bitmap.sameAs against the decoded resource, rather than a
        // resource id as SettingsAndThemeTest does.
        return ((BitmapDrawable) button().getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(app.getResources(), drawable));
    }

    private Camera camera() {
        // Reads CameraFlash's private static camera field by reflection. The tests capture it
        // while the torch is on, so they can check its release after the torch is turned off.
        return ReflectionHelpers.getStaticField(CameraFlash.class, "camera");
    }

    @Test
    public void tapsToggleTheTorchIconAndNotificationAndReleaseTheCameraLater() {
        addWidget(true);
        assertTrue(showsIcon(R.drawable.ic_wid_off));

        tap();
        assertTrue(FlashState.torchOn);
        assertEquals("torch", AppState.flashMode());
        assertTrue(showsIcon(R.drawable.ic_wid_on));
        Notification shown = notifications.getNotification(2);
        assertEquals("Flashlight turned on", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Tap to turn off.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Turning the torch off by a tap removes the notification at once. The camera is expected
        // to stay held until idle(3000) has run.
        Camera camera = camera();
        tap();
        assertFalse(FlashState.torchOn);
        assertTrue(showsIcon(R.drawable.ic_wid_off));
        assertNull(notifications.getNotification(2));
        assertFalse(shadowOf(camera).isReleased());
        idle(3000);
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void withoutPermissionATapOpensThePermissionScreen() {
        addWidget(false);
        tap();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CPermissionActivity.class.getName(), opened.getComponent().getClassName());
        // The tap starts the permission screen from a non-Activity context, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(FlashState.torchOn);
        assertTrue(showsIcon(R.drawable.ic_wid_off));
    }

    @Test
    public void notificationTapTurnsTheTorchOffOnce() throws Exception {
        addWidget(true);
        tap();
        Camera camera = camera();
        Notification shown = notifications.getNotification(2);
        // Unlike a widget tap, turning the torch off from the notification is expected to release
        // the camera after only idle(0).
        shown.contentIntent.send();
        idle(0);
        assertFalse(FlashState.torchOn);
        assertEquals("off", AppState.flashMode());
        assertTrue(showsIcon(R.drawable.ic_wid_off));
        assertTrue(shadowOf(camera).isReleased());
        assertNull(notifications.getNotification(2));

        // Sending the same PendingIntent again must not turn the torch back on.
        shown.contentIntent.send();
        idle(0);
        assertFalse(FlashState.torchOn);
        assertTrue(showsIcon(R.drawable.ic_wid_off));
    }

    @Test
    public void deletingTheLitWidgetTurnsTheTorchOffAndCleansUp() {
        addWidget(true);
        tap();
        Camera camera = camera();
        // An explicit ACTION_APPWIDGET_DELETED for this widget id stands for the host removing it.
        // The widget is removed while the torch is lit.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, WidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        idle(0);
        assertFalse(FlashState.torchOn);
        assertEquals("off", AppState.flashMode());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(notifications.getNotification(2));
    }
}
