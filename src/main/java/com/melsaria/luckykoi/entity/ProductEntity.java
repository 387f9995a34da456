/*
 * Serializable record for one product: identity, name, logo and URLs, money and day ranges, a loan
 * type, descriptions, labels, a star rating and counters for applies, successes and views. Every
 * field is package-private with a plain getter and setter and no validation.
 */
package com.melsaria.luckykoi.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes every non-transient field, so the labels list must be a serializable
 * List implementation or writing the object fails with NotSerializableException.
 */
public class ProductEntity implements Serializable{

    /**
     * Counters use long, so values past the int limit of 2,147,483,647 still fit.
     */
    long applyCount;
    String bannerImageUrl;
    /**
     * Money bounds are separate longs with no check that min is at most max; a range of 1000 to
     * 5000 is stored as two independent values.
     */
    long borrowMoneyMax;
    long borrowMoneyMin;
    /**
     * Condition, material and both descriptions are free-form strings returned exactly as set,
     * possibly null.
     */
    String condition;
    String dialogImageUrl;
    /**
     * id is a long that defaults to 0, so an unset product id reads as 0.
     */
    long id;
    /**
     * labels is held by reference and may be null; getLabels returns the same list, so edits by a
     * caller change this object.
     */
    List<String> labels;
    /**
     * Day bounds are ints, set independently like the money bounds.
     */
    int loanDaysMax;
    int loanDaysMin;
    int loanType;
    String longDescription;
    String material;
    String productLogo;
    String productName;
    String productUrl;
    String shortDescription;
    /**
     * stars is a float, so a fractional rating such as 4.5 is stored exactly.
     */
    float stars;
    long successCount;
    long viewNum;

    public long getApplyCount() {
        return applyCount;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public long getBorrowMoneyMax() {
        return borrowMoneyMax;
    }

    public long getBorrowMoneyMin() {
        return borrowMoneyMin;
    }

    public String getCondition() {
        return condition;
    }

    public String getDialogImageUrl() {
        return dialogImageUrl;
    }

    public long getId() {
        return id;
    }

    public List<String> getLabels() {
        return labels;
    }

    public int getLoanDaysMax() {
        return loanDaysMax;
    }

    public int getLoanDaysMin() {
        return loanDaysMin;
    }

    public int getLoanType() {
        return loanType;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getMaterial() {
        return material;
    }

    public String getProductLogo() {
        return productLogo;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public float getStars() {
        return stars;
    }

    public long getSuccessCount() {
        return successCount;
    }

    public long getViewNum() {
        return viewNum;
    }

    public void setApplyCount(long applyCount) {
        this.applyCount = applyCount;
    }

    public void setBannerImageUrl(String bannerImageUrl) {
        this.bannerImageUrl = bannerImageUrl;
    }

    public void setBorrowMoneyMax(long borrowMoneyMax) {
        this.borrowMoneyMax = borrowMoneyMax;
    }

    public void setBorrowMoneyMin(long borrowMoneyMin) {
        this.borrowMoneyMin = borrowMoneyMin;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setDialogImageUrl(String dialogImageUrl) {
        this.dialogImageUrl = dialogImageUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public void setLoanDaysMax(int loanDaysMax) {
        this.loanDaysMax = loanDaysMax;
    }

    public void setLoanDaysMin(int loanDaysMin) {
        this.loanDaysMin = loanDaysMin;
    }

    public void setLoanType(int loanType) {
        this.loanType = loanType;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setProductLogo(String productLogo) {
        this.productLogo = productLogo;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setStars(float stars) {
        this.stars = stars;
    }

    public void setSuccessCount(long successCount) {
        this.successCount = successCount;
    }

    public void setViewNum(long viewNum) {
        this.viewNum = viewNum;
    }
}
