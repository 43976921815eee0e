package com.appodeal.ads;

import android.view.View;

/** Stand-in for an Appodeal native ad (see Appodeal): it has a title and counts no impressions. */
public class NativeAd {
    private final String title;

    NativeAd(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void registerViewForInteraction(View view) {
    }

    public void unregisterViewForInteraction() {
    }
}
