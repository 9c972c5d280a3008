/*
 * Runs the page for recharging QiDou coins by phone bill. It reads tracking parameters from the
 * URI argument, builds the phone input and the product grid, and hands loading to
 * QiDouTelPayPresenter, which answers through the QiDouTelPayView methods here. showTelCashierPage
 * stores cashierInfo, derives feeRatio, then picks a default product and fills the grid and the
 * agreement texts; with no products it shows a retry view instead. Submit sends the selected
 * amount and phone number to the presenter. showMessage opens the SMS code panel, whose finished
 * input goes to presenter.showTelMessage, and showConfirm moves on to the result fragment or
 * finishes the activity. cashierInfo, selectedProduct and feeRatio are shared across these
 * callbacks, so products must be loaded before submit.
 */
package com.iqiyi.commoncashier.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.basepay.config.PayConfig;
import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.log.LogUtils2;
import com.iqiyi.basepay.pingback.ErrorCategory;
import com.iqiyi.basepay.pingback.ErrorCode2;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.ResourceManager;
import com.iqiyi.basepay.utils.TimeUtils;
import com.iqiyi.basepay.utils.UriUtils;
import com.iqiyi.basepay.utils.ViewUtils2;
import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.adapter.QiDouProductAdapter;
import com.iqiyi.commoncashier.contract.QiDouTelPayCallback;
import com.iqiyi.commoncashier.contract.QiDouTelPayView;
import com.iqiyi.commoncashier.model.QiDouProduct;
import com.iqiyi.commoncashier.model.QiDouTelPayCashierInfo;
import com.iqiyi.commoncashier.model.QiDouTelPayConfirmInfo;
import com.iqiyi.commoncashier.model.QiDouTelPayGetMsgInfo;
import com.iqiyi.commoncashier.pingback.QidouCashierPingback;
import com.iqiyi.commoncashier.presenter.QiDouTelPayPresenter;
import com.iqiyi.commoncashier.theme.RemoteThemeParser;
import com.iqiyi.commoncashier.theme.ThemeManager;
import com.iqiyi.commoncashier.view.QiDouSmsDialog;

import java.util.ArrayList;

public class QiDouPhonePayFragment extends CashierBaseFragment implements QiDouTelPayView, View.OnClickListener {

    /**
     * Parsed from the arguments; reused by the retry action in showTelResult and passed on as a
     * string to the result fragment.
     */
    private Uri uri;
    private QiDouTelPayCallback presenter;
    private QiDouSmsDialog smsDialog;
    private QiDouProduct selectedProduct;
    /**
     * Coin rate handed to the product adapter; only updateFeeRatio writes it, before the products
     * are bound.
     */
    private double feeRatio;

    private EditText telInput;
    private ImageView clearTelButton;

    private QiDouTelPayCashierInfo cashierInfo;

    /**
     * Copies five query parameters into inherited fields; a parameter missing from the URI becomes
     * null, and missing arguments or URI leave the fields untouched.
     */
    private void parseArguments() {
        if (getArguments() != null) {
            uri = UriUtils.getUri(getArguments());
            if (uri != null) {
                partnerId = uri.getQueryParameter("partner");
                sourceType = uri.getQueryParameter("rpage");
                extraInfo = uri.getQueryParameter("block");
                orderNo = uri.getQueryParameter("rseat");
                pingbackTag = uri.getQueryParameter("diy_tag");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // parseArguments must come before presenter.handleUri, which receives the parsed uri, and
        // initView must come first so the views exist when presenter callbacks arrive.
        parseArguments();
        initView(view);
        // The presenter is built here rather than injected, since setPresenter ignores its
        // argument.
        presenter = new QiDouTelPayPresenter(getActivity(), this);
        presenter.handleUri(uri);
        QidouCashierPingback.sendQidouTelephoneClick(partnerId);
        setTitleBar(getString(R.string.p_qd_title), ResourceManager.getInstance().getColor("color_ffffffff_dbffffff"),
                ResourceManager.getInstance().getColor("color_ff19181a_ff202d3d"), ResourceManager.getInstance().getDrawableId("pic_top_back"));
    }

    private void initView(View parent) {
        telInput = (EditText) parent.findViewById(R.id.qd_phone_pay_tel_et);
        clearTelButton = (ImageView) parent.findViewById(R.id.qd_phone_pay_tel_X);
        clearTelButton.setOnClickListener(this);

        // 确定按钮
        TextView telPayButton = (TextView) parent.findViewById(R.id.txt_phone_submit);
        ViewUtils2.setTextColor(telPayButton, "color_ffffffff_fix");
        ViewUtils2.setBackgroundColor(telPayButton, "color_ffff7e00_ffeb7f13");
        telPayButton.setOnClickListener(this);
        // The watcher toggles the submit button's enabled state and the clear button as the number
        // is typed.
        watchTelInput(telPayButton);

        setupProductGrid(parent);
        // Colours are applied once at creation and again in onResume when the theme flips.
        applyColors();
    }

    @Override
    public void onBack() {
        // Back first closes an open SMS panel; only a back press with no panel showing leaves the
        // page.
        if (smsDialog != null && smsDialog.isShowing()) {
            smsDialog.dismiss();
        } else {
            goBack();
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.qd_phone_pay_tel_X) {
            telInput.setText("");
        } else if (vId == R.id.txt_phone_submit) {
            QidouCashierPingback.sendQidouGoPayTelephoneClick(partnerId, sourceType, extraInfo, orderNo);
            // Sends the last loaded cashierInfo, the current grid selection and the text as typed
            // at this moment.
            presenter.showTelCashier(cashierInfo, selectedProduct.amount, telInput.getText().toString());
        } else {
            LogUtils2.logInfo("QiDouSmsFragment", "doNothing");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.p_qd_phone_tele_pay_page, container, false);
    }

    @Override
    public void showLoading() {
        showLoadingText("");
    }

    @Override
    public void showTelCashierPage(QiDouTelPayCashierInfo cashierInfo, String channel) {
        // If the activity is gone only the load-failure pingback is sent and nothing is bound.
        if (!isActivityAlive()) {
            QidouCashierPingback.sendQidouTelephoneLoadFail(partnerId);
            return;
        }
        this.cashierInfo = cashierInfo;
        // feeRatio has to be set before updateProducts, which passes it to the adapter.
        updateFeeRatio(cashierInfo);

        if (cashierInfo != null && cashierInfo.products != null && !cashierInfo.products.isEmpty()) {
            // Start time for the QoS report; the elapsed time is sent with an empty message and
            // error code on success.
            long before = System.nanoTime();
            setViewVisible(R.id.sview, true);
            // 奇豆
            updateProducts(cashierInfo.products);
            // 协议
            bindAgreementTexts();
            reportQos("qidouphone", channel, "", "", TimeUtils.getElapsedTime(before));
        } else {
            QidouCashierPingback.sendQidouTelephoneLoadFail(partnerId);
            // The error path shows the empty view with a retry action and reports the category and
            // code through reportQos.
            showTelResult(channel, ErrorCategory.reqError, ErrorCode2.dataWrong);
            setViewVisible(R.id.sview, false);
        }
    }

    /**
     * Reads cashierInfo fields directly, so it is only called after a non-null cashierInfo with
     * products was stored.
     */
    private void bindAgreementTexts() {

        TextView agreeTitle = (TextView) findViewById(R.id.qd_agree_title);
        ViewUtils2.setTextColor(agreeTitle, "color_ff8e939e_75ffffff");
        if (agreeTitle != null) {
            String text = getString(R.string.p_qd_agreement);
            // 只高亮最后的8个字
            Spannable highlightAgreemText = new SpannableString(text);
            // Colours only the last 8 characters: for a 20-character string the span covers
            // indices 12 to 20.
            highlightAgreemText.setSpan(new ForegroundColorSpan(
                    ResourceManager.getInstance().getColor("color_ffff7e00_ffeb7f13_market")), text.length() - 8, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreeTitle.setText(highlightAgreemText);
            // Tapping the agreement opens a fixed protocol page in the in-app webview.
            agreeTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PayConfig.Builder builder = new PayConfig.Builder();
                    builder.setSource("https://www.pay.example/common/virtualCoinProtocol.html");
                    PayConfig config = builder.build();
                    PayBaseInfoUtils.toWebview(getContext(), config);
                }
            });
        }

        TextView bottomTip = (TextView) findViewById(R.id.qd_bottom_tip);
        if (bottomTip != null) {
            bottomTip.setText(cashierInfo.product_description);
        }

        TextView agreeTitle2 = (TextView) findViewById(R.id.qd_agree_title2);
        if (agreeTitle2 != null) {
            agreeTitle2.setText(cashierInfo.mobile_description);
            ViewUtils2.setTextColors(agreeTitle2, 0xFFFF7E00, 0xffeb7f13);
            // The operator text is always shown, but it only becomes clickable when mobile_h5url
            // is non-empty.
            if (!CommonUtils.isEmpty(cashierInfo.mobile_h5url)) {
                agreeTitle2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PayConfig.Builder builder = new PayConfig.Builder();
                        builder.setSource(cashierInfo.mobile_h5url);
                        PayConfig config = builder.build();
                        PayBaseInfoUtils.toWebview(getContext(), config);
                        QidouCashierPingback.sendQidouOperatorChange(partnerId);
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-themes only when the isVipLoggedIn result differs from the stored isTablet flag; the
        // flag is updated first so the next resume does not repeat the work.
        if (isTablet != PayBaseInfoUtils.isVipLoggedIn(getContext())) {
            isTablet = PayBaseInfoUtils.isVipLoggedIn(getContext());
            ThemeManager.applyTheme(getContext(), isTablet);
            RemoteThemeParser.loadRemoteConfig();
            applyColors();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports the inherited pageDuration each time the page stops.
        QidouCashierPingback.sendQidouTelephoneDuration(String.valueOf(pageDuration), partnerId);
    }

    /**
     * Resolves named colours through ResourceManager at call time, which is why it is rerun after
     * a theme change.
     */
    private void applyColors() {
        ViewUtils2.setBackgroundColor(findViewById(R.id.page_container), "color_ffffffff_ff131f30");
        ViewUtils2.setTextColor((TextView) findViewById(R.id.title_select_amount), "color_ff040f26_dbffffff");
        ViewUtils2.setTextColor((TextView) findViewById(R.id.qd_phone_pay_tel_et), "color_ff040f26_dbffffff");
        ((EditText) findViewById(R.id.qd_phone_pay_tel_et)).setHintTextColor(
                ResourceManager.getInstance().getColor("color_ff999999_75ffffff"));
        ViewUtils2.setDrawable(findViewById(R.id.qd_phone_pay_tel_X), "pic_qidou_sms_tel_x");
        ViewUtils2.setBackgroundColor(findViewById(R.id.p_phone_no_line), "color_ffeeeeee_14ffffff");
        ViewUtils2.setTextColor((TextView) findViewById(R.id.qd_bottom_tip), "color_ff8e939e_75ffffff");
        ViewUtils2.setTextColor((TextView) findViewById(R.id.qd_agree_title), "color_ff8e939e_75ffffff");
    }

    private void setupProductGrid(View parent) {
        GridView productViewGroup = (GridView) parent.findViewById(R.id.qd_phone_orders);
        // Built with the inherited payActivity; promotion colours are set before any products
        // arrive.
        productAdapter = new QiDouProductAdapter(payActivity);
        productAdapter.setPromotionStyle(ResourceManager.getInstance().getColor("color_ffff7e00_ffeb7f13"),
                ResourceManager.getInstance().getColor("color_ffffffff_fix"), ResourceManager.getInstance().getColor("color_ffff6201_ffeb7f13"));
        productAdapter.setListener(new QiDouProductAdapter.ProductSelectListener() {
            @Override
            public void onProductSelected(QiDouProduct product, boolean isUserAction) {
                // The selection is stored even when null; the product-click pingback is sent only
                // for taps the adapter marks as user actions.
                selectedProduct = product;
                if (selectedProduct != null) {
                    if (isUserAction) {
                        QidouCashierPingback.sendQidouTelephoneProductClick(String.valueOf(selectedProduct.index), partnerId);
                    }
                }
            }

            @Override
            public void onInputOverflow() {

            }
        });
        productViewGroup.setAdapter(productAdapter);
    }

    /**
     * Keeps an existing choice; otherwise takes the first product whose checked is "1", else the
     * first product. With A("0"), B("1"), C("1") it picks B; with none checked it picks A; an
     * empty list leaves it null.
     */
    private void selectDefaultProduct() {
        if (selectedProduct != null) {
            return;
        }
        if (cashierInfo != null && cashierInfo.products != null) {
            for (QiDouProduct product : cashierInfo.products) {
                if ("1".equals(product.checked)) {
                    selectedProduct = product;
                    break;
                }
            }
        }
        if (selectedProduct == null) {
            if (cashierInfo != null && cashierInfo.products != null && !cashierInfo.products.isEmpty()) {
                selectedProduct = cashierInfo.products.get(0);
            }
        }
    }

    /**
     * The URI is stored as a string under "uri_data" in the fragment arguments.
     */
    public static QiDouPhonePayFragment newInstance(Uri uri) {
        QiDouPhonePayFragment teleCashierPage = new QiDouPhonePayFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uri_data", uri.toString());
        teleCashierPage.setArguments(bundle);
        return teleCashierPage;
    }

    private void watchTelInput(final TextView txtSubmit) {
        telInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String telNum = telInput.getText().toString();
                if (!CommonUtils.isEmpty(telNum)) {
                    clearTelButton.setVisibility(View.VISIBLE);
                } else {
                    clearTelButton.setVisibility(View.GONE);
                }
                if (telNum.length() == 11) {
                    txtSubmit.setEnabled(true);
                } else {
                    txtSubmit.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

    }

    /**
     * Intentionally ignores the argument; the presenter comes from onViewCreated.
     */
    @Override
    public void setPresenter(QiDouTelPayCallback teleCashierPagePresenter) {

    }

    /**
     * Does nothing if the activity is not alive or the view is absent; hiding uses GONE, so the
     * view gives up its space.
     */
    private void setViewVisible(int id, boolean isVisible) {
        if (!isActivityAlive())
            return;
        View view = findViewById(id);
        if (view == null)
            return;

        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the first pay type's ratio times 100, so 0.5 gives 50; with no cashier info or no pay
     * types it falls back to 50.
     */
    private void updateFeeRatio(QiDouTelPayCashierInfo cashierInfo) {
        if (cashierInfo == null || cashierInfo.qdPayTypes == null
                || cashierInfo.qdPayTypes.isEmpty()) {
            feeRatio = 50;
        } else {
            feeRatio = cashierInfo.qdPayTypes.get(0).exchargeRatio * 100;
        }
    }

    private QiDouProductAdapter productAdapter;

    @Override
    public void showConfirm(QiDouTelPayConfirmInfo result) {
        // Closes the SMS panel and hides the keyboard before leaving the page.
        if (smsDialog != null) {
            smsDialog.dismiss();
        }
        CommonUtils.hideSoftKeyboard(getActivity());
        if (result != null) {
            // A non-null result opens QidouRechargeResultFragment with the generated result and
            // the original URI string; a null result returns RESULT_OK with PAY_RESULT_STATE
            // 620002 and finishes the activity.
            addFragment(QidouRechargeResultFragment.newInstance(result.generateCashierResult(),
                    uri.toString()), true);
        } else {
            if (payActivity != null) {
                Intent data = new Intent();
                data.putExtra("PAY_RESULT_STATE", 620002);
                payActivity.setResult(Activity.RESULT_OK, data);
                payActivity.finish();
            }
        }
    }

    @Override
    public void showTelResult(String channelId, String message, String errorCode) {
        // Open dialogs are dismissed first; the retry action calls handleUri again with the same
        // uri, restarting the whole load.
        dismissDialogs();
        showEmptyView(R.id.tk_empty_layout, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.handleUri(uri);
            }
        });
        reportQos("qidouphone", channelId, message, errorCode, "");
    }

    @Override
    public void showMessage(final QiDouTelPayGetMsgInfo info) {
        if (getActivity() != null) {
            // The SMS panel is a view in this layout, found by id, not a separately created
            // dialog.
            smsDialog = (QiDouSmsDialog) findViewById(R.id.p_half_screen_pay);

            // The phone number is captured when the panel opens, so later edits to the input do
            // not change the verification or resend requests.
            final String phone = telInput.getText().toString();
            smsDialog.setThemeColors(ResourceManager.getInstance().getColor("color_ffff7e00_ffeb7f13"),
                    ResourceManager.getInstance().getColor("color_ffffffff_fix"));
            smsDialog.setTel(phone);
            smsDialog.setIInputListener(new QiDouSmsDialog.OnSmsInputListener() {
                @Override
                public void onInputComplete(boolean isComplete, String input) {
                    // Verification is sent only once the input is complete, together with the
                    // payType and partnerOrderNo from this message info.
                    if (isComplete) {
                        presenter.showTelMessage(info.payType, info.partnerOrderNo,
                                phone, input);
                    }
                }
            });
            // 关闭验证码视图的点击
            smsDialog.setIClickCloseImgListener(new QiDouSmsDialog.OnSmsCloseClickListener() {
                @Override
                public void onClick(View v) {
                    QiDouPhonePayFragment.this.smsDialog.dismiss();
                }
            });
            smsDialog.setIGetMsgCodeListener(new QiDouSmsDialog.OnSmsGetCodeClickListener() {
                @Override
                public void onClick(View v) {
                    // Resending a code repeats the cashier request with the captured phone and
                    // whatever product is selected now.
                    presenter.showTelCashier(cashierInfo,
                            selectedProduct.amount, phone);
                }
            });
            smsDialog.show();
        }
    }

    /**
     * selectDefaultProduct runs first so selectProduct gets a value, and the coin rate is set
     * before the products; the false flag keeps this programmatic selection out of the click
     * pingback.
     */
    private void updateProducts(ArrayList<QiDouProduct> products) {
        selectDefaultProduct();
        productAdapter.setCoinRate(feeRatio);
        if (products != null) {
            productAdapter.setProducts(products);
        }
        productAdapter.selectProduct(selectedProduct, false);
    }
}
