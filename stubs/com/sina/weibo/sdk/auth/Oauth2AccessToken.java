package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo SDK: the token that an authorization by the Weibo app hands back.
 */
public class Oauth2AccessToken {
    private final String uid;
    private final String phoneNum;
    private final String token;
    private final String refreshToken;
    private final long expiresTime;

    public Oauth2AccessToken(String uid, String phoneNum, String token, String refreshToken, long expiresTime) {
        this.uid = uid;
        this.phoneNum = phoneNum;
        this.token = token;
        this.refreshToken = refreshToken;
        this.expiresTime = expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    /** The token's fields in the form the SDK hands them on (uid, access_token, refresh_token, expires_in, phone_num). */
    public android.os.Bundle getBundle() {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("uid", uid);
        bundle.putString("access_token", token);
        bundle.putString("refresh_token", refreshToken);
        bundle.putString("expires_in", String.valueOf(expiresTime));
        bundle.putString("phone_num", phoneNum);
        return bundle;
    }
}
