/*
 * Password change page driven by a phone number. The inspect flag comes from saved state when
 * recreated, or from the activity's extra data otherwise. When both a phone and a secure phone are
 * stored, the page switches to a bound-phone display with the inherited hints hidden and the
 * submit button enabled. Submit opens an inspect safe page when user info state is 1, and SMS
 * verification in every other case.
 */
package app.modifypwd;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.PsdkSwitchLoginHelper;

import passport.ui.common.util.DialogUtils;
import login.phone.setpassword.BaseAccountFragment;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;

public class ModifyPwdPhonePage extends BaseAccountFragment {

    private TextView phoneText;

    /**
     * Leaves inspectFlag unchanged when the extra data is missing or is not a Bundle.
     */
    private void loadInspectFlag() {
        Object extraData = activity.getExtraData();
        if (extraData instanceof Bundle) {
            inspectFlag = ((Bundle) extraData).getBoolean("KEY_INSPECT_FLAG");
        }
    }

    private boolean isLoggedIn() {
        return PsdkSwitchLoginHelper.Companion.isSwitchOn();
    }

    /**
     * With the switch on, the base value is always used. Otherwise the stored phone wins, and the
     * base value is used only when the stored phone is empty.
     */
    @Override
    protected String getPhoneNumber() {
        if (isLoggedIn()) {
            return super.getPhoneNumber();
        }
        String phoneNumber = PassportAccountInfo.getPhone();
        if (!TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber;
        }
        return super.getPhoneNumber();
    }

    /**
     * Bound-phone mode applies only when both numbers are non-empty; without them, the inherited
     * input views stay as they are. The submit listener is set in either case and replaces any
     * listener set earlier by the base class.
     */
    @Override
    protected void initViews() {
        super.initViews();
        bindPhoneInfo();
        phoneText = contentView.findViewById(R.id.tv_modifypwd_phone);
        String phoneNumber = getPhoneNumber();
        String securePhone = PassportAccountInfo.getSecurePhone();
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(securePhone)) {
            phoneText.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
            emailHintView.setVisibility(View.GONE);
            phoneHintView.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            contentView.findViewById(R.id.line_phone).setVisibility(View.GONE);
            String text = String.format(getString(R.string.psdk_modify_pwd_phone_bind),
                    DialogUtils.formatPhone(securePhone, phoneNumber));
            phoneText.setText(Html.fromHtml(text));
            submitButton.setEnabled(true);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingbackSender.send("get_sms", getStatisticsKey());
                // State 1 prepares the inspect step before opening the safe page. All other states
                // go to SMS verification.
                if (PassportAccountApi.getInstance().getUserInfo().state == 1) {
                    DialogUtils.prepareInspect(getActivity());
                    goToSafePage();
                } else {
                    goToSmsVerify();
                }
            }
        });
    }

    /**
     * Passes the inherited verifyPhone field under the key "areaCode", next to the phone number
     * and page type 8.
     */
    private void goToSafePage() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", getPhoneNumber());
        bundle.putString("areaCode", verifyPhone);
        bundle.putInt("page_action_vcode", getPageType());
        this.activity.showPage(UiId.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    /**
     * Saves inspectFlag under the same key that onViewCreated reads back. A recreated fragment
     * therefore does not depend on the activity's extra data.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
    }

    /**
     * contentView and inspectFlag are set before initViews and initActions, so those steps see the
     * final state.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
        if (savedInstanceState == null) {
            loadInspectFlag();
        } else {
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
        }
        initViews();
        initActions();
        DialogUtils.setupTipView(tipView, activity);
        showPageAndReport();
    }

    @Override
    protected int getPageType() {
        return 8;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_modify_pwd_verify_phone_layout;
    }

    @Override
    protected String getStatisticsKey() {
        return "al_findpwd_phone";
    }

    @Override
    protected String getPageName() {
        return "ModifyPwdPhoneUI";
    }

    @Override
    protected int getHeaderType() {
        return 4;
    }

}
