/*
 * Phone payment view contract: besides loading and dialog control, it shows the cashier page,
 * fetched message info, a confirmation, and a final result with a code, message and UI policy; its
 * ResultCallback type argument is QiDouTelPayCallback.
 */
package com.iqiyi.commoncashier.contract;

import com.iqiyi.basepay.base.ResultCallback;
import com.iqiyi.commoncashier.model.QiDouTelPayCashierInfo;
import com.iqiyi.commoncashier.model.QiDouTelPayConfirmInfo;
import com.iqiyi.commoncashier.model.QiDouTelPayGetMsgInfo;

public interface QiDouTelPayView extends ResultCallback<QiDouTelPayCallback> {


    void dismissDialogs();

    void showTelCashierPage(QiDouTelPayCashierInfo model, String msg);

    void showMessage(QiDouTelPayGetMsgInfo msgInfo);

    void showLoading();

    void showTelResult(String code, String message, String uiPolicy);

    void showConfirm(QiDouTelPayConfirmInfo confirmInfo);
}
