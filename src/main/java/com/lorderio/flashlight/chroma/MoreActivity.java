/*
 * Screen of extra actions: sharing a text with the store link, sending the installed app package,
 * opening the store page for rating, and opening MoreAppsActivity. The activity is itself the
 * click listener for all five buttons and dispatches in onClick by view id. Store links are built
 * by buildMarketIntent from a base URI and the running app's package name, and openStore tries the
 * store app scheme before the web address.
 */
package com.lorderio.flashlight.chroma;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.File;

public class MoreActivity extends AppCompatActivity implements View.OnClickListener {

    private Button shareButton;
    private ImageButton backButton;
    private Button shareAppButton;
    private Button moreAppsButton;
    private Button rateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        shareButton = (Button) findViewById(R.id.btn_share_on);
        shareButton.setOnClickListener(this);

        shareAppButton = (Button) findViewById(R.id.btn_share_off);
        shareAppButton.setOnClickListener(this);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        moreAppsButton = (Button)findViewById(R.id.btn_more_apps);
        moreAppsButton.setOnClickListener(this);

        rateButton = (Button)findViewById(R.id.btn_rate);
        rateButton.setOnClickListener(this);
    }

    // share a text with the store link of the app
    private void shareText() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "I'm using Chroma Flashlight. It's pretty simple, FREE and brightest color flashlight. Try it at: https://play.google.com/store/apps/details?id=com.lorderio.flashlight.chroma";
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // The chooser makes the user pick a target app each time instead of using a saved default.
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    private void shareApp() {

        // sourceDir is the path of the installed APK; it is sent as a file URI with a wildcard
        // type so that any receiving app can be offered.
        String app = getApplicationContext().getApplicationInfo().sourceDir;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("*/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(app)));
        startActivity(Intent.createChooser(sharingIntent, "Share app via"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // implementation method for clicking on the buttons
    @Override
    public void onClick(View v) {

        // Every button shares this listener; an id with no matching case does nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_share_on:
                shareText();
                break;
            case R.id.btn_share_off:
                shareApp();
                break;
            case R.id.btn_rate:
                openStore();
                break;
            case R.id.btn_more_apps:
                Intent intent = new Intent(this, MoreAppsActivity.class);
                startActivity(intent);
                break;
        }
    }

    public void openStore() {
        try {
            // If no app handles the market scheme, startActivity throws ActivityNotFoundException
            // and the same page is opened by its https address instead.
            startActivity(buildMarketIntent("market://details"));
        } catch (ActivityNotFoundException anfe) {
            startActivity(buildMarketIntent("https://play.google.com/store/apps/details"));
        }
    }

    private Intent buildMarketIntent(String targetUri) {
        Intent result = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", targetUri, this.getPackageName())));
        // NEW_DOCUMENT exists only from API 21, so older versions use CLEAR_WHEN_TASK_RESET
        // instead; NO_HISTORY keeps the store page out of the back stack once the user leaves it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            result.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        return result;
    }
}
