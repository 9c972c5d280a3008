/*
 * Records analytics events for the common cashier page. Each send method fills one event from
 * PingbackSender.altActPingback() and sends it with send2(). It then builds a second event through
 * PingbackBuilder.commonBuilder, or through a fresh builder on load failure, and sends that with
 * send(). The first event takes rpage from payPageName() and bstp from bstpValue; the builder
 * supplies rpage, business and bstp for the second. cashierPage is shared mutable state that
 * setPage rewrites.
 */
package com.iqiyi.commoncashier.pingback;

import com.iqiyi.basepay.pingback.Pingback2;
import com.iqiyi.basepay.pingback.PingbackSender;

public class CommonCashierPingback {

    /**
     * Page name without the "pay_" prefix; payPageName and PingbackBuilder both prepend it.
     * PingbackBuilder.commonBuilder copies this value once, when PingbackBuilder is first
     * initialized. A setPage call after that point changes only the rpage of the altActPingback
     * events, not of the builder events.
     */
    public static String cashierPage = "common_cashier";
    /**
     * Sent as bstp on the altActPingback events of every cashier class here, and used by
     * PingbackBuilder as its business value.
     */
    public static String bstpValue = "55_1_2";
    public static String bizCode = "55";

    /**
     * Prepends "pay_" to the current page, so the default gives "pay_common_cashier". That matches
     * commonBuilder's rpage only while setPage has not changed the page since commonBuilder was
     * created.
     */
    public static String payPageName() {
        return "pay_" + cashierPage;
    }

    /**
     * Load failure reports under its own rpage "common_cashier_loadfail" instead of payPageName(),
     * and sends no bzid.
     */
    public static void sendLoadFail() {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "22");
        altActPingback.addParam("rpage", "common_cashier_loadfail");
        altActPingback.addParam("bstp", bstpValue);
        altActPingback.addParam("mcnt", "common_cashier_loads_failed");
        altActPingback.send2();
        // A one-off builder gives the second event rpage "pay_common_cashier_loadfail". The
        // failure text goes through buildPayResult's mcnt slot into err_msg; pay_type, pay_biz,
        // stat and p_paytypelist are sent empty.
        new PingbackBuilder("common_cashier_loadfail").buildPayResult("", "", "", "common_cashier_loads_failed", "").send();
    }

    /**
     * Affects payPageName() for all later events of this class; see cashierPage for why builder
     * events do not follow it.
     */
    public static void setPage(String page) {
        cashierPage = page;
    }

    /**
     * Block-show event (t 21). The builder event gets the same block and pay_id, with bzid sent as
     * pay_biz.
     */
    public static void sendPayContinue(String bzid, String payId) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "21");
        altActPingback.addParam("rpage", payPageName());
        altActPingback.addParam("block", "continue");
        altActPingback.addParam("bstp", bstpValue);
        altActPingback.addParam("bzid", bzid);
        altActPingback.addParam("pay_id", payId);
        altActPingback.send2();
        PingbackBuilder.commonBuilder.buildPayBlock(bzid, "continue", payId).send();
    }

    public static void sendPayResult(String payType, String bzid, String s2, String s3, String s4, String mcnt, String payTypeList) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "22");
        altActPingback.addParam("rpage", payPageName());
        altActPingback.addParam("bstp", bstpValue);
        altActPingback.addParam("bzid", bzid);
        altActPingback.addParam("pay_type", payType);
        altActPingback.addParam("s2", s2);
        altActPingback.addParam("s3", s3);
        altActPingback.addParam("s4", s4);
        altActPingback.addParam("mcnt", mcnt);
        altActPingback.addParam("p_paytypelist", payTypeList);
        altActPingback.send2();
        // Empty orderCode and mcnt leave the builder event's stat and err_msg empty, so mcnt
        // reaches only the altActPingback event.
        Pingback2 commonPayResultBuilder = PingbackBuilder.commonBuilder.buildPayResult(payType, bzid, "", "", payTypeList);
        // buildPayResult has no s2 to s4 parameters, so they are added to the built event before
        // send().
        commonPayResultBuilder.addParam("s2", s2);
        commonPayResultBuilder.addParam("s3", s3);
        commonPayResultBuilder.addParam("s4", s4);
        commonPayResultBuilder.send();
    }

    /**
     * rtime is sent as rtime on the first event and as tm on the builder event, whose pay_type
     * stays empty.
     */
    public static void sendPayDuration(String rtime, String bzid) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "30");
        altActPingback.addParam("rpage", payPageName());
        altActPingback.addParam("bstp", bstpValue);
        altActPingback.addParam("rtime", rtime);
        altActPingback.addParam("bzid", bzid);
        altActPingback.send2();
        PingbackBuilder.commonBuilder.buildPayDuration(rtime, bzid, "").send();
    }

    public static void sendMorePayTypeClick(String bzid) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "20");
        altActPingback.addParam("rpage", payPageName());
        altActPingback.addParam("bstp", bstpValue);
        altActPingback.addParam("block", "pay_type");
        altActPingback.addParam("rseat", "more_type");
        altActPingback.addParam("bzid", bzid);
        altActPingback.send2();
        PingbackBuilder.commonBuilder.buildPayClick("", bzid, "pay_type", "more_type", "", "", "").send();
    }

    /**
     * payType reaches both events, but mcnt goes only into the first because buildPayClick
     * receives an empty stat. s2 to s4 are added after building, as in sendPayResult.
     */
    public static void sendGoPayClick(String payType, String bzid, String s2, String s3, String s4, String mcnt) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "20");
        altActPingback.addParam("rpage", payPageName());
        altActPingback.addParam("bstp", bstpValue);
        altActPingback.addParam("block", "go_pay");
        altActPingback.addParam("rseat", "go_pay");
        altActPingback.addParam("bzid", bzid);
        altActPingback.addParam("pay_type", payType);
        altActPingback.addParam("s2", s2);
        altActPingback.addParam("s3", s3);
        altActPingback.addParam("s4", s4);
        altActPingback.addParam("mcnt", mcnt);
        altActPingback.send2();
        Pingback2 commonGoPayBuilder = PingbackBuilder.commonBuilder.buildPayClick(payType, bzid, "go_pay", "go_pay", "", "", "");
        commonGoPayBuilder.addParam("s2", s2);
        commonGoPayBuilder.addParam("s3", s3);
        commonGoPayBuilder.addParam("s4", s4);
        commonGoPayBuilder.send();
    }

    public static void sendContinueClick(String bzid, String payId) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "20");
        altActPingback.addParam("rpage", payPageName());
        altActPingback.addParam("bstp", bstpValue);
        altActPingback.addParam("rseat", "continue");
        altActPingback.addParam("bzid", bzid);
        altActPingback.addParam("pay_id", payId);
        altActPingback.send2();
        PingbackBuilder.commonBuilder.buildPayClick("", bzid, "", "continue", "", "", payId).send();
    }

    /**
     * The chosen payType is sent both as rseat and as pay_type. payTypeList fills p_paytypelist on
     * both events, while mcnt goes only on the first.
     */
    public static void sendPayTypeClick(String payType, String mcnt, String bzid, String payTypeList) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "20");
        altActPingback.addParam("rpage", payPageName());
        altActPingback.addParam("bstp", bstpValue);
        altActPingback.addParam("block", "pay_type");
        altActPingback.addParam("rseat", payType);
        altActPingback.addParam("bzid", bzid);
        altActPingback.addParam("mcnt", mcnt);
        altActPingback.addParam("p_paytypelist", payTypeList);
        altActPingback.send2();
        PingbackBuilder.commonBuilder.buildPayClick(payType, bzid, "pay_type", payType, payTypeList, "", "").send();
    }

    public static void sendGiveUpClick(String bzid, String payId) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "20");
        altActPingback.addParam("rpage", payPageName());
        altActPingback.addParam("bstp", bstpValue);
        altActPingback.addParam("rseat", "giveup");
        altActPingback.addParam("bzid", bzid);
        altActPingback.addParam("pay_id", payId);
        altActPingback.send2();
        PingbackBuilder.commonBuilder.buildPayClick("", bzid, "", "giveup", "", "", payId).send();
    }

    /**
     * Unlike sendContinueClick and sendGiveUpClick, both events here carry block "back".
     */
    public static void sendBackClick(String bzid) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "20");
        altActPingback.addParam("rpage", payPageName());
        altActPingback.addParam("bstp", bstpValue);
        altActPingback.addParam("rseat", "back");
        altActPingback.addParam("block", "back");
        altActPingback.addParam("bzid", bzid);
        altActPingback.send2();
        PingbackBuilder.commonBuilder.buildPayClick("", bzid, "back", "back", "", "", "").send();
    }

}
