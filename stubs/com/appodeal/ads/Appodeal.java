package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the Appodeal ad SDK, which no registry serves: it shows no real ads. Loads
 * succeed (or all fail while {@link #failLoads} is set, for tests) and are delivered later on the
 * main looper to the callbacks set last, never inside the call.
 */
public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int NATIVE = 512;

    /** Test switch: every load fails while it is set. */
    public static boolean failLoads;

    private static BannerCallbacks bannerCallbacks;
    private static NativeCallbacks nativeCallbacks;
    private static InterstitialCallbacks interstitialCallbacks;
    private static final List<NativeAd> nativeAds = new ArrayList<>();
    private static boolean interstitialLoaded;
    private static boolean bannerLoaded;
    private static int served;
    private static TextView bannerView;

    /** Starts caching every ad type named in types, as the SDK's auto-cache does. */
    public static void initialize(Activity activity, String appKey, int types) {
        // The app key is ignored and no network is set up, unlike the real SDK, which starts its
        // ad networks with that key.
        if ((types & INTERSTITIAL) == INTERSTITIAL) cache(activity, INTERSTITIAL);
        if ((types & BANNER) == BANNER) cache(activity, BANNER);
        if ((types & NATIVE) == NATIVE) cache(activity, NATIVE);
    }

    public static void cache(Activity activity, int type) {
        cache(activity, type, 1);
    }

    public static void cache(Activity activity, final int type, final int count) {
        if (count <= 0) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(type, count);
            }
        });
    }

    private static void deliver(int type, int count) {
        if (type == NATIVE) {
            if (!failLoads) {
                for (int i = 0; i < count; i++) nativeAds.add(new NativeAd("Sample ad " + (++served)));
            }
            if (nativeCallbacks == null) return;
            if (failLoads) nativeCallbacks.onNativeFailedToLoad();
            else nativeCallbacks.onNativeLoaded();
        } else if (type == BANNER) {
            bannerLoaded = !failLoads;
            if (bannerCallbacks == null) return;
            if (failLoads) bannerCallbacks.onBannerFailedToLoad();
            else bannerCallbacks.onBannerLoaded(50, false);
        } else if (type == INTERSTITIAL) {
            interstitialLoaded = !failLoads;
            if (interstitialCallbacks == null) return;
            if (failLoads) interstitialCallbacks.onInterstitialFailedToLoad();
            else interstitialCallbacks.onInterstitialLoaded(false);
        }
    }

    public static boolean isLoaded(int type) {
        if (type == NATIVE) return !nativeAds.isEmpty();
        if (type == BANNER) return bannerLoaded;
        return type == INTERSTITIAL && interstitialLoaded;
    }

    /** Shows a loaded banner in the banner view, or a loaded interstitial, which is cached again after it is shown. */
    public static boolean show(Activity activity, int type) {
        if (type == BANNER && bannerLoaded && bannerView != null) {
            bannerView.setText("Ad: sample banner");
            bannerView.setVisibility(View.VISIBLE);
            if (bannerCallbacks != null) bannerCallbacks.onBannerShown();
            return true;
        }
        if (type == INTERSTITIAL && interstitialLoaded) {
            interstitialLoaded = false;
            if (interstitialCallbacks != null) interstitialCallbacks.onInterstitialShown();
            cache(activity, INTERSTITIAL);
            return true;
        }
        return false;
    }

    public static View getBannerView(Activity activity) {
        bannerView = new TextView(activity);
        bannerView.setVisibility(View.GONE);
        return bannerView;
    }

    /** Takes up to count cached native ads out of the cache. */
    public static List<NativeAd> getNativeAds(int count) {
        List<NativeAd> taken = new ArrayList<>();
        while (taken.size() < count && !nativeAds.isEmpty()) taken.add(nativeAds.remove(0));
        return taken;
    }

    /**
     * Does nothing here, while the real SDK's onResume shows the banner again once the activity
     * resumes.
     */
    public static void onResume(Activity activity, int type) {
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    public static void setNativeCallbacks(NativeCallbacks callbacks) {
        nativeCallbacks = callbacks;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }
}
