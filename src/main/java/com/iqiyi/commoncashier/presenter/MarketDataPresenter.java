/*
 * Fetches marketing data when a cancel action fires and passes it to a MarketView. onCancel stops
 * with a toast if there is no network. Otherwise it builds a parameter map from app and user info,
 * the partner and cashierType query parameters of the stored Uri, and the order code from the
 * view. It signs that map and sends the same values, plus the signature, to
 * CashierApi.getMarketData. Only a response whose code matches reaches showMarket; errors are only
 * logged.
 */
package com.iqiyi.commoncashier.presenter;

import android.app.Activity;
import android.net.Uri;

import com.iqiyi.basepay.toast.ToastUtils2;
import com.iqiyi.basepay.appinfo.AppInfoUtils;
import com.iqiyi.basepay.utils.CommonUtils;
import com.velreren.financesdk.forpay.util.SignUtils;
import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.log.LogUtils2;
import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.contract.CancelCallback;
import com.iqiyi.commoncashier.contract.MarketView;
import com.iqiyi.commoncashier.model.MarketData;
import com.iqiyi.commoncashier.request.CashierApi;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/***
 * 营销数据
 */
public class MarketDataPresenter implements CancelCallback {
    private Activity activity;

    private MarketView callback;

    /**
     * May be null; in that case partner and cashier type stay as empty strings in the signed map.
     */
    private Uri uri;

    public MarketDataPresenter(Activity activity, MarketView callback, Uri uri) {
        this.activity = activity;
        this.callback = callback;
        this.uri = uri;
    }

    @Override
    public void onCancel() {
        if (!CommonUtils.isNetworkConnected(activity)) {
            ToastUtils2.showToast(activity, activity.getString(R.string.p_network_error));
            return;
        }

        // The values put under these keys are what SignUtils signs, and the same values are passed
        // one by one to getMarketData below, so keep the map and that call in step when changing
        // either.
        Map<String, String> map = new HashMap<String, String>();
        String uid = AppInfoUtils.getAppId();
        map.put("uid", uid);
        String version = "1.0";
        String platform = PayBaseInfoUtils.getUserId();
        String symbolId = "";
        String partner = "";
        if (uri != null) {
            // getQueryParameter returns null for a missing parameter, so partner or symbolId can
            // be null here and is then put into the map as null.
            partner = uri.getQueryParameter("partner");
            symbolId = uri.getQueryParameter("cashierType");
        }
        symbolId = "".equals(symbolId) ? "" : symbolId;
        map.put("partner", partner);
        map.put("version", version);
        map.put("platform", platform);
        String qiyiId = PayBaseInfoUtils.getQiyiId();
        map.put("client_version", qiyiId);
        map.put("cashier_type", symbolId);
        // Taken from the view's getChannel and sent both in the signed map and as the order code
        // argument.
        String orderCode = callback.getChannel();
        map.put("order_code", orderCode);
        String sign = SignUtils.signParams(map, "");

        HttpRequest<MarketData> httpRequest = CashierApi.getMarketData(uid, partner, version, platform, qiyiId, symbolId, orderCode, sign);
        httpRequest.enqueue(new ResponseCallback<MarketData>() {
            @Override
            public void onSuccess(MarketData response) {
                // Any other response, including a null one, is dropped without telling the view.
                if (null != response && "".equals(response.code)) {
                    callback.showMarket(response);
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtils2.logException(e);
            }
        });
    }
}
