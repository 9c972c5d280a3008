/*
 * Shows a confirmation page that lets the user approve or refuse the request carried in the
 * launching intent as an AuthorizationCall, and routes the answer by its callType. onCreate reads
 * the call and fills in the icon and name; for type 3 it may skip the page entirely. The OK and
 * cancel buttons, the title back arrow and the back key then dispatch to handlers for each type.
 * Those handlers call the SDK helpers or send beans to the passport module through ModuleManager,
 * showing progress while a request runs and dismissing it in the callbacks. The callType, callKey
 * and callSource fields set in onCreate are the state that every later handler, pingback tag and
 * onStart reads.
 */
package org.velreren.android.video.ui.account.zalvofen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.callback.ResultCallback;
import com.iqiyi.passportsdk.zalvofen.core.CallerInfo;
import com.iqiyi.passportsdk.interflowclient.InterflowHelper;
import com.iqiyi.passportsdk.interflowclient.callback.GetTokenCallback;
import com.iqiyi.passportsdk.interflowclient.util.AuthAppRegistry;
import com.iqiyi.passportsdk.login.AuthorizationCall;
import com.iqiyi.passportsdk.login.DeviceAuthHelper;
import com.iqiyi.passportsdk.login.DeviceInfoParser;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.storage.SpHelper;
import com.iqiyi.psdk.exui.R;

import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.extraapi.PassportExtraApi;
import org.velreren.basecore.widget.alert.BaseAlertDialog;
import org.velreren.basecore.widget.alert.GeneralAlertDialog;
import org.velreren.basecore.widget.alert.OneButtonAlertDialog;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;

import passport.ui.dialog.PassportDialogs;
import app.login.dialog.ConfirmDialog;
import psdk.view.PDV;
import psdk.view.PTB;
import psdk.view.PTV;

public class AuthorizationActivity extends AccountBaseActivity implements View.OnClickListener {
    /**
     * The request parsed from the intent. It is handed to LoginManager when the user confirms, and
     * cleared there again in onDestroy.
     */
    private AuthorizationCall authCall;
    /**
     * Selects the flow. 0 and 2 show the new-device text and the cached device icon, 1 the phone
     * web page, 3 the caller app named by callSource, 4 the name and icon carried in the call, 5
     * the car device, 6 a device check before the page. Any other value finishes at once.
     */
    private int callType;
    /**
     * callKey identifies the request to the module and to the DeviceAuthHelper calls. callSource
     * is set only for type 3 and is used as a package name in the package manager lookup.
     */
    private String callKey, callSource;
    private PDV iconView;
    private TextView nameView;
    private PTV descriptionView;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        StringUtils2.showSecondaryDialog(this);
        Intent intent = getIntent();
        // Anything other than an AuthorizationCall, null included, ends the activity before any
        // field is set, so callType keeps its default of 0.
        Parcelable call = StringUtils2.getParcelableExtraSafe(intent, "INTENT_LOGINCALL");
        if (!(call instanceof AuthorizationCall)) {
            finish();
            return;
        }
        authCall = (AuthorizationCall)call;
        callType = authCall.callType;
        callKey = authCall.callKey;
        // Every branch except type 3 inflates the layout through initPassportConfig before
        // touching iconView or nameView, because those fields stay null until then.
        if (callType == 1) {
            initPassportConfig();
            iconView.setImageResource(R.drawable.psdk_login_authorization_phone);
            nameView.setText(R.string.psdk_login_authorization_phoneweb);
        } else if (callType == 2
                || callType == 0) {
            initPassportConfig();
            refreshDeviceIcon();
            nameView.setText(R.string.psdk_login_authorization_newdevice);
            // A non-empty errorMessage puts a dialog over the page, and dismissing that dialog
            // closes the activity.
            String errorMsg = authCall.errorMessage;
            if (errorMsg != null && errorMsg.length() > 0) {
                ConfirmDialog.showOkDialog(this, getString(R.string.psdk_frequent_operation_tip), errorMsg, new DialogInterface.OnDismissListener(){
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        } else if (callType == 3) {
            callSource = authCall.callSource;
            // The window background is set before any layout exists, because the page is never
            // inflated if authorizeDevice succeeds.
            if (authCall.needPreCheck) {
                setTransparentBackground();
                // Record index 1 holds the package last confirmed for type 3 in onClick. A match
                // skips the confirmation page and requests the opt key straight away.
                String lastSource = PassportPrefs.getPackageRecord(1);
                if (!StringUtils2.isEmpty(lastSource) && StringUtils2.isEqualNullable(lastSource, callSource)) {
                    // With showCallerInfo true, a failure to get an opt key falls back to building
                    // the confirmation page from callSource.
                    authorizeDevice(true, callSource);
                } else if (!loadCallerInfo(callSource)) {
                    // loadCallerInfo returns false only when callSource is not an installed
                    // package, so there is nothing to show.
                    finish();
                }
            } else {
                // Without a pre-check the opt key is requested at once, and the caller page
                // appears only if that request fails.
                authorizeDevice(true, callSource);
            }

        } else if (callType == 4) {
            initPassportConfig();
            PingbackSender.sendPingback(getPageTag());
            String nickName = authCall.appName;
            String icon = authCall.iconUrl;
            if (!TextUtils.isEmpty(nickName)) {
                nameView.setText(nickName);
            }
            // An empty iconUrl falls back to the phone drawable, so the page never keeps the
            // layout's default image for this type.
            if (!TextUtils.isEmpty(icon)) {
                iconView.setImageURI(Uri.parse(icon));
            } else {
                iconView.setImageResource(R.drawable.psdk_login_authorization_phone);
            }
        } else if (callType == 5) {
            initPassportConfig();
            PingbackSender.sendPingback(getPageTag());
            nameView.setText(getString(R.string.psdk_one_car_device));
            iconView.setImageResource(R.drawable.psdk_auth_login_car);
        } else if (callType == 6) {
            initPassportConfig();
            nameView.setText(R.string.psdk_login_authorization_newdevice);
            // Type 6 inflates the page first and then checks the device. refreshDeviceLogin either
            // refreshes the icon or closes the activity through the frequent-operation dialog.
            refreshDeviceLogin(callKey);
        } else {
            finish();
        }
    }

    /**
     * Inflates the shared layout, wires both buttons and the title back arrow, and binds the three
     * view fields. It must run before any of those fields is used.
     */
    private void initPassportConfig() {
        setContentView(R.layout.psdk_authorization);
        PTB phoneTitle = findViewById(R.id.phoneTitleLayout);
        phoneTitle.getLeftBackImgView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               handleBack3();
            }
        });
        findViewById(R.id.tv_authorization_ok).setOnClickListener(this);
        findViewById(R.id.tv_authorization_cancel).setOnClickListener(this);
        iconView = findViewById(R.id.iv_icon_authorization);
        nameView = findViewById(R.id.tv_authorization_name);
        descriptionView = findViewById(R.id.tv_authorization_text);
        showAppNameText();
    }

    /**
     * Returns true once the stored token has outlived its lifetime: expires_in is in seconds and
     * save_time in milliseconds. With save_time 1,000,000 and expires_in 3600, it turns true once
     * the clock passes 4,600,000. With both keys absent they default to 0, so any current time
     * yields true.
     */
    private boolean canShowDialog() {
        long expiresIn = SpHelper.getLong("passport_expires_in", 0, "com.iqiyi.passportsdk.SharedPreferences");
        long saveTime = SpHelper.getLong("passport_save_time", 0, "com.iqiyi.passportsdk.SharedPreferences");
        boolean value = System.currentTimeMillis() - saveTime > expiresIn * 1000L;
        LogBuffer.log("AccountBaseActivity", "value is : " + value );
        return value;
    }


    /**
     * Chooses the icon from the cached device result's agentGroup. 2 gives the tv drawable, 3 the
     * pc drawable, and any other value, or no cached result, the phone drawable.
     */
    private void refreshDeviceIcon() {
        DeviceInfoParser.DeviceResult dr = MdeviceCache.getInstance().getDeviceResult();
        if (dr != null) {
            int type = dr.agentGroup;
            switch(type) {
                case 2:
                    iconView.setImageResource(R.drawable.psdk_login_authorization_tv);
                    break;

                case 3:
                    iconView.setImageResource(R.drawable.psdk_login_authorization_pc);
                    break;

                default:
                    iconView.setImageResource(R.drawable.psdk_login_authorization_phone);
                    break;
            }
            // Clearing the cache means each result sets the icon only once; a later call without
            // new data shows the phone drawable.
            MdeviceCache.getInstance().setDeviceResult(null);
        } else {
            iconView.setImageResource(R.drawable.psdk_login_authorization_phone);
        }
    }

    /**
     * Routes to the welcome page only when no network is available, and finishes in either case.
     */
    private void exitToWelcome() {
        if (!PsdkNetUtils.isNetworkAvailable(this)) {
            QYIntent pintent = new QYIntent("iqiyi://router/welcome");
            ActivityRouter.getInstance().start(this, pintent);
        }
        finish();
    }

    /**
     * Shared by requestNewToken and refreshAccessToken. Success returns the token to the caller
     * through finishWithToken. The failure paths only hide progress and report, leaving the page
     * open for another try.
     */
    class LoginResultCallback implements ResultCallback<String> {
        @Override
        public void onSuccess(final String result) {
            finishWithToken(result);
        }

        @Override
        public void onFail2(final String errorcode, final String message) {
            dismissLoading();
            PassportDialogs.showErrorDialogWithTracking(AuthorizationActivity.this, message, null);
        }

        @Override
        public void onNetworkError() {
            dismissLoading();
            ToastUtils2.showToastRes(AuthorizationActivity.this, R.string.psdk_tips_network_fail_and_try);
        }
    }

    /**
     * Picks a token source. While the stored token is within its lifetime (canShowDialog false), a
     * non-empty access token is returned directly. Once it has expired, a non-empty refresh token
     * is refreshed; every other case requests a new token. For example, an expired token with an
     * empty refresh token goes to requestNewToken. The progress shown here is dismissed by
     * finishWithToken or by the callback's failure paths.
     */
    private void loginWithStoredToken() {
        showProgressMessage(getString(R.string.psdk_loading_login));
        String refreshToken = SpHelper.getStringFromSp("passport_refresh_token", "", "com.iqiyi.passportsdk.SharedPreferences");
        if (!canShowDialog()) {
            String accessToken = SpHelper.getStringFromSp("passport_access_token", "", "com.iqiyi.passportsdk.SharedPreferences");
            if(!TextUtils.isEmpty(accessToken)){
                LogBuffer.log("AccountBaseActivity", "accessToken is useful ,so return now");
                finishWithToken(accessToken);
            } else {
                LogBuffer.log("AccountBaseActivity", "accessToken is no use ,so request it");
                requestNewToken();
            }
        } else if (!TextUtils.isEmpty(refreshToken)) {
                LogBuffer.log("AccountBaseActivity", "refreshToken  is useful ,so refresh it");
                refreshAccessToken(refreshToken);
        } else {
                LogBuffer.log("AccountBaseActivity", "request token default");
                requestNewToken();
        }
    }
    
    /**
     * Title back arrow handler. It mirrors onKeyDown but always finishes by itself. Type 6 leaves
     * through exitToWelcome without pingbacks, and type 3 first reports a null token to the
     * calling app.
     */
    private void handleBack3(){
        notifyModuleCancel();
        if (callType == 6) {
            exitToWelcome();
            return;
        }
        if (callType == 3) {
            // report cancellation with an empty token
            InterflowHelper.sendZalvofenToken(this, null);
        }
        if (callType == 0 || callType == 3) {
            PingbackSender.sendPingback("psprt_back", getPageTag());
        } else if (callType == 4) {
            PingbackSender.sendPingback("lottery_back", getPageTag());
        }
        finish();
    }

    private void requestNewToken() {
        PassportExtraApi.authForLotteryH5Page2(new LoginResultCallback());
    }

    /**
     * Tells the passport module that the request keyed by callKey was dropped, using a 317 bean.
     * The cancel button, the back arrow and the back key each send it before their type-specific
     * handling.
     */
    private void notifyModuleCancel () {
        ICommunication<PassportExBean> cc = ModuleManager.getInstance().getPassportModule();
        PassportExBean cbd = PassportExBean.obtain(317);
        cbd.pageTag = callKey;
        cc.sendDataToModule(cbd);
    }

    /**
     * Broadcasts the will-close action just before the activity finishes after a successful module
     * login.
     */
    private void sendCloseBroadcast() {
        Intent intent = new Intent("com.iqiyi.android.ar.base.action");
        intent.putExtra("action_type", "action_type_will_close");
        sendBroadcast(intent);
    }

    /**
     * Reached from onClick for types 0, 1 and 2 and for any other type that gets past onCreate. It
     * sends a result code to the module and continues in sendAuthTokenToModule with the data the
     * module returns.
     */
    private void finishWithCancel() {
        sendResultCode(Activity.RESULT_OK);
    }

    /**
     * Uses the psdk_auth_bg color as the window background. Only the type-3 pre-check calls this,
     * before any layout is set.
     */
    private void setTransparentBackground() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.psdk_auth_bg)));
        }
    }

    /**
     * Fills the description with the app label; when the label is empty the text from the layout
     * stays.
     */
    private void showAppNameText() {
        String appName = StringUtils2.getAppLabel(this);
        if (!StringUtils2.isEmpty(appName) && descriptionView != null) {
            descriptionView.setText(getString(R.string.psdk_app_login_authorization_text, appName));
        }
    }
    
    /**
     * Puts the code in a 219 bean's extras under resultCode. On success, the module's reply is
     * cast to String and passed on as the token.
     */
    private void sendResultCode(int authState) {
        Bundle params = new Bundle();
        params.putInt("resultCode", authState);
        ICommunication cc = ModuleManager.getInstance().getPassportModule();
        PassportExBean cbd = PassportExBean.obtain(219);
        cbd.extras2 = params;
        cc.sendDataToModule(cbd, new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                sendAuthTokenToModule((String) data);
            }
        });
    }
    
    /**
     * Type 6 confirmation. On failure it shows the error text when the callback gave a String, or
     * an empty message otherwise, and the page stays open. On success it shows a toast and leaves
     * through exitToWelcome.
     */
    private void confirmAuthorization(String callKey) {
        showProgressMessage("");
        DeviceAuthHelper.scanAccountGuard(callKey, new Callback() {
            @Override public void onFail(Object data) {
                dismissLoading();
                if (data instanceof String) {
                    showErrorDialog((String) data);
                } else {
                    showErrorDialog("");
                }
            }
            @Override public void onSuccess(Object data) {
                dismissLoading();
                ToastUtils2.showToastRes(AppContext.getContext(), R.string.psdk_auth_ok);
                exitToWelcome();
            }
        });
    }
    
    /**
     * Type 5 confirmation, run without a progress indicator. Success finishes, and a failure
     * message finishes once its dialog is dismissed. A network error only shows a toast, so the
     * user can press confirm again.
     */
    private void confirmLoginSession(String callKey) {
        DeviceAuthHelper.requestVerificationWithListener(callKey,
                new AccountCallback() {
            @Override
            public void onFailWithMessage(String code, final String msg) {
                PassportDialogs.showErrorDialogWithTracking(AuthorizationActivity.this, msg, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        finish();
                    }
                });
            }

            @Override public void onSuccess() {
                finish();
            }

            @Override
            public void onNetworkError() {
                ToastUtils2.showToastRes(AppContext.getContext(),R.string.psdk_net_err);
            }
        });
    }
    
    /**
     * Type 6 check run from onCreate. Success with an empty message keeps the page and refreshes
     * the icon, while a non-empty message shows the frequent-operation dialog. Failure always
     * shows that dialog, with null text when the error is not a String, and dismissing it leaves
     * through exitToWelcome.
     */
    private void refreshDeviceLogin(String callKey) {
        showProgressMessage("");
        DeviceAuthHelper.requestDeviceCheck(callKey, new Callback<String>() {
            @Override public void onSuccess(String msg) {
                dismissLoading();
                refreshDeviceIcon();
                if (!StringUtils2.isEmpty(msg)) {
                    showFrequentOperationDialog(msg);
                }
            }

            @Override public void onFail(Object error) {
                dismissLoading();
                String message = null;
                if (error instanceof String) {
                    message = (String) error;
                }
                showFrequentOperationDialog(message);
            }
        });
    }
    
    /**
     * Builds the type-3 page for the package named by callSource and returns false only when that
     * package is not found. The label comes from the package manager. The icon URL comes from the
     * registry map, or from queryCallerInfo when the map has no entry; without a non-empty URL the
     * phone drawable is used.
     */
    private boolean loadCallerInfo(String callSource) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = this.getPackageManager().getApplicationInfo(callSource, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogBuffer.logFormat("AccountBaseActivity", "getPackageManager().getApplicationInfo:%s", e.getMessage());
        }
        if (appInfo != null) {
            CharSequence appName = appInfo.loadLabel(this.getPackageManager());
            CallerInfo caller = AuthAppRegistry.getCallerMap().get(callSource);
            Uri iconUrl = null;
            if (caller != null && !TextUtils.isEmpty(caller.iconUrl)) {
                iconUrl = Uri.parse(caller.iconUrl);
            }
            // The query runs only when the map lacks callSource, so a map entry with an empty URL
            // is not queried again.
            if (caller == null) {
                caller = AuthAppRegistry.queryCallerInfo(callSource);
                if (caller != null && !TextUtils.isEmpty(caller.iconUrl)) {
                    iconUrl = Uri.parse(caller.iconUrl);
                }
            }
                PassportLog.log("AccountBaseActivity", "call app name: " + appName + " icon is : " + iconUrl);
                initPassportConfig();
                if (iconUrl != null)
                    iconView.setImageURI(iconUrl);
                else
                    iconView.setImageResource(R.drawable.psdk_login_authorization_phone);
                nameView.setText(appName);
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Passes the token to the module in a 216 bean, under the key token. Success sets RESULT_OK,
     * broadcasts the close action and finishes. A String failure shows a one-button dialog and
     * keeps the page; any other failure shows a network toast.
     */
    private void sendAuthTokenToModule(String token) {
        showProgressMessage(getString(R.string.psdk_loading_login));
        Bundle params = new Bundle();
        params.putString("token", token);
        ICommunication cc = ModuleManager.getInstance().getPassportModule();
        PassportExBean cbd = PassportExBean.obtain(216);
        cbd.extras2 = params;
        cc.sendDataToModule(cbd, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // Both callbacks return early once the activity is finishing, so no dialog or
                // toast is attached to a closing window.
                if (isFinishing()) return;
                dismissLoading();
                ToastUtils2.showToastRes(AuthorizationActivity.this, R.string.psdk_auth_ok);
                setResult(Activity.RESULT_OK);
                sendCloseBroadcast();
                finish();
            }

            @Override
            public void onFail(Object data) {
                if (isFinishing()) return;
                dismissLoading();
                if (data instanceof String) {
                    GeneralAlertDialog.Builder<OneButtonAlertDialog, BaseAlertDialog.BaseAlertBuilder<OneButtonAlertDialog>> builder =
                            new OneButtonAlertDialog.OneButtonAlertBuilder(AuthorizationActivity.this);
                    builder.setMessage((String)data)
                            .setPositiveButton(R.string.psdk_btn_OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setCanceledOnTouchOutside(false)
                            .show();
                } else {
                    ToastUtils2.showToastRes(AuthorizationActivity.this, R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    /**
     * Uses the same callback as requestNewToken, so a refreshed token leaves the page through
     * finishWithToken as well.
     */
    private void refreshAccessToken(String refreshToken) {
        PassportExtraApi.refreshTokenForLotteryH5Page2(refreshToken, new LoginResultCallback());
    }

    /**
     * Returns the token to the starting activity in the result intent under token with RESULT_OK,
     * then finishes.
     */
    private void finishWithToken(String token) {
        dismissLoading();
        ToastUtils2.showToastRes(AuthorizationActivity.this, R.string.psdk_auth_ok);
        Intent data = new Intent();
        data.putExtra("token", token);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void showErrorDialog(String message) {
        PassportDialogs.showErrorDialogWithTracking(this, message, null);
    }

    /**
     * Dismissal leaves through exitToWelcome, so the activity closes however the dialog is closed.
     */
    private void showFrequentOperationDialog(String message) {
        ConfirmDialog.showOkDialog(this, getString(R.string.psdk_frequent_operation_tip), message, new DialogInterface.OnDismissListener(){
            @Override public void onDismiss(DialogInterface dialog) {
                exitToWelcome();
            }
        });
    }
    
    /**
     * Cancel reports the refusal for the current type and finishes. OK first records authCall on
     * LoginManager, which onDestroy clears again, and then dispatches by callType.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_authorization_cancel) {
            notifyModuleCancel();
            if (callType == 3) {
                // report cancellation with an empty token
                InterflowHelper.sendZalvofenToken(this, null);
            } else if (callType == 0) {
                PingbackSender.sendPingback("psprt_cncl", getPageTag());
            } else if (callType == 4) {
                PingbackSender.sendPingback("lottery_no", getPageTag());
            }
            finish();

        } else if (id == R.id.tv_authorization_ok) {
            if (authCall != null) {
                LoginManager.getInstance().setAuthorizationCall(authCall);
            }
            if (callType == 0) {
                PingbackSender.sendPingback("qr_login_confirm", getPageTag());
            }
            if (callType == 3) {
                // Stores callSource under record index 1, the value onCreate compares on a later
                // pre-checked type-3 call, so the same caller then skips this page. The opt key is
                // then requested with showCallerInfo false, so a failure only shows a toast and
                // keeps the page.
                PassportPrefs.addPackageRecord(callSource, 1);
                PingbackSender.sendPingback("sso_login_btn", getPageTag());
                authorizeDevice(false, "");
            } else if (callType == 4) {
                PingbackSender.sendPingback("lottery_yes", getPageTag());
                loginWithStoredToken();
            } else if (callType == 5) {
                confirmLoginSession(callKey);
            } else if (callType == 6) {
                confirmAuthorization(callKey);
            } else {
                // Types 0, 1 and 2 end up here.
                finishWithCancel();
            }
        }
    }

    /**
     * Clearing the call on LoginManager keeps a finished request from remaining set after the page
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogBuffer.log("AccountBaseActivity", " onDestroy");
        LoginManager.getInstance().setAuthorizationCall(null);
    }

    /**
     * Back key handling. Types 6 and 3 leave by themselves and consume the event. Other types send
     * their pingbacks and fall through to the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            notifyModuleCancel();
            if (callType == 6) {
                exitToWelcome();
                return true;
            }
            if (callType == 0
                    || callType == 3) {
                PingbackSender.sendPingback("psprt_back", getPageTag());
            }
            if (callType == 3) {
                // report cancellation with an empty token
                InterflowHelper.sendZalvofenToken(this, null);
                finish();
                return true;
            } else if (callType == 4) {
                PingbackSender.sendPingback("lottery_back", getPageTag());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the page-view pingback for types 0 and 3 on every start, so it fires again when the
     * user returns to the page.
     */
    @Override
    protected void onStart () {
        super.onStart();
        if (callType == 0
                || callType == 3) {
            PingbackSender.sendPingback(getPageTag());
        }
    }

    /**
     * Tag shared by all pingbacks on this page. Types 1, 2, 5 and 6, and any other value, fall
     * through to authorization_login.
     */
    @Override
    public String getPageTag() {
        if (callType == 0) {
            return "qr_login_confirm";
        }
        if (callType == 3) {
            return "sso_login";
        }
        if (callType == 4) {
            return "lottery_accredit";
        }
        return "authorization_login";
    }

    /**
     * Requests an opt key. On success the key is sent to the calling app through sendZalvofenToken
     * and the activity finishes. On failure, showCallerInfo true builds the caller page from
     * callSource and finishes if that package is missing. With false, it only shows the error
     * toast and leaves the page as it is.
     */
    private void authorizeDevice(final boolean showCallerInfo, final String callSource) {
        showProgressMessage(getString(R.string.psdk_loading_wait));

        InterflowHelper.generateOptKey(new GetTokenCallback() {
            @Override
            public void onSuccess(String optKey) {
                dismissLoading();
                InterflowHelper.sendZalvofenToken(AuthorizationActivity.this, optKey);
                finish();
            }

            @Override
            public void onFail() {
                dismissLoading();
                if (showCallerInfo) {
                    if (!loadCallerInfo(callSource)) {
                        finish();
                    }
                } else {
                    ToastUtils2.showToast(AuthorizationActivity.this, AuthorizationActivity.this.getString(R.string.psdk_auth_err));
                }
            }
        });
    }
}
