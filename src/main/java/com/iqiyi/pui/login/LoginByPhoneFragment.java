/*
 * Phone-number and password login page. On view creation it wires the region picker, clear button,
 * protocol text and two text watchers, then fills the region from the last saved pick or from a
 * Taiwan/mainland default. The login button is enabled only while hasPhoneInput is true and
 * openModifyPwd accepts the phone text for the current regionCode. hasPhoneInput is set by the
 * password watcher from whether that field is non-empty. Both watchers, a region pick and
 * un-hiding the page recompute the button state. A region picked in AreaCodeListActivity is saved
 * through LoginPingback2 so later visits restore it.
 */
package com.iqiyi.pui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.psdk.base.AppContext;
import org.velreren.context.mode.ModeContext;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.PingbackSender;

import passport.ui.dialog2.ViewUtils2;
import passport.ui.common.util.DialogUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;

public class LoginByPhoneFragment extends AbstractPwdLoginPage {
    private TextView regionView;
    private EditText phoneEditText;
    private boolean hasPhoneInput;
    private ImageView clearButton;
    private String regionCode;


    public LoginByPhoneFragment() {
        super();
    }

    /**
     * Any non-empty text matching the phone format is accepted at once. For example, with
     * regionCode "852" any non-empty text passes, while "86" with a 10-digit non-matching number
     * fails. Relies on regionCode having been set by submitLogin or a region pick.
     */
    private boolean openModifyPwd() {
        int regionType = -1;
        if (phoneEditText.length() != 0 && PsdkNetUtils.matchesPhoneFormat(phoneEditText.getText().toString())) {
            return true;
        }
        // Mainland numbers need 11 digits, Taiwan numbers 10, other regions any non-empty number
        String code = this.regionCode;
        // hashCode picks the case and equals confirms it, so only an exact "86" or "886" sets
        // regionType; any other code stays at -1.
        switch (code.hashCode()) {
            case 1790:
                if (code.equals("86")) {
                    regionType = 0;
                }
                break;
            case 55606:
                if (code.equals("886")) {
                    regionType = 1;
                }
                break;
            default:
                break;
        }
        switch (regionType) {
            case 0:
                if (phoneEditText.length() != 11) return false;
                break;
            case 1:
                if (phoneEditText.length() != 10) return false;
                break;
            default:
                if (phoneEditText.length() == 0) return false;
        }
        return true;
    }

    /**
     * Recomputes the login button from the current input; called after a region pick and when the
     * page is shown again.
     */
    private void startSecurityVerify() {
        this.setLoginButtonEnabled(this.hasPhoneInput && this.openModifyPwd());
    }

    @Override
    protected String getAreaCode(){
        return regionCode;
    }

    @Override
    protected String getAreaName(){
        return regionView.getText().toString();
    }

    @Override
    protected String getPhoneNumber(){
        return phoneEditText.getText().toString();
    }

    /**
     * A saved region is restored only when both its code and its name are present. Otherwise the
     * mode decides: Taiwan mode gives "886" with the Taiwan label, any other mode gives "86" with
     * the mainland label.
     */
    private void submitLogin() {
        String lastRegionCode = LoginPingback2.getLastRegionCode();
        String lastRegionName = LoginPingback2.getLastRegionName();
        if (!TextUtils.isEmpty(lastRegionCode)&& !TextUtils.isEmpty(lastRegionName)) {
            this.regionCode = lastRegionCode;
            this.regionView.setText(lastRegionName);
        } else {
            boolean isTaiwan = ModeContext.isTaiwanMode();
            this.regionView.setText(isTaiwan ? R.string.psdk_phone_my_setting_region_taiwan : R.string.psdk_phone_my_setting_region_mainland);
            lastRegionCode = isTaiwan ? "886" : "86";
            this.regionCode = lastRegionCode;
        }

    }

    @Override
    protected int getLayoutId() {
        // Uses getPageRpage, so the current rpage becomes "LoginByPhoneUI".
        LoginManager.getInstance().setCurrentRpage(getPageRpage());
        return R.layout.psdk_login_phone;
    }

    @Override
    protected String getPageRpage() {
        return "LoginByPhoneUI";
    }

    @Override
    protected String getPingbackRpage() {
        return "account_login";
    }

    /**
     * Binds every view and listener on the page. It must run before submitLogin, which writes to
     * regionView.
     */
    public void showMustChangePwdTip() {
        regionView = (TextView) this.contentView.findViewById(R.id.phone_my_account_region_choice);
        regionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PingbackSender.sendClick("psprt_region", getPingbackRpage());
                DialogUtils.hideSoftKeyboard(activity);
                Intent intent = new Intent(activity, AreaCodeListActivity.class);
                // Area type 1 and request code 0 are what onActivityResult matches to read back
                // the chosen region.
                intent.putExtra("KEY_AREA_TYPE", 1);
                startActivityForResult(intent, 0);
            }
        });


        clearButton = (ImageView) contentView.findViewById(R.id.img_delete_t);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires the phone watcher, which hides this button and re-evaluates the
                // login button.
                phoneEditText.setText(null);
            }
        });
        TextView protocolView = (TextView)this.contentView.findViewById(R.id.psdk_tv_protocol);
        DialogUtils.initProtocolText(this.activity, protocolView);
        phoneEditText = (EditText) contentView.findViewById(R.id.et_phone);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                boolean enabled = false;
                // The clear button is visible only while the phone field has text.
                if (editable != null && editable.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }

                TextView loginView = loginText;
                // The button is enabled only when hasPhoneInput is set and the phone number passes
                // the region check.
                if (hasPhoneInput && openModifyPwd()) {
                    enabled = true;
                }

                loginView.setEnabled(enabled);
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });

        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null && editable.length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }

                // The delete button is still toggled for a null editable; only the flag and button
                // updates are skipped.
                if (editable == null) {
                    return;
                }

                // hasPhoneInput follows whether the password field is non-empty, and the login
                // type is reset to 0 on each change.
                hasPhoneInput = editable.toString().length() != 0;
                loginText.setEnabled(hasPhoneInput && openModifyPwd());
                UserSession.getInstance().setLoginType(0);
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });

        initRegisterButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks keep the current region.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Assumes data is non-null whenever the result is RESULT_OK.
            Region region = data.getParcelableExtra("region");
            if (region != null) {
                this.regionCode = region.regionCode;
                // Re-validates after regionCode changes, so a number valid for one region can
                // switch the button off under another. Both code and name are saved so that
                // submitLogin can restore them later.
                this.startSecurityVerify();
                this.regionView.setText(region.regionName);

                LoginPingback2.saveLastRegionCode(this.regionCode);
                LoginPingback2.saveLastRegionName(region.regionName);
            }

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the page becomes visible again, the register button and the login button state are
        // refreshed from current input.
        if (!hidden) {
            initRegisterButton();
            this.startSecurityVerify();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are wired before submitLogin fills the region label, and the page is reported
        // last.
        this.showMustChangePwdTip();
        this.submitLogin();
        ImageView logoView = (ImageView) this.contentView.findViewById(R.id.iv_icon_logo);
        // The logo comes from the UI config and is faded in.
        logoView.setImageDrawable(AppContext.getUiConfig().getLogoDrawable());
        ViewUtils2.fadeIn(logoView);
        showPageAndReport();
    }

    @Override
    protected Fragment getCurrentFragment() {
        return this;
    }
}
