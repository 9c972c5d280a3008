/*
 * Collects a phone number to bind, asks the account API to send an SMS code to it, and on success
 * opens the SMS-code page with the phone, the area code and the page action. When the hosting
 * activity's extra data is a Bundle, onViewCreated reads the area code and page action from it;
 * the click handler then uses them and carries them forward. Each API callback returns early once
 * the fragment is no longer added, because every callback touches the activity.
 */
package passport.base.ui.bind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.callback.PassportVcodeCallback;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.pui.base.BasePageFragment;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.exui.R;

import org.velreren.android.video.ui.account.UiId;

import app.login.thirdparty.LoginCodeMapper;
import passport.ui.dialog.PassportDialogs;

/**
 * Binding a phone to the account (UiId.BIND_PHONE_NUMBER, e.g. after a third-party login that
 * needs one, or after the safety inspection for a phone bind): the phone is entered, a code is sent
 * to it for the page action the page was opened with (the inspection's bind action 2; 6 when none
 * is given), and the SMS-code page takes the code and binds the phone.
 */
public class BindPhoneNumberPage extends BasePageFragment implements View.OnClickListener {

    private static final int ACTION_BIND_PHONE = 6;

    private EditText phoneInput;
    /**
     * Used when the extra data holds no non-empty "areaCode"; it is shown after "+", and the
     * validity check and the code request both use it.
     */
    private String areaCode = "86";
    private int pageAction = ACTION_BIND_PHONE;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_bind_phone_number_page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Object data = activity.getExtraData();
        if (data instanceof Bundle && !TextUtils.isEmpty(((Bundle) data).getString("areaCode"))) {
            areaCode = ((Bundle) data).getString("areaCode");
        }
        if (data instanceof Bundle) {
            // Any Bundle sets the action, falling back to 6 only when "page_action_vcode" is
            // absent.
            pageAction = ((Bundle) data).getInt("page_action_vcode", ACTION_BIND_PHONE);
        }
        phoneInput = view.findViewById(R.id.et_phone);
        ((TextView) view.findViewById(R.id.tv_area_code)).setText("+" + areaCode);
        view.findViewById(R.id.tv_get_code).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String phone = phoneInput.getText().toString().trim();
        // The number is trimmed and then checked against the area code; an invalid number shows a
        // toast and sends no request.
        if (!StringUtils2.isMainlandMobile(areaCode, phone)) {
            ToastUtils2.showToastRes(activity, R.string.psdk_bind_phone_number_invalid);
            return;
        }
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        // The page action is converted into the code the request expects; whichever of the three
        // callbacks runs dismisses the loading message shown just before.
        PassportAccountApi.getInstance().requestSmsCode(LoginCodeMapper.toLoginCode(pageAction), phone, areaCode,
                new PassportVcodeCallback() {
                    @Override
                    public void onSuccess() {
                        if (!isAdded()) {
                            return;
                        }
                        activity.dismissLoading();
                        Bundle next = new Bundle();
                        next.putString("phoneNumber", phone);
                        next.putString("areaCode", areaCode);
                        // The same action goes on to the SMS-code page, so the next page works
                        // with the action the code was requested for.
                        next.putInt("page_action_vcode", pageAction);
                        activity.showPage(UiId.VERIFY_SMS_CODE.ordinal(), next);
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        activity.dismissLoading();
                        PassportDialogs.showErrorDialog(activity, msg, null);
                    }

                    @Override
                    public void onNetworkFailure(Object error) {
                        if (!isAdded()) {
                            return;
                        }
                        activity.dismissLoading();
                        ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                });
    }
}
