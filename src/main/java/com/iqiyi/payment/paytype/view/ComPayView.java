/*
 * Shows an easy cashier payment list for one product in a RecyclerView and reports the wanted
 * height and price to a PayCallback. getData requests cashier info for the configured product
 * codes and merges the result into productMap. When the entry for productCode has pay types,
 * showPayTypes builds the adapter. selectPayType and refreshPayTypes rebuild the shown list and
 * also reset the row counters that reportHeight turns into pixels, so they must run before
 * reportHeight. Selection and folding state live in the shared ComProduct, whose payTypes entries
 * are edited in place.
 */
package com.iqiyi.payment.paytype.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.basepay.dialog.PayDialog;
import com.iqiyi.basepay.log.LogUtils2;
import com.iqiyi.basepay.pingback.Pingback2;
import com.iqiyi.basepay.pingback.PingbackSender;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.TimeUtils;
import com.iqiyi.payment.R;
import com.iqiyi.payment.adapter.PayTypeAdapter;
import com.iqiyi.payment.request.easy.EasyCashierRequests;
import com.iqiyi.payment.pay.PayController;
import com.iqiyi.payment.pay.PayLifecycle;
import com.iqiyi.payment.pay.PayView;
import com.iqiyi.payment.paytype.models.EasyCashierInfo;
import com.iqiyi.payment.paytype.models.PayType;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.ResponseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ComPayView extends RelativeLayout implements PayView {

    public static class ProductRef {
        public String productCode;
    }

    private View rootView = null;
    private RecyclerView payList;
    private Activity activity;
    private String orderId;

    private PayDialog loadingDialog;

    /**
     * Product codes sent by getData; a null or empty list sends a single EMPTY_PRODUCT
     * placeholder.
     */
    private List<ProductRef> products = null;
    private PayController requestHandle;

    private PayTypeAdapter adapter;

    /**
     * Colors are ARGB ints handed to PayTypeAdapter; ensureColors supplies defaults when none were
     * set.
     */
    public static class ColorScheme {
        public int textColor;
        public int buttonColor;
        public int bgColor;
        public int hintColor;

        public String titleText;
        public String subtitleText;
        public String footerText;
    }

    /**
     * onHeightChanged receives the pixel height computed by reportHeight; onPriceChanged receives
     * the off price for the current selection.
     */
    public interface PayCallback {
        void onHeightChanged(int totalHeight);

        void onPriceChanged(Long price);
    }

    private PayCallback callback;

    public void setCallback(PayCallback cb) {
        callback = cb;
    }

    private ColorScheme colors = null;

    /**
     * A null scheme is ignored, so an earlier scheme or the defaults stay in use.
     */
    public void setColors(ColorScheme cc) {
        if(cc != null) {
            colors = cc;
        }
    }

    /**
     * Row counters filled by selectPayType and refreshPayTypes: plain rows, taller promotion rows,
     * and whether a fold row is shown.
     */
    private int normalCount = 0;
    private int promoCount = 0;
    private int extraFlag = 0;

    /**
     * Adds 47 dp per plain row and 58 dp per promotion row. Without a fold row it adds 16 dp; with
     * one it adds 8 dp plus 48 dp per fold row. Example: 2 plain rows and 1 promotion row give 94
     * + 58 + 16 = 168 dp, or 208 dp with a fold row. Each term is converted to pixels separately.
     */
    private void reportHeight() {
        int mins = extraFlag <= 0 ? (CommonUtils.dpToPx(getContext(), 47) * normalCount + CommonUtils.dpToPx(getContext(), 58) * promoCount + CommonUtils.dpToPx(getContext(), 16))
                : (CommonUtils.dpToPx(getContext(), 47) * normalCount + CommonUtils.dpToPx(getContext(), 58) * promoCount + CommonUtils.dpToPx(getContext(), 8) + extraFlag * CommonUtils.dpToPx(getContext(), 48));
        int total = mins;
        LogUtils2.logDebug("ComPayView", "total:" + total + " (show1:" + normalCount + ",show2:" + promoCount + ",show3:" + extraFlag);
        if(callback != null) {
            callback.onHeightChanged(total);
        }
    }

    /**
     * Defaults apply only when setColors was never given a scheme; all texts default to empty.
     */
    private void ensureColors() {
        if(colors == null) {
            colors = new ColorScheme();
            colors.textColor = 0xFF040F26;
            colors.buttonColor = 0xFFFF7E00;
            colors.bgColor = 0xffffffff;             //white

            colors. hintColor = 0xFF8D939E;
            colors.titleText = "";
            colors.subtitleText = "";
            colors.footerText = "";
        }
    }

    /**
     * productMap accumulates across loads; product is the entry for productCode picked after each
     * successful load.
     */
    private Map<String, EasyCashierInfo.ComProduct> productMap = null;
    private String productCode = "";
    private EasyCashierInfo.ComProduct product = null;

    /**
     * Sends each product code followed by a comma, with blank codes replaced by EMPTY_PRODUCT.
     * Example: codes A and a blank give "A,EMPTY_PRODUCT,". The request time is passed as 0.
     */
    private void getData() {

        StringBuilder sb = new StringBuilder();
        Long requestTime = 0L;
        if (products != null && products.size() >= 1) {
            for(int i = 0; i < products.size(); i++) {
                if(!CommonUtils.isEmpty(products.get(i).productCode)) {
                    sb.append(products.get(i).productCode + ",");
                } else {
                    sb.append("EMPTY_PRODUCT,");
                }
            }
        } else {
            sb.append("EMPTY_PRODUCT,");
        }

        HttpRequest<EasyCashierInfo> request = EasyCashierRequests.buildEasyInfoRequest(orderId, sb.toString(), requestTime);

        final long startTime = System.nanoTime();
        // The success path stops at the first failed check: null data, a non-empty code, no
        // productMap, no entry for productCode, or no pay types.
        request.enqueue(new ResponseCallback<EasyCashierInfo>() {

            @Override
            public void onSuccess(EasyCashierInfo data) {
                LogUtils2.logDebug("ComPayView", "elapsed ms: " + TimeUtils.getElapsedTime(startTime));

                if (data == null) {
                    onLoadFailed();
                    return;
                }


                if (!"".equals(data.code)) {
                    onLoadFailed();
                    return;
                }

                if (data.productMap == null) {
                    onLoadFailed();
                    return;
                }

                // Later loads merge with putAll, so a code returned again replaces its earlier
                // product.
                if(productMap == null) {
                    productMap = data.productMap;
                } else {
                    productMap.putAll(data.productMap);
                }

                // Looks up productCode in the merged map, so a product from an earlier load can
                // still match.
                product = productMap.get(productCode);

                if (product == null) {
                    onLoadFailed();
                    return;
                }

                if (product.payTypes != null && product.payTypes.size() > 0) {
                    showPayTypes();
                } else {
                    onLoadFailed();
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtils2.logDebug("ComPayView", "elapsed ms: " + TimeUtils.getElapsedTime(startTime));
                onLoadFailed();
            }
        });
    }

    private void onLoadFailed() {

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (requestHandle != null) {
            requestHandle.reset();
            requestHandle = null;
        }
    }

    /**
     * Each constructor inflates the layout, so payList exists before any data arrives.
     */
    public ComPayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ComPayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public ComPayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Besides the normal request, posts a measure and layout at the current size with EXACTLY
     * specs. The children are then re-laid within the current bounds on a later turn of the UI
     * thread's message loop.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        post(new Runnable() {
            @Override
            public void run() {
                measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            }
        });
    }

    /**
     * Needs product with a non-empty payTypes list. It selects the stored index, builds the
     * adapter and, when a callback is set, reports the initial price and height.
     */
    private void showPayTypes() {
        setVisibility(VISIBLE);
        ensureColors();
        List<PayType> payTypes = selectPayType(product.selectPaytypeIndex);

        adapter = new PayTypeAdapter(getContext(), payTypes, product.selectPaytypeIndex, colors, new PayTypeAdapter.PayItemListener() {
            @Override
            public void onPayTypeClick(int idx, Long addOffPrice) {
                LogUtils2.logDebug("ComPayView", "onSelected:" + idx);
                List<PayType> paytypeList = selectPayType(idx);
                adapter.updatePayTypes(paytypeList, idx);
                adapter.notifyDataSetChanged();
                if(callback != null) {
                    callback.onPriceChanged(product.off_price + addOffPrice);
                    reportHeight();
                }
            }

            @Override
            public void onFoldClick() {
                List<PayType> paytypeList = refreshPayTypes();
                adapter.setPayTypes(paytypeList);
                adapter.notifyDataSetChanged();
                reportHeight();
            }
        });

        // The initial price is the selected option's own offPrice, unlike a click, which adds to
        // product.off_price. An index past the end reports nothing.
        if(callback != null) {
            if(product.selectPaytypeIndex < product.payTypes.size()) {
                PayType target = product.payTypes.get(product.selectPaytypeIndex);
                callback.onPriceChanged(target.offPrice);
                reportHeight();
            }
        }

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(RecyclerView.VERTICAL);

        payList.setLayoutManager(llm);
        payList.setAdapter(adapter);

        reportPingback(orderId);
    }

    /**
     * Sends one pingback with the easy cashier rpage, a business tag and the order code.
     */
    public void reportPingback(String order_code) {
        Pingback2 pb = PingbackSender.newPingback();
        pb.addParam("", "22");
        pb.addParam("rpage", "common_cashier_easy");
        pb.addParam("business", "55_1_2");
        pb.addParam("", "55");
        pb.addParam("", order_code);
        pb.send();
    }

    public void initView() {

        rootView = LayoutInflater.from(getContext()).inflate(R.layout.p_com_pay_view, this);
        payList = rootView.findViewById(R.id.payList);
    }

    public void showLoading() {
        // Does nothing without a live activity, and does not open a second dialog while one is
        // showing.
        if (activity != null && !activity.isFinishing()) {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = PayDialog.create(activity);

                loadingDialog.showCommonLoading(getContext().getResources().getString(R.string.pay_verifying_other),
                        0, "pay_loading.json", 0);
            }
        }
    }

    @Override
    public void showStep(int step) {
        showLoading();
    }

    @Override
    public void showError(String title, String message, PayLifecycle cycle) {

    }

    @Override
    public void dismissDialogs() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Checks only payTypes[index] and unchecks the other visible options. It returns the visible
     * options in order, including the fold row, whose is_hide is "0". It also recounts rows: a
     * fold row only sets extraFlag, a CARDPAY option without cardId counts as a promotion row, and
     * any other option counts as a promotion row when it has promotion text. Example: a CARDPAY
     * with a cardId and no promotion, plus another option with a promotion, gives normal 1 and
     * promo 1.
     */
    private List<PayType> selectPayType(int index) {

        product.selectPaytypeIndex = index;
        List<PayType> showList = new ArrayList<>();

        normalCount = 0;
        promoCount = 0;
        extraFlag = 0;

        if (product.payTypes != null) {
            for (int i = 0; i < product.payTypes.size(); i++) {

                // Hidden options keep their old recommend value and are neither shown nor counted.
                if("1".equals(product.payTypes.get(i).is_hide))
                    continue;

                if (index == i) {
                    product. payTypes.get(i). recommend = "1";
                } else {
                    product. payTypes.get(i). recommend = "0";
                }

                showList.add(product.payTypes.get(i));

                if(!(1 == product.payTypes.get(i).viewtype)) {
                    extraFlag = 1;
                    continue;
                }

                if ("CARDPAY".equals(product.payTypes.get(i).payType)) {
                    if (CommonUtils.isEmpty(product.payTypes.get(i).cardId)) {
                        promoCount += 1;
                    } else if (CommonUtils.isEmpty(product.payTypes.get(i).promotion)) {
                        normalCount += 1;
                    } else {
                        promoCount += 1;
                    }
                } else if (CommonUtils.isEmpty(product.payTypes.get(i).promotion)) {
                    normalCount += 1;
                } else {
                    promoCount += 1;
                }
            }
        }

        return showList;
    }

    /**
     * Expands the list: clears is_hide on every option, recounts rows with the same rules as
     * selectPayType, and removes the fold row if it is last. extraFlag stays 0, so the reported
     * height no longer includes the fold row. Needs a non-empty payTypes list, since it reads the
     * last item.
     */
    private List<PayType> refreshPayTypes() {

        normalCount = 0;
        promoCount = 0;
        extraFlag = 0;

        for(int i = 0; i < product.payTypes.size(); i++) {
            product. payTypes.get(i). is_hide = "0";

            if(!(1 == product.payTypes.get(i).viewtype))
                continue;

            if ("CARDPAY".equals(product.payTypes.get(i).payType)) {
                if (CommonUtils.isEmpty(product.payTypes.get(i).cardId)) {
                    promoCount += 1;
                } else if (CommonUtils.isEmpty(product.payTypes.get(i).promotion)) {
                    normalCount += 1;
                } else {
                    promoCount += 1;
                }
            } else if (CommonUtils.isEmpty(product.payTypes.get(i).promotion)) {
                normalCount += 1;
            } else {
                promoCount += 1;
            }
        }

        // Only the last item is checked, which is where foldPaytypeList placed the fold row; once
        // it is removed, later calls remove nothing.
        if(product.payTypes.get(product.payTypes.size() - 1).viewtype == 2)
            product.payTypes.remove(product.payTypes.size() - 1);

        return product.payTypes;
    }
}
