/*
 * Collects a phone number and region code, requests an SMS code for it, and routes the result to
 * the next screen. A presenter from LiteAccountProxy wraps the inflated layout, supplies the page
 * key, handles the next tap and receives forwarded activity results. loginWithPhone reads the
 * number through getPhoneNumber and sends the request with or without a token. All four
 * loginCallback handlers restore the input state before they show a toast, a dialog or the SMS
 * verify screen. A P00223 failure starts a verification that returns through onActivityResult as
 * request 1501 and re-sends the request with the returned token.
 */
package app.smslogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.callback.PassportVcodeCallback;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.baseui.R;

import org.velreren.basecore.widget.CircleLoadingView;

import account.lite.LiteAccountProxy;
import app.account.primarydevice.PageView;
import passport.ui.common.util.DialogUtils;
import app.util.PageActionMapper;
import passport.ui.dialog.PassportDialogs;

public class PhoneInputFragment extends BaseAccountFragment {
    public EditText phoneInput;
    public TextView submitButton;
    public TextView loadingText;
    public CircleLoadingView loadingView;
    public TextView regionCodeView;
    protected View contentView;
    /**
     * Dialing prefix without the plus sign, such as "86"; initRegion fills it when empty, and
     * isPhoneValid picks the required length from it.
     */
    public String areaCode;
    public String regionName;
    public boolean agreed;
    /**
     * Overwritten from the field on each request by loginWithPhone; the success and limit handlers
     * put this value, not the live field text, into the next screen's bundle.
     */
    public String phoneNumber;
    /**
     * Set only by a successful verification result (request 1501), and sent only by
     * requestSmsCodeWithToken.
     */
    private String token;
    private PageView presenter;
    public View actionView;
    /**
     * restoreInputState reattaches this to actionView after every request result.
     */
    public View.OnClickListener nextClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            onNextClick();
        }
    };
    /**
     * Shared by both request variants in loginWithPhone, so a plain request and a token re-send
     * end in the same handlers.
     */
    private PassportVcodeCallback loginCallback = new PassportVcodeCallback() {
        public void onNetworkError(Object error) {
            restoreInputState();
            // showLoading hid the button, and restoreInputState only makes it visible again; it is
            // re-enabled here so the user can retry.
            submitButton.setEnabled(true);
            PingbackSender.sendClick("psprt_timeout", getPageName());
            ToastUtils2.showToastRes(activity, R.string.psdk_net_err);
        }

        public void onSmsOverLimit(String code, String msg) {
            restoreInputState();
            submitButton.setEnabled(true);
            DialogUtils.hideSoftKeyboard(activity);
            String tips = msg;
            PingbackSender.sendClick("psprt_P00174", getPageName());
            if (StringUtils2.isEmpty(tips)) {
                tips = activity.getString(R.string.psdk_sms_over_limit_tips);
            }
            // If the activity does not recognise this page key, only a toast appears. Otherwise a
            // three-button dialog opens: the first listener clears the SMS limit state and opens
            // goToSmsVerify, the second also sets other-phone mode and opens goToSmsLogin, and the
            // third only reports the cancel.
            if (!activity.isKnownCode(getPageKey())) {
                ToastUtils2.showToast(activity, tips);
                return;
            }
            String title = activity.getString(R.string.psdk_title_tip);
            String largeWay = activity.getString(R.string.psdk_btn_cancel);
            final String smallWay = activity.getString(R.string.psdk_sms_btn_use_up);
            String button2 = activity.getString(R.string.psdk_sms_btn_other_phone_up);
            PingbackSender.send("sxdx_dxsx");
            PassportDialogs.showThreeButtonDialog(activity, getPageName(), title, tips, smallWay, button2, largeWay, new View.OnClickListener() {
                public void onClick(View v) {
                    UserSession.getInstance().setSmsLimitState(false);
                    goToSmsVerify();
                    PingbackSender.send("sxdx_dxsx_sxyz", "sxdx_dxsx");
                    PingbackSender.sendClick("psprt_P00174_2/2", getPageName());
                }
            }, new View.OnClickListener() {
                public void onClick(View v) {
                    UserSession.getInstance().setSmsLimitState(false);
                    UserSession.getInstance().setOtherPhoneMode(true);
                    goToSmsLogin();
                    PingbackSender.send("sxdx_dxsx_sxyz", "sxdx_dxsx");
                    PingbackSender.sendClick("psprt_P00174_2/2", getPageName());
                }
            }, new View.OnClickListener() {
                public void onClick(View v) {
                    PingbackSender.sendClick("psprt_P00174_1/2", getPageName());
                    PingbackSender.send("sxdx_dxsx_qx", "sxdx_dxsx");
                    LoginPingback.reportLoginCancel(getPageName());
                }
            });

        }

        @Override
        public void onFailed(String code, String msg) {
            PingbackSender.send(getPageName(), code);
            restoreInputState();
            submitButton.setEnabled(true);
            DialogUtils.hideSoftKeyboard(activity);
            AccountInfo info = UserSession.getInstance().getUserInfo();
            // Code P00223 with a user level other than 3 starts a verification for request 1501
            // with the session token, passing this fragment or a subclass host. onActivityResult
            // then re-sends with the returned token. Every other failure shows the server message
            // and reports a failed login.
            if ("P00223".equals(code) && info.getLevel() != 3) {
                DialogUtils.startVerifyForResult(activity, getHostFragment(), 1501, info.getToken(), PageActionMapper.toPageTag(getPageKey()));
            } else {
                ToastUtils2.showToast(activity, msg);
                LoginPingback.reportLoginFailed(getPageName());
            }
        }

        @Override
        public void onSuccess() {
            restoreInputState();
            ToastUtils2.showToastRes(activity, R.string.psdk_phone_email_register_vcodesuccess);
            submitButton.setEnabled(true);
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", phoneNumber);
            bundle.putString("areaCode", areaCode);
            bundle.putInt("page_action_vcode", getPageKey());
            UserSession.getInstance().setSmsLimitState(false);
            // shouldSkipVerify returns false here, so this class always opens the verify screen
            // with the bundle and dismisses itself; subclasses can finish in place through
            // onVerifySuccess.
            if (shouldSkipVerify()) {
                onVerifySuccess();
            } else {
                SmsVerifyFragment.start(activity, "LiteSmsVerifyUI", bundle);
                dismiss();
            }
        }
    };

    /**
     * Opens the SMS login flow with the same number, area code and page key; the caller sets
     * other-phone mode first.
     */
    private void goToSmsLogin() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putInt("page_action_vcode", getPageKey());
        activity.startCode26(false, false, bundle);
    }

    /**
     * Passes the number, area code and page key on to the upward SMS verification screen.
     */
    private void goToSmsVerify() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putInt("page_action_vcode", getPageKey());
        DialogUtils.openSmsUpVerify(activity, bundle);
    }

    @Override
    protected int getPageKey() {
        return presenter.getPageId();
    }

    @Override
    protected void handleBack() {
        finishActivity();
    }

    protected View inflateContentView() {
        return View.inflate(activity, R.layout.psdk_lite_verify_phone, null);
    }

    /**
     * Restores the full number when the field still shows the masked session phone. For example, a
     * field holding exactly the mask of the session phone returns the session phone, while a field
     * that has an asterisk but any other change returns the typed text unchanged.
     */
    public String getPhoneNumber() {
        String phoneOrigin = phoneInput.getText().toString();
        String displayPhone = UserSession.getInstance().getPhone();
        if (!StringUtils2.isEmpty(phoneOrigin) && phoneOrigin.contains("*") && DialogUtils.maskPhoneNumber("", displayPhone).equals(phoneOrigin)) {
            return displayPhone;
        } else {
            return phoneOrigin;
        }
    }

    public String getPageName() {
        return "ol_verification_phone";
    }

    /**
     * Chooses the area code in this order: one already set, then the last saved code, then a
     * default of 886 in Taiwan mode or 86 otherwise. It then puts any preset number into the field
     * with the cursor at the end, or sets phoneNumber to "" so it is not null afterwards.
     */
    public void initRegion() {
        String countryCode = LoginPingback2.getLastAreaCode();
        LoginPingback2.getLastRegionName();
        if (!TextUtils.isEmpty(areaCode)) {
            regionCodeView.setText("+" + areaCode);
        } else if (!TextUtils.isEmpty(countryCode)) {
            areaCode = countryCode;
            regionCodeView.setText("+" + areaCode);
        } else {
            boolean overSea = org.velreren.context.mode.ModeContext.isTaiwanMode();
            int nameResId;
            areaCode = overSea ? "886" : "86";
            nameResId = overSea ? R.string.psdk_phone_my_setting_region_taiwan : R.string.psdk_phone_my_setting_region_mainland;
            String name = activity.getString(nameResId);
            regionCodeView.setText("+" + areaCode);
        }
        if (!StringUtils2.isEmpty(phoneNumber)) {
            phoneInput.setText(phoneNumber);
            phoneInput.setSelection(phoneInput.getText().length());
        } else {
            phoneNumber = "";
        }
    }

    // Mainland numbers need 11 digits, Taiwan numbers 10, other regions any non-empty input.
    public boolean isPhoneValid() {
        if ("86".equals(areaCode)) {
            return phoneInput.length() == 11;
        } else if ("886".equals(areaCode)) {
            return phoneInput.length() == 10;
        } else {
            return phoneInput.length() != 0;
        }
    }

    /**
     * Delegates to the presenter; subclasses override this to start the actual request.
     */
    protected void onNextClick() {
        presenter.close();
    }

    protected void reportPageShow() {
        PingbackSender.sendShow(getPageName());
    }

    @Override
    public View createContentView(Bundle savedInstanceState) {
        contentView = inflateContentView();
        presenter = LiteAccountProxy.getInstance().createLitePresenter(activity, this);
        reportPageShow();
        View decorated = presenter.decorateView(contentView);
        decorateView(decorated);
        return decorated;
    }

    /**
     * Applies the theme's loading color only when one is configured; StringUtils2 turns an
     * unparsable value into 0.
     */
    public void applyLoadingColor(CircleLoadingView loadingView) {
        String loadingColor = ThemeManager.getInstance().getColors().loadingColor;
        if (!TextUtils.isEmpty(loadingColor)) {
            loadingView.setLoadingColor(StringUtils2.parseColorOrZero(loadingColor));
        }
    }

    /**
     * Stores the resolved number in phoneNumber before sending, because the callback handlers read
     * that field. needToken is true only on the return from verification request 1501.
     */
    public void loginWithPhone(boolean shouldShowLoading, boolean needToken) {
        if (shouldShowLoading) {
            showLoading();
        }
        // The relogin click is reported only when the last login was by SMS and the page name is
        // "sms_login_embed". Here getPageName returns another value, so only a subclass that
        // overrides it takes this branch.
        if ("LoginBySMSUI".equals(LoginPingback2.getLastLoginWay()) && getPageName().equals("sms_login_embed")) {
            PingbackSender.sendClick("sl_relogin", getPageName());
        } else {
            PingbackSender.sendClick("sl_login", getPageName());
        }
        phoneNumber = getPhoneNumber();
        if (needToken) {
            PassportAccountApi.getInstance().requestSmsCodeWithToken(getPageId(), phoneNumber, areaCode, token, loginCallback);
        } else {
            PassportAccountApi.getInstance().requestSmsCode(getPageId(), phoneNumber, areaCode, loginCallback);
        }
    }

    /**
     * Hides the submit button and blocks taps on actionView while a request runs.
     * restoreInputState reverses this, and setOnClickListener there also makes actionView
     * clickable again.
     */
    protected void showLoading() {
        if (actionView != null) {
            actionView.setClickable(false);
        }

        if (loadingText != null) {
            loadingText.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        submitButton.setVisibility(View.GONE);
    }

    /**
     * Request 0 carries a picked region, 1501 a verification token, and any other successful
     * result with data goes to the presenter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean validResult = resultCode == Activity.RESULT_OK;
        if (requestCode == 0 && validResult) {
            Region region = data.getParcelableExtra("region");
            if (region == null) {
                return;
            }
            areaCode = region.regionCode;
            String name = region.regionName;
            regionCodeView.setText("+" + areaCode);
            // Validity is checked again because the required length depends on the area code. For
            // example, 11 digits pass for 86 but disable submit after switching to 886.
            submitButton.setEnabled(isPhoneValid());
            if (actionView != null) {
                actionView.setEnabled(isPhoneValid());
            }
            // Saving the choice lets initRegion reuse it the next time this screen opens.
            LoginPingback2.setLastAreaCode(areaCode);
            LoginPingback2.setLastRegionName(region.regionName);
            DialogUtils.showSoftKeyboard(phoneInput, activity);
        } else if (requestCode == 1501 && resultCode == Activity.RESULT_OK) {
            token = data != null ? data.getStringExtra("token") : null;
            loginWithPhone(true, true);
        } else if (data != null && resultCode == Activity.RESULT_OK) {
            presenter.startForResult(data, requestCode);
        }
    }

    /**
     * Undoes showLoading. Each loginCallback handler calls it first, so the form comes back on
     * every outcome.
     */
    protected void restoreInputState() {
        if (actionView != null) {
            actionView.setOnClickListener(nextClickListener);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (loadingText != null) {
            loadingText.setVisibility(View.GONE);
        }
        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the 1501 verification result; subclasses can return a different host.
     */
    protected Fragment getHostFragment() {
        return this;
    }

    /**
     * Hook that runs only when shouldSkipVerify returns true after a successful send.
     */
    protected void onVerifySuccess() {
    }

    protected boolean shouldSkipVerify() {
        return false;
    }
}
