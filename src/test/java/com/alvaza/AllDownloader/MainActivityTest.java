package com.alvaza.AllDownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {

    @Test
    public void launchFetchesConfigAndShowsMainScreen() throws Exception {
        startServer("DE");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> "DE".equals(checkData.prefs.getString("country_code", null)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotNull(activity.findViewById(R.id.link));
        assertNotNull(checkData.closeDialog);
        assertEquals("DE", checkData.countryCode);
        assertTrue(checkData.prefs.contains("versionCode"));
    }
}
