package com.iqiyi.passportsdk.model;

/**
 * The account's binding state as the bind-info answer gives it.
 */
public class UserBindInfo {
    public String code;
    public String msg;
    public String bindType;
}
