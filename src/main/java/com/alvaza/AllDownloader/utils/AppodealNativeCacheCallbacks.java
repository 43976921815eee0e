/*
 * Fills the shared checkData.nativeAds list with Appodeal native ads up to the
 * checkData.showAppodealAds limit, requesting another cache after each load until the limit is
 * reached. The activity is kept only for those cache requests.
 */
package com.alvaza.AllDownloader.utils;

import android.app.Activity;
import android.util.Log;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.alvaza.AllDownloader.checkData;

public class AppodealNativeCacheCallbacks implements NativeCallbacks {
    private final Activity mActivity;

    public AppodealNativeCacheCallbacks(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onNativeLoaded() {
        // Once the list is full, loads trigger nothing. Example: limit 5 with 3 stored and three
        // ads returned adds 2, then requests a cache of 0.
        if (checkData.nativeAds.size() < checkData.showAppodealAds) {
            for (NativeAd mNative : Appodeal.getNativeAds(3)) {
                if (checkData.nativeAds.size() < checkData.showAppodealAds) {
                    checkData.nativeAds.add(mNative);
                }
            }
            Appodeal.cache(mActivity, Appodeal.NATIVE, checkData.showAppodealAds - checkData.nativeAds.size());
        }
    }

    @Override
    public void onNativeFailedToLoad() {
        Log.e("json","onNativeFailedToLoad cache");
    }

    @Override
    public void onNativeShown(NativeAd nativeAd) {}

    @Override
    public void onNativeClicked(NativeAd nativeAd) {}
}
