package com.google.android.gms.ads;

/** Stand-in for the AdMob ad listener (see InterstitialAd). */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
