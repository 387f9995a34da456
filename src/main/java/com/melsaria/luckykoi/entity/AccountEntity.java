/*
 * Mutable record for one account entry: phone, portrait and uid strings plus isCurrent and isAdd
 * flags, each read and written through its own getter and setter.
 */
package com.melsaria.luckykoi.entity;

public class AccountEntity {

    String phone;

    String portrait;

    String uid;

    /**
     * Both flags default to false, so a new entry is neither current nor add until its setter
     * runs.
     */
    boolean isCurrent;

    boolean isAdd;

    public String getPhone() {
        return phone;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
