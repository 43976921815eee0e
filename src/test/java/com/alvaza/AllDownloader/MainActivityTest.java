/*
 * Robolectric tests of MainActivity's launch against the local feed server: fetching the config
 * and country, splash timing, stored preferences, and the update, suspend and rate dialogs. Most
 * tests launch once to store the server's data, then build a second activity to see how that
 * stored state changes the next launch. Results are read from the activity, the shared checkData,
 * SharedPreferences and ShadowDialog.
 */
package com.alvaza.AllDownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.appodeal.ads.native_ad.views.NativeAdViewAppWall;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {
    /**
     * Format template for the served config: versionCode, suspend and suspendFull are filled in
     * per test, and newPackage is the package the update button points to when suspendFull is set.
     */
    private static final String CONFIG = "{\"versionCode\": %d, \"suspend\": %b, \"suspendFull\": %b, \"newPackage\": \"com.example.next\","
            + " \"startAppPromotion\": true, \"appodealBanner\": true, \"appodealInterstitial\": true, \"onlyAdmob\": false}";

    @Test
    public void launchFetchesConfigAndCountryAndShowsSplashThenMainScreen() throws Exception {
        startServer("DE");
        MainActivity activity = launch();
        // App's attachBaseContext and onCreate have run under Robolectric, so ACRA and the image
        // loader are already set up.
        assertTrue(ACRA.isInitialised());
        assertTrue(ImageLoader.getInstance().isInited());
        assertFalse(activity.getSupportActionBar().isShowing());
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The splash is the last child added to the content view, so it is drawn above the main
        // layout.
        View splash = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals("DE", checkData.countryCode);
        assertEquals(1, prefs().getInt("versionCode", 0));
        assertTrue(prefs().getBoolean("statusActive", false));
        assertNotNull(checkData.closeDialog);
        // One launch leaves launch_counts at 2 and a second leaves it at 3, which is the count the
        // rate dialog test relies on.
        assertEquals(2, prefs().getLong("launch_counts", 0));
        // Advancing the paused main looper by the 5 s splash delay hides the splash and shows the
        // action bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, splash.getVisibility());
        assertNotNull(activity.findViewById(R.id.link));
    }

    @Test
    public void storedCountryIsReadOnTheNextLaunch() throws Exception {
        startServer("DE");
        launch();
        // With the server stopped, the second activity can only get DE from what the first launch
        // stored.
        server.stop();
        server = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("DE", checkData.countryCode);
    }

    @Test
    public void newerVersionCodeShowsUpdateDialogForThisAppOnTheNextLaunch() throws Exception {
        startServer("DE");
        // The first launch stores versionCode 2; the second launch reads it and shows the update
        // part of the dialog, with the rate part hidden.
        writeConfig(String.format(CONFIG, 2, false, false));
        launch();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.updateLayout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.rateLayout).getVisibility());
        dialog.findViewById(R.id.update).performClick();
        assertFalse(dialog.isShowing());
        // Without suspendFull, the store link points to this app's own package.
        assertEquals("market://details?id=com.alvaza.AllDownloader", shadowOf(activity).getNextStartedActivity().getDataString());
        // Back on return shows this activity's close dialog.
        activity.onBackPressed();
        assertTrue(checkData.closeDialog.isShowing());
        // The dialog's context wraps the second activity, so the close dialog belongs to the
        // activity that is now showing, not the first one.
        assertSame(activity, ((ContextWrapper) checkData.closeDialog.getContext()).getBaseContext());
    }

    @Test
    public void suspendFullPointsTheUpdateButtonAtTheNewPackage() throws Exception {
        startServer("DE");
        // suspendFull with versionCode 1: the update dialog still shows, and its button uses
        // newPackage.
        writeConfig(String.format(CONFIG, 1, false, true));
        launch();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle runs the posted work, so the dialog's native ad is added before the test looks at
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The update dialog's ad slot gets a native ad.
        assertTrue(((RelativeLayout) dialog.findViewById(R.id.adsLayout2)).getChildAt(0) instanceof NativeAdViewAppWall);
        dialog.findViewById(R.id.update).performClick();
        assertEquals("market://details?id=com.example.next", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void suspendShowsUpdateDialogInsteadOfRateDialogAndFetchesAgain() throws Exception {
        startServer("DE");
        // With suspend set, the first launch stores statusActive as false.
        writeConfig(String.format(CONFIG, 1, true, false));
        launch();
        assertFalse(prefs().getBoolean("statusActive", true));
        // A count of 3 would bring the rate dialog, and removing versionCode makes the refetch
        // visible: the suspended launch must show the update dialog instead and fetch the config
        // again.
        prefs().edit().putLong("launch_counts", 3).remove("versionCode").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(checkData.updateDialogShowed);
        assertFalse(checkData.showRateDialogBool);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.rateLayout).getVisibility() == View.GONE);
        // The fetch runs in the background, so the test polls until versionCode is stored again;
        // package then holds newPackage.
        waitFor(() -> prefs().contains("versionCode"));
        assertEquals("com.example.next", prefs().getString("package", null));
    }

    @Test
    public void configWithAKeyMissingKeepsWhatCameBeforeIt() throws Exception {
        startServer("DE");
        // The config stops after suspend: statusActive, which comes from suspend, is stored, while
        // keys that are missing, such as appodealBanner, are never written.
        writeConfig("{\"versionCode\": 1, \"suspend\": false}");
        launch();
        assertTrue(prefs().contains("statusActive"));
        assertFalse(prefs().contains("appodealBanner"));
    }

    @Test
    public void missingConfigLeavesStoredConfigAsItWas() throws Exception {
        startServer("DE");
        // With the file deleted the server has no config for this package, so the values stored
        // beforehand stay and statusActive is never written.
        new File(data, "posts/com.alvaza.AllDownloader.json").delete();
        prefs().edit().putInt("versionCode", 1).putBoolean("appodealBanner", false).commit();
        launch();
        assertFalse(prefs().getBoolean("appodealBanner", true));
        assertFalse(prefs().contains("statusActive"));
    }

    @Test
    public void rateDialogOnThirdLaunchAndItsButtons() throws Exception {
        startServer("DE");
        // Each button, paired with whether it sets dontshowagain: yes and no do, later does not;
        // only yes opens the store.
        int[] buttons = {R.id.yes, R.id.later, R.id.no};
        boolean[] dontShowAgain = {true, false, true};
        launch();
        launch();
        // Two launches leave the count at 3 without a rate dialog; the dialog appears on a launch
        // that starts with 3 stored.
        assertFalse(checkData.showRateDialogBool);
        assertEquals(3, prefs().getLong("launch_counts", 0));
        for (int i = 0; i < buttons.length; i++) {
            // Clearing the preferences resets dontshowagain, so each button is tried from the same
            // state.
            prefs().edit().clear().putLong("launch_counts", 3).commit();
            MainActivity activity = launch();
            assertTrue(checkData.showRateDialogBool);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.rateLayout).getVisibility());
            dialog.findViewById(buttons[i]).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(dontShowAgain[i], prefs().getBoolean("dontshowagain", false));
            Intent store = shadowOf(activity).getNextStartedActivity();
            // Only yes starts the store activity; for the other buttons either nothing was started
            // or the started intent has a different URI.
            assertEquals(i == 0, store != null && store.getDataString().startsWith("market://details?id=com.alvaza.AllDownloader"));
        }
        // After a rating no dialog counts launches any more.
        launch();
        // The last round pressed no, so dontshowagain stays set and this launch, which moves the
        // count from 3 to 4, shows no dialog.
        assertFalse(checkData.showRateDialogBool);
        assertEquals(4, prefs().getLong("launch_counts", 0));
    }
}
