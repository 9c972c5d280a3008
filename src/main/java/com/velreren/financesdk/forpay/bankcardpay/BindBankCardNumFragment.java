/*
 * Collects a bank card number for card binding, acting as the view half of a presenter pair: the
 * presenter, set through setPresenter, owns the click listeners, back handling and card
 * verification, and reports back through the BindCardView callbacks. Typing feeds a watcher that
 * toggles the next button and, at a reported size of 12, asks the presenter to verify the number.
 * A verify result moves on to VerifyUserInfoFragment with the result fields bundled. Promotion
 * data from onPromotionLoaded drives the name row, rotating notices and the scan icon, and a
 * successful scan opens BankCardResultFragment.
 */
package com.velreren.financesdk.forpay.bankcardpay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.iqiyi.finance.bankcardscan.CardScanLauncher;
import com.iqiyi.finance.bankcardscan.config.ScanAdapterHolder;
import com.iqiyi.basepay.imageloader.ImageLoader;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.base.PayStepFragment;
import com.velreren.financesdk.forpay.base.toast.ToastUtils2;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardInfoModel;
import com.velreren.financesdk.forpay.bankcard.models.WPromotionalInfoModel;
import com.velreren.financesdk.forpay.bankcard.models.WVerifyBankCardNumModel;
import com.velreren.financesdk.forpay.bankcardpay.BindCardRequests;
import com.velreren.financesdk.forpay.bankcardpay.contract.BindCardPresenter;
import com.velreren.financesdk.forpay.bankcardpay.contract.BindCardView;
import com.velreren.financesdk.forpay.bankpay.presenter.BindCardPresenterImpl;
import com.velreren.financesdk.forpay.bankpay.presenter.FragmentRouter;
import com.velreren.financesdk.forpay.bankcardscan.BankCardResultFragment;
import com.velreren.financesdk.forpay.bankcardscan.BankCardScanAdapter;
import com.velreren.financesdk.forpay.callback.CodeMessageCallback;
import com.velreren.financesdk.forpay.pingback.ClickPingback;
import com.velreren.financesdk.forpay.statistics.StatisticsTracker;
import com.velreren.financesdk.forpay.util.AndroidUtils;
import com.velreren.financesdk.forpay.util.DialogUtils;
import com.velreren.financesdk.forpay.util.InputWatcherUtils;
import com.velreren.financesdk.forpay.util.NameMaskUtil;
import com.velreren.financesdk.forpay.util.PageNavigator;
import com.velreren.financesdk.forpay.util.ResultCallback;
import com.velreren.financesdk.forpay.util.ThemeUtils;

import java.util.Map;

public class BindBankCardNumFragment extends PayStepFragment implements BindCardView {

    /**
     * Set by setPresenter. onResume, shouldInterceptBack, applyTheme and onCardNumLengthChanged
     * dereference it without a check, so it has to be set before the page resumes.
     */
    private BindCardPresenter presenter;
    /**
     * Null until onPromotionLoaded. updateScanVisibility and startBankCardScan check for null, but
     * initNameLayout and handleScanResult read it directly.
     */
    private WPromotionalInfoModel promotionInfo;

    private EditText cardNumEdit;
    private Button nextButton;
    private RelativeLayout cardTypeLayout;
    /**
     * Looked up only in showCardNumError, so it stays null until the first error message; the hide
     * paths guard for that.
     */
    private TextView cardNumErrorView;

    /**
     * One icon with two roles. updateNextButton swaps its drawable, and onRightButtonClick uses
     * hasCardNum to decide whether a tap clears the field or starts a scan.
     */
    private ImageView closeOrScanImg;

    /**
     * Read from the arguments in onPageResumed; the value "from_withdraw" changes what
     * onVerifyResult does for some card types.
     */
    private String fromPage;

    /**
     * Only ever set to true, in onPromotionLoaded, and never reset in this class.
     */
    private boolean hasUserName = false;

    private boolean hasCardNum;
    /**
     * Stored by goToNextStep; reportBackClick reads its user_name, so the back stat stays "authN"
     * until a verification has succeeded.
     */
    private WVerifyBankCardNumModel verifyModel;

    /**
     * A size above zero enables the button and shows the clear icon. Zero or a negative size
     * disables it, shows the scan drawable, and lets updateScanVisibility decide whether the icon
     * is visible at all. The button theme is reapplied on every call, before the text colour is
     * chosen.
     */
    private void updateNextButton(int cardNumSize) {
        ThemeUtils.setButtonTheme(getActivity(), nextButton);
        if (cardNumSize > 0) {
            hasCardNum = true;
            nextButton.setEnabled(true);
            ThemeUtils.applyTextColor(nextButton, getContext());
            closeOrScanImg.setVisibility(View.VISIBLE);
            closeOrScanImg.setImageDrawable(ThemeUtils.getDrawable(getContext(), R.drawable.c_p_close_1));
        } else {
            hasCardNum = false;
            updateScanVisibility();
            nextButton.setEnabled(false);
            ThemeUtils.setTertiaryTextColor(nextButton, getContext());
            closeOrScanImg.setImageDrawable(ThemeUtils.getDrawable(getContext(), R.drawable.p_w_bankcardscan_icon));
        }
    }


    /**
     * Supplies the stat value for both load events in onPromotionLoaded.
     */
    private String buildAuthStat() {
        if (hasUserName) {
            return "authY";
        } else {
            return "authN";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.f_p_w_verify_bank_card_num, container, false);
    }

    /**
     * Runs on every onPageResumed. The watcher is attached only when findViewById returns a
     * different EditText than the one held before, so resuming over the same view does not stack
     * duplicate watchers.
     */
    private void initCardNumInput() {
        EditText previousEdit = cardNumEdit;
        if ((cardNumEdit = (EditText) findViewById(R.id.p_w_bind_bank_card_num)) != null) {
            if (cardNumEdit != previousEdit) {
                InputWatcherUtils.addCardNumWatcher(getContext(), cardNumEdit, new ResultCallback() {
                    @Override
                    public void onResult(int result) {
                        onCardNumLengthChanged(result);
                        updateNextButton(result);
                    }
                });
            }
            // Focusing the field here and calling showSoftInput at the end opens the keyboard on
            // the card number.
            cardNumEdit.requestFocus();

        }
        if ((closeOrScanImg = (ImageView) findViewById(R.id.p_w_close_or_scan_img)) != null) {
            // Both click listeners come from the presenter. Without one, no listener is attached.
            if (presenter != null) {
                closeOrScanImg.setOnClickListener(presenter.getClickListener());
            }
        }

        if ((nextButton = (Button) findViewById(R.id.p_w_bind_bank_card_next)) != null) {
            if (presenter != null) {
                // This disable is provisional: onPageResumed calls updateNextButton right after,
                // which re-enables the button if text is already present.
                nextButton.setEnabled(false);
                nextButton.setOnClickListener(presenter.getClickListener());
            }
        }
        PageNavigator.showSoftInput(getActivity());
    }

    /**
     * 显示实名认证的姓名及说明
     */
    private void initNameLayout() {
        // Called from initPromotionNotice. A non-empty userName is shown masked in place of the
        // generic notice. The info icon opens an explanation dialog and sends a click pingback.
        RelativeLayout nameLayout = (RelativeLayout) findViewById(R.id.p_w_bind_bank_card_name_layout);
        TextView realname = (TextView) nameLayout.findViewById(R.id.p_w_bind_bank_card_real_name_tv);
        ImageView noticeIv = (ImageView) nameLayout.findViewById(R.id.p_w_notice_iv);

        TextView noticeMsg = (TextView) findViewById(R.id.p_bind_your_card_notice);

        String name = promotionInfo.userName;
        if (!TextUtils.isEmpty(name)) {
            realname.setText(NameMaskUtil.mask(name));
            nameLayout.setVisibility(View.VISIBLE);
            noticeMsg.setVisibility(View.GONE);
        } else {
            nameLayout.setVisibility(View.GONE);
            noticeMsg.setVisibility(View.VISIBLE);
        }

        noticeIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtils.showNotice(getActivity(),
                        getString(R.string.p_name_instructions),
                        getString(R.string.p_ensure_account_safe),
                        getString(R.string.p_bind_card_of_yourself));

                ClickPingback.buildEvent("t", "20")
                        .addParam("rpage", "input_cardno")
                        .addParam("rseat", "info_name").flush();
            }
        });

    }

    private void initPromotionNotice() {
        // Notices appear only when display is true and the list has at least one entry; otherwise
        // the notice layout keeps its layout-file visibility.
        boolean hasShownPromotion = promotionInfo.display
                && promotionInfo.noticeList != null
                && promotionInfo.noticeList.size() > 0;

        if (hasShownPromotion) {
            RelativeLayout noticeLayout = (RelativeLayout) findViewById(R.id.p_w_notice_layout);
            ViewFlipper promotionFlipper = (ViewFlipper) findViewById(R.id.p_w_viewflipper);
            promotionFlipper.setInAnimation(getActivity(), R.anim.p_w_promotion_info_in);
            promotionFlipper.setOutAnimation(getActivity(), R.anim.p_w_promotion_info_out);
            // Each notice stays for 3000 ms, so the flipper rotates every 3 seconds.
            promotionFlipper.setFlipInterval(3000);

            for (String message : promotionInfo.noticeList) {
                TextView textView = new TextView(getActivity());
                textView.setLines(1);
                // TextView.setText runs the installed filters, so each message is cut to 18
                // characters. For example, a 25-character notice shows only its first 18.
                textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
                textView.setText(message);
                textView.setTextSize(13.0f);
                textView.setTextColor(getResources().getColor(R.color.p_color_FF7E00));
                promotionFlipper.addView(textView);
            }
            promotionFlipper.startFlipping();
            // The title divider is hidden while the notice bar is shown.
            findViewById(R.id.p_w_title_dividing_line).setVisibility(View.GONE);
            noticeLayout.setVisibility(View.VISIBLE);
        }
        initNameLayout();
        // When no phone number is bound, the presenter is told so it can react.
        if (promotionInfo != null && !promotionInfo.hasBindTel) {
            presenter.onTelNotBound();
        }
        // Rechecked here because the access token is only known once promotion data has arrived.
        updateScanVisibility();
    }

    /**
     * The stat comes from the last verify result rather than from hasUserName, so a back press
     * before any successful verification always reports "authN".
     */
    private void reportBackClick() {
        String type;
        if (verifyModel == null || TextUtils.isEmpty(verifyModel.user_name)) {
            type = "authN";
        } else {
            type = "authY";
        }

        //发送点击事件pingback
        ClickPingback.buildEvent("t", "20")
                .addParam("rpage", "input_cardno")
                .addParam("rseat", "back")
                .addParam("mcnt", type)
                .flush();

        //统计
        Map<String, String> param = StatisticsTracker.newParams();
        param.put("stat", type);
        StatisticsTracker.sendEvent(
                "20",
                "pay_input_cardno",
                "input_cardno",
                "back",
                param);
    }

    /**
     * The icon is hidden when scanning is disabled, or when promotion data is loaded but has no
     * access token. Before promotion data arrives (promotionInfo null), it stays visible as long
     * as scanning is enabled.
     */
    private void updateScanVisibility() {
        if (!CardScanLauncher.isEnabled()) {
            closeOrScanImg.setVisibility(View.GONE);
        } else {
            // 如果未拿到accessToken，则隐藏数字扫描按钮
            if (promotionInfo != null && AndroidUtils.isEmptyOrNull(promotionInfo.accessToken)) {
                closeOrScanImg.setVisibility(View.GONE);
            } else {
                closeOrScanImg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the click pingback and statistics, then launches the scanner with the user name and
     * access token. Without promotion data, it shows an error toast instead.
     */
    private void startBankCardScan() {

        // 发送点击事件pingback
        ClickPingback.buildEvent("t", "20")
                .addParam("rpage", "input_cardno")
                .addParam("rseat", "bankcard_scan")
                .flush();

        StatisticsTracker.sendClick(
                "pay_input_cardno",
                "input_cardno",
                "bankcard_scan");

        // 传入获取到的姓名和AccessToken信息
        if (promotionInfo != null) {
            // The scan adapter is registered before the launch on every call.
            ScanAdapterHolder.setAdapter(new BankCardScanAdapter());
            CardScanLauncher.start(this, promotionInfo.userName, promotionInfo.accessToken);
        } else {
            ToastUtils2.show(getContext(), getString(R.string.p_getdata_error));
        }
    }

    /**
     * 去除空格
     */
    private String removeSpaces(String s) {
        // Null or empty input yields "". Otherwise only plain spaces are removed, e.g. "1234 5678
        // 9012" becomes "123456789012".
        return !TextUtils.isEmpty(s) ? s.replace(" ", "") : "";
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Only request code 10000 is handled here; a cancelled scan or a missing intent is
        // ignored. Every other code goes to the superclass.
        if (requestCode == 10000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleScanResult(data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //发送输入银行卡号页退出之前发送时长
        ClickPingback.buildEvent("t", "22")
                .addParam("rpage", "input_cardno_out")
                .addParam("rtime", String.valueOf(stayDuration))
                .flush();

        // stayDuration comes from the base class and is sent both as a pingback and as a
        // statistics stay time.
        StatisticsTracker.sendStayTime("pay_input_cardno", stayDuration);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Called unconditionally, which relies on setPresenter having run.
        presenter.onResume();
    }

    /**
     * 获取卡号
     */
    @Override
    public String getCardNum() {
        // Used for verification and as the card_num passed to the next page.
        return removeSpaces(cardNumEdit.getText().toString());
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void showError(String message) {
        // The loading dialog is dismissed before the error is shown.
        hideDialog();
        showErrorMessage(message);
    }

    @Override
    public void exitPage() {
        // Any registered bind callback receives code -199 with a null message. The page then goes
        // back, and the back click is reported.
        CodeMessageCallback callback = BindCardRequests.bindCardCallback;
        if (callback != null) {
            callback.onCodeMessage(-199, null);
        }
        goBack();
        reportBackClick();
    }

    @Override
    public void setPresenter(BindCardPresenter presenter) {
        // With a null argument, a default BindCardPresenterImpl is built for this fragment.
        if (presenter != null) {
            this.presenter = presenter;
        } else {
            this.presenter = new BindCardPresenterImpl(getActivity(), this);
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        // The presenter decides whether the back press is consumed.
        return presenter.onBackPressed();
    }

    @Override
    protected void onPageResumed() {
        super.onPageResumed();
        // The title is set up first, then the inputs are (re)bound. The button state then follows
        // the raw text length, which includes any spaces in the field.
        setupTitleBarWithTitle(presenter, getString(R.string.p_w_add_bank_card));
        initCardNumInput();
        updateNextButton(cardNumEdit.getText().length());
        fromPage = getArguments().getString("fromPage");
    }

    @Override
    protected void applyTheme(boolean theme) {
        // Recolours each part of the page for the current theme, then lets the presenter's theme
        // handler, if any, apply its own changes last.
        super.applyTheme(theme);
        findViewById(R.id.root_layout).setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.white));
        //标题
        ThemeUtils.setWhiteBackground(getContext(), findViewById(R.id.p_w_title_layout));

        //实名认证提示
        ((TextView) findViewById(R.id.p_bind_your_card_notice)).setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_999999));

        //你的银行卡姓名
        ((TextView) findViewById(R.id.p_w_bind_bank_card_name_tv)).setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_333333));
        //你的真实名字
        ((TextView) findViewById(R.id.p_w_bind_bank_card_real_name_tv)).setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_333333));
        //提示
        ((ImageView) findViewById(R.id.p_w_notice_iv)).setImageDrawable(ThemeUtils.getDrawable(getContext(), R.drawable.p_w_info_1));
        //name的划线
        findViewById(R.id.divider_line_name).setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.p_color_EDEDED));
        //你的姓名
        ((TextView) findViewById(R.id.p_w_bind_bank_card_name)).setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_333333));
        //银行卡号输入框
        ((EditText) findViewById(R.id.p_w_bind_bank_card_num)).setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_333333));
        ((EditText) findViewById(R.id.p_w_bind_bank_card_num)).setHintTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_999999));
        //银行卡的划线
        findViewById(R.id.divider_line_bank_card).setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.p_color_EDEDED));
        //银行卡名称
        ((TextView) findViewById(R.id.p_bank_card_name_tv)).setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_666666));
        //下一步按钮
        ThemeUtils.setButtonTheme(getContext(), findViewById(R.id.p_w_bind_bank_card_next));
        //底部安全提示
        ThemeUtils.setSecurityTheme(getContext(), findViewById(R.id.p_security_notice_layout));
        if (presenter.getThemeHandler() != null)
            presenter.getThemeHandler().applyTheme();
    }

    @Override
    public void onRightButtonClick() {
        // With text present, the tap clears the field and logs a "clear" pingback. With an empty
        // field, it starts a scan.
        if (hasCardNum) {
            //发送点击事件pingback
            ClickPingback.buildEvent("t", "20")
                    .addParam("rpage", "input_cardno")
                    .addParam("rseat", "clear")
                    .flush();
            if (cardNumEdit != null) {
                cardNumEdit.setText("");
            }
        } else {
            startBankCardScan();
        }
    }

    @Override
    public String getOrderCode() {
        return getArguments().getString("order_code");
    }

    @Override
    public String getContractNo() {
        return getArguments().getString("contract");
    }

    @Override
    public void showBankCardInfo(WBankCardInfoModel model) {
        // A null model leaves the view unchanged.
        if (model != null) {
            cardTypeLayout = (RelativeLayout) findViewById(R.id.p_w_card_type_layout);
            ImageView cardImg = (ImageView) findViewById(R.id.p_bank_card_icon);
            TextView tv_cardName = (TextView) findViewById(R.id.p_bank_card_name_tv);

            // The bank row shows only when the icon URL is not all digits and the bank name is
            // non-empty. TextUtils.isDigitsOnly returns true for an empty string, so an empty URL
            // keeps the row hidden. When the check fails, the row keeps its previous state.
            boolean cardNumValid = !TextUtils.isDigitsOnly(model.bankIconUrl)
                    && !TextUtils.isEmpty(model.bankName);

            if (cardNumValid) {
                //显示
                cardTypeLayout.setVisibility(View.VISIBLE);
                // ImageLoader takes the URL from the view's tag, so the tag must be set before the
                // load.
                cardImg.setTag(model.bankIconUrl);
                ImageLoader.load(cardImg);
                tv_cardName.setText(model.bankName);
                if (cardNumErrorView != null) {
                    cardNumErrorView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void showCardNumError(WBankCardInfoModel model) {
        // Nothing is shown for a null model or an empty message.
        if (model != null && !TextUtils.isEmpty(model.msg)) {
            cardNumErrorView = ((TextView) findViewById(R.id.p_card_num_error_notice));
            cardNumErrorView.setText(model.msg);
            cardNumErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 输入卡号变化的时候执行的操作
     */
    protected void onCardNumLengthChanged(int cardNumSize) {
        // Only a reported size of exactly 12 triggers verification; sizes above 12 do nothing. For
        // example, reports of 11, 12 and 13 verify once, at 12. Dropping back below 12 hides the
        // bank row and any error message.
        if (cardNumSize == 12) {
            //验证卡号
            presenter.verifyCardNum(getCardNum());
        } else if (cardNumSize < 12) {
            if (cardTypeLayout != null) {
                cardTypeLayout.setVisibility(View.INVISIBLE);
            }
            if (cardNumErrorView != null) {
                cardNumErrorView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onVerifyResult(WVerifyBankCardNumModel verifyResultModel) {
        // The dialog is hidden first on both branches. A null fromPage never equals
        // "from_withdraw", so it always goes to the next step.
        hideDialog();
        String cardType = verifyResultModel.card_type;
        if ("from_withdraw".equals(fromPage) && ("2".equals(cardType)
                || "3".equals(cardType))) {
            //提现场景下卡类型为2或3时不进入下一步
            presenter.onCardTypeNotSupported();
        } else {
            goToNextStep(verifyResultModel);
        }
    }

    @Override
    public void onPromotionLoaded(WPromotionalInfoModel promotionInfo) {
        // hasUserName is updated before either buildAuthStat call, so both load events carry the
        // new stat.
        this.promotionInfo = promotionInfo;
        if (!TextUtils.isEmpty(promotionInfo.userName)) {
            hasUserName = true;
        }
        ClickPingback.sendClickExtended("22", "input_cardno", null, null, buildAuthStat());

        //统计
        Map<String, String> param = StatisticsTracker.newParams();
        param.put("stat", buildAuthStat());
        StatisticsTracker.sendEvent(
                "22",
                "pay_input_cardno",
                "",
                "",
                param);

        // Must run after promotionInfo is assigned, since it and initNameLayout dereference it.
        initPromotionNotice();
    }

    @Override
    public void goToNextStep(WVerifyBankCardNumModel verifyResultModel) {
        verifyModel = verifyResultModel;
        VerifyUserInfoFragment verifyUserInfoFragment = new VerifyUserInfoFragment();
        // FragmentRouter is constructed with the activity and the new fragment before the fragment
        // gets its arguments and is navigated to.
        new FragmentRouter(getActivity(), verifyUserInfoFragment);

        Bundle bundle = new Bundle();
        bundle.putString("uid", verifyResultModel.uid);
        bundle.putString("id_card", verifyResultModel.id_card);
        bundle.putString("user_name", verifyResultModel.user_name);
        bundle.putString("bank_code", verifyResultModel.bank_code);
        bundle.putString("bank_name", verifyResultModel.bank_name);
        bundle.putString("card_type", verifyResultModel.card_type);
        bundle.putString("card_type_string", verifyResultModel.card_type_string);
        bundle.putString("order_code", verifyResultModel.order_code);
        bundle.putString("card_num", getCardNum());
        bundle.putString("card_num_last", verifyResultModel.card_num_last);
        bundle.putString("fromPage", fromPage);
        bundle.putString("bank_protocol_url", verifyResultModel.bank_protocol_url);
        bundle.putString("bank_protocol_name", verifyResultModel.bank_protocol_name);
        bundle.putString("addition_protocol_url", verifyResultModel.addition_protocol_url);
        bundle.putString("addition_protocol_name", verifyResultModel.addition_protocol_name);
        bundle.putString("subject", verifyResultModel.subject);
        bundle.putInt("fee", verifyResultModel.fee);
        bundle.putBoolean("has_off", verifyResultModel.has_off);
        bundle.putInt("off_price", verifyResultModel.off_price);
        bundle.putBoolean("has_gift", verifyResultModel.has_gift);
        bundle.putString("gift_msg", verifyResultModel.gift_msg);
        bundle.putString("telphoneNum", verifyResultModel.telphoneNum);
        bundle.putBoolean("needCvv", verifyResultModel.needCvv);
        bundle.putBoolean("needExpireTime", verifyResultModel.needExpireTime);
        bundle.putBoolean("isShowIdCardNum", verifyResultModel.isShowIdCardNum);
        verifyUserInfoFragment.setArguments(bundle);
        navigateToFragment(verifyUserInfoFragment, true, false);
    }

    @Override
    public void onPageShown() {
        exitPage();
    }

    /**
     * 扫描成功后，带着识别出的卡号和卡片图片进入扫描结果页
     */
    private void handleScanResult(Intent data) {
        BankCardResultFragment bankCardResultFragment = new BankCardResultFragment();
        // The card image and number are read from the scan intent. The order code and contract are
        // read from this page's arguments, and the discount fields from promotionInfo.
        Bitmap cardImage = (Bitmap) data.getParcelableExtra("extra.bitmap");
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra.bitmap", cardImage);
        bundle.putString("extra.card.number", data.getStringExtra("extra.number"));
        bundle.putString("order_code", getOrderCode());
        bundle.putString("contract", getContractNo());
        bundle.putString("fromPage", getArguments().getString("fromPage"));
        // The fee is read from the arguments as a String; goToNextStep instead passes fee as an
        // int.
        bundle.putString("fee", getArguments().getString("fee"));
        bundle.putBoolean("has_off", promotionInfo.has_off);
        bundle.putInt("off_price", promotionInfo.off_price);
        bankCardResultFragment.setArguments(bundle);

        // A presenter is built for the result fragment before navigating to it.
        new BindCardPresenterImpl(getActivity(), bankCardResultFragment);
        navigateToFragment(bankCardResultFragment, true, false);
    }
}
