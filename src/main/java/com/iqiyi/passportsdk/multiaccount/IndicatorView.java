package com.iqiyi.passportsdk.multiaccount;

/**
 * The multi-account check answer: whether this account may use several accounts on the device,
 * with the accounts the switch dialog lists.
 */
public class IndicatorView extends AccountListData {
    public String code;
    public String msg;
    public boolean hasMultiAccount;
}
