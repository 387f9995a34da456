/*
 * Mutable user profile: id, credits, token, phone, name, image, address, identity card, timestamps
 * and int codes for education, job and loan purpose, plus a purposeCode and purpose pair. The
 * two-argument constructor fills only that pair, leaving every other field at its default.
 */
package com.melsaria.luckykoi.entity;

public class UserEntity {

    String address;
    String createTime;
    /**
     * credits is an int with no lower bound check; negative values are stored as given.
     */
    int credits;
    /**
     * education, job and loanPurpose hold int codes, unlike LoginEntity where the same names are
     * strings.
     */
    int education;
    int id;
    String identityCard;
    int job;
    int loanPurpose;
    String phoneNumber;
    String token;
    String updateTime;
    String userImage;
    String userName;
    /**
     * purposeCode and purpose are independent of loanPurpose; setting one does not change the
     * other.
     */
    int purposeCode;
    String purpose;

    /**
     * No-argument constructor leaves ints at 0 and strings null, to be filled through setters.
     */
    public UserEntity() {
    }

    /**
     * Builds a code-and-label entry; for example (2, label) sets purposeCode 2 and purpose to
     * label while id, credits and the rest stay 0 or null.
     */
    public UserEntity(int purposeCode, String purpose) {
        this.purposeCode = purposeCode;
        this.purpose = purpose;
    }

    public String getAddress() {
        return address;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getCredits() {
        return credits;
    }

    public int getEducation() {
        return education;
    }

    public int getId() {
        return id;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public int getJob() {
        return job;
    }

    public int getLoanPurpose() {
        return loanPurpose;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPurpose() {
        return purpose;
    }

    public int getPurposeCode() {
        return purposeCode;
    }

    public String getToken() {
        return token;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getUserName() {
        return userName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public void setEducation(int education) {
        this.education = education;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public void setJob(int job) {
        this.job = job;
    }

    public void setLoanPurpose(int loanPurpose) {
        this.loanPurpose = loanPurpose;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setPurposeCode(int purposeCode) {
        this.purposeCode = purposeCode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
