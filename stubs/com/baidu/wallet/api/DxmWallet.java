// Stand-in for the DXM (Baidu) wallet SDK's pay entry, which no registry serves. Billing is not
// rebuilt: every pay answers unpaid (status 2, cancelled), unless a test sets another answer itself.
package com.baidu.wallet.api;

import android.content.Context;

import com.baidu.android.pay.PayCallBack;

public class DxmWallet {

    /** The status every pay answers with; only a test's own call changes it. */
    public static int statusCode = 2;

    public static void doPay(Context context, String orderInfo, PayCallBack callBack) {
        callBack.onPayResult(statusCode, statusCode == 0 ? "paid" : "unpaid");
    }

    public static void doAuthPay(Context context, String orderInfo, PayCallBack callBack) {
        doPay(context, orderInfo, callBack);
    }
}
