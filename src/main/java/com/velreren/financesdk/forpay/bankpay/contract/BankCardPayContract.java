package com.velreren.financesdk.forpay.bankpay.contract;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreren.financesdk.forpay.base.TitleBarAction;

/**
 * Drives the pay-with-a-bound-card page: the password keypad, the second-check SMS code, the
 * card's offers, the password reset and set, and the pay itself.
 */
public interface BankCardPayContract extends TitleBarAction {
    void onViewResume();

    void bindPwdKeyboard(LinearLayout layout, EditText dummy);

    void updatePwdKeyboard(LinearLayout layout);

    void sendSmsCode(TextView button);

    void pay();

    void resetPwd();

    void setFromPlus(boolean fromPlus);
}
