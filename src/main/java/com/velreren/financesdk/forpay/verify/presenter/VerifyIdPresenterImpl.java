/*
 * Routes the verify-ID page's clicks by view id and runs the ID check at the server. Every outcome
 * is handed to the view, so the page holds all state; this class keeps only its activity and view.
 */
package com.velreren.financesdk.forpay.verify.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.financesdk.forpay.pwd.models.WBaseModel;
import com.velreren.financesdk.forpay.security.SecurityRequests;
import com.velreren.financesdk.forpay.util.ProductTypeUtils;
import com.velreren.financesdk.forpay.verify.contract.AccountInfoProvider;
import com.velreren.financesdk.forpay.verify.contract.VerifyIdPresenter;
import com.velreren.net.adapter.ResponseCallback;

/**
 * Drives the verify-ID page: the close icons clear their input, cancel asks to give up, and next
 * has the wallet server check the name and ID number (SecurityRequests.validateIdCard, with the
 * flow's product type as operation type). A00000 goes on to the phone check; any other answer
 * shows the server's message.
 */
public class VerifyIdPresenterImpl implements VerifyIdPresenter, View.OnClickListener {

    private final Activity activity;
    private final AccountInfoProvider view;

    public VerifyIdPresenterImpl(Activity activity, AccountInfoProvider view) {
        this.activity = activity;
        this.view = view;
        // Hands itself to the view at construction, so creating the presenter is what wires the
        // page to it.
        view.setPresenter(this);
    }

    @Override
    public boolean isVisible() {
        // Always true: the title-bar action shows on this page whatever its state.
        return true;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only these four ids act; a click on any other view does nothing.
        if (id == R.id.p_w_name_close_img) {
            view.clearNameInput();
        } else if (id == R.id.p_w_id_close_img) {
            view.clearIdInput();
        } else if (id == R.id.p_w_next_btn) {
            checkId();
        } else if (id == R.id.phoneRightTxt) {
            view.showGiveUpDialog();
        }
    }

    private void checkId() {
        // Loading is shown before the request is queued, and neither callback hides it here, so
        // goToVerifyPhone and showError are the page's only signals that the request has ended.
        view.showLoading();
        // Name and ID number go as typed, with no check here; the product type goes as its decimal
        // string, e.g. 3 becomes "3".
        SecurityRequests.validateIdCard(view.getUserName(), view.getUserId(), String.valueOf(ProductTypeUtils.getProductType()))
                .enqueue(new ResponseCallback<WBaseModel>() {
                    @Override
                    public void onSuccess(WBaseModel data) {
                        if (data != null && TextUtils.equals("A00000", data.code)) {
                            view.goToVerifyPhone();
                        } else {
                            // A null answer carries no message, so the generic data error string
                            // is shown; a non-null answer with any other code shows its own msg as
                            // is.
                            view.showError(data != null ? data.msg : activity.getString(R.string.p_getdata_error));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A transport failure is logged and shown as the generic network error;
                        // the exception's text never reaches the page.
                        PayLog.error(e);
                        view.showError(activity.getString(R.string.p_network_error));
                    }
                });
    }
}
