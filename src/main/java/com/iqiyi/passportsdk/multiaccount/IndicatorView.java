package com.iqiyi.passportsdk.multiaccount;

/**
 * The multi-account check answer: whether this account may use several accounts on the device.
 */
public class IndicatorView {
    public String code;
    public String msg;
    public boolean hasMultiAccount;
}
