package com.alvaza.AllDownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvaza.AllDownloader.download.DownloadActivity;
import com.alvaza.AllDownloader.moreApps.MoreApps;
import com.alvaza.AllDownloader.settings.SettingsActivity;
import com.appodeal.ads.native_ad.views.NativeAdViewAppWall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TestSupport {
    private static final String OFFER = "<table id=\"Banner\"><tr><td class=\"slideImage\"><img src=\"https://offers-feed.example/img/offer.png\"></td>"
            + "<td class=\"slideLink\">https://offers-feed.example/landing/fr.html</td><td class=\"slideCode\">FR</td><td class=\"offerType\">%s</td></tr></table>";

    private ImageView offerShownFor(String country, String offerType) throws Exception {
        startServer(country);
        writePost("APPandOffers.html", String.format(OFFER, offerType));
        MainActivity activity = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return (ImageView) activity.findViewById(R.id.offerImage);
    }

    @Test
    public void offerOfTheCountryIsShownOverTheAdSlotAndOpensWebBrowser() throws Exception {
        ImageView offer = offerShownFor("FR", "web");
        waitFor(() -> prefs().getInt("offer_showed", 0) == 1);
        assertEquals(View.VISIBLE, offer.getVisibility());
        assertNotNull(offer.getDrawable());
        assertEquals(View.GONE, ((View) offer.getParent()).findViewById(R.id.adContainer).getVisibility());
        offer.performClick();
        assertEquals(1, prefs().getInt("offer_clicked", 0));
        Intent intent = nextStartedActivity();
        assertEquals(WebBrowser.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://offers-feed.example/landing/fr.html", intent.getStringExtra("OfferUrl"));
        assertEquals("web", intent.getStringExtra("OfferType"));
    }

    @Test
    public void offerOfTypeNoOpensOutsideViewer() throws Exception {
        ImageView offer = offerShownFor("FR", "no");
        waitFor(() -> offer.getVisibility() == View.VISIBLE);
        offer.performClick();
        Intent intent = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://offers-feed.example/landing/fr.html", intent.getDataString());
    }

    @Test
    public void offerOfAnotherCountryIsNotShown() throws Exception {
        ImageView offer = offerShownFor("US", "web");
        assertEquals(View.GONE, offer.getVisibility());
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        startServer("DE");
        MainActivity activity = launch();
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        int[] items = {R.id.nav_download, R.id.nav_setting, R.id.nav_more};
        Class<?>[] screens = {DownloadActivity.class, SettingsActivity.class, MoreApps.class};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), nextStartedActivity().getComponent().getClassName());
        }
        menu.performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = nextStartedActivity();
        assertEquals(ShareActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("details?id=com.alvaza.AllDownloader"));
        menu.performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("market://details?id=com.alvaza.AllDownloader", nextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.nav_policy, 0);
        assertEquals("https://app-policy.example/privacy-policy.html", nextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.quit, 0);
        assertTrue(checkData.closeDialog.isShowing());
    }

    @Test
    public void backClosesTheOpenDrawerOnly() throws Exception {
        startServer("DE");
        MainActivity activity = launch();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertFalse(checkData.closeDialog.isShowing());
        assertFalse(prefs().contains("back_count"));
    }

    @Test
    public void giftAppearsAfterFiveSecondsAndOpensMoreAppsOrTheAppWall() throws Exception {
        startServer("DE");
        MainActivity activity = launch();
        assertNull(activity.findViewById(R.id.gift));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View gift = activity.findViewById(R.id.gift);
        boolean moreApps = false, wall = false;
        for (int i = 0; i < 40 && !(moreApps && wall); i++) {
            gift.performClick();
            Intent intent = nextStartedActivity();
            moreApps |= intent != null && intent.getComponent().getClassName().equals(MoreApps.class.getName());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                wall = true;
                dialog.dismiss();
            }
        }
        assertTrue(moreApps);
        assertTrue(wall);
    }

    @Test
    public void backOnOddCountShowsCloseDialogWithNativeAdAndItsButtons() throws Exception {
        startServer("DE");
        MainActivity activity = launch();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        RelativeLayout slot = (RelativeLayout) checkData.closeDialog.findViewById(R.id.adsLayout);
        assertTrue(checkData.closeDialog.isShowing());
        assertTrue(slot.getChildAt(0) instanceof NativeAdViewAppWall);
        checkData.closeDialog.findViewById(R.id.cancel).performClick();
        assertFalse(checkData.closeDialog.isShowing());
        assertEquals(0, slot.getChildCount());
        activity.onBackPressed();
        checkData.showCloseDialog();
        checkData.closeDialog.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=com.alvaza.AllDownloader", nextStartedActivity().getDataString());
        assertTrue(prefs().getBoolean("dontshowagain", false));
        checkData.showCloseDialog();
        checkData.closeDialog.findViewById(R.id.quit).performClick();
        assertTrue(activity.isFinishing());
    }
}
