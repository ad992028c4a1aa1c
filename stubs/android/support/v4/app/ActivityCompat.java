/*
 * Stand-in for the Android support library's ActivityCompat, which the registries these machines
 * reach do not serve: hands each call on to the Activity's own runtime-permission methods.
 */
package android.support.v4.app;

import android.app.Activity;

/**
 * Calls the API 23 Activity methods with no version check, unlike the support library, which copes
 * with older releases.
 */
public class ActivityCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
