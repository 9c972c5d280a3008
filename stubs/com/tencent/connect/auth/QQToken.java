package com.tencent.connect.auth;

/**
 * Stand-in for the QQ open SDK's token: app id, access token and open id.
 */
public class QQToken {
    public final String appId;
    public String accessToken;
    public String expiresIn;
    public String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
