/*
 * Pairs a loan string with an image given either as an int avatar or as a url string.
 */
package com.melsaria.luckykoi.entity;

public class HomeLoanEntity {

    int avatar;
    String url;
    String loan;

    /**
     * Each constructor fills only one image source: this one leaves url null, the other leaves
     * avatar 0.
     */
    public HomeLoanEntity(int avatar, String loan) {
        this.avatar = avatar;
        this.loan = loan;
    }

    public HomeLoanEntity(String url, String loan) {
        this.url = url;
        this.loan = loan;
    }

    public int getAvatar() {
        return avatar;
    }

    public String getLoan() {
        return loan;
    }

    public String getUrl() {
        return url;
    }

    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }

    public void setLoan(String loan) {
        this.loan = loan;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
