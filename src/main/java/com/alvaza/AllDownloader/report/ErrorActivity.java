/*
 * Builds a plain-text error report and shows it in a selectable, scrolling TextView. Both
 * reportError and the ACRA sender go through getErrorIntent, so every report has the same format.
 */
package com.alvaza.AllDownloader.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows an error's message, service, request and stack trace.
 */
public class ErrorActivity extends AppCompatActivity {
    private static final String EXTRA_TEXT = "error_text";

    /**
     * With a rootView a Snackbar offers the report; without one the report opens at once.
     * returnActivity is not used.
     */
    public static void reportError(final Context context, Throwable e, Class<?> returnActivity, View rootView, ErrorInfo errorInfo) {
        // The stack trace is turned into text now, before the Snackbar appears, so a later tap
        // opens this same report.
        final Intent intent = getErrorIntent(context, Log.getStackTraceString(e), errorInfo);
        if (rootView != null) {
            // message is a string resource id, so Snackbar.make resolves it in the context of
            // rootView.
            Snackbar.make(rootView, errorInfo.message, Snackbar.LENGTH_LONG)
                    .setAction("Report", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(intent);
                        }
                    }).show();
        } else {
            context.startActivity(intent);
        }
    }

    static Intent getErrorIntent(Context context, String stackTrace, ErrorInfo errorInfo) {
        // The result is, in order, the resolved message, "Service: none", "Request: Application
        // crash", a blank line and the trace.
        String text = context.getString(errorInfo.message) + "\nService: " + errorInfo.serviceName
                + "\nRequest: " + errorInfo.request + "\n\n" + stackTrace;
        // FLAG_ACTIVITY_NEW_TASK is needed because callers may pass a non-activity context, such
        // as the one ACRA gives the sender.
        return new Intent(context, ErrorActivity.class).putExtra(EXTRA_TEXT, text)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setTextIsSelectable(true);
        // A missing extra gives null, which leaves the view empty.
        text.setText(getIntent().getStringExtra(EXTRA_TEXT));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }

    public static class ErrorInfo {
        final String serviceName;
        final String request;
        /**
         * A string resource id, resolved only when the report text is built.
         */
        final int message;

        private ErrorInfo(String serviceName, String request, int message) {
            this.serviceName = serviceName;
            this.request = request;
            this.message = message;
        }

        /** userAction is not kept. */
        public static ErrorInfo make(int userAction, String serviceName, String request, int message) {
            return new ErrorInfo(serviceName, request, message);
        }
    }
}
