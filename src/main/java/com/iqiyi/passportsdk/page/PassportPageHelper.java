package com.iqiyi.passportsdk.page;

import com.iqiyi.passportsdk.multiaccount.IndicatorView;

/**
 * The login screen's side of a login that the presenter runs: it is handed the multi-account
 * check answer when the login is done, and the text of the verify SMS when an account switch
 * needs one.
 */
public interface PassportPageHelper {

    void showMessage(String smsContent, String methodPhone, String showAccountName);

    void handleLoginResult(IndicatorView indicatorView);
}
