/*
 * Holds one third-party account's type, status, token pair, expiry and Weibo id as strings.
 */
package com.iqiyi.mall.fanfan.beans;

public class ThirdPartyInfo {

    public String type;
    public String status;
    public String accessToken;
    public String expiryTime;
    public String refreshToken;
    public String weiboId;
}
