package app.account.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.mdevice.MdeviceHelper;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.base.BasePageFragment;

import app.login.impl.BridgeConfig;
import passport.ui.common.util.DialogUtils;

import org.velreren.android.video.ui.account.base.PBActivity;

/**
 * The phone of the primary device (UiId.PHONENUMBER, opened by the account handler's
 * openPhoneNumber with the account's area code and phone): the phone is shown masked; "get the
 * code" sends a code to it, and the code typed into the code dialog sets this device as the
 * primary one (request type 24, or 25 when the account has a primary device already). On
 * success the bridge shows it and goes back to the primary-device page.
 */
public class PhoneNumberPage extends BasePageFragment implements View.OnClickListener {

    private String areaCode;
    private String phoneNumber;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_phone_number_page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Object data = activity.getExtraData();
        Bundle args = data instanceof Bundle ? (Bundle) data : new Bundle();
        areaCode = args.getString("areaCode");
        phoneNumber = args.getString("phoneNumber");
        ((TextView) view.findViewById(R.id.tv_phone)).setText(DialogUtils.maskPhone(areaCode, phoneNumber));
        view.findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!(activity instanceof PBActivity)) {
            return;
        }
        int type = MdeviceHelper.isMdeviceEnabled() ? 25 : 24;
        VerifyCodeDialog dialog = new VerifyCodeDialog();
        Bundle arguments = new Bundle();
        arguments.putString("phone", phoneNumber);
        arguments.putInt("type", type);
        dialog.setArguments(arguments);
        dialog.setCallback(new VerifyCodeDialog.VerifyCallback() {
            @Override
            public void onSuccess() {
                if (isAdded() && BridgeConfig.deviceBridge != null) {
                    BridgeConfig.deviceBridge.showPrimaryDeviceSuccess(activity, areaCode, phoneNumber);
                }
            }

            @Override
            public void onVerified(String code) {
            }
        });
        dialog.startVerify(type, phoneNumber, (PBActivity) activity, this, null, "");
    }
}
