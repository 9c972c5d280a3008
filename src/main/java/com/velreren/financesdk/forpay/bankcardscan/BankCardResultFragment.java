/*
 * Shows the scanned card image with its recognized number split into editable digit boxes, lets
 * the user correct the digits, and enables the next button only while the boxes hold 16 to 19
 * digits in total. onCreate reads the bitmap and the number from the arguments. onViewCreated
 * builds one EditText per group, and a single shared TextWatcher re-sums every box after each
 * edit. The presenter must be set before the view is created: it supplies the next button's click
 * listener, reads the digits through getCardNum and answers with onVerifyResult or showError.
 */
package com.velreren.financesdk.forpay.bankcardscan;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardInfoModel;
import com.velreren.financesdk.forpay.bankcard.models.WPromotionalInfoModel;
import com.velreren.financesdk.forpay.bankcard.models.WVerifyBankCardNumModel;
import com.velreren.financesdk.forpay.base.PayStepFragment;
import com.velreren.financesdk.forpay.base.toast.ToastUtils2;
import com.velreren.financesdk.forpay.bankcardpay.contract.BindCardPresenter;
import com.velreren.financesdk.forpay.bankcardpay.contract.BindCardView;
import com.velreren.financesdk.forpay.bankcardpay.VerifyUserInfoFragment;
import com.velreren.financesdk.forpay.bankpay.presenter.FragmentRouter;
import com.velreren.financesdk.forpay.pingback.BasePingback;
import com.velreren.financesdk.forpay.pingback.DurationPingback;
import com.velreren.financesdk.forpay.statistics.StatisticsTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment of a payment step.
 * 银行卡识别结果确认
 */
public class BankCardResultFragment extends PayStepFragment implements BindCardView, View.OnClickListener {
    private Bitmap cardBitmap;
    private String cardNumber;
    /**
     * Boxes in display order; getCardNumber joins them in this order and the watcher sums their
     * lengths, so the list must be filled before any edit happens.
     */
    private List<EditText> editTexts;
    private ImageView cardImageView;
    private LinearLayout editorContainer;
    private BindCardPresenter presenter;
    private View rootView;
    /**
     * Groups from splitCardNumber; always at least four entries, padded with empty strings.
     */
    private String[] cardNumberParts;
    /**
     * Entry page key, read at the end of onViewCreated; onVerifyResult checks it and goToNextStep
     * passes it on.
     */
    private String fromPage;

    /**
     * Enabled state is set once from the scanned length, then recomputed by textWatcher after
     * every edit.
     */
    Button nextButton;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Kept so onViewCreated and initTitleBar can look up child views after inflation.
        rootView = inflater.inflate(R.layout.p_w_bankcardscan_result_layout, container, false);
        return rootView;
    }

    @Override
    public String getContractNo() {
        // getArguments is non-null here because onCreate throws when no arguments were given.
        return getArguments().getString("contract");
    }

    /**
     * Builds the next step's arguments from three sources: the verification result, the digits
     * currently in the boxes, and the fee and offer values carried over from this fragment's own
     * arguments.
     */
    @Override
    public void goToNextStep(WVerifyBankCardNumModel wVerifyResultModel) {
        VerifyUserInfoFragment nextFragment = new VerifyUserInfoFragment();
        new FragmentRouter(getActivity(), nextFragment);
        Bundle bundle = new Bundle();
        bundle.putString("uid", wVerifyResultModel.uid);
        bundle.putString("id_card", wVerifyResultModel.id_card);
        bundle.putString("user_name", wVerifyResultModel.user_name);
        bundle.putString("bank_code", wVerifyResultModel.bank_code);
        bundle.putString("bank_name", wVerifyResultModel.bank_name);
        bundle.putString("card_type", wVerifyResultModel.card_type);
        bundle.putString("card_type_string", wVerifyResultModel.card_type_string);
        bundle.putString("order_code", wVerifyResultModel.order_code);
        // Read from the edit boxes rather than the scanned cardNumber, so the user's corrections
        // reach the next step.
        bundle.putString("card_num", getCardNum());
        bundle.putString("card_num_last", wVerifyResultModel.card_num_last);
        bundle.putString("fromPage", fromPage);

        bundle.putString("bank_protocol_url", wVerifyResultModel.bank_protocol_url);
        bundle.putString("bank_protocol_name", wVerifyResultModel.bank_protocol_name);
        bundle.putString("addition_protocol_url", wVerifyResultModel.addition_protocol_url);
        bundle.putString("addition_protocol_name", wVerifyResultModel.addition_protocol_name);
        bundle.putString("subject", wVerifyResultModel.subject);
        bundle.putString("fee", getArguments().getString("fee"));
        bundle.putBoolean("has_off", getArguments().getBoolean("has_off"));
        bundle.putInt("off_price", getArguments().getInt("off_price"));
        bundle.putBoolean("has_gift", wVerifyResultModel.has_gift);
        bundle.putString("gift_msg", wVerifyResultModel.gift_msg);
        bundle.putString("telphoneNum", wVerifyResultModel.telphoneNum);
        bundle.putBoolean("needCvv", wVerifyResultModel.needCvv);
        bundle.putBoolean("needExpireTime", wVerifyResultModel.needExpireTime);
        bundle.putBoolean("isShowIdCardNum", wVerifyResultModel.isShowIdCardNum);
        nextFragment.setArguments(bundle);
        // When the presenter reports this page as current, the top back-stack entry is popped
        // first, so the next fragment is not pushed on top of it.
        if (presenter.getCurrentFragment() instanceof BankCardResultFragment) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        navigateToFragment(nextFragment, true, false);
    }

    @Override
    public String getOrderCode() {
        return getArguments().getString("order_code");
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later getArguments call relies on this check; a fragment created without arguments
        // fails here rather than later.
        Bundle bundle = getArguments();
        if (bundle == null) {
            throw new IllegalArgumentException("Use newInstance to create this fragment");
        }
        cardBitmap = bundle.getParcelable("extra.bitmap");
        // Must be present: onViewCreated reads its length and splits it.
        cardNumber = bundle.getString("extra.card.number");

        // Page-view event for the confirmation page; nothing is sent until flush.
        BasePingback pb = DurationPingback.buildEvent("t", "22");
        pb.addParam("rpage", "bankcard_confirm");
        pb.flush();

        StatisticsTracker.trackPage("pay_bankcard_confirm");
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cardImageView = (ImageView) rootView.findViewById(R.id.qy_w_bankcardscan_result_image);
        editorContainer = (LinearLayout) rootView.findViewById(R.id.qy_w_bankcardscan_result_editor_container);
        nextButton = (Button) rootView.findViewById(R.id.qy_w_bankcardscan_result_next);
        // The presenter must already be set through setPresenter, since the click listener comes
        // from it.
        nextButton.setOnClickListener(presenter.getClickListener());
        // Inclusive range on the scanned number: 16 or 19 digits enable the button, while 15 or 20
        // leave it disabled. The watcher applies the same range after edits.
        nextButton.setEnabled(cardNumber.length() <= 19 && cardNumber.length() >= 16);
        // 开始分隔数字

        // 每4位一组，组数为长度除以4向上取整，不足4组时用空串补齐
        cardNumberParts = splitCardNumber(cardNumber);

        editTexts = new ArrayList<>(cardNumberParts.length);
        for (int i = 0; i < cardNumberParts.length; i++) {
            String subNumber = cardNumberParts[i];
            // The fifth box accepts at most 3 digits and the others 4, so five boxes cap input at
            // 19; a 19-digit number splits as 4,4,4,4,3 and fits exactly.
            int limit = i == 4 ? 3 : 4;
            // Only the last box gets no divider, so dividers sit between boxes.
            EditText editText = addCardNumberEditText(editorContainer, subNumber, limit, i != cardNumberParts.length - 1);
            editTexts.add(editText);
        }
        cardImageView.setImageBitmap(cardBitmap);
        initTitleBar();
        fromPage = getArguments().getString("fromPage");
    }

    @Override
    public void setPresenter(final BindCardPresenter bindCardPresenter) {
        // A null presenter is ignored and the previous one stays in place.
        if (bindCardPresenter != null) {
            presenter = bindCardPresenter;
        }
    }

    @Override
    public void onPromotionLoaded(WPromotionalInfoModel wPromotionalInfoModel) {
        //NO-OP
    }

    @Override
    public void showBankCardInfo(WBankCardInfoModel wBankCardInfoModel) {
        //NO-OP
    }

    @Override
    public void showCardNumError(WBankCardInfoModel wBankCardInfoModel) {
        //NO-OP
    }

    @Override
    protected void showErrorMessage(String message) {
        // Null or empty messages fall back to the generic data-error string.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils2.show(getActivity(), message);
        } else {
            ToastUtils2.show(getActivity(), R.string.p_getdata_error);
        }
    }

    @Override
    public void exitPage() {
        goBack();
    }

    /**
     * Adds one single-line numeric box capped at limit characters, optionally followed by a
     * divider. The watcher is attached after setText, so the scanned text does not trigger
     * afterTextChanged while editTexts is still being filled.
     */
    private EditText addCardNumberEditText(LinearLayout parent, String text, int limit, boolean hasDivider) {
        EditText editText = new EditText(getContext());
        editText.setMaxLines(1);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
        editText.setText(text);
        editText.setGravity(Gravity.CENTER);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(getResources().getColor(R.color.p_color_333333));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.addTextChangedListener(textWatcher);

        // Zero width with weight 1 gives every box an equal share of the row.
        LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        editTextParams.weight = 1.0f;
        parent.addView(editText, editTextParams);

        if (hasDivider) {
            View divider = new View(getContext());
            divider.setBackgroundResource(R.drawable.p_w_draw_bankcardscan_editor_divider);
            // The divider is 1 pixel wide and as tall as the row.
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
            parent.addView(divider, dividerParams);
        }

        return editText;
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back arrow is routed here; initTitleBar registers it.
        if (v.getId() == R.id.phoneTopBack) {
            goBack();
        }
    }

    private String[] splitCardNumber(String number) {
        int length = number.length();
        // Integer ceiling of length/4: 19 gives 18/4+1 = 5 and 16 gives 15/4+1 = 4. An empty
        // number gives (-1)/4+1 = 1 because Java division truncates toward zero, so it yields one
        // empty group and then pads to four empty boxes.
        int rawLength = (length - 1) / 4 + 1;
        int formattedLength = rawLength < 4 ? 4 : rawLength;
        String[] parts = new String[formattedLength];
        for (int i = 0; i < formattedLength; i++) {
            if (i < rawLength) {
                int start = 4 * i;
                // Clamps the last group: for 14 digits the fourth group is substring(12, 14), two
                // digits.
                int end = 4 * (i + 1) > length ? length : 4 * (i + 1);
                parts[i] = number.substring(start, end);
            } else {
                parts[i] = "";
            }
        }
        return parts;
    }

    /**
     * 设置标题栏
     */
    private void initTitleBar() {
        // Title text and back arrow come from the inflated layout; the arrow's clicks go to
        // onClick.
        TextView viewTitle = (TextView) rootView.findViewById(R.id.phoneTitle);
        viewTitle.setText(getString(R.string.qy_w_bankcardscan_result_title));
        ImageView backButton = (ImageView) rootView.findViewById(R.id.phoneTopBack);
        backButton.setOnClickListener(this);
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Sums the digits across all boxes after any edit. For example, 4+4+4+4+0 = 16 enables
            // the button, and deleting one digit to reach 15 disables it.
            int count = 0;
            for (EditText editText : editTexts) {
                count += editText.length();
            }
            nextButton.setEnabled(count <= 19 && count >= 16);
        }
    };

    /**
     * 拼接各输入框中的卡号
     */
    private String getCardNumber() {
        StringBuilder builder = new StringBuilder();
        for (EditText editText : editTexts) {
            Editable editable = editText.getText();
            if (editable != null) {
                // Boxes are joined without separators, and empty padding boxes add nothing. For
                // example, boxes 1111, 2222, 3333, 4444, 555 give a 19-digit string.
                builder.append(editable.toString().trim());
            }
        }
        return builder.toString();
    }

    @Override
    public String getCardNum() {
        return getCardNumber();
    }

    @Override
    public void onVerifyResult(WVerifyBankCardNumModel wVerifyResultModel) {
        // Hides the progress dialog, then either reports an unsupported card type to the presenter
        // or moves on to the next step.
        hideDialog();
        String card_type = wVerifyResultModel.card_type;
        //提现入口下区分卡类型
        if ("from_withdraw".equals(fromPage) && ("2".equals(card_type) || "3".equals(card_type))) {
            presenter.onCardTypeNotSupported();
        } else {
            goToNextStep(wVerifyResultModel);
        }

    }

    @Override
    public void showError(String errorMessage) {
        // The dialog is hidden before the toast, so a failed verification does not leave it on
        // screen.
        hideDialog();
        showErrorMessage(errorMessage);
    }
}
