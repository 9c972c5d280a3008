/*
 * Drives a phone-change page that first tries to bind a phone number without typing and falls back
 * to a manual input form. On view creation it restores its flags from saved state or from the
 * activity's extra-data Bundle. It then either shows the manual form at once or starts binding,
 * using a hidden number passed in by the caller or, failing that, one looked up through
 * LoginFlowHelper. bindPhoneNumber sends that number with the current auth token and cookie.
 * Success routes to the account page; failures lead to an error dialog that returns to the manual
 * form, or to the one-key or forbidden screen depending on the current account's status.
 */
package ui.account.changephone;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import passport.ui.dialog.PassportDialogs;
import passport.ui.common.util.DialogUtils;
import app.account.phone.LoginFlowHelper;
import app.account.phone.TokenCallback;
import app.login.thirdparty.LoginCodeMapper;
import login.phone.setpassword.BaseAccountFragment;
import app.ui.login.route.AccountRouter;

import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.UiMessageUtils;
import com.iqiyi.pui.login.mobile.LoginPingbackUtils;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;

public class ChangePhoneFragment extends BaseAccountFragment implements View.OnClickListener
{

    private View mobileVerifyLayout;

    private TextView tipsView;

    private TextView securePhoneNumView;

    private TextView onKeyVerifyView;

    private TextView protocolView;

    private TextView changeAccountView;

    /**
     * Inflated lazily, only the first time the forbidden screen is shown.
     */
    private ViewStub forbiddenLayout;

    private View normalVerifyLayout;

    /**
     * Created in onViewCreated before any flow step runs, because the carrier lookups and the
     * protocol text depend on it.
     */
    private LoginFlowHelper bindPhoneHelper;

    /**
     * Number to bind, taken from the arguments or filled by a successful carrier lookup in
     * sendVerifyCode. It is not written to saved state, so after recreation it is null and
     * verifyBindPhone asks the carrier again.
     */
    private String hiddenPhoneNum;

    /**
     * Returned to the base class through isDeviceChange.
     */
    private boolean isMDeviceChangePhone;

    /**
     * When set, the submit button routes to the phone verification page instead of calling
     * onSubmit, and its label changes.
     */
    private boolean inspectFlag;

    /**
     * Carried through the arguments and the saved state under the same key.
     */
    private int pageActionVcode;

    /**
     * When true, onViewCreated skips automatic binding and opens the manual form directly.
     */
    private boolean bindPhoneEqualsMobileNum;

    @Override
    protected int getLayoutId()
    {
        return R.layout.psdk_bind_phone_new;
    }

    @Override
    protected boolean isDeviceChange()
    {
        return isMDeviceChangePhone;
    }

    /**
     * Hides the bind message and both verify layouts so nothing shows until a flow step picks one.
     * It relies on rootView, which onViewCreated assigns before calling this.
     */
    @Override
    public void initViews()
    {
        super.initViews();
        normalVerifyLayout = rootView.findViewById(R.id.psdk_normal_verify_layout);
        forbiddenLayout = rootView.findViewById(R.id.psdk_forbidden_layout);
        mobileVerifyLayout = rootView.findViewById(R.id.psdk_mobile_verify_layout);

        tipsView = (TextView) rootView.findViewById(R.id.psdk_tips);
        securePhoneNumView = (TextView) rootView.findViewById(R.id.psdk_tv_secure_phonenum);
        onKeyVerifyView = (TextView) rootView.findViewById(R.id.psdk_on_key_verify);
        protocolView = (TextView) rootView.findViewById(R.id.psdk_tv_protocol);
        changeAccountView = (TextView) rootView.findViewById(R.id.psdk_tv_change_accout);
        rootView.findViewById(R.id.tv_bindmsg).setVisibility(View.GONE);
        mobileVerifyLayout.setVisibility(View.GONE);
        normalVerifyLayout.setVisibility(View.GONE);
    }

    /**
     * Values are applied only when the extra data is a Bundle. Otherwise the fields keep their
     * defaults (false, 0, null), which sends the flow to a carrier lookup.
     */
    private void readArguments()
    {
        Object argObj = activity.getExtraData();
        if (argObj instanceof Bundle) {
            Bundle arg = (Bundle) argObj;
            isMDeviceChangePhone = arg.getBoolean("isMdeviceChangePhone");
            inspectFlag = arg.getBoolean("KEY_INSPECT_FLAG");
            pageActionVcode = arg.getInt("page_action_vcode");
            hiddenPhoneNum = arg.getString("psdk_hidden_phoneNum");
            bindPhoneEqualsMobileNum = arg.getBoolean("is_bind_phoneNum_equals_mobile_num");
        }
    }

    /**
     * Without an area code the base class renders the number; with one, the base field maskedPhone
     * is shown as is.
     */
    @Override
    protected void showPhoneInfo()
    {
        if (TextUtils.isEmpty(areaCode)) {
            super.showPhoneInfo();
        } else {
            phoneTextView.setText(maskedPhone);
        }
    }

    /**
     * A number handed in by the caller is bound straight away, with no carrier lookup.
     */
    private void verifyBindPhone()
    {
        if (!TextUtils.isEmpty(hiddenPhoneNum)) {
            bindPhoneNumber(activity, hiddenPhoneNum);
        } else {
            sendVerifyCode();
        }
    }

    /**
     * On success the number is kept in hiddenPhoneNum, so a later one-key tap binds the same
     * number. On error the user lands on the manual form without a dialog.
     */
    private void sendVerifyCode()
    {
        activity.showProgressMessage(null);
        bindPhoneHelper.checkCarrierLogin(activity, new TokenCallback() {
            @Override
            public void onSuccess(String phoneNumber)
            {
                hiddenPhoneNum = phoneNumber;
                bindPhoneNumber(activity, phoneNumber);
            }

            @Override
            public void onError(String code, String message)
            {
                activity.dismissLoading();
                showNormalVerify();
            }
        });
    }


    /**
     * Handles the one-key button on the confirmation screen. On success it binds the stored
     * hiddenPhoneNum, not the callback's argument; on error it shows the failure dialog with the
     * carrier's message.
     */
    private void verifyByOnKey()
    {
        activity.showProgressMessage(null);
        bindPhoneHelper.fetchCarrierNumber(activity, 4, new TokenCallback() {
            @Override
            public void onSuccess(String phoneNumber)
            {
                bindPhoneNumber(activity, hiddenPhoneNum);
            }

            @Override
            public void onError(String code, String message)
            {
                activity.dismissLoading();
                showVerifyFailed(message);
            }
        });
    }

    /**
     * An empty message is replaced by the default failure text. Because dismissing the dialog
     * opens the manual form, every path through here ends on that form.
     */
    private void showVerifyFailed(String message)
    {
        if (StringUtils2.isEmpty(message)) {
            message = activity.getString(R.string.psdk_mobile_verify_failed_and_enter_change_phone);
        }
        PassportDialogs.showErrorDialogWithTracking(activity, message, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                showNormalVerify();
            }
        });

    }

    /**
     * ViewStub.inflate removes the stub from its parent, so on a second call getParent() is null,
     * inflation is skipped and the method returns early. The button listener is therefore attached
     * only on the first inflation.
     */
    private void showForbiddenLayout()
    {
        normalVerifyLayout.setVisibility(View.GONE);
        mobileVerifyLayout.setVisibility(View.GONE);
        View containerView = null;
        if (forbiddenLayout.getParent() != null) {
            containerView = forbiddenLayout.inflate();
        }
        if (containerView == null) {
            return;
        }
        containerView.findViewById(R.id.psdk_forbid_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                activity.finish();
            }
        });
    }

    /**
     * Shows the number on the confirmation screen and wires its two buttons to onClick: one-key
     * bind, or switch to the manual form.
     */
    private void showMobileVerify(final String phoneNumber)
    {
        LoginPingbackUtils.sendShowPingback();
        normalVerifyLayout.setVisibility(View.GONE);
        mobileVerifyLayout.setVisibility(View.VISIBLE);
        tipsView.setVisibility(View.INVISIBLE);
        securePhoneNumView.setText(phoneNumber);
        onKeyVerifyView.setOnClickListener(this);
        changeAccountView.setOnClickListener(this);
        onKeyVerifyView.setText(R.string.psdk_on_key_bind_phone_num);
        changeAccountView.setText(R.string.psdk_bind_other_phone_num);
        bindPhoneHelper.showProtocolText(activity, protocolView);
    }

    /**
     * Replaces the submit listener on every call, so repeated calls leave exactly one handler
     * attached.
     */
    private void showNormalVerify()
    {
        normalVerifyLayout.setVisibility(View.VISIBLE);
        mobileVerifyLayout.setVisibility(View.GONE);
        forbiddenLayout.setVisibility(View.GONE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                PingbackSender.sendPingback("btn_change_phone", getPageTag());
                if (inspectFlag) {
                    // Passes an empty first argument, the entered number, the area code, this
                    // page's biz code, true and the page tag.
                    AccountRouter.jumpToVerifyPhone(activity, "", getPhoneNumber(), areaCode, getBizCode(), true, getPageTag());
                } else {
                    onSubmit();
                }
            }
        });
        showPhoneInfo();
        DialogUtils.bindInputListener(inputView, activity);
        if (inspectFlag) {
            submitButton.setText(R.string.psdk_inspect_change_phone);
        }
    }

    /**
     * This name and the type, biz code and tag below are fixed identifiers this page reports to
     * the base class and to tracking.
     */
    @Override
    protected String getPageName()
    {
        return "PhoneNumberChangeUI";
    }

    @Override
    protected int getPageType()
    {
        return 3;
    }

    @Override
    protected int getBizCode()
    {
        return 7;
    }

    @Override
    protected String getPageTag()
    {
        return "change_phone";
    }

    /**
     * Order matters here. rootView must be set before initViews, the flags must be restored before
     * the branch below reads them, and the helper must exist before verifyBindPhone can reach
     * sendVerifyCode.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        if (savedInstanceState == null) {
            readArguments();
        } else {
            isMDeviceChangePhone = savedInstanceState.getBoolean("isMdeviceChangePhone");
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
            pageActionVcode = savedInstanceState.getInt("page_action_vcode");
            bindPhoneEqualsMobileNum = savedInstanceState.getBoolean("is_bind_phoneNum_equals_mobile_num");
        }
        bindPhoneHelper = new LoginFlowHelper();
        initViews();
        initListeners();
        if (bindPhoneEqualsMobileNum) {
            //输入手机号与绑定手机号相同
            showNormalVerify();
        } else {
            verifyBindPhone();
        }
    }

    /**
     * Dispatches the two buttons wired in showMobileVerify.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.psdk_tv_change_accout) {
            showNormalVerify();
        } else if (id == R.id.psdk_on_key_verify) {
            verifyByOnKey();
        }
    }

    /**
     * Uses the same keys that onViewCreated reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
        outState.putBoolean("isMdeviceChangePhone", isMDeviceChangePhone);
        outState.putInt("page_action_vcode", pageActionVcode);
        outState.putBoolean("is_bind_phoneNum_equals_mobile_num", bindPhoneEqualsMobileNum);
    }

    /**
     * The activity parameter shadows the field of the same name. The biz code is mapped through
     * LoginCodeMapper, and two empty strings fill the remaining arguments.
     */
    private void bindPhoneNumber(final AccountBaseActivity activity, final String phoneNumber)
    {
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        String cookie = PassportAccountApi.getInstance().getAuthCookie();
        PassportAccountApi.getInstance().bindPhone(
                PassportAccountApi.getInstance().getAuthToken(),
                phoneNumber,
                "",
                "",
                cookie,
                LoginCodeMapper.toLoginCode(getBizCode()),
                new AccountCallback() {
                    // Passing an empty message makes showVerifyFailed use its default text.
                    @Override
                    public void onNetworkError()
                    {
                        activity.dismissLoading();
                        showVerifyFailed("");

                    }

                    // Shows the message for the code and resets the page. For the one code checked
                    // below it looks at the current account: status 10 opens the confirmation
                    // screen for this number, status 3 opens the forbidden screen, and any other
                    // status returns with no dialog. Other codes, or a null account, end in the
                    // failure dialog.
                    @Override
                    public void onError(String code, String message)
                    {
                        activity.dismissLoading();
                        UiMessageUtils.showMessage(getPageTag(), new String[]{code});
                        DialogUtils.resetPageState(activity);
                        if ("".equals(code)) {
                            AccountInfo info = LoginManager.getInstance().getCurrentAccount();
                            if (info != null) {
                                if (info.getStatus() == 10) {
                                    showMobileVerify(phoneNumber);
                                } else if (info.getStatus() == 3) {
                                    showForbiddenLayout();
                                }
                                return;
                            }
                        }
                        showVerifyFailed(message);
                    }

                    // Success leaves the flow for the account page.
                    @Override
                    public void onSuccess()
                    {
                        activity.dismissLoading();
                        AccountRouter.jumpToAccountPage(activity, "", "", false);
                    }
                }
        );
    }
}
