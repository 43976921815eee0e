package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Plain stand-in for the AdMob interstitial, which no registry serves here: a load succeeds later
 * on the main looper, reaching the listener set by then, or fails with error code 3 (no fill)
 * while {@link #failLoads} is set (for tests).
 */
public class InterstitialAd {
    /** Test switch: every load fails while it is set. */
    public static boolean failLoads;
    /** Interstitials shown in this process. */
    public static int shown;

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The id is ignored, and loadAd never checks that it was set, while AdMob's loadAd throws
     * IllegalStateException when no ad unit id was set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = !failLoads;
                if (listener == null) return;
                if (loaded) listener.onAdLoaded();
                else listener.onAdFailedToLoad(3);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        shown++;
    }
}
