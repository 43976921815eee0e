package com.appodeal.ads.native_ad.views;

import android.content.Context;
import android.widget.TextView;

import com.appodeal.ads.NativeAd;

/** Stand-in for Appodeal's news feed native ad view: the word Ad and the ad's title. */
public class NativeAdViewNewsFeed extends TextView {
    private final NativeAd nativeAd;

    public NativeAdViewNewsFeed(Context context, NativeAd nativeAd) {
        super(context);
        this.nativeAd = nativeAd;
        showSponsored(false);
    }

    public void showSponsored(boolean sponsored) {
        setText((sponsored ? "Ad (sponsored): " : "Ad: ") + nativeAd.getTitle());
    }
}
