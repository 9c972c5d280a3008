/*
 * Nickname and user id carried as a cookie's structured value.
 */
package com.iqiyi.passportsdk.config;

public class PCookieItem {
    public String nickname;
    public String uid;
}
