/*
 * Three strings are fixed at construction. A null argument becomes an empty string, so each getter
 * returns a non-null value.
 */
package com.velreren.financesdk.forpay.base.init.model;

/**
 * The logged-in user the finance SDK works for, handed in through SdkParams.
 */
public class UserInfo2 {
    private String userId = "";
    private String authCookie = "";
    private String bindPhone = "";

    /**
     * There are no setters, so the values stay as given here for the life of the instance.
     */
    public UserInfo2(String userId, String authCookie, String bindPhone) {
        this.userId = userId == null ? "" : userId;
        this.authCookie = authCookie == null ? "" : authCookie;
        this.bindPhone = bindPhone == null ? "" : bindPhone;
    }

    public String getUserId() {
        return userId;
    }

    public String getAuthCookie() {
        return authCookie;
    }

    public String getBindPhone() {
        return bindPhone;
    }
}
