/*
 * Runs the recharge page: it reads recharge info and a pay URI from the fragment arguments, or
 * asks a presenter to load the info after a short delay, then fills a product grid, a pay-type
 * list, the balance, price, agreement and tip text. Picking a product goes through the adapter
 * listener, which rebuilds the pay-type list and the price. Picking a pay type goes through the
 * PayTypesView callback, and the submit click hands selectedPayType, selectedProduct and
 * rechargeInfo to startPay. These three fields and the min/max limits are the shared state,
 * refreshed on every showRecharge call.
 */
package com.iqiyi.commoncashier.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.basepay.config.PayConfig;
import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.ParseUtils;
import com.iqiyi.basepay.utils.ResourceManager;
import com.iqiyi.basepay.utils.TimeUtils;
import com.iqiyi.basepay.utils.UriUtils;
import com.iqiyi.basepay.utils.ViewUtils2;
import com.iqiyi.basepay.pingback.ErrorCategory;
import com.iqiyi.basepay.pingback.ErrorCode2;
import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.adapter.PayTypeAdapter;
import com.iqiyi.commoncashier.adapter.QiDouProductAdapter;
import com.iqiyi.commoncashier.model.QiDouProduct;
import com.iqiyi.commoncashier.model.RechargeInfo;
import com.iqiyi.commoncashier.pingback.QidouCashierPingback;
import com.iqiyi.commoncashier.presenter.RechargePresenter;
import com.iqiyi.commoncashier.theme.RemoteThemeParser;
import com.iqiyi.commoncashier.theme.ThemeManager;
import com.iqiyi.commoncashier.util.QiDouFormatter;
import com.iqiyi.commoncashier.util.RechargeLimitHelper;
import com.iqiyi.basepay.toast.ToastUtils2;
import com.iqiyi.payment.pay.PayController;
import com.iqiyi.payment.paytype.models.PayType;
import com.iqiyi.payment.paytype.view.PayTypesView;

import java.util.ArrayList;
import java.util.List;

public class QiDouRechargeFragment extends PayProcessFragment implements View.OnClickListener {

    private RelativeLayout payLayout = null;

    private GridView ordersGrid = null;
    private QiDouProductAdapter productAdapter = null;
    protected RechargeInfo rechargeInfo = null;

    private TextView priceText = null;
    private TextView balanceText = null;
    protected View phonePayView = null;
    protected PayType selectedPayType = null;
    private QiDouProduct selectedProduct = null;
    private TextView submitText = null;
    private PayTypesView payTypesView;
    private LinearLayout payTipsLayout;

    /**
     * Recharge limits in yuan taken from rechargeInfo by RechargeLimitHelper; they bound the
     * adapter's custom input and fill the overflow toast, and showRecharge recomputes them once
     * loaded data arrives.
     */
    private int minAmount;
    private int maxAmount;


    public QiDouRechargeFragment() {

    }

    // 从bundle数据解析支付相关的信息
    private void readArguments() {
        // 从bundle数据解析支付相关的信息
        if (getArguments() != null) {
            // Null when the fragment was built with newInstance(Uri), because that factory puts no
            // recharge info in the bundle.
            rechargeInfo = (RechargeInfo) getArguments().getSerializable("arg_recharge_info");
            minAmount = RechargeLimitHelper.minRechargeYuan(rechargeInfo);
            maxAmount = RechargeLimitHelper.maxRechargeYuan(rechargeInfo);
            // Both factories store the URI string under "uri_data"; the query values read below
            // fill inherited fields later sent with pingbacks.
            payUri = UriUtils.getUri(getArguments());
            if (payUri != null) {
                partnerId = payUri.getQueryParameter("partner");
                sourceType = payUri.getQueryParameter("rpage");
                extraInfo = payUri.getQueryParameter("block");
                orderNo = payUri.getQueryParameter("rseat");
                pingbackTag = payUri.getQueryParameter("diy_tag");
            }
        }
    }


    private void openPhonePay() {
        // The phone-pay page gets the same payUri, so it receives the same query parameters as
        // this page.
        addFragment(QiDouPhonePayFragment.newInstance(payUri), true);

    }


    /**
     * Resolves each colour or image key through ViewUtils2; called at the end of onViewCreated and
     * again from onResume when the login state seen there changes.
     */
    private void applyThemeColors() {
        ViewUtils2.setBackgroundColor(findViewById(R.id.main), "color_ffffffff_ff131f30");
        ViewUtils2.setImage((ImageView) findViewById(R.id.p_qidou_icon), "pic_qidou_icon");
        ViewUtils2.setTextColor(balanceText, "color_ffff7e00_ffeb7f13");
        ViewUtils2.setTextColor((TextView) findViewById(R.id.qd_count2), "color_ff040f26_dbffffff");
        ViewUtils2.setTextColor((TextView)findViewById(R.id.qd_count3), "color_ff6d7380_a9ffffff");
        ViewUtils2.setBackgroundColor(findViewById(R.id.qidou_divider), "color_fff0f0f0_14ffffff");
        ViewUtils2.setTextColor((TextView)findViewById(R.id.p_select_qd_title), "color_ff040f26_dbffffff");
        ViewUtils2.setTextColor((TextView) findViewById(R.id.p_qd_trans_tip), "color_ff8e939e_75ffffff");
        ViewUtils2.setTextColor((TextView) phonePayView, "color_ff8e939e_75ffffff");
        ViewUtils2.setImage((ImageView)findViewById(R.id.qd_arrow), "pic_qidou_arrow");
        ViewUtils2.setBackgroundColor(findViewById(R.id.price_card_line), "color_ffe6e6e6_14ffffff");
        ViewUtils2.setTextColor((TextView) findViewById(R.id.submit_title1), "color_ff040f26_dbffffff");
        ViewUtils2.setBackgroundColor(findViewById(R.id.layout_submit), "color_ffff7e00_ffeb7f13");
        ViewUtils2.setTextColor( submitText, "color_ffffffff_fix");
        ViewUtils2.setBackgroundColor((View) submitText, "color_ffff7e00_ffeb7f13");
    }

    // 初始化页面控件
    private void initView(View view) {
        payLayout = view.findViewById(R.id.qdpayview);
        ordersGrid = view.findViewById(R.id.qd_orders);
        priceText = view.findViewById(R.id.price1);

        // INVISIBLE rather than GONE keeps the space of these views in the layout while hiding
        // them.
        View monthPayDevmsg = view.findViewById(R.id.devmsg);
        monthPayDevmsg.setVisibility(View.INVISIBLE);
        TextView yuanText = view.findViewById(R.id.price2);
        yuanText.setVisibility(View.INVISIBLE);

        balanceText = view.findViewById(R.id.qd_count);
        balanceText.setOnClickListener(this);
        submitText = view.findViewById(R.id.txt_submit);
        submitText.setOnClickListener(this);
        phonePayView = view.findViewById(R.id.qd_phone_pay_tv);
        phonePayView.setOnClickListener(this);

        // These two views are looked up in the host activity's layout, not in this fragment's
        // inflated view.
        payTypesView = getActivity().findViewById(R.id.page_linear_p2);
        payTipsLayout = getActivity().findViewById(R.id.pay_tips_content);

        productAdapter = new QiDouProductAdapter(payActivity);
        productAdapter.setPromotionStyle(ResourceManager.getInstance().getColor("color_ffff7e00_ffeb7f13"),
                ResourceManager.getInstance().getColor("color_ffffffff_fix"), ResourceManager.getInstance().getColor("color_ffff6201_ffeb7f13"));
        // On each selection the pay-type list is rebuilt before the price is updated, because
        // updatePayTypes compares the new product price with each channel's usable balance.
        productAdapter.setListener(new QiDouProductAdapter.ProductSelectListener() {
            @Override
            public void onProductSelected(QiDouProduct product, boolean isCustomize) {
                selectedProduct = product;
                addPayTypeTitle(rechargeInfo, false);
                updateSelectedProduct(selectedProduct);
                // The index is sent one-based, and only for selections the adapter flags as
                // customized.
                if (selectedProduct != null && isCustomize) {
                    QidouCashierPingback.sendQidouProductDisplayClick(String.valueOf(selectedProduct.index + 1), partnerId);
                }
            }

            @Override
            public void onInputOverflow() {
                // Shown when the custom amount leaves the range; the toast names both limits, e.g.
                // "10" and "2000" if those are the limits.
                ToastUtils2.showToast(payActivity, getString(R.string.p_qd_limit_toast,
                        String.valueOf(minAmount), String.valueOf(maxAmount)));
            }
        });
        ordersGrid.setAdapter(productAdapter);

        PayTypeAdapter payTypeAdapter = new PayTypeAdapter();
        payTypeAdapter.setColors(
                ResourceManager.getInstance().getColor("color_ffff7e00_ffeb7f13"),
                ResourceManager.getInstance().getColor("color_ffff7e00_ffeb7f13_market")
        );
        payTypesView.setPayTypeItemAdapter(payTypeAdapter);
        payTypesView.setOnPayTypeSelectedCallback(new PayTypesView.OnPayTypeSelectedCallback() {

            @Override
            public boolean onPayTypeSelected(PayType type, int num) {
                // The button text is refreshed before selectedPayType is stored, from the type
                // passed in.
                setPayButton(submitText, type, R.string.pay_vip_paynow_nor);
                selectedPayType = type;

                List<PayType> payTypes = new ArrayList<>();
                payTypes.add(selectedPayType);
                // Turns the zero-based position into a one-based one. Example: a hidden type at
                // position 0, with three non-hidden channels in channel_list, is reported as 1 + 3
                // = 4.
                num = num + 1;
                // hidden pay types are numbered after all visible ones
                if(selectedPayType.is_hide.equals("1")){
                    int showNum = 0;
                    List<PayType> paytypeList = rechargeInfo.channel_list;
                    if (paytypeList != null) {
                        for (int i = 0; i < rechargeInfo.channel_list.size(); i++) {
                            if (!rechargeInfo.channel_list.get(i).is_hide.equals("1")) {
                                showNum++;
                            }
                        }
                    }
                    num+=showNum;
                }
                // Builds the pingback JSON from a one-item list holding only the chosen type, with
                // its computed position.
                String payTypesInfo = buildPayTypesJson(payTypes, num);
                QidouCashierPingback.sendQidouPayTypeListClick(getChannelCode(type, rechargeInfo), String.valueOf(num), partnerId, payTypesInfo);

                // Returning true accepts the selection.
                return true;
            }
        });
    }

    protected void updatePhonePayVisibility() {
        // Only the value 1 shows the phone-pay entry; any other value removes it from the layout.
        phonePayView.setVisibility(rechargeInfo.show_mobile_recharge == 1 ? View.VISIBLE : View.GONE);
    }

    protected void showPayLayout() {
        // Skips the UI when the activity is gone, since this can run after data is loaded.
        if (!isActivityAlive()) {
            return;
        }
        payLayout.setVisibility(View.VISIBLE);
        hideEmptyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dismisses the inherited dialogs whenever another activity returns a result here.
        dismissDialogs();
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while the activity is finishing, so no pay flow or new fragment
        // starts then.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (view.getId() == R.id.txt_submit) {
            // Either selection may still be null here; it is passed to the inherited startPay as
            // it is.
            startPay(selectedPayType, selectedProduct, rechargeInfo);

        } else if (view.getId() == R.id.qd_phone_pay_tv) {
            openPhonePay();
            QidouCashierPingback.sendQidouPayTypeClick(partnerId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.p_qd_recharge_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports the inherited pageDuration as a string together with the partner id.
        QidouCashierPingback.sendQidouDuration(Long.toString(pageDuration), partnerId);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (productAdapter != null) {
            // Takes the product adapter out of edit state when the page is paused.
            productAdapter.setEditState(false);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // isTablet holds the last value seen from isVipLoggedIn; when that value flips, the remote
        // config is reloaded, the theme is reapplied with the new value and the view colours are
        // set again.
        if (isTablet != PayBaseInfoUtils.isVipLoggedIn(getContext())) {
            isTablet = PayBaseInfoUtils.isVipLoggedIn(getContext());
            RemoteThemeParser.loadRemoteConfig();
            ThemeManager.applyTheme(getContext(), isTablet);
            applyThemeColors();
        }

        // Once the controller exists, every resume dismisses dialogs and calls retry on it.
        if (payController != null) {
            dismissDialogs();
            payController.retry();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initView and the loading branch below, which use rechargeInfo and
        // payUri.
        readArguments();

        initView(view);

        setTitleBar(getString(R.string.p_qd_title),
                ResourceManager.getInstance().getColor("color_ffffffff_dbffffff"),
                ResourceManager.getInstance().getColor("color_ff19181a_ff202d3d"),
                ResourceManager.getInstance().getDrawableId("pic_top_back"));

        // Reuses an existing presenter, so a view recreated on the same instance does not create a
        // second one.
        if (presenter == null) {
            presenter = new RechargePresenter(this);
        }

        // Recharge info passed in the arguments is shown at once with success true and an empty
        // qos type; otherwise the presenter load is posted on the view with a 200 ms delay.
        if (rechargeInfo != null) {
            showRecharge(true, rechargeInfo, "");
        } else {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.loadRecharge(payUri);
                }
            }, 200);
        }
        // Created after the load is scheduled; onResume and showStep-related flows use this
        // controller.
        payController = PayController.create(2, hostActivity, this);
        applyThemeColors();
    }

    /**
     * Protected so subclasses can change formatting; updateSelectedProduct treats an empty result
     * as an invalid amount.
     */
    protected String formatAmount(String amount) {
        return QiDouFormatter.formatAmount(amount);
    }

    @Override
    public void showStep(int stepPay) {
        // Ignores the step value and shows the loading state for the current pay type.
        showPayLoading(selectedPayType);
    }

    private void setupAgreementAndTips(RechargeInfo rechargeInfo) {


        // The tips area stays hidden unless a first product description is found below.
        payTipsLayout.setVisibility(View.INVISIBLE);

        TextView agreementText = (TextView) findViewById(R.id.qd_agree_title);
        ViewUtils2.setTextColor(agreementText, "color_ff8e939e_75ffffff");
        if (agreementText != null) {
            String allString = getString(R.string.p_qd_agreement);
            SpannableString qdStr = new SpannableString(allString);
            // highlight the last 8 characters (the agreement link text)
            qdStr.setSpan(new ForegroundColorSpan(
                        ResourceManager.getInstance().getColor("color_ffff7e00_ffeb7f13_market")),
                    allString.length() - 8, allString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementText.setText(qdStr);
            agreementText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // A click opens the protocol page in a web view through a PayConfig whose
                    // source is that fixed URL.
                    PayConfig.Builder builder = new PayConfig.Builder();
                    builder.setSource("https://www.cashier.example/common/virtualCoinProtocol.html");
                    PayConfig config = builder.build();
                    PayBaseInfoUtils.toWebview(getContext(), config);
                }
            });
        }


        String tipcontent = "";
        // Only the first description entry is used; a null or empty list leaves the tip hidden.
        if(rechargeInfo != null && rechargeInfo.product_description != null && rechargeInfo.product_description.size() > 0){
            tipcontent = rechargeInfo.product_description.get(0);
        }


        TextView tipText = (TextView)findViewById(R.id.qd_bottom_tip);
        // Both the tip view and non-empty text are needed before the tips area is made visible.
        if(tipText != null && tipcontent.length() > 0){
            payTipsLayout.setVisibility(View.VISIBLE);
            tipText.setText(tipcontent);
        }

    }


    /**
     * Requires a non-null uri, since toString is called on it; passing the recharge info lets
     * onViewCreated skip the presenter load.
     */
    public static QiDouRechargeFragment newInstance(RechargeInfo rechargeInfo, Uri uri) {

        QiDouRechargeFragment f = new QiDouRechargeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uri_data", uri.toString());
        bundle.putSerializable("arg_recharge_info", rechargeInfo);
        f.setArguments(bundle);

        return f;
    }

    /**
     * Without recharge info in the bundle, onViewCreated schedules the presenter load.
     */
    public static QiDouRechargeFragment newInstance(Uri uri) {

        QiDouRechargeFragment f = new QiDouRechargeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uri_data", uri.toString());
        f.setArguments(bundle);

        return f;
    }



    @Override
    public void showRecharge(boolean success, RechargeInfo rechargeInfo, String qosType) {
        // The fields and limits are stored before the alive check, so state is kept even if the UI
        // is not drawn.
        this.rechargeInfo = rechargeInfo;
        this.maxAmount = RechargeLimitHelper.maxRechargeYuan(rechargeInfo);
        this.minAmount = RechargeLimitHelper.minRechargeYuan(rechargeInfo);

        if (!isActivityAlive()) {
            QidouCashierPingback.sendQidouLoadFail(partnerId);
            return;
        }

        // A null info or an empty amount list counts as a load failure; the error page is shown
        // only when success is false, otherwise only the fail pingback is sent.
        if (rechargeInfo == null || rechargeInfo.amount_list == null || rechargeInfo.amount_list.isEmpty()) {
            QidouCashierPingback.sendQidouLoadFail(partnerId);
            if (!success) {
                showResult(qosType, ErrorCategory.reqError, ErrorCode2.dataWrong);
            }


        } else {
            // The start time feeds the elapsed time given to reportQos below.
            long start = System.nanoTime();
            showPayLayout();
            // The product list goes first so the default product is chosen before addPayTypeTitle
            // checks prices against balances and before updateSelectedProduct draws the price.
            updateProductList(rechargeInfo.amount_list);
            addPayTypeTitle(rechargeInfo, true);
            balanceText.setText(rechargeInfo.rest_balance);

            updateSelectedProduct(selectedProduct);
            setupAgreementAndTips(rechargeInfo);
            updatePhonePayVisibility();
            String payTypesQuery = buildPayTypesQuery(rechargeInfo.channel_list, false);
            String payTypesInfo = buildPayTypesJson(rechargeInfo.channel_list, 1);
            QidouCashierPingback.sendQidouPayResult(getRecommendedChannel(rechargeInfo), partnerId, sourceType, extraInfo, orderNo, payTypesQuery, payTypesInfo);

            // The qos report is sent only when data is present but success is false, with the time
            // taken to fill the UI.
            if (!success) {
                reportQos(
                        "qidou",
                        qosType,
                        "",
                        "",
                        TimeUtils.getElapsedTime(start)
                );
            }
        }

        // Reset at the end of every call that gets past the alive check, whether or not data was
        // present.
        pollStartTime = System.nanoTime();
    }

    /**
     * Sets the per-channel balance flags and hands the list to payTypesView; when no product is
     * selected the flags are left as they were.
     */
    private void updatePayTypes(List<PayType> channel_list) {

        boolean configMonthCard = false;

        // mark MONEY_PLUS_PAY as lacking balance when the product costs more than its usable balance
        if (null != selectedProduct) {
            // A missing or unparsable amount becomes 0, so no channel is marked as lacking
            // balance.
            Long price = ParseUtils.parseLongOr(selectedProduct.amount, 0L);
            for (int i = 0; i < channel_list.size(); ++i) {
                // The usable balance is the smaller of balance and acctLimit. Example: balance 80,
                // acctLimit 30 and price 50 give available 30, and 50 > 30 marks a MONEY_PLUS_PAY
                // channel as lacking balance with recommend "0".
                Long available = channel_list.get(i).balance;
                if ( channel_list.get(i).balance >  channel_list.get(i).acctLimit) {
                    available =  channel_list.get(i).acctLimit;
                }

                if ("MONEY_PLUS_PAY".equals(channel_list.get(i).payType) && price > available) {
                    channel_list.get(i).lackOfBanlance = true;
                    channel_list.get(i).recommend = "0";
                    configMonthCard = true;
                } else {
                    channel_list.get(i).lackOfBanlance = false;
                }
            }
        }

        // If the current choice is MONEY_PLUS_PAY and such a channel lacks balance, null is passed
        // as the selection so the view does not keep it; otherwise the current payType string is
        // kept.
        if (selectedPayType != null && selectedPayType.payType.equals("MONEY_PLUS_PAY") && configMonthCard) {
            payTypesView.updatePayTypes(channel_list, null);
        } else {
            payTypesView.updatePayTypes(channel_list, selectedPayType != null ? selectedPayType.payType : null);
        }
    }

    protected void updateProductList(ArrayList<QiDouProduct> products) {
        // Limits go to the adapter before the products, and the default pick is resolved from the
        // current selection before it is applied.
        productAdapter.setMaxCount(minAmount, maxAmount);
        selectedProduct = RechargeLimitHelper.selectDefaultProduct(products, selectedProduct);
        productAdapter.setProducts(products);
        productAdapter.selectProduct(selectedProduct, false);
    }

    /**
     * Inflates a fresh title row on each call, sets the banner, refreshes the channel list and
     * inserts the row at the top of payTypesView.
     */
    private void addPayTypeTitle(RechargeInfo rechargeInfo, boolean force) {
        String title = getString(R.string.pay_vip_selectpm);
        RelativeLayout titleLayout = (RelativeLayout) View.inflate(getActivity(), R.layout.p_paytype_title, null);
        TextView titleText = (TextView) titleLayout.findViewById(R.id.txt_p1);
        TextView bannerText = (TextView) titleLayout.findViewById(R.id.txt_p2);
        titleText.setText(title);
        if (!CommonUtils.isEmpty(rechargeInfo.banner)) {
            bannerText.setText(rechargeInfo.banner);
            bannerText.setVisibility(View.VISIBLE);
        } else {
            bannerText.setVisibility(View.GONE);
        }
        updatePayTypes(rechargeInfo.channel_list);

        payTypesView.addView(titleLayout, 0);
        // The selection is read back from the view because updatePayTypes may have cleared it.
        selectedPayType = payTypesView.getSelectedPayType();
        ViewUtils2.setTextColor(titleText, "color_ff040f26_dbffffff");
        ViewUtils2.setTextColor(bannerText, "color_ff040f26_dbffffff");
    }

    /**
     * A valid formatted amount shows a highlighted price; an empty formatted amount or a null
     * product clears the selection and shows a grey "0". A product with an empty amount is stored
     * but leaves the price text unchanged.
     */
    private void updateSelectedProduct(QiDouProduct product) {
        if (product != null) {
            selectedProduct = product;
            if (!CommonUtils.isEmpty(product.amount)) {
                String amount = formatAmount(product.amount);
                if (!CommonUtils.isEmpty(amount)) {
                    ViewUtils2.setTextColor(priceText, "color_ffff7e00_ffeb7f13");

                    setPriceText(priceText, amount);
                } else {
                    selectedProduct = null;
                    ViewUtils2.setTextColor(priceText, "color_ffc8c8c8_75ffffff");
                    setPriceText(priceText, "0");
                }
            }
        } else {
            selectedProduct = null;
            ViewUtils2.setTextColor(priceText, "color_ffc8c8c8_75ffffff");
            setPriceText(priceText, "0");
        }

        // The pay button is refreshed in every case, using the current pay type.
        setPayButton(submitText, selectedPayType, R.string.pay_vip_paynow_nor);
    }

    /**
     * Appends the unit string and styles only the final character with a 12 dp size and the text
     * colour. For amount "30" plus a one-character unit, only the unit character is styled.
     */
    private void setPriceText(TextView priceText, String amount) {
        String price = amount + getString(R.string.p_qd_unit_yuan);

        char[] priceArray = price.toCharArray();
        SpannableString spannableString = new SpannableString(price);
        spannableString.setSpan(new AbsoluteSizeSpan(CommonUtils.dpToPx(getContext(), 12f)),
                priceArray.length - 1, priceArray.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(ResourceManager.getInstance().getColor("color_ff040f26_dbffffff")),
                priceArray.length - 1, priceArray.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(spannableString);
    }
}
