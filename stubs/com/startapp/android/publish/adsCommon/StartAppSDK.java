package com.startapp.android.publish.adsCommon;

import android.app.Activity;

/** Plain stand-in for the StartApp ad SDK, which no registry serves: init does nothing. */
public class StartAppSDK {
    public static void init(Activity activity, String appId, boolean returnAds) {
    }
}
