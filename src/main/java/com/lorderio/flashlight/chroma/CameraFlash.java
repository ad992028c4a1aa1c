/*
 * Controls the flash through the legacy Camera API, with the camera handle, its parameters and the
 * chosen mode held in static fields shared by every instance. turnOn opens the camera lazily,
 * applies the best supported flash mode and starts the preview, then posts an on StateEvent;
 * turnOff sets the mode to off and posts an off event. A failed open posts CameraErrorEvent
 * instead. The constructor must have run before turnOn, because it supplies the context for the
 * main-thread handler and fetches the shared bus.
 */
package com.lorderio.flashlight.chroma;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

import com.squareup.otto.Bus;

import java.util.List;

public class CameraFlash {

    //Class for Camera flash related tasks
    private static final String TAG = FlashLightActivity.class.getSimpleName();
    private static Camera camera;
    private static Camera.Parameters parameters;
    private static Bus bus;
    public static Context appContext;
    public static int torchMode;

    public CameraFlash(Context context) {
        this.appContext = context;
        // bus is static, so only the first instance registers with it; later instances reuse it
        // without registering.
        if (bus == null) {
            bus = BusHolder.getBus();
            bus.register(this);
        }
    }

    /*
    Open and initialize the camera
     */
    public static void open() {
        // Reopens only when no handle exists, so repeated turnOn calls reuse the open camera.
        if (camera == null || parameters == null) {
            try {
                camera = Camera.open();
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                // The mode is computed once per open and cached in torchMode for setMode.
                torchMode = detectBestMode();
            } catch (Exception e) {
                Log.e(TAG, "setup mCamera " + e.getMessage());
                bus.post(new CameraErrorEvent());
            }
        }
    }

    /*
    Finds the optimal flash mode for the current camera
     */
    public static int detectBestMode() {

        List<String> supportedFlashModes = parameters.getSupportedFlashModes();

        // Checked in order of preference: a device listing on and auto but not torch gets 2, which
        // setMode maps to FLASH_MODE_ON; a device with none of the four gets 0.
        if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return 1;
        } else if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
            return 2;
        } else if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
            return 3;
        } else if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_RED_EYE)) {
            return 4;
        } else
            return 0;
    }

    public static void setMode(int mode) {

        List<String> supportedFlashModes = parameters.getSupportedFlashModes();

        // Codes match detectBestMode; 0 or any other value matches no case, so the parameters are
        // written back unchanged.
        switch (mode) {
            case 1:
                if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                break;

            case 2:
                if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }
                break;

            case 3:
                if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                }
                break;

            case 4:
                if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_RED_EYE)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_RED_EYE);
                }
                break;
        }
        camera.setParameters(parameters);
    }

    /*
    Safely releases the camera resources
     */
    public void release() {
        // Nulling the handle makes the next open create a fresh camera; open reopens when camera
        // is null even though parameters are kept.
        if (camera != null) {
            camera.release();
            camera = null;
        }

        if (bus != null) {
            bus.unregister(this);
        }
    }

    /*
    Turns the Android camera flash on
     */
    public static void turnOn() {
        open();

        // If open failed, nothing is switched and no event is posted.
        if (camera == null || parameters == null) {
            return;
        }

        setMode(torchMode);
        camera.startPreview();

        // Posts the state event on the UI thread
        Runnable r = new Runnable() {
            @Override
            public void run() {
                bus.post(new FlashState.StateEvent(true));
            }
        };
        new Handler(appContext.getMainLooper()).post(r);
    }

    /*
    Turns the Android camera flash off
     */
    public static void turnOff() {
        // With no open camera there is nothing to switch off and no off event is posted.
        if (camera == null || parameters == null) {
            return;
        }

        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        bus.post(new FlashState.StateEvent(false));
    }

    public static class CameraErrorEvent {
    }
}
