/*
 * Plain record for one award item with id, device id, credit cost, counts, rating, image and
 * timestamps; every field is package-private with a matching getter and setter and no validation,
 * so values are held exactly as assigned.
 */
package com.melsaria.luckykoi.entity;

public class AwardEntity {

    String accessAddress;
    /**
     * Both boolean flags default to false, and the int and float fields to zero, until a setter
     * assigns them.
     */
    boolean banner;
    /**
     * Timestamps are stored as unparsed strings; nothing here checks their format or compares
     * createTime with updateTime.
     */
    String createTime;
    int deviceId;
    //    兑换积分
    int exchangeCredits;
    boolean homeRecommend;
    int id;
    //    已兑换人数
    int persons;
    String remark;
    //    星级
    float stars;
    //    获奖图片
    String tableImage;
    //    表名称
    String tableName;
    String updateTime;

    public String getAccessAddress() {
        return accessAddress;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getDeviceId() {
        return deviceId;
    }

    /**
     * Returns the credit cost as stored; no check ensures it is non-negative.
     */
    public int getExchangeCredits() {
        return exchangeCredits;
    }

    public int getId() {
        return id;
    }

    public int getPersons() {
        return persons;
    }

    public String getRemark() {
        return remark;
    }

    public float getStars() {
        return stars;
    }

    public String getTableImage() {
        return tableImage;
    }

    public String getTableName() {
        return tableName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public boolean isBanner() {
        return banner;
    }

    public boolean isHomeRecommend() {
        return homeRecommend;
    }

    public void setAccessAddress(String accessAddress) {
        this.accessAddress = accessAddress;
    }

    public void setBanner(boolean banner) {
        this.banner = banner;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setExchangeCredits(int exchangeCredits) {
        this.exchangeCredits = exchangeCredits;
    }

    public void setHomeRecommend(boolean homeRecommend) {
        this.homeRecommend = homeRecommend;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPersons(int persons) {
        this.persons = persons;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStars(float stars) {
        this.stars = stars;
    }

    public void setTableImage(String tableImage) {
        this.tableImage = tableImage;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
