package com.iqiyi.passportsdk.bean;

/**
 * The verify-centre initialisation answer.
 */
public class RefreshHandler {
    public String code;
    public String msg;
}
