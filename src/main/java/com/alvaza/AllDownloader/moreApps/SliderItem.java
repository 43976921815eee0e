/*
 * Mutable holder for one banner slide from the feed: its image URL, the link it opens, the country
 * code text it was matched on, and the offer type that MoreApps compares with "no" to decide how a
 * tap opens the link.
 */
package com.alvaza.AllDownloader.moreApps;

public class SliderItem {
    private String imageUrl;

    public SliderItem(String imageUrl, String linkUrl, String countryCode, String offerType) {
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
        this.countryCode = countryCode;
        this.offerType = offerType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String value) {
        this.imageUrl = value;
    }

    private String linkUrl;

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String value) {
        this.linkUrl = value;
    }

    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String value) {
        this.countryCode = value;
    }

    private String offerType;

    public String getOfferType() {
        return offerType;
    }

    public void setOfferType(String offerType) {
        this.offerType = offerType;
    }
}
