/*
 * Runs login by SMS code: fetchPageData asks Passport to send a code, and a successful send starts
 * a 60-second countdown that re-enables the resend link. When the send comes back with code
 * "P00223", the slide check screen is opened with request code 0x10, and the token it returns goes
 * out with a new send. A full code from VerificationCodeView goes to loginBySms; on success the
 * auth cookie is stored and the profile is fetched, and onProfileLoaded stores it and calls
 * LoginPresenter, whose success alone posts the login event and closes the screen. findViewByIds
 * reads the phone fields, so initParams must run before it.
 */
package com.iqiyi.mall.fanfan.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.dialog.FFSimpleDialog;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.util.KeyboardUtil;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.login.NewUserRsp;
import com.iqiyi.mall.fanfan.beans.login.ProfileEntity;
import com.iqiyi.mall.fanfan.presenter.LoginPresenter;
import com.iqiyi.mall.fanfan.presenter.UserInfoPresenter;
import com.iqiyi.mall.fanfan.ui.view.SmsVerifyView;
import com.iqiyi.mall.fanfan.ui.customviews.VerificationCodeView;
import com.iqiyi.mall.fanfan.util.LoginFlowUtil;
import com.iqiyi.passportsdk.api.Passport;
import com.iqiyi.passportsdk.request.requestbody.PPostSmsAuthSend;
import com.iqiyi.passportsdk.request.requestbody.PPostSmsLogin;
import com.iqiyi.passportsdk.request.responsebody.IDoubleCallback;
import com.iqiyi.passportsdk.request.responsebody.IResponseCallback;
import com.iqiyi.passportsdk.request.responsebody.PResponse;

/**
 * Desc: 短信验证码
 */
@Route(path = "/app/ACTIVITY_SMS_VERIFY")
public class FFSMSVerifyActivity extends FFBaseActivity implements SmsVerifyView {
    private static final String TAG = "FFSMSVerifyActivity";

    private VerificationCodeView verificationCodeView;
    private TextView tvPhoneTips, tvResend;

    /**
     * phoneNumber keeps the spaces it was shown with; cleanPhoneNumber has them removed and is the
     * form sent in every request.
     */
    private String phoneNumber, cleanPhoneNumber, areaCode;
    /**
     * Created once in addListener, started only by a successful send, and cancelled and nulled in
     * onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Sixty seconds, ticked once per second by the timer below.
     */
    private final int timeoutMillis = 60 * 1000;
    private UserInfoPresenter userInfoPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verify);
        setBackIcon(R.mipmap.ic_white_back);
    }

    @Override
    public void initParams() {
        // The screen must be started with a Bundle under "param"; missing keys fall back to empty
        // strings.
        Bundle bundle = getIntent().getBundleExtra("param");
        areaCode = bundle.getString("areaCode", "");
        phoneNumber = bundle.getString("phoneNumber", "");
        // For example "138 0000 0000" becomes "13800000000".
        cleanPhoneNumber = phoneNumber.replace(" ", "");
        userInfoPresenter = new UserInfoPresenter(this);
    }

    @Override
    public void findViewByIds(View view) {
        verificationCodeView = view.findViewById(R.id.verificationcodeview);

        tvPhoneTips = view.findViewById(R.id.tv_phone_tips);
        tvPhoneTips.setText(getString(R.string.sms_phone_tips, areaCode, phoneNumber));
        tvResend = view.findViewById(R.id.tv_resend);
        // Resend stays disabled until the countdown finishes or a send fails.
        tvResend.setEnabled(false);

        SimpleDraweeView sdvBg = view.findViewById(R.id.sdv_bg);
        FrescoUtil.showImageResource(this, sdvBg, R.mipmap.bg_login);
    }

    @Override
    public void addListener() {
        verificationCodeView.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onComplete(String content) {
               //登录
                if (!DeviceUtil.isNetworkConnected()) {
                    ToastUtils.showText(FFSMSVerifyActivity.this, R.string.no_network);
                    return;
                }
                showLoading();
                loginBySms(content, areaCode, cleanPhoneNumber);
            }
        });
        // 点击输入框时弹出软键盘
        verificationCodeView.setOnEditItemClickListener(view -> {
            // The cast assumes every item in the code view is an EditText.
            FFSMSVerifyActivity.showKeyboardOn(view);
        });
        // The null check keeps a repeated addListener call from replacing a timer that may be
        // running.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(timeoutMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 1 is added: a first tick at 59998 ms shows 59
                    // + 1 = 60, and any value under 1000 shows 1.
                    tvResend.setText(getResources().getString(R.string.resend_count_down_time, (millisUntilFinished / 1000 + 1)));
                }

                @Override
                public void onFinish() {
                    tvResend.setText(R.string.resend_sms);
                    tvResend.setEnabled(true);
                }
            };
        }

        findViewById(R.id.iv_white_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackBtnClick();
            }
        });
    }

    private static void showKeyboardOn(View view) {
        KeyboardUtil.showKeyboard((EditText) view);
    }


    /**
     * 重新获取验证码
     * @param view
     */
    public void onResendSmsClick(View view) {
        // Disabled at once so a second tap cannot send again; the timer's onFinish or a failed
        // send enables it again.
        tvResend.setEnabled(false);
        sendSmsCode(areaCode, cleanPhoneNumber, "");
        // Old digits are cleared so the new code is typed from the first box.
        verificationCodeView.clearAllInput();
        KeyboardUtil.showKeyboard((EditText) verificationCodeView.getChildAt(0));
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching tvResend after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void fetchPageData() {
        // Both sendSmsCode callbacks hide this loading.
        showLoading();
        sendSmsCode(areaCode, cleanPhoneNumber, "");
    }

    private void loginBySms(String code, String areaCode, String mobile) {
        PPostSmsLogin.PReqBody body = new PPostSmsLogin.PReqBody(code, areaCode, mobile);

        IDoubleCallback<PPostSmsLogin.PRespBody> callback = new IDoubleCallback<PPostSmsLogin.PRespBody>() {
            @Override
            public void onResult(PResponse<PPostSmsLogin.PRespBody> result, String extra) {
                if (result != null) {
                    Log.i(TAG, "smsLogin success:" + result.msg+", code="+result.code);
                    // "A00000" is the result code both this method and sendSmsCode treat as
                    // success.
                    if ("A00000".equals(result.code)) {
                        // The cookie is stored before getProfile is called; the profile comes back
                        // through onProfileLoaded.
                        UserInfoGetter.getInstance().setUserAuthCookie(result.data.authcookie);
                        userInfoPresenter.getProfile();
                    } else {
                        // Any other code shows the server message and leaves the screen open for
                        // another try.
                        FFSimpleDialog dialog = new FFSimpleDialog(FFSMSVerifyActivity.this);
                        dialog.setContent(result.msg);
                        dialog.setRightButton(getString(R.string.confirm));
                        dialog.show();
                    }

                    // Runs after either branch, so on success loading is hidden while the profile
                    // is still loading.
                    hideLoading();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                hideLoading();
                // A failed request is only logged; the user sees no message.
                Log.i(TAG, "smsLogin failed:" + e.getMessage());
            }
        };

        Passport.INSTANCE.smsLogin(body, callback);
    }

    @Override
    public void onProfileLoaded(ProfileEntity entity) {
        // A null profile skips storing these fields, but the login step below still runs.
        if (entity != null) {
            UserInfoGetter.getInstance().setIcon(entity.avatar);
            UserInfoGetter.getInstance().setNickName(entity.nickname);
            UserInfoGetter.getInstance().setUID(entity.uid);
        }

        KeyboardUtil.hideKeyboard((EditText) verificationCodeView.getChildAt(0));

        // The screen closes only when the user info call succeeds. On failure it stays open and
        // shows the message.
        new LoginPresenter().login(new LoginPresenter.FFLoginListener() {
            @Override
            public void returnUserInfoSuccess(NewUserRsp body) {
                UserInfoGetter.getInstance().setFansStation(body.isFansStation());
                UserInfoGetter.getInstance().setStarId(body.starId);

                // Listeners registered for this event id learn that login finished.
                NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ID_LOGIN_NOTIFY);

                LoginFlowUtil.onLoginSuccess(FFSMSVerifyActivity.this);

                finish();
            }

            @Override
            public void returnUserInfoFailed(String msg) {
                // Failure only shows a toast; the screen stays open.
                showMessage(msg);
            }
        });
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.showText(FFSMSVerifyActivity.this, msg);
    }

    /**
     * env_token is empty for the first send and for resends, and holds the slide check token after
     * onActivityResult.
     */
    private void sendSmsCode(String areacode, String phone, String env_token) {
        PPostSmsAuthSend.PReqBody body = new PPostSmsAuthSend.PReqBody(areacode, phone);
        // An empty token leaves the field unset, so the request goes out as a plain send.
        if (!TextUtils.isEmpty(env_token)) {
            body.env_token = env_token;
        }

        IResponseCallback<PResponse<PPostSmsAuthSend.PRespBody>> callback = new IResponseCallback<PResponse<PPostSmsAuthSend.PRespBody>>() {
            @Override
            public void onResult(PResponse<PPostSmsAuthSend.PRespBody> result) {
                hideLoading();
                if (result != null) {
                    Log.i(TAG, result.code);
                    if ("A00000".equals(result.code)) {
                        if (countDownTimer != null) {
                            // start() restarts the count from the full 60 seconds on every
                            // successful send.
                            countDownTimer.start();
                        }

                        KeyboardUtil.showKeyboard((EditText) verificationCodeView.getChildAt(0));

                    } else if ("P00223".equals(result.code)) {
                        if (result.data == null || result.data.data == null) {
                            // Without a token nothing more happens; loading was already hidden
                            // above.
                            return;
                        }

                        String token = result.data.data.token;

                        ActivityRouter.launchActivityForResult(FFSMSVerifyActivity.this,
                                "/app/ACTIVITY_SLIDE_VERIFY", token, null, 0x10);

                    } else {
                        // For any other code, the dialog's confirm button closes the screen.
                        FFSimpleDialog dialog = new FFSimpleDialog(FFSMSVerifyActivity.this);
                        dialog.setContent(result.msg);
                        dialog.setRightButton(getString(R.string.confirm));
                        dialog.setOnDialogClickListener(new FFSimpleDialog.OnDialogClickListener() {
                            @Override
                            public void OnLeftClick() {

                            }

                            @Override
                            public void OnRightClick() {
                                finish();
                            }
                        });
                        dialog.show();
                    }
                }
            }

            @Override
            public void onFailed(Throwable e) {
                hideLoading();
                Log.e(TAG, "sendSmsVerifyCode:" + e.getMessage());
                // Restores the resend link so the user can ask for a new code.
                tvResend.setText(R.string.resend_sms);
                tvResend.setEnabled(true);
            }
        };

        Passport.INSTANCE.sendSms(body, callback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted to the view so the keyboard request runs after onResume returns, not inside it.
        verificationCodeView.post(()-> focusCodeInput());

    }

    private void focusCodeInput() {
        KeyboardUtil.showKeyboard((EditText) verificationCodeView.getChildAt(0));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the slide check sends again; a cancelled check changes nothing.
        if (requestCode == 0x10 && resultCode == Activity.RESULT_OK) {
            // The token returned by the slide check goes out as env_token; an empty one is sent
            // like a first send.
            String token = data.getStringExtra("TOKEN");
            sendSmsCode(areaCode, cleanPhoneNumber, token);
        }
    }

    @Override
    public void onBackBtnClick() {
        // Back asks for confirmation: the left button leaves the screen, the right one keeps
        // waiting.
        FFSimpleDialog dialog = new FFSimpleDialog(FFSMSVerifyActivity.this);
        dialog.setContent(getString(R.string.wait_sms_tips));
        dialog.setLeftButton(getString(R.string.leave_now));
        dialog.setRightButton(getString(R.string.wait_more));
        dialog.setOnDialogClickListener(new FFSimpleDialog.OnDialogClickListener() {
            @Override
            public void OnLeftClick() {
                finish();
            }

            @Override
            public void OnRightClick() {

            }
        });
        dialog.show();
    }

}
