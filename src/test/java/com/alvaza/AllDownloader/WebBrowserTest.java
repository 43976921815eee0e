/*
 * Robolectric tests of WebBrowser, the screen that shows an offer page from the OfferUrl,
 * OfferType and Push extras. They check the loaded URL, and the back dialog with its native ad and
 * its two buttons. They also cover the hidden app-offer flow, where page loads are driven by
 * calling the WebViewClient's onPageFinished by hand, the fallback from market links to the store
 * web page, and the offline message. No server is started here; the WebView's loads are read back
 * from its shadow.
 */
package com.alvaza.AllDownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.appodeal.ads.native_ad.views.NativeAdViewAppWall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest extends TestSupport {
    private static final String OFFER_URL = "https://offers.example/landing/music.html";

    /**
     * Builds the launch intent with the three extras the screen reads and runs the activity to the
     * resumed state.
     */
    private WebBrowser open(String offerType, boolean push) {
        Intent intent = new Intent(context(), WebBrowser.class).putExtra("OfferUrl", OFFER_URL)
                .putExtra("OfferType", offerType).putExtra("Push", push);
        return Robolectric.buildActivity(WebBrowser.class, intent).setup().get();
    }

    @Test
    public void loadsTheOfferAndBackShowsCloseDialogWithANativeAd() throws Exception {
        WebBrowser activity = open("web", false);
        WebView web = (WebView) activity.findViewById(R.id.webView);
        assertEquals(OFFER_URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());

        // Back shows a dialog whose adsLayout2 gets a native ad. No dismisses it, empties the slot
        // and keeps the screen open. Yes, on the same dialog shown again by the second back press,
        // finishes the screen.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RelativeLayout slot = (RelativeLayout) dialog.findViewById(R.id.adsLayout2);
        assertTrue(slot.getChildAt(0) instanceof NativeAdViewAppWall);
        dialog.findViewById(R.id.noButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, slot.getChildCount());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog.findViewById(R.id.yesButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appOfferStaysHiddenUntilAStoreLinkIsHandedToTheSystem() {
        WebBrowser activity = open("app", false);
        WebView web = (WebView) activity.findViewById(R.id.webView);
        assertEquals(View.INVISIBLE, web.getVisibility());
        // An app offer keeps the WebView invisible. A finished page that is not a store link
        // leaves the screen open; the first store link is handed to ACTION_VIEW and the screen
        // finishes.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://offers.example/redirect");
        assertFalse(activity.isFinishing());
        String store = "https://play.google.com/store/apps/details?id=com.example.weather";
        shadowOf(web).getWebViewClient().onPageFinished(web, store);
        assertTrue(activity.isFinishing());
        assertEquals(store, nextStartedActivity().getDataString());
    }

    @Test
    public void marketLinkWithoutAStoreAppOpensTheWebStorePage() {
        WebBrowser activity = open("app", false);
        WebView web = (WebView) activity.findViewById(R.id.webView);
        String page = "http://play.google.com/store/apps/details?id=com.example.weather";
        // Only the http store page resolves, and checkActivities(true) makes starts that do not
        // resolve throw. The market link therefore fails, and the screen must open the page
        // instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(page)), new ResolveInfo());
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(web).getWebViewClient().onPageFinished(web, "market://details?id=com.example.weather");
        assertTrue(activity.isFinishing());
        assertEquals(page, nextStartedActivity().getDataString());
    }

    @Test
    public void startedFromPushBackShowsNoAd() {
        WebBrowser activity = open("web", true);
        // A push launch gets the same back dialog, but nothing is put in its ad slot.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, ((RelativeLayout) dialog.findViewById(R.id.adsLayout2)).getChildCount());
    }

    @Test
    public void offlineLoadsNothingAndSaysSo() {
        // A null active network reads as offline: no URL is loaded, and the screen shows the
        // offline text somewhere in its view tree.
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        WebBrowser activity = open("web", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(showsText(activity.getWindow().getDecorView(), "No internet connection"));
    }
}
