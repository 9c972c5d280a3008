/*
 * Drives a phone verification page in which the user proves ownership by sending an upstream SMS.
 * The page first fetches a service number, message body and token from the server, using
 * initVerifyCenter when inspectFlag is set and fetchUpSmsInfo otherwise. It shows these values and
 * opens the SMS app. When the user returns, it polls the server every two seconds on a Timer
 * thread. A success or a timeout is posted through UpSmsHandler to the main thread, which either
 * submits the result to PhoneVerifyPresenter or shows a failure dialog. The timer task and
 * onCheckSuccess share checkingMessage and both lock on the fragment, so only one of the two
 * outcomes is reported per polling run.
 */
package com.iqiyi.pui.verify;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.bean.VerifyCenterInitBean;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.session.UrlBuilder;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.passportsdk.utils.UiMessageUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.secondverify.SecondVerifyBean;
import com.iqiyi.psdk.base.secondverify.SecondVerifyHolder;
import com.iqiyi.pui.base.AbstractPageFragment;
import com.iqiyi.pui.login.finger.FingerLoginHelper;
import com.iqiyi.pui.verify.page.PhoneVerifyHost;
import com.iqiyi.pui.verify.page.PhoneVerifyPresenter;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;

import app.login.impl.BridgeConfig;
import app.login.impl.PassportConfig;
import app.login.thirdparty.LoginCodeMapper;
import app.login.dialog.ConfirmDialog;
import app.login.dialog.CountdownDialog;
import app.login.dialog.ProblemsDialog;
import app.account.primarydevice.PrimaryDeviceController;
import passport.ui.dialog.CheckingDialog;
import passport.ui.dialog.PassportDialogs;
import app.smslogin.CountdownHandler;
import passport.ui.common.util.DialogUtils;
import psdk.view.PTV;

/**
 * 绑定手机 发送上行短信验证页面
 */
public class PhoneVerifyUpSmsUI extends AbstractPageFragment implements View.OnClickListener, PhoneVerifyHost {

    /**
     * Used both as the log tag and as the value returned by getPageRpage.
     */
    private final static String TAG = "PhoneVerifyUpSMSUI";

    /**
     * Spinner dialog built in createProgressDialog; it is dismissed by the account callback, by
     * dismissDialogs and in onDestroy.
     */
    private CheckingDialog progressDialog;
    /**
     * Shown when polling starts and dismissed by submitVerify, dismissDialogs or onDestroy; its 30
     * second countdown matches the polling window of 15 ticks at 2 seconds each.
     */
    private CountdownDialog countdownDialog;
    private RelativeLayout mainLayout;

    private TextView bindPhoneNumber;
    private TextView bindPhoneNumber2;
    private TextView bindPhoneNumber3;
    private TextView sendButton;
    private TextView checkButton;
    private ImageView clipPhoneNumber;

    private PhoneVerifyPresenter presenter;

    //上行短信页面参数
    private String serviceNum;
    /**
     * Message body the user must send. It is filled by either fetch path, and the verify layout is
     * shown only when it, serviceNum and upToken are all non-blank.
     */
    private String content;
    /**
     * Passed to pollUpSmsAuthCode on every tick, so polling depends on a successful fetch having
     * set it.
     */
    private String upToken;

    private String areaCode;


    //上行短信页面出错界面
    private RelativeLayout errorLayout;

    /**
     * Created in initDialogs and cancelled in onDestroy; one timer is reused for every polling
     * run.
     */
    private Timer timer;
    /**
     * Rebuilt by createCheckTask before each schedule, because a java.util.TimerTask that has been
     * cancelled or already scheduled cannot be scheduled again.
     */
    private TimerTask timerTask;
    /**
     * Incremented on the timer thread and reset to 0 by startPolling. With a 0 ms delay and a 2000
     * ms period, ticks 1 to 15 poll at 0, 2, …, 28 s and tick 16 at 30 s ends the run.
     */
    private int countdownTicks = 0;
    /**
     * When true, requestSmsInfo uses initVerifyCenter, and through isSecondInspect the polling and
     * submit steps switch to initPageAction and startVerify.
     */
    private boolean inspectFlag;

    //已跳转到短信应用发送短信，返回页面时发起检查
    private boolean smsSent = false;
    //是否正在轮询检查短信
    private boolean checkingMessage = false;
    /**
     * Selects the statistics key, the vcode type passed to LoginCodeMapper, the needsUpSmsFlow
     * check and the success pingbacks.
     */
    private int pageAction;
    private String email;

    private String phoneNumber;
    private String hiddenPhoneNum;

    /**
     * Written only by onCheckSuccess while a polling run is active, then read by submitVerify
     * through getSmsCode.
     */
    private String smsCode;

    private PTV phoneText;

    //是否过二次认证过来的
    private boolean fromSecondInspect;
    private boolean mdeviceChangePhone;
    /**
     * Returned to the presenter by getSessionToken and kept across recreation through the saved
     * state.
     */
    private String deleteId;

    //注册进入
    private boolean fromRegister = false;
    /**
     * A value of 61 turns on isMdeviceFlow, which takes the uid from SecondVerifyHolder instead of
     * using the typed phone number.
     */
    private int pageFrom;
    /**
     * Created in onViewCreated through initDialogs, so the no-argument Handler binds to the main
     * looper and handleMessage runs on the UI thread. The WeakReference lets a queued message skip
     * its work once the fragment is gone.
     */
    private static class UpSmsHandler extends Handler {
        private WeakReference<PhoneVerifyUpSmsUI> activityRef;

        UpSmsHandler(PhoneVerifyUpSmsUI activity) {
            activityRef = new WeakReference<PhoneVerifyUpSmsUI>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PhoneVerifyUpSmsUI activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // onCheckSuccess sends -1 to submit the result, and the timer task sends 1 on timeout.
            // Any value other than -1 reaches handleCheckError with a null code, which skips the
            // P00180/P00182 branch.
            if (msg.what == -1) {
                activity.submitVerify();
            } else {
                activity.handleCheckError(null, null);
            }
        }
    }

    private ProblemsDialog problemsDialog;
    private UpSmsHandler handler;

    /**
     * 二次认证时查询验证结果，成功后结束检查
     */
    private void initPageAction() {
        // Called from the timer thread, which can still be running after the fragment is detached.
        if (!isAdded()) {
            return;
        }
        // Checks the second-verification result for the URL-encoded phone. Success passes an empty
        // auth string to onCheckSuccess, while failures are only logged so the next tick tries
        // again until the timeout.
        PassportApi.verifyCenterCode(StringUtils2.encodeUrlComponent(phoneNumber), new AccountCallback() {
            @Override
            public void onFailed(String code, String msg) {
                LogBuffer.log(TAG, "doInitpageAction onNetworkError");
            }

            @Override
            public void onSuccess() {
                onCheckSuccess("");
            }

            @Override
            public void onNetworkError() {
                LogBuffer.log(TAG, "doInitpageAction onNetworkError");
            }
        });
    }

    /**
     * These PhoneVerifyHost getters hand fields to the presenter as they are. After submitVerify
     * has run in the Mdevice flow with a bean present, phoneNumber and areaCode are empty strings,
     * so the matching getters return empty strings too.
     */
    @Override
    public String getAccountName() {
        return hiddenPhoneNum;
    }

    @Override
    public void dismissLoading() {
        activity.dismissLoading();
    }


    @Override
    public String getSessionToken() {
        return deleteId;
    }


    @Override
    public String getSmsCode() {
        return smsCode;
    }

    @Override
    public boolean isLoggedIn() {
        return fromSecondInspect;
    }

    @Override
    public boolean isPhoneBound() {
        return isAdded();
    }

    @Override
    public String getRegion() {
        return getStatisticsKey();
    }

    @Override
    public int getPageType() {
        return pageAction;
    }

    @Override
    public void refreshPage() {
        activity.handleBack();
    }

    @Override
    public String getAccountType() {
        return phoneNumber;
    }

    @Override
    public boolean isVerifying() {
        return mdeviceChangePhone;
    }

    @Override
    public PUIPageActivity getPageActivity() {
        return activity;
    }

    /**
     * Calls from the presenter to finish the page have no effect here.
     */
    @Override
    public void finishPage() {

    }

    @Override
    public void showMessage(String msg) {
        activity.showProgressMessage(msg);
    }

    @Override
    public AbstractPageFragment getBasePresenter() {
        return this;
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
     * Forwards the result to the presenter, which onViewCreated creates as its last step, so
     * results can only be handled after the view exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public CountdownHandler getPageInfo() {
        return null;
    }

    /**
     * Maps pageAction to a pingback key, falling back to "upsms". For example, pageAction 9 with
     * an overseas login gives "ol_verification_upsms", because the overseas check runs before the
     * lite-login check.
     */
    @Override
    protected String getStatisticsKey() {
        if (pageAction == 10) {
            return "al_hriskupsms";
        } else if (pageAction == 4) {
            return "sl_upsms";
        } else if (pageAction == 9) {
            if (LoginManager.getInstance().isOverseasLogin()) {
                return "ol_verification_upsms";
            }
            if (LoginManager.getInstance().isLiteLogin()) {
                return "al_verification_upsms";
            }
            return "verification_upsms";
        } else if (pageAction == 3) {
            return "psprt_xsbupsms";
        }
        return "upsms";
    }

    @Override
    protected String getPageRpage() {
        return TAG;
    }

    /**
     * Fragments need a public no-argument constructor so the system can re-create them; page data
     * comes from the activity extras or the saved state instead.
     */
    public PhoneVerifyUpSmsUI() {


    }

    /**
     * Called from onResume after the SMS app returns and from the check button; the repeat guard
     * lives in startPolling.
     */
    private void startCheck() {
        startPolling();
    }

    /**
     * 读取页面参数
     */
    private void readArguments() {

        // Runs only on a first creation. If the extras are not a Bundle, every field keeps its
        // default, and hiddenPhoneNum is never read from here.
        Object object = activity.getExtraData();
        if (object != null && object instanceof Bundle) {
            Bundle arguments = (Bundle) object;
            areaCode = arguments.getString("areaCode", "");
            phoneNumber = arguments.getString("phoneNumber", "");
            inspectFlag = arguments.getBoolean("KEY_INSPECT_FLAG", false);
            pageAction = arguments.getInt("page_action_vcode");
            email = arguments.getString("email");
            fromSecondInspect = arguments.getBoolean("from_second_inspect");
            mdeviceChangePhone = arguments.getBoolean("isMdeviceChangePhone");
            deleteId = arguments.getString("key_to_delete_id");
            pageFrom = arguments.getInt("psdk_key_page_from");
        }

    }

    /**
     * Used for the second-inspect submit path in place of onActionSelected.
     */
    private void startVerify() {
        this.presenter.handlePageAction(getPageType());
    }

    /**
     * Must run before any polling starts, because startPolling and the timer task use timer,
     * handler and countdownDialog.
     */
    private void initDialogs() {
        this.handler = new UpSmsHandler(PhoneVerifyUpSmsUI.this);
        this.timer = new Timer();
        createProgressDialog();
    }

    /**
     * Also called to retry, from the error-layout tap and from the failure dialog's OK button.
     */
    private void requestSmsInfo() {

        // Rereads five keys from the extras, overwriting the values onViewCreated restored from
        // the saved state for those keys.
        Bundle bundle = (Bundle) activity.getExtraData();
        if (bundle != null) {
            areaCode = bundle.getString("areaCode");
            phoneNumber = bundle.getString("phoneNumber");
            pageAction = bundle.getInt("page_action_vcode");
            inspectFlag = bundle.getBoolean("KEY_INSPECT_FLAG");
            fromSecondInspect = bundle.getBoolean("from_second_inspect");

        }

        // For pageAction 4 under weak auth, hides the send button, retitles the page and pushes
        // the main layout down.
        if (needsUpSmsFlow()) {
            showVerifyLayout();
        }
        // getString below needs the fragment attached, and the callbacks touch its views.
        if (!isAdded()) {
            return;
        }
        // The Mdevice flow skips this check because its identity comes from SecondVerifyHolder,
        // not from the typed phone number.
        if (!isMdeviceFlow() && (StringUtils2.isBlank(areaCode) || StringUtils2.isBlank(phoneNumber))) {
            showErrorLayout();
            return;
        }
        activity.showProgressMessage(getString(R.string.psdk_loading_wait));
        if (inspectFlag) {
            PassportApi.initVerifyCenter(phoneNumber, areaCode, new RequestCallback<VerifyCenterInitBean>() {
                @Override
                public void onSuccess(VerifyCenterInitBean upSmsResp) {
                    if (!isAdded()) {
                        return;
                    }
                    serviceNum = upSmsResp.getServiceNum();
                    content = upSmsResp.getContent();
                    upToken = upSmsResp.getUpToken();

                    // All three values are required to build the SMS; if any one is blank, the
                    // page shows the error layout.
                    if (StringUtils2.isBlank(serviceNum) || StringUtils2.isBlank(content)
                            || StringUtils2.isBlank(upToken)) {
                        showErrorLayout();
                        activity.dismissLoading();
                        return;
                    }
                    showVerifyContent();
                    activity.dismissLoading();
                }

                @Override
                public void onFailed(Object errMsg) {
                    if (!isAdded()) {
                        return;
                    }
                    showErrorLayout();
                    activity.dismissLoading();
                }
            });
        } else {
            String uid = "";
            // In the Mdevice flow the request carries the encrypted uid from the holder and an
            // empty phone number. Without a bean, uid stays "".
            if (isMdeviceFlow()) {
                SecondVerifyBean bean = SecondVerifyHolder.INSTANCE.getBean();
                phoneNumber = "";
                if (bean != null) {
                    uid = bean.getUidEnc();
                }
            }
            PassportApi.fetchUpSmsInfo(getVcodeType(), phoneNumber, areaCode, uid, queryCallback);
        }

    }
    /**
     * Gives the type sent with both the fetch and the poll requests, derived from pageAction.
     */
    private int getVcodeType() {
        return LoginCodeMapper.toLoginCode(pageAction);
    }
    /**
     * Builds both dialogs once per view; the countdown dialog needs no listener of its own here.
     */
    private void createProgressDialog() {
        progressDialog = new CheckingDialog(activity);

        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setGravity(Gravity.CENTER);

        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.psdk_sms_checking_message));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Returning true consumes every key, including Back. Together with the two non-cancelable
        // settings, this means only code can close the spinner.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });

        progressDialog.setStatusText(getString(R.string.psdk_sms_checking_message));

        countdownDialog = new CountdownDialog(activity);
        countdownDialog.setCountdownSeconds(30);
        countdownDialog.setPrefix(getString(R.string.psdk_sms_checking_message_countdown));
    }

    /**
     * Runs on the Timer thread. Each of the first 15 ticks fires one asynchronous poll, and the
     * 16th reports a timeout. The lock on the fragment pairs with the synchronized onCheckSuccess,
     * so whichever first clears checkingMessage wins and the other does nothing.
     */
    private void createCheckTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                countdownTicks++;
                if (countdownTicks > 15) {
                    //超过时间停止检查
                    synchronized (PhoneVerifyUpSmsUI.this) {
                        if (checkingMessage) {
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                            // Stops later runs of this task; the shared timer keeps running so a
                            // later startPolling can schedule a new task.
                            this.cancel();
                            checkingMessage = false;
                            LogBuffer.log(TAG, "check message finish");
                        }
                    }
                    // Ticks past 15 never poll. If a success already cleared checkingMessage,
                    // onCheckSuccess has already cancelled this task.
                    return;
                }
                LogBuffer.log(TAG, "check message");
                queryUpSms();
            }
        };
    }

    private boolean isMdeviceFlow() {
        return pageFrom == 61;
    }

    /**
     * onDestroy resets the weak-auth flag, so this check holds only while the page is alive.
     */
    private boolean needsUpSmsFlow(){
        return pageAction == 4 && UserSession.getInstance().isWeakAuth();
    }

    /**
     * Handles fetchUpSmsInfo. Only the code "A00000" reads data; any other code goes to onFailed
     * and shows the error layout. If data is missing, the three fields keep the values they held
     * before the blank check.
     */
    private final RequestCallback<JSONObject> queryCallback = new RequestCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject response) {
            if (!isAdded()) {
                return;
            }
            // Dismissed before parsing; the blank branch calls dismissLoading again.
            activity.dismissLoading();
            if ("A00000".equals(JsonUtils.getStringValue(response, "code"))) {
                JSONObject data = JsonUtils.getJSONObject(response, "data");
                if (data != null) {
                    serviceNum = data.optString("serviceNum");
                    content = data.optString("content");
                    upToken = data.optString("upToken");
                }
                if (StringUtils2.isBlank(serviceNum) || StringUtils2.isBlank(content)
                        || StringUtils2.isBlank(upToken)) {
                    showErrorLayout();
                    activity.dismissLoading();
                    return;
                }
                showVerifyContent();
            } else {
                onFailed(null);
            }
        }

        @Override
        public void onFailed(Object errMsg) {
            if (!isAdded()) {
                return;
            }
            showErrorLayout();
            activity.dismissLoading();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_sms_send_message;
    }

    /**
     * Runs on the main thread through the handler after a successful poll. It closes the
     * countdown, clears the button states, then hands the result to the presenter by one of two
     * paths.
     */
    private void submitVerify() {
        if (countdownDialog != null) {
            countdownDialog.dismiss();
        }
        resetSelection();
        if (isSecondInspect()) {
            startVerify();
            return;
        }
        String uid = "";
        // With a bean present, the Mdevice submit sends the encrypted uid and clears the phone
        // fields, so the presenter identifies the user by uid alone.
        if (isMdeviceFlow()) {
            SecondVerifyBean bean = SecondVerifyHolder.INSTANCE.getBean();
            if (bean != null) {
                uid = bean.getUidEnc();
                phoneNumber = "";
                areaCode = "";
            }
        }
        // getSmsCode() returns smsCode, the auth value that onCheckSuccess stored from the poll
        // response.
        presenter.onActionSelected(getPageType(), uid, getSmsCode());
    }

    /**
     * Runs on the Timer thread once per tick. Failures are only logged, so the run continues until
     * a success or tick 16.
     */
    private void queryUpSms() {
        if (isSecondInspect()) {
            initPageAction();
            return;
        }
        String vcode = "" + getVcodeType();
        String uid = StringUtils2.encodeUrlComponent(phoneNumber);
        // Sent to pollUpSmsAuthCode as the constant "1" together with the upToken from the fetch.
        String type = "1";

        PassportApi.pollUpSmsAuthCode(vcode, uid, areaCode, type, upToken, new RequestCallback<String>() {
            @Override
            public void onSuccess(String auth) {
                onCheckSuccess(auth);
            }

            @Override
            public void onFailed(Object errMsg) {
                LogBuffer.log(TAG, "check message fail");
            }
        });
    }

    /**
     * The selected state of each button also guards against repeated taps in onClick, so clearing
     * it here lets the buttons work again.
     */
    private void resetSelection() {
        sendButton.setSelected(false);
        checkButton.setSelected(false);
    }

    /**
     * Replaces mainLayout's layout params entirely with match-parent and a 75 dp top margin.
     */
    private void showVerifyLayout() {
        if (sendButton != null ) {
            sendButton.setVisibility(View.GONE);
        }
        setTitleNotCurrentPhone();
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayoutParams.setMargins(0, StringUtils2.dpToPxDefault(75.0F), 0, 0);
        mainLayout.setLayoutParams(mainLayoutParams);
    }

    private void setTitleNotCurrentPhone() {
        PUIPageActivity pageActivity = activity;
        if (pageActivity instanceof PhoneAccountActivity) {
            ((PhoneAccountActivity) pageActivity).setTitleRes(R.string.psdk_title_not_current_phone);
        }
    }

    /**
     * Does nothing while a run is active. Otherwise it shows the countdown, resets the tick count,
     * builds a new task and schedules it at once, repeating every 2000 ms.
     */
    private void startPolling() {
        if (!checkingMessage) {
            countdownDialog.show();
            countdownTicks = 0;
            this.createCheckTask();
            checkingMessage = true;
            timer.schedule(timerTask, 0, 2000);
        }
    }

    /**
     * Hides the main layout; showVerifyContent reverses this and a tap on the error layout
     * retries.
     */
    private void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

    /**
     * Created once and reused. Position 0 opens the appeal path and position 1 opens help; other
     * positions only dismiss the dialog.
     */
    private void showProblemsDialog() {
        if (problemsDialog == null) {
            problemsDialog = new ProblemsDialog(activity);
            problemsDialog.setProblems(activity.getResources().getStringArray(R.array.psdk_account_problems_verify4));
            problemsDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    problemsDialog.dismiss();
                    switch (position) {
                        case 0:
                            PingbackSender.send("psprt_appeal", getStatisticsKey());
                            // With the fingerprint option enabled the appeal sends a transition
                            // action instead of opening the web page.
                            if (PassportHelper.isFingerprintEnabled()) {
                                PassportHelper.sendTransitionAction();
                            }else {
                                AppContext.getInstance().openWebPage(activity);
                            }
                            break;
                        case 1:
                            PingbackSender.send("psprt_help", getStatisticsKey());
                            AppContext.getInstance().openWebPage(activity);
                            break;
                    }
                }
            });
        }
        problemsDialog.show();
    }

    private void showVerifyContent() {
        String phone = getDisplayPhone();
        String num2 = getString(R.string.psdk_sms_bind_phone_number2, content);
        String num3 = getString(R.string.psdk_sms_bind_phone_number3, serviceNum);

        bindPhoneNumber.setText(phone);
        bindPhoneNumber2.setText(num2);
        bindPhoneNumber3.setText(num3);

        mainLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.sms_error_layout) {
            errorLayout.setVisibility(View.GONE);
            requestSmsInfo();
        } else if (viewId == R.id.sms_bind_phone_send) {
            // The selected state blocks repeated sends. smsSent is set only when an app resolves
            // the smsto intent and is started, so onResume polls only after a real hand-off. Any
            // throwable is reported instead of crashing the page.
            if (!sendButton.isSelected()) {
                PingbackSender.send("sxdx_fsdx_ksfs", "sxdx_fsdx");
                sendButton.setSelected(true);
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + serviceNum));
                intent.putExtra("sms_body", content);
                try {
                    PackageManager packageManager = activity.getPackageManager();
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent);
                        smsSent = true;
                    }
                } catch (Throwable e) {
                    ErrorReporter.report(e);
                }

                PingbackSender.send("send_immediat", getStatisticsKey());
            }

        } else if (viewId == R.id.sms_bind_phone_check) {
            // Under needsUpSmsFlow the check starts without a confirm dialog and ignores the
            // selected state. Otherwise the first tap asks for confirmation, and polling starts
            // only from that dialog's OK button.
            if (needsUpSmsFlow()) {
                checkButton.setSelected(true);
                startCheck();
                PingbackSender.send("sxdx_fbjts_qr", "sxdx_fbjts");
            } else if (!checkButton.isSelected()) {
                PingbackSender.send("sxdx_fsdx_fbjcz", "sxdx_fsdx");
                String tip = getString(R.string.psdk_sms_confirm_tips);
                ConfirmDialog.showMessageDialog(activity, tip,
                        getString(R.string.psdk_btn_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PingbackSender.send("sxdx_fbjts_qx", "sxdx_fbjts");
                            }
                        }, getString(R.string.psdk_btn_OK), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkButton.setSelected(true);
                                startCheck();
                                PingbackSender.send("sxdx_fbjts_qr", "sxdx_fbjts");
                            }
                        });
                PingbackSender.send("send_already", getStatisticsKey());
            }
        } else if (viewId == R.id.sms_end_tip) {
            showProblemsDialog();
        } else if (viewId == R.id.sms_clip_phone_number) {
            // Copies serviceNum, the number the SMS must be sent to.
            copyPhoneNumber(activity, serviceNum);
        }
    }

    //复制到剪切板的方法
    private void copyToClipboard(Context context, String content) {
        // If the clipboard service is null, or no primary clip is present after setting it, the
        // user sees the failure toast.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", content);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            if (clipboard.hasPrimaryClip()) {
                Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "复制失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, "复制失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toasts and the clipboard are used from the UI thread, so calls from other threads are posted
     * through runOnUiThread.
     */
    private void copyPhoneNumber(final Context context, final String content) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            copyToClipboard(context, content);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    copyToClipboard(context, content);
                }
            });
        }
    }

    /**
     * Timer.cancel drops every scheduled task and purge clears the queue, so no tick runs after
     * the page is destroyed. The weak-auth flag is reset so needsUpSmsFlow does not carry over to
     * later pages.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UserSession.getInstance().setWeakAuth(false);
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (countdownDialog != null && countdownDialog.isShowing()) {
            countdownDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (presenter != null) {
            presenter.detachView();
        }
    }

    /**
     * Clears the button states on every return. smsSent is consumed once, so coming back from the
     * SMS app starts exactly one polling run.
     */
    @Override
    public void onResume() {
        super.onResume();

        resetSelection();

        if (smsSent) {
            smsSent = false;
            startCheck();
        }
    }

    /**
     * Writes the same keys that onViewCreated reads back, plus hiddenPhoneNum, which readArguments
     * never sets.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("areaCode", areaCode);
        outState.putString("phoneNumber", phoneNumber);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
        outState.putInt("page_action_vcode", pageAction);
        outState.putString("email", email);
        outState.putBoolean("from_second_inspect", fromSecondInspect);
        outState.putString("psdk_hidden_phoneNum", hiddenPhoneNum);
        outState.putBoolean("isMdeviceChangePhone", mdeviceChangePhone);
        outState.putString("key_to_delete_id", deleteId);
        outState.putInt("psdk_key_page_from", pageFrom);
    }

    /**
     * Order matters here. Views and listeners are bound first, then the state is restored and
     * requestSmsInfo fills the views. initDialogs creates the handler and timer before any
     * polling, and the presenter is created last.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PingbackSender.send("sxdx_fsdx");
        mainLayout = (RelativeLayout) view.findViewById(R.id.sms_main_layout);
        errorLayout = (RelativeLayout) view.findViewById(R.id.sms_error_layout);

        bindPhoneNumber = (TextView) view.findViewById(R.id.sms_bind_phone_number);
        bindPhoneNumber2 = (TextView) view.findViewById(R.id.sms_bind_phone_number2);
        bindPhoneNumber3 = (TextView) view.findViewById(R.id.sms_bind_phone_number3);
        sendButton = (TextView) view.findViewById(R.id.sms_bind_phone_send);
        checkButton = (TextView) view.findViewById(R.id.sms_bind_phone_check);
        clipPhoneNumber = (ImageView) view.findViewById(R.id.sms_clip_phone_number);

        phoneText = (PTV) view.findViewById(R.id.sms_bind_phone_text);

        TextView tipTextView = (TextView) view.findViewById(R.id.sms_end_tip);

        errorLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        tipTextView.setOnClickListener(this);
        clipPhoneNumber.setOnClickListener(this);

        if (savedInstanceState == null) {
            readArguments();
        } else {
            areaCode = savedInstanceState.getString("areaCode", "");
            phoneNumber = savedInstanceState.getString("phoneNumber", "");
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG", false);
            pageAction = savedInstanceState.getInt("page_action_vcode");
            email = savedInstanceState.getString("email");
            fromSecondInspect = savedInstanceState.getBoolean("from_second_inspect");
            hiddenPhoneNum = savedInstanceState.getString("psdk_hidden_phoneNum");
            mdeviceChangePhone = savedInstanceState.getBoolean("isMdeviceChangePhone");
            deleteId = savedInstanceState.getString("key_to_delete_id");
            pageFrom = savedInstanceState.getInt("psdk_key_page_from");
        }

        requestSmsInfo();
        initDialogs();
        showPageAndReport();

        presenter = new PhoneVerifyPresenter(PhoneVerifyUpSmsUI.this);
    }

    /**
     * The Mdevice flow shows the phone from the holder's bean when one exists; otherwise the area
     * code and number are formatted together.
     */
    private String getDisplayPhone() {
        if (isMdeviceFlow()) {
            SecondVerifyBean bean = SecondVerifyHolder.INSTANCE.getBean();
            if (bean != null) {
                return bean.getPhone();
            }

        }
        return DialogUtils.formatDisplayPhone(areaCode, phoneNumber);
    }

    /**
     * Only the value 130 notifies the fingerprint helper, with empty strings; every other value is
     * ignored.
     */
    private void handleFingerResult(int errCode) {
        if (errCode == 130) {
            FingerLoginHelper.notifyLoginResult("", "");
        }
    }

    /**
     * Called from network callback threads and locked on the fragment, like the timer task. Only
     * the first success during an active run stores the auth and posts -1; responses that arrive
     * after the run is cancelled or timed out are dropped.
     */
    private synchronized void onCheckSuccess(String auth) {
        if (checkingMessage) {
            smsCode = auth;
            Message msg = new Message();
            msg.what = -1;
            handler.sendMessage(msg);
            timerTask.cancel();
            timerTask = null;
            checkingMessage = false;
            LogBuffer.log(TAG, "check message success");
        }
    }



    /**
     * On the timeout path the code and msg are null. P00180 and P00182 show the server message.
     * Other codes are offered to PrimaryDeviceController first, and only when it does not handle
     * them does the retry dialog appear.
     */
    private void handleCheckError(final String code, final String msg) {
        resetSelection();
        dismissDialogs();
        PingbackSender.send("sxdx_yzsb");

        if ("P00180".equals(code) || "P00182".equals(code)) {
            PassportDialogs.showErrorDialog(activity, msg, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PingbackSender.send("sxdx_yzsb", "sxdx_yzsb_qr");
                }
            });
        } else if (!new PrimaryDeviceController(activity).handleCode(code, msg)) {
            ConfirmDialog.showConfirmDialog(activity, getString(R.string.psdk_sms_check_fail_tips), getString(R.string.psdk_btn_OK), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null code, as from a timeout, skips the code message and the pingback but
                    // still refetches the SMS info.
                    if (code != null) {
                        UiMessageUtils.showCodeMessage(getStatisticsKey(), new String[]{code, "1/1"});
                        PingbackSender.send("sxdx_yzsb", "sxdx_yzsb_qr");
                    }
                    requestSmsInfo();
                }
            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes Back so the dialog can only be left through OK, which triggers the
                    // refetch.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
    }

    /**
     * Success sends pingbacks that depend on pageAction before checking isAdded. Then fromRegister
     * decides between the register toast with guide or close, and a plain finish.
     */
    private AccountCallback callback = new AccountCallback() {
        @Override
        public void onSuccess() {
            if (pageAction == 10) {
                PingbackSender.send("al_hriskupsms_lgnok");
            } else if (pageAction == 4) {
                PingbackSender.send("mbaupsmslgnok");
            } else if (pageAction == 3) {
                PingbackSender.send("psprt_xsbupsmsok");
            }
            PingbackSender.send("sxdx_dlcg");

            if (!isAdded()) {
                return;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            PassportPrefs.setIsNewRegUser(fromRegister);
            if (fromRegister) {
                ToastUtils2.showToast(activity, getString(R.string.psdk_phone_my_account_reg_success));
                if (PassportConfig.getInstance().isGuideEnabled()) {
                    BridgeConfig.deviceBridge.openMultiEditInfo(activity);
                } else {
                    DialogUtils.closeAccountPage(activity);
                    activity.finish();
                }
            } else {
                activity.finish();
            }
        }

        @Override
        public void onFailed(String code, String msg) {
            if (!isAdded()) {
                return;
            }
            // P00183 shows only the server message. Other codes show the code message, then go
            // through handleCheckError for the retry flow.
            if ("P00183".equals(code)) {
                PassportDialogs.showErrorDialog(activity, msg, null);
            } else {
                UiMessageUtils.showCodeMessage(getStatisticsKey(), new String[]{code});
                handleCheckError(code, msg);
            }
        }

        // A network error clears the spinner and the button states and shows the error layout,
        // where a tap retries the fetch.
        @Override
        public void onNetworkError() {
            if (!isAdded()) {
                return;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            resetSelection();
            PingbackSender.send("psprt_timeout", getStatisticsKey());
            showErrorLayout();
        }
    };

    /**
     * Closes both dialogs when they exist.
     */
    private void dismissDialogs() {
        if (countdownDialog != null) {
            countdownDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Passes pageAction to handleFingerResult before the default key handling, so the notify fires
     * only when pageAction is 130.
     */
    @Override
    public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        handleFingerResult(pageAction);
        return super.dispatchKeyEvent(keyCode, event);
    }
}
