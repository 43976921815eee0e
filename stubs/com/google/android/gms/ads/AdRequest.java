package com.google.android.gms.ads;

/** Plain stand-in for an AdMob ad request (see InterstitialAd). */
public class AdRequest {
    public static class Builder {
        /**
         * Ignores the id, while AdMob's builder marks this device to receive test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
