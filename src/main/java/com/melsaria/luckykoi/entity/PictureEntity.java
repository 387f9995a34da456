/*
 * One picture slot, given either by an int avatar or by a path string, with an isAdd flag.
 */
package com.melsaria.luckykoi.entity;

public class PictureEntity {

    int avatar;

    boolean isAdd;

    String path;

    /**
     * Each constructor fills one source: this one leaves path null, the other leaves avatar 0.
     */
    public PictureEntity(int avatar, boolean isAdd) {
        this.avatar = avatar;
        this.isAdd = isAdd;
    }

    public PictureEntity(String path, boolean isAdd) {
        this.path = path;
        this.isAdd = isAdd;
    }

    public int getAvatar() {
        return avatar;
    }

    public String getPath() {
        return path;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
