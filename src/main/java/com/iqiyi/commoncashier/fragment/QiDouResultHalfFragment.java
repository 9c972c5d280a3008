/*
 * Shows a half-screen result panel after a QiDou recharge. onCreate reads the pay result and URI
 * from the arguments and makes MarketDataPresenter the CancelCallback. Each onResume re-binds the
 * views, fills in the account name and the fee, hides the bottom area and calls
 * presenter.onCancel. showMarket then shows the first market item in the bottom area or, when
 * there is none, closes the panel after 3 seconds. The close button, done text, back press and
 * that timer all leave through finishWithResult with code 610001, and pingbacks mark display,
 * completion, market show and click, and the final duration.
 */
package com.iqiyi.commoncashier.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.appinfo.AppInfoUtils;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.UriUtils;
import com.iqiyi.basepay.utils.ViewUtils2;
import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.contract.CancelCallback;
import com.iqiyi.commoncashier.contract.MarketView;
import com.iqiyi.commoncashier.model.MarketData;
import com.iqiyi.commoncashier.model.MarketItem;
import com.iqiyi.commoncashier.model.MarketItemHandler;
import com.iqiyi.commoncashier.pingback.QidouCashierHalfPingback;
import com.iqiyi.commoncashier.presenter.MarketDataPresenter;
import com.iqiyi.commoncashier.theme.ThemeManager;
import com.iqiyi.payment.model.CashierPayResultInternal;

/**
 * 奇豆充值结果半屏页面
 */
public class QiDouResultHalfFragment extends CashierBaseFragment implements MarketView {

    //标题
    private TextView titleText;
    private TextView doneText;
    //充值成功
    private TextView successMsgText;
    //账号标题
    private TextView accountKeyText;
    //账号
    private TextView accountValueText;
    //金额标题
    private TextView priceKeyText;
    //金额
    private TextView priceValueText;
    //底部布局
    private RelativeLayout bottomLayout;
    //底部标题
    private TextView bottomTitleText;
    //底部副标题
    private TextView bottomSubTitleText;
    //底部按钮
    private TextView sendButton;
    //内容布局
    private RelativeLayout mainLayout;
    //关闭按钮
    private ImageView closeButton;
    //成功小图标
    private ImageView successIcon;
    //分割线
    private View topLine;

    /**
     * Stays null when arguments are absent; every use checks for null.
     */
    private CashierPayResultInternal payResult;

    private Uri uri;

    private CancelCallback presenter;

    private Bundle arguments;

    /**
     * The result goes in with putSerializable under its key and the URI string under "uri_data".
     */
    public static QiDouResultHalfFragment newInstance(CashierPayResultInternal result, String uri) {
        QiDouResultHalfFragment rechargeResultFragment = new QiDouResultHalfFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uri_data", uri);
        bundle.putSerializable("arg.qidou.pay.result.half", result);
        rechargeResultFragment.setArguments(bundle);
        return rechargeResultFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        // Without arguments it returns before the URI and presenter are set.
        if (arguments == null) {
            return;
        }
        payResult = (CashierPayResultInternal) arguments.getParcelable("arg.qidou.pay.result.half");
        uri = UriUtils.getUri(arguments);
        if (uri != null) {
            partnerId = uri.getQueryParameter("partner");
            uri.getQueryParameter("cashierType");
        }
        // The presenter receives the uri, which may be null if the arguments held none.
        presenter = new MarketDataPresenter(getActivity(), this, uri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.p_qd_recharge_result_half, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (payResult != null) {
            QidouCashierHalfPingback.sendHalfResultEvent(payResult.getPay_type(), String.valueOf(pageDuration), partnerId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same theme switch as the phone page: it runs only when the isVipLoggedIn result differs
        // from the stored flag.
        if (isTablet != PayBaseInfoUtils.isVipLoggedIn(getContext())) {
            isTablet = PayBaseInfoUtils.isVipLoggedIn(getContext());
            ThemeManager.applyTheme(getContext(), isTablet);
            applyTheme();
        }
        dismissLoading();
        // Views are looked up and listeners set again on every resume, so the display pingback in
        // initViews also fires on each resume.
        initViews();
        // The bottom area stays hidden until showMarket reports at least one market item.
        setBottomVisible(false);
        presenter.onCancel();
    }

    @Override
    public void setPresenter(CancelCallback callback) {
        // A null callback is ignored so the presenter from onCreate stays in place.
        if (callback != null) {
            presenter = callback;
        }
    }

    @Override
    public String getChannel() {
        // The order code identifies the channel; without a result it is an empty string.
        if (payResult != null) {
            return payResult.getOrder_code();
        }
        return "";
    }

    @Override
    public void onBack() {
        finishWithResult();
    }

    public void dismissLoading() {
        // Only adjusts the navigation bar while the activity is alive.
        if (isActivityAlive()) {
            CommonUtils.setTransparentNavigation(getActivity());
        }
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.qidou_result_half_top_title);
        doneText = (TextView) findViewById(R.id.qidou_result_half_top_done);
        successMsgText = (TextView) findViewById(R.id.qidou_result_half_success_msg);
        accountKeyText = (TextView) findViewById(R.id.qidou_result_half_account_key);
        accountValueText = (TextView) findViewById(R.id.qidou_result_half_account_value);
        priceKeyText = (TextView) findViewById(R.id.qidou_result_half_price_key);
        priceValueText = (TextView) findViewById(R.id.qidou_result_half_price_value);
        bottomTitleText = (TextView) findViewById(R.id.qidou_result_half_bottom_title);
        bottomSubTitleText = (TextView) findViewById(R.id.qidou_result_half_bottom_sub_title);
        sendButton = (TextView) findViewById(R.id.qidou_result_half_bottom_send);
        closeButton = (ImageView) findViewById(R.id.qidou_result_half_top_close);
        successIcon = (ImageView) findViewById(R.id.qidou_result_half_success_icon);
        topLine = findViewById(R.id.qidou_result_half_top_line);
        mainLayout = (RelativeLayout) findViewById(R.id.qidou_result_half_main_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.qidou_result_half_bottom_layout);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
                if (payResult != null)
                    QidouCashierHalfPingback.sendHalfResultFinish(payResult.getPay_type(), payResult.getOrder_status(), partnerId);
            }
        });
        updateAmounts();
        if (payResult != null)
            QidouCashierHalfPingback.sendHalfResultClick(payResult.getPay_type(), payResult.getOrder_status(), partnerId);
    }

    private void setBottomVisible(boolean isVisible) {
        // INVISIBLE keeps the bottom area's space in the layout, so the panel height does not
        // change when it appears.
        bottomLayout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Each view gets a pair of colour or drawable resources; this runs on a theme change and after
     * every showMarket.
     */
    private void applyTheme() {
        ViewUtils2.setTextColorRes(titleText, R.color.p_color_040f26, R.color.p_color_dbffffff);
        ViewUtils2.setTextColorRes(doneText, R.color.p_color_FF7E00, R.color.p_color_eb7f13);
        ViewUtils2.setTextColorRes(successMsgText, R.color.p_color_040f26, R.color.p_color_dbffffff);
        ViewUtils2.setTextColorRes(accountKeyText, R.color.p_color_8e939e, R.color.p_color_75ffffff);
        ViewUtils2.setTextColorRes(accountValueText, R.color.p_color_040f26, R.color.p_color_dbffffff);
        ViewUtils2.setTextColorRes(priceKeyText, R.color.p_color_8e939e, R.color.p_color_75ffffff);
        ViewUtils2.setTextColorRes(priceValueText, R.color.p_color_040f26, R.color.p_color_dbffffff);
        ViewUtils2.setTextColorRes(bottomTitleText, R.color.p_color_040f26, R.color.p_color_dbffffff);
        ViewUtils2.setTextColorRes(bottomSubTitleText, R.color.p_color_8e939e, R.color.p_color_75ffffff);
        ViewUtils2.setTextColorRes(sendButton, R.color.p_color_ffffff, R.color.p_color_ffffff);
        ViewUtils2.setBackgroundRes(sendButton, R.drawable.p_draw_15dp_ff7e00, R.drawable.p_draw_15dp_eb7f13);

        ViewUtils2.setImageRes(closeButton, R.drawable.p_qd_half_close_light, R.drawable.p_qd_half_close_dark);
        ViewUtils2.setImageRes(successIcon, R.drawable.p_success_2_light, R.drawable.p_success_2_dark);
        ViewUtils2.setBackgroundColorRes(topLine, R.color.p_color_e6e7ea, R.color.p_color_0cffffff);

        ViewUtils2.setBackgroundRes(mainLayout, R.drawable.p_draw_8dp_up_white, R.drawable.p_draw_8dp_up_131f30);
        ViewUtils2.setBackgroundRes(bottomLayout, R.drawable.p_draw_2dp_7ff4f5f6, R.drawable.p_draw_2dp_0cffffff);
    }

    public void finishWithResult() {
        // Every close path uses this with a null payload, code 610001 and 0.
        finishWithResult(null, 610001, 0);
    }

    /**
     * The account shows the user name only when logged in, otherwise it is blank; the price is the
     * fee followed by the p_qd_qd string, so a fee of 100 shows as 100 and that suffix.
     */
    public void updateAmounts() {
        String amount = "";
        if (AppInfoUtils.isLogin()) {
            //已登录
            amount = AppInfoUtils.getUserName();
        }
        if (accountValueText != null) {
            accountValueText.setText(amount);
        }
        String price = "";
        if (payResult != null) {
            price = payResult.getFee() + getString(R.string.p_qd_qd);
        }
        if (priceValueText != null) {
            priceValueText.setText(price);
        }
    }

    @Override
    public void showMarket(MarketData marketData) {
        // A market exists only for non-null data with a non-empty list, and only its first item is
        // shown.
        boolean hasMarket = marketData != null && !marketData.markets.isEmpty();
        setBottomVisible(hasMarket);
        if (hasMarket && marketData.markets.size() > 0) {
            MarketItem itemData = marketData.markets.get(0);
            bottomTitleText.setText(itemData.title);
            bottomSubTitleText.setText(itemData.des1);
            sendButton.setText(itemData.btnNane);
            // The handler attaches the item's click action to the button; the listener only adds a
            // click pingback.
            MarketItemHandler handler = new MarketItemHandler(getActivity());

            handler.setClickAction(itemData, sendButton, new MarketItemHandler.ClickListener() {
                @Override
                public void onItemClick(String actionValue) {
                    QidouCashierHalfPingback.sendHalfResultFullSuccessClick(partnerId);
                }
            });

            QidouCashierHalfPingback.sendHalfResultFullSuccessShow(partnerId);
        } else {
            //营销位为空时，延迟3秒自动关闭
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishWithResult();
                }
            }, 3000);
        }
        applyTheme();
    }
}
