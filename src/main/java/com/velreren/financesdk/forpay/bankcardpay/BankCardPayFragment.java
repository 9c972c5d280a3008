/*
 * Drives the screen that confirms a bank-card payment. It acts as the view for a
 * BankCardPayContract presenter, which performs the pay, SMS and password actions and reads the
 * card id, order code, SMS code, CVV and expiry back through this class's getters. Arguments read
 * in onViewCreated pick one of four layouts: fingerprint payment handed to a PayCardListener, a
 * prompt to set a payment password, password entry on a keyboard the presenter binds, or a
 * verification form with an SMS code and optional CVV and expiry fields. onPageResumed binds the
 * views and, after a delay, updateInputVisibility builds the chosen layout; choosing another card
 * from the card list rebuilds it with that card's flags. A PageStateHelper switches between the
 * content and a loading view that can also show the success result, and each failure opens a
 * dialog whose code decides what happens next. setPresenter must run before the fragment resumes,
 * because onResume calls the presenter without a null check.
 */
package com.velreren.financesdk.forpay.bankcardpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.iqiyi.finance.commonforpay.callback.ViewCallback;
import com.iqiyi.finance.commonforpay.state.core.PageStateHelper;
import com.iqiyi.finance.commonforpay.state.core.StateWrapperLayout;
import com.iqiyi.finance.commonforpay.utils.FDarkThemeAdapter;
import com.iqiyi.finance.commonforpay.state.loading.LoadingStateView;
import com.iqiyi.basepay.imageloader.ImageLoader;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardListModel;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardModel;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardOfferAndGiftModel;
import com.velreren.financesdk.forpay.bankcard.models.request.BankPayRiskSmsRequestMode;
import com.velreren.financesdk.forpay.bankcardpay.BindCardRequests;
import com.velreren.financesdk.forpay.bankpay.contract.BankCardPayContract;
import com.velreren.financesdk.forpay.bankpay.contract.BankCardPayView;
import com.velreren.financesdk.forpay.bankpay.contract.PayCardListener;
import com.velreren.financesdk.forpay.bankpay.presenter.BankCardPayPresenter;
import com.velreren.financesdk.forpay.base.PayStepFragment;
import com.velreren.financesdk.forpay.base.dialog.PayAlertDialog;
import com.velreren.financesdk.forpay.base.toast.ToastUtils2;
import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.financesdk.forpay.pingback.ClickPingback;
import com.velreren.financesdk.forpay.statistics.StatisticsTracker;
import com.velreren.financesdk.forpay.util.AndroidUtils;
import com.velreren.financesdk.forpay.util.InputWatcherUtils;
import com.velreren.financesdk.forpay.util.MoneyFormatUtils;
import com.velreren.financesdk.forpay.util.ResultCallback;
import com.velreren.financesdk.forpay.util.ThemeUtils;
import com.velreren.financesdk.forpay.util.keyboard.KeyboardUtils;

import java.util.Map;

/**
 * Implements BankCardPayView, so the presenter pulls input through getCardId, getSmsCode, getCvv2
 * and getCardValidity and pushes results back through onPaySuccess, onPayError, showCodeError and
 * showLoading.
 */
public class BankCardPayFragment extends PayStepFragment implements BankCardPayView {

    private static final String LOG_TAG = BankCardPayFragment.class.getSimpleName();
    /**
     * The card being paid with. readArguments sets it first, onCardSelected replaces it, and it is
     * passed to the fingerprint callback and the card list.
     */
    private String cardId = "";
    /**
     * When this is exactly "0", showPwdInputMode shows the set-password tip. Any other value shows
     * password entry, including null, which a Bundle without the key returns.
     */
    private String setPwdFlag = "0";
    private String partner = "";
    private String orderCode = "";
    private String bankCode = "";
    private String bankName = "";
    private String cardType = "";
    private String cardNumLast = "";
    /**
     * Only the value 1 selects fingerprint mode. exitFingerprintMode sets it back to 0.
     */
    private int fpOpenFlag = 0;
    /**
     * Only "cashier" selects the return icon in onPageResumed. readArguments can set this to null,
     * which gives the close icon.
     */
    private String fromPage = "noneCashier";

    private BankCardPayContract presenter;
    private PayCardListener callback;

    private ImageView bankIconView;
    private RelativeLayout bankCardLayout;

    private RelativeLayout setPwdTipLayout;
    private RelativeLayout inputPwdLayout;
    private RelativeLayout giftsLayout;

    private TextView setPwdButton;
    private TextView giftsText;

    private EditText pwdEdit;
    private LinearLayout keyboardLayout;
    private TextView bankCardNameText;
    private ScrollView cardInfoScroll;
    private View paddingView = null;
    private EditText securityCodeEdit;
    private EditText validityEdit;
    /**
     * Holds true while the CVV field is empty (length count <= 0). updateSecurityInputState reads
     * it to keep the SMS button disabled.
     */
    private boolean securityCodeValid = true;
    private boolean validityValid = true;

    /**
     * Kept after a successful payment so that onPageShown can still open the result page with it
     * once the loading view shows the result.
     */
    private String payResultJson = "";
    private View rootView;

    private StateWrapperLayout stateLayout;
    private PageStateHelper stateManager;
    private LoadingStateView loadingView;
    private EditText verificationCodeEdit;
    /**
     * True while the SMS code field is empty. While it is true, updateVerifyButton keeps the pay
     * button disabled.
     */
    private boolean verificationCodeEmpty = true;
    private boolean fromPlus = false;
    private boolean canCardSwitch;
    private boolean secondCheckIdentity;
    private boolean cardValidityDisplay;
    private boolean cardCvv2Display;
    /**
     * Recorded in beforeTextChanged. It is true only when the expiry text had no slash before the
     * edit, so the slash is inserted automatically just once.
     */
    private boolean slashAllowed = true;
    /**
     * Set when an error dialog is shown and cleared when one of its buttons is pressed. onResume
     * reshows the dialog while this is still true.
     */
    private boolean dialogPending;
    /**
     * Limits the automatic SMS request in initVerificationCode to one per card. onCardSelected
     * resets it so that a newly chosen card can trigger a request again.
     */
    private boolean smsCodeRequested;
    /**
     * Kept so that initValidityPeriod can remove the previous watcher before it adds a new one,
     * because that method runs again each time the layout is rebuilt.
     */
    private TextWatcher validityWatcher;

    @Override
    public void onPageShown() {
        // While the loading view is the current state, its mode decides the outcome: during
        // loading nothing happens, and in result mode the result page opens. Every other case
        // leaves through goBack.
        if (stateManager.getCurrentState() == loadingView) {
            if (loadingView.isStateLoading()) {
                //正在loading，不可以点
                return;
            } else if (loadingView.isStateResult()) {
                //支付结果，点击就打开支付结果页面
                openPageWithTag(9, null, payResultJson);
                return;
            }
        }
        goBack();
    }

    @Override
    protected void onPageResumed() {

        super.onPageResumed();

        // In the verification layout the title is a fixed string. Otherwise the title bar setup
        // also receives the presenter.
        if (secondCheckIdentity) {
            setTitle(getString(R.string.p_w_verify_card_info));
        } else {
            setupTitleBarWithTitle(presenter, getString(R.string.p_w_input_pwd));
        }

        /*初始化页面元素引用*/
        setPwdTipLayout = (RelativeLayout) findViewById(R.id.set_pay_pwd_tip);
        inputPwdLayout = (RelativeLayout) findViewById(R.id.input_pwd_layout);
        cardInfoScroll = (ScrollView) findViewById(R.id.p_w_verify_card_info);
        paddingView = findViewById(R.id.padding_view);
        // These references must be set before the delayed task runs, because updateInputVisibility
        // and initCardLayout dereference them without null checks.
        cardInfoScroll.setVerticalScrollBarEnabled(false);

        // Posts updateInputVisibility 500 ms later on stateLayout's message queue. This needs
        // stateLayout from onCreateView, and it builds the layout only after the rest of this
        // method has finished.
        stateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateInputVisibility();
            }
        }, 500L);

        setPwdButton = (TextView) findViewById(R.id.set_pwd_btn);
        TextView setPwdTipToVGA = (TextView) findViewById(R.id.tip_text);

        //set plus payment text.
        if (fromPlus) {
            // Pages opened from the plus flow use alternative tip and button texts, and the
            // presenter is told about that origin.
            setPwdTipToVGA.setText(getString(R.string.p_w_set_pwd_tip2));
            setPwdButton.setText(getString(R.string.p_w_set_pwd));
            if (presenter != null) {
                presenter.setFromPlus(fromPlus);
            }
        }

        // The change-card link and the set-password button share the presenter's one click
        // listener. That listener has to tell them apart by the view it receives.
        TextView changeCard = (TextView) findViewById(R.id.p_w_pay_by_bank_card_forget);
        if (presenter != null) {
            if (changeCard != null) {
                changeCard.setOnClickListener(presenter.getClickListener());
            }
            if (setPwdButton != null) {
                setPwdButton.setOnClickListener(presenter.getClickListener());
            }
        }
        ImageView phoneTopBack = (ImageView) findViewById(R.id.phoneTopBack);
        // The back icon depends on the page the user came from. applyTheme later resets it to the
        // close icon whatever fromPage holds.
        if ("cashier".equals(fromPage)) {
            phoneTopBack.setImageDrawable(ThemeUtils.getDrawable(getContext(), R.drawable.f_ic_pay_bank_card_return));
        } else {
            phoneTopBack.setImageDrawable(ThemeUtils.getDrawable(getContext(), R.drawable.p_close_3));
        }
    }

    /**
     * Builds the card row and the verification form each time updateInputVisibility runs, and only
     * while the fragment is attached to an activity. When card switching is allowed, the row is
     * clickable through the presenter, the password block gets the smaller top margin and the
     * divider is hidden. Otherwise the block gets the larger margin and the row is hidden. The
     * divider is changed only when inputPwdLayout exists.
     */
    private void initCardLayout() {
        if (getActivity() != null) {
            View bottomLine = findViewById(R.id.bottom_line);
            bankCardLayout = (RelativeLayout) findViewById(R.id.p_w_pay_by_bank_card_p2);
            if (bankCardLayout != null) {
                ImageView changeCardImg = (ImageView) bankCardLayout.findViewById(R.id.p_w_pay_by_bank_card_arrow);
                if (canCardSwitch) {
                    if (presenter != null) {
                        bankCardLayout.setOnClickListener(presenter.getClickListener());
                    }
                    if (inputPwdLayout != null) {
                        ((LinearLayout.LayoutParams) inputPwdLayout.getLayoutParams()).topMargin =
                                getResources().getDimensionPixelSize(R.dimen.p_dimen_16);
                        bottomLine.setVisibility(View.GONE);
                    }
                } else {
                    if (inputPwdLayout != null) {
                        ((LinearLayout.LayoutParams) inputPwdLayout.getLayoutParams()).topMargin =
                                getResources().getDimensionPixelSize(R.dimen.p_dimen_28);
                        bottomLine.setVisibility(View.VISIBLE);
                    }
                    bankCardLayout.setVisibility(View.GONE);
                    changeCardImg.setVisibility(View.INVISIBLE);
                }
                bankIconView = (ImageView) findViewById(R.id.p_w_pay_by_bank_card_icon);
                // The icon address is built from bankCode and stored as the view's tag before the
                // view is passed to ImageLoader.load.
                String url = "https://pay.iqiyi.com/image/bank_icon/" + bankCode;
                bankIconView.setTag(url);
                ImageLoader.load(bankIconView);
                giftsText = (TextView) findViewById(R.id.p_w_gifts_tv_for_pay);
                bankCardNameText = (TextView) findViewById(R.id.p_w_pay_by_bank_card_name);

                // The three parts are joined with the last digits in parentheses. For example,
                // bank name "ABC", type "Debit" and last digits "1234" give "ABCDebit(1234)".
                String bankCardInfo = bankName + cardType + "(" + cardNumLast + ")";
                bankCardNameText.setText(bankCardInfo);

                // Runs on every rebuild, even in password mode where the verification form stays
                // hidden, so the pay button and field watchers are always bound to the current
                // card's flags.
                initVerificationCode();

                boolean bankCardStringEmpty = AndroidUtils.isEmptyOrNull(bankName)
                        && AndroidUtils.isEmptyOrNull(cardType)
                        && AndroidUtils.isEmptyOrNull(cardNumLast);
                // The row is hidden only when all three parts are empty or null. If just one part
                // has text, the row shows the concatenation.
                if (bankCardStringEmpty) {
                    bankCardLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Bundle.getString returns null for an absent key, which replaces the field defaults above
     * with null. canCardSwitch defaults to true when absent, the other booleans to false, and
     * is_fp_open to 0.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            setPwdFlag = bundle.getString("isSetPwd");
            orderCode = bundle.getString("order_code");
            partner = bundle.getString("partner");
            bankCode = bundle.getString("bank_code");
            bankName = bundle.getString("bank_name");
            cardType = bundle.getString("card_type");
            cardId = bundle.getString("card_id");
            fpOpenFlag = bundle.getInt("is_fp_open");
            cardNumLast = bundle.getString("card_num_last");
            canCardSwitch = bundle.getBoolean("canCardSwitch", true);
            secondCheckIdentity = bundle.getBoolean("secondCheckIdentity");
            cardValidityDisplay = bundle.getBoolean("cardValidityDisplay");
            cardCvv2Display = bundle.getBoolean("cardCvv2Display");
            fromPlus = bundle.getBoolean("fromplus");
            fromPage = bundle.getString("from");
        }
    }

    /**
     * Picks the verification form when secondCheckIdentity is set, and password, fingerprint or
     * set-password mode otherwise. It then always rebuilds the card row and the form through
     * initCardLayout. It runs from the delayed task in onPageResumed, from exitFingerprintMode and
     * from onCardSelected.
     */
    private void updateInputVisibility() {
        if (secondCheckIdentity) {
            cardInfoScroll.setVisibility(View.VISIBLE);
            inputPwdLayout.setVisibility(View.GONE);
            paddingView.setVisibility(View.GONE);
            setPwdTipLayout.setVisibility(View.GONE);
        } else {
            showPwdInputMode();
        }
        initCardLayout();
    }

    /**
     * Wires the verification form. The pay button reports the click and then asks the presenter to
     * pay. The SMS field enables the pay button once it has text, and the SMS link asks the
     * presenter to send a code.
     */
    private void initVerificationCode() {
        final TextView payButton = (TextView) cardInfoScroll.findViewById(R.id.p_w_pay_tv);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportVerifyGoPay();
                presenter.pay();
            }
        });
        RelativeLayout verificationCodeLayout = (RelativeLayout) cardInfoScroll.findViewById(R.id.p_w_verification_code_rl);
        // Keeps the previous reference so that a rebuild finding the same EditText does not attach
        // a second length watcher to it.
        EditText boundCodeEdit = verificationCodeEdit;
        verificationCodeEdit = (EditText) verificationCodeLayout.findViewById(R.id.p_w_verification_code_et);
        // The SMS code field accepts at most 10 characters.
        verificationCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        if (verificationCodeEdit != boundCodeEdit) {
            InputWatcherUtils.addLengthWatcher(verificationCodeEdit,
                    new ResultCallback() {
                        @Override
                        public void onResult(int count) {
                            verificationCodeEmpty = count <= 0;
                            updateVerifyButton(payButton);
                        }
                    }
            );
        }
        final TextView verificationCodeTv = (TextView) verificationCodeLayout.findViewById(R.id
                .p_w_verification_code_tv);
        verificationCodeTv.setText(R.string.p_w_get_msg_code);
        verificationCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.sendSmsCode(verificationCodeTv);
            }
        });

        // Requests a code automatically only when the form needs no CVV or expiry first. In that
        // case updateSecurityInputState leaves the SMS link enabled. The flag stops a second
        // request on later rebuilds for the same card.
        if (secondCheckIdentity
                && !cardValidityDisplay
                && !cardCvv2Display
                && !smsCodeRequested) {
            smsCodeRequested = true;
            presenter.sendSmsCode(verificationCodeTv);
        }

        // The order matters. initSecurityCode and initValidityPeriod bind securityCodeEdit and
        // validityEdit, and focusInput then dereferences whichever field is displayed.
        updateVerifyButton(payButton);
        updateSecurityInputState(verificationCodeTv);
        initSecurityCode(verificationCodeTv);
        initValidityPeriod(verificationCodeTv);
        focusInput();
    }

    @Override
    public String getSmsCode() {
        if (verificationCodeEdit != null) {
            return verificationCodeEdit.getText().toString().trim();
        } else {
            return "";
        }
    }

    private void updateVerifyButton(TextView payButton) {
        if (verificationCodeEmpty) {
            payButton.setEnabled(false);
        } else {
            payButton.setEnabled(true);
        }
    }

    @Override
    public void showCodeError(String msg, String code, String subCode) {
        showContentState();
        showErrorDialog(msg, code, subCode);
        reportPayFailed();
    }

    @Override
    public void onPayError(String msg) {
        showContentState();
        showErrorDialog(msg, "", "");
        reportPayFailed();
    }

    /**
     * Sends the same failure event through both pingback channels. The page name is fixed to
     * input_paycode_card2nd whatever getPageName would return.
     */
    private void reportPayFailed() {
        ClickPingback.buildEvent("t", "20")
                .addParam("rpage", "input_paycode_card2nd")
                .addParam("rseat", "error_msg")
                .addParam("block", "input_code")
                .addParam("mcnt", "to pay failed")
                .flush();

        Map<String, String> params = StatisticsTracker.createParams();
        params.put("err_msg", "to pay failed");

        StatisticsTracker.trackEvent("20",
                "pay_input_paycode_card2nd",
                "input_code",
                "error_msg",
                params);
    }

    /**
     * Reports the pay-button click under the verification page name, on both channels.
     */
    private void reportVerifyGoPay() {
        ClickPingback.buildEvent("t", "20")
                .addParam("rpage", "highly_verify_card2nd")
                .addParam("rseat", "go_pay")
                .flush();

        StatisticsTracker.trackClick("pay_highly_verify_card2nd",
                "highly_verify_card2nd",
                "go_pay");
    }

    @Override
    public void onPaySuccess(String payResultJson) {
        this.payResultJson = payResultJson;
        if (!isHostAlive()) {
            return;
        }
        // With the static showRecommendPage flag set, the loading view shows a result whose button
        // opens page tag 4 with the JSON and an origin marker. Otherwise the result page, tag 9,
        // opens at once.
        if (BindCardRequests.showRecommendPage) {
            loadingView.showResult(getString(R.string.f_string_pay_result),
                getString(R.string.p_complete),
                getString(R.string.p_pay_success),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("pay_result_json_data", payResultJson);
                        bundle.putInt("to_recommand_from_page", 1);
                        openPageWithTag(4, bundle, payResultJson);
                    }
                }
            );
        } else {
            openPageWithTag(9, null, payResultJson);
        }
    }

    @Override
    public String getOrderCode() {
        return orderCode;
    }

    @Override
    public void onRetry() {
        showContentState();
    }

    /**
     * Sets the flag back to password entry and rebuilds the whole layout for the same card.
     */
    public void exitFingerprintMode() {
        fpOpenFlag = 0;
        updateInputVisibility();
    }

    /**
     * Acts on the dialog's code once a button is pressed. CAR00006 reports -198 with msg to the
     * static result callback, if one is set, and then leaves the page. ERR00011 asks the presenter
     * to reset the password. Empty and other codes do nothing.
     */
    private void handleResultCode(String code, String msg) {
        PayLog.debug(LOG_TAG, "code: " + code);
        if (AndroidUtils.isEmptyOrNull(code)) {
            return;
        }
        switch (code) {
            case "CAR00006":
                if (BindCardRequests.payResultCallback != null) {
                    BindCardRequests.payResultCallback.onCodeMessage(-198, msg);
                }
                goBack();
                break;
            case "ERR00011":
                presenter.resetPwd();
            default:
        }
    }

    /**
     * Used by the lock dialog's dismiss button. Only CAR00006 closes the page.
     */
    private void handleCardErrorClose(String code) {
        if (AndroidUtils.isEmptyOrNull(code)) {
            return;
        }
        switch (code) {
            case "CAR00006":
                goBack();
                break;
            default:
        }
    }

    @Override
    public void showContentState() {
        stateManager.clearState();
    }

    /**
     * Creates a new dialog on every call, non-cancelable, with an empty main message and msg shown
     * as the sub-message. ERR00011 gets two buttons: reset, which runs handleResultCode, and a
     * dismiss button, which runs handleCardErrorClose. Any other code gets one button that runs
     * handleResultCode. Every button clears dialogPending after dismissing.
     */
    private void showErrorDialog(String msg, final String code, final String msg2) {
        if (isHostAlive()) {
            payDialog = PayAlertDialog.createCustom(getActivity(), null);
            payDialog.setOrangeButtonEnabled(false);
            payDialog.setCancelable(false);
            payDialog.setCanceledOnTouchOutside(false);
            payDialog.setMessage("");
            payDialog.setMessageTextSize(18);
            payDialog.setSubMessageTextSize(16.0F);
            payDialog.setPositiveTextSize(18.0F);
            if ("ERR00011".equals(code)) {
                PayLog.debug(LOG_TAG, "is lock");
                payDialog.setPositiveTextColor(
                        ThemeUtils.getColor(getContext(), R.color.p_color_FF7E00));
                payDialog.setPositiveBackground(
                        ThemeUtils.getDrawable(getContext(), R.drawable.p_draw_10dp_rb_white));
                payDialog.setNegativeTextColor(
                        ThemeUtils.getColor(getContext(), R.color.p_color_666666));
                payDialog.setNegativeBackground(
                        ThemeUtils.getDrawable(getContext(), R.drawable.p_draw_10dp_lb_white));
                payDialog.setPositiveButton(getResources().getString(
                        R.string.reset), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handleResultCode(code, msg2);
                        dialogPending = false;
                        StatisticsTracker.trackClick("pay_input_paycode_card2nd",
                                "paycode_frozen",
                                "find_paycode");
                    }
                });

                payDialog.setNegativeButton(
                        getResources().getString(R.string.f_w_i_know),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handleCardErrorClose(code);
                        dialogPending = false;
                        StatisticsTracker.trackClick("pay_input_paycode_card2nd",
                                "paycode_frozen",
                                "close");
                    }
                });
                StatisticsTracker.trackBlockShow("pay_input_paycode_card2nd",
                        "paycode_frozen");
            } else {
                PayLog.debug(LOG_TAG, "not is lock");
                payDialog.setNegativeText("");
                payDialog.setPositiveBackground(
                        ThemeUtils.getDrawable(getContext(), R.drawable.p_draw_10dp_white));
                payDialog.setPositiveButton(
                        getResources().getString(R.string.f_w_i_know),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                handleResultCode(code, msg2);
                                dialogPending = false;
                            }
                        });

                // A positive button and a single button are both registered with the same handler,
                // so whichever one the dialog uses, handleResultCode runs with the code.
                payDialog.setSingleButton(
                        getResources().getString(R.string.f_w_i_know),
                        ThemeUtils.getColor(getContext(), R.color.p_color_FF7E00),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handleResultCode(code, msg2);
                        dialogPending = false;
                    }
                });
            }
            payDialog.setSubMessage(msg);
            if (payDialog.isShowing()) {
                payDialog.dismiss();
            }
            payDialog.show();
            // Marked pending only after show. onPause hides the dialog without clearing the flag,
            // so onResume can reshow it.
            dialogPending = true;
        }
    }

    /**
     * Applies the card the list returned. It copies that card's fields and verification flags and
     * rebuilds the layout. If no entry matches cardListModel.cardId, only cardId changes and the
     * layout keeps the old card's details.
     */
    public void onCardSelected(WBankCardListModel cardListModel) {
        cardId = cardListModel.cardId;

        for (WBankCardModel cardModel : cardListModel.cards) {
            if (cardModel.card_id.equals(cardListModel.cardId)) {
                bankCode = cardModel.bank_code;
                bankName = cardModel.bank_name;
                cardType = cardModel.card_type;
                cardNumLast = cardModel.card_num_last;
                secondCheckIdentity = cardModel.secondCheckIdentity;
                cardValidityDisplay = cardModel.cardValidityDisplay;
                cardCvv2Display = cardModel.cardCvv2Display;
                // Resetting here lets the new card trigger its own automatic SMS request during
                // the rebuild.
                smsCodeRequested = false;
                updateInputVisibility();
                break;
            }
        }
    }

    @Override
    public String getCardId() {
        return cardId;
    }

    @Override
    public String getCvv2() {
        if (securityCodeEdit != null) {
            return securityCodeEdit.getText().toString().trim();
        } else {
            return "";
        }
    }

    @Override
    public String getCardValidity() {
        if(validityEdit != null){
            // The presenter receives the year-first form built by formatValidity, not the text
            // as shown.
            return formatValidity(validityEdit.getText().toString());
        }
        // validityEdit stays bound after a switch to a card that hides the field. So "" comes back
        // only when no card shown on this page has displayed the expiry field.
        return "";
    }

    private void showPwdInputMode() {
        // fpOpenFlag 1 hands payment to fingerprint through callback, so callback must be set
        // before this runs. exitFingerprintMode resets the flag to 0 so the same page falls back to
        // password input.
        if (fpOpenFlag == 1) {
            inputPwdLayout.setVisibility(View.GONE);
            paddingView.setVisibility(View.GONE);
            callback.showFingerprintPay(1, cardId);
        } else {
            // A null or empty flag falls through to password entry. Only the exact value "0" shows
            // the set-password tip.
            if (!TextUtils.isEmpty(setPwdFlag) && "0".equals(setPwdFlag)) {
                inputPwdLayout.setVisibility(View.GONE);
                paddingView.setVisibility(View.GONE);
                setPwdTipLayout.setVisibility(View.VISIBLE);
            } else {
                inputPwdLayout.setVisibility(View.VISIBLE);
                paddingView.setVisibility(View.VISIBLE);
                setPwdTipLayout.setVisibility(View.GONE);
                // The keyboard layout and password field are looked up only in this branch.
                // updatePwdKeyboard therefore passes null to the presenter if password entry was
                // never shown.
                keyboardLayout = (LinearLayout) findViewById(R.id.w_keyb_layout);
                pwdEdit = (EditText) findViewById(R.id.edt_pwdinput);
                if (pwdEdit != null) {
                    pwdEdit.requestFocus();
                }
                presenter.bindPwdKeyboard(keyboardLayout, pwdEdit);
            }
        }
        // Runs in every branch, so the verification form is hidden whenever this mode is used.
        cardInfoScroll.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        stateManager.showState(loadingView);
    }

    @Override
    public void showError(String msg) {
        if (isHostAlive()) {
            ToastUtils2.show(getActivity(), msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ClickPingback.buildEvent("t", "22")
                .addParam("rpage", getPageName())
                .addParam("mcnt", buildPingbackStat())
                .flush();

        Map<String, String> params = StatisticsTracker.createParams();
        params.put("stat", buildPingbackStat());

        StatisticsTracker.trackEvent("22",
                "pay_" + getPageName(),
                "", "", params);

        presenter.onViewResume();
        if (dialogPending) {
            if (payDialog != null && !payDialog.isShowing()) {
                payDialog.show();
            }
        }
    }

    @Override
    public void openCardList() {
        BindCardRequests.openBankCardList(
                this,
                getActivity().getPackageName(),
                "from_bank_card_pay",
                cardId,
                setPwdFlag,
                orderCode,
                partner,
                1008);
    }

    @Override
    public void updatePwdKeyboard() {
        presenter.updatePwdKeyboard(keyboardLayout);
    }

    @Override
    public void setPresenter(BankCardPayContract bankCardPayPresenter) {
        if (bankCardPayPresenter != null) {
            presenter = bankCardPayPresenter;
        } else {
            presenter = new BankCardPayPresenter(getActivity(), this);
        }
    }

    /**
     * Must be set before fingerprint mode is shown, because showPwdInputMode calls it without a
     * null check.
     */
    public void setCallback(PayCardListener callback) {
        this.callback = callback;
    }

    @Override
    public String getPageName() {
        if (secondCheckIdentity) {
            return "highly_verify_card2nd";
        }
        return "input_paycode_card2nd";
    }

    /**
     * The pingback stat starts with the SMS-code part. The CVV suffix is added when that field is
     * displayed, and the validity suffix is added when the validity field is displayed.
     */
    private String buildPingbackStat() {
        // With both fields shown the result is
        // "card_smscode-card_cvv2_display-card_validity_display"; with neither it stays
        // "card_smscode".
        String pingbackStat = "card_smscode";
        if (cardCvv2Display) {
            pingbackStat += "-card_cvv2_display";
        }
        if (cardValidityDisplay) {
            pingbackStat += "-card_validity_display";
        }
        return pingbackStat;
    }

    /**
     * Turns the shown "MM/YY" into year-first digits for the presenter. For example "08/27" splits
     * into "08" and "27" and returns "2708". Text longer than 5 characters, the text "00/00", or
     * text without exactly two parts (such as "0827" or "08/", whose trailing empty part split
     * drops) shows a format toast and returns the input unchanged. Empty text is returned without
     * a toast.
     */
    private String formatValidity(String validityTra) {
        if (!TextUtils.isEmpty(validityTra)) {
            if (validityTra.length() <= 5 && validityTra.length() >= 0 && !validityTra.equals("00/00")) {
                String[] validitys = validityTra.split("/");
                if (validitys.length == 2) {
                    validityTra = validitys[1] + validitys[0];
                } else {
                    ToastUtils2.show(getActivity(), getString(R.string.p_w_data_format_error));
                }
            } else {
                ToastUtils2.show(getActivity(), getString(R.string.p_w_data_format_error));
            }
        }
        return validityTra;
    }

    /**
     * Shows the CVV row only for cards that require it, limited to 3 digits. Its watcher updates
     * the SMS link after each change.
     */
    private void initSecurityCode(final TextView verificationCodeTv) {
        LinearLayout securityCodeLayout = (LinearLayout) cardInfoScroll.findViewById(R.id.p_w_security_code_layout);
        if (cardCvv2Display) {
            securityCodeLayout.setVisibility(View.VISIBLE);
            TextView securityCodeTv = (TextView) securityCodeLayout.findViewById(R.id.p_w_left_p);
            securityCodeTv.setText(getString(R.string.p_w_security_code));

            EditText boundSecurityEdit = securityCodeEdit;
            securityCodeEdit = (EditText) securityCodeLayout.findViewById(R.id.p_w_right_p);
            securityCodeEdit.setHint(getString(R.string.p_w_security_code_hint));
            securityCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            securityCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            // Skips adding a watcher when a rebuild finds the same EditText already bound, so each
            // field keeps a single length watcher.
            if (securityCodeEdit != boundSecurityEdit) {
                InputWatcherUtils.addLengthWatcher(securityCodeEdit,
                        new ResultCallback() {
                            @Override
                            public void onResult(int count) {
                                securityCodeValid = count <= 0;
                                updateSecurityInputState(verificationCodeTv);
                            }
                        }
                );
            }
        } else {
            securityCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the expiry row only for cards that require it, limited to 5 characters for "MM/YY".
     * The previous watcher is removed first, because unlike the other fields this one gets a new
     * watcher on every rebuild.
     */
    private void initValidityPeriod(final TextView verificationCodeTv) {
        LinearLayout validityPeriodLayout = (LinearLayout) cardInfoScroll.findViewById(R.id.p_w_validity_period_layout);
        if (cardValidityDisplay) {
            validityPeriodLayout.setVisibility(View.VISIBLE);
            TextView validityTv = (TextView) validityPeriodLayout.findViewById(R.id.p_w_left_p);
            validityTv.setText(getString(R.string.p_w_validity));

            validityEdit = (EditText) validityPeriodLayout.findViewById(R.id.p_w_right_p);
            validityEdit.setHint(getString(R.string.p_w_validity_hint));
            validityEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            validityEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            validityEdit.removeTextChangedListener(validityWatcher);
            validityWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    slashAllowed = !s.toString().contains("/");
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Insert the month/year separator after the second digit
                    if (s.length() == 2 && slashAllowed)
                    {
                        String origVal = s.toString();
                        String newVal = origVal + "/";
                        validityEdit.setText(newVal);
                        validityEdit.setSelection(newVal.length());
                    }
                    // True while the expiry field is empty, mirroring securityCodeValid for the
                    // CVV.
                    validityValid = s.length() <= 0;
                    updateSecurityInputState(verificationCodeTv);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            validityEdit.addTextChangedListener(validityWatcher);
        } else {
            validityPeriodLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The CVV field takes focus first when both are shown. Both references are bound by the init
     * methods that run just before this.
     */
    private void focusInput() {
        if (cardCvv2Display) {
            securityCodeEdit.requestFocus();
        } else if (cardValidityDisplay) {
            validityEdit.requestFocus();
        }
    }

    /**
     * Enables the SMS link only when every displayed card field has text. With CVV only, it
     * follows the CVV field; with expiry only, the expiry field; with both, both must be
     * non-empty. With neither, the link is always enabled.
     */
    private void updateSecurityInputState(TextView verificationCodeTV) {
        if (cardCvv2Display && !cardValidityDisplay) {
            if (securityCodeValid) {
                verificationCodeTV.setEnabled(false);
            } else {
                verificationCodeTV.setEnabled(true);
            }
        } else if (!cardCvv2Display && cardValidityDisplay) {
            if (validityValid) {
                verificationCodeTV.setEnabled(false);
            } else {
                verificationCodeTV.setEnabled(true);
            }
        } else if (cardCvv2Display && cardValidityDisplay) {
            if (!securityCodeValid && !validityValid) {
                verificationCodeTV.setEnabled(true);
            } else {
                verificationCodeTV.setEnabled(false);
            }
        } else {
            verificationCodeTV.setEnabled(true);
        }
    }

    @Override
    public void hideKeyboard() {
        KeyboardUtils.dismiss();
    }

    @Override
    public void goBack() {
        KeyboardUtils.dismiss();
        super.goBack();
    }

    @Override
    public void showOfferAndGift(WBankCardOfferAndGiftModel wBankCardOfferAndGiftModel) {
        PayLog.debug(LOG_TAG, "wBankCardOfferAndGiftModel.has_off: " + wBankCardOfferAndGiftModel.has_off);
        if (wBankCardOfferAndGiftModel.has_off) {
            TextView discountInfo = (TextView) rootView.findViewById(R.id.p_w_pay_by_bank_card_pro_info);
            // The discount text is set only for a positive off_price, formatted by
            // MoneyFormatUtils.format with 1 as its second argument.
            int off_price = wBankCardOfferAndGiftModel.off_price;
            if (off_price > 0) {
                discountInfo.setText(
                        Html.fromHtml(getString(R.string.p_w_pay_off_price,
                                MoneyFormatUtils.format(off_price, 1))));
            }
            if (bankCardLayout == null) {
                if (rootView != null) {
                    bankCardLayout = (RelativeLayout) rootView.findViewById(R.id.p_w_pay_by_bank_card_p2);
                }
            }
            // 不可切换卡的时候 不显示优惠提示
            if (canCardSwitch && wBankCardOfferAndGiftModel.off_price > 0) {
                discountInfo.setVisibility(View.VISIBLE);
                bankCardLayout.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.p_dimen_57);
            } else {
                discountInfo.setVisibility(View.GONE);
                bankCardLayout.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.p_dimen_47);
            }
        }
        PayLog.debug(LOG_TAG, "wBankCardOfferAndGiftModel.has_gift: "
                + wBankCardOfferAndGiftModel.has_gift + "wBankCardOfferAndGiftModel.gift_msg: "
                + wBankCardOfferAndGiftModel.gift_msg);
        //不可切换的时候 不显示赠送信息
        if (wBankCardOfferAndGiftModel.has_gift && canCardSwitch) {
            if (giftsLayout == null) {
                giftsLayout = (RelativeLayout) rootView.findViewById(R.id.p_w_gifts_layout_forpay);
            }
            giftsLayout.setVisibility(View.VISIBLE);
            if (giftsText == null) {
                giftsText = (TextView) rootView.findViewById(R.id.p_w_gifts_tv_for_pay);
            }
            giftsText.setTextColor(ContextCompat.getColor(getContext(), R.color.p_color_FF7E00));
            String gif = wBankCardOfferAndGiftModel.gift_msg;
            giftsText.setText(gif);
            PayLog.debug(LOG_TAG, "GET Text: " + giftsText.getText().toString());
        } else {
            if (giftsLayout == null) {
                giftsLayout = (RelativeLayout) rootView.findViewById(R.id.p_w_gifts_layout_forpay);
            }
            giftsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.p_w_pay_by_bank_card_for_pay, container, false);
        giftsLayout = (RelativeLayout) view.findViewById(R.id.p_w_gifts_layout_forpay);
        giftsText = (TextView) view.findViewById(R.id.p_w_gifts_tv_for_pay);
        stateLayout = (StateWrapperLayout) view.findViewById(R.id.root_container);
        rootView = view;
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1008 && resultCode == 1009) {
            WBankCardListModel cardListModel = new Gson().fromJson(data.getStringExtra("cards"),
                    WBankCardListModel.class);
            onCardSelected(cardListModel);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideDialog();
        //初始状态
        securityCodeValid = securityCodeEdit == null || securityCodeEdit.length() <= 0;
        validityValid = validityEdit == null || validityEdit.length() <= 0;
        verificationCodeEmpty = verificationCodeEdit == null || verificationCodeEdit.length() <= 0;
    }

    @Override
    public void onStop() {
        super.onStop();
        ClickPingback.buildEvent("t", "22")
                .addParam("rpage", getPageName())
                .addParam("rtime", String.valueOf(stayDuration))
                .flush();

        StatisticsTracker.trackStayTime("pay_" + getPageName(),
                stayDuration);
    }

    @Override
    public void showRiskSms(BankPayRiskSmsRequestMode requestMode) {
        Bundle args = new Bundle();
        args.putSerializable("bank_pay_risk_sms_request", requestMode);
        openPage(1, args);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();

        stateManager = new PageStateHelper(getContext(), stateLayout);
        loadingView = new LoadingStateView();
        loadingView.setLoadingColor(getResources().getColor(R.color.f_color_default_loading_color));
        stateManager.registerState(loadingView);
        loadingView.setViewCallback(new ViewCallback<FrameLayout>() {
            @Override
            public void accept(FrameLayout frameLayout) {
                applyLoadingTheme(loadingView);
            }
        });
    }

    @Override
    protected void applyTheme(boolean isDarkMode) {
        super.applyTheme(isDarkMode);
        stateLayout.setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.white));


        //title bar
        ((ImageView) findViewById(R.id.phoneTopBack)).setImageDrawable(
                ThemeUtils.getDrawable(getContext(), R.drawable.p_close_3));
        ((TextView) findViewById(R.id.phoneTitle)).setTextColor(
                ThemeUtils.getColor(getContext(), R.color.p_color_333333));


        findViewById(R.id.bottom_line).setBackgroundColor(
                ThemeUtils.getColor(getContext(), R.color.p_color_e6e6e6));
        findViewById(R.id.p_w_pay_by_bank_card_p2).setBackgroundColor(
                ThemeUtils.getColor(getContext(), R.color.p_color_f9f9f9));

        ((TextView) findViewById(R.id.p_w_pay_by_bank_card_name)).setTextColor(
                ThemeUtils.getColor(getContext(), R.color.p_color_333333));
        ((TextView) findViewById(R.id.p_w_pay_by_bank_card_pro_info))
                .setTextColor(
                        ThemeUtils.getColor(getContext(), R.color.p_color_FF7E00));
        ((ImageView) findViewById(R.id.p_w_pay_by_bank_card_arrow)).setImageDrawable(
                ThemeUtils.getDrawable(getContext(), R.drawable.p_arrow_1));
        ((TextView) findViewById(R.id.p_w_gifts_tv_for_pay)).setTextColor(
                ThemeUtils.getColor(getContext(), R.color.p_color_FF7E00));

        ((TextView) findViewById(R.id.tip_text)).setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_999999));
        findViewById(R.id.set_pwd_btn).setBackground(ThemeUtils.getDrawable(getContext(), R.drawable.p_w_draw_set_pay_pwd_btn_bg));
        ThemeUtils.applyPwdInputThemeWithRoot(getContext(), findViewById(R.id.root_view));

        ((TextView) findViewById(R.id.p_w_pay_by_bank_card_forget))
                .setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_666666));

        applyThemeColors(getContext());

        if (payDialog != null) {
            try {
                if (payDialog.isSingleButton()) {
                    //single button.
                    payDialog.setPositiveBackground(
                            ThemeUtils.getDrawable(getContext(), R.drawable.p_draw_10dp_white));
                    payDialog.setPositiveTextColor(
                            ThemeUtils.getColor(getContext(), R.color.p_color_FF7E00));
                } else {
                    //double button.
                    payDialog.setPositiveTextColor(
                            ThemeUtils.getColor(getContext(), R.color.p_color_FF7E00));
                    payDialog.setPositiveBackground(
                            ThemeUtils.getDrawable(getContext(), R.drawable.p_draw_10dp_rb_white));

                    payDialog.setNegativeTextColor(
                            ThemeUtils.getColor(getContext(), R.color.p_color_666666));
                    payDialog.setNegativeBackground(
                            ThemeUtils.getDrawable(getContext(), R.drawable.p_draw_10dp_lb_white));
                }
            } catch (Exception e) {

            }
        }

        KeyboardUtils.dismiss();
        applyLoadingTheme(loadingView);
    }

    private void applyLoadingTheme(LoadingStateView loadingView) {
        FDarkThemeAdapter.applyLoadingTheme(getContext(), loadingView, R.color.f_color_default_loading_color);
    }

    /**
     * Colors the form's shared views. The SMS link uses a color state list so its enabled and
     * disabled looks follow setEnabled.
     */
    private void applyThemeColors(Context context) {
        ((TextView) findViewById(R.id.security_tip_tv)).setTextColor(
                ThemeUtils.getColor(context, R.color.p_color_999999));
        applyItemTheme(context, findViewById(R.id.p_w_security_code_layout));
        applyItemTheme(context, findViewById(R.id.p_w_validity_period_layout));
        ((TextView) findViewById(R.id.p_w_verification_code)).setTextColor(
                ThemeUtils.getColor(context, R.color.p_color_333333));
        ((EditText) findViewById(R.id.p_w_verification_code_et)).setTextColor(
                ThemeUtils.getColor(context, R.color.p_color_333333));
        ((EditText) findViewById(R.id.p_w_verification_code_et)).setHintTextColor(
                ThemeUtils.getColor(context, R.color.p_color_999999));
        ((TextView) findViewById(R.id.p_w_verification_code_tv)).setTextColor(
                ThemeUtils.getColorStateList(context, R.color.p_draw_ff7e00_999999_selector));
        findViewById(R.id.divider_line_sms_code).setBackgroundColor(
                ThemeUtils.getColor(context, R.color.p_color_EDEDED));
        findViewById(R.id.p_w_pay_tv).setBackground(
                ThemeUtils.getDrawable(context, R.drawable.p_w_draw_radius45_ff7e00_ffd8b2));

    }

    /**
     * The CVV and expiry rows share one item layout with the same child ids, so one routine themes
     * both.
     */
    private void applyItemTheme(Context context, View itemRootView) {

        itemRootView.setBackgroundColor(
                ThemeUtils.getColor(context, R.color.white));
        ((TextView) itemRootView.findViewById(R.id.p_w_left_p)).setTextColor(
                ThemeUtils.getColor(context, R.color.p_color_333333));
        ((EditText) itemRootView.findViewById(R.id.p_w_right_p)).setTextColor(
                ThemeUtils.getColor(context, R.color.p_color_333333));
        ((EditText) itemRootView.findViewById(R.id.p_w_right_p)).setHintTextColor(
                ThemeUtils.getColor(context, R.color.p_color_999999));
        ImageView rightIcon = (ImageView) itemRootView.findViewById(R.id.p_right_iv);
        // A drawable id stored in the icon's tag wins over the default info icon.
        Object drawableLoader = rightIcon.getTag(R.id.f_drawable_background_res);
        if (drawableLoader != null && drawableLoader instanceof Integer) {
            rightIcon.setImageDrawable(
                    ThemeUtils.getDrawable(context, (Integer) drawableLoader));
        } else {
            rightIcon.setImageDrawable(
                    ThemeUtils.getDrawable(context, R.drawable.p_w_info_1));
        }
        ((TextView) itemRootView.findViewById(R.id.p_w_card_type_tv)).setTextColor(
                ThemeUtils.getColor(context, R.color.p_color_333333));
        ((ImageView) itemRootView.findViewById(R.id.p_w_card_icon_img)).setImageDrawable(
                ThemeUtils.getDrawable(context, R.drawable.p_w_default_bank_card_icon));
        ((TextView) itemRootView.findViewById(R.id.p_w_gifts_tv)).setTextColor(
                ThemeUtils.getColor(context, R.color.p_color_FF7E00));
        itemRootView.findViewById(R.id.p_w_edit_item_divider_line).setBackgroundColor(
                ThemeUtils.getColor(context, R.color.p_color_EDEDED));
    }

    @Override
    public boolean shouldInterceptBack() {
        return true;
    }
}
