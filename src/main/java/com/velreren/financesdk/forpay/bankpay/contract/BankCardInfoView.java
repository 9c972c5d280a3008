package com.velreren.financesdk.forpay.bankpay.contract;

import com.velreren.financesdk.forpay.base.BaseView;

/**
 * The fingerprint offer page as its presenter sees it.
 */
public interface BankCardInfoView extends BaseView<BankCardInfoContract> {
    void onUnused(String s);
}
