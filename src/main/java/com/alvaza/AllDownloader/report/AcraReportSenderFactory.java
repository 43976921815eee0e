/*
 * Supplies ACRA with its report sender: each create call ignores the context and configuration it
 * gets and returns a new AcraReportSender.
 */
package com.alvaza.AllDownloader.report;

import android.content.Context;

import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class AcraReportSenderFactory implements ReportSenderFactory {

    @Override
    public ReportSender create(Context context, ACRAConfiguration config) {
        return new AcraReportSender();
    }
}
