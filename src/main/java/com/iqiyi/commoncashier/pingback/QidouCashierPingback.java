/*
 * Records analytics events for the Qidou cashier page and its telephone top-up page. Most methods
 * send a first event from PingbackSender.altActPingback() with send2(), then a builder event with
 * send(); sendQidouOperatorChange sends only the builder event. The first event's rpage is
 * qidouPage or a fixed literal without the "pay_" prefix. Builder events come from qidouBuilder,
 * qidouTelephoneBuilder or a one-off builder, so their rpage is "pay_" plus that page. Every first
 * event takes bstp from CommonCashierPingback.bstpValue.
 */
package com.iqiyi.commoncashier.pingback;

import com.iqiyi.basepay.pingback.Pingback2;
import com.iqiyi.basepay.pingback.PingbackSender;

public class QidouCashierPingback {

    /**
     * Used unprefixed as rpage throughout this class; PingbackBuilder.qidouBuilder copies it at
     * initialization and sends "pay_qidou_cashier".
     */
    public static String qidouPage = "qidou_cashier";

    /**
     * Follows the same shape as CommonCashierPingback.sendPayResult. mcnt goes only into the first
     * event, the builder's stat and err_msg stay empty, and s2 to s4 are added to the built event
     * before send().
     */
    public static void sendQidouPayResult(String payType, String bzid, String s2, String s3, String s4, String mcnt, String payTypeList) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "22");
        altActPingback.addParam("rpage", qidouPage);
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("bzid", bzid);
        altActPingback.addParam("pay_type", payType);
        altActPingback.addParam("s2", s2);
        altActPingback.addParam("s3", s3);
        altActPingback.addParam("s4", s4);
        altActPingback.addParam("mcnt", mcnt);
        altActPingback.addParam("p_paytypelist", payTypeList);
        altActPingback.send2();
        Pingback2 qidouPayResultPingback = PingbackBuilder.qidouBuilder.buildPayResult(payType, bzid, "", "", payTypeList);
        qidouPayResultPingback.addParam("s2", s2);
        qidouPayResultPingback.addParam("s3", s3);
        qidouPayResultPingback.addParam("s4", s4);
        qidouPayResultPingback.send();
    }

    /**
     * The caller supplies the rseat, which is used in both events under the block
     * "product_display".
     */
    public static void sendQidouProductDisplayClick(String rseat, String bzid) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "20");
        altActPingback.addParam("rpage", qidouPage);
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("block", "product_display");
        altActPingback.addParam("rseat", rseat);
        altActPingback.addParam("bzid", bzid);
        altActPingback.send2();
        PingbackBuilder.qidouBuilder.buildPayClick("", bzid, "product_display", rseat, "", "", "").send();
    }

    /**
     * On the telephone page the first event uses the literal rpage, and qidouTelephoneBuilder
     * gives the builder event "pay_qidou_cashier_telephone". rtime is sent there as tm.
     */
    public static void sendQidouTelephoneDuration(String rtime, String bzid) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "30");
        altActPingback.addParam("rpage", "qidou_cashier_telephone");
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("rtime", rtime);
        altActPingback.addParam("bzid", bzid);
        altActPingback.send2();
        PingbackBuilder.qidouTelephoneBuilder.buildPayDuration(rtime, bzid, "").send();
    }

    /**
     * The rseat is fixed to "MOBILEFEE" in the "pay_type" block, and the builder event's pay_type
     * stays empty.
     */
    public static void sendQidouPayTypeClick(String bzid) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "20");
        altActPingback.addParam("rpage", qidouPage);
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("block", "pay_type");
        altActPingback.addParam("rseat", "MOBILEFEE");
        altActPingback.addParam("bzid", bzid);
        altActPingback.send2();
        PingbackBuilder.qidouBuilder.buildPayClick("", bzid, "pay_type", "MOBILEFEE", "", "", "").send();
    }

    /**
     * Unlike CommonCashierPingback.sendLoadFail, this sends bzid. The fixed failure text goes to
     * mcnt in the first event and, through buildPayResult's mcnt slot, to err_msg in the builder
     * event.
     */
    public static void sendQidouLoadFail(String bzid) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "22");
        altActPingback.addParam("rpage", "qidou_cashier_loadfail");
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("mcnt", "qidou_cashier_loads_failed");
        altActPingback.addParam("bzid", bzid);
        altActPingback.send2();
        // A new builder per call gives the builder event rpage "pay_qidou_cashier_loadfail".
        new PingbackBuilder("qidou_cashier_loadfail").buildPayResult("", bzid, "", "qidou_cashier_loads_failed", "").send();
    }

    /**
     * Follows the sendQidouLoadFail pattern for the telephone page, with the same failure literal
     * in both events.
     */
    public static void sendQidouTelephoneLoadFail(String bzid) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "22");
        altActPingback.addParam("rpage", "qidou_cashier_telephone_loadfail");
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("mcnt", "qidou cashier of telphone loads failed");
        altActPingback.addParam("bzid", bzid);
        altActPingback.send2();
        new PingbackBuilder("qidou_cashier_telephone_loadfail").buildPayResult("", bzid, "", "qidou cashier of telphone loads failed", "").send();
    }

    /**
     * Reported as a result-type event (t 22, buildPayResult) rather than as a click. Only bzid is
     * filled; the builder's pay_type, stat, err_msg and p_paytypelist are empty.
     */
    public static void sendQidouTelephoneClick(String bzid) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "22");
        altActPingback.addParam("rpage", "qidou_cashier_telephone");
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("bzid", bzid);
        altActPingback.send2();
        PingbackBuilder.qidouTelephoneBuilder.buildPayResult("", bzid, "", "", "").send();
    }

    /**
     * Block-show event (t 21) for "realnamecheck"; the builder sends bzid as pay_biz and an empty
     * pay_id.
     */
    public static void sendQidouRealNameCheckShow(String bzid) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "21");
        altActPingback.addParam("rpage", qidouPage);
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("block", "realnamecheck");
        altActPingback.addParam("bzid", bzid);
        altActPingback.send2();
        PingbackBuilder.qidouBuilder.buildPayBlock(bzid, "realnamecheck", "").send();
    }

    /**
     * Same as sendQidouRealNameCheckShow, but for the "replenishcheck" block.
     */
    public static void sendQidouReplenishCheckShow(String bzid) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "21");
        altActPingback.addParam("rpage", qidouPage);
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("block", "replenishcheck");
        altActPingback.addParam("bzid", bzid);
        altActPingback.send2();
        PingbackBuilder.qidouBuilder.buildPayBlock(bzid, "replenishcheck", "").send();
    }

    /**
     * Sends only the builder event on the telephone page, with rseat "change_operator" and the
     * block literal given here.
     */
    public static void sendQidouOperatorChange(String bzid) {
        PingbackBuilder.qidouTelephoneBuilder.buildPayClick("", bzid, "pay_ qidou_cashier_telephone", "change_operator", "", "", "").send();
    }

    /**
     * Go-pay on the telephone page sends no pay_type or mcnt. s2 to s4 go into both events, added
     * to the built one before send().
     */
    public static void sendQidouGoPayTelephoneClick(String bzid, String s2, String s3, String s4) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "20");
        altActPingback.addParam("rpage", "qidou_cashier_telephone");
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("block", "go_pay");
        altActPingback.addParam("rseat", "go_pay");
        altActPingback.addParam("bzid", bzid);
        altActPingback.addParam("s2", s2);
        altActPingback.addParam("s3", s3);
        altActPingback.addParam("s4", s4);
        altActPingback.send2();
        Pingback2 qidouGoPayTelephonePingback2 = PingbackBuilder.qidouTelephoneBuilder.buildPayClick("", bzid, "go_pay", "go_pay", "", "", "");
        qidouGoPayTelephonePingback2.addParam("s2", s2);
        qidouGoPayTelephonePingback2.addParam("s3", s3);
        qidouGoPayTelephonePingback2.addParam("s4", s4);
        qidouGoPayTelephonePingback2.send();
    }

    /**
     * Same as sendQidouProductDisplayClick, but the telephone page's literal rpage and
     * qidouTelephoneBuilder are used.
     */
    public static void sendQidouTelephoneProductClick(String rseat, String bzid) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "20");
        altActPingback.addParam("rpage", "qidou_cashier_telephone");
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("block", "product_display");
        altActPingback.addParam("rseat", rseat);
        altActPingback.addParam("bzid", bzid);
        altActPingback.send2();
        PingbackBuilder.qidouTelephoneBuilder.buildPayClick("", bzid, "product_display", rseat, "", "", "").send();
    }

    /**
     * Like CommonCashierPingback.sendGoPayClick, payType reaches both events and mcnt only the
     * first.
     */
    public static void sendQidouGoPayClick(String payType, String bzid, String s2, String s3, String s4, String mcnt) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "20");
        altActPingback.addParam("rpage", qidouPage);
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("block", "go_pay");
        altActPingback.addParam("rseat", "go_pay");
        altActPingback.addParam("bzid", bzid);
        altActPingback.addParam("pay_type", payType);
        altActPingback.addParam("s2", s2);
        altActPingback.addParam("s3", s3);
        altActPingback.addParam("s4", s4);
        altActPingback.addParam("mcnt", mcnt);
        altActPingback.send2();
        Pingback2 qidouGoPayPingback2 = PingbackBuilder.qidouBuilder.buildPayClick(payType, bzid, "go_pay", "go_pay", "", "", "");
        qidouGoPayPingback2.addParam("s2", s2);
        qidouGoPayPingback2.addParam("s3", s3);
        qidouGoPayPingback2.addParam("s4", s4);
        qidouGoPayPingback2.send();
    }

    /**
     * Continue click inside the "replenishcheck" block; sendQidouRealNameContinue does the same
     * for "realnamecheck".
     */
    public static void sendQidouReplenishContinue(String bzid) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "20");
        altActPingback.addParam("rpage", qidouPage);
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("block", "replenishcheck");
        altActPingback.addParam("rseat", "continue");
        altActPingback.addParam("bzid", bzid);
        altActPingback.send2();
        PingbackBuilder.qidouBuilder.buildPayClick("", bzid, "replenishcheck", "continue", "", "", "").send();
    }

    /**
     * payType is sent as both rseat and pay_type. mcnt goes only to the first event, because the
     * builder's stat is empty.
     */
    public static void sendQidouPayTypeListClick(String payType, String mcnt, String bzid, String payTypeList) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "20");
        altActPingback.addParam("rpage", qidouPage);
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("block", "pay_type");
        altActPingback.addParam("rseat", payType);
        altActPingback.addParam("mcnt", mcnt);
        altActPingback.addParam("bzid", bzid);
        altActPingback.addParam("p_paytypelist", payTypeList);
        altActPingback.send2();
        // payTypeList reaches p_paytypelist through buildPayClick's payTypeList slot.
        PingbackBuilder.qidouBuilder.buildPayClick(payType, bzid, "pay_type", payType, payTypeList, "", "").send();
    }

    /**
     * rtime is sent as rtime in the first event and as tm in the builder event.
     */
    public static void sendQidouDuration(String rtime, String bzid) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "30");
        altActPingback.addParam("rpage", qidouPage);
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("rtime", rtime);
        altActPingback.addParam("bzid", bzid);
        altActPingback.send2();
        PingbackBuilder.qidouBuilder.buildPayDuration(rtime, bzid, "").send();
    }

    /**
     * Pairs with sendQidouRealNameCheckShow: it uses the same block with rseat "continue".
     */
    public static void sendQidouRealNameContinue(String bzid) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "20");
        altActPingback.addParam("rpage", qidouPage);
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("block", "realnamecheck");
        altActPingback.addParam("rseat", "continue");
        altActPingback.addParam("bzid", bzid);
        altActPingback.send2();
        PingbackBuilder.qidouBuilder.buildPayClick("", bzid, "realnamecheck", "continue", "", "", "").send();
    }

}
