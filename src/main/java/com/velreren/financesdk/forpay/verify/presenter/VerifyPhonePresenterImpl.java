/*
 * Routes the verify-phone page's clicks by view id to two server calls: sending the SMS code and
 * checking the typed code. The only state is smsKey, which links the two: a successful send stores
 * it and each check passes it back. Each outcome goes to the view.
 */
package com.velreren.financesdk.forpay.verify.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.financesdk.forpay.pwd.models.WGetMsgCodeModel;
import com.velreren.financesdk.forpay.pwd.models.WVerifyMsgCodeModel;
import com.velreren.financesdk.forpay.security.SecurityRequests;
import com.velreren.financesdk.forpay.util.ProductTypeUtils;
import com.velreren.financesdk.forpay.verify.contract.VerifyPhonePresenter;
import com.velreren.financesdk.forpay.verify.contract.VerifyPhoneView;
import com.velreren.net.adapter.ResponseCallback;

/**
 * Drives the verify-phone page: "get code" has the wallet server send an SMS code to the bound
 * phone (with the name, ID number and old password of the earlier steps) and starts the resend
 * countdown; next checks the typed code with the sent code's key, and a checked code (A00000)
 * goes on to setting the password with the phone token. Other answers show the server's message.
 */
public class VerifyPhonePresenterImpl implements VerifyPhonePresenter, View.OnClickListener {

    private final Activity activity;
    private final VerifyPhoneView view;
    /**
     * Empty until a send succeeds; a later successful send replaces it, so a check always uses the
     * key of the last code that was sent.
     */
    private String smsKey = "";

    public VerifyPhonePresenterImpl(Activity activity, VerifyPhoneView view) {
        this.activity = activity;
        this.view = view;
        // Hands itself to the view at construction, so creating the presenter is what wires the
        // page to it.
        view.setPresenter(this);
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only these three ids act; a click on any other view does nothing.
        if (id == R.id.p_w_get_msg_code_tv) {
            sendCode();
        } else if (id == R.id.p_w_next_btn) {
            checkCode();
        } else if (id == R.id.phoneRightTxt) {
            view.showGiveUpDialog();
        }
    }

    private void sendCode() {
        view.showLoading();
        // Arguments in order: product type as a decimal string, name, ID number, old password, all
        // read from the view at the moment of the click.
        SecurityRequests.sendSmsCode(String.valueOf(ProductTypeUtils.getProductType()), view.getUserName(), view.getIdNum(), view.getOldPassword())
                .enqueue(new ResponseCallback<WGetMsgCodeModel>() {
                    @Override
                    public void onSuccess(WGetMsgCodeModel data) {
                        if (data != null && TextUtils.equals("A00000", data.code)) {
                            // Stored for checkCode; a failed send leaves the previous key in
                            // place.
                            smsKey = data.sms_key;
                            view.hideDialog();
                            // Resend is disabled only after a successful send; nothing in this
                            // class enables it again.
                            view.setResendEnabled(false);
                        } else {
                            // A null answer carries no message, so the generic data error string
                            // is shown; otherwise the answer's own msg is shown as is.
                            view.showError(data != null ? data.msg : activity.getString(R.string.p_getdata_error));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        PayLog.error(e);
                        view.showError(activity.getString(R.string.p_network_error));
                    }
                });
    }

    private void checkCode() {
        view.showLoading();
        // The typed code is sent unchecked, so an empty or wrong code is left for the server to
        // reject.
        SecurityRequests.verifySmsCode(smsKey, view.getMsgCode())
                .enqueue(new ResponseCallback<WVerifyMsgCodeModel>() {
                    @Override
                    public void onSuccess(WVerifyMsgCodeModel data) {
                        if (data != null && TextUtils.equals("A00000", data.code)) {
                            view.hideDialog();
                            // The answer of the code check is passed on whole; the page's next
                            // step reads what it needs from it.
                            view.onMsgCodeSent(data);
                        } else {
                            view.showError(data != null ? data.msg : activity.getString(R.string.p_getdata_error));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        PayLog.error(e);
                        // A transport failure is logged and shown as the generic network error;
                        // the exception's text never reaches the page.
                        view.showError(activity.getString(R.string.p_network_error));
                    }
                });
    }
}
