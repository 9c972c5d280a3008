package com.iqiyi.payment.finance;

import android.content.Context;

import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.payment.flow.PayCallback;
import com.iqiyi.payment.model.CashierPayOrderData;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.session.PaySession;
import com.velreren.financesdk.forpay.ForPayManager;
import com.velreren.financesdk.forpay.callback.CodeMessageCallback;

public class FinancePayHelper {

    /**
     * Hands the submitted order data to the finance SDK and maps its single callback onto
     * payCallback.
     */
    public void payByFinanceSdk(Context activity, CashierPayOrderData cashierPayOrderData, String channelCode, PayCallback payCallback) {
        // The finance SDK starts with the current user, and the session id is set before start,
        // so both are in place when the SDK flow begins.
        PaySession.init(AppGlobals.getInstance().context);
        PaySession.setSessionId(AppGlobals.getInstance().sessionId);

        ForPayManager.start(activity, cashierPayOrderData.data, channelCode, "cashier", new CodeMessageCallback() {
            @Override
            public void onCodeMessage(int code, String msg) {
                // code 为 1 表示成功
                if (code == 1) {
                    payCallback.onSuccess(msg);
                } else {
                    PayError.Builder builder = PayError.builder();
                    // Any code other than 1 becomes "PLUS" plus the number, e.g. 0 gives "PLUS0"
                    // and -2 gives "PLUS-2". The SDK message is dropped on failure.
                    builder.errorCode("PLUS" + code);
                    builder.errorMsg("");
                    payCallback.onResult(builder.build());
                }

                // finish runs after either branch, once per callback.
                ForPayManager.finish();
            }
        });
    }
}
