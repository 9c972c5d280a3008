/*
 * Confirmation page shown after a verification email is sent. It displays the account email and
 * lets the user resend it, with a 60-second cooldown. A Handler drives the cooldown, ticking once
 * per second on message 1. Another button opens a webmail address built from the email's domain.
 * The back key is consumed and routed by email-only mode and user info state.
 */
package app.modifypwd;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.pui.base.AbstractPageFragment;

import app.login.dialog.ConfirmDialog;

import java.lang.ref.WeakReference;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.android.video.ui.account.helper.PassportHelper;

public class ModifyPwdSentPage extends AbstractPageFragment {

    private TextView emailSentText;
    private TextView resendText;
    private TextView submitButton;
    //验证邮件提交后CD 时间
    private CountdownHandler countdownHandler;

    /**
     * The handler is created lazily and reused. start() drops pending ticks before restarting at
     * 60, so repeated calls never run two countdowns at once.
     */
    private void startCountdown() {
        if (countdownHandler == null) {
            countdownHandler = new CountdownHandler(this);
        }
        countdownHandler.start();
    }

    private void initViews() {
        emailSentText = (TextView) contentView.findViewById(R.id.tv_emailsent_name);
        resendText = (TextView) contentView.findViewById(R.id.tv_emailsent_resend);
        submitButton = (TextView) contentView.findViewById(R.id.tv_submit);
        String email = PassportAccountApi.getInstance().getEmail();
        String emailSent = String.format(getString(R.string.psdk_modify_pwd_emailsent_text2), email);
        emailSentText.setText(Html.fromHtml(emailSent));

        // The countdown starts right away, in parallel with the request, and onFailed restarts it
        // from 60.
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendEmail();
                startCountdown();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingbackSender.send("go2mil", getStatisticsKey());
                String email = PassportAccountApi.getInstance().getEmail();
                String mailUrl = buildMailUrl(email);
                PassportHelper.openSystemWebview(mailUrl);
            }
        });
    }

    /**
     * Consumes only the back key, returning true so it goes no further. Every other key returns
     * false.
     */
    @Override
    public boolean dispatchKeyEvent(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PingbackSender.send("psprt_back", getStatisticsKey());
            handleBack();
            return true;
        }
        return false;
    }

    /**
     * In email-only mode, state 4 opens the under-login page and every other state finishes.
     * Otherwise, states 1, 2 and 3 each open their own login page, and 6 or any other state
     * finishes the activity.
     */
    private void handleBack() {
        int state = PassportAccountApi.getInstance().getUserInfo().state;
        if (AppContext.isEmailOnlyMode()) {
            if(state != 4){
                this.activity.finish();
            } else {
                this.activity.showPageWithFlag(UiId.UNDERLOGIN.ordinal(), true, null);
            }
            return;
        }
        switch (state) {
            case 1:
                this.activity.showPageWithFlag(UiId.LOGIN_PHONE.ordinal(), true, null);
                break;
            case 2:
                this.activity.showPageWithFlag(UiId.LOGIN_REPWD.ordinal(), true, null);
                break;
            case 3:
                this.activity.showPageWithFlag(UiId.LOGIN_MAIL.ordinal(), true, null);
                break;
            case 6:
                this.activity.finish();
                break;
            default:
                this.activity.finish();
        }
    }

    private void enableResend() {
        resendText.setText(R.string.psdk_modify_pwd_emailsent_resend);
        resendText.setEnabled(true);
    }

    /**
     * Both callbacks return early if the fragment is no longer added, so they do not touch a
     * detached activity. A String failure is shown as a dialog, and any other failure is logged as
     * a timeout and shown as a network toast.
     */
    private void resendEmail() {
        PingbackSender.send("iv_resent", getStatisticsKey());
        this.activity.showProgressMessage(this.activity.getString(R.string.psdk_loading_wait));
        String email = PassportAccountApi.getInstance().getEmail();
        PassportApi.sendEmailVerification(email, new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
            }

            @Override
            public void onFailed(Object msg) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                // 重新发送邮件, 需要重新计时
                startCountdown();
                if (msg != null && msg instanceof String) {
                    ConfirmDialog.showTextDialog(activity, (String) msg, null, "");
                } else {
                    PingbackSender.send("psprt_timeout", getStatisticsKey());
                    ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    /**
     * Keeps resend disabled while the remaining seconds are shown, until enableResend runs.
     */
    private void showCountdown(int seconds) {
        resendText.setText(activity.getString(R.string.psdk_modify_pwd_emailsent_retip, seconds));
        resendText.setEnabled(false);
    }

    private String buildMailUrl(String email) {
        if (TextUtils.isEmpty(email)) {
            return "";
        }
        String[] mails = email.split("@");
        String host = "gmail.com".equals(mails[1]) ? "google.com" : mails[1];
        return "http://mail." + host;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_modifypwd_sent;
    }

    /**
     * Drops pending ticks so the handler stops posting countdown updates once the view is gone.
     */
    @Override
    public void onDestroyView() {
        countdownHandler.removeMessages(1);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
        initViews();
        startCountdown();
        showPageAndReport();
    }

    @Override
    protected String getPageName() {
        return "ModifyPwdSentUI";
    }

    @Override
    protected String getStatisticsKey() {
        return "al_findpwd_input_verification";
    }

    /**
     * Holds the page through a WeakReference, so queued delayed messages do not keep a destroyed
     * page in memory.
     */
    private static class CountdownHandler extends Handler {

        private WeakReference<ModifyPwdSentPage> pageRef;
        private int secondsLeft;

        public CountdownHandler(ModifyPwdSentPage page) {
            this.pageRef = new WeakReference<ModifyPwdSentPage>(page);
        }

        public void start() {
            this.removeMessages(1);
            secondsLeft = 60;
            this.sendEmptyMessage(1);
        }

        /**
         * Trace: start sets 60 and ticks at once, and the first tick shows 59 and schedules the
         * next one in 1000 ms. Ticks then show 58 down to 0. The tick after 0 resets the count to
         * 60 and enables resend, about 60 seconds in total. If the page has been collected, no
         * tick is rescheduled and the chain stops.
         */
        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                if (this.secondsLeft > 0) {
                    this.secondsLeft--;
                    ModifyPwdSentPage page = pageRef.get();
                    if (page != null) {
                        page.showCountdown(secondsLeft);
                        sendEmptyMessageDelayed(1, 1000);
                    }
                } else {
                    this.secondsLeft = 60;
                    ModifyPwdSentPage page = pageRef.get();
                    if (page != null) {
                        page.enableResend();
                    }
                }
            }
        }
    }
}
