/*
 * Shows a page that offers to turn on fingerprint payment after a payment and reports the outcome
 * to a subclass through onFingerprintResult. The confirm button calls enableFingerprintPay, which
 * checks login and then asks the fingerprint service to enable it. The skip button first opens a
 * retain dialog, whose continue button calls enableFingerprintPay again. The retain and failure
 * dialogs share the dialog field. Most clicks and the page view also send a pingback and a tracker
 * event. applyTheme dereferences the view fields that onViewCreated assigns.
 */
package com.velreren.financesdk.forpay.bankcardpay;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.finance.fingerprintpay.config.PassportUtils;
import com.iqiyi.finance.fingerprintpay.callback.ResultCallback;
import com.iqiyi.finance.fingerprintpay.request.FingerprintPayService;
import com.iqiyi.finance.fingerprintpay.model.BaseFingerprintPayResponse;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.base.PayStepFragment;
import com.velreren.financesdk.forpay.base.dialog.PayAlertDialog;
import com.velreren.financesdk.forpay.base.init.options.Options;
import com.velreren.financesdk.forpay.base.toast.ToastUtils2;
import com.velreren.financesdk.forpay.bankpay.contract.BankCardInfoContract;
import com.velreren.financesdk.forpay.bankpay.contract.BankCardInfoView;
import com.velreren.financesdk.forpay.statistics.StatisticsTracker;
import com.velreren.financesdk.forpay.pingback.DurationPingback;
import com.velreren.financesdk.forpay.util.AndroidUtils;
import com.velreren.financesdk.forpay.util.DeviceUtils;
import com.velreren.financesdk.forpay.util.keyboard.KeyboardUtils;
import com.velreren.financesdk.forpay.util.TextStyleUtils;
import com.velreren.financesdk.forpay.util.ThemeUtils;
import com.velreren.net.adapter.ResponseCallback;

import java.util.List;

/**
 * Offers fingerprint payment after a pay result. Subclasses act on onFingerprintResult, which gets
 * 1 when the service enables it and -1 on give-up or failure. useSlideAnimation decides whether the
 * page slides.
 */
public abstract class FingerprintRecommendFragment extends PayStepFragment implements
        View.OnClickListener, BankCardInfoView {

    /**
     * Raw pay result from the "pay_result_json_data" argument. It is null when no arguments were
     * given, and this class only stores it for subclasses.
     */
    protected String payResultJson;
    /**
     * Stays 0 without arguments, and Bundle.getInt also gives 0 when the "to_recommand_from_page"
     * key is missing. RiskSmsFragment passes 1.
     */
    protected int recommendFromPage = 0;

    private TextView skipButton;
    private TextView confirmButton;
    private TextView protocolText;
    /**
     * Shared by two methods: showRetainDialog always builds a new instance here, while
     * showFailureDialog reuses whatever instance is already stored.
     */
    private PayAlertDialog dialog;
    private LinearLayout topTransparentLayout;

    // Fades in the dimmed background half a second after the page appears
    private void fadeInTopLayout() {
        // Normally onViewCreated has just set this before calling here, and the lookup only covers
        // a field that is still null.
        if (topTransparentLayout==null) {
            topTransparentLayout = (LinearLayout) this.findViewById(R.id.f_f_top_transparent_layout);
        }

        topTransparentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable fires 500 ms after posting, possibly after the fragment has left
                // its host, so it touches no resources unless the host is still alive.
                if (FingerprintRecommendFragment.this.isHostAlive()) {
                    // The dim color is set first and then faded from alpha 0 to 1 over 500 ms, so
                    // the overlay is fully shown about one second after the view is created.
                    FingerprintRecommendFragment.this.topTransparentLayout.setBackgroundColor(FingerprintRecommendFragment.this.getResources().getColor(R.color.p_color_7F000000));
                    AlphaAnimation aniShow = new AlphaAnimation(0.0F, 1.0F);
                    aniShow.setDuration(500L);
                    FingerprintRecommendFragment.this.topTransparentLayout.startAnimation(aniShow);
                }
            }
        }, 500L);
    }

    private void showRetainDialog() {
        // Any earlier dialog is dismissed and replaced, so repeated skip taps do not stack
        // dialogs.
        if (this.dialog!=null) {
            dialog.dismiss();
        }
        DurationPingback.sendClick("21", "fingerpassword", "stay", null);
        StatisticsTracker.trackEvent("pay_fingerpassword", "stay");
        String msg = this.getContext().getString(R.string.f_p_finger_recommend_cancel_tip);
        dialog = PayAlertDialog.createCustom(this.getActivity(), null);
        dialog.setSubMessage(msg);
        dialog.setSubMessageTextSize(16f);
        dialog.setNegativeButton(this.getString(R.string.p_w_giveup_set), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DurationPingback.sendClick("20", "fingerpassword", "stay", "giveup");
                StatisticsTracker.trackEvent("pay_fingerpassword", "stay", "give_up");
                dialog.dismiss();
                // Giving up reports -1 at once and never calls the service.
                onFingerprintResult(-1);
            }
        });
        dialog.setNegativeTextSize(18f);
        dialog.setNegativeTextColor(ThemeUtils.getColor(getContext(), R.color.f_hint_color_grey));
        dialog.setPositiveButton(this.getString(R.string.p_w_continue_set), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DurationPingback.sendClick("20", "fingerpassword", "stay", "continue");
                StatisticsTracker.trackEvent("pay_fingerpassword", "stay", "continue");
                // The retry starts before the dismiss. enableFingerprintPay shows its own loading
                // dialog.
                FingerprintRecommendFragment.this.enableFingerprintPay();
                dialog.dismiss();
            }
        });
        dialog.setPositiveTextSize(18f);
        dialog.setPositiveTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_FF7E00));
        dialog.setPositiveBackground(ThemeUtils.getDrawable(getContext(),R.drawable.p_draw_10dp_ff7e00_plus));
        dialog.show();
    }

    private void enableFingerprintPay() {
        // The loading dialog stays up until a callback hides it: a login result other than 1, any
        // service response, or a service error.
        showLoadingDialog();
        PassportUtils.verifyLogin(new ResultCallback() {
            @Override
            public void onResult(int result) {
                // Only login result 1 leads to the service call. Any other value just hides the
                // loading dialog and reports nothing, so the user stays on this page.
                if (result == 1) {
                    FingerprintPayService.getInstance().verifyFingerprint(new ResponseCallback<BaseFingerprintPayResponse>() {
                        @Override
                        public void onSuccess(BaseFingerprintPayResponse baseFingerprintPayResponse) {
                            hideDialog();
                            if (baseFingerprintPayResponse!=null) {
                                // Success needs both the code "SUC00000" and data equal to "true".
                                // With that code but other data, only the loading dialog is hidden
                                // and no result is reported. A null response is handled the same
                                // way.
                                if ("SUC00000".equals(baseFingerprintPayResponse.code)) {
                                    if ("true".equals(baseFingerprintPayResponse.data)) {
                                        DurationPingback.sendClick("21", "fingerpassword", "success", null);
                                        StatisticsTracker.trackEvent("pay_fingerpassword", "success");
                                        onFingerprintResult(1);
                                        // The toast check runs after onFingerprintResult(1). The
                                        // toast shows only if the host is still alive at that
                                        // point and the service sent a non-empty message.
                                        if (!FingerprintRecommendFragment.this.isHostAlive() || AndroidUtils.isEmptyOrNull(baseFingerprintPayResponse.msg)) {
                                            return;
                                        }
                                        ToastUtils2.show(getActivity(), baseFingerprintPayResponse.msg);
                                    }

                                } else {
                                    // Any other code opens the failure dialog with the service
                                    // message, which falls back to the default text when empty.
                                    showFailureDialog(baseFingerprintPayResponse.msg);
                                }

                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            hideDialog();
                            // Passing null makes showFailureDialog use its default result text.
                            showFailureDialog(null);
                        }
                    });
                } else {
                    hideDialog();
                }
            }

        });
    }

    protected abstract boolean useSlideAnimation();

    @Override
    protected void onPageResumed() {
        super.onPageResumed();
    }

    @Override
    protected void applyTheme(boolean nightMode) {
        super.applyTheme(nightMode);
        // Every color and drawable is resolved through ThemeUtils. skipButton, confirmButton and
        // protocolText are dereferenced here, so this must not run before onViewCreated assigns
        // them.
        findViewById(R.id.content_lin).setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.white));
        ((TextView) findViewById(R.id.title_tv)).setTextColor(ThemeUtils.getColor(getContext(), R.color.f_title_color));
        skipButton.setTextColor(ThemeUtils.getColor(getContext(), R.color.f_hint_color_grey));
        findViewById(R.id.title_divider_line).setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.f_divider_line_color));
        ((TextView) findViewById(R.id.tv_title)).setTextColor(ThemeUtils.getColor(getContext(), R.color.f_title_color));
        ((TextView) findViewById(R.id.tv_sub_tip)).setTextColor(ThemeUtils.getColor(getContext(), R.color.f_assist_text_color_secondary));
        confirmButton.setBackground(ThemeUtils.getDrawable(getContext(), R.drawable.p_w_draw_45dp_ff7e00_ffd8b2_selector));
        protocolText.setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_333333));
        // The agreement string is parsed for link spans, which are drawn in the orange theme
        // color. Taps reach them only because onViewCreated sets LinkMovementMethod on
        // protocolText.
        protocolText.setText(TextStyleUtils.applyLinkStyle(TextStyleUtils.parseLinks(getString(R.string.f_w_fingerprint_desc)), ThemeUtils.getColor(getContext(), R.color.p_color_FF7E00), new TextStyleUtils.OnLinkClickListener() {
            @Override
            public void onLinkClick(TextStyleUtils.LinkSpan linkSpan) {
                DurationPingback.sendClick("20", "fingerpassword", "fingerpassword", "treaty");
                StatisticsTracker.trackEvent("pay_fingerpassword", "fingerpassword", "treaty");
                // The agreement page address is a fixed constant, passed to
                // DeviceUtils.openWebPage as the token of an Options object.
                if (!TextUtils.isEmpty("https://www.paysdk.example/common/TouSerXY.html")) {
                    Options.Builder builder = new Options.Builder();
                    builder.setToken("https://www.paysdk.example/common/TouSerXY.html");
                    Options options = builder.build();
                    DeviceUtils.openWebPage(FingerprintRecommendFragment.this.getContext(), options);
                }
            }

            // The overload that also receives a list of strings does nothing.
            @Override
            public void onLinkClick(TextStyleUtils.LinkSpan linkSpan, List<String> list) {

            }
        }));
        // payDialog is restyled only when present. A single-button dialog gets one white
        // background, while a two-button dialog gets separate drawables and colors for its
        // positive and negative sides. An exception thrown while restyling is caught and ignored.
        if (payDialog!=null) {
            try {
                if (payDialog.isSingleButton()) {
                    payDialog.setPositiveBackground(ThemeUtils.getDrawable(getContext(), R.drawable.p_draw_10dp_white));
                    payDialog.setPositiveTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_FF7E00));
                } else {
                    payDialog.setPositiveTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_FF7E00));
                    payDialog.setPositiveBackground(ThemeUtils.getDrawable(getContext(), R.drawable.p_draw_10dp_rb_white));
                    payDialog.setNegativeTextColor(ThemeUtils.getColor(getContext(), R.color.f_hint_color_grey));
                    payDialog.setNegativeBackground(ThemeUtils.getDrawable(getContext(), R.drawable.p_draw_10dp_lb_white));
                }
            } catch (Exception e){

            }
        }
    }

    public void onClick(View view) {
        // Skip does not leave directly: it opens the retain dialog, whose buttons choose between
        // reporting -1 and retrying enableFingerprintPay.
        if (view.getId() == R.id.jump_pass_tv) {
            DurationPingback.sendClick("20", "fingerpassword", "fingerpassword", "skip");
            StatisticsTracker.trackEvent("pay_fingerpassword", "fingerpassword", "skip");
            this.showRetainDialog();
        } else if (view.getId() == R.id.confirm_btn) {
            DurationPingback.sendClick("20", "fingerpassword", "fingerpassword", "agree");
            StatisticsTracker.trackEvent("pay_fingerpassword", "fingerpassword", "agree");
            this.enableFingerprintPay();
        }
    }

    public abstract void onFingerprintResult(int fingerprintResult);

    @Override
    public void onUnused(String s) {

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep their defaults: null and 0.
        Bundle argument = getArguments();
        if (argument!=null) {
            payResultJson = argument.getString("pay_result_json_data");
            recommendFromPage = argument.getInt("to_recommand_from_page");
        }
        KeyboardUtils.dismissKeyboard();
    }

    @Override
    protected boolean shouldHideDialogOnPause() {
        return false;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Returning null supplies no custom animation for the transition.
        if (!this.useSlideAnimation()) {
            return null;
        } else {
            TranslateAnimation ani;
            if (enter) {
                // Enter slides the page from one full own height below (y 1.0) up to its place (y
                // 0) over 500 ms.
                ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            } else {
                if (topTransparentLayout==null) {
                    topTransparentLayout = (LinearLayout) this.findViewById(R.id.p_top_transparent_layout);
                }
                // The dim background is cleared before the exit slide, so the overlay does not
                // stay dark while the content moves away.
                topTransparentLayout.setBackgroundColor(Color.TRANSPARENT);
                // Exit is the reverse: from y 0 down to one own height below.
                ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
            }

            ani.setDuration(500L);
            return ani;
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_w_recommand_view, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.skipButton = (TextView) this.findViewById(R.id.jump_pass_tv);
        this.confirmButton = (TextView) this.findViewById(R.id.confirm_btn);
        this.topTransparentLayout = (LinearLayout) this.findViewById(R.id.f_f_top_transparent_layout);
        this.protocolText = (TextView) this.findViewById(R.id.protocol_tv);
        this.skipButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        // The fade is scheduled here, so its 500 ms delay counts from view creation.
        this.fadeInTopLayout();
        // Without this movement method the link spans set in applyTheme would not receive taps.
        this.protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        DurationPingback.sendClick("22", "fingerpassword", null, null);
        StatisticsTracker.trackPage("pay_fingerpassword");
        // super.onViewCreated runs last, after every view field is assigned and both click
        // listeners are set.
        super.onViewCreated(view, savedInstanceState);
    }

    public void showLoading() {
        this.showLoadingDialog();
    }

    public void showFailureDialog(String errorMsg) {
        // Both null and "" fall back to the default result text.
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = this.getString(R.string.f_w_fingerprint_result_content);
        }

        // An existing dialog is reused and only its sub message and positive button are replaced.
        // Otherwise a new one is created.
        if (this.dialog == null) {
            this.dialog = PayAlertDialog.createCustom(this.getActivity(), null);
        }

        this.dialog.setSubMessage(errorMsg);
        this.dialog.setPositiveButton(this.getString(R.string.f_w_fingerprint_result_tips), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming the failure always reports -1, so a failed attempt ends the
                // recommendation rather than retrying.
                FingerprintRecommendFragment.this.onFingerprintResult(-1);
            }
        });
        this.dialog.show();
    }

    @Override
    public void setPresenter(BankCardInfoContract bankCardInfoContract) {

    }
}
