/*
 * Runs one fingerprint-login step chosen by the integer "key_action" extra, then finishes once the
 * step is done. Actions 1000 and 1003 ask the server for the fingerprint status through
 * openFingerLogin; 1001 shows the registration guide dialog; 1002 starts fingerprint login
 * directly. A failed status request and a tap on the guide's confirm button both lead to
 * handleFingerLoginClick. That method picks an enable dialog or plain registration from the stored
 * status, the last error code and whether the device can verify a finger. lastErrorCode,
 * fingerEnabled and the static isRegDirectOpen are set in onCreate and read by the later
 * callbacks.
 */
package org.velreren.android.video.ui.account.login.finger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.login.dialog.ConfirmDialog;

import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.thirdparty.finger.FingerprintHelper;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PassportSpUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.pui.login.finger.FingerLoginHelper;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.base.PBActivity;

/**
 * 指纹种子检测激活操作页面
 */
public class PassportFingerLoginActivity extends AccountBaseActivity {
    /**
     * Error code that decides the "P01102" shortcut in handleFingerLoginClick; it is loaded from
     * prefs for action 1001 and overwritten by each failed status request.
     */
    private String lastErrorCode;
    /**
     * Read from PassportPrefs in onCreate; the "P01102" shortcut to startFingerSet needs it to be
     * true.
     */
    private boolean fingerEnabled = false;
    /**
     * Static, so one value is shared by all instances and stays until the next onCreate with an
     * intent overwrites it.
     */
    private static boolean isRegDirectOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogBuffer.log("PassportFingerLoginActivity: ", "on create");
        // Any exception thrown while dispatching is logged and the activity finishes, so a bad
        // extra cannot crash the launch.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                fingerEnabled = PassportPrefs.getUseOwnFingerKeystore();
                isRegDirectOpen = intent.getBooleanExtra("KEY_IS_REG_DIRECTOPEN", false);
                // An action with no extra reads as 0, and any value other than 1000 to 1003 starts
                // no flow.
                final int action = intent.getIntExtra("key_action", 0);

                if (action == 1000) {
                    startFingerOpen(this);
                } else if (action == 1001) {
                    lastErrorCode = PassportSpUtils.getFingerErrorCode();
                    showFingerRegisterGuide(this, true);
                } else if (action == 1002) {
                    showFingerVerify(this);
                } else if (action == 1003) {
                    openFingerLogin(this, false);
                }
            } else {
                // Without an intent there is no action to run, so the activity closes at once.
                finish();
                LogBuffer.log("PassportFingerLoginActivity: ", "intent is null ,so finish");
            }
        } catch (Exception e) {
            LogBuffer.log("PassportFingerLoginActivity: ", e.getMessage());
            finish();
        }
    }

    private void startFingerOpen(final AccountBaseActivity p) {
        openFingerLogin(p, true);
    }

    private void showFingerVerify(final AccountBaseActivity p) {
        FingerLoginHelper.startFingerLogin(p, "");
    }

    private void showFingerGuide(final AccountBaseActivity p) {
        showFingerRegisterGuide(p, false);
    }

    private void showFingerLogin(final AccountBaseActivity p) {
        FingerLoginHelper.startFingerSet(p, "", null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 启动指纹页面
     * @param context   上下文对象
     * @param action    指纹页面的类型，注册、登录...
     */
    public static void launch(Context context, int action) {
        launchWithRegisterFlag(context, action, false);
    }

    /**
     * 启动指纹页面，并传入是否直接开启注册的标记
     * @param action
     * 		事件类型
     * @param isRegisterFlag
     * 		是否直接开启注册
     */
    public static void launchWithRegisterFlag(Context context, int action, boolean isRegisterFlag) {
        Intent intent = new Intent(context, PassportFingerLoginActivity.class);
        intent.putExtra("key_action", action);
        intent.putExtra("KEY_IS_REG_DIRECTOPEN", isRegisterFlag);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as an Application or a Service.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * isRegisterFlag is true for action 1000 and false for 1003; on failure it picks the guide
     * dialog (true) or handleFingerLoginClick (false).
     */
    private void openFingerLogin(final AccountBaseActivity activity, final boolean isRegisterFlag) {
        // With no usable seed there is nothing to check on the server, so the seed is reset and
        // the guide step runs without a network call.
        if (!FingerprintHelper.isSeedAvailable()) {
            FingerprintHelper.resetSeed();
            chooseFingerGuide(activity, isRegisterFlag);
            return;
        }

        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        PassportAccountApi.getInstance().requestFingerStatus(new AccountCallback() {
            @Override
            public void onFailed(String code, String msg) {
                activity.dismissLoading();
                lastErrorCode = code;
                // Only the direct-open registration path with error "P01102" may skip the guide
                // and go straight to startFingerSet, and only if fingerEnabled is set and the
                // device supports fingerprints.
                if (isRegDirectOpen && "P01102".equals(code)) {
                    if (fingerEnabled && isFingerLoginOpened()) {
                        showFingerLogin(activity);
                        return;
                    }
                }

                PassportFingerLoginActivity.this.chooseFingerGuide(activity, isRegisterFlag);
            }

            @Override
            public void onSuccess() {
                activity.dismissLoading();
                // The activity finishes before the success result is sent, so the result is
                // delivered after this page has closed.
                activity.finish();
                FingerLoginHelper.sendFingerResult((Context) activity, "FINGER_SET_RESULT_SUCCESS");
            }

            @Override
            public void onNetworkError() {
                activity.dismissLoading();
                // A network error only closes the page; no result is sent and no guide is shown.
                activity.finish();
            }
        });
    }

    private boolean isFingerLoginOpened() {
        return FingerLoginHelper.isFingerSupported();
    }

    /**
     * The second argument comes from openFingerLogin's isRegisterFlag: true shows the guide
     * dialog, false goes straight to handleFingerLoginClick.
     */
    private void chooseFingerGuide(final AccountBaseActivity activity, final boolean verifyFlag) {
        if (verifyFlag) {
            showFingerGuide(activity);
        } else {
            handleFingerLoginClick(activity);
        }
    }

    private void showFingerRegisterGuide(final AccountBaseActivity activity, final boolean isFromReigster) {
        // Clears the seed registration flag and stores the time before the dialog appears, so both
        // are set even if the user cancels.
        FingerprintHelper.setSeedRegFlag(false);
        PassportPrefs.setLastGuideFingerTime(System.currentTimeMillis());
        ConfirmDialog.showFingerprintGuideDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingbackSender.sendClick("psprt_cncl", "open_finger");
                activity.finish();
                // Only for action 1001 is the cancel broadcast to local listeners and the app's
                // finger guide flag cleared.
                if (isFromReigster) {
                    LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent("PASSPORT_FINGER_REGISTER_GUIDE_CANCEL"));
                    AppContext.setFingerGuideFlag(false);
                }
                LogBuffer.log("PassportFingerLoginActivity: ", "user cancel register finger");
            }
        },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleFingerLoginClick(activity);
                    }
                });
    }

    /**
     * The loading message is shown before the branch and is not dismissed here; the next step
     * takes over the screen.
     */
    private void handleFingerLoginClick(final AccountBaseActivity activity) {
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        PingbackSender.sendClick("open_fingerbtn", "open_finger");
        if ("P01102".equals(lastErrorCode)) {
            if (fingerEnabled && isFingerLoginOpened()) {
                showFingerLogin(activity);
                return;
            }
        }
        int status = PassportSpUtils.getFingerStatus();
        // Example: status 3 with canVerifyFinger false fails this test and also the status 0 test,
        // so it falls through to registerFinger. Status 0 with a valid seed also goes to
        // registerFinger; only status 0 with an invalid seed and a verifiable finger opens the
        // enable dialog.
        if (status == 3 && canShowDialog()) {
            showFingerVerifyDialog(activity);
            return;
        } else if (status == 0) {
            boolean isOldSeedInvalid = !(PassportAccountApi.getInstance().isSeedValid());
            boolean canShow = canShowDialog();
            if (isOldSeedInvalid && canShow) {
                showFingerVerifyDialog(activity);
            } else {
                showFingerSetup(activity);
            }
            return;
        }
        showFingerSetup(activity);
    }


    private void showFingerVerifyDialog(final AccountBaseActivity p) {
        // The activity must be a PBActivity, since the cast throws ClassCastException otherwise.
        FingerLoginHelper.enableFingerLogin((PBActivity) p, "", null, null);
    }

    private void showFingerSetup(final AccountBaseActivity p) {
        FingerLoginHelper.registerFinger(p, "");
    }

    private boolean canShowDialog() {
        return FingerprintHelper.canVerifyFinger();
    }
}
