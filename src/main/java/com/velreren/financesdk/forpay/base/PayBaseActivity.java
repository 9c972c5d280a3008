/*
 * Base activity for the payment screens. It hosts fragments in one container, tracks its own
 * destruction and follows the system dark mode. On create it registers with PayActivityManager and
 * adds handlers there for events 1 to 4. Each handler shows a fragment or starts a bind-card or
 * verification flow, and events are sent through dispatchEvent. Fragments are added with their
 * class string as both tag and back-stack name, and getTopFragment relies on this to find the
 * visible one. On destroy the manager entry is removed and the dialogs are dismissed.
 */
package com.velreren.financesdk.forpay.base;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.iqiyi.finance.commonforpay.utils.FDarkThemeAdapter;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.base.dialog.PayAlertDialog;
import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.financesdk.forpay.bankcardpay.BindCardRequests;
import com.velreren.financesdk.forpay.bankpay.listener.StatusCallback;
import com.velreren.financesdk.forpay.bankcardpay.RiskSmsFragment;
import com.velreren.financesdk.forpay.bankcardpay.SetPayPasswordFragment;
import com.velreren.financesdk.forpay.bankcardpay.VerifyFragment;
import com.velreren.financesdk.forpay.bankpay.presenter.BankCardInfoPresenter;
import com.velreren.financesdk.forpay.bankpay.presenter.PwdPresenterImpl;
import com.velreren.financesdk.forpay.bankpay.presenter.RiskSmsPresenterImpl;
import com.velreren.financesdk.forpay.api.request.BankCardApi;
import com.velreren.financesdk.forpay.util.AndroidUtils;
import com.velreren.financesdk.forpay.util.DeviceUtils;

public class PayBaseActivity extends FragmentActivity {
    /**
     * Replaced on each showLoadingDialog call and dismissed by dismissDialogs.
     */
    protected PayAlertDialog loadingDialog;
    protected PayAlertDialog tipDialog;
    private boolean destroyed;

    /**
     * Last applied dark-mode state. It is set from the device in onCreate and compared on each
     * configuration change.
     */
    private boolean darkTheme = false;

    private void registerDetailHandler() {
        // Event 3 opens the password-setting fragment with the event bundle as its arguments,
        // animated and added to the back stack.
        PayActivityManager.getInstance().addListener(this, 3,
                new ActionCallback() {
                    @Override
                    public void onAction(Bundle data) {
                        SetPayPasswordFragment fragment = new SetPayPasswordFragment();
                        fragment.setPresenter(new PwdPresenterImpl(fragment));
                        fragment.setArguments(data);
                        showFragmentAnimated(fragment, true, true);
                    }
                });
    }

    private void registerEventHandlers() {
        registerPayHandler();
        registerCallbackHandler();
        registerDetailHandler();
        registerVerifyHandler();
    }

    private void registerCallbackHandler() {
        PayActivityManager.getInstance().addListener(this, 2,
                new ActionCallback() {
                    @Override
                    public void onAction(Bundle data) {
                        // Event 2 hands this activity and the bundle to BindCardRequests without
                        // showing a fragment here.
                        BindCardRequests.handleBindCard(PayBaseActivity.this, data);
                    }
                });
    }

    private void registerPayHandler() {
        PayActivityManager.getInstance().addListener(this, 1,
                new ActionCallback() {
                    @Override
                    public void onAction(Bundle data) {
                        RiskSmsFragment fragment = new RiskSmsFragment();
                        fragment.setArguments(data);
                        // The presenter is built with the fragment and not stored here. The
                        // fragment is then shown without a back-stack entry.
                        new RiskSmsPresenterImpl(fragment);
                        showFragmentAnimated(fragment, false, true);
                    }
                });

    }

    private void registerVerifyHandler() {
        PayActivityManager.getInstance().addListener(this, 4,
                new ActionCallback() {
                    @Override
                    public void onAction(final Bundle data) {
                        // Event 4 checks fingerprint status before deciding whether to show the
                        // verification fragment.
                        checkVerifyStatus(data);
                    }
                });
    }

    public void popFragmentOrFinish() {
        try {
            // With one entry or none the activity finishes instead of popping; with three entries
            // the top one is popped and two remain. Any exception while reading or popping also
            // finishes.
            if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                finish();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        } catch (Exception ignored) {
            finish();
        }
    }

    public PayBaseFragment getTopFragment() {
        PayBaseFragment fragment = null;
        try {
            // The entry name is the fragment's class string, which is also its tag, so this finds
            // the fragment added by that transaction. The result is null when the stack is empty,
            // when the fragment is not visible, or when anything throws.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                String tag = getSupportFragmentManager().getBackStackEntryAt(
                        getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                if (isFragmentVisible(tag))
                    fragment = (PayBaseFragment) getSupportFragmentManager()
                            .findFragmentByTag(tag);
            }
        } catch (Exception e) {
            PayLog.error(e);
        }
        return fragment;
    }

    public boolean isActivityDestroyed(){
        return destroyed;
    }

    public void showLoadingDialog() {
        // An old dialog still on screen is dismissed before its reference is overwritten.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = PayAlertDialog.create(this);
        loadingDialog.showDefaultLoading();
    }

    @Override
    public void finish() {
        super.finish();
    }

    public boolean isFragmentVisible(String tag) {
        // False is returned in three cases: an empty or null tag, a tag with no fragment (the null
        // reference throws and is caught), or a fragment that is not a PayBaseFragment.
        if (!AndroidUtils.isEmptyOrNull(tag)) {
            try {
                PayBaseFragment fragment = (PayBaseFragment) getSupportFragmentManager()
                        .findFragmentByTag(tag);
                return fragment.isVisible();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        PayBaseFragment fragment = getTopFragment();
        // When the top fragment intercepts back, nothing is popped; that fragment is fetched again
        // and gets onPageShown instead.
        if (fragment != null && fragment.shouldInterceptBack()) {
            getTopFragment().onPageShown();
            return;
        }
        popFragmentOrFinish();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        boolean darkMode = DeviceUtils.isDarkMode(this);

        // Only an actual change of mode updates the adapter and notifies subclasses; other
        // configuration changes pass through.
        if(darkTheme != darkMode) {
            this.darkTheme = darkMode;
            FDarkThemeAdapter.setDarkTheme(darkTheme);
            onDarkThemeChanged(darkTheme);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // The fragment state saved under this support-library key is dropped before
            // super.onCreate reads the bundle. Earlier fragments are therefore not recreated from
            // it.
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);
        PayActivityManager.getInstance().addActivity(this);
        registerEventHandlers();
        // Starts in the device's current mode. onPostCreate applies this, and later configuration
        // changes compare against this flag.
        darkTheme = DeviceUtils.isDarkMode(this);
        FDarkThemeAdapter.setDarkTheme(darkTheme);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before super.onDestroy, so isActivityDestroyed already reports true for
        // the rest of teardown. Dialogs are dismissed last.
        PayActivityManager.getInstance().removeActivity(this);
        destroyed = true;
        super.onDestroy();
        dismissDialogs();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has completed, including any subclass content view set there, so the
        // initial theme reaches those views.
        onDarkThemeChanged(darkTheme);
    }

    private void checkVerifyStatus(final Bundle arguments) {
        // Two outcomes dispatch event 9: enabled reported as false, or an index status other than
        // 0. Status 0 shows the verification fragment with the original arguments.
        BankCardApi.verifyFingerprint(new StatusCallback() {
            @Override
            public void onEnabledChanged(boolean enabled) {
                if (!enabled) {
                    PayActivityManager.getInstance().dispatchEvent(PayBaseActivity.this,
                            9, null);
                }
            }

            @Override
            public void onIndexChanged(int status) {
                if (status == 0) {
                    showHomeFragment(arguments);
                } else {
                    PayActivityManager.getInstance().dispatchEvent(PayBaseActivity.this,
                            9, null);
                }
            }
        });
    }

    private void showHomeFragment(Bundle arguments) {
        VerifyFragment fragment = new VerifyFragment();
        fragment.setPresenter(new BankCardInfoPresenter(this, fragment));
        fragment.setArguments(arguments);
        showFragmentAnimated(fragment, true, true);
    }

    public void dispatchEvent(int event, Bundle data) {
        PayActivityManager.getInstance().dispatchEvent(this, event, data);
    }

    public void dispatchEventWithTag(int event, Bundle data, String tag) {
        // The token is stored on the manager first, so it is already in place when the event is
        // dispatched.
        PayActivityManager.getInstance().setToken(tag);
        PayActivityManager.getInstance().dispatchEvent(this, event, data);
    }

    public void showFragment(PayBaseFragment fragment, boolean shouldAddToBackStack) {
        showFragmentAnimated(fragment, shouldAddToBackStack, true);
    }

    /**
     * Used only after a normal commit has failed. It skips the animations and commits with
     * commitAllowingStateLoss, which does not throw after state is saved, but the change can be
     * lost if the activity is later restored. Any error is logged.
     */
    private void fallbackShowFragment(PayBaseFragment fragment, boolean shouldAddToBackStack){
        if (fragment == null) {
            return;
        }
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.mainContainer, fragment,
                    fragment.getClass().toString());
            if (shouldAddToBackStack) {
                fragmentTransaction.addToBackStack(fragment.getClass().toString());
            }
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            PayLog.error(e);
        }
    }

    public void showFragmentAnimated(PayBaseFragment fragment, boolean shouldAddToBackStack,
                                     boolean shouldAnimate) {
        showFragmentInContainer(fragment, shouldAddToBackStack, shouldAnimate,
                R.id.mainContainer);
    }

    public void showFragmentInContainer(PayBaseFragment fragment, boolean shouldAddToBackStack,
                                             boolean shouldAnimate ,int containerId){
        if (fragment == null) {
            return;
        }
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Sets the forward enter and exit animations plus the pop-enter and pop-exit pair used
            // when the back stack is popped.
            if (shouldAnimate) {
                fragmentTransaction
                        .setCustomAnimations(R.anim.fragment_slide_enter_right_in,
                                R.anim.fragment_slide_exit_left_out,
                                R.anim.fragment_slide_enter_left_in,
                                R.anim.fragment_slide_exit_right_out);
            }
            fragmentTransaction.replace(containerId, fragment,
                    fragment.getClass().toString());
            if (shouldAddToBackStack) {
                fragmentTransaction.addToBackStack(fragment.getClass().toString());
            }
            // commit throws IllegalStateException once the activity state has been saved. That
            // case retries through fallbackShowFragment and logs the error.
            fragmentTransaction.commit();
        } catch (IllegalStateException e) {
            fallbackShowFragment(fragment, shouldAddToBackStack);
            PayLog.error(e);
        }
    }

    public void dismissDialogs() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    /**
     * Empty hook, called from onPostCreate with the initial state and from onConfigurationChanged
     * on each mode change.
     */
    protected void onDarkThemeChanged(boolean darkTheme){

    }
}
