/*
 * Loads and shows interstitial ads from one of three networks chosen by flags on checkData, and
 * asks a fourth SDK to preload two native ad formats. loadInterstitialAD stores the activity and
 * the auto-show flag in static fields that the load methods and their callbacks read later, so the
 * Appodeal and StartApp paths depend on it having run first. A failed Appodeal or AdMob load falls
 * back to a StartApp load. showInterstitial lets callers display whichever loaded ad is ready and
 * reports whether one appeared.
 */
package com.alvaza.AllDownloader.utils;

import android.app.Activity;
import android.util.Log;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.alvaza.AllDownloader.R;
import com.alvaza.AllDownloader.checkData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.out.NativeListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdsUtils {

    static Activity mActivity;
    /**
     * The Appodeal callbacks read this field when they fire instead of a captured copy, so a later
     * loadInterstitialAD call changes what pending callbacks do.
     */
    static boolean autoShow=false;
    /**
     * Set only by the load methods; showInterstitial checks both for null because neither exists
     * before a load.
     */
    static StartAppAd startAppAd;
    static InterstitialAd mInterstitialAd;

    public static void loadInterstitialAD(Activity activity, boolean autoShowInterstitial) {
        mActivity = activity;
        autoShow = autoShowInterstitial;

        // Appodeal wins over AdMob; with neither flag set, StartApp is used.
        if (checkData.appodealInterstitial) {
            loadAppodealInterstitial();
        } else if (checkData.onlyAdmob) {
            loadInterstitialAdmob(autoShow);
        } else {
            loadInterstetialStartApp(autoShow);
        }
    }


    /**
     * Returns true only when an ad was actually shown. In Appodeal mode the other two networks are
     * never checked; otherwise a ready StartApp ad is preferred over AdMob.
     */
    public static boolean showInterstitial(Activity act) {
        if (checkData.appodealInterstitial) {
            if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                Appodeal.show(act, Appodeal.INTERSTITIAL);
                return true;
            }
        } else {
            if (startAppAd != null && startAppAd.isReady()) {
                startAppAd.showAd();
                // startAppCount runs on each StartApp display, here and in the StartApp load
                // callback.
                checkData.startAppCount();
                return true;
            }
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                return true;
            }
        }

        return false;
    }

    public static void loadAppodealInterstitial() {
        // With auto-show on and an interstitial already loaded, it is shown at once and no
        // callbacks are registered; otherwise callbacks are installed for later load events.
        if (!(autoShow && showInterstitial(mActivity))) {
            Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                @Override
                public void onInterstitialLoaded(boolean isPrecache) {
                    if (autoShow) {
                        Appodeal.show(mActivity, Appodeal.INTERSTITIAL);
                    }
                }

                @Override
                public void onInterstitialFailedToLoad() {
                    Log.e("json", "onInterstitialFailedToLoad");
                    // Falls back to StartApp with the current flag, then clears it so a later
                    // Appodeal load event does not show a second ad.
                    loadInterstetialStartApp(autoShow);

                   autoShow=false;
                }

                @Override
                public void onInterstitialShown() {
                    // Clearing after the first display stops later loaded events from showing more
                    // ads on their own.
                    if (autoShow) autoShow=false;
                }

                @Override
                public void onInterstitialClicked() {}

                @Override
                public void onInterstitialClosed() {

                }
            });

        }
    }

    public static void loadInterstitialAdmob(final boolean show) {
        // Uses checkData.activity, not the activity passed to loadInterstitialAD.
        mInterstitialAd = new InterstitialAd(checkData.activity);
        mInterstitialAd.setAdUnitId(checkData.admobInterstitialID);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("7820316148D4620A415874423EAA5688").build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // show is captured when this method is called, unlike the Appodeal path which
                // rereads autoShow.
                if (show) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The fallback passes the static autoShow, not the show argument, and the two
                // differ when this method is called directly with another value.
                loadInterstetialStartApp(autoShow);

            }
        });
    }

    /**
     * Replaces any earlier StartAppAd, so showInterstitial only sees the newest one; a failed
     * receive is ignored and nothing else is tried.
     */
    public static void loadInterstetialStartApp(final boolean show) {

        startAppAd = new StartAppAd(mActivity);
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                if (show) {
                    startAppAd.showAd();
                    checkData.startAppCount();
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
            }
        });
    }

    /**
     * Asks the SDK to preload native ads for the unit id from resources, with the two templates
     * encoded into the native_info entry; nothing is displayed here.
     */
    public static void preloadMobvistaNative() {
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> preloadMap = new HashMap<>();
        preloadMap.put("layout_type", 0);
        preloadMap.put("unit_id", checkData.context.getString(R.string.mobvistaBannerId));
        List<NativeListener.Template> list = new ArrayList<>();
        list.add(new NativeListener.Template(2, 3));
        list.add(new NativeListener.Template(3, 3));

        preloadMap.put("native_info", MvNativeHandler.getTemplateString(list));
        sdk.preload(preloadMap);
    }


    /**
     * Same preload pattern with another layout type, the app wall unit id and no template list.
     */
    public static void preloadMobvistaWall() {
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> preloadMap = new HashMap<>();
        preloadMap.put("layout_type", 3);
        preloadMap.put("unit_id", checkData.context.getString(R.string.mobvistaAppWallId));
        sdk.preload(preloadMap);
    }

}
