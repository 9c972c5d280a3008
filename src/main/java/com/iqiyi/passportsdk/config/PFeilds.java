/*
 * Pairs an auth cookie string with the user's PUserInfo record.
 */
package com.iqiyi.passportsdk.config;

public class PFeilds {
    public String authcookie;
    public PUserInfo userinfo;
}
