/*
 * Records analytics events for the common cashier result page. Each method first sends an
 * altActPingback event with rpage resultPage and bstp CommonCashierPingback.bstpValue. It then
 * sends a second event built by PingbackBuilder.commonResultBuilder, whose rpage is
 * "pay_common_cashier_result".
 */
package com.iqiyi.commoncashier.pingback;

import com.iqiyi.basepay.pingback.Pingback2;
import com.iqiyi.basepay.pingback.PingbackSender;

public class CommonCashierResultPingback {

    public static String resultPage = "common_cashier_result";

    /**
     * payType is kept in both events, and rtime becomes tm in the builder event.
     */
    public static void sendResultDuration(String rtime, String bzid, String payType) {
        Pingback2 pingback = PingbackSender.altActPingback();
        pingback.addParam("t", "30");
        pingback.addParam("rpage", resultPage);
        pingback.addParam("bstp", CommonCashierPingback.bstpValue);
        pingback.addParam("rtime", rtime);
        pingback.addParam("bzid", bzid);
        pingback.addParam("pay_type", payType);
        pingback.send2();
        PingbackBuilder.commonResultBuilder.buildPayDuration(rtime, bzid, payType).send();
    }

    /**
     * mcnt is passed in buildPayResult's orderCode slot, so the builder event sends it as stat and
     * leaves err_msg empty.
     */
    public static void sendResultLoadFail(String bzid, String mcnt, String payType) {
        Pingback2 pingback = PingbackSender.altActPingback();
        pingback.addParam("t", "22");
        pingback.addParam("rpage", resultPage);
        pingback.addParam("bstp", CommonCashierPingback.bstpValue);
        pingback.addParam("bzid", bzid);
        pingback.addParam("mcnt", mcnt);
        pingback.addParam("pay_type", payType);
        pingback.send2();
        PingbackBuilder.commonResultBuilder.buildPayResult(payType, bzid, mcnt, "", "").send();
    }

    /**
     * The caller chooses the block for both events and rseat is fixed to "finish". In the builder
     * event, mcnt travels in the stat slot.
     */
    public static void sendResultFinishClick(String mcnt, String bzid, String payType, String block) {
        Pingback2 pingback = PingbackSender.altActPingback();
        pingback.addParam("t", "20");
        pingback.addParam("rpage", resultPage);
        pingback.addParam("bstp", CommonCashierPingback.bstpValue);
        pingback.addParam("rseat", "finish");
        pingback.addParam("mcnt", mcnt);
        pingback.addParam("block", block);
        pingback.addParam("bzid", bzid);
        pingback.addParam("pay_type", payType);
        pingback.send2();
        PingbackBuilder.commonResultBuilder.buildPayClick(payType, bzid, block, "finish", "", mcnt, "").send();
    }

    /**
     * The first event omits block, and the builder event sends an empty block.
     */
    public static void sendResultBackClick(String bzid, String payType) {
        Pingback2 pingback = PingbackSender.altActPingback();
        pingback.addParam("t", "20");
        pingback.addParam("rpage", resultPage);
        pingback.addParam("bstp", CommonCashierPingback.bstpValue);
        pingback.addParam("rseat", "back");
        pingback.addParam("bzid", bzid);
        pingback.addParam("pay_type", payType);
        pingback.send2();
        PingbackBuilder.commonResultBuilder.buildPayClick(payType, bzid, "", "back", "", "", "").send();
    }


}
