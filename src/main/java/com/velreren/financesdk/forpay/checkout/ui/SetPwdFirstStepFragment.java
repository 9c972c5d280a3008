/*
 * First step of setting a payment password. BasePwdFragment collects six digits and passes them to
 * presenter.submitPassword. The presenter replies with onPasswordSubmitted, which opens
 * PayPwdFragment with the password under "pwd" and a PaymentPwdPresenter of its own. Results go to
 * PayPageLauncher.resultListener, with -199 on back. needSetupOverlay separates the first entry,
 * which uses a slide-up and a delayed fade-in of the dim backdrop, from a return from the second
 * step, which uses neither.
 */
package com.velreren.financesdk.forpay.checkout.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.base.toast.ToastUtils2;
import com.velreren.financesdk.forpay.checkout.PayPageLauncher;
import com.velreren.financesdk.forpay.checkout.contract.FirstStepPresenter;
import com.velreren.financesdk.forpay.checkout.contract.SetPwdFirstStepView;
import com.velreren.financesdk.forpay.checkout.presenter.PaymentPwdPresenter;
import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.financesdk.forpay.util.keyboard.KeyboardUtils;

public class SetPwdFirstStepFragment extends BasePwdFragment implements SetPwdFirstStepView {


    /**
     * False until the second step is opened. It stays true while this instance is on the back
     * stack, so a rebuilt view skips the entrance effects.
     */
    private boolean needSetupOverlay = false;
    FirstStepPresenter presenter;

    /**
     * Reports the code if a listener was registered, then hides the keyboard and pops the page in
     * every case.
     */
    private void finishWithResult(int resultCode, String resultMsg) {
        PayLog.debug("SetPwdFirstStepFragment", "callBackPayResult:" + resultCode);
        if (PayPageLauncher.resultListener != null) {
            PayLog.debug("SetPwdFirstStepFragment", "resultCode:" + resultCode);
            PayPageLauncher.resultListener.onError(resultCode, resultMsg);
        }
        KeyboardUtils.dismiss();
        goBack();
    }


    private void openSecondStep(String pwd) {
        // Set before navigating so that, when this fragment's view is rebuilt on return,
        // setupOverlay and onCreateAnimation see the returning state.
        needSetupOverlay = true;
        PayPwdFragment nextFragment = new PayPwdFragment();
        // The next step gets its own presenter and receives the first entry through arguments.
        nextFragment.setPresenter(new PaymentPwdPresenter(nextFragment));
        Bundle bundle = new Bundle();
        bundle.putString("pwd", pwd);
        nextFragment.setArguments(bundle);
        navigateToFragment(nextFragment, true, true);
    }

    @Override
    public void showKeyboardInput() {
        if (isHostAlive()) showKeyboard();
    }

    @Override
    public void onStepFinished() {

    }

    @Override
    public void onPageShown() {
        PayLog.debug("SetPwdFirstStepFragment", "onSupportKeyBack:resultCode:-199");
        if (PayPageLauncher.resultListener != null) {
            PayPageLauncher.resultListener.onError(-199, "");
        }
        KeyboardUtils.dismiss();
        goBack();
    }

    @Override
    void onBackClicked() {
        finishWithResult(-199, "");
    }

    @Override
    String getDescText() {
        return getString(R.string.f_set_pwd_desc_stepone);
    }

    @Override
    String getTitleText() {
        return getString(R.string.f_set_pwd_pay_title);
    }

    @Override
    public void setupOverlay() {
        if (!needSetupOverlay) {
            // On first entry the backdrop waits 500 ms, then fades in over another 500 ms. The
            // host is rechecked because the page may have closed during the delay.
            transparentLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isHostAlive()) {
                        transparentLayout.setBackgroundColor(getResources().getColor(R.color.p_color_7F000000));
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.00f, 1.00f);
                        alphaAnimation.setDuration(500);
                        transparentLayout.startAnimation(alphaAnimation);
                    }
                }
            }, 500);

        } else {
            // On return from the second step the backdrop is dimmed at once, with no animation.
            transparentLayout.setBackgroundColor(getResources().getColor(R.color.p_color_7F000000));
        }
    }

    @Override
    void onPasswordComplete(String password) {
        presenter.submitPassword(password);
    }

    @Override
    public void onPasswordSubmitted(String pwd) {
        openSecondStep(pwd);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A freshly created instance always starts in first-entry mode.
        needSetupOverlay = false;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;
        // Only the first entry slides up. Leaving, or coming back from the second step, gets null,
        // which means no custom animation.
        if (enter && !needSetupOverlay) {
            // The Y delta goes from 1 to 0 relative to its own height, so the view starts one full
            // height below its place and slides up into position.
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.0f);

            animation.setDuration(500);
        }
        return animation;
    }

    @Override
    public void setPresenter(FirstStepPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showToastRes(int resId) {
        // Converts the resource id to text before showing the toast.
        ToastUtils2.show(getActivity(), getString(resId));
    }

    @Override
    public boolean shouldInterceptBack() {
        return true;
    }

}
