/*
 * Asks for the camera permission with no layout of its own and closes itself once the outcome is
 * known. onCreate clears the shared FlashState.enabled flag and starts the request, first showing
 * an explanation dialog when the system reports an earlier refusal. The answer comes back through
 * onRequestPermissionsResult under request code 10, which must match the code used in both
 * requestPermissions calls. A grant or an ordinary refusal finishes the activity; a refusal the
 * system will no longer prompt for shows a dialog that can open the app's settings page.
 */
package com.lorderio.flashlight.chroma;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog.Builder;
import android.support.v7.app.AppCompatActivity;

public class CPermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //request camera permission
        requestCameraPermission();

        // The permission request is answered later through a callback, so this line runs before
        // any answer arrives.
        FlashState.enabled = false;

    }

    private void requestCameraPermission(){
        // The rationale check is false on a first request and also after a denial marked never ask
        // again, so both go straight to the system prompt; it is true only after an earlier plain
        // denial, which gets the explanation dialog first.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 10);

        } else {
            //Show Information about why you need the permission
            Builder builder;
            // The Material alert theme exists only from API 21, so older devices fall back to the
            // default dialog theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new Builder(CPermissionActivity.this, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new Builder(CPermissionActivity.this);
            }
            builder.setTitle("Permission needed");
            builder.setMessage("In order to use your device's LED flash, app needs camera permission ");
            builder.setPositiveButton("Ok,I understand", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                    //Ask permission
                    ActivityCompat.requestPermissions(CPermissionActivity.this, new String[]{Manifest.permission.CAMERA}, 10);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Declining the explanation closes the activity without asking for the
                    // permission again.
                    finish();
                }
            });
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 10 is handled; results arriving under any other code are ignored.
        switch (requestCode) {
            case 10: {
                // An empty result array, as when the request is interrupted, counts as a denial
                // rather than a grant.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    finish();
                } else {
                    // permission denied,
                    //Example if the user has previously denied the permission.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        //permanent denial
                        //Show information about why you need the permission
                        //Go to settings permission

                        Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new Builder(CPermissionActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            builder = new Builder(CPermissionActivity.this);
                        }

                        builder.setTitle("Permission denied");
                        builder.setMessage("Flash light is part of camera.Without camera permission, the app is unable to use your device's flash light.To grant camera permission, tap Settings and from Permissions, enable Camera. ");
                        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // finish() does not end this method, so the settings screen below
                                // still starts; NEW_TASK puts it in its own task, and the package
                                // URI, for example package:<this app's package>, selects this
                                // app's details page.
                                finish();
                                // Open settings screen
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });

                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        });
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.show();
                    } else {
                        //Denial without being marked as 'never ask again'
                        finish();
                    }
                }
                return;
            }
        }
    }
}
