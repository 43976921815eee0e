package com.startapp.android.publish.adsCommon;

/** Stand-in for a StartApp ad (see StartAppAd). */
public class Ad {
}
