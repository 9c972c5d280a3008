/*
 * Base fragment for the payment screens. onAttach records the host and, when it is a
 * PayBaseActivity, keeps a typed reference used by the navigation, loading, dialog, title and
 * back-button helpers, so those helpers do nothing under any other host. onCreate reads the device
 * dark mode, and onViewCreated passes it to applyTheme, which subclasses extend.
 * onConfigurationChanged repeats the theming only when the mode actually flips. onStart and onStop
 * measure how long the page stayed visible, and showEmptyView and hideEmptyView manage an error
 * placeholder found in the activity's layout.
 */
package com.velreren.financesdk.forpay.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.iqiyi.finance.commonforpay.utils.FDarkThemeAdapter;
import com.iqiyi.basepay.imageloader.ImageLoader;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.base.dialog.PayAlertDialog;
import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.financesdk.forpay.util.AndroidUtils;
import com.velreren.financesdk.forpay.util.DeviceUtils;

/**
 *
 * fragment的基类，定义很多基本方法
 */
public abstract class PayBaseFragment extends Fragment {
    /**
     * Null unless the host activity is a PayBaseActivity.
     */
    protected PayBaseActivity payActivity;

    protected Activity hostActivity;

    /**
     * Remembered by showEmptyView so that hideEmptyView can hide the same view later.
     */
    private View emptyView;

    /**
     * Milliseconds between the last onStart and onStop; for example, starting at 10000 and
     * stopping at 13500 gives 3500.
     */
    protected long stayDuration = 0L;

    protected long startTime = 0L;
    protected PayAlertDialog payDialog;
    private boolean darkMode = false;

    protected void hideEmptyView() {
        try {
            // Skipped when the host is not alive; any exception is logged.
            if (emptyView != null && isHostAlive()) {
                emptyView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            PayLog.error(e);
        }
    }

    protected View getTopBackView() {
        if (payActivity != null) {
            return findViewById(R.id.phoneTopBack);
        }
        return null;
    }

    public TextView getRightTextView() {
        if (payActivity != null) {
            return (TextView) findViewById(R.id.phoneRightTxt);
        }
        return null;
    }

    /**
     * Returns false under any host that is not a PayBaseActivity, even if the fragment is added.
     */
    protected boolean isHostAlive() {
        boolean alive = false;
        if (payActivity == null)
            return false;
        else {
            alive = isAdded() && !payActivity.isFinishing() && !payActivity.isActivityDestroyed();
        }
        return alive;
    }

    public void goBack() {
        if (payActivity != null)
            payActivity.onBackPressed();
    }

    public void addFragment(PayBaseFragment fragment, boolean addToBackStack) {
        navigateToFragment(fragment, addToBackStack, true);
    }

    public void showLoadingDialog() {
        if (payActivity != null)
            payActivity.showLoadingDialog();
    }

    /**
     * The base styling only switches the optional alert dialog to its white style; subclasses call
     * super and then style their own views.
     */
    protected void applyTheme(boolean darkMode) {
        //初始化样式
        if(payDialog!=null){
            try {
                payDialog.applyWhiteStyle();
            }catch (Exception e){

            }
        }

    }

    /**
     * Searches the fragment's own view, so it returns null before onCreateView has produced one
     * and after the view is destroyed; the cast to V is unchecked.
     */
    protected <V extends View> V findViewById(int viewId) {
        if (getView() != null)
            return (V) getView().findViewById(viewId);
        else
            return null;
    }

    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof PayBaseActivity)
            payActivity = (PayBaseActivity) activity;

        this.hostActivity = activity;

        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a real switch between light and dark reapplies the theme; other configuration
        // changes delivered here cause no restyle.
        boolean newDarkMode = DeviceUtils.isDarkMode(getContext());
        if(darkMode!=newDarkMode){
            darkMode = newDarkMode;
            FDarkThemeAdapter.setDarkTheme(darkMode);
            applyTheme(darkMode);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the view exists so that onViewCreated can apply the matching theme.
        darkMode =DeviceUtils.isDarkMode(getContext());
        FDarkThemeAdapter.setDarkTheme(darkMode);
    }

    @Override
    public void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
        // Reinstalls the default back handler on every start, replacing any custom listener set
        // earlier on the same view.
        setTopBackListener(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        stayDuration = System.currentTimeMillis() - startTime;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the subclass view is inflated, so applyTheme overrides can reach their views.
        applyTheme(darkMode);
    }

    public void setTitle(String title) {
        if (payActivity != null) {
            TextView textView=(TextView)findViewById(R.id.phoneTitle);
            if(textView!=null){

                textView.setText(title);
            }
        }
    }

    public void onPageShown() {

    }

    public void onPageHidden() {

    }

    public boolean shouldInterceptBack() {
        return false;
    }

    public void navigateToFragment(PayBaseFragment targetFragment, boolean addToBackStack, boolean isRightToLeft) {

        if (targetFragment == null) {
            return;
        }
        if (payActivity != null) {
            payActivity.showFragmentAnimated(targetFragment, addToBackStack, isRightToLeft);
        }
    }

    protected void showEmptyView(int emptyViewId, View.OnClickListener emptyListener) {
        if (getActivity() != null) {

            // Looked up in the activity's hierarchy rather than the fragment's, so the placeholder
            // may live outside this fragment's view.
            emptyView = getActivity().findViewById(emptyViewId);
            if (emptyView != null) {
                try {
                    TextView textView = (TextView) emptyView.findViewById(R.id.phoneEmptyText);
                    ImageView imgView = (ImageView) emptyView.findViewById(R.id.phone_empty_img);
                    //noinspection ConstantConditions
                    if (imgView != null) {
                        imgView.setTag("http://img.example/app/wallet/no_wifi@2x.png");
                        ImageLoader.load(imgView);
                    }
                    if (textView != null) {
                        // The message reflects connectivity at call time: offline shows the
                        // no-network text, and otherwise the generic load-failure text is shown.
                        if (!AndroidUtils.isNetworkAvailable(getActivity())) {
                            textView.setText(getString(R.string.p_loading_data_not_network));
                        } else {
                            textView.setText(getString(R.string.p_loading_data_fail));
                        }
                        // The placeholder is shown and made clickable only when its text view
                        // exists.
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setOnClickListener(emptyListener);
                    }
                } catch (Exception e) {

                }

            }
        }

    }

    protected void setTopBackListener(View.OnClickListener listener) {
        if (payActivity != null) {
            View topBackView = findViewById(R.id.phoneTopBack);
            if (topBackView != null) {
                // A null listener falls back to goBack, which asks the PayBaseActivity to handle a
                // back press.
                if (listener != null) {
                    topBackView.setOnClickListener(listener);
                } else {
                    topBackView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goBack();
                        }
                    });
                }
            }
        }
    }

    public void hideDialog() {
        if (payDialog != null) {
            // Closes this fragment's own dialog if it is showing, then lets the activity dismiss
            // its dialogs as well.
            if (payDialog.isShowing()) {
                payDialog.dismiss();
            }
        }
        if (payActivity != null) {
            payActivity.dismissDialogs();
        }
    }

    public void openPage(int pageId, Bundle bundle) {
        // Forwards to the host activity's event dispatch; the call is ignored under other hosts.
        if (getActivity() instanceof PayBaseActivity) {
            ((PayBaseActivity) getActivity()).dispatchEvent(pageId, bundle);
        }
    }

    public void openPageWithTag(int pageId, Bundle bundle, String tag) {
        if (getActivity() instanceof PayBaseActivity) {
            ((PayBaseActivity) getActivity()).dispatchEventWithTag(pageId, bundle, tag);
        }
    }


}
