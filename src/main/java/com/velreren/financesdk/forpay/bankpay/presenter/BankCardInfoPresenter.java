/*
 * Registers itself as the view's presenter when constructed, and otherwise returns fixed values:
 * the title bar is not visible and there is no click listener.
 */
package com.velreren.financesdk.forpay.bankpay.presenter;

import android.app.Activity;
import android.view.View;

import com.velreren.financesdk.forpay.bankpay.contract.BankCardInfoContract;
import com.velreren.financesdk.forpay.bankpay.contract.BankCardInfoView;

public class BankCardInfoPresenter implements BankCardInfoContract {

    private Activity activity;

    public BankCardInfoPresenter(Activity activity, BankCardInfoView v) {
        this.activity = activity;
        v.setPresenter(this);
    }

    @Override
    public boolean isTitleBarVisible() {
        return false;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return null;
    }


}
