package com.velreren.financesdk.forpay.bankcardpay;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.velreren.financesdk.forpay.base.PayBaseActivity;
import com.velreren.financesdk.forpay.callback.CodeMessageCallback;

/**
 * The bank-card flow's shared state: the caller's callbacks and the page switches, set when the
 * flow starts and read by its pages; sendResult hands the flow's end result to the caller.
 */
public class BindCardRequests {

    public static CodeMessageCallback codeMessageCallback;
    public static CodeMessageCallback payResultCallback;
    public static CodeMessageCallback bindCardCallback;
    public static boolean showRecommendPage;
    public static boolean fingerprintRecommendEnabled;
    /**
     * The activity the security pages start to pick another bound card (result 1014 with the
     * picked card): the finance SDK's page host.
     */
    public static final String BANK_CARD_ACTIVITY_NAME = "com.velreren.financesdk.forpay.base.WBaseActivity";

    /**
     * Code 1 comes with the flow's token, -199 (closed by error) with an empty one.
     */
    public static void sendResult(int resultCode, String token) {
        CodeMessageCallback callback = codeMessageCallback;
        if (callback != null) {
            callback.onCodeMessage(resultCode, token);
        }
    }

    /**
     * Event 2: the card holder is checked, so the host shows the bind-card SMS page with the
     * check's result.
     */
    public static void handleBindCard(PayBaseActivity activity, Bundle data) {
        BindCardSmsFragment fragment = new BindCardSmsFragment();
        fragment.setArguments(data);
        activity.showFragmentAnimated(fragment, true, true);
    }

    /**
     * Opens the bound-card list to pick another card for the order; the pick comes back to the
     * page's onActivityResult under requestCode.
     */
    public static void openBankCardList(Fragment page, String packageName, String fromPage, String cardId,
                                        String isSetPwd, String orderCode, String partner, int requestCode) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, BANK_CARD_ACTIVITY_NAME));
        intent.putExtra("fromPage", fromPage);
        intent.putExtra("cardId", cardId);
        intent.putExtra("isSetPwd", isSetPwd);
        intent.putExtra("order_code", orderCode);
        intent.putExtra("partner", partner);
        page.startActivityForResult(intent, requestCode);
    }
}
