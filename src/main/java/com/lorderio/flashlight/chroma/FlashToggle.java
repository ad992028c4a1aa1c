/*
 * Flips FlashState.torchOn and drives a shared CameraFlash to match; the constructor must run
 * before toggle or release, since it creates that static camera.
 */
package com.lorderio.flashlight.chroma;

import android.content.Context;

/*
Consolidated subroutine for toggling the flash
 */
public class FlashToggle {

    public static Context appContext;
    private static CameraFlash camera;

    public FlashToggle(Context context){
        this.appContext = context;
        this.camera = new CameraFlash(this.appContext);
    }

    /*
    Toggle Android camera flash
     */
    public static void toggle() {
        // The state is flipped first, so the on branch runs only when the torch was off before
        // this call.
        FlashState.torchOn = !FlashState.torchOn;
        if (FlashState.torchOn) {
            camera.turnOn();
            FlashState.torchOn = true;
        } else {
            camera.turnOff();
            FlashState.torchOn = false;
        }
    }

    public static void release() {
        camera.release();
    }

}
