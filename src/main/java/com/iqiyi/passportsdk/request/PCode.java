/*
 * Pairs each passport answer code with the exact string the server sends and a short English
 * message for it.
 */
package com.iqiyi.passportsdk.request;

/**
 * Passport server answer codes and their messages.
 */
public enum PCode {
    A00000("A00000", "success"),
    A00001("A00001", "failed"),
    P00402("P00402", "area code not supported");

    private final String value;
    private final String msg;

    PCode(String value, String msg) {
        this.value = value;
        this.msg = msg;
    }

    public String getValue() {
        return value;
    }

    public String getMsg() {
        return msg;
    }
}
