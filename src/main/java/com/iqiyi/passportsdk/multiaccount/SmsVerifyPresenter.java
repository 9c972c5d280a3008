package com.iqiyi.passportsdk.multiaccount;

import com.iqiyi.passportsdk.page.PassportPresenterImpl;

/**
 * The presenter of the multi-account SMS dialog: the account switch's SMS check and switch login
 * (verifySms, submitCode) without a login screen behind it, so it has no page to hand answers to.
 */
public class SmsVerifyPresenter extends PassportPresenterImpl {

    public SmsVerifyPresenter() {
        super(null);
    }
}
