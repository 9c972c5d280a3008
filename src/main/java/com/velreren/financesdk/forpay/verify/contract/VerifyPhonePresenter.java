package com.velreren.financesdk.forpay.verify.contract;

import com.velreren.financesdk.forpay.base.TitleBarAction;

/**
 * Drives the verify-phone page: sends the SMS code to the bound phone and checks the typed code.
 */
public interface VerifyPhonePresenter extends TitleBarAction {
}
