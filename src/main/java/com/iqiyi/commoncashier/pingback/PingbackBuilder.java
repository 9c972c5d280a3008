/*
 * Builds the second analytics event that each cashier class sends. Each build method starts from
 * PingbackSender.newPingback() and fixes t: buildPayClick 20, buildPayBlock 21, buildPayResult 22,
 * buildPayDuration 30. It also sets rpage to "pay_" plus the page and adds business and bstp. The
 * caller may add more params and must call send() itself.
 */
package com.iqiyi.commoncashier.pingback;

import com.iqiyi.basepay.pingback.Pingback2;
import com.iqiyi.basepay.pingback.PingbackSender;

public class PingbackBuilder {

    /**
     * Each static builder copies its page string from the named public static field when
     * PingbackBuilder is initialized. Later writes to those fields, such as
     * CommonCashierPingback.setPage, do not reach a builder that already exists.
     */
    static final PingbackBuilder commonBuilder = new PingbackBuilder(CommonCashierPingback.cashierPage);
    static final PingbackBuilder commonResultBuilder = new PingbackBuilder(CommonCashierResultPingback.resultPage);
    static final PingbackBuilder qidouBuilder = new PingbackBuilder(QidouCashierPingback.qidouPage);
    static final PingbackBuilder qidouResultBuilder = new PingbackBuilder(QidouCashierResultPingback.qidouResultPage);
    static final PingbackBuilder qidouHalfBuilder = new PingbackBuilder(QidouCashierHalfPingback.halfPage);
    static final PingbackBuilder qidouPaytypeListBuilder = new PingbackBuilder(QidouCashierHalfPingback.paytypeListPage);
    static final PingbackBuilder qidouHalfResultBuilder = new PingbackBuilder(QidouCashierHalfPingback.halfResultPage);
    /**
     * This page has no field of its own; QidouCashierPingback repeats the same literal as rpage
     * for its altActPingback events.
     */
    static final PingbackBuilder qidouTelephoneBuilder = new PingbackBuilder("qidou_cashier_telephone");

    private String page = "";
    /**
     * Builder events therefore send business "55_1_2" and bstp "55", whereas the altActPingback
     * events send "55_1_2" as bstp.
     */
    private String business = CommonCashierPingback.bstpValue;
    private String bstp = CommonCashierPingback.bizCode;

    PingbackBuilder(String page) {
        this.page = page;
    }

    /**
     * orderCode is sent as stat and mcnt as err_msg, so any caller that passes a message in the
     * orderCode slot reports it as stat.
     */
    Pingback2 buildPayResult(String payType, String bizType, String orderCode, String mcnt, String payTypeList) {
        Pingback2 pingback2 = PingbackSender.newPingback();
        pingback2.addParam("t", "22");
        pingback2.addParam("rpage", "pay_" + page);
        pingback2.addParam("business", business);
        pingback2.addParam("bstp", bstp);
        pingback2.addParam("pay_biz", bizType);
        pingback2.addParam("pay_type", payType);
        pingback2.addParam("stat", orderCode);
        pingback2.addParam("err_msg", mcnt);
        pingback2.addParam("p_paytypelist", payTypeList);
        return pingback2;
    }

    Pingback2 buildPayBlock(String bizType, String block, String payId) {
        Pingback2 pingback2 = PingbackSender.newPingback();
        pingback2.addParam("t", "21");
        pingback2.addParam("rpage", "pay_" + page);
        pingback2.addParam("block", block);
        pingback2.addParam("business", business);
        pingback2.addParam("bstp", bstp);
        pingback2.addParam("pay_biz", bizType);
        pingback2.addParam("pay_id", payId);
        return pingback2;
    }

    /**
     * The stat argument is sent unchanged; callers put an order code or an mcnt text here, or ""
     * when none applies.
     */
    Pingback2 buildPayClick(String payType, String bizType, String block, String rseat, String payTypeList, String stat, String payId) {
        Pingback2 pingback2 = PingbackSender.newPingback();
        pingback2.addParam("t", "20");
        pingback2.addParam("rpage", "pay_" + page);
        pingback2.addParam("business", business);
        pingback2.addParam("bstp", bstp);
        pingback2.addParam("block", block);
        pingback2.addParam("rseat", rseat);
        pingback2.addParam("pay_biz", bizType);
        pingback2.addParam("pay_type", payType);
        pingback2.addParam("stat", stat);
        pingback2.addParam("p_paytypelist", payTypeList);
        pingback2.addParam("pay_id", payId);
        return pingback2;
    }

    /**
     * The duration is sent under the key tm, not rtime.
     */
    Pingback2 buildPayDuration(String duration, String bizType, String payType) {
        Pingback2 pingback2 = PingbackSender.newPingback();
        pingback2.addParam("t", "30");
        pingback2.addParam("rpage", "pay_" + page);
        pingback2.addParam("business", business);
        pingback2.addParam("bstp", bstp);
        pingback2.addParam("tm", duration);
        pingback2.addParam("pay_biz", bizType);
        pingback2.addParam("pay_type", payType);
        return pingback2;
    }
}
