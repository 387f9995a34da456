/*
 * Holds one loan record for display: amount, deadline, result and time as strings, alongside an
 * image, a title and a hasInvited flag.
 */
package com.melsaria.luckykoi.entity;

public class LoanRecordEntity {

    /**
     * amount and deadline are strings, so no arithmetic or date checks happen here; a value such
     * as "5000" is returned exactly as set.
     */
    String amount;

    String deadline;

    String img;

    String result;

    String time;

    String title;

    boolean hasInvited;

    public String getAmount() {
        return amount;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getImg() {
        return img;
    }

    public String getResult() {
        return result;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The is prefix sits before the field name, giving isHasInvited; it returns false until
     * setHasInvited(true) runs.
     */
    public boolean isHasInvited() {
        return hasInvited;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public void setHasInvited(boolean hasInvited) {
        this.hasInvited = hasInvited;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
