/*
 * Robolectric tests drive MainActivity against a FeedServer built over the per-test data folder
 * from TestSupport. They cover the banner offer matched to the country, the navigation drawer, the
 * home and back buttons, the delayed gift button and the close dialog. Each test starts the server
 * with a country code, may overwrite the served posts, then launches the activity and waits for
 * its background tasks. Results are read from views, from SharedPreferences counters and from
 * Robolectric's queue of started intents, which nextStartedActivity drains oldest first, so every
 * expected intent has to be taken in order.
 */
package com.alvaza.AllDownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TestSupport {
    /**
     * Feed page holding one Banner row: an image, a landing link, the country code FR and an offer
     * type filled in through %s. With the type web, String.format yields a row whose offerType
     * cell reads web; the tests expect it to show only when the server reports FR.
     */
    private static final String OFFER = "<table id=\"Banner\"><tr><td class=\"slideImage\"><img src=\"https://offers-feed.example/img/offer.png\"></td>"
            + "<td class=\"slideLink\">https://offers-feed.example/landing/fr.html</td><td class=\"slideCode\">FR</td><td class=\"offerType\">%s</td></tr></table>";

    /**
     * Serves the banner page for the given country and offer type, then launches the screen. It
     * then advances the main looper by six seconds, so work the activity posted with a delay up to
     * then also runs. Returns the banner's image view, whether shown or not.
     */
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
        // Once the shown counter reaches 1, the banner must cover the ad slot: its image is set
        // and the sibling adContainer is gone. A click raises offer_clicked to 1 and passes the
        // landing link and the offer type to WebBrowser as extras.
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
        // Type no sends the landing link to whatever handles ACTION_VIEW, not to WebBrowser.
        offer.performClick();
        Intent intent = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://offers-feed.example/landing/fr.html", intent.getDataString());
    }

    @Test
    public void offerOfAnotherCountryIsNotShown() throws Exception {
        ImageView offer = offerShownFor("US", "web");
        // The row's code is FR while the server reports US, so the banner stays gone.
        assertEquals(View.GONE, offer.getVisibility());
    }

    @Test
    public void offerFeedWithoutTheBannerTableShowsNothing() throws Exception {
        startServer("FR");
        // A page with no Banner table gives the offer nothing to read, and the image stays gone
        // right after launch.
        writePost("APPandOffers.html", "<p>No offer today</p>");
        MainActivity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.offerImage).getVisibility());
    }

    @Test
    public void offerFetchedAfterTheScreenIsGoneIsNotShown() throws Exception {
        startServer("FR");
        writePost("APPandOffers.html", String.format(OFFER, "web"));
        // Every AsyncTask queued from here on waits behind the held one, so the offer fetch
        // started during setup cannot run until the activity is destroyed. The shown counter
        // staying 0 proves that a late result is dropped.
        CountDownLatch left = holdAsyncTasks();
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        left.countDown();
        finishAsyncTasks();
        assertEquals(0, prefs().getInt("offer_showed", 0));
    }

    /** Runs the drawer's slide to its end: Robolectric draws nothing, so nothing calls computeScroll. */
    private static void settle(DrawerLayout drawer) {
        // One second of looper time lets the drawer's posted work run before the slide is pushed
        // on by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        // Runs whatever the manual scroll step posted, so the drawer's open or closed state is up
        // to date when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the drawer at once, without animation, so the item's close has something to close. It
     * then picks the item, lets the close run out and checks the drawer ended closed. Returns the
     * oldest started intent not yet taken, or null if the item started nothing.
     */
    private static Intent choose(DrawerLayout drawer, Menu menu, int item) {
        drawer.openDrawer(GravityCompat.START, false);
        menu.performIdentifierAction(item, 0);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        return nextStartedActivity();
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() throws Exception {
        startServer("DE");
        MainActivity activity = launch();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // The two arrays pair up by index: each menu item must start the screen at the same
        // position.
        int[] items = {R.id.nav_download, R.id.nav_setting, R.id.nav_more};
        Class<?>[] screens = {DownloadActivity.class, SettingsActivity.class, MoreApps.class};
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i].getName(), choose(drawer, menu, items[i]).getComponent().getClassName());
        }
        // Share starts two activities. The chooser is queued first, so choose returns it, and the
        // ShareActivity intent is taken next. The chooser wraps an intent whose text carries the
        // store invitation.
        Intent chooser = choose(drawer, menu, R.id.nav_share);
        assertEquals(ShareActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Install this cool application:\n\nhttps://play.google.com/store/apps/details?id=com.alvaza.AllDownloader",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Rate and policy open their links as data URIs; quit starts nothing but shows checkData's
        // close dialog.
        assertEquals("market://details?id=com.alvaza.AllDownloader", choose(drawer, menu, R.id.nav_rate).getDataString());
        assertEquals("https://app-policy.example/privacy-policy.html", choose(drawer, menu, R.id.nav_policy).getDataString());
        choose(drawer, menu, R.id.quit);
        assertTrue(checkData.closeDialog.isShowing());
    }

    @Test
    public void rateFallsBackToTheWebStorePageWhenNothingHandlesMarketLinks() throws Exception {
        startServer("DE");
        MainActivity activity = launch();
        String page = "http://play.google.com/store/apps/details?id=com.alvaza.AllDownloader";
        // Only the http store page resolves, and checkActivities(true) makes startActivity throw
        // ActivityNotFoundException for any intent that does not. The market link therefore fails,
        // and the screen must fall back to the page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(page)), new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertEquals(page, nextStartedActivity().getDataString());
    }

    @Test
    public void homeButtonOpensAndClosesTheDrawer() throws Exception {
        startServer("DE");
        MainActivity activity = launch();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The home item is handled, returning true, and toggles the drawer: the first press opens
        // it and the second closes it, each checked after settle.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void backClosesTheOpenDrawerOnly() throws Exception {
        startServer("DE");
        MainActivity activity = launch();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // With the drawer open, back only closes it: no close dialog is shown and no back_count is
        // written.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(checkData.closeDialog.isShowing());
        assertFalse(prefs().contains("back_count"));
    }

    @Test
    public void giftAppearsAfterFiveSecondsAndOpensMoreAppsOrTheAppWall() throws Exception {
        startServer("DE");
        MainActivity activity = launch();
        // The gift view is not in the layout at start; it is added once five seconds of looper
        // time have passed.
        assertNull(activity.findViewById(R.id.gift));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View gift = activity.findViewById(R.id.gift);
        boolean moreApps = false, wall = false;
        // A click leads either to MoreApps or to an app-wall dialog, so the loop keeps clicking,
        // up to 40 times, until both have been seen. The started intent is null when the click
        // showed the dialog instead. A showing dialog is dismissed so the next click starts from a
        // clear screen.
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
        // The first back press shows the close dialog with a native ad as the first child of
        // adsLayout; each of its buttons then empties that slot.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        RelativeLayout slot = (RelativeLayout) checkData.closeDialog.findViewById(R.id.adsLayout);
        assertTrue(checkData.closeDialog.isShowing());
        assertTrue(slot.getChildAt(0) instanceof NativeAdViewAppWall);
        checkData.closeDialog.findViewById(R.id.cancel).performClick();
        assertFalse(checkData.closeDialog.isShowing());
        assertEquals(0, slot.getChildCount());
        activity.onBackPressed();
        // After the second back press, the dialog is shown again directly through
        // checkData.showCloseDialog, which must attach one ad to the same slot each time.
        showCloseDialogWithItsAd(slot);
        // Rate opens the market link and sets dontshowagain; quit dismisses the dialog and
        // finishes the activity.
        checkData.closeDialog.findViewById(R.id.rate).performClick();
        assertEquals(0, slot.getChildCount());
        assertEquals("market://details?id=com.alvaza.AllDownloader", nextStartedActivity().getDataString());
        assertTrue(prefs().getBoolean("dontshowagain", false));
        showCloseDialogWithItsAd(slot);
        checkData.closeDialog.findViewById(R.id.quit).performClick();
        assertEquals(0, slot.getChildCount());
        assertFalse(checkData.closeDialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    /**
     * Shows the shared close dialog and runs the main looper so the ad gets attached. It then
     * checks that the slot holds exactly one view, so a second ad is not stacked on the first
     * across showings.
     */
    private static void showCloseDialogWithItsAd(RelativeLayout slot) {
        checkData.showCloseDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, slot.getChildCount());
    }
}
