/*
 * Builds the WeChat SDK request for a cashier order and reports failed pay responses. buildRequest
 * picks one of three request kinds from the order's pay_type and fills it from the
 * CashierOrderTask's order data. handle runs the base handling first and, for a non-zero error
 * code, sends a PayReport enriched with the order's partner, identifier and platform.
 */
package com.iqiyi.payment.pay.channel;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.payment.model.CashierPayOrderData;
import com.iqiyi.payment.pay.BasePay;
import com.iqiyi.payment.pay.PayController;
import com.iqiyi.payment.pay.PayInterceptor;
import com.iqiyi.payment.pay.process.WxInvokeAction;
import com.iqiyi.payment.report.PayReport;
import com.iqiyi.payment.report.PayReporter;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.HashMap;

public class WxPayTask extends WxInvokeAction {

    /**
     * Selects the request kind: 0 builds a PayReq, 1 an OpenWebview request, 2 a
     * WXOpenBusinessWebview request; it keeps its value between calls.
     */
    private int payMode;

    public WxPayTask(boolean payable) {
    }

    @Override
    public void handle(Object data) {
        super.handle(data);
        if (data instanceof PayResp) {
            PayResp result = (PayResp) data;
            String code = String.valueOf(result.errCode);
            String message = result.errStr;
            // Error code 0 is not reported; every other code is, and without order data the report
            // holds only the code and message.
            if (result.errCode != 0) {
                PayReport report = new PayReport(code, message);
                // page is cast to CashierOrderTask here, so any other type makes this throw.
                BasePay node = page;
                if (((CashierOrderTask) node).orderData != null) {
                    CashierPayOrderData orderData = ((CashierOrderTask) node).orderData;
                    report.setPartner(orderData.partner);
                    report.setOrderCode(((CashierOrderTask) page).resolveOrderId(orderData));
                    report.setPlatform(orderData.platform);
                }
                PayReporter.report(report);
            }
        }
    }

    @Override
    protected BaseReq buildRequest(PayInterceptor.InterceptorCallback2 callback) {
        CashierOrderTask basePay = (CashierOrderTask) callback;
        // Reset to true on each build and cleared only for a PayReq whose appid differs from
        // PayBaseInfoUtils.getRegion().
        idCheck = true;
        if (basePay != null && basePay.orderData != null) {
            String type = basePay.orderData.pay_type;
            // A pay_type outside these four leaves payMode unchanged, so the previous mode is
            // reused, or 0 on a new instance.
            if ("WECHATAPPV3".equals(type) || "WECHATAPPDUTV4".equals(type)) {
                payMode = 0;
            } else if ("WECHATAPPV3DUT".equals(type)) {
                payMode = 1;
            } else if ("WECHATAPPSIGN".equals(type)) {
                payMode = 2;
            }
            if (payMode == 2) {
                WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
                int businessType = 12;
                req.businessType = businessType;
                HashMap<String, String> ext = new HashMap<>();
                ext.put("pre_entrustweb_id", basePay.orderData.pre_entrustweb_id);
                req.queryInfo = ext;
                // Both web-view modes hand the order data to PayController before returning their
                // request.
                PayController.provideData(basePay.orderData);
                return req;
            } else if (payMode == 1) {
                OpenWebview.Req req = new OpenWebview.Req();
                req.url = basePay.orderData.wxsign_url;
                PayController.provideData(basePay.orderData);
                return req;
            } else if (payMode == 0) {
                PayReq req = new PayReq();
                req.appId = basePay.orderData.appid;
                req.partnerId = basePay.orderData.partnerid;
                req.prepayId = basePay.orderData.prepayid;
                req.nonceStr = basePay.orderData.noncestr;
                req.timeStamp = basePay.orderData.timestamp;
                req.packageValue = basePay.orderData.mpackage;
                req.sign = basePay.orderData.sign;
                req.extData = basePay.resolveOrderId(basePay.orderData);
                // appid must not be null here, or equals throws.
                if (!basePay.orderData.appid.equals(PayBaseInfoUtils.getRegion())) {
                    idCheck = false;
                }
                return req;
            }
        } else {
            // Without order data an empty request of the last chosen mode is returned; mode 0
            // falls through to the empty PayReq below.
            if (payMode == 2) {
                return new WXOpenBusinessWebview.Req();
            }
            if (payMode == 1) {
                return new OpenWebview.Req();
            }
        }

        return new PayReq();
    }
}
