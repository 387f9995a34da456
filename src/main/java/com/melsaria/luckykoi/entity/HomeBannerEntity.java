/*
 * Holds a banner image URL and a product URL for one banner, with a sort value.
 */
package com.melsaria.luckykoi.entity;

public class HomeBannerEntity {

    String bannerImageUrl;
    String productUrl;
    /**
     * sort is not set by the constructor, so it stays 0 until setSort is called; equal values
     * across banners are not prevented.
     */
    int sort;

    public HomeBannerEntity(String bannerImageUrl, String productUrl) {
        this.bannerImageUrl = bannerImageUrl;
        this.productUrl = productUrl;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public int getSort() {
        return sort;
    }

    public void setBannerImageUrl(String bannerImageUrl) {
        this.bannerImageUrl = bannerImageUrl;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
