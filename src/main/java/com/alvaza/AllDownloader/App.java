/*
 * Sets up process-wide services: crash reporting starts as soon as the base context is attached,
 * and the shared image loader is configured once when the application is created.
 */
package com.alvaza.AllDownloader;

import android.app.Application;
import android.content.Context;

import com.alvaza.AllDownloader.report.AcraReportSenderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports go through AcraReportSenderFactory to ErrorActivity; ImageLoader is set up here
 * because MainActivity and WebBrowser use it without initialising it.
 */
@ReportsCrashes(reportSenderFactoryClasses = {AcraReportSenderFactory.class})
public class App extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Initialising here, before onCreate runs, lets a crash in later startup code still reach
        // the report sender.
        ACRA.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
