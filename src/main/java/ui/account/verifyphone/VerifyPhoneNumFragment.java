/*
 * Shows a device-verification prompt for a phone number that arrives in the activity's extra data
 * or is restored from saved state. The number is shown masked with its area code. areaCode and
 * phoneNumber are base-class fields that this fragment fills before the prompt texts are drawn.
 * The first button submits through the base class's onSubmit. The second opens a choice dialog
 * that either triggers a fingerprint transition, opens device verification through AppContext, or
 * shows a text dialog.
 */
package ui.account.verifyphone;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import passport.ui.common.util.DialogUtils;
import app.login.dialog.ConfirmDialog;
import login.phone.setpassword.BaseAccountFragment;

import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.PingbackSender;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.helper.PassportHelper;

public class VerifyPhoneNumFragment extends BaseAccountFragment implements View.OnClickListener
{
    private TextView submitTwoView;

    private TextView newDeviceMsgView;

    private TextView prompt2View;

    private TextView prompt3View;

    @Override
    protected int getLayoutId()
    {
        return R.layout.psdk_verify_device;
    }

    /**
     * Returns the stored number unmasked, so the base class works with the full value rather than
     * the masked display text.
     */
    @Override
    protected String getPhoneNumber()
    {
        return phoneNumber;
    }

    /**
     * Combines area code and number through DialogUtils for display only.
     */
    private String getMaskedPhone()
    {
        return DialogUtils.maskPhone(areaCode, phoneNumber);
    }

    /**
     * If the extra data is not a Bundle, areaCode and phoneNumber keep whatever values they
     * already had.
     */
    private void readArguments()
    {
        Object argObj = activity.getExtraData();
        if (argObj != null && argObj instanceof Bundle) {
            Bundle arg = (Bundle) argObj;
            areaCode = arg.getString("areaCode");
            phoneNumber = arg.getString("phoneNumber");
        }
    }


    /**
     * Assigns the inherited submitButton, so base-class code that uses it acts on this layout's
     * first button. Both buttons are routed to onClick.
     */
    private void bindViews()
    {

        submitButton = (TextView) rootView.findViewById(R.id.tv_submit);
        submitTwoView = (TextView) rootView.findViewById(R.id.tv_submit2);

        newDeviceMsgView = (TextView) rootView.findViewById(R.id.tv_newdevice_msg);
        prompt2View = (TextView) rootView.findViewById(R.id.tv_prompt2);
        prompt3View = (TextView) rootView.findViewById(R.id.tv_prompt3);


        submitButton.setOnClickListener(this);
        submitTwoView.setOnClickListener(this);
    }

    /**
     * Must run after bindViews and after the number is loaded, since it reads the views and the
     * masked number.
     */
    private void showPromptTexts()
    {
        prompt2View.setText(getString(R.string.psdk_account_verify_phone));
        prompt3View.setText(getMaskedPhone());
        newDeviceMsgView.setText(R.string.psdk_phone_my_account_primarydevice_mustverify);
    }


    /**
     * The first choice uses a fingerprint transition when PassportHelper reports it enabled,
     * otherwise sends a pingback and opens device verification. The second choice only shows a
     * text dialog.
     */
    private void showVerifyDeviceDialog()
    {

        ConfirmDialog.showChoiceDialog(activity, activity.getString(R.string.psdk_phone_my_account_verify_device_dialog_title),
                activity.getString(R.string.psdk_phone_my_account_verify_device_dialog_choice1), new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        if (PassportHelper.isFingerprintEnabled()) {
                            PassportHelper.sendTransitionAction();
                        } else {
                            PingbackSender.sendPingback("", getPageTag());
                            AppContext.getInstance().openDeviceVerify(activity);
                        }
                    }
                }, activity.getString(R.string.psdk_phone_my_account_verify_device_dialog_choice2), new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        ConfirmDialog.showTextDialog(activity, activity.getString(R.string.psdk_phone_my_account_verify_device_dialog_confirm), null, "");
                    }
                }
        );

    }


    @Override
    protected String getPageName()
    {
        return "PhoneVerifyPhoneNum";
    }

    @Override
    protected int getPageType()
    {
        return 4;
    }

    @Override
    protected int getBizCode()
    {
        return 12;
    }

    @Override
    protected String getPageTag()
    {
        return "";
    }


    /**
     * The number is loaded before bindViews and showPromptTexts so the masked text is ready when
     * drawn.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        if (savedInstanceState != null) {
            areaCode = savedInstanceState.getString("areaCode");
            phoneNumber = savedInstanceState.getString("phoneNumber");
        } else {
            readArguments();
        }
        bindViews();
        showPromptTexts();
        initListeners();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.tv_submit) {
            onSubmit();
        } else if (id == R.id.tv_submit2) {
            PingbackSender.sendPingback("", getPageTag());
            showVerifyDeviceDialog();
        }
    }

    /**
     * Uses the same keys restored in onViewCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("areaCode", areaCode);
        outState.putString("phoneNumber", phoneNumber);
    }
}
