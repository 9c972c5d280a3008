package com.iqiyi.basepay.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.basepay.core.PaymentReporter;
import com.iqiyi.basepay.log.LogUtils2;
import com.iqiyi.basepay.pingback.QosKeys;
import com.iqiyi.basepay.toast.ToastUtils2;

import app.media.data.model.bean.entity.MediaInfo;

/**
 * 收银台跳转入口类
 */
public class CashierJump {
    /**
     * Package prefixes that are joined with an activity name. The component uses the context's own
     * package name, so the class is resolved inside the current app.
     */
    private static final String VIP_CASHIER_PKG = "com.iqiyi.vipcashier.activity";
    private static final String COMMON_CASHIER_PKG = "com.iqiyi.commoncashier.activity";

    /**
     * 跳转自动续费收银台
     *
     */
    public static void toAutoRenewCashier(Context context, MediaInfo crossPayInfo) {
        LogUtils2.logDebug("paycashierjump", "toAutoRenew");
        PaymentReporter.report();
        String url = buildVipCashierUrl(crossPayInfo);
        // Request code -1 still goes through startActivityForResult for an Activity context, but a
        // negative code delivers no result back.
        startCashierActivity(VIP_CASHIER_PKG + ".PhonePayActivity", context, null, url, -1);
    }

    /**
     * 跳转通用收银台
     *
     */
    public static void toCommonCashier(Context context, MediaInfo crossPayInfo) {
        LogUtils2.logDebug("paycashierjump", "toCommonCashier");
        // Passes no fragment, so the start goes through the context.
        toCommonCashierWithFragment(context, null, crossPayInfo);
    }

    /**
     * 跳转到vip会员购买页
     *
     */
    public static void toVipCashier(Context context, MediaInfo crossPayInfo) {
        LogUtils2.logDebug("paycashierjump", "toVipCashier");
        PaymentReporter.report();
        String url = buildVipCashierUrl(crossPayInfo);
        // Same activity as the multi-member, single and upgrade entries; only the URL differs.
        startCashierActivity(VIP_CASHIER_PKG + ".SinglePayActivity", context, null, url, -1);

    }

    /**
     * 跳转多会员购买页
     *
     */
    public static void toMultiMemberCashier(Context context, MediaInfo crossPayInfo) {
        LogUtils2.logDebug("paycashierjump", "toMultiMember");
        PaymentReporter.report();
        String url = buildMultiMemberUrl(crossPayInfo);
        if (context == null) {
            context = AppGlobals.getInstance().appContext;
        }
        startCashierActivity(VIP_CASHIER_PKG + ".SinglePayActivity", context, null, url, -1);

    }

    /**
     * 单项购买
     *
     */
    public static void toSingleCashier(Context context, MediaInfo crossPayInfo) {
        LogUtils2.logDebug("paycashierjump", "toSingleCashier");
        PaymentReporter.report();
        if (context == null) {
            context = AppGlobals.getInstance().appContext;
        }
        String singleCashierUrl = buildSingleCashierUrl(crossPayInfo);
        // The request code is the count, clamped to 0 when negative: count 5 gives 5, count -3
        // gives 0. crossPayInfo must be non-null, since it is dereferenced here and in the URL
        // builder.
        int reqCode = crossPayInfo.getCount() >= 0 ? crossPayInfo.getCount() : 0;
        startCashierActivity(VIP_CASHIER_PKG + ".SinglePayActivity", context, null, singleCashierUrl, reqCode);

    }

    /**
     * 升级购买页
     */
    public static void toUpgradeSingleCashier(Context context, MediaInfo crossPayInfo) {
        LogUtils2.logDebug("paycashierjump", "toUpgradeSingleCashier");
        PaymentReporter.report();
        if (context == null) {
            context = AppGlobals.getInstance().appContext;
        }
        String singleCashierUrl = buildUpgradeSingleUrl(crossPayInfo);
        // Same request-code rule as toSingleCashier.
        int reqCode = crossPayInfo.getCount() >= 0 ? crossPayInfo.getCount() : 0;
        startCashierActivity(VIP_CASHIER_PKG + ".SinglePayActivity", context, null, singleCashierUrl, reqCode);
    }


    /**
     * 跳转到手机vip收银台
     */
    public static void toPhoneVipCashier(Context activityContext, MediaInfo payInfo) {
        // Logs the same tag text as toVipCashier but opens PhonePayActivity, like
        // toAutoRenewCashier.
        LogUtils2.logDebug("paycashierjump", "toVipCashier");
        PaymentReporter.report();
        String url = buildVipCashierUrl(payInfo);
        startCashierActivity(VIP_CASHIER_PKG + ".PhonePayActivity", activityContext, null, url, -1);

    }

    /**
     * vip会员购买结果页
     */
    public static void toVipPayResultPage(Context context, MediaInfo payInfo) {
        LogUtils2.logDebug("paycashierjump", "toVipPayResultPage");
        PaymentReporter.report();
        String url = buildVipResultUrl(payInfo);
        // The result page reuses PhonePayActivity; only the URL's order code and flags set it
        // apart.
        startCashierActivity(VIP_CASHIER_PKG + ".PhonePayActivity", context, null, url, -1);

    }

    /**
     * 单项购买的scheme url
     *
     * @param crossPayInfo
     */
    public static String buildSingleCashierUrl(MediaInfo crossPayInfo) {
        // Values are URL-encoded. A null getter result appears as the text "null".
        return "qypay://payment/order?pid=" + encodeValue(crossPayInfo.getPlatform()) +
                "&aid=" + encodeValue(crossPayInfo.getExtra()) +
                "&fr=" + encodeValue(crossPayInfo.getLink()) +
                "&fc=" + encodeValue(crossPayInfo.getImage()) +
                "&partner=" + encodeValue(crossPayInfo.getPublishTime()) +
                "&fromtype=" + crossPayInfo.getCount() +
                "&diy_tag=" + getDiyTag() +
                "&singleCashierType=" + encodeValue(crossPayInfo.getCover());
    }

    /**
     * 跳转到通用收银台
     *
     * @param fragment      可以传已有的Fragment作为跳转容器
     * @param activityContext 要跳转的Context
     * @param crossPayInfo  跳转参数
     */
    public static void toCommonCashierWithFragment(Context activityContext, Fragment fragment, MediaInfo crossPayInfo) {
        LogUtils2.logDebug("paycashierjump", "toCommonCashier");
        PaymentReporter.report();
        if (activityContext == null) {
            activityContext = AppGlobals.getInstance().appContext;
        }
        // Requires a non-empty partner taken from getPublishTime. A null or empty value, or the
        // text "null", shows a toast instead of opening anything.
        if (!CommonUtils.isEmpty(crossPayInfo.getPublishTime())) {
            String url = buildCommonCashierUrl(crossPayInfo);
            int reqCode = crossPayInfo.getCount() >= 0 ? crossPayInfo.getCount() : 0;
            startCashierActivity(COMMON_CASHIER_PKG + ".QYCommonPayActivity", activityContext, fragment, url, reqCode);
        } else {
            // If the AppGlobals context is also null, showToast returns without showing anything.
            ToastUtils2.showToast(activityContext, "请检查输入参数是否正常");
        }

    }

    /**
     * 通用收银台的scheme url
     *
     * @param crossPayInfo
     */
    public static String buildCommonCashierUrl(MediaInfo crossPayInfo) {
        // Same encoding as the single cashier builder.
        return "qypay://payment/order?partner_order_no=" + encodeValue(crossPayInfo.getDuration()) +
                "&partner=" + encodeValue(crossPayInfo.getPublishTime()) +
                "&fromtype=" + crossPayInfo.getCount() +
                "&needRechargeQD=" + encodeValue(crossPayInfo.getBadge()) +
                "&rpage=" + encodeValue(crossPayInfo.getLevel()) +
                "&block=" + encodeValue(crossPayInfo.getRank()) +
                "&rseat=" + encodeValue(crossPayInfo.getNote()) +
                "&cashierType=" + encodeValue(crossPayInfo.getSubtitle()) +
                "&diy_tag=" + getDiyTag() +
                "&isSupportDarkMode=" + encodeValue(crossPayInfo.getPosition());
    }

    /**
     * 支付结果页面的scheme url
     *
     * @param crossPayInfo
     */
    public static String buildVipResultUrl(MediaInfo crossPayInfo) {
        // Example: code "A 1" encodes to orderCode=A%201, and a null sort becomes isShowPop=null.
        return "qypay://payment/order?orderCode=" + encodeValue(crossPayInfo.getCode()) +
                "&isShowPop=" + encodeValue(crossPayInfo.getSort()) +
                "&diy_tag=" + getDiyTag()+
                "&isToResultPage=" + encodeValue(crossPayInfo.getSortOrder());
    }

    /**
     * 升级购买页面的scheme url
     *
     * @param crossPayInfo
     */
    public static String buildUpgradeSingleUrl(MediaInfo crossPayInfo) {
        // fromtype is the raw int count and is not encoded.
        return "qypay://payment/order?moviePid=" + encodeValue(crossPayInfo.getKey()) +
                "&viptype=" + encodeValue(crossPayInfo.getVersion()) +
                "&from=" + encodeValue(crossPayInfo.getSize()) +
                "&supportVipDiscount=" + encodeValue(crossPayInfo.getFlag()) +
                "&fc=" + encodeValue(crossPayInfo.getImage()) +
                "&fv=" + encodeValue(crossPayInfo.getLabel()) +
                "&aid=" + encodeValue(crossPayInfo.getExtra()) +
                "&orderCode=" + encodeValue(crossPayInfo.getCode()) +
                "&fromtype=" + crossPayInfo.getCount() +
                "&diy_tag=" + getDiyTag() +
                "&upgradeSingleCashierType=" + encodeValue(crossPayInfo.getDescription());
    }

    /**
     * 多会员页面的scheme url
     *
     * @param crossPayInfo
     */
    public static String buildMultiMemberUrl(MediaInfo crossPayInfo) {
        // The smallest URL: page type, VIP type, tag and source only.
        return "qypay://payment/order?pageType=" + encodeValue(crossPayInfo.getAuthor()) +
                "&viptype=" + encodeValue(crossPayInfo.getVersion()) +
                "&diy_tag=" + getDiyTag() +
                "&from=" + encodeValue(crossPayInfo.getSize());
    }


    /**
     * 启动收银台页面
     *
     * @param className       收银台具体页面类名
     * @param activityContext 启动容器，为空时使用全局Context
     * @param url             收银台scheme url
     * @param requestCode     启动requestCode
     */
    private static void startCashierActivity(String className, Context activityContext, Fragment fragment, String url, int requestCode) {
        // A null context falls back to the app context. If that is also null, the call does
        // nothing.
        if (activityContext == null) {
            activityContext = AppGlobals.getInstance().appContext;
        }
        if (activityContext != null) {
            Intent payIntent = new Intent();
            // Explicit component: the package is the context's own, so className must name an
            // activity in this app.
            payIntent.setComponent(new ComponentName(activityContext.getPackageName(), className));
            payIntent.setData(Uri.parse(url));
            // An Activity context starts for result so requestCode comes back to the caller, or to
            // the fragment when one is given. A fragment passed with a non-Activity context is
            // ignored.
            if (activityContext instanceof Activity) {
                if (fragment != null) {
                    fragment.startActivityForResult(payIntent, requestCode);
                } else {
                    ((Activity) activityContext).startActivityForResult(payIntent, requestCode);
                }
            } else {
                // Needed when starting from a non-Activity context such as the application
                // context.
                payIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activityContext.startActivity(payIntent);
            }
        }
    }

    /**
     * 通用vip收银台
     *
     * @param crossPayInfo
     */
    public static String buildVipCashierUrl(MediaInfo crossPayInfo) {
        // The VIP cashier URL shared by the auto-renew, VIP and phone-VIP entries. Every value
        // except diy_tag is encoded.
        return "qypay://payment/order?pid=" + encodeValue(crossPayInfo.getPlatform()) +
                "&aid=" + encodeValue(crossPayInfo.getExtra()) +
                "&fr=" + encodeValue(crossPayInfo.getLink()) +
                "&fc=" + encodeValue(crossPayInfo.getImage()) +
                "&fv=" + encodeValue(crossPayInfo.getLabel()) +
                "&test=" + encodeValue(crossPayInfo.getImageUrl()) +
                "&expCard=" + encodeValue(crossPayInfo.getStatus()) +
                "&vipCashierType=" + encodeValue(crossPayInfo.getTitle()) +
                "&autorenewtype=" + encodeValue(crossPayInfo.getCategory()) +
                "&amount=" + encodeValue(crossPayInfo.getKind()) +
                "&vippayautorenew=" + encodeValue(crossPayInfo.getRegion()) +
                "&rseat=" + encodeValue(crossPayInfo.getNote()) +
                "&rpage=" + encodeValue(crossPayInfo.getLevel()) +
                "&diy_tag=" + getDiyTag() +
                "&hideCancel=" + encodeValue(crossPayInfo.getRatio()) +
                "&appoint=" + encodeValue(crossPayInfo.getType());
    }

    /**
     * Encodes a query value; a null value appears as the text "null".
     */
    private static String encodeValue(Object value) {
        // Accepts any type through String.valueOf, then percent-encodes reserved characters, e.g.
        // "a&b" becomes a%26b.
        return Uri.encode(String.valueOf(value));
    }

    /**
     * 获取通用自定义Tag
     */
    private static String getDiyTag() {
        // Called once per URL build; its result is appended without encoding.
        return QosKeys.generateTag();
    }



}
