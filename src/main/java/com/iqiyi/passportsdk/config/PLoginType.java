/*
 * Enumerates login methods, each tied to an int, from SMS at 0 to Verify at 8, returned by
 * value().
 */
package com.iqiyi.passportsdk.config;

/**
 * 登陆方式(Home使用的)
 */

public enum PLoginType {
    SMS(0),
    QRCode(1),
    Phone(2),
    Email(3),
    QQ(4),
    Wechat(5),
    FingerPrint(6),
    IQIYI(7),
    Verify(8);
    private int channel;
    private int value;

    PLoginType(int channel) {
        this.value = channel;
    }

    public int value() {
        return value;
    }
}
