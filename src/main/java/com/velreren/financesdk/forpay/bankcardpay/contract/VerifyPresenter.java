package com.velreren.financesdk.forpay.bankcardpay.contract;

import com.velreren.financesdk.forpay.base.TitleBarAction;

/**
 * Drives the card holder page: its buttons (next, the protocols, back) share one click listener,
 * the title bar's too.
 */
public interface VerifyPresenter extends TitleBarAction {
}
