/*
 * Routes at launch to FlashLightActivity when the device reports a camera flash and to
 * ScreenLightActivity otherwise, then finishes so that it is not left on the back stack.
 */
package com.lorderio.flashlight.chroma;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    private boolean useFlashlight;
    private boolean hasFlash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //check flash capability
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // Must follow the hasFlash lookup, since it only copies that value into useFlashlight.
        checkFlashSupport();
        if (useFlashlight) {
            Intent intent = new Intent(this,FlashLightActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this,ScreenLightActivity.class);
            startActivity(intent);
        }
        this.finish();
    }

    public void checkFlashSupport(){
        if (!hasFlash){
            useFlashlight=false;
        } else {
            useFlashlight=true;
        }
    }
}
