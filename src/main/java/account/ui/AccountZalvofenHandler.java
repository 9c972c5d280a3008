/*
 * Turns incoming account intents into authorization steps and supplies page registration and exit
 * handling for the account activity. checkZalvofen and handleLoginIntent each return RESULT_FINISH
 * when they act at once, RESULT_PENDING when they register a LoginCallbackAdapter with
 * LoginManager because the user is signed out, and RESULT_NOT_HANDLED otherwise. A signed-in
 * /login link stores its AuthorizationCall on LoginManager, and onAuthorizationResult reads that
 * call back and clears it. The loginFlow flag set by handleLoginIntent decides whether
 * finishToHome checks for an otherwise empty task and opens the home page.
 */
package account.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import account.editinfo.ui.EditNicknameFragment;
import account.editinfo.ui.PhoneEditInfoFragment;
import app.account.setting.OnlineDeviceDetailFragment;
import app.account.setting.OnlineDeviceFragment;
import app.account.setting.PhoneAccountSettingsFragment;
import app.account.setting.PhoneNumberPage;
import app.account.setting.PhonePrimaryDeviceFragment;
import app.account.setting.SecurityCenterPage;
import app.login.impl.ZalvofenHandler;
import ui.account.changephone.ChangePhoneFragment;
import ui.account.verifyphone.VerifyPhoneNumFragment;
import ui.account.youthappeal.YouthAppealFragment;
import ui.account.youthappeal.YouthVerifyPage;

import com.iqiyi.passportsdk.zalvofen.core.LoginUISession;
import com.iqiyi.passportsdk.login.AuthorizationCall;
import com.iqiyi.passportsdk.login.LoginCallbackAdapter;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfoNew;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;

import java.lang.ref.WeakReference;
import java.util.List;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.zalvofen.AuthorizationActivity;

public class AccountZalvofenHandler extends ZalvofenHandler{

    public AccountZalvofenHandler(PhoneAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public int checkZalvofen(Intent intent) {
        // parseFromIntent fills the LoginUISession singleton from the intent, and only a
        // successful parse makes this an authorization request; the task reads packageName,
        // agentType and needCheckIqiyiAuth from that same session at the moment execute runs.
        if (LoginUISession.getInstance().parseFromIntent(intent)) {
            LoginCallbackAdapter task = new AuthorizationLaunchTask();
            if (AppContext.isLogin()) {
                // Signed in: the authorization screen is started right away and this activity
                // closes without a transition animation.
                task.execute();
                activity.finishWithTransition(0, 0);
                return RESULT_FINISH;
            } else {
                // Signed out: the task is handed to LoginManager as a callback rather than run
                // now, and RESULT_PENDING reports that nothing has been started yet.
                LoginManager.getInstance().addCallback(task);
                return RESULT_PENDING;
            }
        }
        return RESULT_NOT_HANDLED;
    }

    /**
     * Static, so while it waits in LoginManager it holds no reference to the handler or its
     * activity; execute copies the session values into a call of type 3 and opens
     * AuthorizationActivity with it.
     */
    private static class AuthorizationLaunchTask extends LoginCallbackAdapter {
        @Override
        public void execute() {
            AuthorizationCall call = new AuthorizationCall();
            call.callType = 3;
            call.callSource = LoginUISession.getInstance().packageName;
            call.agentType = LoginUISession.getInstance().agentType;
            call.needPreCheck = LoginUISession.getInstance().needCheckIqiyiAuth;

            Intent intent = new Intent();
            // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set:
            // Android requires that flag when starting an activity outside an activity context.
            intent.setClassName(AppContext.getContext().getPackageName(), AuthorizationActivity.class.getName());
            intent.putExtra("INTENT_LOGINCALL", call);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(intent);
        }
    }

    @Override
    public int handleLoginIntent(Intent intent) {
        // Example: a link with path /login and a cburl parameter reaches one of the two branches
        // below; /login without cburl only sets loginFlow and returns RESULT_NOT_HANDLED, and any
        // other path leaves loginFlow untouched.
        Uri data = intent.getData();
        if (data != null && "/login".equals(data.getPath())) {
            loginFlow = true;
            String cburl = data.getQueryParameter("cburl");
            if (!TextUtils.isEmpty(cburl)) {
                if (AppContext.isLogin()) {
                    // 已经登录
                    AuthorizationCall call = new AuthorizationCall();
                    call.callType = 1;
                    call.callData = cburl;
                    // The call is also kept on LoginManager because onAuthorizationResult reads it
                    // from there, not from the result intent.
                    LoginManager.getInstance().setAuthorizationCall(call);

                    Intent authorizationIntent = new Intent(
                            activity, AuthorizationActivity.class);
                    authorizationIntent.putExtra(
                            "INTENT_LOGINCALL", call);
                    // The outcome comes back through onAuthorizationResult under
                    // REQUEST_AUTHORIZATION.
                    activity.startActivityForResult(
                            authorizationIntent, REQUEST_AUTHORIZATION);
                    return RESULT_FINISH;
                } else {
                    // 未登录
                    LoginCallbackAdapter task = new CallbackLoginTask(cburl);
                    LoginManager.getInstance().addCallback(task);
                    return RESULT_PENDING;
                }
            }
        }
        return RESULT_NOT_HANDLED;
    }

    /**
     * Holds the cburl of a signed-out /login link; execute saves a router state with action
     * webview, a null title and cburl as url, the same bundle onAuthorizationResult builds.
     */
    private static class CallbackLoginTask extends LoginCallbackAdapter {
        private String cburl;

        public CallbackLoginTask(String cburl) {
            super();
            this.cburl = cburl;
        }

        @Override
        public void execute() {
            Bundle bundle = new Bundle();
            bundle.putString("action", "webview");
            bundle.putString("title", null);
            bundle.putString("url", cburl);
            AppContext.getRouter().saveState(bundle);
        }
    }

    @Override
    public void openPrimaryDevice() {
        // The weak reference is dereferenced immediately, so this passes the activity itself,
        // which must be a PUIPageActivity for the cast to succeed.
        PhonePrimaryDeviceFragment.launch((PUIPageActivity) new WeakReference<>(
                activity).get());
    }

    @Override
    public void openPhoneNumber() {
        // Prefills the phone page with the stored area code and number and passes
        // page_action_vcode 4; PHONENUMBER is bound to PhoneNumberPage in registerPages.
        Bundle bundle = new Bundle();
        bundle.putString("areaCode", PassportAccountInfo.getAreaCode());
        bundle.putString("phoneNumber", PassportAccountInfo.getUserPhone());
        bundle.putInt("page_action_vcode", 4);
        activity.showPage(UiId.PHONENUMBER.ordinal(), bundle);
    }

    @Override
    public void onAuthorizationResult(int requestCode, int resultCode,
                                      Intent data) {
        // Any other result code or request code is ignored, leaving the stored call in
        // LoginManager and the activity open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_AUTHORIZATION) {
                AuthorizationCall call = LoginManager.getInstance().getAuthorizationCall();
                // A null call or another callType skips the webview route, but the call is still
                // cleared and the activity finished.
                if (call != null && call.callType == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "webview");
                    bundle.putString("title", null);
                    bundle.putString("url", call.callData);
                    AppContext.getRouter().saveState(bundle);
                }
                LoginManager.getInstance().setAuthorizationCall((AuthorizationCall) null);
                activity.finishWithTransition(0, 0);
            }
        }
    }

    @Override
    public void registerPages() {
        // Each UiId ordinal is bound to the page class shown for it; the nickname and self-intro
        // ids both map to EditNicknameFragment.
        activity.showPageClass(UiId.UNDERLOGIN.ordinal(), PhoneAccountSettingsFragment.class);
        activity.showPageClass(UiId.PRIMARYDEVICE.ordinal(), PhonePrimaryDeviceFragment.class);
        activity.showPageClass(UiId.PHONENUMBER.ordinal(), PhoneNumberPage.class);
        activity.showPageClass(
                UiId.EDIT_PERSONAL_INFO.ordinal(), PhoneEditInfoFragment.class);
        activity.showPageClass(
                UiId.EDIT_NICKNAME_INFO_PAGE.ordinal(),
                EditNicknameFragment.class);
        activity.showPageClass(
                UiId.EDIT_SELFINTRO_PAGE.ordinal(),
                EditNicknameFragment.class);
        activity.showPageClass(
                UiId.CHANGE_PHONE.ordinal(),
                ChangePhoneFragment.class);
        activity.showPageClass(
                UiId.ONLINE_DEVICE.ordinal(),
                OnlineDeviceFragment.class);
        activity.showPageClass(
                UiId.ONLINE_DETAIL.ordinal(),
                OnlineDeviceDetailFragment.class
        );
        activity.showPageClass(
                UiId.VERIFY_PHONE_NUM.ordinal(),
                VerifyPhoneNumFragment.class
        );
        activity.showPageClass(
                UiId.YOUTH_APPEAL_PAGE.ordinal(),
                YouthAppealFragment.class
        );
        activity.showPageClass(
                UiId.YOUTH_VERIFY_PAGE.ordinal(),
                YouthVerifyPage.class
        );
        activity.showPageClass(
                UiId.SECURITY_CENTER.ordinal(),
                SecurityCenterPage.class
        );
    }

    @Override
    public void finishToHome() {

        // Only activities entered through a /login deep link check whether they are the last one
        // left in their task.
        if(loginFlow) {

            ActivityManager mAm = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
            // 查询最多 99 个正在运行的任务
            List<ActivityManager.RunningTaskInfo> mRunningTasks = mAm.getRunningTasks(99);
            for (ActivityManager.RunningTaskInfo runningTaskInfo : mRunningTasks) {
                if (runningTaskInfo.id == activity.getTaskId()) {
                    // 当前任务只剩本页面时打开首页
                    if (runningTaskInfo.numActivities == 1) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("qiyimobile://self/res.madeindexpage"));
                        // The home page is resolved by its data URI alone and restricted to this
                        // app's package.
                        intent.setPackage(activity.getPackageName());
                        activity.startActivity(intent);
                    }
                    break;
                }
            }
        }
        // Runs on every exit, clearing cached device info whether or not a login flow was active.
        MdeviceCache.getInstance().setMdeviceInfo((MdeviceInfoNew) null);
    }
}
