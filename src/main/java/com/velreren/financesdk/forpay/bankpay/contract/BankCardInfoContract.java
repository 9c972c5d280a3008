package com.velreren.financesdk.forpay.bankpay.contract;

import android.view.View;

/**
 * Drives the fingerprint offer page: whether its title bar shows and what its button does.
 */
public interface BankCardInfoContract {
    boolean isTitleBarVisible();

    View.OnClickListener getClickListener();
}
