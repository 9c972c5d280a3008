package com.velreren.financesdk.forpay.verify.contract;

import com.velreren.financesdk.forpay.base.TitleBarAction;

/**
 * Drives the verify-ID page of the security centre: its clicks (clear name, clear ID, next)
 * and the ID check at the wallet server.
 */
public interface VerifyIdPresenter extends TitleBarAction {
}
