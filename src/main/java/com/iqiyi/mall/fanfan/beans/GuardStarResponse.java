/*
 * Holds a fan's guard card data as private strings behind getters and setters: avatar, fanpiao
 * count, guard days, date parts, ID card number and image. Since every value is a string, no
 * parsing or range checks happen here.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class GuardStarResponse implements Serializable {
    private String userAvatar;
    private String fanpiaoNum;
    private String guardDays;
    /**
     * The accessor names drop the m prefix: getMDayOfGuardDate and setMDayOfGuardDate read and
     * write this field.
     */
    private String mDayOfGuardDate;
    /**
     * The field name is capitalised. setIdCardNo assigns without this. because its parameter name
     * differs in case.
     */
    private String IdCardNo;
    private String imgUrl;
    private String yearOfGuardDate;

    public String getYearOfGuardDate() {
        return yearOfGuardDate;
    }

    public void setYearOfGuardDate(String yearOfGuardDate) {
        this.yearOfGuardDate = yearOfGuardDate;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getFanpiaoNum() {
        return fanpiaoNum;
    }

    public void setFanpiaoNum(String fanpiaoNum) {
        this.fanpiaoNum = fanpiaoNum;
    }

    public String getGuardDays() {
        return guardDays;
    }

    public void setGuardDays(String guardDays) {
        this.guardDays = guardDays;
    }

    public String getMDayOfGuardDate() {
        return mDayOfGuardDate;
    }

    public void setMDayOfGuardDate(String mDayOfGuardDate) {
        this.mDayOfGuardDate = mDayOfGuardDate;
    }

    public String getIdCardNo() {
        return IdCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        IdCardNo = idCardNo;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
