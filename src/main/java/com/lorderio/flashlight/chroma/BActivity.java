package com.lorderio.flashlight.chroma;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one web page in a transparent WebView, locked to portrait, with every link opened inside
 * the same view.
 */
public class BActivity extends AppCompatActivity {
    private String homeUrl;
    private WebView webView;  // web view variable

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_b);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // create a new url
        homeUrl = "http://promo.example";
        // access the webview from the layout
        webView = (WebView) findViewById(R.id.webView_wt);
        //webview transparent
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Together with the wide viewport below, this lays the page out at its own width and then
        // zooms out so that width fits the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // set which web client to use
        PageWebClient client = new PageWebClient();
        // assign the client to the webview
        webView.setWebViewClient(client);
        // enable JavaScript execution
        webView.getSettings().setJavaScriptEnabled(true);
        //  load the website in the webview
        webView.loadUrl(homeUrl);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Keeps all navigation in this WebView and replaces a failed page with a blank transparent
     * one.
     */
    private class PageWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // open any loaded URL in the view instead opening in the browser
            view.loadUrl(url);
            // Returning true tells the WebView the app handled the URL itself; the loadUrl call
            // above is what keeps the page in this view.
            return true;
        }

        /**
         * From API 24 the WebView calls this overload instead of the String one, so both must do
         * the same thing.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // open the requested URL in the view, as the overload above does
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // With a transparent body, the activity background shows through in place of the error
            // page.
            view.loadData("<html><body style='background: transparent;'></body></html>", "text/html", null); // blank transparent page hiding the error
        }

        /**
         * Only called from API 23; older versions call the four-argument overload above.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            // only a failure of the page itself blanks it, not one of its images or scripts
            if (req.isForMainFrame())
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
        }
    }

}
