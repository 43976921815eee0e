/*
 * Robolectric tests of MoreApps, the app wall fed by the FeedServer: a grid of apps, a pager of
 * slides advanced by a java.util.Timer, and a native ad strip. Every test launches the main screen
 * first and then opens MoreApps. The fetched rows land in checkData's static appsItems and
 * sliderItems lists, which later openings reuse. holdAsyncTasks lets tests leave the screen before
 * the fetch runs, to check that results reach the lists only on the main thread and that no slide
 * timer outlives the screen.
 */
package com.alvaza.AllDownloader.moreApps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.alvaza.AllDownloader.R;
import com.alvaza.AllDownloader.TestSupport;
import com.alvaza.AllDownloader.WebBrowser;
import com.alvaza.AllDownloader.checkData;
import com.appodeal.ads.native_ad.views.NativeAdViewNewsFeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest extends TestSupport {

    private MoreApps open() throws Exception {
        // Runs the screen to resumed and waits for its fetch task, then gives the main looper 100
        // ms so the results are bound to the views.
        MoreApps activity = Robolectric.buildActivity(MoreApps.class).setup().get();
        finishAsyncTasks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    @Test
    public void showsAppsAndSlidesOfTheCountryAndOpensThem() throws Exception {
        startServer("DE");
        launch();
        MoreApps activity = open();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_viewApps);
        // The stub feed for DE yields two apps, in feed order, and two slides.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Photo Editor", checkData.appsItems.get(0).getAppName());
        assertEquals("Music Player", checkData.appsItems.get(1).getAppName());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());

        LinearLayout ads = (LinearLayout) activity.findViewById(R.id.appsLayout);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof NativeAdViewNewsFeed);

        // The first app opens its store link outside the app; the second opens WebBrowser as a web
        // offer.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent outside = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.photo", outside.getDataString());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent browser = nextStartedActivity();
        assertEquals(WebBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://offers.example/landing/music.html", browser.getStringExtra("OfferUrl"));
        assertEquals("web", browser.getStringExtra("OfferType"));

        pager.getChildAt(0).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", nextStartedActivity().getDataString());
        // The slide timer runs on its own thread in real time, so the test sleeps rather than
        // advancing the looper. The idle then runs the main-looper work that follows, which moves
        // the pager to the second slide.
        Thread.sleep(4800);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        activity.onBackPressed();
    }

    @Test
    public void secondOpeningReusesTheAppsWithoutFetching() throws Exception {
        startServer("DE");
        launch();
        open().onBackPressed();
        // The first opening filled checkData. With the server gone, the second opening still shows
        // both apps, so it did not fetch again.
        server.stop();
        server = null;
        MoreApps again = open();
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.recycler_viewApps)).getAdapter().getItemCount());
        again.onBackPressed();
    }

    @Test
    public void fetchedAppsReachTheSharedListsOnTheMainThreadAndTheTimerStopsAtDestroy() throws Exception {
        startServer("DE");
        launch();
        CountDownLatch opened = holdAsyncTasks(), fetched = new CountDownLatch(1);
        ActivityController<MoreApps> controller = Robolectric.buildActivity(MoreApps.class).setup();
        // Releasing the hold lets the fetch run, and the latch task queued after it counts down
        // only once the fetch's background part is done. The lists stay empty until the main
        // looper runs, showing that the results are stored from the main thread.
        opened.countDown();
        AsyncTask.execute(fetched::countDown);
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
        assertTrue(checkData.appsItems.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, checkData.appsItems.size());
        assertEquals(2, checkData.sliderItems.size());

        // After destroy, the slide timer must be cancelled. java.util.Timer.schedule throws
        // IllegalStateException on a cancelled timer, so reaching fail means the timer still runs.
        controller.pause().stop().destroy();
        try {
            controller.get().swipeTimer.schedule(new TimerTask() {
                public void run() {
                }
            }, 1000);
            fail("the slide timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void leavingBeforeTheFeedArrivesStartsNoSlideTimer() throws Exception {
        startServer("DE");
        launch();
        CountDownLatch left = holdAsyncTasks();
        MoreApps activity = Robolectric.buildActivity(MoreApps.class).setup().get();
        // Back is pressed while the fetch is held; once the fetch completes, the slides are stored
        // but the timer flag stays false.
        activity.onBackPressed();
        left.countDown();
        finishAsyncTasks();
        assertEquals(2, checkData.sliderItems.size());
        assertFalse(activity.timerRunning);
    }

    @Test
    public void feedWithoutTheTablesEndsTheFetchWithNothingShown() throws Exception {
        startServer("DE");
        launch();
        // Replacing the app-wall page with one that lacks its tables makes the fetch end with the
        // loader hidden and no apps stored.
        writePost("offerAppWall.html", "<p>No apps today</p>");
        MoreApps activity = open();
        assertEquals(View.GONE, activity.loader.getVisibility());
        assertTrue(checkData.appsItems.isEmpty());
        activity.onBackPressed();
    }

    @Test
    public void offlineShowsNoInternetConnection() throws Exception {
        startServer("DE");
        launch();
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network leaves the lists empty and puts the offline text on screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        MoreApps activity = open();
        assertTrue(checkData.appsItems.isEmpty());
        assertTrue(showsText(activity.getWindow().getDecorView(), "No internet connection"));
    }

    @Test
    public void getMoreAppsKeepsTheCountrysRowsAndAllRows() throws Exception {
        startServer("DE");
        launch();
        // Calling the fetch directly keeps the rows for DE and the rows for all countries, giving
        // two apps with Music Player second and two slides; compareDate is true afterwards.
        checkData.getMoreApps();
        finishAsyncTasks();
        assertEquals(2, checkData.appsItems.size());
        assertEquals("Music Player", checkData.appsItems.get(1).getAppName());
        assertEquals(2, checkData.sliderItems.size());
        assertTrue(checkData.compareDate());
    }
}
