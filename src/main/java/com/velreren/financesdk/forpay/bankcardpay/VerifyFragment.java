package com.velreren.financesdk.forpay.bankcardpay;

import android.os.Bundle;

/**
 * The fingerprint offer the pay host shows (event 4) when the user can open fingerprint pay and
 * has not: whatever the user chooses, the flow then ends with its pay result (event 9).
 */
public class VerifyFragment extends FingerprintRecommendFragment {

    @Override
    protected boolean useSlideAnimation() {
        return true;
    }

    @Override
    public void onFingerprintResult(int fingerprintResult) {
        openPage(9, (Bundle) null);
    }
}
