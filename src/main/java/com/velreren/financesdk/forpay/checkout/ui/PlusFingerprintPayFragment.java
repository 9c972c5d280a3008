/*
 * Fingerprint recommend page used by the small-change flow. It reports its outcome through
 * PayPageLauncher.resultListener instead of the parent's own handling. A fingerprint result
 * forwards the code and finishes the whole host activity. onPageShown reports -199 and only pops
 * this page. Back presses are intercepted, and a slide animation is used.
 */
package com.velreren.financesdk.forpay.checkout.ui;

import com.velreren.financesdk.forpay.bankcardpay.FingerprintRecommendFragment;
import com.velreren.financesdk.forpay.checkout.PayPageLauncher;
import com.velreren.financesdk.forpay.log.PayLog;

public class PlusFingerprintPayFragment extends FingerprintRecommendFragment {

    @Override
    public boolean shouldInterceptBack() {
        return true;
    }

    @Override
    protected boolean useSlideAnimation() {
        return true;
    }

    @Override
    public void onFingerprintResult(int resultCode) {
        PayLog.debug("PlusFingerprintPayRecommandState", "finishPage:resultCode:" + resultCode);

        if (PayPageLauncher.resultListener != null) {
            PayPageLauncher.resultListener.onError(resultCode, "");
        }
        // Finishes the host activity, not just this page, after reporting.
        getActivity().finish();

    }

    @Override
    public void onPageShown() {
        PayLog.debug("PlusFingerprintPayRecommandState", "onSupportKeyBack:resultCode:" + -199);
        if (PayPageLauncher.resultListener != null) {
            PayPageLauncher.resultListener.onError(-199, "");
        }
        goBack();
    }
}
