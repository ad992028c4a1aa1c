/*
 * Handles taps on the widget's notification: when the extra asks for off and the torch is lit, it
 * switches the flash off, refreshes the widget icon, releases the camera and removes the
 * notification, then always closes the notification shade.
 */
package com.lorderio.flashlight.chroma;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
Reciever for widget notification
 */
public class WidNotiReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("action");

        if(action.equals("action_off") && FlashState.torchOn == true){
            FlashToggle.toggle();
            WidgetProvider.refreshIcon();
            FlashToggle.release();
            WidgetProvider.cancelNotification();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
