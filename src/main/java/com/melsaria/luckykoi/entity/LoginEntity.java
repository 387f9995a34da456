/*
 * Holds a user's login data: a long id, a token, phone number, name and image, and profile strings
 * for address, identity card, education, job and loan purpose.
 */
package com.melsaria.luckykoi.entity;

public class LoginEntity {

    String address;

    /**
     * Education, job and loanPurpose are strings here, unlike the int fields of the same names in
     * UserEntity, so values cannot be copied between the two without conversion.
     */
    String education;

    /**
     * id is a long that starts at 0 until setId runs, so 0 cannot be told apart from an unset id
     * here.
     */
    long id;

    String identityCard;

    String job;

    String loanPurpose;

    String phoneNumber;

    /**
     * The token is held as a plain string and returned unchanged by getToken; nothing here clears
     * it.
     */
    String token;

    String userImage;

    String userName;

    public String getAddress() {
        return address;
    }

    public String getEducation() {
        return education;
    }

    public long getId() {
        return id;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public String getJob() {
        return job;
    }

    public String getLoanPurpose() {
        return loanPurpose;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getToken() {
        return token;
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

    public void setEducation(String education) {
        this.education = education;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setLoanPurpose(String loanPurpose) {
        this.loanPurpose = loanPurpose;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
