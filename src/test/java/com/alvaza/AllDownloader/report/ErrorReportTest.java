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

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest extends TestSupport {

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
        CrashReportData report = new CrashReportData();
        report.putString(ReportField.STACK_TRACE, "java.lang.IllegalStateException: boom\n\tat Example.run(Example.java:1)");
        new AcraReportSenderFactory().create(context(), null).send(context(), report);
        String text = shownText(nextStartedActivity());
        assertTrue(text.contains("Request: Application crash"));
        assertTrue(text.endsWith("java.lang.IllegalStateException: boom\n\tat Example.run(Example.java:1)"));
    }
}
