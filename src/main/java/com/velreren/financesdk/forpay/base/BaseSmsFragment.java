/*
 * Base screen for SMS verification code entry. onCreateView inflates the layout and captures the
 * root container and SmsLayout. onViewCreated routes the layout's back icon to onBackClick and its
 * resend and code-complete events to the abstract hooks that subclasses implement. It then wraps
 * the root container in a PageStateHelper with one registered LoadingStateView, which resetState,
 * unbindLoadingView and showErrorState drive afterwards. applyTheme restyles the container, the
 * SMS panel, any alert dialog and the loading view whenever the base class applies a theme.
 */
package com.velreren.financesdk.forpay.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.iqiyi.finance.commonforpay.callback.ViewCallback;
import com.iqiyi.finance.commonforpay.text.SmsTexts;
import com.iqiyi.finance.commonforpay.state.core.PageStateHelper;
import com.iqiyi.finance.commonforpay.state.core.StateWrapperLayout;
import com.iqiyi.finance.commonforpay.utils.FDarkThemeAdapter;
import com.iqiyi.finance.commonforpay.state.loading.LoadingStateView;
import com.iqiyi.finance.commonforpay.widget.CodeInputLayout;
import com.iqiyi.finance.commonforpay.widget.SmsLayout;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.util.ThemeUtils;

public abstract class BaseSmsFragment extends PayBaseFragment {


    /**
     * Set in onCreateView; it is also the host view that PageStateHelper overlays with state
     * views.
     */
    private StateWrapperLayout rootContainer;

    protected SmsLayout smsLayout;

    /**
     * Both stay null until onViewCreated finishes, which is why the public state methods check
     * them first.
     */
    protected PageStateHelper stateHelper;
    protected LoadingStateView loadingLayout;

    protected int getDefaultLoadingColor() {
        return ThemeUtils.getColor(getContext(),R.color.f_color_default_loading_color);

    }
    /**
     * Default action for the SMS panel's top-left icon; subclasses override it to intercept going
     * back.
     */
    protected void onBackClick() {
        goBack();
    }
    protected abstract void onSmsResend();

    protected abstract void onCodeComplete(String smsCode);

    @Override
    protected void applyTheme(boolean darkMode) {
        // The first call comes from super.onViewCreated, when rootContainer and smsLayout already
        // exist but loadingLayout is still null; later calls come from dark-mode switches.
        super.applyTheme(darkMode);
        rootContainer.setBackgroundColor(ThemeUtils.getColor(getContext(),R.color.white));
        smsLayout.setBackground(ThemeUtils.getDrawable(getContext(),R.drawable.f_bg_top_corner_dialog));
        FDarkThemeAdapter.applySmsTheme(getContext(),smsLayout,R.color.f_color_sms_resend);

        if(payDialog!=null){
            try {
                // A single-button dialog gets one positive background, while a two-button dialog
                // gets separate positive and negative backgrounds plus a grey negative text
                // colour.
                if(payDialog.isSingleButton()){
                    payDialog.setPositiveBackground(ThemeUtils.getDrawable(getContext(),R.drawable.p_draw_10dp_white));
                    payDialog.setPositiveTextColor(ThemeUtils.getColor(getContext(),R.color.p_color_FF7E00));
                }else {
                    payDialog.setPositiveTextColor(ThemeUtils.getColor(getContext(),R.color.p_color_FF7E00));
                    payDialog.setPositiveBackground(ThemeUtils.getDrawable(getContext(),R.drawable.p_draw_10dp_rb_white));
                    payDialog.setNegativeTextColor(ThemeUtils.getColor(getContext(),R.color.f_hint_color_grey));
                    payDialog.setNegativeBackground(ThemeUtils.getDrawable(getContext(),R.drawable.p_draw_10dp_lb_white));
                }
            }catch (Exception e){

            }
        }
        // On the first call loadingLayout is null here, so the view callback set in onViewCreated
        // applies the loading theme again when the loading view invokes it.
        applyLoadingTheme(loadingLayout);

    }
    /**
     * Before onViewCreated stateHelper is null and nothing happens; afterwards the entered code is
     * reset and the state helper clears its state.
     */
    public void resetState() {
        if (stateHelper != null) {
            smsLayout.reset();
            stateHelper.clearState();
        }
    }

    public void unbindLoadingView() {
        // Shows the registered loading view through the state helper; this is a no-op before
        // onViewCreated.
        if(loadingLayout!=null &&stateHelper!=null){
            stateHelper.showState(loadingLayout);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_p_sms_layout, container, false);
        rootContainer = view.findViewById(R.id.root_container);
        smsLayout = view.findViewById(R.id.smsLayout);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        smsLayout.getTopLeftImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });

        smsLayout.setOnSmsChangeListener(new SmsLayout.OnSmsChangeListener() {
            @Override
            public void onSmsResend() {
                BaseSmsFragment.this.onSmsResend();
            }

            @Override
            public void onCodeComplete(String smsCode, CodeInputLayout layout) {
                BaseSmsFragment.this.onCodeComplete(smsCode);
            }
        });

        // Built after super.onViewCreated, so the base theme pass has already run; the loading
        // colour comes from getDefaultLoadingColor, which subclasses can override.
        stateHelper=new PageStateHelper(getContext(), rootContainer);
        loadingLayout=new LoadingStateView();
        loadingLayout.setLoadingColor(getDefaultLoadingColor());
        loadingLayout.setViewCallback(new ViewCallback<FrameLayout>() {
            @Override
            public void accept(FrameLayout frameLayout) {
                applyLoadingTheme(loadingLayout);
            }
        });

        stateHelper.registerState(loadingLayout);

    }

    private void applyLoadingTheme(LoadingStateView loadingLayout) {
        FDarkThemeAdapter.applyLoadingTheme(getContext(),loadingLayout,R.color.f_color_default_loading_color);

    }

    /**
     * Puts the result content onto the loading view itself; nothing happens before onViewCreated.
     */
    public void showErrorState(String title, String subTitle, String buttonText, View.OnClickListener clickListener) {
        if(loadingLayout!=null&&stateHelper!=null){

            loadingLayout.showResult(title,subTitle,buttonText,clickListener);
        }

    }
    /**
     * Ignored when called before onCreateView has found the SMS layout.
     */
    protected void setSmsConfig(SmsTexts smsUIConfig){
        if(smsLayout!=null){
            smsLayout.setSmsTexts(smsUIConfig);
        }
    }

}
