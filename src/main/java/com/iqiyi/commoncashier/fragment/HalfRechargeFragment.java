/*
 * Shows a half-screen QiDou recharge page. It reads a serialized RechargeInfo and query parameters
 * from its arguments. If the info is present it is shown directly; otherwise a RechargePresenter
 * load is started with payUri. showRecharge fills the balance, the amount grid and the default pay
 * type, and the product adapter and pay-type view report each pick through listeners that set
 * selectedProduct and selectedPayType. The page switches between a buy area and a pay-type list,
 * tracked by halfExpanded, and the purchase button passes the current product, pay type and info
 * to startPay. Theme colors are applied on creation and again on resume when the login flag
 * changes.
 */
package com.iqiyi.commoncashier.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.imageloader.ImageLoader;
import com.iqiyi.basepay.log.LogUtils2;
import com.iqiyi.basepay.pingback.ErrorCategory;
import com.iqiyi.basepay.pingback.ErrorCode2;
import com.iqiyi.basepay.toast.ToastUtils2;
import com.iqiyi.basepay.util.AnimUtils;
import com.iqiyi.basepay.utils.BrowserUtils;
import com.iqiyi.basepay.utils.ResourceManager;
import com.iqiyi.basepay.utils.ThemeBackgroundUtils;
import com.iqiyi.basepay.utils.TimeUtils;
import com.iqiyi.basepay.utils.UriUtils;
import com.iqiyi.basepay.utils.ViewUtils2;
import com.iqiyi.basepay.view.PayNoneScrollGridView;
import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.adapter.PayTypeAdapter;
import com.iqiyi.commoncashier.adapter.QiDouProductAdapter;
import com.iqiyi.commoncashier.model.QiDouProduct;
import com.iqiyi.commoncashier.model.RechargeInfo;
import com.iqiyi.commoncashier.pingback.QidouCashierHalfPingback;
import com.iqiyi.commoncashier.pingback.QidouCashierPingback;
import com.iqiyi.commoncashier.presenter.RechargePresenter;
import com.iqiyi.commoncashier.theme.RemoteThemeParser;
import com.iqiyi.commoncashier.theme.ThemeManager;
import com.iqiyi.commoncashier.util.QiDouFormatter;
import com.iqiyi.commoncashier.util.RechargeLimitHelper;
import com.iqiyi.payment.pay.PayController;
import com.iqiyi.payment.paytype.models.PayType;
import com.iqiyi.payment.paytype.view.PayTypesView;

import java.util.List;

/**
 * 奇豆半屏充值页
 */
public class HalfRechargeFragment extends PayProcessFragment implements View.OnClickListener {

    /**
     * Stays null until the arguments or showRecharge supply it. Every showRecharge call reassigns
     * it, even when the info passed in is null.
     */
    private RechargeInfo rechargeInfo = null;

    private View buyArea;
    private View payTypeArea;
    private TextView balanceText;
    private View closeButton;
    private TextView payTypeName;
    private ImageView payTypeIcon;
    private TextView agreementLinkView;

    private PayNoneScrollGridView amountsList;
    private QiDouProductAdapter amountAdapter;
    private QiDouProduct selectedProduct;

    private PayTypesView payTypesView;
    private PayType selectedPayType;

    private TextView purchaseButton;

    private View pageContainer;

    /**
     * True while the buy area is shown and false while the pay-type list is shown. It decides
     * whether the close button finishes the activity or goes back to the buy area.
     */
    private boolean halfExpanded = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.p_qd_half_recharge_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be read and views bound before any info is shown, because showRecharge
        // writes into these views and sends partnerId.
        loadArguments();
        initViews(view);

        if (getActivity() != null) {
            Window window = getActivity().getWindow();
            if (window != null) {
                // Resizes the window when the soft keyboard opens instead of panning it.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }

        // Keeps a presenter the base class already holds rather than replacing it.
        if (presenter == null) {
            presenter = new RechargePresenter(this);
        }
        // Preloaded info is shown silently, so an empty amount list hides the areas without
        // opening the error result. Without preloaded info, the load is started from payUri.
        if (rechargeInfo != null) {
            showRecharge(true, rechargeInfo, "");
        } else {
            presenter.loadRecharge(payUri);
        }

        // Created after the views exist; onResume only retries once this is non-null.
        payController = PayController.create(2, hostActivity, this);

        applyThemeColors();
    }

    /**
     * Copies query parameters of the argument URI into base-class fields. If the arguments or the
     * URI are null, the fields keep their previous values. A parameter missing from the URI yields
     * null.
     */
    private void loadArguments(){
        Bundle arguments = getArguments();
        if (arguments != null) {
            rechargeInfo = (RechargeInfo)arguments.getSerializable("arg_recharge_info");

            payUri = UriUtils.getUri(arguments);
            if (payUri != null) {
                partnerId = payUri.getQueryParameter("partner");
                sourceType = payUri.getQueryParameter("rpage");
                extraInfo = payUri.getQueryParameter("block");
                orderNo = payUri.getQueryParameter("rseat");
                pingbackTag = payUri.getQueryParameter("diy_tag");
            }
        }
    }

    /**
     * Binds the views and wires the click, product and pay-type listeners. It returns early on a
     * null root, which leaves every view field null.
     */
    private void initViews(View rootView) {
        if (rootView == null) {
            return;
        }

        buyArea = rootView.findViewById(R.id.p_qd_half_recharge_buy_area);

        payTypeArea = rootView.findViewById(R.id.p_qd_half_select_pay_type_area);
        balanceText = rootView.findViewById(R.id.qd_count);

        closeButton = rootView.findViewById(R.id.p_qd_half_close);
        closeButton.setOnClickListener(this);
        rootView.findViewById(R.id.p_qd_half_pay_type_bar).setOnClickListener(this);

        payTypeIcon = rootView.findViewById(R.id.p_qd_half_pay_type_icon);
        payTypeName = rootView.findViewById(R.id.p_qd_half_pay_type_name);

        purchaseButton = rootView.findViewById(R.id.p_qd_half_purchase_btn);
        purchaseButton.setOnClickListener(this);

        agreementLinkView = rootView.findViewById(R.id.p_qd_half_agreement2);
        agreementLinkView.setOnClickListener(this);

        amountsList = rootView.findViewById(R.id.qd_half_amounts_list);
        amountAdapter = new QiDouProductAdapter(payActivity);
        amountAdapter.setPromotionStyle(
                ResourceManager.getInstance().getColor("color_ffff7e00_ffeb7f13"),
                ResourceManager.getInstance().getColor("color_ffffffff_fix"),
                ResourceManager.getInstance().getColor("color_ffff6201_ffeb7f13")
        );
        // Every reported selection refreshes the button text. Only selections reported with notify
        // true send the display pingback, with a 1-based position: index 0 is sent as "1".
        amountAdapter.setListener(new QiDouProductAdapter.ProductSelectListener() {
            @Override
            public void onProductSelected(QiDouProduct product, boolean notify) {
                selectedProduct = product;
                updatePayAmountText();

                if (selectedProduct != null && notify) {
                    QidouCashierHalfPingback.sendHalfProductDisplay(
                            String.valueOf(selectedProduct.index + 1), partnerId);
                }
            }

            // Shows a toast with the minimum and maximum amounts that RechargeLimitHelper derives
            // from rechargeInfo.
            @Override
            public void onInputOverflow() {
                ToastUtils2.showToast(payActivity, getString(R.string.p_qd_limit_toast,
                        String.valueOf(RechargeLimitHelper.minRechargeYuan(rechargeInfo)),
                        String.valueOf(RechargeLimitHelper.maxRechargeYuan(rechargeInfo))));
            }
        });
        amountsList.setAdapter(amountAdapter);

        payTypesView = rootView.findViewById(R.id.p_qd_half_select_pay_type_list);
        PayTypeAdapter payTypeAdapter = new PayTypeAdapter();
        payTypeAdapter.setColors(
                ResourceManager.getInstance().getColor("color_ffff7e00_ffeb7f13"),
                ResourceManager.getInstance().getColor("color_ffff7e00_ffeb7f13_market")
        );
        payTypesView.setPayTypeItemAdapter(payTypeAdapter);
        // Returning false for a null pay type leaves the selection unchanged. A non-null type
        // becomes selected, which also closes the list.
        payTypesView.setOnPayTypeSelectedCallback(new PayTypesView.OnPayTypeSelectedCallback() {
                    @Override
                    public boolean onPayTypeSelected(PayType payType, int position) {
                        if (payType != null) {
                            selectPayType(payType);
                            return true;
                        }
                        return false;
                    }
                }
        );
    }

    /**
     * Only the URI string goes into the arguments, so loadArguments finds no recharge info and
     * onViewCreated starts a presenter load. The uri must not be null.
     */
    public static HalfRechargeFragment newInstance(Uri uri) {
        HalfRechargeFragment fragment = new HalfRechargeFragment();
        Bundle args = new Bundle();
        args.putString("uri_data", uri.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showRecharge(boolean silentUpdate, RechargeInfo info, String internalCode) {
        // Stored before the alive check, so later clicks and lookups see the latest info even when
        // the views are not updated.
        rechargeInfo = info;

        if (!isActivityAlive()) {
            QidouCashierPingback.sendQidouLoadFail(partnerId);
            return;
        }

        // A null info or a null or empty amount list hides both areas and reports a load failure.
        // silentUpdate suppresses the error result page.
        if (info == null || info.amount_list == null || info.amount_list.isEmpty()) {
            buyArea.setVisibility(View.INVISIBLE);
            payTypeArea.setVisibility(View.INVISIBLE);

            QidouCashierPingback.sendQidouLoadFail(partnerId);

            if (!silentUpdate) {
                showResult(internalCode, ErrorCategory.reqError, ErrorCode2.dataWrong);
            }
        } else {
            // The QoS interval starts here, so it covers only the view filling below and not any
            // earlier fetch.
            long updateStartTime = System.nanoTime();
            buyArea.setVisibility(View.VISIBLE);
            balanceText.setText(info.rest_balance);
            applyRechargeInfo();
            // The default pay type is chosen first so the pay-type bar shows it.
            // showPayTypes(false) then makes sure the buy area is visible.
            selectRecommendedPayType(info.channel_list);
            showPayTypes(false);

            String payTypesJson = buildPayTypesJson(info.channel_list, 1);
            QidouCashierHalfPingback.sendHalfPayType(getRecommendedChannel(rechargeInfo), payTypesJson, partnerId);
            // loadTime update
            if (!silentUpdate) {
                String interval = TimeUtils.getElapsedTime(updateStartTime);
                reportQos("qidoufloat",
                        internalCode, "", "", interval);
            }
        }

        // Reset on every call, failures included.
        pollStartTime = System.nanoTime();
    }

    @Override
    public void showResult(String resultCode, String internalCode, String message) {
        // Both areas are hidden before the base class shows the result, so no purchase controls
        // remain visible under it.
        buyArea.setVisibility(View.INVISIBLE);
        payTypeArea.setVisibility(View.INVISIBLE);
        super.showResult(resultCode, internalCode, message);
    }

    @Override
    public void showStep(int step) {
        // The step value is ignored; every step shows the same pay loading state for the current
        // pay type.
        showPayLoading(selectedPayType);
    }

    /**
     * Limits are set before products are given to the adapter. A null rechargeLimit leaves the
     * adapter's earlier bounds in place. The helper receives the new list and the current
     * selection and returns the product to select, which is applied with notify false.
     */
    private void applyRechargeInfo() {
        if (rechargeInfo != null && amountAdapter != null) {
            if(rechargeInfo.rechargeLimit != null) {
                amountAdapter.setMaxCount(
                        RechargeLimitHelper.minRechargeYuan(rechargeInfo),
                        RechargeLimitHelper.maxRechargeYuan(rechargeInfo));
            }

            amountAdapter.setProducts(rechargeInfo.amount_list);

            selectedProduct = RechargeLimitHelper.selectDefaultProduct(
                    rechargeInfo.amount_list, selectedProduct);

            amountAdapter.selectProduct(selectedProduct, false);
        }
    }

    /**
     * The amount must parse as a long. A null product, a negative amount or an unparsable string
     * all show zero: "abc" throws NumberFormatException, the exception is logged, and "0" is
     * formatted.
     */
    private void updatePayAmountText() {
        try {
            if (selectedProduct != null && Long.parseLong(selectedProduct.amount) >= 0) {
                purchaseButton.setText(getString(R.string.p_qd_pay_with_amount,
                        QiDouFormatter.formatAmountFixed(selectedProduct.amount)));
            } else {
                purchaseButton.setText(getString(R.string.p_qd_pay_with_amount,
                        QiDouFormatter.formatAmountFixed("0")));
            }
        } catch (NumberFormatException e) {
            LogUtils2.logException(e);
            purchaseButton.setText(getString(R.string.p_qd_pay_with_amount,
                    QiDouFormatter.formatAmountFixed("0")));
        }
    }

    /**
     * Expects a non-null payType. The icon URL is stored as the view tag before ImageLoader.load
     * is called with that view. Choosing a pay type always returns to the buy area and sends a
     * pingback with the channel code.
     */
    private void selectPayType(PayType payType) {
        selectedPayType = payType;

        payTypeName.setText(selectedPayType.name);
        payTypeIcon.setTag(selectedPayType.iconUrl);
        ImageLoader.load(payTypeIcon);

        showPayTypes(false);

        QidouCashierHalfPingback.sendPayTypeListPayType(getChannelCode(payType, rechargeInfo), partnerId);
    }

    /**
     * Opening the list refreshes it with the selected payType key, or with an empty string when
     * nothing is selected. It hides the buy area and swaps the close icon for a back arrow.
     * Closing restores the close icon and the buy area.
     */
    private void showPayTypes(boolean show) {
        if (show) {
            payTypeArea.setVisibility(View.VISIBLE);
            if (rechargeInfo != null) {
                payTypesView.updatePayTypes(rechargeInfo.channel_list,
                        selectedPayType != null ? selectedPayType.payType : "");
            }
            // Scrolls back to the top so the list opens at its start.
            ScrollView scrollView = (ScrollView) findViewById(R.id.p_qd_half_scroll);
            if (scrollView != null) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
            buyArea.setVisibility(View.INVISIBLE);

            halfExpanded = false;
            ViewUtils2.setThemedDrawable(closeButton, R.drawable.p_qd_half_back_light, R.drawable.p_qd_half_back_dark);

            // Sent each time the list opens. The channel list passed is null when no info is
            // loaded.
            QidouCashierHalfPingback.sendPayTypeListContinue(
                    buildPayTypesJson(rechargeInfo != null ? rechargeInfo.channel_list : null, 1),
                    partnerId
            );
        } else {
            halfExpanded = true;
            ViewUtils2.setThemedDrawable(closeButton, R.drawable.p_qd_half_close_light, R.drawable.p_qd_half_close_dark);

            payTypeArea.setVisibility(View.INVISIBLE);
            buyArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selects the first entry whose recommend field is "1". If none matches, the first element is
     * used. A null or empty list leaves the current selection as it is.
     */
    private void selectRecommendedPayType(List<PayType> payTypes) {
        if (payTypes != null && !payTypes.isEmpty()) {
            for (PayType payType : payTypes) {
                if (payType != null && "1".equals(payType.recommend)) {
                    selectPayType(payType);
                    return;
                }
            }
            selectPayType(payTypes.get(0));
        }
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            return AnimUtils.enterAnim();
        } else {
            // The container is looked up once and cached. Its background is cleared to transparent
            // before the exit animation plays.
            if (pageContainer == null && getActivity() != null) {
                pageContainer = getActivity().findViewById(R.id.page_container);
            }
            pageContainer.setBackgroundColor(0x00000000);
            return AnimUtils.exitAnim();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.p_qd_half_close) {
            // In the list view, close acts as back: the page returns to the buy area instead of
            // finishing.
            if (halfExpanded) {
                finishActivity();
            } else {
                showPayTypes(false);
            }

            // Reports the milliseconds since pageStartTime for both the finish and the back case.
            QidouCashierHalfPingback.sendHalfBack(
                    Long.toString(System.currentTimeMillis() - pageStartTime), partnerId);
        } else if (v.getId() == R.id.p_qd_half_pay_type_bar) {
            QidouCashierHalfPingback.sendHalfChangePayType(partnerId);
            showPayTypes(true);
        } else if (v.getId() == R.id.p_qd_half_purchase_btn) {
            // Payment starts with whatever product, pay type and info are current at the moment of
            // the click.
            startPay(selectedPayType, selectedProduct, rechargeInfo);
            QidouCashierHalfPingback.sendHalfGoPay(getChannelCode(selectedPayType, rechargeInfo),
                    buildPayTypesJson(rechargeInfo.channel_list, 1), partnerId);
        } else if (v.getId() == R.id.p_qd_half_agreement2) {
            // Opens the fixed agreement page through BrowserUtils.
            BrowserUtils.openUrl(hostActivity, "https://www.coinpay.example/common/virtualCoinProtocol.html");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Sends the pageDuration value held by the base class, after super.onDestroy has run.
        QidouCashierHalfPingback.sendHalfDuration(Long.toString(pageDuration), partnerId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The isTablet field caches the result of isVipLoggedIn. When that result changes, the new
        // value is stored, the remote theme config is reloaded, the theme is applied with that
        // value and the view colors are refreshed.
        if (isTablet != PayBaseInfoUtils.isVipLoggedIn(getContext())) {
            isTablet = PayBaseInfoUtils.isVipLoggedIn(getContext());
            RemoteThemeParser.loadRemoteConfig();
            ThemeManager.applyTheme(getContext(), isTablet);
            applyThemeColors();
        }

        // On each resume once the controller exists, open dialogs are dismissed before the pay
        // controller retries.
        if (payController != null) {
            dismissDialogs();
            payController.retry();
        }
    }

    /**
     * Each call sets every listed view to its light or dark resource, whichever the current theme
     * needs. It runs at view creation and again from onResume after a theme change.
     */
    private void applyThemeColors() {
        ViewUtils2.setThemedDrawable(findViewById(R.id.main_container),
                R.drawable.p_draw_8dp_up_white,
                R.drawable.p_draw_8dp_up_131f30);

        ViewUtils2.setThemedDrawable(findViewById(R.id.p_qd_half_close),
                R.drawable.p_qd_half_close_light, R.drawable.p_qd_half_close_dark);

        ViewUtils2.setThemedTextColor((TextView) findViewById(R.id.p_qd_half_title),
                R.color.p_color_040f26, R.color.p_color_dbffffff);

        ViewUtils2.setThemedBackgroundColor(findViewById(R.id.p_qd_half_title_line),
                R.color.p_color_e6e7ea, R.color.p_color_14ffffff);

        ViewUtils2.setThemedTextColor((TextView) findViewById(R.id.qd_balance_title),
                R.color.p_color_040f26, R.color.p_color_dbffffff);

        ViewUtils2.setThemedTextColor((TextView) findViewById(R.id.qd_count),
                R.color.p_color_FF7E00, R.color.p_color_eb7f13);

        ViewUtils2.setThemedImageDrawable((ImageView) findViewById(R.id.p_qidou_icon),
                R.drawable.p_qidou_icon, R.drawable.p_qidou_icon_dark);

        ViewUtils2.setThemedTextColor((TextView) findViewById(R.id.qd_unit),
                R.color.p_color_6d7380, R.color.p_color_a8ffffff);

        ViewUtils2.setThemedTextColor((TextView) findViewById(R.id.p_qd_half_pay_type_title),
                R.color.p_color_8e939e, R.color.p_color_6d7380);
        ViewUtils2.setThemedTextColor((TextView) findViewById(R.id.p_qd_half_pay_type_name),
                R.color.p_color_040f26, R.color.p_color_dbffffff);

        ViewUtils2.setThemedDrawable(findViewById(R.id.p_qd_half_pay_type_arrow),
                R.drawable.p_qd_paytype_arrow_light, R.drawable.p_qd_paytype_arrow_dark);

        ViewUtils2.setThemedBackgroundColor(findViewById(R.id.p_qd_half_pay_type_bottom_line),
                R.color.p_color_e6e7ea, R.color.p_color_14ffffff);

        ThemeBackgroundUtils.setThemedBackground(findViewById(R.id.p_qd_half_purchase_btn),
                R.color.p_color_FF7E00, R.color.p_color_eb7f13, 22.0F);

        ViewUtils2.setThemedTextColor((TextView) findViewById(R.id.p_qd_half_agreement1),
                R.color.p_color_c2c5c8, R.color.p_color_4cffffff);
        ViewUtils2.setThemedTextColor((TextView) findViewById(R.id.p_qd_half_agreement2),
                R.color.p_color_8e939e, R.color.p_color_75ffffff);

        ViewUtils2.setThemedTextColor((TextView) findViewById(R.id.p_qd_half_select_pay_type_title),
                R.color.p_color_6d7380, R.color.p_color_75ffffff);
    }
}
