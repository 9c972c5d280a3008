/*
 * Base fragment for password entry screens. It inflates a shared layout and binds the password and
 * state-wrapper views. The back icon is forwarded to onBackClicked, and a completed entry goes to
 * the subclass's onPasswordComplete. A lazily created PageStateHelper can put a loading state over
 * the page. applyTheme recolors the wrapper, the password panel, an optional pay dialog and the
 * loading view. All views are bound in onViewCreated, so the view getters and applyTheme depend on
 * it having run.
 */
package com.velreren.financesdk.forpay.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.finance.commonforpay.callback.ViewCallback;
import com.iqiyi.finance.commonforpay.state.core.PageStateHelper;
import com.iqiyi.finance.commonforpay.state.core.StateWrapperLayout;
import com.iqiyi.finance.commonforpay.text.StyledText;
import com.iqiyi.finance.commonforpay.utils.FDarkThemeAdapter;
import com.iqiyi.finance.commonforpay.state.loading.LoadingStateView;
import com.iqiyi.finance.commonforpay.widget.CodeInputLayout;
import com.iqiyi.finance.commonforpay.widget.PasswordLayout;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.util.ThemeUtils;

public abstract class BasePasswordFragment extends PayBaseFragment {

    protected PasswordLayout passwordLayout;
    protected PageStateHelper stateHelper;
    /**
     * Created together with stateHelper in initStateLayout and reused on every later call.
     */
    private LoadingStateView loadingView;
    private StateWrapperLayout stateWrapper;

    protected void clearPassword() {
        if (passwordLayout != null) {
            passwordLayout.clearInput();
        }
    }

    /**
     * Read only when the loading view is first created, so an override affects that creation and
     * not later calls.
     */
    protected int getLoadingColor() {
        return ThemeUtils.getColor(getContext(), R.color.f_color_default_loading_color);
    }

    /**
     * Uses passwordLayout without a null check, so it is valid only after onViewCreated.
     */
    public ImageView getTopLeftImage() {
        return passwordLayout.getTopLeftImg();
    }

    @Override
    protected void applyTheme(boolean isDarkTheme) {
        super.applyTheme(isDarkTheme);
        //背景色修改
        stateWrapper.setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.white));

        passwordLayout.setBackground(ThemeUtils.getDrawable(getContext(),
                R.drawable.f_bg_top_corner_dialog));

        FDarkThemeAdapter.applyTitleTheme(getContext(), passwordLayout);

        // Styling depends on the button count. A single button gets one background drawable. Two
        // buttons each get their own drawable, and the negative one also gets a grey text color.
        // Any exception while styling is swallowed, so the rest of the theme still applies.
        if (payDialog != null) {
            try {
                if (payDialog.isSingleButton()) {
                    payDialog.setPositiveBackground(ThemeUtils.getDrawable(getContext(),
                            R.drawable.p_draw_10dp_white));
                    payDialog.setPositiveTextColor(
                            ThemeUtils.getColor(getContext(), R.color.p_color_FF7E00));
                } else {
                    payDialog.setPositiveTextColor(ThemeUtils.
                            getColor(getContext(), R.color.p_color_FF7E00));
                    payDialog.setPositiveBackground(ThemeUtils.getDrawable(getContext(),
                            R.drawable.p_draw_10dp_rb_white));
                    payDialog.setNegativeTextColor(ThemeUtils.
                            getColor(getContext(), R.color.f_hint_color_grey));
                    payDialog.setNegativeBackground(ThemeUtils.getDrawable(getContext(),
                            R.drawable.p_draw_10dp_lb_white));
                }
            } catch (Exception e) {
            }
        }

        // The loading view is themed last, after the page and dialog.
        applyLoadingTheme(loadingView);
    }

    public TextView getTopRightTextView() {
        return passwordLayout.getTopRightTv();
    }

    /**
     * Receives the full entered string when the password layout reports its input complete.
     */
    protected abstract void onPasswordComplete(String pwd);

    protected void onBackClicked(){
        goBack();
    }

    /**
     * Does nothing until initStateLayout has created stateHelper. After that it clears the typed
     * input and removes the shown state, such as loading.
     */
    public void resetInput() {
        if (stateHelper != null) {
            passwordLayout.clearInput();
            stateHelper.clearState();
        }
    }

    protected void initStateLayout() {
        // The helper, the loading view and its registration are made only on the first call; later
        // calls reuse them.
        if (stateHelper == null) {
            stateHelper = new PageStateHelper(getContext(), stateWrapper);

            loadingView = new LoadingStateView();

            // The callback reapplies the loading theme when the loading view delivers its
            // FrameLayout.
            loadingView.setViewCallback(new ViewCallback<FrameLayout>() {
                @Override
                public void accept(FrameLayout frameLayout) {
                    applyLoadingTheme(loadingView);
                }
            });

            loadingView.setLoadingColor(getLoadingColor());

            stateHelper.registerState(loadingView);
        }

        // Every call, first or later, ends by showing the loading state.
        if (loadingView != null && stateHelper != null) {
            stateHelper.showState(loadingView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_p_pwd_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both views are looked up before super.onViewCreated, so anything run from the parent
        // finds them bound.
        stateWrapper = (StateWrapperLayout) findViewById(R.id.root_container);
        passwordLayout = (PasswordLayout) findViewById(R.id.pwdLayout);
        passwordLayout.getTopLeftImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClicked();
            }
        });
        passwordLayout.setOnInputCompleteListener(new CodeInputLayout.InputCompleteListener() {
            @Override
            public void onInputComplete(String pwd, CodeInputLayout layout) {
                onPasswordComplete(pwd);
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    private void applyLoadingTheme(LoadingStateView loadingView) {
        FDarkThemeAdapter.applyLoadingTheme(getContext(), loadingView, R.color.f_color_default_loading_color);
    }

    protected void setStyledText(StyledText styledText) {
        if (passwordLayout != null) {
            passwordLayout.applyStyledText(styledText);
        }
    }
}
