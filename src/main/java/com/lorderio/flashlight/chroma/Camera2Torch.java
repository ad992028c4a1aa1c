/*
 * Drives the flash through the camera2 torch API on the first camera the system lists, and
 * announces each successful switch as a FlashState.StateEvent on the shared Otto bus. The
 * constructor must run first, since it resolves the CameraManager and camera id that both switch
 * methods use; a failing torch call returns early and posts no event.
 */
package com.lorderio.flashlight.chroma;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;

import com.squareup.otto.Bus;

public class Camera2Torch {
    public Context context;
    public CameraManager cameraManager;
    public String cameraId;
    private static Bus bus = BusHolder.getBus();

    public Camera2Torch(Context context) {
        this.context = context;
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Index 0 of the id list is taken as the torch camera; if the list cannot be read,
            // cameraId stays null.
            this.cameraId = cameraManager.getCameraIdList()[0];
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void turnOn() {

        try {
            // Below API 23 there is no torch call, so the method goes straight to posting the on
            // event.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.cameraManager.setTorchMode(cameraId, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Posts the state event on the UI thread
        Runnable r = new Runnable() {
            @Override
            public void run() {
                bus.post(new FlashState.StateEvent(true));
            }
        };
        new Handler(this.context.getMainLooper()).post(r);
    }

    public void turnOff() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.cameraManager.setTorchMode(cameraId, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Unlike turnOn, the off event is posted directly on the calling thread.
        bus.post(new FlashState.StateEvent(false));
    }

    public void unregister() {
        if (bus != null) {
            bus.unregister(this);
        }
    }

}
