/*
 * Runs an upstream-SMS verification. It first asks the server for a destination number, message
 * body and token, then opens the device's SMS app prefilled with them; after the user returns, it
 * polls the server every 2 seconds until a result or a timeout. The path is parseArguments,
 * fetchSmsInfo, sendSmsIntent (which sets smsLaunched), onResume, startPolling, the timer task,
 * pollSmsStatus, onPollResult, SmsCheckHandler, and finally submitVerify or handleSxdxError. The
 * timer thread and the network callbacks share the polling flag and pollTask under the activity's
 * lock, and the handler brings results back to the main thread. As PhoneVerifyHost, it hands the
 * page action and polled code to PhoneVerifyPresenter.
 */
package com.iqiyi.pui.verify;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.bean.VerifyCenterInitBean;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.session.UrlBuilder;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.secondverify.SecondVerifyBean;
import com.iqiyi.psdk.base.secondverify.SecondVerifyHolder;
import com.iqiyi.pui.base.AbstractPageFragment;
import com.iqiyi.pui.verify.page.PhoneVerifyHost;
import com.iqiyi.pui.verify.page.PhoneVerifyPresenter;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PUIPageActivity;

import passport.ui.dialog.CheckingDialog;
import passport.ui.dialog.PassportDialogs;
import app.smslogin.CountdownHandler;
import app.login.thirdparty.LoginCodeMapper;
import app.login.dialog.CountdownDialog;

public class PhoneUpSmsDirectActivity extends PUIPageActivity implements PhoneVerifyHost {
    /**
     * Created in initComponents during onCreate, so it is bound to the main thread's looper and
     * messages posted from the timer thread are handled on the main thread.
     */
    private SmsCheckHandler smsHandler;

    /**
     * One timer serves the whole page; a fresh task is scheduled on it each time polling starts,
     * and onDestroy cancels it.
     */
    private Timer pollTimer;
    private TimerTask pollTask;
    /**
     * Counts runs of the current poll task; startPolling resets it to 0 and the task compares it
     * against 15 to detect the timeout.
     */
    private int pollCount = 0;
    /**
     * Set only after the SMS app was actually started, so onResume begins polling only on the
     * return from that app, not on the page's first resume.
     */
    private boolean smsLaunched = false;
    /**
     * True while a poll task is active. The timeout branch and onPollResult clear it under the
     * activity's lock, so only one of them ever posts a result to the handler.
     */
    private boolean polling = false;

    private CheckingDialog checkingDialog;
    private CountdownDialog countdownDialog;

    private String areaCode;
    private String phoneNumber;
    /**
     * Together with serviceNum and smsContent, this must be non-empty before the SMS app is
     * opened; it is also passed to every pollUpSmsAuthCode request.
     */
    private String upToken;

    private String serviceNum;
    private String smsContent;

    private int pageAction;
    private boolean inspectFlag;
    private boolean needCheck;
    /**
     * Holds the code returned by a successful poll, which submitVerify passes to the presenter; it
     * is empty when the second-inspect path reports success.
     */
    private String smsCode;

    private PhoneVerifyPresenter verifyPresenter;
    private boolean fromSecondInspect;

    private String token;
    private int flowType;
    private String bizType;

    /**
     * Called from onResume on the return from the SMS app, and only starts polling.
     */
    private void shouldSaveState() {
        startPolling();
    }

    /**
     * Handles the reply to fetchUpSmsInfo: a usable reply opens the SMS app, and every other
     * outcome closes the page.
     */
    private final RequestCallback<JSONObject> upSmsInfoCallback = new RequestCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            // Replies can arrive after the page has started closing, so they are dropped in that
            // case.
            if (isFinishing()) {
                return;
            }
            dismissLoading();
            // Only the code "A00000" counts as success; any other code is routed to onFailed and
            // closes the page. If "data" is missing, the three fields keep their previous values,
            // which are null on the first request, so the check below closes the page.
            if ("A00000".equals(JsonUtils.readString(jsonObject, "code"))) {

                JSONObject dataJson = JsonUtils.readObject(jsonObject, "data");
                if (dataJson != null) {
                    serviceNum = dataJson.optString("serviceNum");
                    smsContent = dataJson.optString("content");
                    upToken = dataJson.optString("upToken");
                }

                // 上行查询参数为空时，关闭页面
                if (StringUtils2.isEmpty(serviceNum)
                        || StringUtils2.isEmpty(smsContent)
                        || StringUtils2.isEmpty(upToken)
                ) {
                    finish();
                } else {
                    sendSmsIntent();
                }
            } else {
                onFailed(null);
            }

        }

        @Override
        public void onFailed(Object error) {
            if (isFinishing()) {
                return;
            }
            dismissLoading();
            finish();
        }
    };


    /**
     * Serves as the poll in the second-inspect flow. A successful verify-center call means the
     * upstream SMS has arrived and is reported with an empty code, while a failure or network
     * error closes the page with a toast.
     */
    private void queryInitPage() {
        if (isFinishing()) {
            return;
        }

        PassportApi.verifyCenterCode(StringUtils2.encodeUrlComponent(phoneNumber), new AccountCallback() {
            @Override
            public void onFailed(String status, String msg) {
                LogBuffer.log("PhoneUpSmsDirectActivity", "doInitpageAction onNetworkError");
                showFailToast();
                finish();
            }

            @Override
            public void onSuccess() {
                onPollResult("");
            }

            @Override
            public void onNetworkError() {
                LogBuffer.log("PhoneUpSmsDirectActivity", "doInitpageAction onNetworkError");
                showFailToast();
                finish();
            }
        });
    }

    private int getVcodeType() {
        return LoginCodeMapper.toLoginCode(pageAction);
    }

    /**
     * Fetches the SMS destination, body and token from one of two sources: initVerifyCenter when
     * inspectFlag is set, otherwise fetchUpSmsInfo with the vcode type derived from pageAction. In
     * both cases success leads to sendSmsIntent, and an empty field or a failed request closes the
     * page.
     */
    private void fetchSmsInfo() {
        // 流程类型 61 不需要手机号和区号
        if (!isFlowType61() && (StringUtils2.isEmpty(areaCode) || StringUtils2.isEmpty(phoneNumber))) {
            showFailToast();
            return;
        }

        showProgressMessage(getString(R.string.psdk_loading_wait));

        if (inspectFlag) {
            PassportApi.initVerifyCenter(phoneNumber, areaCode, new RequestCallback<VerifyCenterInitBean>() {
                @Override
                public void onSuccess(VerifyCenterInitBean verifyInitPageResult) {
                    if (isFinishing()) {
                        return;
                    }
                    serviceNum = verifyInitPageResult.getServiceNum();
                    smsContent = verifyInitPageResult.getContent();
                    upToken = verifyInitPageResult.getUpToken();

                    // 上行查询参数为空时，关闭页面
                    if (StringUtils2.isEmpty(serviceNum)
                            || StringUtils2.isEmpty(smsContent)
                            || StringUtils2.isEmpty(upToken)
                    ) {
                        dismissLoading();
                        finish();
                    } else {
                        dismissLoading();
                        sendSmsIntent();
                    }
                }

                @Override
                public void onFailed(Object error) {
                    if (isFinishing()) {
                        return;
                    }
                    dismissLoading();
                    finish();
                }
            });
        } else {
            // In flow 61 the request is keyed by the encrypted uid from the second-verify holder,
            // with an empty phone number; uidEnc stays empty when no bean is held.
            String uidEnc = "";
            if (isFlowType61()) {
                SecondVerifyBean bean = SecondVerifyHolder.INSTANCE.getBean();
                phoneNumber = "";
                if (bean != null) {
                    uidEnc = bean.getUidEnc();
                }
            }
            PassportApi.fetchUpSmsInfo(getVcodeType(), phoneNumber, areaCode, uidEnc, upSmsInfoCallback);
        }
    }

    /**
     * In second inspection the presenter handles the page action itself, and the polled code is
     * not passed.
     */
    private void submitInspectResult() {
        verifyPresenter.handlePageAction(pageAction);
    }

    /**
     * The handler created here binds to the looper of the calling thread, so this must run on the
     * main thread, as it does from onCreate.
     */
    private void initComponents() {
        pollTimer = new Timer();
        smsHandler = new SmsCheckHandler(this);
        initDialogs();
    }

    private void parseArguments() {
        // Arguments arrive in a bundle under "key_bundle"; a missing bundle leaves the phone
        // number and area code null, and the check below then closes the page.
        Bundle bundle = StringUtils2.getBundleExtraSafe(getIntent(), "key_bundle");
        if (bundle != null) {
            areaCode = bundle.getString("areaCode");
            phoneNumber = bundle.getString("phoneNumber");
            pageAction = bundle.getInt("page_action_vcode");
            inspectFlag = bundle.getBoolean("KEY_INSPECT_FLAG");
            fromSecondInspect = bundle.getBoolean("from_second_inspect");
        }

        // The SMS info request starts here, before initComponents has run. The timer, handler and
        // dialogs set up there are first needed only when polling begins, after the return from
        // the SMS app.
        if (StringUtils2.isEmpty(phoneNumber) || StringUtils2.isEmpty(areaCode)) {
            finish();
        } else {
            fetchSmsInfo();
        }
        // The presenter is created even when the page is finishing, so the later calls to it,
        // including detachView in onDestroy, find it set.
        verifyPresenter = new PhoneVerifyPresenter(this);
    }

    /**
     * The countdown dialog runs 30 seconds, the same span as the poll timeout. Task runs start at
     * 0 s and repeat every 2 s, so the 16th run, which is the timeout, falls at 30 s.
     */
    private void initDialogs() {
        checkingDialog = new CheckingDialog(this);
        Window window = checkingDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
        checkingDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        checkingDialog.setMessage(getString(R.string.psdk_sms_checking_message));
        checkingDialog.setIndeterminate(true);
        checkingDialog.setCancelable(false);
        checkingDialog.setCanceledOnTouchOutside(false);
        // Returning true consumes every key, Back included, so together with setCancelable(false)
        // only code can close this dialog.
        checkingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        checkingDialog.setCheckingText(getString(R.string.psdk_sms_checking_message));
        countdownDialog = new CountdownDialog(this);
        countdownDialog.setCountdownSeconds(30);
        countdownDialog.setPrefix(getString(R.string.psdk_sms_checking_message_countdown));
    }

    /**
     * A fresh task is built on every start because a cancelled TimerTask cannot be scheduled
     * again.
     */
    private void createPollTask() {
        pollTask = new TimerTask() {
            @Override
            public void run() {
                // Runs 1 to 15 each issue one poll, and run 16 is the timeout. A poll's reply is
                // not awaited, so a slow reply can overlap the next run.
                pollCount++;
                if (pollCount > 15) {
                    synchronized (PhoneUpSmsDirectActivity.this) {
                        // This is false if onPollResult already accepted a success, which keeps a
                        // success from being followed by a timeout message.
                        if (polling) {
                            Message message = new Message();
                            // The handler treats any what other than -1 as a failed check.
                            message.what = 1;
                            smsHandler.sendMessage(message);
                            // This cancels the task itself but leaves pollTask set; onPollResult
                            // relies on that to tell a late result after a timeout from one after
                            // a success.
                            cancel();
                            polling = false;
                            LogBuffer.log("PhoneUpSmsDirectActivity", "check message finish");
                        }
                    }
                } else {
                    LogBuffer.log("PhoneUpSmsDirectActivity", "check message");
                    pollSmsStatus();
                }
            }
        };
    }

    private void registerBus() {
        PassportUtils.register(this);
    }

    private boolean isFlowType61() {
        return flowType == 61;
    }

    /**
     * If no app can handle the SENDTO intent, nothing starts, smsLaunched stays false and polling
     * never begins. A Throwable from starting the activity is reported, not rethrown.
     */
    private void sendSmsIntent() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + serviceNum));
        intent.putExtra("sms_body", smsContent);
        try {
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                smsLaunched = true; //flag used to indicate if APP shold submit only when back from SMS
            }
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }
    }

    /**
     * Reached on the main thread from the handler after a successful poll.
     */
    private void submitVerify() {
        if (countdownDialog != null){
            countdownDialog.dismiss();
        }

        if (inspectFlag) {
            submitInspectResult();
        } else {
            String uidEnc = "";
            // In flow 61 the phone number and area code are cleared so the presenter works from
            // uidEnc alone. Without a bean they are kept, and uidEnc is empty.
            if (isFlowType61()) {
                SecondVerifyBean bean = SecondVerifyHolder.INSTANCE.getBean();
                if (bean != null) {
                    uidEnc = bean.getUidEnc();
                    phoneNumber = "";
                    areaCode = "";
                }
            }
            verifyPresenter.onActionSelected(pageAction, uidEnc, smsCode);
        }
    }

    /**
     * Only the first result while polling is accepted: it stores the code, posts what=-1 and stops
     * the task. A result arriving after the timeout closes the page with a failure toast; one
     * arriving after an earlier success is ignored.
     */
    private synchronized void onPollResult(String code) {
        if (polling) {
            smsCode = code;
            Message message = new Message();
            message.what = -1;
            smsHandler.sendMessage(message);
            pollTask.cancel();
            pollTask = null;
            polling = false;
            LogBuffer.log("PhoneUpSmsDirectActivity", "check message success");
        } else if (pollTask != null) {
            showFailToast();
            finish();
        }
    }

    /**
     * Issues one status check per timer run. The normal path sends the vcode type as a string, the
     * URL-encoded phone number, the area code, the fixed "1" and upToken. A success hands the code
     * to onPollResult, and a failed request closes the page at once instead of waiting for the
     * next run.
     */
    private void pollSmsStatus() {
        // 二检：sendUpSms 后，调用 query init page ，判断上行是否完成
        if (isSecondInspect()) {
            queryInitPage();
        } else {
            PassportApi.pollUpSmsAuthCode(getVcodeType() + "", StringUtils2.encodeUrlComponent(phoneNumber), areaCode, "1", upToken, new RequestCallback<String>() {
                @Override
                public void onSuccess(String code) {
                    onPollResult(code);
                }

                @Override
                public void onFailed(Object error) {
                    LogBuffer.log("PhoneUpSmsDirectActivity", "check message fail");
                    showFailToast();
                    finish();
                }
            });
        }

    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive. Messages for a collected or finishing activity are dropped.
     */
    private static class SmsCheckHandler extends Handler {
        private WeakReference<PhoneUpSmsDirectActivity> activityRef;

        SmsCheckHandler(PhoneUpSmsDirectActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PhoneUpSmsDirectActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                if (msg.what != -1) {
                    // Called with a null code, so handleSxdxError always takes its
                    // toast-and-finish branch from here.
                    activity.handleSxdxError(null, null);
                } else {
                    activity.submitVerify();
                }
            }
        }
    }

    /**
     * Does nothing while a task is active, so a repeated onResume cannot start a second task; the
     * new task runs at once and then every 2000 ms.
     */
    private void startPolling() {

        if (!polling) {
            countdownDialog.show();
            pollCount = 0;
            createPollTask();
            polling = true;
            pollTimer.schedule(pollTask, 0, 2000);
        }
    }

    private void showFailToast() {
        Toast.makeText(this, "验证失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerBus();
        parseArguments();
        initComponents();
    }

    /**
     * Cancelling the timer stops further runs, so no new messages reach the handler, and purge
     * drops the cancelled tasks. Dialogs still showing are dismissed so their windows are not left
     * attached to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PassportUtils.unregister(this);
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer.purge();
            pollTimer = null;
        }
        if (countdownDialog != null && countdownDialog.isShowing()) {
            countdownDialog.dismiss();
        }
        if (checkingDialog != null && checkingDialog.isShowing()) {
            checkingDialog.dismiss();
        }
        if (verifyPresenter != null) {
            verifyPresenter.detachView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (smsLaunched) {
            smsLaunched = false;
            shouldSaveState();
        }
    }

    @Override
    public String getPhoneNumber() {
        return areaCode;
    }

    @Override
    public boolean isSecondInspect() {
        return inspectFlag;
    }

    /**
     * pageAction values 10, 4, 9 and 3 each have their own tag, and any other action gives
     * "upsms". For 9 the login manager is checked for other-login verify first, then account-login
     * verify, with a generic tag when neither applies. getRegion returns the same tag.
     */
    @Override
    public String getPageTag() {
        if (pageAction == 10) {
            return "al_hriskupsms";
        } else if (pageAction == 4) {
            return "sl_upsms";
        } else if (pageAction == 9) {
            if (LoginManager.getInstance().isOtherLoginVerify()) {
                return "ol_verification_upsms";
            } else if (LoginManager.getInstance().isAccountLoginVerify()) {
                return "al_verification_upsms";
            }
            return "verification_upsms";
        } else if (pageAction == 3) {
            return "psprt_xsbupsms";
        }
        return "upsms";
    }

    @Override
    public String getRegion() {
        return getPageTag();
    }

    @Override
    public void showMessage(String message) {
        showProgressMessage(getString(R.string.psdk_loading_wait));
    }

    /**
     * A pingback is sent for every failure. Codes P00180 and P00182 show the server's message in a
     * dialog and close the page only when it is dismissed; any other code, null included, shows a
     * toast and finishes at once.
     */
    private void handleSxdxError(String code, String error) {
        // 根据服务器错误码，展示文案
        PingbackSender.send("sxdx_yzsb");

        if ("P00180".equals(code) || "P00182".equals(code)) {
            // 弹窗提示，退出上行页
            PassportDialogs.showErrorDialog(this, error, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PingbackSender.sendClick("sxdx_yzsb", "sxdx_yzsb_qr");
                    finish();
                }
            });
        } else {
            showFailToast();
            finish();
        }
    }

    @Override
    public PUIPageActivity getPageActivity() {
        return this;
    }

    @Override
    public AbstractPageFragment getBasePresenter() {
        return null;
    }

    @Override
    public CountdownHandler getPageInfo() {
        return null;
    }

    @Override
    public int getPageType() {
        return pageAction;
    }

    @Override
    public void refreshPage() {
        handleBack();
    }

    @Override
    public String getAccountName() {
        return token;
    }

    @Override
    public String getAccountType() {
        return phoneNumber;
    }

    @Override
    public String getSessionToken() {
        return bizType;
    }

    @Override
    public String getSmsCode() {
        return smsCode;
    }

    /**
     * When the page was started for a result, every exit through finish reports RESULT_OK with
     * up_sms_result "success", whatever the outcome.
     */
    @Override
    public void finish() {
        if (getCallingActivity() != null) {
            Intent resultData = new Intent();
            resultData.putExtra("up_sms_result", "success");
            setResult(RESULT_OK, resultData);
        }
        super.finish();
    }

    @Override
    public boolean isVerifying() {
        return needCheck;
    }

    /**
     * Unlike finish alone, this also shows the failure toast first.
     */
    @Override
    public void finishPage() {
        showFailToast();
        finish();
    }

    @Override
    public boolean isLoggedIn() {
        return fromSecondInspect;
    }

    @Override
    public boolean isPhoneBound() {
        return !isFinishing();
    }
}
