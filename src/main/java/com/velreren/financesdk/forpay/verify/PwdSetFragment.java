package com.velreren.financesdk.forpay.verify;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.iqiyi.finance.commonforpay.text.StyledText;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.base.BasePasswordFragment;
import com.velreren.financesdk.forpay.base.toast.ToastUtils2;
import com.velreren.financesdk.forpay.password.SecureInputLauncher;
import com.velreren.financesdk.forpay.verify.presenter.PwdSetPresenter;

/**
 * The last step of the security centre: the new pay password. Opened by the verify-phone and
 * verify-bank-card pages with the phone token ("token"), the old password ("old_password", empty
 * after a bank-card check) and, from the card check, the holder ("card_id", "real_name"). The six
 * digits go to the wallet server; when it takes them the flow ends (see onSetSuccess).
 */
public class PwdSetFragment extends BasePasswordFragment {

    private PwdSetPresenter presenter;

    public void setPresenter(PwdSetPresenter presenter) {
        this.presenter = presenter;
    }

    public String getArgument(String key) {
        String value = getArguments() != null ? getArguments().getString(key) : null;
        return value != null ? value : "";
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StyledText styledText = new StyledText();
        styledText.text = getString(R.string.p_w_set_new_pwd);
        setStyledText(styledText);
    }

    @Override
    protected void onPasswordComplete(String pwd) {
        initStateLayout();
        presenter.setPassword(pwd);
    }

    /**
     * A caller that opened the flow (SecureInputLauncher) gets the password back on its own page;
     * otherwise the flow ends with its result (event 9).
     */
    public void onSetSuccess(String password) {
        if (SecureInputLauncher.deliverResult(true, password)) {
            getActivity().getSupportFragmentManager().popBackStack(VerifyIdFragment.class.toString(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            openPage(9, (Bundle) null);
        }
    }

    public void showError(String message) {
        if (stateHelper != null) {
            stateHelper.clearState();
        }
        resetInput();
        ToastUtils2.show(getActivity(), message);
    }
}
