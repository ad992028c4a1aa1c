/*
 * Covers the share, rate and more-apps buttons, the two WebView pages and the promo banner on the
 * flashlight screen. Started intents are read back from each activity's shadow, and share intents
 * are unwrapped from their chooser. The WebView clients are driven by hand with built requests and
 * errors, so no page content is fetched.
 */
package com.lorderio.flashlight.chroma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MorePagesTest {
    /**
     * The store's web address for this package: the share text ends with it, and the rate button
     * falls back to it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.lorderio.flashlight.chroma";
    private Application app;

    @Before
    public void setUp() {
        app = AppState.fresh(true);
    }

    private Intent clicked(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Checks a chooser's action and title, then returns the ACTION_SEND intent it wraps.
     */
    private Intent shared(Intent chooser, String title) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void shareTextAndShareApp() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        Intent text = shared(clicked(more, R.id.btn_share_on), "Share via");
        assertEquals("text/plain", text.getType());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("Try it at: " + STORE));

        Intent apk = shared(clicked(more, R.id.btn_share_off), "Share app via");
        // Sharing the app sends the installed APK as a file URI built from the application's
        // source directory.
        assertEquals(Uri.fromFile(new File(app.getApplicationInfo().sourceDir)),
                apk.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheWebPage() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // By default Robolectric starts any intent, so the first click opens the market link.
        assertEquals("market://details?id=" + app.getPackageName(), clicked(more, R.id.btn_rate).getDataString());

        // no store app: only the browser takes the web link
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE));
        // With activity checking on, only intents that something resolves can start. Only the web
        // link is registered, so the market link cannot open and the click ends on the store web
        // page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        assertEquals(STORE, clicked(more, R.id.btn_rate).getDataString());
    }

    @Test
    public void moreAppsButtonOpensThePageAndBackCloses() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(MoreAppsActivity.class.getName(), clicked(more, R.id.btn_more_apps).getComponent().getClassName());
        // Back starts nothing and finishes the screen.
        assertNull(clicked(more, R.id.btn_back));
        assertTrue(more.isFinishing());
    }

    private WebView web(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** A request as the WebView hands it to its client: for the page itself or for a part of it. */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            // A main-frame request is reported as a user gesture, as it would be for a tapped
            // link.
            public boolean hasGesture() { return mainFrame; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** Follows a tapped link, then fails an image (the page stays) and the page itself. */
    private void linkThenErrors(WebView view, String page) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        WebResourceError offline = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "offline"; }
        };
        // The tapped link is loaded in the same WebView.
        client.shouldOverrideUrlLoading(view, request(page + "/link", true));
        assertEquals(page + "/link", shadowOf(view).getLastLoadedUrl());
        client.onReceivedError(view, request(page + "/icon.png", false), offline);
        // An error for a subresource such as an image loads no replacement content.
        assertNull(shadowOf(view).getLastLoadData());
        // What a main-frame error shows differs between the two pages, so each caller checks it.
        client.onReceivedError(view, request(page + "/link", true), offline);
    }

    @Test
    public void moreAppsPageShowsProgressAndAnInlineErrorMessage() {
        MoreAppsActivity page = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        WebView view = web(page, R.id.webView1);
        View progress = page.findViewById(R.id.progress_bar);
        assertEquals("https://moreapps.example", shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();

        // The progress bar shows from page start until page finish.
        client.onPageStarted(view, "https://moreapps.example", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(view, "https://moreapps.example");
        assertEquals(View.GONE, progress.getVisibility());

        linkThenErrors(view, "https://moreapps.example");
        // The failed page is replaced by inline HTML that carries the error message.
        assertTrue(shadowOf(view).getLastLoadData().data.contains("Unable to load data"));

        clicked(page, R.id.btn_back);
        assertTrue(page.isFinishing());
    }

    @Test
    public void promoPageLoadsAndHidesErrorsBehindABlankPage() {
        BActivity promo = Robolectric.buildActivity(BActivity.class).setup().get();
        WebView view = web(promo, R.id.webView_wt);
        assertEquals("http://promo.example", shadowOf(view).getLastLoadedUrl());
        linkThenErrors(view, "http://promo.example");
        // On the promo page, a failed load becomes an empty, transparent page instead of a
        // message.
        assertEquals("<html><body style='background: transparent;'></body></html>", shadowOf(view).getLastLoadData().data);
    }

    private void touch(View view, int... actions) {
        for (int action : actions) {
            long now = SystemClock.uptimeMillis();
            // Every event lands at the same point, so the move below covers no distance.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        }
    }

    @Test
    public void bannerTapOpensThePromoPageButADragDoesNot() {
        FlashLightActivity flashlight = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        View banner = flashlight.findViewById(R.id.fwebview);
        // The banner starts hidden yet still receives the touches dispatched to it.
        assertEquals(View.GONE, banner.getVisibility());

        touch(banner, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        // Any move between down and up cancels the tap, even one that covers no distance.
        assertNull(shadowOf(flashlight).getNextStartedActivity());
        touch(banner, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        // A plain down and up opens the promo page.
        assertEquals(BActivity.class.getName(), shadowOf(flashlight).getNextStartedActivity().getComponent().getClassName());
    }
}
