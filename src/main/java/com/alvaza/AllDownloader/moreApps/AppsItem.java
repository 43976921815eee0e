/*
 * Holds four strings that are set once in the constructor and only read back through getters.
 * Nothing is validated, so any of them may be null or empty.
 */
package com.alvaza.AllDownloader.moreApps;

/**
 * Holds one app parsed from the Apps table. countryCode, the raw cell text, is not kept: rows are
 * filtered by country before they are added. offerType "no" means the link opens in an outside app.
 */
public class AppsItem {
    private String imageUrl;
    private String appName;
    private String appUrl;
    private String offerType;

    public AppsItem(String imageUrl, String appName, String appUrl, String countryCode, String offerType) {
        this.imageUrl = imageUrl;
        this.appName = appName;
        this.appUrl = appUrl;
        this.offerType = offerType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getOfferType() {
        return offerType;
    }
}
