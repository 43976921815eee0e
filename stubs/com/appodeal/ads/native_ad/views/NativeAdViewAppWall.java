package com.appodeal.ads.native_ad.views;

import android.content.Context;

import com.appodeal.ads.NativeAd;

/** Stand-in for Appodeal's app wall native ad view: shown the same way as the news feed view. */
public class NativeAdViewAppWall extends NativeAdViewNewsFeed {
    public NativeAdViewAppWall(Context context, NativeAd nativeAd) {
        super(context, nativeAd);
    }
}
