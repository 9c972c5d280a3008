package com.velreren.financesdk.forpay.smallchange.activity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.iqiyi.finance.fingerprintpay.callback.AuthResultCallback;
import com.iqiyi.finance.fingerprintpay.config.PassportUtils;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.bankpay.presenter.BankCardInfoPresenter;
import com.velreren.financesdk.forpay.checkout.presenter.FingerprintPayPresenterImpl;
import com.velreren.financesdk.forpay.checkout.presenter.SetPwdFirstStepPresenter;
import com.velreren.financesdk.forpay.checkout.presenter.SmallChangePayPresenter;
import com.velreren.financesdk.forpay.checkout.ui.FingerprintPayFragment;
import com.velreren.financesdk.forpay.checkout.ui.PlusFingerprintPayFragment;
import com.velreren.financesdk.forpay.checkout.ui.SetPwdFirstStepFragment;
import com.velreren.financesdk.forpay.checkout.ui.SmallChangePayFragment;
import com.velreren.financesdk.forpay.smallchange.model.OrderInfoModel;

import org.json.JSONObject;

/**
 * The host of the small-change (balance) pay pages, opened by PayPageLauncher: "page_type" 1 is
 * the password pay page of the order in "data" (JSON), with the setting of the pay password over it
 * when the wallet has none yet, else the fingerprint pay over it when the wallet has it open, 2
 * setting the pay password, 3 the fingerprint pay offer.
 */
public class SmallChangePlusPayActivity extends com.velreren.financesdk.forpay.base.PayBaseActivity {

    /** The fingerprint's auth type, as the wallet's challenge and the pay with its answer name it. */
    private static final int SUPPORT_FINGERPRINT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_w_main_view);
        int pageType = getIntent().getIntExtra("page_type", 1);
        if (pageType == 2) {
            SetPwdFirstStepFragment fragment = new SetPwdFirstStepFragment();
            new SetPwdFirstStepPresenter(fragment);
            showFragment(fragment, true);
        } else if (pageType == 3) {
            PlusFingerprintPayFragment fragment = new PlusFingerprintPayFragment();
            new BankCardInfoPresenter(this, fragment);
            showFragment(fragment, true);
        } else {
            OrderInfoModel orderInfo = null;
            String data = getIntent().getStringExtra("data");
            if (data != null) {
                try {
                    orderInfo = new Gson().fromJson(data, OrderInfoModel.class);
                } catch (RuntimeException e) {
                    orderInfo = null;
                }
            }
            Bundle arguments = new Bundle();
            arguments.putSerializable("OrderInfoModel", orderInfo == null ? new OrderInfoModel() : orderInfo);
            arguments.putString("walletInfo", getIntent().getStringExtra("walletInfo"));
            arguments.putString("from", getIntent().getStringExtra("from"));
            SmallChangePayFragment fragment = new SmallChangePayFragment();
            fragment.setArguments(arguments);
            new SmallChangePayPresenter(this, fragment);
            showFragment(fragment, true);
            if (hasNoPayPassword(data)) {
                SetPwdFirstStepFragment setPassword = new SetPwdFirstStepFragment();
                new SetPwdFirstStepPresenter(setPassword);
                showFragment(setPassword, true);
            } else {
                openFingerprintPay(arguments);
            }
        }
    }

    /** Whether the order's wallet has no pay password yet ("is_pwd_set" of the order): it is set first, over the pay page. */
    private static boolean hasNoPayPassword(String data) {
        try {
            return data != null && "false".equals(new JSONObject(data).optString("is_pwd_set"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * With fingerprint pay open at the wallet ("is_fp_open" of the wallet info) and a finger
     * registered on this device, the order is paid by finger first, over the password page.
     */
    private void openFingerprintPay(final Bundle arguments) {
        String walletInfo = arguments.getString("walletInfo");
        boolean open = false;
        if (walletInfo != null && walletInfo.startsWith("{")) {
            try {
                String fpOpen = new JSONObject(walletInfo).optString("is_fp_open");
                open = "true".equalsIgnoreCase(fpOpen) || "1".equals(fpOpen);
            } catch (Exception e) {
                open = false;
            }
        }
        if (!open) {
            return;
        }
        PassportUtils.checkLoginState(new AuthResultCallback() {
            @Override
            public void onAuthResult(boolean isAuth, int authRst) {
                if (isAuth) {
                    Bundle fingerArguments = new Bundle(arguments);
                    fingerArguments.putInt("supportType", SUPPORT_FINGERPRINT);
                    FingerprintPayFragment fragment = new FingerprintPayFragment();
                    fragment.setArguments(fingerArguments);
                    new FingerprintPayPresenterImpl(SmallChangePlusPayActivity.this, fragment);
                    showFragment(fragment, true);
                }
            }
        });
    }

    /**
     * Back from a page over the pay page (the fingerprint pay) to the password pay page.
     */
    public void finishToPayPage() {
        getSupportFragmentManager().popBackStack(SmallChangePayFragment.class.toString(), 0);
    }
}
