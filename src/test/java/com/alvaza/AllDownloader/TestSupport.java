/*
 * JUnit base for the Robolectric tests. Before each test it copies stubs/data into a fresh
 * temporary folder that FeedServer serves, clears the failure flags of the ad classes and empties
 * the static lists in checkData. After each test it stops the server if one was started.
 * Subclasses call startServer first, may overwrite served files with writePost, then launch
 * screens. The AsyncTask helpers rely on AsyncTask.execute running tasks one at a time, so a
 * marker task queued last shows when everything queued before it has finished.
 */
package com.alvaza.AllDownloader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.InterstitialAd;
import com.mobvista.msdk.out.MvNativeHandler;
import com.startapp.android.publish.adsCommon.StartAppAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import feedserver.FeedServer;

/** Starts the server replacement on a copy of stubs/data and resets the shared static state. */
public abstract class TestSupport {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected File data;
    protected FeedServer server;

    @Before
    public void resetState() throws Exception {
        // Files.walk yields the root first and parents before their children, so each directory
        // exists before any file is copied into it; the root itself maps to data.
        data = tmp.newFolder("data");
        Path from = Paths.get("stubs/data");
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path to = data.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // These statics outlive a single test, so a failure flag set or a list filled in one test
        // would otherwise carry over into the next; loaded is reset for the same reason.
        Appodeal.failLoads = false;
        MvNativeHandler.failLoads = false;
        StartAppAd.failLoads = false;
        InterstitialAd.failLoads = false;
        Appodeal.getNativeAds(100);
        checkData.appsItems.clear();
        checkData.sliderItems.clear();
        checkData.nativeAds.clear();
        checkData.loaded = false;
    }

    @After
    public void stopServer() {
        // Tests that stop the server themselves set server to null, so it is not stopped twice
        // here.
        if (server != null) server.stop();
    }

    protected void startServer(String countryCode) throws Exception {
        // The server gets the copied data folder, a label built from the code, and the code
        // itself.
        server = new FeedServer(data, "Country " + countryCode, countryCode);
    }

    protected void writePost(String label, String text) throws Exception {
        // Creates or overwrites a file under posts/ in the data folder; tests write after starting
        // the server and expect the next fetch to see the new text.
        Files.write(new File(data, "posts/" + label).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    protected void writeConfig(String json) throws Exception {
        writePost("com.alvaza.AllDownloader.json", json);
    }

    protected static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the file is named after the package, and the tests read the
        // screen's counters from it.
        return context().getSharedPreferences(context().getPackageName(), 0);
    }

    /** Starts MainActivity and waits until the tasks it started are done. */
    protected static MainActivity launch() throws Exception {
        // setup drives the activity to resumed; the AsyncTasks queued on the way are waited for
        // before returning.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishAsyncTasks();
        return activity;
    }

    /** Holds every AsyncTask started after this call until the latch is counted down. */
    protected static CountDownLatch holdAsyncTasks() {
        CountDownLatch held = new CountDownLatch(1);
        // The blocking task takes the executor's only turn, so later tasks queue behind it; an
        // interrupt ends the hold early.
        AsyncTask.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
            }
        });
        return held;
    }

    /** AsyncTasks run one after another, so those started before are done when this one runs. */
    protected static void finishAsyncTasks() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.execute(() -> done.set(true));
        // waitFor idles the main looper meanwhile, so onPostExecute steps posted by the earlier
        // tasks also run.
        waitFor(done::get);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper and waits for background tasks until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up with an AssertionError after ten seconds of wall time. Each round runs pending
        // main-looper work and sleeps 20 ms so background threads can progress. The last idle runs
        // whatever was posted while the condition became true.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStartedActivity() {
        // Pops the oldest started intent, or returns null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the string exactly;
     * buttons count too, being TextView subclasses.
     */
    protected static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
