package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

/** Stand-in for the StartApp SDK's load listener (see StartAppAd). */
public interface AdEventListener {
    void onReceiveAd(Ad ad);
    void onFailedToReceiveAd(Ad ad);
}
