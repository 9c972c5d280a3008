/*
 * Records analytics events for the Qidou cashier result page. Each method first sends an
 * altActPingback event with rpage qidouResultPage and bstp CommonCashierPingback.bstpValue. It
 * then sends a builder event from PingbackBuilder.qidouResultBuilder with rpage
 * "pay_qidou_cashier_result".
 */
package com.iqiyi.commoncashier.pingback;

import com.iqiyi.basepay.pingback.Pingback2;
import com.iqiyi.basepay.pingback.PingbackSender;

public class QidouCashierResultPingback {

    /**
     * PingbackBuilder reads this once for qidouResultBuilder, while the first events here use it
     * without the "pay_" prefix.
     */
    public static String qidouResultPage = "qidou_cashier_result";

    /**
     * The first event omits block, and the builder event sends an empty block with pay_type from
     * payType.
     */
    public static void sendQidouResultBack(String bzid, String payType) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "20");
        altActPingback.addParam("rpage", qidouResultPage);
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("rseat", "back");
        altActPingback.addParam("bzid", bzid);
        altActPingback.addParam("pay_type", payType);
        altActPingback.send2();
        PingbackBuilder.qidouResultBuilder.buildPayClick(payType, bzid, "", "back", "", "", "").send();
    }

    /**
     * No bzid is taken, so the builder event's pay_biz is empty; rtime becomes tm there.
     */
    public static void sendQidouResultDuration(String payType, String rtime) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "30");
        altActPingback.addParam("rpage", qidouResultPage);
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("pay_type", payType);
        altActPingback.addParam("rtime", rtime);
        altActPingback.send2();
        PingbackBuilder.qidouResultBuilder.buildPayDuration(rtime, "", payType).send();
    }

    /**
     * mcnt is passed in buildPayResult's orderCode slot, so the builder event reports it as stat
     * and leaves err_msg empty.
     */
    public static void sendQidouResultFailure(String payType, String mcnt, String bzid) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "22");
        altActPingback.addParam("rpage", qidouResultPage);
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("pay_type", payType);
        altActPingback.addParam("mcnt", mcnt);
        altActPingback.addParam("bzid", bzid);
        altActPingback.send2();
        PingbackBuilder.qidouResultBuilder.buildPayResult(payType, bzid, mcnt, "", "").send();
    }

    /**
     * mcnt fills the click's stat slot and block stays empty. sendQidouResultBlockFinish is the
     * variant that takes the block from the caller and sends no mcnt.
     */
    public static void sendQidouResultFinishClick(String payType, String mcnt, String bzid) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "20");
        altActPingback.addParam("rpage", qidouResultPage);
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("rseat", "finish");
        altActPingback.addParam("mcnt", mcnt);
        altActPingback.addParam("pay_type", payType);
        altActPingback.addParam("bzid", bzid);
        altActPingback.send2();
        PingbackBuilder.qidouResultBuilder.buildPayClick(payType, bzid, "", "finish", "", mcnt, "").send();
    }

    /**
     * The caller's block is written to both events, and stat stays empty in the builder event.
     */
    public static void sendQidouResultBlockFinish(String bzid, String payType, String block) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "20");
        altActPingback.addParam("rpage", qidouResultPage);
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("rseat", "finish");
        altActPingback.addParam("block", block);
        altActPingback.addParam("bzid", bzid);
        altActPingback.addParam("pay_type", payType);
        altActPingback.send2();
        PingbackBuilder.qidouResultBuilder.buildPayClick(payType, bzid, block, "finish", "", "", "").send();
    }

}
