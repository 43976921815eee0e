/*
 * Checks both ways an error reaches ErrorActivity: a failure in MainActivity offered through a
 * snackbar's Report action, and an ACRA crash report passed through SenderService. Each test ends
 * by building the activity that was started and reading the text it shows.
 */
package com.alvaza.AllDownloader.report;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvaza.AllDownloader.MainActivity;
import com.alvaza.AllDownloader.TestSupport;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest extends TestSupport {

    /**
     * Reads the first TextView inside the first child of the content view, so it relies on
     * ErrorActivity's layout being a ViewGroup whose first child is that text; any other layout
     * fails the casts.
     */
    private static String shownText(Intent intent) {
        ErrorActivity activity = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
        ViewGroup scroll = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) scroll.getChildAt(0)).getText().toString();
    }

    @Test
    public void homeButtonWithNothingFocusedOffersTheErrorReport() throws Exception {
        startServer("DE");
        MainActivity activity = launch();
        assertNull(activity.getCurrentFocus());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Runs pending main-looper tasks, so work the menu handler posted is done before the
        // window is searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showsText(activity.getWindow().getDecorView(), "Something went wrong"));
        View action = activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("Report", ((TextView) action).getText().toString());
        action.performClick();
        String text = shownText(nextStartedActivity());
        assertTrue(text.startsWith("Something went wrong\nService: none\nRequest: Could not get widget with focus"));
        assertTrue(text.contains("java.lang.NullPointerException"));
    }

    @Test
    public void crashReportOpensErrorScreenWithTheTrace() throws Exception {
        // ACRA keeps the first Application it was given for the whole JVM, so this test's App
        // starts it again as a new process would.
        Field application = ACRA.class.getDeclaredField("mApplication");
        application.setAccessible(true);
        application.set(null, null);
        ACRA.init(RuntimeEnvironment.getApplication());
        // Robolectric records a started service without running it, so the test takes the recorded
        // intent and runs SenderService itself.
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("boom"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(context().getPackageManager().resolveService(started, 0));
        Robolectric.buildService(SenderService.class, started).create().startCommand(0, 1);
        // SenderService is an IntentService and handles the intent on a worker thread, so the test
        // polls until the report has started an activity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        String text = shownText(nextStartedActivity());
        assertTrue(text.contains("Request: Application crash"));
        // The first frame is this test class only because the exception is created here rather
        // than inside ACRA.
        assertTrue(text.contains("java.lang.IllegalStateException: boom\n\tat " + getClass().getName()));
    }
}
