/*
 * Base activity for the account screens. On create it applies the passport theme colors and builds
 * a page helper and a presenter through the lite-account proxy, and it clears both on destroy. It
 * owns one reusable progress dialog, which the showProgress family shows and dismissLoading
 * closes. It also runs a single-permission request flow whose state is kept between
 * requestPermission and onRequestPermissionsResult. dispatchAction maps numeric actions to methods
 * that open pages through DialogUtils, and several of them also finish this activity. The empty
 * page hooks are left for subclasses.
 */
package org.velreren.android.video.ui.account.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.iqiyi.passportsdk.page.PassportPageHelper;
import com.iqiyi.passportsdk.page.PassportPresenter;
import com.iqiyi.passportsdk.config.DarkColors;
import com.iqiyi.passportsdk.config.LightColors;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.PsdkSwitchLoginHelper;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.baseui.R;

import account.lite.LiteAccountDelegate;
import account.lite.LiteAccountProxy;
import passport.ui.dialog.CheckingDialog;
import app.smslogin.BaseAccountFragment;
import passport.ui.common.util.DialogUtils;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.basecore.widget.dialog.LoadingDialog;

public class PBActivity extends FragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Built in onCreate and cleared in onDestroy, so it is null outside that span.
     */
    protected PassportPageHelper passportBridge;
    /**
     * Created from passportBridge, so it is also null before onCreate and after onDestroy.
     */
    protected PassportPresenter pageHandler;

    /**
     * 标记申请权限之前是否需要提示用户权限作用
     */
    private boolean showRationale;
    /**
     * 权限申请结果回调
     */
    public interface PermissionCallback {
        void onPermissionResult(String permission, boolean granted, boolean requested);

        /**
         * Called instead of onPermissionResult when access is denied and the system would not show
         * a rationale now.
         */
        void onPermissionDenied(boolean showRationale, boolean showRationaleNow);
    }

    /**
     * 加载进度对话框
     */
    private CheckingDialog progressDialog;

    /**
     * Only stored and returned here: setLoadingDialog sets it and dismissLoadingDialog dismisses
     * it.
     */
    private BaseAccountFragment loadingDialog;

    /**
     * 当前申请的权限
     */
    private String pendingPermission;
    /**
     * Stored by requestPermission, and each new request replaces the previous callback.
     */
    private PermissionCallback permissionCallback;

    /**
     * 初始化Passport的主题配色
     */
    private void initPassportConfig() {
        // Colors from the UI config take precedence. Only when they are null does the system
        // dark-mode setting choose the dark or light defaults.
        LightColors colors = AppContext.getInstance().getUiConfig().getThemeColors();

        if(colors != null){
            ThemeManager.getInstance().setColors(colors);
        } else {
            boolean darkTheme = StringUtils2.isDarkModeEnabled(this);

            if(darkTheme){
                colors = new DarkColors();
            } else {
                colors = new LightColors();
            }

            ThemeManager.getInstance().setColors(colors);
        }
    }

    /**
     * @return true 当前页面可以展示对话框
     */
    private boolean canShowDialog() {
        // The dialog methods return early when the activity is no longer alive, so nothing is
        // shown or dismissed on a finishing screen.
        return StringUtils2.isActivityAlive(this);
    }

    public void handleBack() {
        if (AppContext.isHelperShowing()) {
            LoginManager.getInstance().dismissHelper();
        }

        // A degraded login or switch-login mode closes the screen directly, without involving the
        // presenter.
        if (isDegraded() || PsdkSwitchLoginHelper.Companion.isSwitchOn()) {
            finish();
            return;
        }
        PassportPresenter presenter = getPageHandler();
        if (presenter != null) {
            // The progress dialog stays up while the presenter exits the page. Without a
            // presenter, the activity simply finishes.
            showProgressMessage(getString(R.string.psdk_loading_wait));
            presenter.exitPage();
        } else {
            finish();
        }
    }

    public void dismissLoading() {
        if (!canShowDialog()) {
            return;
        }
        // Nulling the reference after dismissal makes the next showProgress create a fresh dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void dismissLoadingDialog() {
        BaseAccountFragment fragment = getLoadingDialog();
        if(fragment != null) {
            fragment.dismiss();
        }
    }

    /** The progress dialog on screen, if any. */
    public Dialog getCurrentDialog() {
        // Null after dismissLoading and before the first showProgress.
        return progressDialog;
    }

    /** The caller opened this screen without the profile step ("key_improve_selfinfo" false). */
    public boolean shouldSkipGuide() {
        // A missing extra counts as true, so the guide is skipped only when the caller passed
        // false explicitly.
        return !StringUtils2.getBooleanExtraOr(getIntent(), "key_improve_selfinfo", true);
    }

    /** Nothing is left for the profile guide: nickname and avatar are both set. */
    public boolean isGuideDone() {
        return !PassportPrefs.isNickIncomplete() && !PassportPrefs.isIconIncomplete();
    }

    /** The login is done: the passport screen closes. */
    public void finishLogin() {
        finish();
    }

    public BaseAccountFragment getLoadingDialog() {
        return loadingDialog;
    }


    public PassportPresenter getPageHandler() {
        return pageHandler;
    }

    public boolean isDegraded() {
        return AppContext.getCurrentUser().getLoginResponse().isDegrade;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to the lite-account proxy after the framework has handled it.
        LiteAccountProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPassportConfig();
        LiteAccountDelegate helper = LiteAccountProxy.getInstance();
        // The page config must exist first, because the presenter is created from it.
        passportBridge = helper.getPageConfig(this);
        pageHandler = helper.createAccountHelper(passportBridge);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        passportBridge = null;
        pageHandler = null;
    }

    /**
     * 权限申请结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission and its grant result are considered. Nothing is reported
        // unless a callback is stored and both arrays are non-empty.
        if(permissionCallback != null && permissions != null && permissions.length > 0 && grantResults != null && grantResults.length > 0) {
            boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // Reads the rationale for pendingPermission, which requestPermission set, not for the
            // entry in the permissions array.
            boolean showRationaleNow = ActivityCompat.shouldShowRequestPermissionRationale(this, pendingPermission);
            // If denied while showRationaleNow is true, the callback gets
            // onPermissionResult(permission, false, true). If denied while it is false, it gets
            // onPermissionDenied with the rationale flag captured before the request, and false.
            if(!granted && !showRationaleNow) {
                // 未授权且当前不再提示权限作用
                permissionCallback.onPermissionDenied(showRationale, showRationaleNow);
            } else {
                permissionCallback.onPermissionResult(permissions[0], granted, true);
            }
        }
    }

    public void openLiteAccountAndFinish() {
        LiteAccountActivity.start(this, 10);
        // Closes this screen after starting the lite account screen, so it does not remain open
        // behind it.
        finish();
    }

    public void dispatchAction(int action, boolean fromSmsLogin, boolean useSecurity, Bundle bundle) {
        // Action codes not listed do nothing. 6003, 6005, 6008 and 6009 go to hooks that are empty
        // here and act only when a subclass overrides them.
        switch (action) {
            case 6000:
                // Actions 6000, 6001, 6101, 6102 and 6104 also finish this activity through their
                // handlers.
                this.routeCode16(action, fromSmsLogin, useSecurity, bundle);
                break;
            case 6001:
                this.startCode9(action, fromSmsLogin, useSecurity, bundle);
                break;
            case 6003:
                this.showVerifySmsCodePage(fromSmsLogin, useSecurity, bundle);
                break;
            case 6005:
                this.showPrimaryDevicePage(fromSmsLogin, useSecurity, bundle);
                break;
            case 6006:
                this.startCode2(fromSmsLogin, useSecurity, bundle);
                break;
            case 6007:
                this.startCodeMinus2(fromSmsLogin, useSecurity, bundle);
                break;
            case 6008:
                this.showSettingPwdPage(fromSmsLogin, useSecurity, bundle);
                break;
            case 6009:
                this.showInspectSafePage(fromSmsLogin, useSecurity, bundle);
                break;
            case 6100:
                this.startCode44(fromSmsLogin, useSecurity, bundle);
                break;
            case 6101:
                this.setPrimaryDevice(fromSmsLogin, useSecurity, bundle);
                break;
            case 6102:
                this.openLiteAccountAndFinish();
                break;
            case 6103:
                this.startCode26(fromSmsLogin, useSecurity, bundle);
                break;
            case 6104:
                this.openLiteAccount(bundle);
                break;
            case 6105:
                this.startCode61(fromSmsLogin, useSecurity, bundle);
                break;
            case 6106:
                this.startCode41(fromSmsLogin, useSecurity, bundle);
        }

    }

    /**
     * start code 2
     *
     * @param bundle       携带参数
     */
    public void startCode2(boolean fromSmsLogin, boolean useSecurity, Bundle bundle) {
        DialogUtils.openPage(this, 2, bundle);
    }

    /**
     * start code -2
     *
     * @param bundle       携带参数
     */
    public void startCodeMinus2(boolean fromSmsLogin, boolean useSecurity, Bundle bundle) {
        DialogUtils.openPage(this, -2, bundle);
    }

    /**
     * start code 41
     *
     * @param bundle       携带参数
     */
    public void startCode41(boolean fromSmsLogin, boolean useSecurity, Bundle bundle) {
        DialogUtils.openPage(this, 41, bundle);
    }

    /**
     * start code 44
     *
     * @param bundle       携带参数
     */
    public void startCode44(boolean fromSmsLogin, boolean useSecurity, Bundle bundle) {
        // A default bundle with "security" true is built only when none is given. A caller's
        // bundle is passed on as is, without that key being added.
        if (bundle == null) {
            bundle = new Bundle();
            bundle.putBoolean("security", true);
        }
        DialogUtils.openPage(this, 44, bundle);
    }

    /**
     * start code 61
     *
     * @param bundle       携带参数
     */
    public void startCode61(boolean fromSmsLogin, boolean useSecurity, Bundle bundle) {
        DialogUtils.openPage(this, 61, bundle);
    }

    /**
     * start code 9
     *
     * @param bundle       携带参数
     */
    public void startCode9(int action, boolean fromSmsLogin, boolean useSecurity, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Written into the caller's bundle when one is given, overwriting any earlier value,
        // before the page opens and this activity finishes.
        bundle.putBoolean("isSetPrimaryDevice", false);
        DialogUtils.openPage(this, 9, bundle);
        finish();
    }

    /**
     * start code 16
     *
     * @param bundle       携带参数
     */
    public void routeCode16(int action, boolean fromSmsLogin, boolean useSecurity, Bundle bundle) {
        // The session flags are set before the page opens. The bundle and flag parameters are not
        // used.
        UserSession.getInstance().setAutoLogin(true);
        UserSession.getInstance().setSmsLogin(false);
        DialogUtils.openPageForResult(this,16,false,-1);
        finish();
    }

    /**
     * start code 36
     *
     * @param code         action
     * @param bundle       携带参数
     */
    public void startCode36(Context context, int code, boolean fromSmsLogin, Bundle bundle) {
        // Opens the page from the given context, not from this activity.
        DialogUtils.openPage(context, 36, bundle);
    }

    /**
     * start code 26
     *
     * @param bundle       携带参数
     */
    public void startCode26(boolean fromSmsLogin, boolean useSecurity, Bundle bundle) {
        DialogUtils.openPage(this, 26, bundle);
    }

    /**
     * open mobile verify code page
     *
     * @param phoneNumber      输入的手机号
     * @param vcode            page_action_vcode
     * @param areaCode         区号
     * @param flag             KEY_INSPECT_FLAG
     */
    public void startInspect(boolean flag, String phoneNumber, String areaCode, int vcode) {
        // Short form of startInspectWithArgs: not a second inspection, not a phone change, and an
        // empty security phone.
        startInspectWithArgs(flag, false, false, "", phoneNumber, areaCode, vcode);
    }

    /**
     * 带全部参数打开验证页面
     *
     * @param flag             KEY_INSPECT_FLAG
     * @param isMdeviceChangePhone 是否为换绑手机号
     * @param fromSecondInspect    是否来自二次验证
     * @param securityphone    securityphone
     * @param vcode            page_action_vcode
     * @param areaCode         区号
     * @param phoneNumber      输入的手机号
     */
    public void startInspectWithArgs(boolean flag, boolean fromSecondInspect, boolean isMdeviceChangePhone, String securityphone, String phoneNumber, String areaCode, int vcode) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putInt("page_action_vcode", vcode);
        bundle.putBoolean("KEY_INSPECT_FLAG", flag);
        bundle.putString("securityphone", securityphone);
        bundle.putBoolean("from_second_inspect", fromSecondInspect);
        bundle.putBoolean("isMdeviceChangePhone", isMdeviceChangePhone);
        // Routes through startCode26, so page 26 opens with this bundle.
        startCode26(false, false, bundle);
    }


    /**
     * action 6005
     *
     * @param bundle       携带参数
     */
    public void showPrimaryDevicePage(boolean fromSmsLogin, boolean useSecurity, Bundle bundle) {
    }

    /**
     * action 6008
     *
     * @param bundle       携带参数
     */
    public void showSettingPwdPage(boolean fromSmsLogin, boolean useSecurity, Bundle bundle) {
    }

    /**
     * action 6009
     *
     * @param bundle       携带参数
     */
    public void showInspectSafePage(boolean fromSmsLogin, boolean useSecurity, Bundle bundle) {
    }

    /**
     * action 6003
     *
     * @param bundle       携带参数
     */
    public void showVerifySmsCodePage(boolean fromSmsLogin, boolean useSecurity, Bundle bundle) {
    }

    /**
     * start code 29
     *
     * @param bundle       携带参数
     */
    public void setPrimaryDevice(boolean fromSmsLogin, boolean useSecurity, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Works like startCode9 but opens page 29: it marks the bundle, creating one if needed,
        // then finishes.
        bundle.putBoolean("isSetPrimaryDevice", false);
        DialogUtils.openPage(this, 29, bundle);
        finish();
    }

    /**
     * 显示加载进度面板
     */
    public void showProgress(String messageTitle, boolean cancelable) {
        if (!canShowDialog()) {
            return;
        }
        // A dialog left from an earlier call is reused, and dismissLoading nulls it so that a new
        // one is built next time.
        if (progressDialog == null) {
            progressDialog = new CheckingDialog(this);
        }
        // A dialog that is already showing is left as it is, so a second call with a new message
        // changes neither its text nor its cancelable flag.
        if (progressDialog.isShowing()) {
            return;
        }
        // An empty title falls back to the default loading text.
        if (StringUtils2.isEmpty(messageTitle)) {
            messageTitle = getString(R.string.psdk_loading_wait);
        }
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setGravity(Gravity.CENTER);
        }
        progressDialog.setMessage(messageTitle);
        progressDialog.setCancelable(cancelable);
        // Touches outside the dialog never cancel it; only the back key does, and only when
        // cancelable is true.
        progressDialog.setCanceledOnTouchOutside(false);
        if (!StringUtils2.isEmpty(messageTitle)) {
            progressDialog.setDisplayText(messageTitle);
        }

        progressDialog.show();
    }


    public void showDefaultProgress(int messageId) {
        showProgressById(messageId, true);
    }

    /**
     * 显示加载进度面板
     */
    public void showProgressById(int messageId, boolean cancelable) {
        // Checked before getString, so a dead activity does not resolve the string at all.
        if (!canShowDialog()) {
            return;
        }
        String messageTitle = getString(messageId);
        showProgress(messageTitle, cancelable);
    }

    /**
     * 显示加载进度面板
     */
    public void showProgressMessage(String messageTitle) {
        // This form always makes the dialog cancelable.
        showProgress(messageTitle, true);
    }

    /**
     * 更新进度面板状态
     */
    public void updateProgressDialog(boolean result, String message, LoadingDialog.OnResultListener listener) {
        if (!canShowDialog()) {
            return;
        }
        // Only a dialog that is already showing displays the result; otherwise this call does
        // nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.showResult(result, message, listener);
        }
    }

    public void setLoadingDialog(BaseAccountFragment loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish on this class, and on subclasses that don't override it, slides the screen
        // out to the right.
        overridePendingTransition(R.anim.psdk_slide_in_front_global, R.anim.psdk_slide_out_right_global);
    }

    public void finishWithTransition(int enterAnim, int exitAnim) {
        // Calls super.finish directly, bypassing this class's finish and its slide animation, then
        // applies the given animations. Passing 0 for both gives no animation.
        super.finish();
        //set transition.
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * 运行时请求单个权限
     *
     * @param permission  需要申请的权限.
     * @param requestCode 申请的编号(for onRequestPermissionsResult)
     * @param callback    申请结果回调
     */
    public void requestPermission(String permission, int requestCode, PermissionCallback callback) {
        // The callback is stored even when access is already granted. In that case it is called
        // right away with requested false, and no system dialog appears.
        permissionCallback = callback;
        String[] permissions = new String[]{permission};
        if(hasPermission(this, permission)) {
            // 已授权
            permissionCallback.onPermissionResult(permission, true, false);
        } else {
            pendingPermission = permission;
            // 在申请之前先标记是否需要提示用户权限作用
            showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    /**
     * 查询单个权限是否已授权
     *
     * @param context    上下文.
     * @param permission 查询的权限
     * @return true 表示已授权
     */
    public static boolean hasPermission(Context context, String permission) {
        int perm;
        boolean ret = false;
        try {
            // Checks the permission for this process's pid and uid.
            perm =  context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
            ret = perm == PackageManager.PERMISSION_GRANTED;
        } catch (Exception ex) {
            // Any exception is reported and counts as not granted.
            ErrorReporter.report(ex);
        }
        return ret;
    }

    /**
     * exit passport, and open a lite account activity.
     */
    public void openLiteAccount(Bundle bundle) {
        LiteAccountActivity.start(this, 60, bundle);
        // Unlike openLiteAccountAndFinish, this passes the caller's bundle on to the lite account
        // screen before closing this one.
        finish();
    }

    /**
     * Returns true only for the listed codes; every other value, negatives included, gives false.
     */
    public boolean isKnownCode(int code) {
        switch (code) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
            case 18:
            case 19:
            case 20:
            case 21:
            case 130:
            case 131:
            case 132:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Default that subclasses may override, as they may getPageTag, which returns an empty tag
     * here.
     */
    public boolean needsSecurityCheck() {
        return false;
    }

    public String getPageTag() {
        return "";
    }
}
