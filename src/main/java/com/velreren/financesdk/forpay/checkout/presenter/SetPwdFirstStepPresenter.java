/*
 * The password goes to the rules check once. The answer either hands the same password to the view
 * for the confirm step, or clears the entry and shows why. showInputError is public, so a local
 * input error the view finds takes the same clear-then-show path as a server refusal.
 */
package com.velreren.financesdk.forpay.checkout.presenter;

import android.view.View;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.api.PayApi;
import com.velreren.financesdk.forpay.checkout.contract.FirstStepPresenter;
import com.velreren.financesdk.forpay.checkout.contract.SetPwdFirstStepView;
import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.financesdk.forpay.smallchange.model.CommonResponseModel;
import com.velreren.net.adapter.ResponseCallback;

/**
 * First entry of a new balance pay password: the wallet checks it against its rules (SUC00000
 * passes); a passing entry goes on to the confirm step, a refused one is cleared with the reason.
 */
public class SetPwdFirstStepPresenter implements FirstStepPresenter {

    private final SetPwdFirstStepView view;

    public SetPwdFirstStepPresenter(SetPwdFirstStepView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void showInputError(String message) {
        // The entry is cleared first, so the error shows over an empty entry.
        view.clearPasswordInput();
        view.showError(message);
    }

    @Override
    public void submitPassword(final String password) {
        // The password is final so the success branch can pass it on unchanged.
        view.showLoading();
        PayApi.requestPwdRule(password).enqueue(new ResponseCallback<CommonResponseModel>() {
            @Override
            public void onSuccess(CommonResponseModel data) {
                view.hideDialog();
                // A null answer only shows a toast and leaves the entry as typed, unlike a refusal
                // or a network failure, which both clear it.
                if (data == null) {
                    view.showToastRes(R.string.p_getdata_error);
                } else if ("SUC00000".equals(data.code)) {
                    view.onPasswordSubmitted(password);
                } else {
                    showInputError(data.msg);
                }
            }

            @Override
            public void onError(Exception e) {
                PayLog.error(e);
                view.hideDialog();
                view.clearPasswordInput();
                view.showToastRes(R.string.p_network_error);
            }
        });
    }

    @Override
    public boolean isVisible() {
        // Returns false with no listener, so this presenter handles no clicks.
        return false;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return null;
    }
}
