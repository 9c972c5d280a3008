package com.iqiyi.pui.verify;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.bean.VerifyCenterInitBean;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.utils.EmailMasker;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.pui.base.BasePageFragment;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;

/**
 * The email step of the safety inspection (UiId.VERIFY_EMAIL_CODE): a code is sent to the
 * account's email ("email" of the arguments) through the verify center with the inspection's
 * tokens, and the code typed in is verified there. Then the change the inspection was for goes
 * on as after the SMS-code inspection (page_action_vcode 7 change phone, 2 bind phone), or the
 * page closes.
 */
public class VerifyEmailCodePage extends BasePageFragment implements View.OnClickListener {

    private Bundle args;
    private EditText codeView;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_verify_email_code;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Object data = activity.getExtraData();
        args = data instanceof Bundle ? (Bundle) data : new Bundle();
        String email = args.getString("email");
        TextView tipView = view.findViewById(R.id.tv_email_tip);
        tipView.setText(getString(R.string.psdk_verify_email_sent, EmailMasker.maskEmail(email == null ? "" : email)));
        codeView = view.findViewById(R.id.et_email_code);
        view.findViewById(R.id.tv_submit).setOnClickListener(this);
        sendCode();
    }

    /** A verification of the account is opened at the verify center first; the mail goes under its token. */
    private void sendCode() {
        final PassportAccountApi api = PassportAccountApi.getInstance();
        String phone = args.getString("phoneNumber", PassportAccountInfo.getUserPhone());
        PassportApi.initVerifyCenter(phone, args.getString("areaCode", PassportAccountInfo.getAreaCode()), new RequestCallback<VerifyCenterInitBean>() {
            @Override
            public void onSuccess(VerifyCenterInitBean bean) {
                if (!"A00000".equals(bean.getCode())) {
                    onFailed(null);
                    return;
                }
                api.setInitBean(bean);
                api.setVerifyToken(bean.getToken());
                PassportApi.verifyCenterCode(api.getVerifyToken(), api.getSecondToken(), new PageCallback() {
                    @Override
                    public void onSuccess() {
                    }
                });
            }

            @Override
            public void onFailed(Object error) {
                if (isAdded()) {
                    ToastUtils2.showToastRes(activity, R.string.psdk_net_err);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        String code = codeView.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        PassportApi.verifyCenterVerify(code, new PageCallback() {
            @Override
            public void onSuccess() {
                if (isAdded()) {
                    goOn();
                }
            }
        });
    }

    private void goOn() {
        Bundle next = new Bundle(args);
        next.putBoolean("KEY_INSPECT_FLAG", true);
        int action = args.getInt("page_action_vcode");
        if (action == 7) {
            activity.showPageWithData(UiId.CHANGE_PHONE.ordinal(), next);
        } else if (action == 2) {
            activity.showPage(UiId.BIND_PHONE_NUMBER.ordinal(), next);
        } else {
            activity.finish();
        }
    }

    /** A refused code or request shows the server's message; no answer shows the network error. */
    private abstract class PageCallback implements AccountCallback {
        @Override
        public void onFailed(String code, String msg) {
            if (isAdded()) {
                ToastUtils2.showToast(activity, msg);
            }
        }

        @Override
        public void onNetworkError() {
            if (isAdded()) {
                ToastUtils2.showToastRes(activity, R.string.psdk_net_err);
            }
        }
    }
}
