/*
 * Extends ResultCallback over PaymentBridge with one method that receives cashier info plus a
 * code, message and exception.
 */
package com.iqiyi.commoncashier.contract;

import com.iqiyi.basepay.base.ResultCallback;
import com.iqiyi.commoncashier.model.CashierInfo;

public interface CashierInfoView extends ResultCallback<PaymentBridge> {

    void onCashierInfoResult(CashierInfo cashierInfo, String code, String msg, Exception e);

}
