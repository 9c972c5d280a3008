/*
 * Routes a registered JSON link to a payment screen. handleUrl parses the string with
 * PayRegisteredUtils.parseUrl. Links whose biz_id is "101" and whose biz_plugin is "qiyipay" are
 * dispatched here by biz_sub_id; all others go to PayBaseInfoUtils.toRegisterPage with the raw
 * string. Each open method reads the query-style inner biz_params through getUrlParam, copies
 * selected keys into a MediaInfo builder, and hands the result to one CashierJump entry point. The
 * object holds no state, and its single instance is created on the first getInstance call.
 */
package com.iqiyi.basepay.register;

import android.content.Context;

import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.log.LogUtils2;
import com.iqiyi.basepay.utils.CashierJump;
import com.iqiyi.basepay.utils.CommonUtils;

import app.media.data.model.bean.entity.MediaInfo;

public class PayRegisteredTask {
    /**
     * Private, so that getInstance is the only way to obtain the object.
     */
    private PayRegisteredTask() {
    }

    /**
     * The JVM initialises this class once, on first access to instance, and serialises that
     * initialisation, so no locking is needed to create the single object.
     */
    public static class InstanceHolder {
        public final static PayRegisteredTask instance = new PayRegisteredTask();
    }

    public static PayRegisteredTask getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Empty input and unparseable JSON both end with a log line and no navigation. parseUrl also
     * returns null when the inner biz_params object is missing.
     */
    public void handleUrl(Context context, String url) {
        if (CommonUtils.isEmpty(url)) {
            LogUtils2.logInfo("PayRegisteredTask", "registered url is null");
            return;
        }

        PayRegisteredUtils.RegisteredUrl urlRegistered = PayRegisteredUtils.parseUrl(url);
        if (urlRegistered == null) {
            LogUtils2.logInfo("PayRegisteredTask", "registered url parse error");
            return;
        }
        // Read before the branch because the fallback path passes it on.
        String bizPlugin = PayRegisteredUtils.getBizPlugin(urlRegistered);
        // Example: {"biz_id":"101","biz_plugin":"qiyipay","biz_params":{"biz_sub_id":"4"}} takes
        // the first branch, while biz_id "102" or any other plugin goes to the host register page.
        // Putting the literals on the left keeps a null field from throwing.
        if ("101".equals(PayRegisteredUtils.getBizId(urlRegistered)) &&
                "qiyipay".equals(bizPlugin)) {
            dispatchBiz(context, urlRegistered);
        } else {
            PayBaseInfoUtils.toRegisterPage(context, url, bizPlugin);
        }
    }

    /**
     * A null context is replaced with the app-wide context from AppGlobals, so the CashierJump
     * calls receive that context whenever it is set.
     */
    private void dispatchBiz(Context context, PayRegisteredUtils.RegisteredUrl urlRegistered) {
        if (context == null) {
            context = AppGlobals.getInstance().context;
        }
        // route by biz_sub_id to the matching cashier page
        switch (PayRegisteredUtils.getBizSubId(urlRegistered)) {
            case "1":
                openVipCashierCode(context, urlRegistered);
                break;
            case "4":
                openSingleCashier(context, urlRegistered);
                break;
            case "6":
                openAutoRenew(context, urlRegistered);
                break;
            case "10":
                openOrderResult(context, urlRegistered);
                break;
            // Reaches the same common cashier as "4", but also carries partner_order_no and leaves
            // out needRechargeQD.
            case "3":
                handleCashier(context, urlRegistered);
                break;
            case "11":
                openUpgrade(context, urlRegistered);
                break;
            case "14":
                openPageType(context, urlRegistered);
                break;
            // A recognised value that leads nowhere; keeping this case stops it from being logged
            // as invalid.
            case "13":
                handleNoop(context, urlRegistered);
                break;
            case "12":
                openUpgradeOrder(context, urlRegistered);
                break;
            case "16":
                openVipPage(context, urlRegistered);
                break;
            case "2":
                openSingleChannel(context, urlRegistered);
                break;
            default:
                // Any unlisted value, such as "5", ends here with only a log line. An absent
                // biz_sub_id arrives from optString as an empty string and also lands here.
                LogUtils2.logInfo("PayRegisteredTask", "bizSubId无效！");
                break;
        }
    }

    /**
     * Query keys go into builder fields with different names, for example fc into image and
     * couponCode into status. A missing key gives an empty string from getUrlParam, so every with
     * call receives "" instead of being skipped. Example: inner biz_params "albumId=123&fr=a%20b"
     * sets extra to "123" and link to "a b".
     */
    private void openVipCashierCode(Context context, PayRegisteredUtils.RegisteredUrl urlRegistered) {
        String data = PayRegisteredUtils.getBizParams(urlRegistered);
        MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder();
        builder.withSource(PayRegisteredUtils.getUrlParam(data, "packageName"));
        builder.withTitle(PayRegisteredUtils.getUrlParam(data, "vipCashierType"));
        builder.withExtra(PayRegisteredUtils.getUrlParam(data, "albumId"));
        builder.withLink(PayRegisteredUtils.getUrlParam(data, "fr"));
        builder.withImage(PayRegisteredUtils.getUrlParam(data, "fc"));
        builder.withLabel(PayRegisteredUtils.getUrlParam(data, "fv"));
        builder.withImageUrl(PayRegisteredUtils.getUrlParam(data, "test"));
        builder.withStatus(PayRegisteredUtils.getUrlParam(data, "couponCode"));
        builder.withKind(PayRegisteredUtils.getUrlParam(data, "amount"));
        builder.withRegion(PayRegisteredUtils.getUrlParam(data, "vipPayAutoRenew"));
        builder.withType(PayRegisteredUtils.getUrlParam(data, "appoint"));
        CashierJump.toPhoneVipCashier(context, builder.build());
    }

    /**
     * Uses the same key-to-field mapping as openVipCashierCode minus packageName, couponCode and
     * appoint, and opens toVipCashier instead of toPhoneVipCashier.
     */
    private void openVipPage(Context context, PayRegisteredUtils.RegisteredUrl urlRegistered) {
        String data = PayRegisteredUtils.getBizParams(urlRegistered);
        MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder();
        builder.withTitle(PayRegisteredUtils.getUrlParam(data, "vipCashierType"));
        builder.withExtra(PayRegisteredUtils.getUrlParam(data, "albumId"));
        builder.withLink(PayRegisteredUtils.getUrlParam(data, "fr"));
        builder.withImage(PayRegisteredUtils.getUrlParam(data, "fc"));
        builder.withLabel(PayRegisteredUtils.getUrlParam(data, "fv"));
        builder.withImageUrl(PayRegisteredUtils.getUrlParam(data, "test"));
        builder.withKind(PayRegisteredUtils.getUrlParam(data, "amount"));
        builder.withRegion(PayRegisteredUtils.getUrlParam(data, "vipPayAutoRenew"));
        CashierJump.toVipCashier(context, builder.build());
    }

    /**
     * Passes null as the second argument to toCommonCashierWithFragment. handleCashier writes
     * partner, commonCashierType, rpage, rseat, block and isSupportDarkMode into the same fields
     * from the same keys.
     */
    private void openSingleCashier(Context context, PayRegisteredUtils.RegisteredUrl urlRegistered) {
        String data = PayRegisteredUtils.getBizParams(urlRegistered);
        MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder();
        builder.withPublishTime(PayRegisteredUtils.getUrlParam(data, "partner"));
        builder.withSubtitle(PayRegisteredUtils.getUrlParam(data, "commonCashierType"));
        builder.withBadge(PayRegisteredUtils.getUrlParam(data, "needRechargeQD"));
        builder.withLevel(PayRegisteredUtils.getUrlParam(data, "rpage"));
        builder.withNote(PayRegisteredUtils.getUrlParam(data, "rseat"));
        builder.withRank(PayRegisteredUtils.getUrlParam(data, "block"));
        builder.withPosition(PayRegisteredUtils.getUrlParam(data, "isSupportDarkMode"));
        CashierJump.toCommonCashierWithFragment(context, null, builder.build());
    }


    /**
     * packageName, albumId, fr and fc go into the same builder fields as in the VIP cashier
     * mapping; singleCashierType and pid are specific to this page.
     */
    private void openSingleChannel(Context context, PayRegisteredUtils.RegisteredUrl urlRegistered) {
        String data = PayRegisteredUtils.getBizParams(urlRegistered);
        MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder();
        builder.withSource(PayRegisteredUtils.getUrlParam(data, "packageName"));
        builder.withCover(PayRegisteredUtils.getUrlParam(data, "singleCashierType"));
        builder.withPlatform(PayRegisteredUtils.getUrlParam(data, "pid"));
        builder.withExtra(PayRegisteredUtils.getUrlParam(data, "albumId"));
        builder.withLink(PayRegisteredUtils.getUrlParam(data, "fr"));
        builder.withImage(PayRegisteredUtils.getUrlParam(data, "fc"));

        CashierJump.toSingleCashier(context, builder.build());
    }

    /**
     * from and viptype go into size and version; openPageType reuses this pair of mappings.
     */
    private void openUpgrade(Context context, PayRegisteredUtils.RegisteredUrl urlRegistered) {
        String data = PayRegisteredUtils.getBizParams(urlRegistered);
        MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder();
        builder.withDescription(PayRegisteredUtils.getUrlParam(data, "upgradeSingleCashierType"));
        builder.withKey(PayRegisteredUtils.getUrlParam(data, "moviePid"));
        builder.withVersion(PayRegisteredUtils.getUrlParam(data, "viptype"));
        builder.withImage(PayRegisteredUtils.getUrlParam(data, "fc"));
        builder.withLabel(PayRegisteredUtils.getUrlParam(data, "fv"));
        builder.withExtra(PayRegisteredUtils.getUrlParam(data, "albumId"));
        builder.withSize(PayRegisteredUtils.getUrlParam(data, "from"));
        builder.withFlag(PayRegisteredUtils.getUrlParam(data, "supportVipDiscount"));
        CashierJump.toUpgradeSingleCashier(context, builder.build());
    }

    /**
     * Reaches the same upgrade cashier as openUpgrade, but sets only the cashier type and
     * orderCode; moviePid, viptype and the other upgrade keys are never written.
     */
    private void openUpgradeOrder(Context context, PayRegisteredUtils.RegisteredUrl urlRegistered) {
        String data = PayRegisteredUtils.getBizParams(urlRegistered);
        MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder();
        builder.withDescription(PayRegisteredUtils.getUrlParam(data, "upgradeSingleCashierType"));
        builder.withCode(PayRegisteredUtils.getUrlParam(data, "orderCode"));
        CashierJump.toUpgradeSingleCashier(context, builder.build());
    }


    /**
     * Only two keys are read, and their text is stored unparsed; for example, "hideCancel=1" puts
     * "1" into the ratio field.
     */
    private void openAutoRenew(Context context, PayRegisteredUtils.RegisteredUrl urlRegistered) {
        String data = PayRegisteredUtils.getBizParams(urlRegistered);
        MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder();
        builder.withCategory(PayRegisteredUtils.getUrlParam(data, "autorenewtype"));
        builder.withRatio(PayRegisteredUtils.getUrlParam(data, "hideCancel"));

        CashierJump.toAutoRenewCashier(context, builder.build());
    }

    /**
     * orderCode goes into the same code field that openUpgradeOrder uses. isShowPop and
     * isToResultPage are passed as raw strings, with no boolean parsing here.
     */
    private void openOrderResult(Context context, PayRegisteredUtils.RegisteredUrl urlRegistered) {
        String data = PayRegisteredUtils.getBizParams(urlRegistered);
        MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder();
        builder.withCode(PayRegisteredUtils.getUrlParam(data, "orderCode"));
        builder.withSort(PayRegisteredUtils.getUrlParam(data, "isShowPop"));
        builder.withSortOrder(PayRegisteredUtils.getUrlParam(data, "isToResultPage"));
        CashierJump.toVipPayResultPage(context, builder.build());
    }

    private void handleCashier(Context context, PayRegisteredUtils.RegisteredUrl urlRegistered) {
        String data = PayRegisteredUtils.getBizParams(urlRegistered);
        MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder();
        builder.withDuration(PayRegisteredUtils.getUrlParam(data, "partner_order_no"));
        builder.withPublishTime(PayRegisteredUtils.getUrlParam(data, "partner"));
        builder.withSubtitle(PayRegisteredUtils.getUrlParam(data, "commonCashierType"));
        builder.withLevel(PayRegisteredUtils.getUrlParam(data, "rpage"));
        builder.withNote(PayRegisteredUtils.getUrlParam(data, "rseat"));
        builder.withRank(PayRegisteredUtils.getUrlParam(data, "block"));
        builder.withPosition(PayRegisteredUtils.getUrlParam(data, "isSupportDarkMode"));

        CashierJump.toCommonCashierWithFragment(context, null, builder.build());
    }

    /**
     * Shares the from-to-size and viptype-to-version mapping with openUpgrade; pageType is the
     * only key specific to this page.
     */
    private void openPageType(Context context, PayRegisteredUtils.RegisteredUrl urlRegistered) {
        String data = PayRegisteredUtils.getBizParams(urlRegistered);
        MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder();
        builder.withAuthor(PayRegisteredUtils.getUrlParam(data, "pageType"));
        builder.withSize(PayRegisteredUtils.getUrlParam(data, "from"));
        builder.withVersion(PayRegisteredUtils.getUrlParam(data, "viptype"));

        CashierJump.toMultiMemberCashier(context, builder.build());
    }

    private void handleNoop(Context context, PayRegisteredUtils.RegisteredUrl urlRegistered) {
        // do nothing
    }
}
