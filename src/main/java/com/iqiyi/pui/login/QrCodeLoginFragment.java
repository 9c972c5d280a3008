package com.iqiyi.pui.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.mall.common.zxing.QRCodeUtil;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.account.TokenCallback;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.pui.base.BasePageFragment;

import org.velreren.android.video.ui.account.R;

/**
 * Login by QR code (UiId.LOGIN_QR_CODE): a login token is asked for and shown as a QR code for a
 * device that is logged in to scan and confirm. The token is asked after every two seconds; once
 * it is confirmed the server hands out the account's authcookie and the account is logged in
 * here. An expired token (P01006) or a failed request shows the refresh tip: a tap asks again.
 */
public class QrCodeLoginFragment extends BasePageFragment implements View.OnClickListener {

    static final long POLL_DELAY_MS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            pollToken();
        }
    };
    protected ImageView qrView;
    protected TextView tipView;
    private String token;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_login_qr_code;
    }

    /** The page's name, kept as the last login way once its login is done. */
    protected String getPageRpage() {
        return "LoginByQRCodeUI";
    }

    /** The token request's new_device_auth, its phone and device_auth_uid: none for a plain login. */
    protected String[] getTokenArgs() {
        return new String[]{"", "", ""};
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        qrView = view.findViewById(R.id.psdk_iv_qr_code);
        tipView = view.findViewById(R.id.psdk_tv_qr_tip);
        qrView.setOnClickListener(this);
        requestToken();
    }

    @Override
    public void onClick(View v) {
        if (token == null) {
            requestToken();
        }
    }

    protected void requestToken() {
        handler.removeCallbacks(poll);
        token = null;
        tipView.setText(R.string.psdk_qr_loading);
        String[] args = getTokenArgs();
        PassportApi.genQrLoginTokenWithCallback(args[0], args[1], args[2], new RequestCallback<String>() {
            @Override
            public void onSuccess(String newToken) {
                if (!isAdded() || newToken == null || newToken.isEmpty()) {
                    onFailed(null);
                    return;
                }
                token = newToken;
                qrView.setImageBitmap(QRCodeUtil.createQRCodeBitmap(newToken,
                        (int) (200 * getResources().getDisplayMetrics().density)));
                tipView.setText(R.string.psdk_qr_scan_tip);
                handler.postDelayed(poll, POLL_DELAY_MS);
            }

            @Override
            public void onFailed(Object error) {
                if (isAdded()) {
                    showExpired();
                }
            }
        });
    }

    private void pollToken() {
        final String asked = token;
        if (asked == null) {
            return;
        }
        PassportApi.isQrTokenLogin(asked, new TokenCallback<String>() {
            @Override
            public void onSuccess(String authcookie) {
                if (isAdded() && asked.equals(token)) {
                    token = null;
                    onConfirmed(authcookie);
                }
            }

            @Override
            public void onError(String code, String message) {
                if (!isAdded() || !asked.equals(token)) {
                    return;
                }
                if ("P01006".equals(code)) {
                    showExpired();
                } else {
                    handler.postDelayed(poll, POLL_DELAY_MS);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                if (isAdded() && asked.equals(token)) {
                    handler.postDelayed(poll, POLL_DELAY_MS);
                }
            }
        });
    }

    private void showExpired() {
        token = null;
        qrView.setImageDrawable(null);
        tipView.setText(R.string.psdk_qr_expired);
    }

    /** The scanning device confirmed: the account of its authcookie is logged in here. */
    protected void onConfirmed(String authcookie) {
        LoginManager.getInstance().loginByAuthCookie(authcookie, new AccountCallback() {
            @Override
            public void onSuccess() {
                LoginPingback2.setLastLoginWay(getPageRpage());
                if (activity != null) {
                    activity.finish();
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if (activity != null) {
                    ToastUtils2.showToast(activity, msg);
                    requestToken();
                }
            }

            @Override
            public void onNetworkError() {
                if (activity != null) {
                    ToastUtils2.showToastRes(activity, R.string.psdk_net_err);
                    requestToken();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(poll);
        token = null;
        super.onDestroyView();
    }
}
