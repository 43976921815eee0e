/*
 * Turns an ACRA crash report into the error screen's intent and starts it; nothing is sent over
 * the network.
 */
package com.alvaza.AllDownloader.report;

import android.content.Context;

import com.alvaza.AllDownloader.R;
import com.alvaza.AllDownloader.extractor.TubeMate;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;

/**
 * Hands each crash report's stack trace to ErrorActivity.
 */
public class AcraReportSender implements ReportSender {

    @Override
    public void send(Context context, CrashReportData report) {
        // Service id -1 makes the service read "none", and the new-task flag that getErrorIntent
        // adds lets a non-activity context start the screen.
        context.startActivity(ErrorActivity.getErrorIntent(context, report.getProperty(ReportField.STACK_TRACE),
                ErrorActivity.ErrorInfo.make(0, TubeMate.getNameOfService(-1), "Application crash", R.string.general_error)));
    }
}
