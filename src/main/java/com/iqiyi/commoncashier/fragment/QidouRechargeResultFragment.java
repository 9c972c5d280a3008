/*
 * Shows the outcome of a finished Qidou recharge: the account and charged amount, a success image,
 * and a list of market entries fetched for the order. onCreate pulls the pay result and query
 * parameters from the arguments, and each onResume rebuilds the title bar, result rows and button
 * and requests markets again. When markets come back they are listed; when none do, password setup
 * starts automatically after three seconds. The complete button and that delay both lead to
 * startPasswordSetup, which offers to set a pay password, then fingerprint pay, and otherwise
 * closes the page.
 */
package com.iqiyi.commoncashier.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.log.LogUtils2;
import com.iqiyi.basepay.toast.ToastUtils2;
import com.iqiyi.basepay.appinfo.AppInfoUtils;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.ResourceManager;
import com.velreren.financesdk.forpay.util.SignUtils;
import com.iqiyi.basepay.utils.UriUtils;
import com.iqiyi.basepay.utils.ViewUtils2;
import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.adapter.MarketAdapter;
import com.iqiyi.commoncashier.model.MarketData;
import com.iqiyi.commoncashier.pingback.QidouCashierResultPingback;
import com.iqiyi.commoncashier.request.CashierApi;
import com.iqiyi.commoncashier.theme.RemoteThemeParser;
import com.iqiyi.commoncashier.theme.ThemeManager;
import com.iqiyi.payment.model.CashierPayResultInternal;
import com.velreren.financesdk.forpay.ForPayManager;
import com.velreren.financesdk.forpay.callback.ErrorCallback;
import com.velreren.net.adapter.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class QidouRechargeResultFragment extends CashierBaseFragment {
    /**
     * Read from the arguments in onCreate; most methods dereference it without a check, so
     * newInstance must be given a result.
     */
    private CashierPayResultInternal payResult;
    private Uri uri;
    private Bundle arguments;
    private String cashierType = "";
    private ScrollView scrollView;
    private MarketAdapter adRecyclerAdapter;
    /**
     * Created lazily in handleMarkets; its pending callbacks are cleared on pause and on destroy.
     */
    private Handler handler;
    /**
     * Set as soon as password setup begins, which keeps the delayed automatic start in
     * handleMarkets from running after the user has already tapped complete.
     */
    private boolean passwordSetupStarted;

    /**
     * Ends the cashier with the stored pay result and state 610001.
     */
    private void closePage() {
        finishWithState(payResult, 610001);
    }

    private void loadMarketData() {
        // Without a network connection only a toast is shown, and no request is made.
        if (!CommonUtils.isNetworkConnected((Context) getActivity())) {
            ToastUtils2.showToast(getActivity(), getString(R.string.p_network_error));
            return;
        }

        Map<String, String> paramMap = new HashMap<>();

        String uid = AppInfoUtils.getUserId();
        paramMap.put("uid", uid);
        String bizid = partnerId;
        paramMap.put("partner", bizid);
        String ver = "1.0";
        paramMap.put("version", ver);
        String pla = PayBaseInfoUtils.getUserId();
        paramMap.put("platform", pla);
        String cliver = PayBaseInfoUtils.getQiyiId();
        paramMap.put("client_version", cliver);
        // This local copy shadows the field and holds the same value.
        String cashierType = this.cashierType;
        paramMap.put("cashier_type", cashierType);
        String orderCode = payResult.getOrder_code();
        paramMap.put("order_code", orderCode);
        // The signature covers the same seven values that are passed to getMarketData, so any
        // change to one of them must be made in both places.
        String sign = SignUtils.signParams(paramMap, "");

        CashierApi.getMarketData(uid, bizid, ver, PayBaseInfoUtils.getUserId(), cliver, cashierType, orderCode, sign).enqueue(new ResponseCallback<MarketData>() {
            @Override
            public void onSuccess(MarketData data) {
                // Replies with a non-matching code, or replies that arrive after the view is
                // destroyed, are dropped.
                if (data == null || !"".equals(data.code) || getView() == null) {
                    return;
                }
                handleMarkets(data);
            }

            @Override
            public void onError(Exception e) {
                LogUtils2.logException(e);
            }
        });
    }

    private void bindCloseButton() {
        // Reuses the title bar's right-hand text as a complete button that leads into password
        // setup.
        TextView rightText = (TextView) findViewById(R.id.phoneRightTxt);
        rightText.setText(getString(R.string.p_complete));
        ViewUtils2.setTextColorByKey(rightText, "");
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPasswordSetup();
                QidouCashierResultPingback.sendQidouResultFinishClick(payResult.getPay_type(), payResult.getOrder_status(), payResult.getPartner());
            }
        });
    }

    private void showPayResult() {
        setContentVisible(true);
        // onResume calls this method every time, so the old rows are removed first to avoid
        // duplicates.
        LinearLayout p1 = getActivity().findViewById(R.id.page_linear_p1);
        if (p1 != null) {
            p1.removeAllViews();
        }

        // A logged-out user sees an empty account value, and a missing result gives an empty
        // amount.
        String account = AppInfoUtils.isLogin() ? AppInfoUtils.getUserName() : "";
        String qidouText = payResult != null ? payResult.getFee() + getString(R.string.p_qd_qd) : "";
        addResultRow(p1, getString(R.string.p_qd_recharge_result_account), account, true, 0);
        addResultRow(p1, getString(R.string.p_qd_recharge_result_fee), qidouText, false, 0);

        ImageView imgSuccess = getActivity().findViewById(R.id.success_icon);
        ViewUtils2.setImageByKey(imgSuccess, "pic_qidou_recharge_success");

        hideLoadingViews();
    }

    private void setContentVisible(boolean visible) {
        // INVISIBLE keeps the scroll view's space in the layout while it is hidden.
        scrollView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void startPasswordSetup() {
        // The flag is set first so that the delayed automatic start cannot trigger this flow a
        // second time.
        passwordSetupStarted = true;
        ErrorCallback errback = new ErrorCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                closePage();
            }
        };
        // Asks for a pay password first, then fingerprint pay, and closes the page directly only
        // when both are already set; the error callback closes the page if either flow fails.
        if (!payResult.is_pwd_set) {
            ForPayManager.setPayPassword(getContext(), "", errback);
            QidouCashierResultPingback.sendQidouResultBlockFinish(payResult.getPartner(), payResult.getPay_type(), "paycode");
        } else if (!payResult.is_fp_open) {
            ForPayManager.openFingerprintPay(getContext(), "", errback);
            QidouCashierResultPingback.sendQidouResultBlockFinish(payResult.getPartner(), payResult.getPay_type(), "fingercode");
        } else {
            closePage();
            QidouCashierResultPingback.sendQidouResultBlockFinish(payResult.getPartner(), payResult.getPay_type(), "");
        }
    }

    private void hideLoadingViews() {
        // Applies the themed backgrounds and text colour; it is called again after a theme change
        // and after the results render.
        ViewUtils2.setBackgroundByKey(findViewById(R.id.page_container), "");
        ViewUtils2.setBackgroundByKey(findViewById(R.id.page_linear_p0), "");
        ViewUtils2.setBackgroundByKey(findViewById(R.id.page_linear_p1), "");
        TextView successText = (TextView) findViewById(R.id.success_text);
        ViewUtils2.setTextColorByKey(successText, "");
    }

    @Override
    public void onBack() {
        closePage();
        QidouCashierResultPingback.sendQidouResultBack(payResult.getPartner(), payResult.getPay_type());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        if (arguments == null) {
            return;
        }
        payResult = arguments.getParcelable("arg.qidou.pay.result");
        uri = UriUtils.getUri(arguments);
        if (uri != null) {
            partnerId = uri.getQueryParameter("partner");
            cashierType = uri.getQueryParameter("cashierType");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.p_qd_recharge_result, container, false);
        scrollView = view.findViewById(R.id.pageview);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed password setup so that it cannot run after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        String time = String.valueOf(pageDuration);
        QidouCashierResultPingback.sendQidouResultDuration(payResult.getPay_type(), time);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pending automatic password setup is cancelled when the page leaves the foreground;
        // onResume then requests markets again, which may schedule it anew.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Remote theme data is reset and the theme reapplied only when the flag differs from the
        // last check.
        if (isTablet != PayBaseInfoUtils.isVipLoggedIn(getContext())) {
            isTablet = PayBaseInfoUtils.isVipLoggedIn(getContext());

            RemoteThemeParser.reset();
            ThemeManager.applyTheme(getContext(), isTablet);
            hideLoadingViews();
        }

        setTitleBar(getString(R.string.p_qd_result_title),
                ResourceManager.getInstance().getColor(""),
                ResourceManager.getInstance().getColor(""),
                ResourceManager.getInstance().getDrawableId("pic_top_back"));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
                QidouCashierResultPingback.sendQidouResultBack(payResult.getPartner(), payResult.getPay_type());
            }
        });
        bindCloseButton();

        // Content is hidden here and then shown again straight away by showPayResult.
        setContentVisible(false);
        showPayResult();
        loadMarketData();
    }

    private void showMarkets(MarketData data) {
        RecyclerView adRecyclerView = getActivity().findViewById(R.id.ad_space_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adRecyclerView.setLayoutManager(layoutManager);
        // The adapter is created once and reused on later resumes; only its data and partner are
        // replaced.
        if (adRecyclerAdapter == null) {
            adRecyclerAdapter = new MarketAdapter(getActivity());
        }
        adRecyclerAdapter.setData(data);
        adRecyclerAdapter.setBizId(payResult.getPartner());
        adRecyclerView.setAdapter(adRecyclerAdapter);
    }

    /**
     * The result is stored under the key that onCreate reads back.
     */
    public static QidouRechargeResultFragment newInstance(CashierPayResultInternal data, String uri) {
        QidouRechargeResultFragment fragment = new QidouRechargeResultFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg.qidou.pay.result", data);
        bundle.putString("uri_data", uri);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void handleMarkets(@Nullable MarketData data) {
        // Markets count only when data exists and its list has at least one entry.
        boolean hasMarket = data != null && !data.markets.isEmpty();
        if (hasMarket) {
            View line = findViewById(R.id.divider_line_1);
            line.setVisibility(View.VISIBLE);
            line.setBackgroundColor(ResourceManager.getInstance().getColor(""));
            showMarkets(data);
            if (payResult != null) {
                QidouCashierResultPingback.sendQidouResultFailure(payResult.getPay_type(), "activity=Y", payResult.getPartner());
            }
        } else {
            // Without market entries, move on to the password setup after a delay, once, while the page is shown
            if (handler == null) {
                handler = new Handler();
            }
            // Clearing first keeps repeated empty replies, one per resume, from stacking several
            // delayed starts.
            handler.removeCallbacksAndMessages(null);
            // The isResumed check skips scheduling when the reply arrives while the page is
            // paused.
            if (!passwordSetupStarted && isResumed()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPasswordSetup();
                    }
                }, 3000);
            }
            if(payResult != null) {
                QidouCashierResultPingback.sendQidouResultFailure(payResult.getPay_type(), "activity=N", payResult.getPartner());
            }
        }
        hideLoadingViews();
    }

    private void addResultRow(LinearLayout p1, String label, CharSequence text, boolean isAccount, float ellipsize) {
        // Inflated without a parent, so its layout params come from addView.
        RelativeLayout item = (RelativeLayout) View.inflate(getActivity(), R.layout.p_qd_recharge_result_item, null);
        TextView txtLabel = (TextView) item.findViewById(R.id.txt_p1);
        ViewUtils2.setTextColorByKey(txtLabel, "");
        txtLabel.setText(label);
        TextView txtContent = (TextView) item.findViewById(R.id.txt_p3);
        ViewUtils2.setTextColorByKey(txtContent, "");
        // A positive ellipsize is a pixel width at which the text is cut with a trailing ellipsis;
        // both callers pass 0, so the full text is shown.
        if (ellipsize > 0) {
            txtContent.setText(TextUtils.ellipsize(text, txtContent.getPaint(), ellipsize, TextUtils.TruncateAt.END));
        } else {
            txtContent.setText(text);
        }
        p1.addView(item);
    }
}
