package com.iqiyi.passportsdk.bean;

/**
 * What a third-party (WeChat) login answered about the phone to go on with: how it logs in and
 * binds, the phone (and its masked form), and whether the user may choose another one.
 */
public class LoginInfo {
    public int loginType;
    public int bindType;
    /** 1 when the user may choose between the answered phone and another one. */
    public int choiceFlag;
    public String phone;
    public String maskedPhone;
}
