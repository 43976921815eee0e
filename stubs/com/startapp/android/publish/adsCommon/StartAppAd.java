package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * Plain stand-in for a StartApp interstitial, which no registry serves: a load succeeds later on
 * the main looper, or fails while {@link #failLoads} is set (for tests); showing counts the show.
 */
public class StartAppAd extends Ad {
    /** Test switch: every load fails while it is set. */
    public static boolean failLoads;
    /** Interstitials shown in this process. */
    public static int shown;

    private boolean ready;

    public StartAppAd(Context context) {
    }

    public void loadAd(final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = !failLoads;
                if (ready) listener.onReceiveAd(StartAppAd.this);
                else listener.onFailedToReceiveAd(StartAppAd.this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd() {
        if (!ready) return false;
        ready = false;
        shown++;
        return true;
    }
}
