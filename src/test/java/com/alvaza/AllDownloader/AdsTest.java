/*
 * Robolectric tests of where ads appear and which ad network serves them, driven by the config the
 * local server returns and by flags stored in preferences. Each test first sets the ad flags and
 * failure switches, then launches MainActivity through TestSupport and checks the ad slot, the
 * show counters or the back-press dialog. The show counters are static and shared across tests, so
 * tests compare against a value read before the launch rather than against zero.
 */
package com.alvaza.AllDownloader;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.native_ad.views.NativeAdViewNewsFeed;
import com.google.android.gms.ads.InterstitialAd;
import com.mobvista.msdk.out.MvNativeHandler;
import com.onesignal.OneSignal;
import com.startapp.android.publish.adsCommon.StartAppAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends TestSupport {

    /** The launch's config fetch sets the flags too, so the served config carries the same ones. */
    private void adConfig(boolean appodealBanner, boolean appodealInterstitial, boolean onlyAdmob) throws Exception {
        writeConfig(String.format("{\"versionCode\": 1, \"suspend\": false, \"suspendFull\": false, \"startAppPromotion\": false,"
                + " \"appodealBanner\": %b, \"appodealInterstitial\": %b, \"onlyAdmob\": %b, \"admobInterstitialID\": \"unit\"}",
                appodealBanner, appodealInterstitial, onlyAdmob));
        // commit writes synchronously, so the flags are stored before the test goes on to launch.
        prefs().edit().putBoolean("appodealBanner", appodealBanner).putBoolean("appodealInterstitial", appodealInterstitial)
                .putBoolean("onlyAdmob", onlyAdmob).commit();
    }

    private View adSlotContent() throws Exception {
        startServer("DE");
        MainActivity activity = launch();
        RelativeLayout slot = (RelativeLayout) activity.findViewById(R.id.adContainer);
        // The newest child is the one drawn on top in the slot; null means nothing was put in it.
        return slot.getChildCount() > 0 ? slot.getChildAt(slot.getChildCount() - 1) : null;
    }

    @Test
    public void appodealBannerIsShownInTheAdSlot() throws Exception {
        View banner = adSlotContent();
        assertEquals("Ad: sample banner", ((TextView) banner).getText().toString());
        assertTrue(((MainActivity) banner.getContext()).bannerShown);
    }

    @Test
    public void failingAppodealBannerFallsBackToMobvistaLayout() throws Exception {
        // Only the Appodeal load fails, so the slot falls back to the Mobvista layout, filled with
        // the sample native ad's title and button text.
        Appodeal.failLoads = true;
        View layout = adSlotContent();
        assertEquals("Sample app", ((TextView) layout.findViewById(R.id.mobvista_banner_tv_title)).getText().toString());
        assertEquals("Install", ((TextView) layout.findViewById(R.id.mobvista_banner_tv_cta)).getText().toString());
        assertTrue(MainActivity.nativeShown);
    }

    @Test
    public void withoutAppodealBannerANativeAdIsShown() throws Exception {
        // With the Appodeal banner off and the interstitial on, the slot gets a news-feed native
        // ad view.
        adConfig(false, true, false);
        assertTrue(adSlotContent() instanceof NativeAdViewNewsFeed);
    }

    @Test
    public void withoutAnyFillTheAdSlotStaysEmpty() throws Exception {
        adConfig(false, true, false);
        // Both the Appodeal and the Mobvista loads fail, so nothing is added and adSlotContent
        // returns null.
        Appodeal.failLoads = true;
        MvNativeHandler.failLoads = true;
        assertNull(adSlotContent());
    }

    @Test
    public void backOnEvenCountShowsAnInterstitialInsteadOfTheCloseDialog() throws Exception {
        startServer("DE");
        MainActivity activity = launch();
        // With back_count at 1, the first press below makes it 2, which is even, so an
        // interstitial shows instead of the dialog; the second press makes it 3 and shows the
        // close dialog.
        prefs().edit().putLong("back_count", 1).commit();
        activity.onBackPressed();
        assertFalse(checkData.closeDialog.isShowing());
        activity.onBackPressed();
        assertTrue(checkData.closeDialog.isShowing());
    }

    @Test
    public void startAppShowsAreCountedAndTheSeventhSendsTheTag() throws Exception {
        adConfig(true, false, false);
        // Starting from 5, this launch's StartApp show makes the count 6, one short of the seventh
        // show that sends the tag.
        prefs().edit().putLong("startApp_counts", 5).commit();
        int shown = StartAppAd.shown;
        OneSignal.tags.clear();
        startServer("DE");
        MainActivity activity = launch();
        assertEquals(shown + 1, StartAppAd.shown);
        assertEquals(6, prefs().getLong("startApp_counts", 0));
        assertFalse(OneSignal.tags.containsKey("startApp"));
        // The next even back press shows the StartApp ad loaded on the odd one.
        activity.onBackPressed();
        // Runs the background load started by the odd press, so the even press has a loaded ad to
        // show.
        finishAsyncTasks();
        activity.onBackPressed();
        assertEquals(shown + 2, StartAppAd.shown);
        // The seventh show sends the count as the OneSignal tag "count 7".
        assertEquals("count 7", OneSignal.tags.get("startApp"));
    }

    @Test
    public void onlyAdmobShowsAdmobAndFallsBackToStartApp() throws Exception {
        // With onlyAdmob set, the launch interstitial comes from AdMob, and StartApp is used only
        // when AdMob fails.
        adConfig(true, false, true);
        int admob = InterstitialAd.shown;
        int startApp = StartAppAd.shown;
        startServer("DE");
        launch();
        assertEquals(admob + 1, InterstitialAd.shown);
        assertEquals(startApp, StartAppAd.shown);
        // With AdMob loads failing, the second launch leaves the AdMob count unchanged and shows
        // StartApp once.
        InterstitialAd.failLoads = true;
        launch();
        assertEquals(admob + 1, InterstitialAd.shown);
        assertEquals(startApp + 1, StartAppAd.shown);
    }

    @Test
    public void failingAppodealInterstitialFallsBackToStartApp() throws Exception {
        int startApp = StartAppAd.shown;
        // Default config with Appodeal failing: the launch interstitial falls back to StartApp.
        Appodeal.failLoads = true;
        startServer("DE");
        launch();
        assertEquals(startApp + 1, StartAppAd.shown);
    }
}
