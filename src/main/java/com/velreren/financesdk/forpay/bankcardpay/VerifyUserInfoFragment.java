/*
 * Runs the card-holder verification step of a bank-card payment: it asks for the name, ID number,
 * CVV, expiry date and phone, depending on what the Bundle arguments ask for. onViewCreated builds
 * the input rows, and onPageResumed wires the next button, promotion, bank row and protocol links.
 * Each input's listener updates a shared validity flag and calls refreshNextButton, which enables
 * the button only when every required flag holds. The VerifyPresenter supplied through
 * setPresenter receives the clicks and reads the getters. It then calls back showLoading,
 * showSubmitError or submitBindCard, and submitBindCard serializes the result and opens the next
 * page.
 */
package com.velreren.financesdk.forpay.bankcardpay;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iqiyi.basepay.imageloader.ImageLoader;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.bankcard.models.FBindBankCardBean;
import com.velreren.financesdk.forpay.bankcard.models.WVerifyUserInfoModel;
import com.velreren.financesdk.forpay.bankcardpay.PageArgsBuilder;
import com.velreren.financesdk.forpay.bankcardpay.contract.VerifyPresenter;
import com.velreren.financesdk.forpay.bankcardpay.contract.VerifyView;
import com.velreren.financesdk.forpay.bankpay.presenter.FragmentRouter;
import com.velreren.financesdk.forpay.base.PayBaseFragment;
import com.velreren.financesdk.forpay.base.PayStepFragment;
import com.velreren.financesdk.forpay.base.toast.ToastUtils2;
import com.velreren.financesdk.forpay.pingback.BasePingback;
import com.velreren.financesdk.forpay.pingback.ClickPingback;
import com.velreren.financesdk.forpay.pingback.PingbackEvent;
import com.velreren.financesdk.forpay.statistics.StatisticsTracker;
import com.velreren.financesdk.forpay.util.AndroidUtils;
import com.velreren.financesdk.forpay.util.DialogUtils;
import com.velreren.financesdk.forpay.util.InputWatcherUtils;
import com.velreren.financesdk.forpay.util.MoneyFormatUtils;
import com.velreren.financesdk.forpay.util.NameMaskUtil;
import com.velreren.financesdk.forpay.util.ResultCallback;
import com.velreren.financesdk.forpay.util.ThemeUtils;

import java.util.Map;

/**
 * Also acts as the VerifyView for its presenter, so the getters below are the only route from the
 * entered data to the submission.
 */
public class VerifyUserInfoFragment extends PayStepFragment
        implements VerifyView {
    private EditText cvvEdit;
    /**
     * True once the CVV field is non-empty; refreshNextButton counts it only when hasCvv is set.
     */
    private boolean cvvValid;
    private EditText idEdit;
    private boolean idValid;
    /**
     * hasCvv and hasValidity come from the needCvv and needExpireTime arguments in the row setup
     * methods, and they pick which branch of refreshNextButton applies.
     */
    private boolean hasCvv;
    private boolean hasValidity;
    private EditText nameEdit;
    /**
     * Set to true up front when the user_name argument is present, because the name row is then
     * hidden and cannot be filled.
     */
    private boolean nameValid;
    private TextView nextButton;

    private VerifyPresenter presenter;

    private EditText phoneEdit;
    private boolean phoneValid;
    /**
     * Holds the number from the telphoneNum argument, which the field shows only through
     * NameMaskUtil.maskMobile; it becomes "" once the user deletes it, and getPhone then reads the
     * field.
     */
    private String phoneNum;
    /**
     * Starts true and is forced true when no protocol row is shown, so a missing agreement never
     * blocks the next button.
     */
    private boolean protocolChecked = true;
    /**
     * Records in beforeTextChanged whether the old validity text already held a slash, so
     * onTextChanged knows whether to append one.
     */
    private boolean slashAllowed = true;
    private boolean validityValid;
    private EditText validityEdit;
    /**
     * Set when the prefilled phone is cleared, and saved in onSaveState so that a restored screen
     * does not bring the prefilled number back.
     */
    private boolean deleteDefaultPhone;
    /**
     * Analytics block label computed once in onCreate and sent with the autophone pingback and
     * through getStatBlock.
     */
    private String statBlock = "";

    /**
     * Restyles the custom view inside the phone notice dialog for the current theme; any exception
     * while doing so is caught, and the dialog keeps the look it was shown with.
     */
    private void applyDialogTheme(View anchorView, Context context) {
        try {
            anchorView.findViewById(R.id.divider_view).setBackgroundColor(ThemeUtils.getColor(context, R.color.f_p_common_divider_view));
            anchorView.findViewById(R.id.root_container).setBackground(ThemeUtils.getDrawable(context, R.drawable.p_draw_10dp_white));
            TextView title = anchorView.findViewById(R.id.p_dialog_title);
            title.setTextColor(ThemeUtils.getColor(context, R.color.p_color_333333));
            anchorView.findViewById(R.id.icon_dialog_content1).setBackground(ThemeUtils.getDrawable(context, R.drawable.p_w_draw_circle_dot_d7d7d7));
            TextView content1 = anchorView.findViewById(R.id.p_dialog_content1);
            content1.setTextColor(ThemeUtils.getColor(context, R.color.p_color_333333));
            anchorView.findViewById(R.id.icon_dialog_content2).setBackground(ThemeUtils.getDrawable(context, R.drawable.p_w_draw_circle_dot_d7d7d7));
            TextView content2 = anchorView.findViewById(R.id.p_dialog_content2);
            content2.setTextColor(ThemeUtils.getColor(context, R.color.p_color_333333));
            TextView knownButton = anchorView.findViewById(R.id.p_i_known);
            knownButton.setTextColor(ThemeUtils.getColor(context, R.color.p_color_FE7E00));
            anchorView.findViewById(R.id.p_i_known).setBackground(ThemeUtils.getDrawable(context, R.drawable.p_draw_10dp_white));
        } catch (Exception exception) {

        }
    }

    /**
     * Recolors one shared input-row layout; applyTheme uses it on rows p1 and p4 to p8, so every
     * row must contain all the child ids looked up here.
     */
    private void applyRowTheme(Context context, View row) {
        row.setBackgroundColor(ThemeUtils.getColor(context, R.color.white));
        TextView label = row.findViewById(R.id.p_w_left_p);
        label.setTextColor(ThemeUtils.getColor(context, R.color.p_color_333333));
        EditText editText = row.findViewById(R.id.p_w_right_p);
        editText.setTextColor(ThemeUtils.getColor(context, R.color.p_color_333333));
        editText.setHintTextColor(ThemeUtils.getColor(context, R.color.p_color_999999));
        ImageView clearIcon = row.findViewById(R.id.p_right_iv);
        // Row setup stores the current icon's drawable id in this tag, so a theme refresh redraws
        // the close or info icon that was showing; a row with no tag gets the info icon.
        Object backgroundRes = clearIcon.getTag(R.id.f_drawable_background_res);
        if (backgroundRes != null && (backgroundRes instanceof Integer)) {
            int resId = (Integer) backgroundRes;
            clearIcon.setImageDrawable(ThemeUtils.getDrawable(context, resId));
        } else {
            clearIcon.setImageDrawable(ThemeUtils.getDrawable(context, R.drawable.p_w_info_1));
        }
        TextView cardType = row.findViewById(R.id.p_w_card_type_tv);
        cardType.setTextColor(ThemeUtils.getColor(context, R.color.p_color_333333));
        ImageView cardIcon = row.findViewById(R.id.p_w_card_icon_img);
        cardIcon.setImageDrawable(ThemeUtils.getDrawable(context, R.drawable.p_w_default_bank_card_icon));
        TextView gifts = row.findViewById(R.id.p_w_gifts_tv);
        gifts.setTextColor(ThemeUtils.getColor(context, R.color.p_color_FF7E00));
        row.findViewById(R.id.p_w_edit_item_divider_line).setBackgroundColor(ThemeUtils.getColor(context, R.color.p_color_EDEDED));
    }

    /**
     * Example: card_type "1" with an empty user_name gives "debit&authN"; any other card_type,
     * including a missing one, gives "credit".
     */
    private String buildStatBlock() {
        return (TextUtils.equals(getCardType(), "1") ? "debit" : "credit")
                + "&" + (TextUtils.isEmpty(getArguments().getString("user_name")) ? "authN" : "authY");
    }

    // Turns the entered "MM/YY" validity into "YYMM".
    private String formatValidity(String validity) {
        if (TextUtils.isEmpty(validity)) {
            return validity;
        }
        // Only text of at most five characters other than "00/00" is converted; in every other
        // case a toast is shown and the input is returned unchanged.
        if (validity.length() <= 5 && validity.length() >= 0 && !validity.equals("00/00")) {
            String[] array = validity.split("/");
            if (array.length == 2) {
                // Swaps the halves, so "08/27" splits into "08" and "27" and becomes "2708"; text
                // without a slash, such as "0827", yields one part, shows the toast and is
                // returned as it was.
                validity = array[1] + array[0];
            } else {
                ToastUtils2.show(getActivity(), getString(R.string.p_w_data_format_error));
            }
        } else {
            ToastUtils2.show(getActivity(), getString(R.string.p_w_data_format_error));
        }
        return validity;
    }

    /**
     * Name, ID, phone and protocol are always required; CVV and validity count only when their
     * rows are shown, so with hasCvv true and hasValidity false an empty validity field is
     * ignored.
     */
    private void refreshNextButton() {
        // The button is assigned only in onPageResumed, so watcher callbacks that fire earlier,
        // for example during state restore, return here.
        if (nextButton == null) {
            return;
        }
        if (hasCvv && hasValidity) {
            if (nameValid && idValid && phoneValid && protocolChecked && cvvValid && validityValid) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        } else if (hasCvv && !hasValidity) {
            if (nameValid && idValid && phoneValid && protocolChecked && cvvValid) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        } else if (!hasCvv && hasValidity) {
            if (nameValid && idValid && phoneValid && protocolChecked && validityValid) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        } else {
            if (nameValid && idValid && phoneValid && protocolChecked) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
        // The text color follows the final enabled state, so it has to be applied after the branch
        // above.
        if (nextButton.isEnabled()) {
            ThemeUtils.setTertiaryTextColor(nextButton, getActivity());
        } else {
            ThemeUtils.applyTextColor(nextButton, getActivity());
        }

    }

    /**
     * Runs on every onResume, so after the phone row has been set up; it reports autophone_Y when
     * a prefilled phone is still held and autophone_N otherwise.
     */
    private void reportAutoPhone() {
        String sparam;
        if (!TextUtils.isEmpty(phoneNum)) {
            sparam = "autophone_Y";
        } else {
            sparam = "autophone_N";
        }
        // The same event goes both to the pingback channel and to StatisticsTracker; the two calls
        // are independent, and either can be changed without affecting the other.
        BasePingback pingback = ClickPingback.buildEvent("t", "22");
        pingback.addParam("rpage", "input_cardinfo");
        pingback.addParam("block", statBlock);
        pingback.addParam("mcnt", sparam);
        ((PingbackEvent) pingback).flush();
        Map<String, String> params = StatisticsTracker.buildParams();
        params.put("stat", sparam);
        StatisticsTracker.track("22", "pay_input_cardinfo", statBlock, "", params);
    }

    private void reportNextClick() {
        BasePingback pingback = ClickPingback.buildEvent("t", "20");
        pingback.addParam("rpage", "input_cardinfo");
        pingback.addParam("rseat", "next");
        ((PingbackEvent) pingback).flush();
        StatisticsTracker.trackClick("pay_input_cardinfo", "input_cardinfo", "next");
    }

    private void reportSubmitError(String message) {
        // An empty or null server message is replaced with a fixed English text, so the error
        // event always carries a value.
        if (TextUtils.isEmpty(message)) {
            message = "The info of the bank card is wrong";
        }
        BasePingback pingback = ClickPingback.buildEvent("t", "21");
        pingback.addParam("rpage", "input_cardinfo");
        pingback.addParam("rseat", "error_msg");
        pingback.addParam("mcnt", message);
        ((PingbackEvent) pingback).flush();
        Map<String, String> params = StatisticsTracker.buildParams();
        params.put("err_msg", message);
        StatisticsTracker.track("21", "pay_input_cardinfo", "input_cardinfo", "error_msg", params);
    }

    /**
     * Called from onStop and reports the inherited stayDuration both as a pingback rtime and as a
     * stay-time statistic.
     */
    private void reportPageExit() {
        BasePingback pingback = ClickPingback.buildEvent("t", "22");
        pingback.addParam("rpage", "input_cardinfo_out");
        pingback.addParam("rtime", Long.toString(stayDuration));
        ((PingbackEvent) pingback).flush();
        StatisticsTracker.trackStayTime("pay_input_cardinfo", stayDuration);
    }

    private void reportBackClick() {
        BasePingback pingback = ClickPingback.buildEvent("t", "20");
        pingback.addParam("rpage", "input_cardinfo");
        pingback.addParam("rseat", "back");
        ((PingbackEvent) pingback).flush();
        StatisticsTracker.trackClick("pay_input_cardinfo", "input_cardinfo", "back");
    }

    @Override
    public String getCardNum() {
        return getArguments().getString("card_num");
    }

    @Override
    public String getCardType() {
        return getArguments().getString("card_type");
    }

    @Override
    public String getCvv() {
        // Returns "" when the CVV row was never built, which happens when needCvv is false.
        if (cvvEdit != null) {
            return cvvEdit.getText().toString().trim();
        }
        return "";
    }

    @Override
    public String getIdCard() {
        // An ID number passed in the arguments takes priority; the field is read only when that
        // argument is empty and the ID row exists.
        String idString = getArguments().getString("id_card");
        if (TextUtils.isEmpty(idString) && idEdit != null) {
            idString = idEdit.getText().toString().trim();
        }
        return idString;
    }

    @Override
    public String getOrderCode() {
        return getArguments().getString("order_code");
    }

    @Override
    public String getProtocolName() {
        return getArguments().getString("bank_protocol_name");
    }

    @Override
    public String getProtocolUrl() {
        return getArguments().getString("bank_protocol_url");
    }

    @Override
    public String getPhone() {
        // The raw prefilled number wins over the field text, because the field shows the masked
        // form; once the user clears it, phoneNum is "" and the typed digits are used.
        if (!TextUtils.isEmpty(phoneNum)) {
            return phoneNum;
        }
        if (phoneEdit != null) {
            return phoneEdit.getText().toString().trim();
        }
        return "";
    }

    @Override
    public String getAdditionProtocolName() {
        return getArguments().getString("addition_protocol_name");
    }

    @Override
    public String getAdditionProtocolUrl() {
        return getArguments().getString("addition_protocol_url");
    }

    @Override
    public String getStatBlock() {
        return statBlock;
    }

    @Override
    public String getUid() {
        return getArguments().getString("uid");
    }

    @Override
    public String getUserName() {
        // Like getIdCard, an argument value wins; the field exists only when that argument was
        // empty.
        String userName = getArguments().getString("user_name");
        if (TextUtils.isEmpty(userName) && nameEdit != null) {
            userName = nameEdit.getText().toString().trim();
        }
        return userName;
    }

    /**
     * Each call converts the field through formatValidity, so malformed text shows a toast
     * every time this is read. Returns "" when the validity row was never set up.
     */
    @Override
    public String getValidity() {
        if (validityEdit != null) {
            return formatValidity(validityEdit.getText().toString());
        }
        return "";
    }

    @Override
    public void onCancelClick() {
        // Navigates back first and then logs the back click.
        goBack();
        reportBackClick();
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void showSubmitError(String message) {
        // Closes the loading dialog opened by showLoading before the server message appears in a
        // plain message dialog.
        hideDialog();
        DialogUtils.showMessage(getActivity(), message, "");
        reportSubmitError(message);
    }

    @Override
    public void submitBindCard(WVerifyUserInfoModel resultModel) {
        // Logs the next click only here, on a successful verification result, not when the button
        // is pressed.
        reportNextClick();
        hideDialog();
        // Combines keys from the server result with the uid and fromPage arguments and the phone
        // from getPhone into the payload for the following page.
        FBindBankCardBean model = new FBindBankCardBean();
        model.cache_key = resultModel.cache_key;
        model.order_code = resultModel.order_code;
        model.trans_seq = resultModel.trans_seq;
        model.uid = getArguments().getString("uid");
        model.sms_key = resultModel.sms_key;
        model.fromPage = getArguments().getString("fromPage");
        model.tel = getPhone();
        // The bean is sent as a JSON string inside the page arguments, so the receiving page must
        // deserialize the same FBindBankCardBean fields.
        openPage(2, PageArgsBuilder.build(1, 0, new Gson().toJson(model)));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments Bundle to exist at creation, since buildStatBlock reads it without a
        // null check.
        statBlock = buildStatBlock();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.f_p_w_verify_user_info, container, false);
    }

    /**
     * Recolors every static view and rows p1 and p4 to p8 through applyRowTheme; the layout must
     * include each id, since none of these lookups is null-checked.
     */
    @Override
    protected void applyTheme(boolean isDarkTheme) {
        super.applyTheme(isDarkTheme);
        findViewById(R.id.root_layout).setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.white));
        ThemeUtils.setDarkItemTheme(getContext(), findViewById(R.id.p_w_title_layout));
        TextView productName = (TextView) findViewById(R.id.p_w_product_name);
        productName.setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_333333));
        TextView offPrice = (TextView) findViewById(R.id.p_w_off_price);
        offPrice.setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_999999));
        TextView priceTv = (TextView) findViewById(R.id.p_w_pay_price);
        priceTv.setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_FF6100));
        findViewById(R.id.divider_line_product_name).setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.p_color_EDEDED));
        applyRowTheme(getContext(), findViewById(R.id.p_w_verify_user_info_p1));
        TextView inputTipTv = (TextView) findViewById(R.id.p_w_input_tip_tv);
        inputTipTv.setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_999999));
        applyRowTheme(getContext(), findViewById(R.id.p_w_verify_user_info_p4));
        applyRowTheme(getContext(), findViewById(R.id.p_w_verify_user_info_p5));
        applyRowTheme(getContext(), findViewById(R.id.p_w_verify_user_info_p6));
        applyRowTheme(getContext(), findViewById(R.id.p_w_verify_user_info_p7));
        applyRowTheme(getContext(), findViewById(R.id.p_w_verify_user_info_p8));
        CheckBox protocolCb = (CheckBox) findViewById(R.id.p_w_verify_user_info_protocol_cb);
        protocolCb.setButtonDrawable(ThemeUtils.getDrawable(getContext(), R.drawable.p_w_protocol_check_bg));
        TextView titleTv = (TextView) findViewById(R.id.p_w_verify_user_info_title_tv);
        titleTv.setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_333333));
        TextView textView = (TextView) findViewById(R.id.p_w_verify_user_info_protocol_tv);
        textView.setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_FF7E00));
        TextView additionTextView = (TextView) findViewById(R.id.p_w_bank_protocol_tv);
        additionTextView.setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_FF7E00));
        ThemeUtils.setButtonTheme(getContext(), findViewById(R.id.p_w_verify_user_info_next));
        ThemeUtils.setSecurityTheme(getContext(), findViewById(R.id.p_security_notice_layout));
    }

    @Override
    protected void onPageResumed() {
        super.onPageResumed();
        // The presenter must be set before this runs; it is used here, in setupProtocol and in
        // onResume without a null check.
        setupTitleBarWithTitle(presenter, getString(R.string.p_w_verify_bank_card_num));
        nextButton = (TextView) findViewById(R.id.p_w_verify_user_info_next);
        // The button starts disabled on every resume and is re-enabled by refreshNextButton in
        // onResume once the flags allow it.
        nextButton.setEnabled(false);
        ThemeUtils.applyTextColor(nextButton, getActivity());
        // The next button, the protocol texts and the top back view all share one presenter
        // listener.
        nextButton.setOnClickListener(presenter.getClickListener());
        setupPromotion();
        setupBankRow();
        setupProtocol();
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        reportBackClick();
    }

    private void setupBankRow() {
        LinearLayout bank = (LinearLayout) findViewById(R.id.p_w_verify_user_info_p1);

        String bankIconUrl;
        // The bank icon is shown only when bank_code is present; the icon URL built from it is
        // stored as the view's tag before the view is handed to ImageLoader.load.
        String bankCode = getArguments().getString("bank_code");
        if (!TextUtils.isEmpty(bankCode)) {
            bankIconUrl = "https://pay.example/image/bank_icon/" + bankCode;
            ImageView bankIcon = bank.findViewById(R.id.p_w_mid_p);
            bankIcon.setTag(bankIconUrl);
            ImageLoader.load(bankIcon);
            bankIcon.setVisibility(View.VISIBLE);
        }
        String bankName = getArguments().getString("bank_name");
        String cardTypeString = getArguments().getString("card_type_string");
        String cardNumLast = getArguments().getString("card_num_last");
        // Example: bank_name "X Bank", card_type_string "Debit" and card_num_last "1234" give "X
        // BankDebit(1234)"; if any one of them is empty, the row keeps its layout text.
        if (!TextUtils.isEmpty(bankName) && !TextUtils.isEmpty(cardTypeString) && !TextUtils.isEmpty(cardNumLast)) {
            bankName = bankName + cardTypeString + "(" + cardNumLast + ")";
            EditText bankNameEt = bank.findViewById(R.id.p_w_right_p);
            bankNameEt.setText(bankName);
            // Made non-focusable so that the bank label can be read but not edited.
            bankNameEt.setFocusable(false);
        }
        boolean hasGift = getArguments().getBoolean("has_gift");
        String giftMsg = getArguments().getString("gift_msg");
        // The gift line needs both the has_gift flag and a non-empty gift_msg.
        boolean showGiftInfo = hasGift && !TextUtils.isEmpty(giftMsg);
        if (showGiftInfo) {
            LinearLayout gifts = bank.findViewById(R.id.p_w_gifts_layout);
            gifts.setVisibility(View.VISIBLE);
            TextView giftsTv = bank.findViewById(R.id.p_w_gifts_tv);
            giftsTv.setText(giftMsg);
        }
    }

    private void setupCvvRow() {
        LinearLayout cvvRow = (LinearLayout) findViewById(R.id.p_w_verify_user_info_p6);
        // hasCvv is fixed here in onViewCreated, before refreshNextButton first has a button to
        // act on.
        hasCvv = getArguments().getBoolean("needCvv");
        if (hasCvv) {
            cvvRow.setVisibility(View.VISIBLE);
            TextView label = cvvRow.findViewById(R.id.p_w_left_p);
            label.setText(getString(R.string.p_w_security_code));
            cvvEdit = cvvRow.findViewById(R.id.p_w_right_p);
            cvvEdit.setHint(getString(R.string.p_w_security_code_hint));
            cvvEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            // CVV validity is only "non-empty"; the input type limits entry to digits, and no
            // length rule is applied.
            InputWatcherUtils.addLengthWatcher(cvvEdit, new ResultCallback() {
                @Override
                public void onResult(int length) {
                    cvvValid = length > 0;
                    refreshNextButton();
                }
            });
        } else {
            cvvRow.setVisibility(View.GONE);
        }
    }

    private void setupIdRow() {
        LinearLayout idRow = (LinearLayout) findViewById(R.id.p_w_verify_user_info_p5);
        boolean showId = getArguments().getBoolean("isShowIdCardNum");
        // When the ID row is hidden, idValid is set to true so that it never holds back the
        // button.
        if (!showId) {
            idValid = true;
            idRow.setVisibility(View.GONE);
        } else {
            TextView label = idRow.findViewById(R.id.p_w_left_p);
            label.setText(getString(R.string.p_w_id_num));
            final ImageView clearIcon = idRow.findViewById(R.id.p_right_iv);
            clearIcon.setImageDrawable(ThemeUtils.getDrawable(getContext(), R.drawable.c_p_close_1));
            // Storing the drawable id in the tag lets applyRowTheme keep the close icon after a
            // theme change.
            clearIcon.setTag(R.id.f_drawable_background_res, R.drawable.c_p_close_1);
            idEdit = idRow.findViewById(R.id.p_w_right_p);
            idEdit.setHint(getString(R.string.p_w_id_num_hint));
            // Caps entry at 18 characters; any non-empty value counts as valid.
            idEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
            InputWatcherUtils.addLengthWatcher(idEdit, new ResultCallback() {
                @Override
                public void onResult(int length) {
                    idValid = length > 0;
                    if (idValid) {
                        clearIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearIcon.setVisibility(View.GONE);
                    }
                    refreshNextButton();
                }
            });
            // Logs info_clear and empties the field; the length watcher then hides this icon and
            // clears idValid.
            clearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BasePingback pingback = ClickPingback.buildEvent("t", "20");
                    pingback.addParam("rpage", "input_cardinfo");
                    pingback.addParam("rseat", "info_clear");
                    ((PingbackEvent) pingback).flush();
                    idEdit.setText("");
                }
            });
        }
    }

    private void setupNameRow() {
        LinearLayout nameRow = (LinearLayout) findViewById(R.id.p_w_verify_user_info_p4);
        String userName = getArguments().getString("user_name");
        // A known name hides the row and marks it valid, and getUserName then returns the
        // argument.
        if (!TextUtils.isEmpty(userName)) {
            nameValid = true;
            nameRow.setVisibility(View.GONE);
        } else {
            TextView label = nameRow.findViewById(R.id.p_w_left_p);
            final ImageView clearIcon = nameRow.findViewById(R.id.p_right_iv);
            clearIcon.setVisibility(View.VISIBLE);
            label.setText(getString(R.string.p_w_user_name));
            nameEdit = nameRow.findViewById(R.id.p_w_right_p);
            nameEdit.setHint(getString(R.string.p_w_user_name_hint));
            // Switches the right icon between a close icon when text is present and an info icon
            // when the field is empty, and records the choice in the tag for applyRowTheme.
            InputWatcherUtils.addLengthWatcher(nameEdit, new ResultCallback() {
                @Override
                public void onResult(int length) {
                    nameValid = length > 0;
                    if (nameValid) {
                        clearIcon.setImageDrawable(ThemeUtils.getDrawable(getContext(), R.drawable.c_p_close_1));
                        clearIcon.setTag(R.id.f_drawable_background_res, R.drawable.c_p_close_1);
                    } else {
                        clearIcon.setImageDrawable(ThemeUtils.getDrawable(getContext(), R.drawable.p_w_info_1));
                        clearIcon.setTag(R.id.f_drawable_background_res, R.drawable.p_w_info_1);
                    }
                    refreshNextButton();
                }
            });
            clearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same icon does two things: with text present it clears the field, and
                    // when empty it logs info_name and opens a notice explaining the name
                    // requirement.
                    if (nameValid) {
                        nameEdit.setText("");
                    } else {
                        BasePingback pingback = ClickPingback.buildEvent("t", "20");
                        pingback.addParam("rpage", "input_cardinfo");
                        pingback.addParam("rseat", "info_name");
                        ((PingbackEvent) pingback).flush();
                        DialogUtils.showNotice(getActivity(), getString(R.string.p_name_instructions), getString(R.string.p_ensure_account_safe), getString(R.string.p_bind_card_of_yourself));
                    }
                }
            });
        }
    }

    private void setupValidityRow() {
        LinearLayout validityRow = (LinearLayout) findViewById(R.id.p_w_verify_user_info_p7);
        // hasValidity controls both whether the row is shown and whether refreshNextButton
        // requires validityValid.
        hasValidity = getArguments().getBoolean("needExpireTime");
        if (hasValidity) {
            validityRow.setVisibility(View.VISIBLE);
            TextView label = validityRow.findViewById(R.id.p_w_left_p);
            label.setText(getString(R.string.p_w_validity));
            validityEdit = validityRow.findViewById(R.id.p_w_right_p);
            validityEdit.setHint(getString(R.string.p_w_validity_hint));
            // Five characters fits exactly one "MM/YY" value, which formatValidity then converts.
            validityEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            validityEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Deleting from "08/" back to "08" sees a slash in the old text, so no slash
                    // is appended again and the user can remove it.
                    slashAllowed = !s.toString().contains("/");
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any non-empty text counts as valid here; format problems surface only when
                    // getValidity runs formatValidity.
                    validityValid = !TextUtils.isEmpty(s.toString());
                    refreshNextButton();
                    // Append the month/year separator once two digits are typed.
                    if (s.length() == 2 && slashAllowed) {
                        String text = s.toString() + "/";
                        // setText runs this watcher again; the old text "08" has no slash, but the
                        // new text "08/" has length 3, so no further slash is added.
                        validityEdit.setText(text);
                        validityEdit.setSelection(text.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } else {
            validityRow.setVisibility(View.GONE);
        }
    }

    private void setupPhoneRow() {
        // Read before the row is built, so the prefill check below and getPhone see the argument
        // value.
        phoneNum = getArguments().getString("telphoneNum");
        LinearLayout phoneRow = (LinearLayout) findViewById(R.id.p_w_verify_user_info_p8);
        TextView label = phoneRow.findViewById(R.id.p_w_left_p);
        final ImageView clearIcon = phoneRow.findViewById(R.id.p_right_iv);
        clearIcon.setVisibility(View.VISIBLE);
        label.setText(getString(R.string.p_w_telphone));
        phoneEdit = phoneRow.findViewById(R.id.p_w_right_p);
        phoneEdit.setHint(getString(R.string.p_w_telphone_hint));
        // Caps input at 11 digits; the key listener below treats a full 11-character field as the
        // prefilled number to be wiped.
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputWatcherUtils.addLengthWatcher(phoneEdit, new ResultCallback() {
            @Override
            public void onResult(int length) {
                phoneValid = length > 0;
                if (phoneValid) {
                    clearIcon.setImageDrawable(ThemeUtils.getDrawable(getContext(), R.drawable.c_p_close_1));
                    clearIcon.setTag(R.id.f_drawable_background_res, R.drawable.c_p_close_1);
                } else {
                    clearIcon.setImageDrawable(ThemeUtils.getDrawable(getContext(), R.drawable.p_w_info_1));
                    clearIcon.setTag(R.id.f_drawable_background_res, R.drawable.p_w_info_1);
                }
                refreshNextButton();
            }
        });
        // When the field holds exactly 11 characters, a delete key clears the whole field instead
        // of one digit, drops phoneNum and marks the default phone as deleted; returning true
        // consumes the key.
        phoneEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && phoneEdit != null) {
                    String phone = phoneEdit.getText().toString().trim();
                    if (phone.toCharArray().length == 11) {
                        phoneEdit.setText("");
                        phoneNum = "";
                        deleteDefaultPhone = true;
                        return true;
                    }
                }
                return false;
            }
        });
        // A prefilled number is shown through NameMaskUtil.maskMobile and marked valid, while the
        // raw value stays in phoneNum for getPhone.
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneEdit.setText(NameMaskUtil.maskMobile(phoneNum));
            clearIcon.setImageDrawable(ThemeUtils.getDrawable(getContext(), R.drawable.c_p_close_1));
            phoneValid = true;
        }
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a value present the icon acts as a clear button and also forgets the
                // prefilled number; when empty, it explains which phone number is needed.
                if (phoneValid) {
                    BasePingback pingback = ClickPingback.buildEvent("t", "20");
                    pingback.addParam("rpage", "input_cardinfo");
                    pingback.addParam("rseat", "info_clear");
                    ((PingbackEvent) pingback).flush();
                    phoneEdit.setText("");
                    phoneNum = "";
                    deleteDefaultPhone = true;
                } else {
                    BasePingback pingback2 = ClickPingback.buildEvent("t", "20");
                    pingback2.addParam("rpage", "input_cardinfo");
                    pingback2.addParam("rseat", "info_phoneno");
                    ((PingbackEvent) pingback2).flush();
                    StatisticsTracker.trackClick("pay_input_cardinfo", "input_cardinfo", "info_phoneno");
                    // The dialog body is a separately inflated view, so its colors are set by
                    // applyDialogTheme after showNoticeWithView has been given it.
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.f_p_w_special_security_notice_layout, null);
                    DialogUtils.showNoticeWithView(
                            getActivity(),
                            getString(R.string.p_telephone_num_instructions),
                            getString(R.string.p_reserve_telephone_num),
                            getString(R.string.p_update_telephone_num),
                            view);
                    applyDialogTheme(view, getActivity());
                }
            }
        });
    }

    private void setupProtocol() {
        String protocolUrl = getArguments().getString("bank_protocol_url");
        String protocolName = getArguments().getString("bank_protocol_name");
        // A name or URL that is empty or the literal text "null" counts as absent, and then the
        // whole protocol row is hidden.
        boolean showProtocolInfo = !AndroidUtils.isEmptyOrNull(protocolUrl) && !TextUtils.isEmpty(protocolName)
                && !"null".equals(protocolUrl) && !"null".equals(protocolName);
        LinearLayout protocolRow = (LinearLayout) findViewById(R.id.p_w_protocol_layout);
        if (showProtocolInfo) {
            protocolRow.setVisibility(View.VISIBLE);
            CheckBox checkBox = (CheckBox) findViewById(R.id.p_w_verify_user_info_protocol_cb);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking the box blocks the next button through protocolChecked until it
                    // is checked again.
                    protocolChecked = isChecked;
                    refreshNextButton();
                }
            });
            TextView textView = (TextView) findViewById(R.id.p_w_verify_user_info_protocol_tv);
            textView.setText(getString(R.string.p_w_wallet_protocol, protocolName));
            textView.setOnClickListener(presenter.getClickListener());
            textView.setVisibility(View.VISIBLE);

            // The additional bank protocol is considered only when the main protocol is shown, and
            // it uses the same emptiness and "null" checks.
            protocolUrl = getArguments().getString("addition_protocol_url");
            protocolName = getArguments().getString("addition_protocol_name");
            boolean showAdditionProtocol = !TextUtils.isEmpty(protocolUrl) && !TextUtils.isEmpty(protocolName)
                    && !"null".equals(protocolUrl) && !"null".equals(protocolName);
            if (showAdditionProtocol) {
                TextView additionTextView = (TextView) findViewById(R.id.p_w_bank_protocol_tv);
                additionTextView.setText(getString(R.string.p_w_bank_protocol, protocolName));
                additionTextView.setOnClickListener(presenter.getClickListener());
                additionTextView.setVisibility(View.VISIBLE);
            }
        } else {
            protocolRow.setVisibility(View.GONE);
            // With no agreement to accept, the flag is forced true so that it does not hold back
            // refreshNextButton.
            protocolChecked = true;
        }
    }

    private void setupPromotion() {
        boolean hasOff = getArguments().getBoolean("has_off");
        int offPrice = getArguments().getInt("off_price");
        int fee = getArguments().getInt("fee");
        String subject = getArguments().getString("subject");
        // The promotion block appears only with has_off set, positive off_price and fee, and a
        // non-empty subject; otherwise it keeps its layout visibility.
        boolean showPromotion = hasOff && offPrice > 0
                && !TextUtils.isEmpty(subject)
                && fee > 0;

        if (showPromotion) {

            RelativeLayout promotionLayout = (RelativeLayout) findViewById(R.id.p_w_pay_promotion_layout);
            promotionLayout.setVisibility(View.VISIBLE);
            TextView productName = (TextView) findViewById(R.id.p_w_product_name);
            productName.setText(subject);
            TextView offPriceTv = (TextView) findViewById(R.id.p_w_off_price);
            // Both amounts arrive as ints and are formatted by MoneyFormatUtils before being put
            // into string resources rendered as HTML.
            String priceString = getString(R.string.p_w_pay_off_price, MoneyFormatUtils.format(offPrice, 1));
            offPriceTv.setText(Html.fromHtml(priceString));
            TextView priceTv = (TextView) findViewById(R.id.p_w_pay_price);
            priceString = getString(R.string.p_w_pay_price, MoneyFormatUtils.format(fee, 1));
            priceTv.setText(Html.fromHtml(priceString));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The top back view is wired again on each resume and goes to the same presenter listener
        // as the other buttons.
        getTopBackView().setOnClickListener(presenter.getClickListener());
        reportAutoPhone();
        // Called after onPageResumed has assigned and disabled the button, so the flags from the
        // current field contents decide its state.
        refreshNextButton();

    }

    @Override
    protected void onRestoreState(Bundle savedState) {
        super.onRestoreState(savedState);

        if (savedState != null) {
            // Assigns the saved flag to deleteDefaultPhone and, when it is true, drops phoneNum so
            // that getPhone reads the restored field text instead.
            if (deleteDefaultPhone = savedState.getBoolean("isDeleteDefaultPhoneNum")) {
                phoneNum = "";
            }
            // Each field is restored only if its row was built; the validity text passes through
            // its TextWatcher, so validityValid is recomputed as well.
            if (nameEdit != null) {
                nameEdit.setText(savedState.getString("name"));
            }
            if (idEdit != null) {
                idEdit.setText(savedState.getString("id"));
            }
            if (cvvEdit != null) {
                cvvEdit.setText(savedState.getString("code"));
            }
            if (validityEdit != null) {
                validityEdit.setText(savedState.getString("validity"));
            }
            if (phoneEdit != null) {
                phoneEdit.setText(savedState.getString("tel"));
            }
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        if (outState != null) {
            // Saves the raw text of each existing field under the keys onRestoreState reads back,
            // together with whether the default phone was deleted.
            outState.putBoolean("isDeleteDefaultPhoneNum", deleteDefaultPhone);
            if (nameEdit != null) {
                outState.putString("name", nameEdit.getText().toString());
            }
            if (idEdit != null) {
                outState.putString("id", idEdit.getText().toString());
            }
            if (cvvEdit != null) {
                outState.putString("code", cvvEdit.getText().toString());
            }
            if (validityEdit != null) {
                outState.putString("validity", validityEdit.getText().toString());
            }
            if (phoneEdit != null) {
                outState.putString("tel", phoneEdit.getText().toString());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports the time spent on the page every time the fragment stops.
        reportPageExit();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The rows are built and their EditText fields assigned before super.onViewCreated runs.
        setupNameRow();
        setupIdRow();
        setupCvvRow();
        setupValidityRow();
        setupPhoneRow();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setPresenter(VerifyPresenter presenter) {
        if (presenter != null) {
            this.presenter = presenter;
        } else {
            // With no presenter supplied, a FragmentRouter bound to the current activity and this
            // view is created instead.
            this.presenter = new FragmentRouter(getActivity(), this);
        }
    }
}
