/*
 * One filter option: either a numeric min to max range or a type code, each with a description and
 * a selection flag that starts false.
 */
package com.melsaria.luckykoi.entity;

public class LoanFilterEntity {

    String desc;

    long max;

    long min;

    String type;

    /**
     * No-argument constructor leaves every field at its default.
     */
    public LoanFilterEntity() {
    }

    /**
     * Range form: type stays null, and min and max are stored as given with no check that min does
     * not exceed max.
     */
    public LoanFilterEntity(long min, long max, String desc) {
        this.min = min;
        this.max = max;
        this.desc = desc;
    }

    boolean isSelected;

    /**
     * Type form: min and max stay 0.
     */
    public LoanFilterEntity(String type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public long getMax() {
        return max;
    }

    public long getMin() {
        return min;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public void setMin(long min) {
        this.min = min;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setType(String type) {
        this.type = type;
    }
}
