/*
 * Describes an available app version: numeric and display versions, app name, description, update
 * address, a mustUpdate flag and create and modify timestamps.
 */
package com.melsaria.luckykoi.entity;

public class VersionEntity {

    /**
     * Timestamps are kept as unparsed strings.
     */
    String createTime;
    long id;
    String modifyTime;
    String newAppName;
    /**
     * newAppVersion is a string while newAppVersionNum is an int; comparing the numbers gives 12
     * above 9, whereas comparing the strings "12" and "9" puts "12" first.
     */
    String newAppVersion;
    /**
     * mustUpdate defaults to false, so a version reads as optional unless setMustUpdate(true)
     * runs.
     */
    boolean mustUpdate;
    int newAppVersionNum;
    String newVersionDescription;
    /**
     * updateAddress is stored and returned as given; nothing here checks that it is a valid
     * address.
     */
    String updateAddress;

    public String getCreateTime() {
        return createTime;
    }

    public long getId() {
        return id;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getNewAppName() {
        return newAppName;
    }

    public String getNewAppVersion() {
        return newAppVersion;
    }

    public int getNewAppVersionNum() {
        return newAppVersionNum;
    }

    public String getNewVersionDescription() {
        return newVersionDescription;
    }

    public String getUpdateAddress() {
        return updateAddress;
    }

    public boolean isMustUpdate() {
        return mustUpdate;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setMustUpdate(boolean mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public void setNewAppName(String newAppName) {
        this.newAppName = newAppName;
    }

    public void setNewAppVersion(String newAppVersion) {
        this.newAppVersion = newAppVersion;
    }

    public void setNewAppVersionNum(int newAppVersionNum) {
        this.newAppVersionNum = newAppVersionNum;
    }

    public void setNewVersionDescription(String newVersionDescription) {
        this.newVersionDescription = newVersionDescription;
    }

    public void setUpdateAddress(String updateAddress) {
        this.updateAddress = updateAddress;
    }
}
