/*
 * Turns a checked SMS code into the account step that follows it. onActionSelected picks a flow
 * from an action number, and handlePageAction continues once a code is accepted, choosing by the
 * page action it is given. Each flow calls a passport or config service with the area code, phone
 * number and token read from the PhoneVerifyHost. Its callbacks hide the loading state, report the
 * outcome through toasts, dialogs or click pingbacks, and then open another page, refresh it or
 * close it. Every callback first checks isViewAttached and does nothing once detachView has
 * cleared the host. onActivityResult passes a returned token on to the phone-change flow for
 * request code 1.
 */
package com.iqiyi.pui.verify.page;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.account.primarydevice.PrimaryDeviceController;
import passport.ui.dialog.PassportDialogs;
import app.smslogin.CountdownHandler;
import passport.ui.common.util.DialogUtils;
import app.login.impl.BridgeConfig;
import app.login.impl.PassportConfig;
import app.login.thirdparty.LoginCodeMapper;
import app.login.dialog.ConfirmDialog;
import app.account.phone.LoginFlowHelper;
import app.account.phone.TokenCallback;
import passport.ui.login.inspect.SecondInspectHelper;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.account.ChangePhoneCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.account.SmsVerifyCallback;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.multiaccount.SmsVerifyPresenter;
import com.iqiyi.passportsdk.multiaccount.AccountListData;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.passportsdk.utils.UiMessageUtils;
import com.iqiyi.pui.base.AbstractPageFragment;
import com.iqiyi.pui.login.finger.FingerLoginHelper;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.encrypt.CipherUtils;
import com.iqiyi.psdk.base.login.SmsLoginManager;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.storage.SpHelper;

import org.json.JSONObject;
import org.velreren.android.corejar.utils.StringCheck;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;

/**
 * Holds no state but the host reference. Area code, phone, token, page action and flags are read
 * from the host on every call, so a callback sees the host's values at the time it runs, not at
 * the time its request was sent.
 */
public class PhoneVerifyPresenter {

    /**
     * Set by the constructor and cleared by detachView. Only isViewAttached, getPageAction and
     * detachView check it for null; every other delegate reads it directly, so it must be set when
     * they run.
     */
    private PhoneVerifyHost view;

    public PhoneVerifyPresenter(PhoneVerifyHost view) {
        this.view = view;
    }

    /**
     * Asks the host to finish its page. showError, the OK button of showDialog and the error path
     * of the SMS check all end here.
     */
    private void dismissView() {
        view.finishPage();
    }

    /**
     * Used for action 9. An account of type 4 in the passport API's current account takes the
     * saved-account login; any other type checks the entered code with submitVcode.
     */
    private void routeLoginFlow() {
        if (PassportAccountApi.getInstance().getCurrentAccount().type == 4) {
            loginWithSavedAccount();
        } else {
            submitVcode();
        }
    }

    /**
     * Re-enters the flow by dispatching action 6000 with the second-inspect flag, area code and
     * phone number. It is called only when the background login in loginWithPhoneAndToken reports
     * code G00000.
     */
    private void openSecondInspect() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_second_inspect", true);
        bundle.putString("areaCode", this.getAreaCode());
        bundle.putString("phoneNumber", this.getPhoneNumber());
        this.getActivity().dispatchAction(6000, true, true, bundle);
    }

    /**
     * Used for action 6 outside second inspect. The config service checks the phone with the
     * current token. Success hides loading and opens the phone-verify screen; a String error goes
     * to showError, which closes the page.
     */
    private void sendPhoneVerification() {
        PassportConfig config = PassportConfig.getInstance();
        String token = this.getLoginToken();
        String areaCode = this.getAreaCode();
        String phoneNumber = this.getPhoneNumber();
        config.verifyPhone(token, areaCode, phoneNumber, new RequestCallback<JSONObject>() {
                    public void onSuccess(JSONObject result) {
                        if (!isViewAttached()) {
                            return;
                        }

                        hideLoading();
                        requestPhoneVerification();
                    }

                    public void onFailed(Object error) {
                        if (!isViewAttached()) {
                            return;
                        }

                        hideLoading();
                        sendUiMessage(2);
                        if (error instanceof String) {
                            showError((String) error, null);
                        } else {
                            PingbackSender.sendClick("psprt_timeout", getRpage());
                            showDialog(getActivity().getString(R.string.psdk_tips_network_fail_and_try), null);
                        }
                    }
                });
    }

    /**
     * Used for action 3. Logs in with area code, phone and token. On success the last login page
     * and login type 0 are recorded before goToNextPage picks the next page, and only then is the
     * login event sent.
     */
    private void loginByPhone() {
        PingbackSender.sendClick("xsb_sryzm_wcbd", "xsb_sryzm");
        PassportAccountApi.getInstance().loginByPhoneCode(this.getAreaCode(), this.getPhoneNumber(), this.getLoginToken(), new AccountCallback() {
            @Override
            public void onError(String code, String reason) {
                if (!isViewAttached()) {
                    return;
                }

                hideLoading();
                sendUiMessage(2);
                // The error code is sent as a click pingback before showError, which toasts the
                // reason and closes the page.
                UiMessageUtils.sendClickPingback(getRpage(), new String[]{code});
                showError(reason, code);
            }

            @Override
            public void onSuccess() {
                if (!isViewAttached()) {
                    return;
                }

                LoginPingback2.setLastLoginPage("LoginByPhoneUI");
                PassportAccountInfo.setLoginType(0);
                hideLoading();
                sendUiMessage(2);
                goToNextPage();
                PingbackSender.sendEvent("xsb_dlcg");
            }

            @Override
            public void onNetworkError() {
                if (!isViewAttached()) {
                    return;
                }
                hideLoading();
                sendUiMessage(2);
                PingbackSender.sendClick("psprt_timeout", getRpage());
                showDialog(getActivity().getString(R.string.psdk_tips_network_fail_and_try), null);
            }
        });
    }

    /**
     * Two-step login with the account selected in LoginManager. verifySms with that account's uid
     * returns a token, and submitCode with that token logs in. The uid is read without a null
     * check, so an account must be selected before this runs.
     */
    private void loginWithSavedAccount() {
        final SmsVerifyPresenter loginPresenter = new SmsVerifyPresenter();
        loginPresenter.verifySms(LoginManager.getInstance().getSelectedAccount().uid, getLoginToken(), getAreaCode(), getPhoneNumber(), new RequestCallback() {

            @Override
            public void onSuccess(Object data) {
                if (!isViewAttached()) {
                    return;
                }

                //使用保存的帐号进行登录
                PassportAccountApi.getInstance().setLoginType(0);
                // The first step's result is cast to String and used as the token for the second
                // step.
                String token = (String) data;
                loginPresenter.submitCode(token, new AccountCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        if (!isViewAttached()) {
                            return;
                        }

                        hideLoading();
                        sendUiMessage(2);
                        showDialog(msg, code);
                    }

                    @Override
                    public void onSuccess() {
                        if (!isViewAttached()) {
                            return;
                        }

                        hideLoading();
                        // The selected account is read again here, guarded for null. If no account
                        // is selected the toast is formatted with an empty name.
                        AccountListData.AccountItem stat = LoginManager.getInstance().getSelectedAccount();
                        String name = stat != null ? stat.name : "";
                        String tips = String.format(getActivity().getString(R.string.psdk_use_account_login), name);
                        showToast(tips);
                        // Success closes the whole activity instead of moving to another page.
                        finishActivity();
                    }

                    @Override
                    public void onNetworkError() {
                        if (!isViewAttached()) {
                            return;
                        }

                        hideLoading();
                        showToastById(R.string.psdk_tips_network_fail_and_try);
                    }
                });

            }

            @Override
            public void onFailed(Object error) {
                // A non-null error is cast to String and ends the page through showError. A null
                // error counts as a network failure, which only toasts and leaves the page open.
                if (error != null) {
                    if (!isViewAttached()) {
                        return;
                    }

                    hideLoading();
                    sendUiMessage(2);
                    showError((String) error, null);
                } else {
                    if (!isViewAttached()) {
                        return;
                    }

                    hideLoading();
                    showToastById(R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    /**
     * Shared callback for checking the entered code. On success it toasts and continues with
     * handlePageAction, using the host's current page action. Errors send the code as a pingback
     * and show a dialog that closes the page on OK.
     */
    private void submitVcode() {
        AccountCallback mAccountCallback = new AccountCallback() {
            public void onError(String code, String msg) {
                if (!isViewAttached()) {
                    return;
                }

                hideLoading();
                UiMessageUtils.sendClickPingback(getRpage(), new String[]{code});
                sendUiMessage(2);
                showDialog(msg, code);
            }

            public void onSuccess() {
                if (!isViewAttached()) {
                    return;
                }

                hideLoading();
                sendUiMessage(2);
                ToastUtils2.showToastRes(AppContext.getContext(), R.string.psdk_phone_my_account_vcode_success);
                handlePageAction(getPageAction());
            }

            public void onNetworkError() {
                if (!isViewAttached()) {
                    return;
                }

                hideLoading();
                PingbackSender.sendClick("psprt_timeout", getRpage());
                sendUiMessage(2);
                showError(getActivity().getString(R.string.psdk_tips_network_fail_and_try), null);
            }
        };
        // Progress is shown before either request, and every branch of the callback calls
        // hideLoading.
        getActivity().showProgressMessage(null);
        // In second inspect the verify centre checks the code with the token alone. Otherwise the
        // area code, token, phone and a verify type mapped from the page action are sent.
        if (isSecondInspect()) {
            PassportApi.verifyCenterCode(getLoginToken(), mAccountCallback);
        } else {
            PassportAccountApi.getInstance().verifyPhoneCode(getAreaCode(), getLoginToken(),
                    getPhoneNumber(), getVerifyType(), mAccountCallback);
        }
    }

    /**
     * Reached through page action 9. Outside second inspect the helper logs in directly with area
     * code, phone and token. In second inspect it first logs in in the background with area code
     * and phone, and on success continues with phone and code.
     */
    private void loginWithPhoneAndToken() {
        final LoginFlowHelper flowHelper = new LoginFlowHelper();
        if (!isSecondInspect()) {
            flowHelper.loginWithPhoneAndToken(getActivity(), this.getAreaCode(), this.getPhoneNumber(), this.getLoginToken());
        } else {
            flowHelper.loginInBackgroundWithPhone(this.getAreaCode(), this.getPhoneNumber(), new TokenCallback() {
                public void onSuccess(String token) {
                    if (!isViewAttached()) {
                        return;
                    }

                    flowHelper.loginWithPhoneAndCode(PhoneVerifyPresenter.this.getActivity(), PhoneVerifyPresenter.this.getAreaCode(), PhoneVerifyPresenter.this.getPhoneNumber());
                }

                public void onError(String code, String msg) {
                    if (!isViewAttached()) {
                        return;
                    }

                    hideLoading();
                    // G00000 opens the second-inspect page. Any other non-empty code shows a
                    // tracked error dialog that closes the activity when dismissed. An empty or
                    // null code is treated as a network failure and only toasts.
                    if ("G00000".equals(code)) {
                        openSecondInspect();
                    } else if (!TextUtils.isEmpty(code)) {
                        PassportDialogs.showErrorDialogWithTracking(PhoneVerifyPresenter.this.getActivity(), msg, new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                finishActivity();
                            }
                        });
                    } else {
                        showToastById(R.string.psdk_tips_network_fail_and_try);
                    }

                }
            });
        }

    }

    /**
     * False when no host is set; otherwise the host's isPhoneBound result. Each service callback
     * returns early on false, so a late response never touches the UI.
     */
    private boolean isViewAttached() {
        if (view == null) {
            return false;
        }
        return view.isPhoneBound();
    }

    /**
     * This and the following one-line delegates read the host without a null check and so must run
     * while a host is set.
     */
    private boolean isSecondInspect() {
        return view.isSecondInspect();
    }

    private boolean isLoggedIn() {
        return view.isLoggedIn();
    }

    private void refreshPage() {
        view.refreshPage();
    }

    private boolean isVerifying() {
        return view.isVerifying();
    }

    /**
     * Opens the bind-phone page with page action 2 and the inspect flag. handleInspect uses it
     * when second inspect is on, the user is logged out and the page action is 2.
     */
    private void openBindPhone() {
        Bundle bundle = new Bundle();
        bundle.putInt("page_action_vcode", 2);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        this.getActivity().showPage(UiId.BIND_PHONE_NUMBER.ordinal(), bundle);
    }

    /**
     * Opens the change-phone page with page action 7 and the inspect flag, through
     * showPageWithData rather than showPage.
     */
    private void openChangePhone() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", 7);
        this.getActivity().showPageWithData(UiId.CHANGE_PHONE.ordinal(), bundle);
    }

    /**
     * Opens the phone-verify screen through the config service. It is the next step after both
     * sendPhoneVerification and disableMainDevice succeed.
     */
    private void requestPhoneVerification() {
        PassportConfig.getInstance().openPhoneVerify(this.getActivity(), this.getAreaCode(), this.getPhoneNumber());
    }

    /**
     * Chooses the page after a login or bind, with the keyboard hidden first. Next step 2 switches
     * to the personal-info editor, entrance -2 shows the logged-in page with the flag set, and any
     * other state finishes the activity.
     */
    private void goToNextPage() {
        PUIPageActivity activity = getActivity();
        DialogUtils.hideKeyboard(activity);
        if (LoginManager.getInstance().getLoginNextStep() == 2) {
            activity.switchPage(UiId.EDIT_PERSONAL_INFO.ordinal());
        } else if (LoginManager.getInstance().getEntrance() == -2) {
            activity.showPageWithFlag(UiId.UNDERLOGIN.ordinal(), true, null);
        } else {
            activity.finish();
        }

    }

    /**
     * The target is the host's countdown handler. When the host returns null, nothing is sent.
     */
    private void sendUiMessage(int message) {
        if (getHandler() != null) {
            getHandler().sendEmptyMessage(message);
        }
    }

    /**
     * Does nothing when the host has no activity.
     */
    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Falls back to the application context when the activity is gone, so the toast still appears.
     */
    private void showToastById(int message) {
        Context context = getActivity();
        if (context == null) {
            context = AppContext.getContext();
        }
        ToastUtils2.showToastRes(context, message);
    }

    /**
     * Value sent as the area code in every request. It comes from the host's getPhoneNumber.
     */
    private String getAreaCode() {
        return view.getPhoneNumber();
    }

    /**
     * Token sent with requests. It comes from the host's getSmsCode.
     */
    private String getLoginToken() {
        return view.getSmsCode();
    }

    private AbstractPageFragment getUiBase() {
        return view.getBasePresenter();
    }

    /**
     * The host's countdown handler, which can be null; sendUiMessage checks for that.
     */
    private CountdownHandler getHandler() {
        return view.getPageInfo();
    }

    /**
     * Returns 0 when no host is set, otherwise the host's page type. The SMS login compares it
     * with 1, 4 and 5, and handlePageAction branches on 2, 4, 6, 7, 8, 9, 11 and 12.
     */
    private int getPageAction() {
        if (view == null) {
            return 0;
        }
        return view.getPageType();
    }

    /**
     * Value sent as the phone number. It comes from the host's getAccountType.
     */
    private String getPhoneNumber() {
        return view.getAccountType();
    }

    /**
     * LoginCodeMapper maps the current page action to the code type sent with SMS and phone-code
     * checks.
     */
    private int getVerifyType() {
        return LoginCodeMapper.toLoginCode(this.getPageAction());
    }

    /**
     * Page tag attached to every click pingback. It comes from the host's getRegion.
     */
    private String getRpage() {
        return view.getRegion();
    }

    /**
     * Masked phone shown on inspect and change-phone pages. It comes from the host's
     * getAccountName.
     */
    private String getHiddenPhone() {
        return view.getAccountName();
    }

    /**
     * Reached for page actions 2 and 7, but it reads the host's page action again rather than the
     * value handlePageAction switched on. In second inspect a logged-in user starts the inspect
     * flow, and a logged-out user goes to change-phone for 7 or bind-phone for 2. Any other action
     * only hides loading. Outside second inspect the phone is bound without force.
     */
    private void handleInspect() {
        if (isSecondInspect()) {
            if (isLoggedIn()) {
                SecondInspectHelper.startInspect(getActivity(), getHiddenPhone(), getPhoneNumber(), getAreaCode(), getPageAction(), false, getRpage());
            } else {
                this.hideLoading();
                if (getPageAction() == 7) {
                    this.openChangePhone();
                } else if (getPageAction() == 2) {
                    this.openBindPhone();
                }
            }
        } else {
            this.bindPhone(false);
        }
    }

    /**
     * Used for action 23. The config service closes the primary device with token, area code and
     * phone. Success shows a fixed toast and opens the phone-verify screen; failures are handled
     * as in sendPhoneVerification.
     */
    private void disableMainDevice() {
        PassportConfig.getInstance().closePrimaryDevice(this.getLoginToken(), this.getAreaCode(), this.getPhoneNumber(), new RequestCallback<JSONObject>() {
                    public void onSuccess(JSONObject result) {
                        if (!isViewAttached()) {
                            return;
                        }

                        hideLoading();
                        ToastUtils2.showToast(AppContext.getContext(), "主设备已关闭");
                        requestPhoneVerification();
                    }

                    public void onFailed(Object error) {
                        if (!isViewAttached()) {
                            return;
                        }

                        hideLoading();
                        sendUiMessage(2);
                        if (error instanceof String) {
                            showError((String) error, null);
                        } else {
                            PingbackSender.sendClick("psprt_timeout", getRpage());
                            showDialog(getActivity().getString(R.string.psdk_tips_network_fail_and_try), null);
                        }
                    }
                });
    }

    /**
     * Used for action 22. Starts device verification with the host's SMS code, the action's data
     * string as the error message, and the area code and phone.
     */
    private void verifyByDevice(String errorMessage) {
        PassportConfig.getInstance().startDeviceVerify(this.getActivity(), this.view.getSmsCode(), errorMessage,
                this.getAreaCode(), this.getPhoneNumber());
    }

    /**
     * Uses the host's token. Page action 4 in handlePageAction calls the two-argument form
     * instead, with the verify token and an empty code.
     */
    private void sendSmsCode(final String smsCode) {
        sendSmsCode(this.getLoginToken(), smsCode);
    }

    /**
     * Checks the code and logs in with the returned result. hasSmsCode is true only for a
     * non-empty code, so the page action 4 call with an empty code passes false and skips the
     * upstream SMS success event in loginBySms.
     */
    private void sendSmsCode(String token, final String smsCode) {
        this.showLoading(R.string.psdk_loading_wait);
        SmsLoginManager.getInstance().verifySmsCode(this.getVerifyType(), this.getAreaCode(),
                this.getPhoneNumber(), token,
                smsCode, new SmsVerifyCallback() {
                    public void onVerified(String result, boolean isNewUser) {
                        if (!isViewAttached()) {
                            return;
                        }

                        // An existing user on page action 1 sends the already-registered event
                        // before the login goes on.
                        if (getPageAction() == 1 && !isNewUser) {
                            PingbackSender.sendEvent("ar_alreadyreg");
                        }
                        loginBySms(result, isNewUser, !StringUtils2.isEmpty(smsCode));
                    }

                    public void onError(String code, String msg) {
                        if (!isViewAttached()) {
                            return;
                        }

                        hideLoading();
                        sendUiMessage(2);
                        // P00180 and P00182 show an error dialog and close the page. Other codes
                        // go to the primary-device controller first: if it handles the code the
                        // page closes, otherwise showError toasts the message and closes it.
                        if (!"P00180".equals(code) && !"P00182".equals(code)) {
                            PrimaryDeviceController controller = new PrimaryDeviceController(view.getPageActivity());
                            if (controller.handleCode(code, msg)) {
                                dismissView();
                            } else {
                                showError(msg, null);
                            }
                        } else {
                            PassportDialogs.showErrorDialog(getActivity(), msg, null);
                            dismissView();
                        }
                    }

                    public void onNetworkError() {
                        if (!isViewAttached()) {
                            return;
                        }

                        hideLoading();
                        sendUiMessage(2);
                        PingbackSender.sendClick("psprt_timeout", getRpage());
                        showError(getActivity().getString(R.string.psdk_tips_network_fail_and_try), null);
                    }
                });
    }

    private void showToast(String message) {
        ToastUtils2.showToast(getActivity(), message);
    }

    /**
     * Skips when the activity is gone. Otherwise it shows the resolved string through the host's
     * showMessage; hideLoading later calls the host's dismissLoading.
     */
    private void showLoading(int messageId) {
        if (getActivity() == null) {
            return;
        }
        this.view.showMessage(this.getActivity().getString(messageId));
    }

    /**
     * The host's activity. Most callers use it without a null check.
     */
    private PUIPageActivity getActivity() {
        return this.view.getPageActivity();
    }

    /**
     * Dispatches the verified action of the page to the matching login, bind or fingerprint flow.
     */
    public void onActionSelected(int actionType, String data, String smsCode) {
        // Actions 1, 4 and 5 check the given SMS code. 18 to 21 update the binding, and 6 and 7
        // depend on second inspect. Any unlisted value, such as 2, falls through to submitVcode.
        // Example: 20 fails every equality test, matches the 18 to 21 range and runs
        // updatePhoneBinding(20).
        if (actionType == 1 || actionType == 4 || actionType == 5) {
            this.sendSmsCode(smsCode);
        } else if (actionType == 9) {
            this.routeLoginFlow();
        } else if (actionType == 141) {
            // Actions 141 and 131 both request a finger check, but 141 casts the activity to
            // PBActivity, so that action needs such an activity.
            FingerLoginHelper.requestFingerVerify((PBActivity) getActivity(), data, this.getUiBase(), this.getHandler());
        } else if (actionType == 3) {
            loginByPhone();
        } else if (actionType == 6) {
            if (this.isSecondInspect()) {
                submitVcode();
            } else {
                sendPhoneVerification();
            }
        } else if (actionType == 7) {
            if (this.isSecondInspect()) {
                submitVcode();
            } else {
                checkAccountStatus();
            }
        } else if (actionType == 13) {
            // When finger login is enabled, action 13 logs in by finger; otherwise it starts
            // finger setup. Action 14 always logs in by finger.
            if (LoginManager.getInstance().isFingerLoginEnabled()) {
                FingerLoginHelper.loginByIqiyiFinger((PBActivity) getActivity(), data, this.getUiBase(), this.getHandler());
            } else {
                FingerLoginHelper.startFingerSet(this.getActivity(), data, this.getUiBase(), this.getHandler());
            }
        } else if (actionType == 14) {
            String nick = PassportAccountApi.getInstance().getNickname();
            FingerLoginHelper.loginByIqiyiFinger((PBActivity) getActivity(), data, this.getUiBase(), this.getHandler());
        } else if (actionType == 130) {
            FingerLoginHelper.enableFingerLogin(this.getActivity(), data, this.getUiBase(), this.getHandler());
        } else if (actionType == 131) {
            FingerLoginHelper.requestFingerVerify(this.getActivity(), data, this.getUiBase(), this.getHandler());
        } else if (actionType >= 18 && actionType <= 21) {
            updatePhoneBinding(actionType);
        } else if (actionType == 22) {
            verifyByDevice(data);
        } else if (actionType == 23) {
            disableMainDevice();
        } else {
            this.submitVcode();
        }

    }

    /**
     * Toasts a non-empty message and sends a click pingback with the code and "1/1" when the code
     * is non-empty. It always closes the page, so every caller leaves the page after an error.
     */
    public void showError(String message, final String code) {
        if (!StringUtils2.isEmpty(message)) {
            ToastUtils2.showToast(AppContext.getContext(), message);
        }
        if (!StringUtils2.isEmpty(code)) {
            UiMessageUtils.sendClickPingback(getRpage(), new String[]{code, "1/1"});
        }
        dismissView();
    }

    /**
     * Clears the loading state through the host's dismissLoading.
     */
    private void hideLoading() {
        view.dismissLoading();
    }

    /**
     * Used for action 7 outside second inspect. Sends the host's verifying flag with token, area
     * code and phone to the config service's change-phone call.
     */
    private void checkAccountStatus() {
        PassportConfig.getInstance().changePhone(this.isVerifying(), this.getLoginToken(), this.getAreaCode(), this.getPhoneNumber(), new ChangePhoneCallback() {
                    public void onError(String code, String msg) {
                        if (!isViewAttached()) {
                            return;
                        }

                        hideLoading();
                        sendUiMessage(2);
                        UiMessageUtils.sendClickPingback(getRpage(), new String[]{code});
                        // P00159 shows a tracked dialog; on dismiss it logs a click, opens the
                        // modify-phone screen and closes this activity. P00183 only shows an error
                        // dialog and keeps the page open. Other codes go to showError.
                        if ("P00159".equals(code)) {
                            PassportDialogs.showErrorDialogWithTracking(getActivity(), msg, new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                    PingbackSender.sendClick("psprt_P00159_1/1", getRpage());
                                    PassportHelper.openModifyPhone(getActivity());
                                    finishActivity();
                                }
                            });
                        } else if ("P00183".equals(code)) {
                            PassportDialogs.showErrorDialog(getActivity(), msg, null);
                        } else {
                            showError(msg, code);
                        }

                    }

                    // The server asked for an extra check. A verify dialog is opened for the base
                    // fragment with level 1, and the page stays open.
                    public void onNeedVerify() {
                        if (!isViewAttached()) {
                            return;
                        }

                        hideLoading();
                        PingbackSender.sendClick("psprt_P00913", getRpage());
                        DialogUtils.showVerifyDialog(getActivity(), getUiBase(), 1);
                    }

                    public void onSuccess() {
                        if (!isViewAttached()) {
                            return;
                        }

                        hideLoading();
                        showToastById(R.string.psdk_account_changephone_setsuccuss);
                        Bundle bundle = new Bundle();
                        bundle.putString("areaCode", getAreaCode());
                        bundle.putString("phoneNumber", getPhoneNumber());
                        // The logged-in page receives page action 1 while the host is verifying,
                        // and 2 otherwise.
                        if (isVerifying()) {
                            bundle.putInt("page_action_vcode", 1);
                        } else {
                            bundle.putInt("page_action_vcode", 2);
                        }

                        getActivity().showPageWithFlag(UiId.UNDERLOGIN.ordinal(), true, bundle);
                    }

                    public void onNetworkError() {
                        if (!isViewAttached()) {
                            return;
                        }

                        hideLoading();
                        PingbackSender.sendClick("psprt_timeout", getRpage());
                        sendUiMessage(2);
                        showDialog(getActivity().getString(R.string.psdk_tips_network_fail_and_try), null);
                    }
                });
    }

    /**
     * Used for actions 18 to 21. A success toast for bind on 18 and 19 and for unbind on 20 and
     * 21; both then dispatch action 6007. Example: 21 fails the bind checks and toasts unbind
     * success.
     */
    private void updatePhoneBinding(final int actionType) {
        getActivity().showProgressMessage("");
        PassportConfig.getInstance().updateBinding(actionType, getLoginToken(),
                getAreaCode(), getPhoneNumber(),
                new RequestCallback<Void>() {
                    public void onSuccess(Void result) {
                        if (!isViewAttached()) {
                            return;
                        }

                        hideLoading();
                        if (actionType != 18
                                && actionType != 19) {
                            showToastById(R.string.psdk_phone_my_account_unbind_success);
                        } else {
                            showToastById(R.string.psdk_phone_my_account_bind_success);
                        }
                        getActivity().dispatchAction(6007, true, true, null);
                    }

                    public void onFailed(Object error) {
                        if (!isViewAttached()) {
                            return;
                        }

                        hideLoading();
                        sendUiMessage(2);
                        if (error instanceof String) {
                            showError((String) error, null);
                        } else {
                            PingbackSender.sendClick("psprt_timeout", getRpage());
                            showDialog(getActivity().getString(R.string.psdk_tips_network_fail_and_try), null);
                        }
                    }
                });
    }

    /**
     * Confirm dialog with one OK button. The click sends the pingback for any non-null code,
     * including an empty one (unlike showError), and then closes the page.
     */
    public void showDialog(String errorMessage, final String code) {
        ConfirmDialog.showConfirmDialog(this.getActivity(), errorMessage, this.getActivity().getString(R.string.psdk_btn_OK), new View.OnClickListener() {
                    public void onClick(View clicked) {
                        if (code != null) {
                            UiMessageUtils.sendClickPingback(getRpage(), new String[]{code, "1/1"});
                        }

                        dismissView();
                    }
                });
    }

    /**
     * Continues with the page action after the verification code was accepted.
     */
    public void handlePageAction(int pageAction) {
        // The keyboard is hidden before any branch, since most branches leave or change the page.
        DialogUtils.hideKeyboard(getActivity());
        switch (pageAction) {
            case 2:
            case 7:
                handleInspect();
                break;
            case 6:
                // In second inspect, page action 6 starts the inspect flow with the stored inspect
                // state; otherwise the phone is bound without force.
                if (isSecondInspect()) {
                    SecondInspectHelper.startInspectWithState(getActivity(), getHiddenPhone(), getPageAction(), getPhoneNumber(),
                            getAreaCode(), PassportAccountInfo.getInspectState(), false, getRpage());
                } else {
                    bindPhone(false);
                }
                break;
            case 8:
            case 11: {
                hideLoading();
                Bundle bundle = new Bundle();
                bundle.putInt("page_action_vcode", getPageAction());
                bundle.putString("phoneNumber", getPhoneNumber());
                bundle.putString("areaCode", getAreaCode());
                // In second inspect the modify-password page gets the inspect flag. Otherwise
                // LoginManager's need-verify flag is cleared before that page opens.
                if (isSecondInspect()) {
                    bundle.putBoolean("KEY_INSPECT_FLAG", true);
                } else {
                    LoginManager.getInstance().setNeedVerify(false);
                }
                getActivity().showPageWithFlag(UiId.MODIFY_PWD_APPLY.ordinal(), true, bundle);
                break;
            }
            case 4:
                // the SMS login whose phone the verify centre passed (its upstream SMS): by the verify token
                sendSmsCode(PassportAccountApi.getInstance().getVerifyToken(), "");
                break;
            case 9:
                loginWithPhoneAndToken();
                break;
            // Opens change-phone with the masked phone, the host's second-inspect state as the
            // flag, and the main-device flag false.
            case 12: {
                hideLoading();
                Bundle bundle = new Bundle();
                bundle.putBoolean("KEY_INSPECT_FLAG", isSecondInspect());
                bundle.putBoolean("isMdeviceChangePhone", false);
                bundle.putString("psdk_hidden_phoneNum", getHiddenPhone());
                getActivity().showPageWithData(UiId.CHANGE_PHONE.ordinal(), bundle);
                break;
            }
            // Unlisted page actions bind the phone without force, the same as handleInspect's
            // non-inspect path.
            default:
                bindPhone(false);
                break;
        }
    }

    /**
     * Reached only from onActivityResult. Every outcome switches to the logged-in page and shows a
     * toast. Only errors send a code pingback, and only network failures log a timeout click.
     */
    private void bindNewPhone(String token) {
        showLoading(R.string.psdk_loading_wait);
        PassportAccountApi.getInstance().changePhoneByToken(getAreaCode(), getPhoneNumber(), token, new AccountCallback() {
            @Override
            public void onError(String code, String msg) {
                if (!isViewAttached()) {
                    return;
                }

                hideLoading();
                UiMessageUtils.sendClickPingback(getRpage(), new String[]{code});
                getActivity().switchPage(UiId.UNDERLOGIN.ordinal());
                showToast(msg);
            }

            @Override
            public void onSuccess() {
                if (!isViewAttached()) {
                    return;
                }

                hideLoading();
                getActivity().switchPage(UiId.UNDERLOGIN.ordinal());
                showToastById(R.string.psdk_account_changephone_setsuccuss);
            }

            @Override
            public void onNetworkError() {
                if (!isViewAttached()) {
                    return;
                }

                hideLoading();
                PingbackSender.sendClick("psprt_timeout", getRpage());
                getActivity().switchPage(UiId.UNDERLOGIN.ordinal());
                showToastById(R.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    /**
     * Logs in with the auth token from the SMS check. The new-user flag and the host's page action
     * decide the pingbacks, which toasts appear and whether the activity closes or the page
     * refreshes.
     */
    private void loginBySms(String result, final boolean isNewUser, final boolean hasSmsCode) {
        AppContext.loginByAuthToken(result, isNewUser, new AccountCallback() {
            @Override
            public void onError(String code, String msg) {
                if (!isViewAttached()) {
                    return;
                }

                hideLoading();
                sendUiMessage(2);
                UiMessageUtils.sendClickPingback(getRpage(), new String[]{code});
                showDialog(msg, code);
            }

            @Override
            public void onSuccess() {
                if (!isViewAttached()) {
                    return;
                }

                if (hasSmsCode) {
                    PingbackSender.sendEvent("viplgctrl_upsmssuc");
                }
                // Stored before the page-action checks, so later screens can tell a new
                // registration from a login.
                PassportPrefs.setIsNewRegUser(isNewUser);
                if (getPageAction() == 4 || getPageAction() == 5) {
                    LoginPingback2.setLastLoginPage("LoginBySMSUI");
                    PingbackSender.sendEvent("mbasmslgnok");
                }
                if (getPageAction() == 1) {
                    LoginPingback2.setLastLoginPage("LoginBySMSUI");
                }
                if (!isViewAttached()) {
                    return;
                }

                hideLoading();
                // remember the phone number and area code of the logged-in user
                if (AppContext.isLogin()) {
                    // Saved only when the user is logged in and both the value and the user id are
                    // non-empty. The phone is encrypted into a preference file built from the user
                    // id; the area code is saved through saveSuccessLoginUserArea.
                    String userId = AppContext.getCurrentUser().getLoginResponse().getUserId();
                    if (!StringUtils2.isEmpty(getPhoneNumber()) && !StringCheck.isEmpty(userId)) {
                        SpHelper.putStringToSp("SUCCESS_LOGIN_USER_PHONE",
                                CipherUtils.encrypt(getPhoneNumber()), PassportPrefs.buildSpFileName(userId));
                    }
                    if (!StringUtils2.isEmpty(getAreaCode()) && !StringCheck.isEmpty(userId)) {
                        PassportPrefs.saveSuccessLoginUserArea(userId, getAreaCode());
                    }
                }
                // The login toast appears once in each case other than registration. An existing
                // user on action 1 or 4 gets it here. A new user, or any action other than 1 and
                // 4, gets it in the else branch. Example: action 5 with an existing user skips
                // this check and toasts below.
                if (!isNewUser && (getPageAction() == 1 || getPageAction() == 4)) {
                    showToastById(R.string.psdk_login_success);
                }
                // A new user on page action 1 counts as a registration. The guide setting decides
                // between opening the multi-field info editor and closing the activity.
                if (getPageAction() == 1 && isNewUser) {
                    PingbackSender.sendEvent("set_pwd");
                    showToastById(R.string.psdk_phone_my_account_reg_success);
                    if (PassportConfig.getInstance().isGuideEnabled()) {
                        BridgeConfig.deviceBridge.openMultiEditInfo(getActivity());
                    } else {
                        DialogUtils.hideKeyboard(getActivity());
                        finishActivity();
                    }
                } else {
                    if (isNewUser || (getPageAction() != 1 && getPageAction() != 4)) {
                        showToastById(R.string.psdk_login_success);
                    }
                    DialogUtils.hideKeyboard(getActivity());
                    // Every other case stays on the page and asks the host to refresh it.
                    refreshPage();
                }
            }

            @Override
            public void onNetworkError() {
                if (!isViewAttached()) {
                    return;
                }

                hideLoading();
                sendUiMessage(2);
                PingbackSender.sendClick("psprt_timeout", getRpage());
                showDialog(getActivity().getString(R.string.psdk_tips_network_fail_and_try), null);
            }
        });
    }

    /**
     * Binds the phone with area code, phone, token and an empty extra argument; every caller here
     * passes force false. Success goes on to goToNextPage. P00183 shows an error dialog and leaves
     * the page open; other errors use showDialog, which closes it on OK.
     */
    private void bindPhone(boolean force) {
        PassportAccountApi.getInstance().bindPhone(force, getAreaCode(), getPhoneNumber(), getLoginToken(), "", new AccountCallback() {
            @Override
            public void onError(String code, String msg) {
                if (!isViewAttached()) {
                    return;
                }

                hideLoading();
                UiMessageUtils.sendClickPingback(getRpage(), new String[]{code});
                DialogUtils.hideKeyboard(getActivity());
                sendUiMessage(2);
                if ("P00183".equals(code)) {
                    PassportDialogs.showErrorDialog(getActivity(), msg, null);
                } else {
                    showDialog(msg, code);
                }
            }

            @Override
            public void onSuccess() {
                if (!isViewAttached()) {
                    return;
                }

                hideLoading();
                DialogUtils.hideKeyboard(getActivity());
                showToastById(R.string.psdk_phone_my_account_bind_success);
                goToNextPage();
            }

            @Override
            public void onNetworkError() {
                if (!isViewAttached()) {
                    return;
                }

                hideLoading();
                DialogUtils.hideKeyboard(getActivity());
                sendUiMessage(2);
                PingbackSender.sendClick("psprt_timeout", getRpage());
                showDialog(getActivity().getString(R.string.psdk_tips_network_fail_and_try), null);
            }
        });
    }

    /**
     * Only request code 1 is handled. RESULT_OK reads the "token" extra and binds the new phone
     * with it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The token is null when no intent came back and is passed on as
        // is. Any other result for request 1 returns to the logged-in page with a failure toast,
        // and other request codes are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String token = null;
            if (data != null) {
                token = data.getStringExtra("token");
            }
            this.bindNewPhone(token);
            return;
        } else if (requestCode == 1) {
            this.getActivity().switchPage(UiId.UNDERLOGIN.ordinal());
            this.showToastById(R.string.psdk_account_changephone_setfail);
        }
    }

    /**
     * After this, isViewAttached returns false, so pending callbacks return without touching the
     * UI, and getPageAction returns 0.
     */
    public void detachView() {
        if (view != null) {
            view = null;
        }
    }
}
