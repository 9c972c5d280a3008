/*
 * Runs a tablet-style Qidou recharge page that lists amounts and shows a QR code for paying the
 * selected one. onViewCreated binds the views, then either shows the cached QidouInfo or asks the
 * presenter for it. onQidouResult stores the reply and calls showQidouContent, which sizes the
 * grid and starts two timers: one reloads the QR image every qrCodeExpire milliseconds, and the
 * other polls the order every two seconds. Picking another amount clears both timers and restarts
 * them for the new amount. When a poll reports status 1, the page switches to a result panel with
 * a countdown that ends the cashier.
 */
package com.iqiyi.commoncashier.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.imageloader.AbstractImageLoader;
import com.iqiyi.basepay.imageloader.ImageLoader;
import com.iqiyi.basepay.pingback.ErrorCategory;
import com.iqiyi.basepay.pingback.ErrorCode2;
import com.iqiyi.basepay.pingback.PingbackSender;
import com.iqiyi.basepay.toast.ToastUtils2;
import com.iqiyi.basepay.utils.BrowserUtils;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.TextStyleUtils;
import com.iqiyi.basepay.utils.ThemeBackgroundUtils;
import com.iqiyi.basepay.utils.TimeUtils;
import com.iqiyi.basepay.utils.UriUtils;
import com.iqiyi.basepay.utils.ViewUtils2;
import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.adapter.QidouAdapter;
import com.iqiyi.commoncashier.contract.QidouView;
import com.iqiyi.commoncashier.contract.ResultHandler;
import com.iqiyi.commoncashier.model.QdOrderInfo;
import com.iqiyi.commoncashier.model.QidouInfo;
import com.iqiyi.commoncashier.pingback.QidouCashierPingback;
import com.iqiyi.commoncashier.pingback.QidouCashierResultPingback;
import com.iqiyi.commoncashier.presenter.QidouPresenter;
import com.iqiyi.commoncashier.request.CashierApi;
import com.iqiyi.commoncashier.theme.ThemeManager;
import com.iqiyi.commoncashier.util.QiDouFormatter;
import com.iqiyi.payment.model.CashierPayResultInternal;
import com.iqiyi.payment.pay.PayLifecycle;
import com.iqiyi.payment.pay.PayView;
import com.velreren.net.adapter.ResponseCallback;

import java.util.Timer;
import java.util.TimerTask;

public class QidouPadFragment extends CashierBaseFragment implements QidouView, PayView {
    public static String TAG = "qidoupad";

    private View rootLayout;
    private ImageView closeBtn;
    private TextView pageTitle;
    private View productPanel;
    private RecyclerView productList;

    private View payPanel;
    private ImageView qrcodeImg;
    private TextView payTitle;
    private TextView payPrice;
    private TextView payTypeTitle;
    private TextView payTypeWx;
    private TextView payTypeAli;
    private TextView payTypeAgree;

    private LinearLayout payPanelContent;
    private View payPanelResult;
    private TextView resultTip;
    private TextView resultTimer;

    /**
     * Set only by onQidouResult on a matching reply; while it is null, onViewCreated loads data
     * instead of rendering it.
     */
    private QidouInfo qidouInfo;
    private QidouAdapter qidouAdapter;
    /**
     * Chosen in setPresenter; while it is null, loadQidouData does nothing and getPayUrl returns
     * an empty string.
     */
    private ResultHandler presenter;

    /**
     * Must run before any other view method, because every view field stays null until it is bound
     * here; styles are applied as soon as the main views are bound, before the result-panel views
     * are looked up.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.root_layout);
        closeBtn = (ImageView) findViewById(R.id.close_btn);
        pageTitle = (TextView) findViewById(R.id.page_title);

        productPanel = findViewById(R.id.product_pannel);
        productList = (RecyclerView) findViewById(R.id.product_list);

        payPanel = findViewById(R.id.pay_pannel);
        qrcodeImg = (ImageView) findViewById(R.id.qrcode_img);
        payTitle = (TextView) findViewById(R.id.pay_title);
        payPrice = (TextView) findViewById(R.id.pay_price);
        payTypeTitle = (TextView) findViewById(R.id.paytype_title);
        payTypeWx = (TextView) findViewById(R.id.paytype_wx);
        payTypeAli = (TextView) findViewById(R.id.paytype_ali);
        payTypeAgree = (TextView) findViewById(R.id.paytype_agree);
        applyViewStyles();

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });

        payPanelContent = (LinearLayout) findViewById(R.id.pay_pannel_content);
        payPanelResult = findViewById(R.id.pay_pannel_result);
        resultTip = (TextView) findViewById(R.id.result_tip);
        resultTimer = (TextView) findViewById(R.id.result_timer);
    }

    /**
     * Puts back the placeholder image and stops both the QR refresh and the order polling, nulling
     * the fields so a later start call can schedule new timers; a failed or empty image load
     * therefore also ends polling.
     */
    private void resetQrCode() {
        qrcodeImg.setImageResource(R.drawable.p_qrcode_null_light);
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
            timeoutTask = null;
        }
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
            retryTask = null;
        }
    }

    /**
     * Called again from onResume whenever the theme flag changes, so it holds only colours that
     * depend on the theme.
     */
    private void applyViewStyles() {
        ThemeBackgroundUtils.setThemedSolidBackground(rootLayout, 0xFFFFFFFF, 0xFF272727, 10.0F);
        ViewUtils2.setImageByTheme(closeBtn, R.drawable.p_close_1_light, R.drawable.p_close_1_dark);
        ViewUtils2.setTextColorByTheme(pageTitle, 0xFF333333, 0xFFFFFFFF);

        ThemeBackgroundUtils.setThemedRoundedBackgroundDp(productPanel, 0x1, 0xFFE5E5E5, 0xFF333333, 0xFFFFFFFF, 0xFF252525, 5);
        ThemeBackgroundUtils.setThemedRoundedBackgroundDp(payPanel, 0x1, 0xFFE5E5E5, 0xFF333333, 0xFFFFFFFF, 0xFF252525, 5);
    }

    @Override
    public void onBack() {
        closePage();
    }

    public void closePage() {
        if (payActivity != null) {
            payActivity.finish();
        }
    }

    /**
     * Shows a loading indicator and hands partnerId to the presenter; the reply comes back through
     * onQidouResult.
     */
    public void loadQidouData() {
        if (presenter != null) {
            showLoading2();
            presenter.showToast(partnerId);
        }
    }

    /**
     * Requires qidouInfo to be set, because setupQidouList reads its list.
     */
    public void showQidouContent() {
        rootLayout.setVisibility(View.VISIBLE);

        ViewUtils2.setTextColorByTheme(payTypeTitle, 0xFF333333, 0xFFFFFFFF);
        ViewUtils2.setTextColorByTheme(payTitle, 0xFF333333, 0xFFFFFFFF);
        ViewUtils2.setTextColorByTheme(payTypeWx, 0xFF999999, 0xFF999999);
        ViewUtils2.setTextColorByTheme(payTypeAli, 0xFF999999, 0xFF999999);
        ViewUtils2.setTextColorByTheme(payTypeAgree, 0xFF999999, 0xFF999999);
        payTypeAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserUtils.openUrl(getContext(), "https://account.vendor.example/recharge/protocol.action");
            }
        });

        int width = CommonUtils.getScreenWidth(getContext());
        // Screen width in pixels is compared against dp thresholds: a width equal to 700dp gives 3
        // columns, 450dp gives 2 and 350dp gives 1.
        int colCount = width >= CommonUtils.dpToPx(getContext(), 600.0F) ? 3 : width >= CommonUtils.dpToPx(getContext(), 400.0F) ? 2 : 1;
        setupQidouList(colCount);

        // At 480dp or wider the pay panel content is laid out horizontally; below that it is
        // stacked vertically.
        if (width >= CommonUtils.dpToPx(getContext(), 480.0F)) {
            payPanelContent.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            payPanelContent.setOrientation(LinearLayout.VERTICAL);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the partner and page context from the URI built from the arguments; if no URI
        // results, these fields keep their inherited values.
        Uri uri = UriUtils.getUri(getArguments());
        if (uri != null) {
            partnerId = uri.getQueryParameter("partner");
            sourceType = uri.getQueryParameter("rpage");
            extraInfo = uri.getQueryParameter("block");
            orderNo = uri.getQueryParameter("rseat");
            pingbackTag = uri.getQueryParameter("");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.p_qd_pad_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timers are stopped here so that no QR reload or poll runs after the fragment is gone.
        cancelTimers();
        QidouCashierPingback.sendQidouDuration(String.valueOf(pageDuration), partnerId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The theme is reapplied only when the flag has changed since the last check, which avoids
        // restyling on every resume.
        if (isTablet != PayBaseInfoUtils.isVipLoggedIn(getContext())) {
            isTablet = PayBaseInfoUtils.isVipLoggedIn(getContext());
            ThemeManager.applyTheme(getContext(), isTablet);
            applyViewStyles();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();

        // A retained qidouInfo, for instance after the view is recreated, is shown again without a
        // second request.
        if (qidouInfo != null) {
            showQidouContent();
        } else {
            loadQidouData();
        }
    }

    /**
     * Asks the presenter for the QR image address for partnerId and the chosen amount.
     */
    public String getPayUrl(String price) {
        if (presenter != null) {
            return presenter.resolveString(partnerId, price);
        }
        return "";
    }

    public void showLoadError(String message) {
        // An empty or missing message falls back to the generic load-error string, and the
        // activity is then closed, so the page never stays open without data.
        String errorMessage = CommonUtils.isEmpty(message) ? getString(R.string.p_getdata_error) : message;
        ToastUtils2.showToast(getActivity(), errorMessage);
        QidouCashierPingback.sendQidouLoadFail(partnerId);
        getActivity().finish();
    }

    @Override
    public void showError(String code, String message, PayLifecycle from) {

    }

    @Override
    public void showStep(int step) {

    }

    private void setupQidouList(int colCount) {
        // Starts at 0 and keeps the last checked item, so with items 2 and 4 checked, index 3 is
        // selected, and with none checked, index 0 is selected; the list must not be empty because
        // index 0 is read below.
        int selectedIndex = 0;
        for (int i = 0; i < qidouInfo.qidouList.size(); i++) {
            if (qidouInfo.qidouList.get(i).checked) {
                selectedIndex = i;
            }
        }
        qidouAdapter = new QidouAdapter(getActivity(), qidouInfo, selectedIndex);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), colCount);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        productList.setLayoutManager(layoutManager);
        productList.setAdapter(qidouAdapter);
        // The initial selection gets its price, QR code and polling at once, before any tap.
        showAmount(qidouInfo.qidouList.get(selectedIndex));
        startQrCodeRefresh(qidouInfo.qidouList.get(selectedIndex));
        startOrderPolling();

        qidouAdapter.setListener(new QidouAdapter.QidouSelectListener() {
            @Override
            public void onQidouSelected(QidouInfo.Qidou qidou, int position) {
                // Both start methods create a timer only when its field is null, so the running
                // timers are cleared first; otherwise the previous amount's QR refresh would keep
                // running.
                cancelTimers();

                showAmount(qidou);
                startQrCodeRefresh(qidou);
                startOrderPolling();

                // The pingback position is one-based, so the first tile reports 1.
                QidouCashierPingback.sendQidouProductDisplayClick(String.valueOf(position + 1), partnerId);
            }
        });
    }

    // Loads the QR code for the amount and reloads it each time it expires
    private void startQrCodeRefresh(final QidouInfo.Qidou qidou) {
        // An empty amount leaves both the image and the timers untouched.
        if (CommonUtils.isEmpty(qidou.amount)) {
            return;
        }

        String payUrl = getPayUrl(qidou.amount);
        ImageLoader.load(getContext(), payUrl, true, new AbstractImageLoader.ImageLoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, String url) {
                if (bitmap != null) {
                    qrcodeImg.setImageBitmap(bitmap);
                } else {
                    resetQrCode();
                }
            }

            @Override
            public void onError(int errorType) {
                resetQrCode();
            }
        });

        // When this method is called again from the timer task, the field is already set, so only
        // the image reloads and no second timer is created; Timer uses qrCodeExpire in
        // milliseconds as both the first delay and the period, and it rejects a period that is not
        // positive.
        if (timeoutTimer == null) {
            timeoutTimer = new Timer();
            timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    startQrCodeRefresh(qidou);
                }
            };
            timeoutTimer.schedule(timeoutTask, qidouInfo.qrCodeExpire, qidouInfo.qrCodeExpire);
        }
    }

    // Polls the order status every two seconds until the order is paid or no retry is needed
    private void startOrderPolling() {
        // A second call while polling is already running does nothing.
        if (retryTimer == null) {
            retryTimer = new Timer();
            retryTask = new TimerTask() {
                @Override
                public void run() {
                    // Each tick sends a fresh request, so a reply may arrive after the next tick
                    // has already sent another one.
                    CashierApi.getQdOrderInfo().enqueue(new ResponseCallback<QdOrderInfo>() {
                        @Override
                        public void onSuccess(QdOrderInfo data) {
                            // a reply that arrives after polling stopped is dropped
                            if (data == null || !"".equals(data.code) || retryTimer == null) {
                                return;
                            }

                            // Status 1 ends the flow: the product and code panels hide, the result
                            // panel shows the charged fee between two normally coloured parts,
                            // polling stops, and a countdown starts whose close callback finishes
                            // the cashier with 610001.
                            if ("1".equals(data.status)) {
                                if (productPanel != null) {
                                    productPanel.setVisibility(View.GONE);
                                }
                                if (payPanelContent != null) {
                                    payPanelContent.setVisibility(View.GONE);
                                }

                                if (payPanelResult != null) {
                                    payPanelResult.setVisibility(View.VISIBLE);
                                }
                                TextView title = (TextView) findViewById(R.id.result_text);
                                ViewUtils2.setTextColorByTheme(title, 0xFF333333, 0xFFFFFFFF);
                                if (resultTip != null) {
                                    // Dark mode uses white for the surrounding words and other
                                    // modes use dark grey; the fee itself is always orange.
                                    int normalColor = ViewUtils2.isDarkMode(getContext()) ? 0xFFFFFFFF : 0xFF333333;
                                    TextStyleUtils.setColoredText(resultTip,
                                            new String[]{getString(R.string.p_you_have_recharge) + " ", data.fee, " " + getString(R.string.p_qidou)},
                                            new Integer[]{normalColor, 0xFFFC6320, normalColor});
                                }

                                // Polling is cancelled before the countdown starts, so any later
                                // replies are dropped by the retryTimer check above.
                                retryTimer.cancel();
                                retryTimer = null;
                                retryTask.cancel();
                                retryTask = null;

                                startPolling(new PollCallback() {
                                    @Override
                                    public void onCountdown(int countdown) {
                                        if (resultTimer != null) {
                                            resultTimer.setText(getString(R.string.p_auto_close, countdown));
                                        }
                                    }

                                    @Override
                                    public void close() {
                                        finishWithState((CashierPayResultInternal) null, 610001);
                                    }
                                });
                                QidouCashierResultPingback.sendQidouResultFailure("", data.status, partnerId);
                                PingbackSender.sendGpayPingback(String.valueOf(5), TAG, partnerId, "", "", "", "", "", "");
                            } else if (!data.needRetry) {
                                retryTimer.cancel();
                                retryTimer = null;
                                retryTask.cancel();
                                retryTask = null;
                            }
                        }

                        @Override
                        public void onError(Exception error) {

                        }
                    });
                }
            };
            // The first poll runs after two seconds, and polls then repeat every two seconds.
            retryTimer.schedule(retryTask, 2000, 2000);
        }
    }

    private void showAmount(QidouInfo.Qidou qidou) {
        // A null item or an empty amount leaves the previous price on screen.
        if (qidou == null || CommonUtils.isEmpty(qidou.amount)) {
            return;
        }

        ViewUtils2.setTextColorByTheme(payPrice, 0xFF333333, 0xFFFFFFFF);
        // If the formatted amount has 9 characters, characters 0 to 7 get 32dp and the orange
        // colour, while the last character keeps the default style.
        String price = QiDouFormatter.formatAmount(qidou.amount) + "";
        SpannableString text = new SpannableString(price);
        // Enlarges and colors the text except its last character
        text.setSpan(new AbsoluteSizeSpan(CommonUtils.dpToPx(getContext(), 32.0F)), 0, price.length()-1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(0xFFFC6320), 0, price.length()-1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        payPrice.setText(text);
    }

    /**
     * onCreate later passes this bundle to UriUtils.getUri to read the URI back.
     */
    public static QidouPadFragment newInstance(Uri uri) {
        QidouPadFragment fragment = new QidouPadFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uri_data", uri.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setPresenter(ResultHandler presenter) {
        // A null argument is replaced by a QidouPresenter bound to this fragment, so presenter is
        // never left null after this call.
        if (presenter != null) {
            this.presenter = presenter;
        } else {
            this.presenter = new QidouPresenter(this);
        }
    }

    @Override
    public void onQidouResult(QidouInfo qidouInfo, String request, String extra, Exception error) {
        // Replies that arrive after the activity has gone are dropped before any view is touched.
        if (!isActivityAlive()) {
            return;
        }

        dismissDialogs();

        long time = System.nanoTime();

        if (qidouInfo != null) {
            // Only a code matching the expected value is rendered; any other code closes the page
            // through showLoadError with the server message and is reported as a request error.
            if ("".equals(qidouInfo.code)) {
                this.qidouInfo = qidouInfo;
                showQidouContent();

                PingbackSender.recordFail(TAG, partnerId, "", request);
                QidouCashierPingback.sendQidouPayResult("", partnerId, sourceType, extraInfo, orderNo, "", "");
                reportQos("qidoupad", request, "", "", TimeUtils.getElapsedTime(time));
            } else {
                showLoadError(qidouInfo.msg);
                PingbackSender.recordFail(TAG, partnerId, extra, request);
                reportQos("qidoupad", request, ErrorCategory.reqError, qidouInfo.code, "");
            }
        } else {
            // A reply with no data at all counts as a network error, with its error code derived
            // from the exception.
            showLoadError("");
            PingbackSender.recordFail(TAG, partnerId, extra, request);
            reportQos("qidoupad", request, ErrorCategory.netError, ErrorCode2.fromException(error), "");
        }
    }
}
