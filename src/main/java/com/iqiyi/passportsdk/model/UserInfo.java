/*
 * Holds the passport user and its login response, and passes both across a Parcel by Java
 * serialization rather than field by field. writeToParcel writes the whole object with
 * writeSerializable, and CREATOR casts what readSerializable returns. Because of this, every field
 * reachable from a UserInfo must stay serializable, including the nested LoginResponse, the Vip
 * types and the VIP list. Replacing the login response goes through the UserManager write lock,
 * while the other setters assign their fields without it.
 */
package com.iqiyi.passportsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * The passport user: login state, the contact data typed in at login and the server's
 * LoginResponse (uid, authcookie, profile, VIP data).
 */
public class UserInfo implements Serializable, Parcelable {

    /**
     * Rebuilds the object from the serialized form that writeToParcel stores; a Parcel written any
     * other way would fail the read or the cast.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return (UserInfo) source.readSerializable();
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public enum USER_STATUS {
        LOGOUT, LOGIN
    }

    /**
     * A new user starts logged out until setUserStatus says otherwise.
     */
    private USER_STATUS userStatus = USER_STATUS.LOGOUT;
    private LoginResponse loginResponse;
    private String userAccount;
    private String userPhoneNum;
    private String userEmail;
    private String areaCode;
    private String lastIcon;
    private int currentDayDownloadCount;
    private int dbDataVersion;

    public USER_STATUS getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(USER_STATUS userStatus) {
        this.userStatus = userStatus;
    }

    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        // The lock comes from the UserManager singleton, so this assignment is serialized with
        // every other holder of that lock; the finally releases it on every path.
        java.util.concurrent.locks.Lock lock = com.iqiyi.passportsdk.session.UserManager.getInstance().getWriteLock();
        lock.lock();
        try {
            this.loginResponse = loginResponse;
        } finally {
            lock.unlock();
        }
    }

    /** The user's authcookie, kept on its login response. */
    public void setAuth(String auth) {
        // With no login response yet, the cookie is dropped without notice, so the login response
        // has to be set before the auth cookie.
        if (loginResponse != null) {
            loginResponse.cookie_qencry = auth;
        }
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserPhoneNum() {
        return userPhoneNum;
    }

    public void setUserPhoneNum(String userPhoneNum) {
        this.userPhoneNum = userPhoneNum;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getLastIcon() {
        return lastIcon;
    }

    public void setLastIcon(String lastIcon) {
        this.lastIcon = lastIcon;
    }

    public int getCurrentDayDownloadCount() {
        return currentDayDownloadCount;
    }

    public void setCurrentDayDownloadCount(int currentDayDownloadCount) {
        this.currentDayDownloadCount = currentDayDownloadCount;
    }

    public int getDbDataVersion() {
        return dbDataVersion;
    }

    public void setDbDataVersion(int dbDataVersion) {
        this.dbDataVersion = dbDataVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object, including the nested login response, is written as one serialized
        // value, which CREATOR reads back.
        dest.writeSerializable(this);
    }

    /** The server's answer at login and on user-info refresh. */
    public static class LoginResponse implements Serializable, Parcelable {

        /**
         * Like the outer class, LoginResponse travels as a serialized value and is read back with
         * a cast.
         */
        public static final Creator<LoginResponse> CREATOR = new Creator<LoginResponse>() {
            @Override
            public LoginResponse createFromParcel(Parcel source) {
                return (LoginResponse) source.readSerializable();
            }

            @Override
            public LoginResponse[] newArray(int size) {
                return new LoginResponse[size];
            }
        };

        /**
         * Unlike the other fields, the uid is reached only through getUserId and setUserId.
         */
        private String userId;
        public String uname;
        public String icon;
        public String gender;
        public String province;
        public String city;
        public String birthday;
        public String self_intro;
        public String phone;
        public String email;
        public String area_code;
        /**
         * The authcookie; setAuth and the switch login in PassportPresenterImpl both write it
         * here.
         */
        public String cookie_qencry;
        public String sportAuthCookie;
        public String ptid;
        public String agenttype;
        public String pendantInfo;
        public String bind_type;
        public String code;
        public String msg;
        public String privilege_content;
        public String choose_content;
        public String accept_notice;
        public int insecure_account;
        public long jointime;
        public boolean isDegrade;
        /**
         * Each of these VIP types extends Vip, so serialization covers them as long as Vip stays
         * Serializable.
         */
        public Vip vip;
        public TennisVip tennisVip;
        public FunVip funVip;
        public SportVip sportVip;
        public List<VipListBean> mVipList;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(this);
        }
    }

    /**
     * The base of every VIP type here; being Serializable is what lets the parcel path carry them.
     */
    public static class Vip implements Serializable {
        public String code;
        public String type;
        public String vipType;
        public String level;
        public String status;
        public String deadline;
        public String autoRenew;
        public String surplus;
        public String activated;
        public String extra;
        public String name;
        public String vendor;
    }

    public static class TennisVip extends Vip {
    }

    public static class FunVip extends Vip {
    }

    public static class SportVip extends Vip {
    }

    /**
     * Adds payment, badge and expiry fields to the common Vip fields.
     */
    public static class VipListBean extends Vip {
        public String payType;
        public String paidSign;
        public String superscript;
        public long longestDeadline;
        public String yearExpire;
        public String msg;
    }
}
