package com.velreren.financesdk.forpay.verify.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.financesdk.forpay.pwd.models.WBaseModel;
import com.velreren.financesdk.forpay.security.SecurityRequests;
import com.velreren.financesdk.forpay.verify.PwdSetFragment;
import com.velreren.net.adapter.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the new pay password of the security centre: the page's token, old password and holder
 * go with the new password, encrypted, to the wallet server (SecurityRequests.modifyPassword).
 * A00000 ends the flow; any other answer shows the server's message and clears the input.
 */
public class PwdSetPresenter {

    private final Activity activity;
    private final PwdSetFragment view;

    public PwdSetPresenter(Activity activity, PwdSetFragment view) {
        this.activity = activity;
        this.view = view;
        view.setPresenter(this);
    }

    public void setPassword(final String password) {
        Map<String, String> params = new HashMap<>();
        params.put("token", view.getArgument("token"));
        params.put("old_password", view.getArgument("old_password"));
        params.put("new_password", password);
        params.put("card_id", view.getArgument("card_id"));
        params.put("real_name", view.getArgument("real_name"));
        SecurityRequests.modifyPassword(SecurityRequests.encryptContent(params))
                .enqueue(new ResponseCallback<WBaseModel>() {
                    @Override
                    public void onSuccess(WBaseModel data) {
                        if (data != null && TextUtils.equals("A00000", data.code)) {
                            view.onSetSuccess(password);
                        } else {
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
}
