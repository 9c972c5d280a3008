/*
 * Runs a third-party account login inside a web view, with the account type taken from the
 * activity's extra data; without a type the activity is closed. onViewCreated builds the title,
 * sends the page-show pingback and hands the shared callback to the web view before starting the
 * login, so the callback is in place first. The callback turns each outcome the web view reports
 * into dialogs, pingbacks, page switches or a follow-up login request, and dismisses the progress
 * shown by onLoginStart. The QR-scan flag copied from the type in onViewCreated steers what
 * happens after a successful login.
 */
package login.sns;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.SNSType;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyWebView;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.PsdkSwitchLoginHelper;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import com.iqiyi.pui.login.BaseLoginPage;
import com.iqiyi.pui.login.finger.FingerLoginHelper;

import app.account.primarydevice.PrimaryDeviceController;
import app.login.dialog.ConfirmDialog;
import passport.ui.dialog.PassportDialogs;
import passport.ui.dialog2.ViewUtils2;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.android.video.ui.account.helper.PassportHelper;

public class SnsLoginUI extends BaseLoginPage {
    
    /**
     * Set once in onViewCreated, and every callback reads its login_type. onViewCreated finishes
     * the activity before the login starts if it stays null.
     */
    private SNSType snsType;   
    private ThirdpartyWebView webView;
    private boolean qrScanType;
    
    /**
     * A single instance handed to the web view; every outcome except the start first dismisses the
     * loading message shown by onLoginStart.
     */
    private final ThirdpartyLoginCallback callback = new ThirdpartyLoginCallback() {

        @Override
        public void onLoginStart() {
            activity.showProgressMessage(activity.getString(R.string.psdk_loading_login));
        }
        
        @Override
        @SuppressLint("StringFormatInvalid")
        public void onSuccess() {
            activity.dismissLoading();
            // Records the login type as the last login way and, as a string, as the last login
            // source.
            PassportAccountInfo.setLastLoginWay(snsType.login_type);
            LoginPingback2.saveLastLoginSource(String.valueOf(snsType.login_type));
           
            // Sends a success event for each login type that has a case; other types send none.
            switch (snsType.login_type) {
            case 5://zfb
                PingbackSender.sendEvent("mba3rdlgnok_zfb");
                break;
            case 4://QQ
                PingbackSender.sendEvent("mba3rdlgnok_QQ");
                break;
            case 2:
                PingbackSender.sendEvent("mba3rdlgnok_wb");
                break;
            case 28://FB
                PingbackSender.sendEvent("mba3rdlgnok_fb");
                break;
            case 32://GOOGLE
                PingbackSender.sendEvent("mba3rdlgnok_gg");
                break;
                case 38:
                    PingbackSender.sendEvent("pssdkhf-otappbtn rpage");
                    break;
            }

            ToastUtils2.showToast(activity, activity.getString(R.string.psdk_sns_login_success,
                    activity.getString(PassportHelper.getSnsTitleRes(snsType.login_type))));
            // QR logins, bind mode 1, or an account with no bound phone skip the bind page. With
            // the switch-login helper on, the activity just finishes; otherwise startLoginRequest
            // continues. Every other case opens the bind-phone page.
            if (isQrScanType() || VipUtils.getSnsBindMode() == 1 || !PassportHelper.isSnsBound()) {
                if(PsdkSwitchLoginHelper.Companion.isSwitchOn()) {
                    activity.finish();
                }else {
                    startLoginRequest();
                }
                return;
            }
            activity.showPageWithFlag(UiId.BIND_PHONE_NUMBER.ordinal(), true, null);
        }

        @Override
        @SuppressLint("StringFormatInvalid")
        public void onFailed(String code, String msg) {
            activity.dismissLoading();
            String errMsg = msg;
            // An empty message is replaced by the generic failure text formatted with the account
            // type's title; the user is then sent to phone login.
            if (StringUtils2.isEmpty(msg)) {
                errMsg = activity.getString(R.string.psdk_sns_login_fail, activity.getString(PassportHelper.getSnsTitleRes(snsType.login_type)));
            }
            ToastUtils2.showToast(activity, errMsg);
            activity.switchPage(UiId.LOGIN_PHONE.ordinal());
        }

        @Override
        public void onPrimaryDeviceError(String code, String msg) {
            activity.dismissLoading();
            new PrimaryDeviceController(activity).handleCode(code, msg);
        }

        @Override
        public void onNewDevice() {
            activity.dismissLoading();
            PassportHelper.showNewDeviceDialog(activity, getStatPageName());
        }

        @Override
        public void onShowError(String code, String msg) {
            activity.dismissLoading();
            PassportDialogs.showErrorDialog(activity, msg, null);
        }

        @Override
        public void onNewDeviceH5() {
            activity.dismissLoading();
            activity.switchPage(UiId.VERIFY_DEVICE_H5.ordinal());
        }

        @Override
        public void onNeedRegister(String code, String msg) {
            activity.dismissLoading();
            ConfirmDialog.showRegisterDialog(activity);
        }

        @Override
        public void onVerifyPhone() {
            // Unlike the other callbacks this one checks isAdded, then flags a third-party
            // verification without direct login before opening the phone verification entrance.
            if (!isAdded()) {
                return;
            }
            activity.dismissLoading();
            LoginManager.getInstance().setThirdpartyVerify(true);
            LoginManager.getInstance().setDirectLogin(false);
            activity.switchPage(UiId.VERIFICATION_PHONE_ENTRANCE.ordinal());
        }

        @Override
        public void onLoginProtect(String data) {
            activity.dismissLoading();
            PassportHelper.showLoginProtectDialog(activity, data, getStatPageName());
        }
    };

    @Override
    protected void onCancelLogin() {
        FingerLoginHelper.guideFingerLogin(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_sns_webview;
    }
    
    public void initTitleBar() {
        TextView topBack = (TextView) contentView.findViewById(R.id.phoneTopMyAccountBack);
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra data is set to false before back handling, replacing the type object
                // that onViewCreated read.
                activity.setExtraData(false);
                activity.onBackKey();
                
            }
        });
        TextView tvTitle = (TextView) contentView.findViewById(R.id.phoneTitle);
        tvTitle.setText(activity.getString(PassportHelper.getSnsTitleRes(snsType.login_type)));
    }
    
    public void setQrScanType(boolean qrScanType) {
        this.qrScanType = qrScanType;
    }
    
    public boolean isQrScanType() {
        return qrScanType;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
        Object data = activity.getExtraData();
        // Only an SNSType extra is accepted; anything else leaves snsType null and closes the
        // activity.
        if (data instanceof SNSType) {
            snsType = (SNSType) data;
        }
        if(null == snsType){
            activity.finish();
            return;
        }
 
        initTitleBar();
        String rpage = PsdkNetUtils.getRpage(snsType.login_type);
        PingbackSender.sendPageShow(getStatPageName(), rpage);
        webView = (ThirdpartyWebView) contentView.findViewById(R.id.thirdpartyWebView);
        webView.setThirdpartyLoginCallback(callback);
        // The flag is stored before startLogin so onSuccess can read it when the login completes.
        setQrScanType(snsType.isQrScanType);
        webView.startLogin(snsType.login_type, isQrScanType());
        ViewUtils2.applyAll(activity);
        // Resets the session login type to 0 once the web login has been started.
        UserSession.getInstance().setLoginType(0);
    }

    @Override
    protected String getPageName() {
        return "";
    }
    @Override
    protected String getStatPageName() {
        return "";
    }
}
