/*
 * Shows the recharge success page. onViewCreated applies the theme, reads the pay result and uri
 * from the arguments, and creates a MarketDataPresenter. onResume calls that presenter's onCancel
 * and rebuilds the views from the result. showMarket either lists market entries in a RecyclerView
 * or centres the result block and schedules checkAndPay after 3 seconds. checkAndPay also runs
 * from the complete button: it first offers payment password setup, then fingerprint opening, and
 * otherwise finishes with state 610001, as back does. onDestroy clears the handler's pending work
 * and reports how long the page was shown.
 */
package com.iqiyi.commoncashier.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.util.AnimUtils;
import com.iqiyi.basepay.util.PriceFormatter;
import com.iqiyi.basepay.utils.ResourceManager;
import com.iqiyi.basepay.utils.ShapeUtils;
import com.iqiyi.basepay.utils.UriUtils;
import com.iqiyi.basepay.utils.ViewUtils2;
import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.adapter.MarketAdapter;
import com.iqiyi.commoncashier.contract.CancelCallback;
import com.iqiyi.commoncashier.contract.MarketView;
import com.iqiyi.commoncashier.model.MarketData;
import com.iqiyi.commoncashier.pingback.CommonCashierResultPingback;
import com.iqiyi.commoncashier.presenter.MarketDataPresenter;
import com.iqiyi.commoncashier.theme.RemoteThemeParser;
import com.iqiyi.commoncashier.theme.ThemeManager;
import com.iqiyi.payment.model.CashierPayResultInternal;
import com.velreren.financesdk.forpay.ForPayManager;
import com.velreren.financesdk.forpay.callback.ErrorCallback;

public class PayResultFragment extends CashierBaseFragment implements MarketView {

    private LinearLayout topTransparentLayout;
    private View rootLayout;
    private View dividerLine;
    private TextView payResultTv;
    private TextView paySuccessTv;

    private MarketAdapter adapter;
    private CashierPayResultInternal payResult;
    private Uri uri;

    /**
     * Replaced with a MarketDataPresenter in onViewCreated; setPresenter ignores null so an
     * existing presenter is kept.
     */
    private CancelCallback presenter;
    /**
     * Created on first need in showMarket and used only for the delayed checkAndPay.
     */
    private Handler handler;

    @Override
    public void setPresenter(CancelCallback presenter) {
        if (presenter != null) {
            this.presenter = presenter;
        }
    }

    /**
     * Only one branch runs. If no password is set, ForPayManager.setPayPassword is opened; else if
     * fingerprint is off, openFingerprintPay is opened; otherwise the page finishes with state
     * 610001. An error from either ForPayManager call also finishes with 610001. The pingback tag
     * "paycode", "fingercode" or "" records which branch ran.
     */
    private void checkAndPay() {
        ErrorCallback errorCallback = new ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                finishWithState(payResult, 610001);
            }
        };
        if (!payResult.is_pwd_set) {
            ForPayManager.setPayPassword(getContext(), "", errorCallback);
            CommonCashierResultPingback.sendResultFinishClick(payResult.getOrder_status(), payResult.getPartner(), payResult.getPay_type(), "paycode");
        } else if (!payResult.is_fp_open) {
            ForPayManager.openFingerprintPay(getContext(), "", errorCallback);
            CommonCashierResultPingback.sendResultFinishClick(payResult.getOrder_status(), payResult.getPartner(), payResult.getPay_type(), "fingercode");
        } else {
            finishWithState(payResult, 610001);
            CommonCashierResultPingback.sendResultFinishClick(payResult.getOrder_status(), payResult.getPartner(), payResult.getPay_type(), "");
        }
    }

    /**
     * Hardware back sends the back pingback and finishes with state 610001. The top back button
     * set in initViews calls goBack instead.
     */
    @Override
    public void onBack() {
        CommonCashierResultPingback.sendResultBackClick(payResult.getPartner(), payResult.getPay_type());
        finishWithState(payResult, 610001);
    }

    /**
     * removeCallbacksAndMessages(null) drops a still-pending delayed checkAndPay, so it cannot run
     * after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        CommonCashierResultPingback.sendResultDuration(String.valueOf(pageDuration), payResult.getPartner(), payResult.getPay_type());
    }

    /**
     * Views are filled again on every resume, so text and colours follow the current theme
     * resources.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.onCancel();
        initViews();
    }

    /**
     * Result text and amounts are set only when payResult is non-null. The back and complete
     * listeners and the success icon are set in every case. Colours are looked up from
     * ResourceManager by key.
     */
    protected void initViews() {
        if (payResult != null) {
            ShapeUtils.setRoundedCornerBackground(rootLayout = findViewById(R.id.root_layout),
                    ResourceManager.getInstance().getColor("color_ffffffff_ff131f30"), 8.00f, 8.00f, 0.00f, 0.00f);

            dividerLine = findViewById(R.id.divider_line_1);
            dividerLine.setBackgroundColor(ResourceManager.getInstance().getColor("color_ffe6e7ea_14ffffff"));

            payResultTv = (TextView) findViewById(R.id.p_pay_result_tv);
            ViewUtils2.setTextColor(payResultTv, "color_ff333e53_dbffffff");

            paySuccessTv = (TextView) findViewById(R.id.p_pay_success_tv);
            ViewUtils2.setTextColor(paySuccessTv, "color_ff333333_dbffffff");

            TextView payMoneyTv = (TextView) findViewById(R.id.p_pay_money_tv);
            ViewUtils2.setTextColor(payMoneyTv, "color_ff333e53_dbffffff");

            TextView offMoneyTv = (TextView) findViewById(R.id.p_off_money_tv);
            ViewUtils2.setTextColor(offMoneyTv, "color_ffff7e00_ffeb7f13");

            // For isFreeDut the alternate title and message strings are used, and both amount
            // lines are hidden.
            if (payResult.isFreeDut) {
                payResultTv.setText(getString(R.string.p_pay_result2));
                paySuccessTv.setText(getString(R.string.p_pay_success2));
                payMoneyTv.setVisibility(View.GONE);
                offMoneyTv.setVisibility(View.GONE);
            } else {
                payResultTv.setText(getString(R.string.p_pay_result));
                paySuccessTv.setText(getString(R.string.p_pay_success));

                // The fee is passed to PriceFormatter.format with 100.00 and followed by the yuan
                // string; an empty fee hides the line.
                if (!CommonUtils.isEmpty(payResult.getFee())) {
                    payMoneyTv.setText(PriceFormatter.format(payResult.getFee(), 100.00) + getString(R.string.p_rmb_yuan));
                    payMoneyTv.setVisibility(View.VISIBLE);
                } else {
                    payMoneyTv.setVisibility(View.GONE);
                }

                String dut = payResult.getBonus();
                if (!CommonUtils.isEmpty(dut)) {
                    // The formatted bonus is put into the p_pay_off_price resource and rendered
                    // through Html.fromHtml; an empty bonus hides the line.
                    offMoneyTv.setText(Html.fromHtml(getString(R.string.p_pay_off_price, PriceFormatter.format(dut, 100.00))));
                    offMoneyTv.setVisibility(View.VISIBLE);
                } else {
                    offMoneyTv.setVisibility(View.GONE);
                }
            }
        }

        // The pingback is sent after goBack and only when a result exists.
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
                if (payResult != null) {
                    CommonCashierResultPingback.sendResultBackClick(payResult.getPartner(), payResult.getPay_type());
                }
            }
        });

        TextView completeTv = (TextView) findViewById(R.id.p_complete_tv);
        ViewUtils2.setTextColor(completeTv, "color_ffff7e00_ffeb7f13");
        completeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAndPay();
            }
        });
        // The success icon is looked up through the activity rather than the fragment view.
        ImageView successImg = (ImageView) getActivity().findViewById(R.id.success_icon);
        ViewUtils2.setImage(successImg, "pic_qidou_recharge_success");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.p_common_result_fragment, container, false);
    }

    /**
     * On exit, the top transparent layout is looked up once, cached, and its background set to
     * fully transparent before the exit animation is returned.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            return AnimUtils.enterAnim();
        } else {
            if (topTransparentLayout == null) {
                topTransparentLayout = (LinearLayout) getActivity().findViewById(R.id.p_top_transparent_layout);
            }
            topTransparentLayout.setBackgroundColor(0x00000000);
            return AnimUtils.exitAnim();
        }
    }

    /**
     * Returns the order code of the result, or "" before a result is loaded.
     */
    @Override
    public String getChannel() {
        String channel = "";
        if (null != payResult) {
            channel = payResult.getOrder_code();
        }
        return channel;
    }

    /**
     * The theme is applied before the arguments are read. With no arguments the method returns
     * early, leaving payResult, uri and presenter unset.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RemoteThemeParser.loadRemoteConfig();
        ThemeManager.applyTheme(getContext(), PayBaseInfoUtils.isVipLoggedIn(getContext()));
        Bundle bundle = getArguments();
        // if bundle is null
        if (bundle == null) {
            return;
        }
        // The key matches the one newInstance writes.
        payResult = bundle.getParcelable("arg.common.pay.result");
        uri = UriUtils.getUri(bundle);
        presenter = new MarketDataPresenter(getActivity(), this, uri);
    }

    /**
     * Ignored once the activity is no longer alive. A non-empty market list shows the notice
     * section and the list. Otherwise mid_rel is centred in its parent and checkAndPay is posted
     * after 3000 ms. Earlier posts are removed first so at most one stays queued, and nothing is
     * posted when mid_rel is missing. The pingback records activity=Y or activity=N.
     */
    @Override
    public void showMarket(MarketData data) {
        if (!isActivityAlive()) {
            return;
        }
        boolean is_active_exist = data != null
                && !data.markets.isEmpty();

        if (is_active_exist) {
            RelativeLayout noticeRl = (RelativeLayout) findViewById(R.id.notice_Rel);
            noticeRl.setVisibility(View.VISIBLE);

            TextView midNotice = (TextView) findViewById(R.id.mid_notice);
            ViewUtils2.setTextColor(midNotice, "color_ffadb2ba_75ffffff");

            final View leftLine = findViewById(R.id.left_line);
            ViewUtils2.setBackgroundColor(leftLine, "color_ffe6e7ea_14ffffff");

            final View rightLine = findViewById(R.id.right_line);
            ViewUtils2.setBackgroundColor(rightLine, "color_ffe6e7ea_14ffffff");

            showMarketAd(data);
            if (payResult != null) {
                CommonCashierResultPingback.sendResultLoadFail(payResult.getPartner(), "activity=Y", payResult.getPay_type());
            }
        } else {
            RelativeLayout midRelLayout = (RelativeLayout) findViewById(R.id.mid_rel);
            if (midRelLayout != null) {
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(midRelLayout.getLayoutParams());
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                midRelLayout.setLayoutParams(rlp);
                if (handler == null) {
                    handler = new Handler();
                }
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkAndPay();
                    }
                }, 3000);
            }
            if (payResult != null) {
                CommonCashierResultPingback.sendResultLoadFail(payResult.getPartner(), "activity=N", payResult.getPay_type());
            }
        }
    }

    /**
     * The adapter is created once and reused on later calls, each of which replaces its data and
     * sets single mode and the partner as biz id.
     */
    private void showMarketAd(MarketData data) {
        RecyclerView adSpaceRv = (RecyclerView) getActivity().findViewById(R.id.ad_space_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        adSpaceRv.setLayoutManager(layoutManager);
        if(adapter == null){
            adapter = new MarketAdapter(getActivity());
        }

        adapter.setData(data);
        adapter.setSingleMode(true);
        adapter.setBizId(payResult.getPartner());
        adSpaceRv.setAdapter(adapter);
    }

    /**
     * Stores the result and uri string in the arguments that onViewCreated reads back; the result
     * uses the same key onViewCreated reads.
     */
    public static PayResultFragment newInstance(CashierPayResultInternal arg, String uriData) {
        PayResultFragment fragment = new PayResultFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg.common.pay.result", arg);
        bundle.putString("uri_data", uriData);
        fragment.setArguments(bundle);
        return fragment;
    }

}
