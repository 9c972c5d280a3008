/*
 * Shows a payment step where the user confirms a bank card, fills in identity, card and phone
 * details, and enters an SMS code before going on to set a payment password. On each resume, while
 * shouldRefresh holds, it shows a loading dialog and asks the presenter to load card data. The
 * presenter answers through showCardInfo, which stores verifyModel, binds the first card and shows
 * only the rows whose display flags are set. onPageResumed builds the title bar, step indicator,
 * phone row, SMS row and next button. The presenter reads the user's input through the getters.
 * Picking another card opens a separate activity, and its result rebinds the rows in
 * onActivityResult.
 */
package com.velreren.financesdk.forpay.verify;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iqiyi.basepay.imageloader.ImageLoader;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardListModel;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardModel;
import com.velreren.financesdk.forpay.base.PayStepFragment;
import com.velreren.financesdk.forpay.base.TitleBarAction;
import com.velreren.financesdk.forpay.base.toast.ToastUtils2;
import com.velreren.financesdk.forpay.util.CountdownTimer;
import com.velreren.financesdk.forpay.util.InputWatcherUtils;
import com.velreren.financesdk.forpay.util.ProductTypeUtils;
import com.velreren.financesdk.forpay.util.ResultCallback;
import com.velreren.financesdk.forpay.util.ThemeUtils;
import com.velreren.financesdk.forpay.bankcardpay.BindCardRequests;
import com.velreren.financesdk.forpay.pingback.DurationPingback;
import com.velreren.financesdk.forpay.pwd.models.WVerifyBankCardModel;
import com.velreren.financesdk.forpay.pwd.models.WVerifyMsgCodeModel;
import com.velreren.financesdk.forpay.setpwd.contract.VerifyBankCardPresenter;
import com.velreren.financesdk.forpay.setpwd.contract.VerifyBankCardView;
import com.velreren.financesdk.forpay.verify.presenter.PwdSetPresenter;
import com.velreren.financesdk.forpay.setpwd.presenter.VerifyBankCardPresenterImpl;
import com.velreren.financesdk.forpay.statistics.StatisticsTracker;
import com.velreren.financesdk.forpay.util.keyboard.KeyboardUtils;

public class VerifyBankCardFragment extends PayStepFragment implements VerifyBankCardView {
    /**
     * Handles clicks, back presses and data loading. Every clickable view here shares the one
     * listener from getClickListener, so the presenter must tell the views apart itself.
     */
    private VerifyBankCardPresenter presenter;

    /**
     * 验证信息model
     */
    private WVerifyBankCardModel verifyModel;
    /**
     * Each row's EditText stays null while its row is hidden, and the matching getter then returns
     * an empty string.
     */
    private EditText bankCardNumEdit;
    private ImageView bankIconView;
    private TextView bankNameView;
    private EditText realNameEdit;
    private EditText certNumEdit;
    private LinearLayout cvvLayout;
    private EditText cvvEdit;
    private LinearLayout validityLayout;
    private EditText validityEdit;
    private EditText msgCodeEdit;
    private EditText phoneEdit;
    private TextView getMsgCodeView;
    private TextView nextButton;

    /**
     * 是否要到onResume时候更新UI,从下级页面后退回时不更新
     */
    private boolean shouldRefresh = true;
    /**
     * Set by the validity watcher before each edit. It is true when the text had no "/" before
     * that edit, and only then may a "/" be added automatically.
     */
    private boolean isAutoInputLine = true;
    /**
     * Kept in a field so initValidityRow can remove the old watcher when it runs again after a
     * card switch, instead of stacking a second one.
     */
    private TextWatcher validityWatcher;

    @Override
    public void onPageShown() {
        // While the soft keyboard is up, showing the page does not open the give-up dialog.
        if (KeyboardUtils.isKeyboardShowing()) {
            return;
        }
        showGiveUpDialog();
    }

    @Override
    public void onRefresh() {
        hideDialog();
    }

    @Override
    public void showMessage(String message) {
        showErrorMessage(message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_p_w_verify_bank_card_info_for_pay, container, false);
    }

    @Override
    protected void onPageResumed() {
        super.onPageResumed();
        if (shouldRefresh) {
            // The presenter is cast to TitleBarAction, so any presenter given to setPresenter must
            // also implement that type or this cast throws.
            setupTitleBar((TitleBarAction) presenter);
            initStepIndicator();
            initPhoneRow();
            initMsgCodeRow();
            nextButton = (TextView) findViewById(R.id.p_w_next_btn);
            nextButton.setOnClickListener(presenter.getClickListener());
            // The button starts disabled. Only the SMS code length watcher in initMsgCodeRow
            // enables it again.
            nextButton.setEnabled(false);
        }
    }

    private void initStepIndicator(){
        TextView leftCircle = (TextView) findViewById(R.id.p_w_left_num);
        leftCircle.setSelected(true);
        TextView leftText = (TextView) findViewById(R.id.p_w_left_content);
        leftText.setSelected(true);
        View dividing = findViewById(R.id.p_w_dividing_line);
        dividing.setSelected(true);
    }

    private void initMsgCodeRow(){
        TextView msgCodeLabel = (TextView) findViewById(R.id.p_w_msg_code);
        msgCodeLabel.setText(getString(R.string.p_w_msg_code));
        // The previous reference is compared with the fresh lookup so the length watcher is added
        // once per EditText instance, even though this row is rebuilt on every refreshing resume.
        EditText boundMsgCodeEdit = msgCodeEdit;
        msgCodeEdit = (EditText) findViewById(R.id.p_w_input_msg_code_tv);
        if (msgCodeEdit != boundMsgCodeEdit) {
            InputWatcherUtils.addLengthWatcher(msgCodeEdit, new ResultCallback() {
                @Override
                public void onResult(int length) {
                    // For example, five typed digits keep the button disabled and themed with the
                    // tertiary text colour, while the sixth enables it and applies the normal
                    // theme colour.
                    if (length >= 6) {
                        nextButton.setEnabled(true);
                        ThemeUtils.applyTextColor(nextButton,getActivity());
                    } else {
                        nextButton.setEnabled(false);
                        ThemeUtils.setTertiaryTextColor(nextButton,getActivity());
                    }
                }
            });
        }
        getMsgCodeView = (TextView) findViewById(R.id.p_w_get_msg_code_tv);
        getMsgCodeView.setOnClickListener(presenter.getClickListener());
    }

    private void initPhoneRow(){
        LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.p_w_verify_user_info_p6);
        TextView label = (TextView) phoneLayout.findViewById(R.id.p_w_left_p);
        label.setText(getString(R.string.p_w_telphone));
        phoneEdit = (EditText) phoneLayout.findViewById(R.id.p_w_right_p);
        phoneEdit.setHint(R.string.p_w_telphone_hint);
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces any existing filters with one that caps the phone number at 11
        // characters.
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
    }

    private void initBankCardNumRow() {
        LinearLayout bankCardNumLayout = (LinearLayout) findViewById(R.id.p_w_verify_user_info_p1);
        // When card_num_display is false the row is hidden and bankCardNumEdit keeps whatever
        // value it had before, which is null on first display.
        if (verifyModel.card_num_display) {
            TextView labelText = (TextView) bankCardNumLayout.findViewById(R.id.p_w_left_p);
            labelText.setText(getString(R.string.p_w_bank_card_num));
            EditText boundCardNumEdit = bankCardNumEdit;
            bankCardNumEdit = (EditText) bankCardNumLayout.findViewById(R.id.p_w_right_p);
            // As with the SMS field, the card number watcher is attached only when the lookup
            // returns a different EditText than before.
            if (bankCardNumEdit != boundCardNumEdit) {
                InputWatcherUtils.addCardNumWatcher(getActivity(), bankCardNumEdit, new ResultCallback() {
                    @Override
                    public void onResult(int length) {

                    }
                });
            }
            bankCardNumEdit.requestFocus();
            bankCardNumEdit.setHint(R.string.p_w_input_bank_card_num);
            bankCardNumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            bankCardNumLayout.setVisibility(View.GONE);
        }
    }

    private void initRealNameRow() {
        LinearLayout realNameLayout = (LinearLayout) findViewById(R.id.p_w_verify_user_info_p2);
        if (verifyModel.real_name_display) {
            TextView labelText = (TextView) realNameLayout.findViewById(R.id.p_w_left_p);
            labelText.setText(getString(R.string.p_w_user_name));
            realNameEdit = (EditText) realNameLayout.findViewById(R.id.p_w_right_p);
            realNameEdit.setHint(R.string.p_w_input_real_name);
            // A name the server already knows is filled in and made non-focusable. getRealName
            // returns the model value in that case, not the field text.
            if (!TextUtils.isEmpty(verifyModel.real_name)) {
                realNameEdit.setText(verifyModel.real_name);
                realNameEdit.setFocusable(false);
            }
        } else {
            realNameLayout.setVisibility(View.GONE);
        }
    }

    private void initCertNumRow(){
        LinearLayout certNumLayout = (LinearLayout) findViewById(R.id.p_w_verify_user_info_p3);
        if (verifyModel.cert_num_display) {
            TextView labelText = (TextView) certNumLayout.findViewById(R.id.p_w_left_p);
            labelText.setText(getString(R.string.p_w_id_num));
            certNumEdit = (EditText) certNumLayout.findViewById(R.id.p_w_right_p);
            certNumEdit.setHint(R.string.p_w_telphone_hint);
            // Limits the ID number to 18 characters. A known cert_num is prefilled and locked,
            // just like the real name.
            certNumEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
            if (!TextUtils.isEmpty(verifyModel.cert_num)) {
                certNumEdit.setText(verifyModel.cert_num);
                certNumEdit.setFocusable(false);
            }
        } else {
            certNumLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showCardInfo(WVerifyBankCardModel cardModel) {
        // verifyModel must be set before the init calls below, because they all read its display
        // flags. cards must hold at least one entry, since the first one is bound as the default
        // card.
        verifyModel = cardModel;
        hideDialog();
        // Binding comes first so that verifyModel.cardId already holds the default card's id when
        // the presenter next reads getCardId.
        bindSelectedCard(verifyModel.cards.get(0));
        initBankCardNumRow();
        initRealNameRow();
        initCertNumRow();
        initCvvRow(verifyModel.cards.get(0));
        initValidityRow(verifyModel.cards.get(0));
    }

    /**
     * Removes every space and turns null into an empty string. For example, "6222 0000 1234"
     * becomes "622200001234", and null or "" becomes "".
     */
    private String removeSpaces(String sourceStr) {
        if (!TextUtils.isEmpty(sourceStr)) {
            sourceStr = sourceStr.replace(" ", "");
        } else {
            sourceStr = "";
        }
        return sourceStr;
    }

    @Override
    public void onMsgCodeVerified(WVerifyMsgCodeModel msgCodeModel) {
        // The SMS countdown is stopped before moving on to PwdSetFragment. The bundle carries the phone
        // token, an empty old password, and fromProcess 1004.
        CountdownTimer.stop();
        hideDialog();
        PwdSetFragment pwdSetFragment = new PwdSetFragment();
        Bundle pwdSetbundle = new Bundle();
        pwdSetbundle.putString("token", msgCodeModel.phone_token);
        pwdSetbundle.putString("old_password", "");
        // The "card_id" key carries the ID number from getCertNum, not the bank card id, together
        // with the real name from getRealName.
        pwdSetbundle.putString("card_id", getCertNum());
        pwdSetbundle.putString("real_name", getRealName());
        pwdSetbundle.putInt("fromProcess", 1004);
        pwdSetFragment.setArguments(pwdSetbundle);
        // The presenter is built with the new fragment and is not kept in a field here.
        new PwdSetPresenter(getActivity(), pwdSetFragment);
        addFragment(pwdSetFragment, true);
    }

    @Override
    public void goBack() {
        showGiveUpDialog();
    }

    @Override
    protected void setupTitleBar(TitleBarAction barAction) {
        super.setupTitleBar(barAction);
        String title;
        // The title comes from the product type. Type 1002 shows the reset-password text, and
        // every other type shows the set-password text.
        if (ProductTypeUtils.getType() == 1002) {
            title = getString(R.string.p_w_reset_pwd);
        } else {
            title = getString(R.string.p_w_set_pwd);
        }
        setTitle(title);
        getTopBackView().setVisibility(View.VISIBLE);
        TextView rightTextView = getRightTextView();
        rightTextView.setText(getString(R.string.p_cancel));
        // The cancel text view gets its text and click listener but stays GONE.
        rightTextView.setVisibility(View.GONE);
        rightTextView.setOnClickListener(barAction.getClickListener());
    }

    @Override
    public void setPresenter(VerifyBankCardPresenter presenter) {
        // A null argument makes the fragment build its own default presenter from the current
        // activity and itself.
        if (presenter != null) {
            this.presenter = presenter;
        } else {
            this.presenter = new VerifyBankCardPresenterImpl(getActivity(), this);
        }
    }

    private void bindSelectedCard(WBankCardModel bankCardModel) {
        if (bankCardModel != null) {
            RelativeLayout bankCardLayout = (RelativeLayout) findViewById(R.id.p_w_bank_card_layout);
            bankCardLayout.setOnClickListener(presenter.getClickListener());
            // Marks the card as selected and copies its card_id into verifyModel.cardId, which
            // getCardId and goToSetPwd read later.
            bankCardModel.setSelected(true);
            verifyModel.cardId = bankCardModel.card_id;
            // 绑定银行卡
            String imageTag = "https://pay.example/image/bank_icon/" + bankCardModel.bank_code;
            bankIconView = (ImageView) findViewById(R.id.p_w_card_icon);
            bankIconView.setTag(imageTag);
            bankIconView.setVisibility(View.VISIBLE);
            ImageLoader.load(bankIconView);
            bankNameView = (TextView) findViewById(R.id.p_w_card_name);
            // Display text is the bank name, then the type label from getCardTypeName, then the
            // last digits in parentheses. For example, bank name "B", type "1" and last digits
            // "1234" give "B" + debit label + "(1234)".
            String displayName = bankCardModel.bank_name + getCardTypeName(bankCardModel) + "(" + bankCardModel.card_num_last + ")";
            bankNameView.setText(displayName);
        } else {
            // With no card to bind, an empty view is shown. Its retry hides itself, shows the
            // loading dialog and asks the presenter to load the data again.
            showEmptyView(R.id.tk_empty_layout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideEmptyView();
                    showLoadingDialog();
                    presenter.loadData();
                }
            });
        }
    }

    private void initCvvRow(WBankCardModel cardModel) {
        cvvLayout = (LinearLayout) findViewById(R.id.p_w_verify_user_info_p4);
        // The CVV row appears only when the model asks for it and the card type is "2" or "3". In
        // every other case the row is set to GONE.
        if (verifyModel != null && verifyModel.card_cvv2_display) {
            // 信用卡的情况下，展示CVV
            if ("2".equals(cardModel.card_type) || "3".equals(cardModel.card_type)) {
                TextView labelText = (TextView) cvvLayout.findViewById(R.id.p_w_left_p);
                labelText.setText(getString(R.string.p_w_security_code));
                cvvEdit = (EditText) cvvLayout.findViewById(R.id.p_w_right_p);
                cvvEdit.setHint(R.string.p_w_security_code_hint);
                cvvEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Caps the security code at three digits.
                cvvEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                cvvLayout.setVisibility(View.VISIBLE);
            } else {
                cvvLayout.setVisibility(View.GONE);
            }
        } else {
            cvvLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void goToSetPwd() {
        // Cleared so that coming back from the bank card activity does not reload data or rebuild
        // rows in onResume and onPageResumed. The chosen card is applied in onActivityResult
        // instead. This is the only place the flag is assigned.
        shouldRefresh = false;

        // The fragment's "isSetPwd" boolean argument becomes the string "1". Missing arguments or
        // false become "0".
        String fromType = getArguments() != null
                          && getArguments().getBoolean("isSetPwd")
                          ? "1"
                          : "0";
        Intent intent = new Intent();
        intent.putExtra("fromPage", "from_bank_set_or_reset_pwd");
        intent.putExtra("cardId", verifyModel.cardId);
        intent.putExtra("isSetPwd", fromType);
        intent.setComponent(new ComponentName(getActivity().getPackageName(), BindCardRequests.BANK_CARD_ACTIVITY_NAME));
        // Request code 1013 is the one that onActivityResult checks before it rebinds the chosen
        // card.
        startActivityForResult(intent, 1013);
    }

    @Override
    public TextView getMsgCodeButton() {
        // Returns the cached view when initMsgCodeRow has already run, and otherwise looks it up
        // directly so callers are not handed null.
        if (getMsgCodeView != null){
            return getMsgCodeView;
        }
        return (TextView) findViewById(R.id.p_w_get_msg_code_tv);
    }

    @Override
    public void showGiveUpDialog() {
        super.showGiveUpDialog();
        // Each time the give-up dialog is shown, it also records a cancel click for this page.
        StatisticsTracker.trackClick("pay_verify_bindcard","verify_bindcard","cancel");
    }

    private void initValidityRow(WBankCardModel cardModel) {
        validityLayout = (LinearLayout) findViewById(R.id.p_w_verify_user_info_p5);
        if (verifyModel != null && verifyModel.card_validity_display) {
            // 信用卡的情况下，展示信用卡有效期
            if ("2".equals(cardModel.card_type) || "3".equals(cardModel.card_type)) {
                validityLayout.setVisibility(View.VISIBLE);
                TextView labelText = (TextView) validityLayout.findViewById(R.id.p_w_left_p);
                labelText.setText(getString(R.string.p_w_validity));
                validityEdit = (EditText) validityLayout.findViewById(R.id.p_w_right_p);
                validityEdit.setHint(R.string.p_w_validity_hint);
                validityEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Five characters fit an expiry in the form "MM/YY".
                validityEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                // 自动添加"/"
                validityEdit.removeTextChangedListener(validityWatcher);
                validityWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        isAutoInputLine = !s.toString().contains("/");
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Typing "1" then "2" gives "12" with no slash, so the text becomes "12/"
                        // with the cursor at the end. Deleting the slash from "12/" leaves "12",
                        // but the text held a slash before that edit, so isAutoInputLine is false
                        // and the slash is not put back. The setText call runs the watcher again,
                        // but the new length of 3 stops it from recursing.
                        if (s.length() == 2 && isAutoInputLine) {
                            s = s + "/";
                            validityEdit.setText(s);
                            validityEdit.setSelection(s.length());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                };
                validityEdit.addTextChangedListener(validityWatcher);
            } else {
                validityLayout.setVisibility(View.GONE);
            }
        } else {
            validityLayout.setVisibility(View.GONE);
        }
    }

    private String formatExpiry(String expiry) {
        // Non-empty input longer than five characters, or equal to "00/00", shows a toast and is
        // returned unchanged.
        if (!TextUtils.isEmpty(expiry) && (expiry.length() > 5 || expiry.length() < 0 || expiry.equals("00/00"))) {
            ToastUtils2.show(getActivity(), getString(R.string.p_w_data_format_error));
        } else {
            if (!TextUtils.isEmpty(expiry)) {
                String[] array = expiry.split("/");
                if (array.length == 2) {
                    // "08/27" splits into "08" and "27" and is returned as "2708". Input without
                    // exactly one split part on each side, such as "0827" or "12/", shows a toast
                    // and is returned as typed. Empty input comes back empty.
                    expiry = array[1] + array[0];
                } else {
                    ToastUtils2.show(getActivity(), getString(R.string.p_w_data_format_error));
                }
            }
        }
        return expiry;
    }

    @Override
    public boolean shouldInterceptBack() {
        // Whether the back press is consumed depends only on the presenter's answer.
        return presenter.handleBack();
    }

    @Override
    protected void applyTheme(boolean isDarkMode) {
        // Every row and view is re-themed by id whether or not it is visible, so all these ids
        // must exist in the inflated layout.
        super.applyTheme(isDarkMode);

        //page root
        findViewById(R.id.root_layout).setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.white));

        //title bar
        ThemeUtils.setWhiteBackground(getContext(), findViewById(R.id.p_w_title_layout));

        //step layout
        applyStepColors(getContext());
        //notice
        ((TextView) findViewById(R.id.p_w_notice_info)).setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_999999));

        //bind card info layout
        ((TextView) findViewById(R.id.p_w_card_type)).setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_333333));
        ((TextView) findViewById(R.id.p_w_card_name)).setHintTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_999999));
        ((TextView) findViewById(R.id.p_w_card_name)).setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_333333));
        ((ImageView) findViewById(R.id.p_w_arrow_img)).setBackground(ThemeUtils.getDrawable(getContext(), R.drawable.p_arrow_11));
        findViewById(R.id.divider_line_bank_card).setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.p_color_EDEDED));
        ((TextView) findViewById(R.id.p_w_input_tip_tv)).setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_999999));

        //card info content
        applyRowTheme(getContext(), findViewById(R.id.p_w_verify_user_info_p1));
        applyRowTheme(getContext(), findViewById(R.id.p_w_verify_user_info_p2));
        applyRowTheme(getContext(), findViewById(R.id.p_w_verify_user_info_p3));
        applyRowTheme(getContext(), findViewById(R.id.p_w_verify_user_info_p4));
        applyRowTheme(getContext(), findViewById(R.id.p_w_verify_user_info_p5));
        applyRowTheme(getContext(), findViewById(R.id.p_w_verify_user_info_p6));

        //msg code layout
        ((TextView) findViewById(R.id.p_w_msg_code)).setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_333333));
        ((EditText) findViewById(R.id.p_w_input_msg_code_tv)).setHintTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_999999));
        ((EditText) findViewById(R.id.p_w_input_msg_code_tv)).setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_333333));
        findViewById(R.id.divider_line_card_type).setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.p_color_e6e6e6));

        //next button
        ThemeUtils.setButtonTheme(getContext(), findViewById(R.id.p_w_next_btn));

        //exception view
        applyErrorViewTheme(getContext());
    }

    private void applyErrorViewTheme(Context context){
        findViewById(R.id.exception_container).setBackgroundColor(ThemeUtils.getColor(context, R.color.white));
        ((TextView) findViewById(R.id.phoneEmptyText)).setTextColor(ThemeUtils.getColor(context, R.color.p_color_666666));
    }

    private void applyStepColors(Context context) {
        findViewById(R.id.p_w_schedule_new).setBackgroundColor(ThemeUtils.getColor(context, R.color.white));
        findViewById(R.id.p_w_left_num).setBackground(ThemeUtils.getDrawable(getContext(), R.drawable.p_w_draw_oval_radius_19dp_selector));
        ((TextView) findViewById(R.id.p_w_left_content)).setTextColor(ThemeUtils.getColorStateList(context, R.color.p_w_text_ff7e00_999999_selector));
        findViewById(R.id.p_w_dividing_line).setBackground(ThemeUtils.getDrawable(context, R.drawable.p_w_draw_3dp_selector));
        findViewById(R.id.p_w_right_num).setBackground(ThemeUtils.getDrawable(context, R.drawable.p_w_draw_oval_radius_19dp_selector));
        ((TextView) findViewById(R.id.p_w_right_content)).setTextColor(ThemeUtils.getColorStateList(context, R.color.p_w_text_ff7e00_999999_selector));
    }

    private void applyRowTheme(Context context, View row){
        row.setBackgroundColor(ThemeUtils.getColor(context, R.color.white));
        ((TextView)row.findViewById(R.id.p_w_left_p)).setTextColor(ThemeUtils.getColor(context, R.color.p_color_333333));
        ((EditText)row.findViewById(R.id.p_w_right_p)).setTextColor(ThemeUtils.getColor(context, R.color.p_color_333333));
        ((EditText)row.findViewById(R.id.p_w_right_p)).setHintTextColor(ThemeUtils.getColor(context, R.color.p_color_999999));
        ImageView infoIcon = (ImageView)row.findViewById(R.id.p_right_iv);
        // info icon
        Object tag = infoIcon.getTag(R.id.f_drawable_background_res);
        if (tag != null && tag instanceof Integer) {
            infoIcon.setImageDrawable(ThemeUtils.getDrawable(context, (Integer)tag));
        }else{
            infoIcon.setImageDrawable(ThemeUtils.getDrawable(context, R.drawable.p_w_info_1));
        }
        ((TextView)row.findViewById(R.id.p_w_card_type_tv)).setTextColor(ThemeUtils.getColor(context, R.color.p_color_333333));
        ((ImageView)row.findViewById(R.id.p_w_card_icon_img)).setImageDrawable(ThemeUtils.getDrawable(context, R.drawable.p_w_default_bank_card_icon));
        ((TextView)row.findViewById(R.id.p_w_gifts_tv)).setTextColor(ThemeUtils.getColor(context, R.color.p_color_FF7E00));
        row.findViewById(R.id.p_w_edit_item_divider_line).setBackgroundColor(ThemeUtils.getColor(context, R.color.p_color_EDEDED));
    }

    private String getCardTypeName(WBankCardModel cardModel) {
        String cardTypeName = "";
        // Type "1" gives the debit label and "2" gives the credit label. Any other type, including
        // "3", adds no label.
        if ("1".equals(cardModel.card_type)) {
            cardTypeName = getString(R.string.p_w_debit_card);
        } else if ("2".equals(cardModel.card_type)) {
            cardTypeName = getString(R.string.p_vip_month_xingyongka_pay);
        }
        return cardTypeName;
    }

    @Override
    public String getMsgCode() {
        // Like the other plain getters, this trims the field text and returns an empty string when
        // its view was never bound.
        return msgCodeEdit != null ? msgCodeEdit.getText().toString().trim() : "";
    }

    @Override
    public String getPhone() {
        return phoneEdit != null ? phoneEdit.getText().toString().trim() : "";
    }

    @Override
    public String getCvv() {
        return cvvEdit != null ? cvvEdit.getText().toString().trim() : "";
    }

    @Override
    public String getExpiryDate() {
        // The text is not trimmed and goes through formatExpiry, so reading it can show a format
        // toast as a side effect.
        String expiry = validityEdit != null ? validityEdit.getText().toString() : "";
        return formatExpiry(expiry);
    }

    @Override
    public String getCertNum() {
        // A server-supplied ID number always wins over what the user typed.
        if (!TextUtils.isEmpty(verifyModel.cert_num)) {
            return verifyModel.cert_num;
        }
        return certNumEdit != null ? certNumEdit.getText().toString().trim() : "";
    }

    @Override
    public String getCardId() {
        return verifyModel != null ? verifyModel.cardId : "";
    }

    @Override
    public String getRealName() {
        if (verifyModel != null && !TextUtils.isEmpty(verifyModel.real_name)) {
            return verifyModel.real_name;
        }
        return realNameEdit != null ? realNameEdit.getText().toString().trim() : "";
    }

    @Override
    public String getBankCardNum() {
        // Trims the text, then removes all inner spaces as well, so only the digits reach the
        // presenter.
        return bankCardNumEdit != null ? removeSpaces(bankCardNumEdit.getText().toString().trim()) : "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1013) {
            if (resultCode == 1014) {
                // The "cards" extra is parsed as JSON before the liveness check. Its cardId picks
                // the matching entry in verifyModel.cards, and if nothing matches, the page stays
                // as it was.
                WBankCardListModel cardListModel = new Gson().fromJson(data.getStringExtra("cards"), WBankCardListModel.class);
                // Stops here when the host is gone or no card data has been loaded yet.
                if (!isHostAlive() || verifyModel == null) {
                    return;
                }
                WBankCardModel card = null;
                for (int i = 0; i < verifyModel.cards.size(); i++) {
                    if (cardListModel.cardId.equals(verifyModel.cards.get(i).card_id)) {
                        card = verifyModel.cards.get(i);
                        break;
                    }
                }
                if (card != null) {
                    bindSelectedCard(card);
                    // The CVV and validity rows are rebuilt because the new card's type may show
                    // or hide them.
                    initCvvRow(card);
                    initValidityRow(card);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The duration pingback and page-start tracking run on every resume, but data loads only
        // while shouldRefresh is true.
        DurationPingback.sendClick("22", "verify_bindcard", null, null);
        StatisticsTracker.trackPageStart("pay_verify_bindcard");
        if (shouldRefresh) {
            showLoadingDialog();
            // 加载卡数据
            presenter.loadData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the page tracking started in onResume, using stayDuration from the base class.
        StatisticsTracker.trackPageEnd("pay_verify_bindcard",stayDuration);
    }
}
