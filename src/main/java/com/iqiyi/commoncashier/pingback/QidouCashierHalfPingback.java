/*
 * Records analytics events for the Qidou half-screen cashier, its pay type list and its
 * half-screen result page. Unlike the other cashier classes, each method sends only the builder
 * event, with no altActPingback event. The events go through three builders whose pages come from
 * the fields below, and PingbackBuilder supplies rpage, business and bstp.
 */
package com.iqiyi.commoncashier.pingback;

public class QidouCashierHalfPingback {

    /**
     * These strings are read when PingbackBuilder creates qidouHalfBuilder,
     * qidouPaytypeListBuilder and qidouHalfResultBuilder. Changing them after that does not change
     * those builders' rpage.
     */
    public static String halfPage = "qidou_cashier_half";
    public static String paytypeListPage = "qidou_cashier_paytypelist";
    public static String halfResultPage = "qidou_cashier_half_result";

    public static void sendHalfGoPay(String payType, String payTypeList, String bizType) {
        PingbackBuilder.qidouHalfBuilder.buildPayClick(payType, bizType, "go_pay", "go_pay", payTypeList, "", "").send();
    }

    /**
     * Sent as a result-type event (t 22) carrying the pay type and list, rather than as a click.
     */
    public static void sendHalfPayType(String payType, String payTypeList, String bizType) {
        PingbackBuilder.qidouHalfBuilder.buildPayResult(payType, bizType, "", "", payTypeList).send();
    }

    public static void sendHalfChangePayType(String bizType) {
        PingbackBuilder.qidouHalfBuilder.buildPayClick("", bizType, "pay_type", "change_paytype", "", "", "").send();
    }

    public static void sendHalfDuration(String duration, String bizType) {
        PingbackBuilder.qidouHalfBuilder.buildPayDuration(duration, bizType, "").send();
    }

    public static void sendHalfProductDisplay(String rseat, String bizType) {
        PingbackBuilder.qidouHalfBuilder.buildPayClick("", bizType, "product_display", rseat, "", "", "").send();
    }

    /**
     * Goes to the pay type list page as a result-type event, with only pay_biz and p_paytypelist
     * filled.
     */
    public static void sendPayTypeListContinue(String payTypeList, String bizType) {
        PingbackBuilder.qidouPaytypeListBuilder.buildPayResult("", bizType, "", "", payTypeList).send();
    }

    public static void sendHalfResultEvent(String payType, String duration, String bizType) {
        PingbackBuilder.qidouHalfResultBuilder.buildPayDuration(duration, bizType, payType).send();
    }

    public static void sendPayTypeListPayType(String payType, String bizType) {
        PingbackBuilder.qidouPaytypeListBuilder.buildPayClick("", bizType, "pay_type", payType, "", "", "").send();
    }

    public static void sendHalfBack(String rseat, String bizType) {
        PingbackBuilder.qidouHalfBuilder.buildPayClick("", bizType, "back", "back", "", "", "").send();
    }

    /**
     * orderCode is sent as stat on the half-screen result page.
     */
    public static void sendHalfResultClick(String payType, String orderCode, String bizType) {
        PingbackBuilder.qidouHalfResultBuilder.buildPayResult(payType, bizType, orderCode, "", "").send();
    }

    /**
     * The show and click of the full-success button share the block "cashier_fullsuccess_button".
     * The show is a block event (t 21) with an empty pay_id; the click adds rseat
     * "cashier_fullsuccess_button1".
     */
    public static void sendHalfResultFullSuccessShow(String bizType) {
        PingbackBuilder.qidouHalfResultBuilder.buildPayBlock(bizType, "cashier_fullsuccess_button", "").send();
    }

    public static void sendHalfResultFullSuccessClick(String bizType) {
        PingbackBuilder.qidouHalfResultBuilder.buildPayClick("", bizType, "cashier_fullsuccess_button", "cashier_fullsuccess_button1", "", "", "").send();
    }

    /**
     * orderCode fills the click's stat slot, so finish clicks carry it as stat, just as
     * sendHalfResultClick does through buildPayResult.
     */
    public static void sendHalfResultFinish(String payType, String orderCode, String bizType) {
        PingbackBuilder.qidouHalfResultBuilder.buildPayClick(payType, bizType, "finish", "finish", "", orderCode, "").send();
    }

}
