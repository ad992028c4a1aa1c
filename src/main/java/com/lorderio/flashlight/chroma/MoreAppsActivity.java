/*
 * Shows a web page in a portrait-locked WebView with a back button, keeping all link navigation
 * inside the view. While the page loads, a background thread advances a progress bar one step
 * every 200 ms through a Handler bound to the main thread, and the WebViewClient shows the bar
 * when a page starts and hides it when the page finishes. Load failures of the main page replace
 * the content with a fixed message.
 */
package com.lorderio.flashlight.chroma;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

public class MoreAppsActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton backButton;

    private String url;
    private WebView webView;

    /**
     * Created during construction on the main thread, so runnables posted from the progress thread
     * run on the UI thread.
     */
    private Handler handler = new Handler();
    ProgressBar progressBar;
    /**
     * volatile so writes from the worker thread and from onPageFinished are seen by both threads.
     */
    private volatile int progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        url = "https://moreapps.example";
        webView = (WebView) findViewById(R.id.webView1);
        webView.setBackgroundColor(Color.TRANSPARENT);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        // From 0 the loop takes 100 steps of 200 ms, about 20 seconds, to reach 100; it also stops
        // once the activity is finishing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (progress < 100 && !isFinishing()) {
                    progress += 1;
                    // Update the progress bar
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                        }
                    });
                    try {
                        // Sleep for 200 milliseconds.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    //Custom WebViewClient for handling page progress and new request urls
    private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String request) {
            view.loadUrl(request);
            return true;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown on each page start, including pages reached through links.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            // Resetting to 0 makes a still-running worker loop count up from 0 again.
            progress = 0;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The message page uses a transparent background to match the transparent WebView set
            // in onCreate.
            view.loadData("<html><body style='background: transparent;'><p style='text-align: center; position: absolute; top: 50%; bottom: 50%; width: 100%;font-size: 40px;font-family: \"Times New Roman\", Georgia, Serif;color: #979997;'>Unable to load data. Please check your network connection and try again.</p></body></html>",
                    "text/html", null);
        }

        /**
         * On API 23+ the request-based callback forwards a failure of the page itself to the
         * legacy overload so both paths show the same message; a failed image or script leaves
         * the page as it is.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            if (request.isForMainFrame())
                onReceivedError(view, error.getErrorCode(), error.getDescription()
                        .toString(), request.getUrl().toString());

        }
    }

}
