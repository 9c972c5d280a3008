/*
 * Routes navigation requests to app screens, React Native pages, web views, external apps or host
 * callbacks, based on a Target carrying a numeric business id and optional biz params.
 * parseTarget(Context, Target, callback) parses the id and hands the target to one handler. Most
 * handlers copy biz-param fields into a Bundle under keys the destination reads, then launch
 * through ActivityRouter. The String-URL overloads pull a JSON "target" query parameter,
 * deserialize it with Gson and feed the same switch. parseTargeOnOverrideUrlLoading sorts URLs met
 * inside a web page into target links, the second pattern's links, or non-web schemes handed to
 * other apps. No per-call state is kept: the single instance holds no fields.
 */
package com.iqiyi.mall.common.bean;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.rn.RNConfig;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.AppUtils;
import com.iqiyi.mall.common.util.LogUtils;
import com.iqiyi.mall.common.util.NumberUtils;
import com.iqiyi.mall.common.util.StringUtils;
import com.iqiyi.mall.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Holds only static configuration and stateless handler methods, so the one shared instance can be
 * used from any caller without setup beyond the static initializer.
 */
public class TargetParser {
    /**
     * Anchored at both ends, so a URL matches only when its whole text is the fixed scheme, host
     * and path followed by "?target=". The target parameter must come first in the query. Anything
     * may follow it, and the parameter itself is read later by parseTarget(Context, String,
     * callback).
     */
    public static Pattern urlMatch = Pattern.compile("^imall://app\\.example/fanfan\\?target=.*$");
    /**
     * Matches any URL with this exact scheme, host and path plus a non-empty query start. Such
     * URLs go to parseIqiyiH5Protocol instead of the target switch.
     */
    public static Pattern iqiyiH5UrlMatch = Pattern.compile("^shop-h5://mobile/h5_main_site/security\\?.*$");
    /**
     * Schemes the web view is left to load itself. Any other scheme is offered to outside apps in
     * parseTargeOnOverrideUrlLoading. It is filled by the static block below.
     */
    protected static List<String> browserList;

    /**
     * Lazy holder idiom: the JVM creates INSTANCE only when the holder class is first touched, and
     * class initialization guarantees a single, fully built instance even under concurrent first
     * calls.
     */
    public static final TargetParser getInstance() {
        return TargetJumperHolder.INSTANCE;
    }

    private static class TargetJumperHolder {
        private static final TargetParser INSTANCE = new TargetParser();
    }

    private TargetParser() {

    }

    /**
     * Biz id 1 opens the main activity route with no extras. Biz id 5 below uses the same route
     * plus the argument "1".
     */
    private void onTarget_1_Homepage(Context context, Target target) {
        ActivityRouter.launchActivity(context, "/app/ACTIVITY_MAIN");
    }

    private void onTarget_2_goback_lastPage(Context context, Target target) {
    }

    private void onTarget_3_mainpage_minetab(Context context, Target target) {
    }

    private void onTarget_4_maintab(Context context, Target target) {
    }

    private void onTarget_5_timeline(Context context, Target target) {
        ActivityRouter.launchActivity(context, "/app/ACTIVITY_MAIN", "1");
    }

    private void onTarget_101_addscheduledpage(Context context, Target target) {
        ActivityRouter.launchActivity(context, "/app/ACTIVITY_ADD_ROUTE");
    }

    /**
     * The handlers for ids 102 to 108 return without launching when biz params are absent.
     * parseTarget still reports true for them.
     */
    private void onTarget_102_prizebrowsepage(Context context, Target target) {
        if (target.getBizParams() == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putString("KEY_SCHEDULE_ID", target.getBizParams().getScheduleId());
        bundle.putString("KEY_CONTENT_ID", target.getBizParams().getContentId());
        ActivityRouter.launchActivity(context, "/app/ACTIVITY_PRIZE_BROWSE", "", bundle);
    }

    private void onTarget_103_contentbrowsepage(Context context, Target target) {
        if (target.getBizParams() == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putString("KEY_SCHEDULE_ID", target.getBizParams().getScheduleId());
        bundle.putString("KEY_CONTENT_ID", target.getBizParams().getContentId());
        bundle.putString("KEY_CONTENT_BROWSE_ORDER", target.getBizParams().getOrder());
        bundle.putString("KEY_COMMENT_ID", target.getBizParams().getCommentId());
        ActivityRouter.launchActivity(context, "/app/ACTIVITY_CONTENT_BROWSE", "", bundle);
    }

    private void onTarget_104_schedulbrowsepage(Context context, Target target) {
        if (target.getBizParams() == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putString("KEY_SCHEDULE_ID", target.getBizParams().getScheduleId());
        ActivityRouter.launchActivity(context, "/app/ACTIVITY_SCHEDULE_DETAIL", "", bundle);
    }

    private void onTarget_105_productdetailpage(Context context, Target target) {
        if (target.getBizParams() == null)
            return;

        // An empty item id is logged and dropped, so the product page is never opened without the
        // only key it is given.
        if (StringUtils.isEmpty(target.getBizParams().getItem())) {
            LogUtils.DebugTick("Invalid Tagert Param");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("KEY_ITEM_ID", target.getBizParams().getItem());
        ActivityRouter.launchActivity(context, "/iqmall/IQMALL_PRODUCT_DETAIL_ACTIVITY", null, bundle);
    }

    /**
     * Ids 106, 107 and 108 each need one specific id. A null or empty value (TextUtils.isEmpty
     * covers both) stops the launch. Note that id 108 stores its value under a lower-case key,
     * unlike the other two.
     */
    private void onTarget_106_ippoolpage(Context context, Target target) {
        if (target.getBizParams() == null)
            return;

        if (TextUtils.isEmpty(target.getBizParams().getCardId())) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("KEY_CARD_ID", target.getBizParams().getCardId());
        ActivityRouter.launchActivity(context, "/app/ACTIVITY_IP_POOL", bundle);
    }

    private void onTarget_107_ipdetailpage(Context context, Target target) {
        if (target.getBizParams() == null)
            return;

        if (TextUtils.isEmpty(target.getBizParams().getIpId())) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("KEY_IP_ID", target.getBizParams().getIpId());
        ActivityRouter.launchActivity(context, "/app/ACTIVITY_IP_GOODS_POOL", bundle);
    }

    private void onTarget_108_stargoodspoolpage(Context context, Target target) {
        if (target.getBizParams() == null)
            return;

        if (TextUtils.isEmpty(target.getBizParams().getStarId())) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("key_star_id", target.getBizParams().getStarId());
        ActivityRouter.launchActivity(context, "/app/ACTIVITY_STAR_GOODS_POOL", bundle);
    }

    /**
     * Ids 109 and 110 always launch, even without biz params. The Bundle is then empty and the
     * destination gets no title or url.
     */
    private void onTarget_109_designer_apply(Context context, Target target) {
        Bundle bundle = new Bundle();

        if (target.getBizParams() != null) {
            bundle.putString("title", target.getBizParams().getTitle());
            bundle.putString("url", target.getBizParams().getUrl());
        }

        ActivityRouter.launchActivity(context, "/app/ACTIVITY_DESIGER_AUTH_EXPLAIN", bundle);
    }

    private void onTarget_110_fansstation_apply(Context context, Target target) {
        Bundle bundle = new Bundle();

        if (target.getBizParams() != null) {
            bundle.putString("title", target.getBizParams().getTitle());
            bundle.putString("url", target.getBizParams().getUrl());
        }

        ActivityRouter.launchActivity(context, "/app/ACTIVITY_AUTH_EXPLAIN", bundle);
    }

    /**
     * Without biz params the address list still opens, with selectedId "0" as its only key. With
     * biz params, selectedId, pageKey and pkgId are copied as given, nulls included.
     */
    private void onTarget_111_launch_address_page(Context context, Target target) {
        Bundle bundle = new Bundle();
        if (target.getBizParams() != null) {
            bundle.putString("selectedId", target.getBizParams().getSelectedId());
            bundle.putString("pageKey", target.getBizParams().getPageKey());
            bundle.putString("pkgId", target.getBizParams().getPkgId());
        } else {
            bundle.putString("selectedId", "0");
        }
        ActivityRouter.startRNActivity(context, RNConfig.AddressList, bundle);
    }

    /**
     * Ids 112 and 113 open the same React Native AddressDetail page. The fixed editType ("edit"
     * here, "new" in 113) is the only thing telling that page which mode to use, so it is set
     * whether or not biz params exist.
     */
    private void onTarget_112_launch_address_edit_page(Context context, Target target) {
        Bundle bundle = new Bundle();
        if (target.getBizParams() != null) {
            bundle.putString("addressItem", target.getBizParams().getAddressItem());
            bundle.putString("pageKey", target.getBizParams().getPageKey());
            bundle.putString("pkgId", target.getBizParams().getPkgId());
        }
        bundle.putString("editType", "edit");
        ActivityRouter.startRNActivity(context, RNConfig.AddressDetail, bundle);
    }

    /**
     * addressLength comes from the params' num field, or "0" when there are no biz params.
     */
    private void onTarget_113_launch_address_create_page(Context context, Target target) {
        Bundle bundle = new Bundle();
        if (target.getBizParams() != null) {
            bundle.putString("addressLength", target.getBizParams().getNum());
            bundle.putString("pageKey", target.getBizParams().getPageKey());
            bundle.putString("pkgId", target.getBizParams().getPkgId());
        } else {
            bundle.putString("addressLength", "0");
        }
        bundle.putString("editType", "new");
        ActivityRouter.startRNActivity(context, RNConfig.AddressDetail, bundle);
    }

    /**
     * The sku, coupon, address and source values are read as public fields of the biz params,
     * while pageKey goes through its getter. All are copied even when null.
     */
    private void onTarget_114_launch_coupon_page(Context context, Target target) {
        Bundle bundle = new Bundle();
        if (target.getBizParams() != null) {
            bundle.putString("sku", target.getBizParams().sku);
            bundle.putString("shopCouponIds", target.getBizParams().shopCouponIds);
            bundle.putString("platCouponId", target.getBizParams().platCouponId);
            bundle.putString("addressId", target.getBizParams().addressId);
            bundle.putString("source", target.getBizParams().source);
            bundle.putString("pageKey", target.getBizParams().getPageKey());
        }
        ActivityRouter.startRNActivity(context, RNConfig.CouponSelectView, bundle);
    }

    /**
     * When biz params are missing, isNewInvoice defaults to "1". Otherwise the given value is
     * passed unchanged.
     */
    private void onTarget_115_launch_invoice_page(Context context, Target target) {
        Bundle bundle = new Bundle();
        if (target.getBizParams() != null) {
            bundle.putString("isNewInvoice", target.getBizParams().getIsNewInvoice());
            bundle.putString("pageKey", target.getBizParams().getPageKey());
        } else {
            bundle.putString("isNewInvoice", "1");
        }
        ActivityRouter.startRNActivity(context, RNConfig.InvoicePage, bundle);
    }

    private void onTarget_117_launch_presellagereement_page(Context context, Target target) {
        ActivityRouter.startRNActivity(context, RNConfig.NOROrderConfirmationPresellAgreementPage, null);
    }

    private void onTarget_118_launch_payresult_page(Context context, Target target) {
        if (target.getBizParams() == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putString("payResult", target.getBizParams().getPayResult());
        bundle.putString("pids", target.getBizParams().getPids());
        bundle.putString("source", target.getBizParams().getSource());
        ActivityRouter.startRNActivity(context, RNConfig.PayResultPage, bundle);
    }

    /**
     * Serves both id 116 and id 10015. The items, packageId and source fields are optional, but
     * innerpath and the two installment keys are always written. So an order opened this way
     * always has isInstallmentOrder "0" and an empty selectedInstallmentId.
     */
    private void onTarget_10015_launch_order_confirm_page(Context context, Target target) {
        Bundle bundle = new Bundle();
        if (target.getBizParams() != null) {
            bundle.putString("source", target.getBizParams().getSource());
            bundle.putString("items", target.getBizParams().getItems());
            bundle.putString("packageId", target.getBizParams().getPackageId());
        }
        // innerpath is read from the shared AppConfig at launch time, not from the target.
        bundle.putString("innerpath", AppConfig.getInstance().getInnerPath());
        bundle.putString("isInstallmentOrder", "0");
        bundle.putString("selectedInstallmentId", "");
        ActivityRouter.startRNActivity(context, RNConfig.OrderConfirmationPage, bundle);
    }

    /**
     * The only handler whose result becomes parseTarget's return value. It returns false when
     * there is no url and otherwise returns whether an activity accepted the VIEW intent. The
     * installed-package check runs after the launch attempt and only adds a toast, so it never
     * changes the result.
     */
    private boolean onTarget_120_third_part_app(Context context, Target target) {
        if (target.getBizParams() == null || StringUtils.isEmpty(target.getBizParams().getUrl()))
            return false;

        LogUtils.DebugTick("url=" + target.getBizParams().getUrl());
        // The url is handed to the system as-is; whatever app claims it receives it.
        boolean isSuc = parseThirdPartAppProtocol(context, Uri.parse(target.getBizParams().getUrl()));
        String pkgName = target.getBizParams().getPackageName();
        if (!TextUtils.isEmpty(pkgName)) {
            if (!AppUtils.isAppInstalled(context, pkgName)) {
                ToastUtils.showText(context, "未安装该应用");
            }
        }
        return isSuc;
    }

    /**
     * Returns true once startActivity returns and false only when no activity can handle the URI.
     * Other exceptions are not caught and propagate to the caller.
     */
    private boolean parseThirdPartAppProtocol(Context context, Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets this start from a Context that is not an Activity, which Android
            // otherwise rejects.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Opens the in-app H5 activity with a title bar. The url is passed both as a Bundle entry and
     * as the router's string argument.
     */
    private void onTarget_201_webviewwithTitleBar(Context context, Target target) {
        if (target.getBizParams() == null || StringUtils.isEmpty(target.getBizParams().getUrl()))
            return;

        LogUtils.DebugTick("url=" + target.getBizParams().getUrl());
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasTitlebar", true);
        bundle.putString("url", target.getBizParams().getUrl());

        //订单页面
        if (target.getBizParams().getUrl().equalsIgnoreCase("http://mall.example/m/home/order.html") ||
                target.getBizParams().getUrl().equalsIgnoreCase("https://mall.example/m/home/order.html")) {
            // The two fixed order-page URLs, http and https forms compared case-insensitively, are
            // launched for a result with request code 1000 so the caller can react when that page
            // closes. Every other url is a plain launch.
            ActivityRouter.launchActivityForResult(context, "/common/ACTIVITY_H5", target.getBizParams().getUrl(), bundle, 1000);
        } else {
            ActivityRouter.launchActivity(context, "/common/ACTIVITY_H5", target.getBizParams().getUrl(), bundle);
        }
    }

    /**
     * Same as id 201 but with hasTitlebar false and never launched for a result.
     */
    private void onTarget_202_webviewwithNoTitleBar(Context context, Target target) {
        if (target.getBizParams() == null || StringUtils.isEmpty(target.getBizParams().getUrl()))
            return;

        LogUtils.DebugTick("url=" + target.getBizParams().getUrl());
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasTitlebar", false);
        bundle.putString("url", target.getBizParams().getUrl());
        ActivityRouter.launchActivity(context, "/common/ACTIVITY_H5", target.getBizParams().getUrl(), bundle);
    }

    /**
     * Sends the optional refresh URL to the host, or null when there are no biz params. With no
     * callback, id 10002 has no effect.
     */
    public void onTarget_1003_login(Context context, Target target, TargetParseCallBack targetParseCallBack) {
        if (null != targetParseCallBack) {
            targetParseCallBack.login(target.getBizParams() == null ? null : target.getBizParams().getRefreshUrl());
        }
    }

    public void onTarget_1003_share(Context context, Target target, TargetParseCallBack targetParseCallBack) {
        if (null != targetParseCallBack) {
            targetParseCallBack.share(target);
        }
    }

    private void onTarget_1004_pay_from_h5(Context context, Target target, TargetParseCallBack targetParseCallBack) {
        if (null != targetParseCallBack) {
            targetParseCallBack.onPay(target);
        }
    }

    /**
     * The missing-params toast does not stop the callback. When a callback exists it is still
     * called with the same target, so the host must cope with null biz params; id 10014 below
     * behaves the same way.
     */
    public void onTarget_10013_shareResultPic(Context context, Target target, TargetParseCallBack targetParseCallBack) {
        if (null == target || null == target.getBizParams()) {
            ToastUtils.showText(context, "参数缺失", 3000);
        }

        if (null != targetParseCallBack) {
            targetParseCallBack.onShareResutPic(target);
        }
    }

    public void onTarget_10014_saveResultPic(Context context, Target target, TargetParseCallBack targetParseCallBack) {
        if (null == target || null == target.getBizParams()) {
            ToastUtils.showText(context, "参数缺失", 3000);
        }

        if (null != targetParseCallBack) {
            targetParseCallBack.onSaveResutPic(target);
        }
    }

    public void onTarget_1006_goback_last_webview_page(Context context, Target target, TargetParseCallBack targetParseCallBack) {
        if (null != targetParseCallBack) {
            targetParseCallBack.backToLastPage(target);
        }
    }

    /**
     * Unlike the other callback handlers it takes no Context, since it only forwards the target.
     */
    private void onTarget_10005_backToNative(Target target, TargetParseCallBack targetParseCallBack) {
        if (null != targetParseCallBack) {
            targetParseCallBack.backToNative(target);
        }
    }

    private void onTarget_10016_calendar_subscribe_from_h5(Context context, Target target, TargetParseCallBack targetParseCallBack) {
        if (null != targetParseCallBack) {
            targetParseCallBack.onCalendarSubscribe(target);
        }
    }

    static {
        // Runs once at class initialization, so the list is filled before any instance or static
        // method can read it.
        browserList = new ArrayList<>();

        browserList.add("http");
        browserList.add("https");
        browserList.add("about");
        browserList.add("javascript");
    }

    /**
     * Host hooks for ids that need the caller's own UI or state. login, share, onPay,
     * backToNative, backToLastPage, onShareResutPic, onSaveResutPic and onCalendarSubscribe are
     * each triggered by a single biz id in parseTarget. deleteAccount is triggered only through
     * parseIqiyiH5Protocol.
     */
    public static interface TargetParseCallBack {
        void login(String refreshUrl);

        void share(Target target);

        void onShareResutPic(Target target);

        void onSaveResutPic(Target target);

        void backToLastPage(Target target);

        void backToNative(Target target);

        void onCalendarSubscribe(Target target);

        void onPay(Target target);

        /**
         * Called with true only when the URL's deleteAccountSuccess parameter is exactly "1".
         */
        void deleteAccount(boolean success);
    }

    /**
     * Convenience form without a callback: callback-only ids (10002 to 10016 except 10015) then do
     * nothing but still return true.
     */
    public boolean parseTarget(Context context, Target target) {
        return parseTarget(context, target, null);
    }

    /**
     * Returns false only for a null target, a null bizId, or a failed id-120 launch. Every other
     * id, including unknown ones and handlers that bail out on missing params, returns true. So
     * true means "recognised and dispatched", not "a screen opened".
     */
    public boolean parseTarget(Context $context, Target $target, TargetParseCallBack targetParseCallBack) {
        if ($target == null || $target.getBizId() == null)
            return false;

        // The string bizId is converted once, and the resulting int alone selects the branch. For
        // example "105" reaches the product detail handler.
        int bizID = NumberUtils.parseInt($target.getBizId());
        LogUtils.DebugTick("bizID=" + bizID);
        switch (bizID) {
            case 1:
                /*首页*/
                onTarget_1_Homepage($context, $target);
                break;
            case 2:
                /*返回上一页面*/
                onTarget_2_goback_lastPage($context, $target);
                break;
            case 3:
                /*观众端主页我的页面*/
                onTarget_3_mainpage_minetab($context, $target);
                break;
            case 4:
                /*观众端主页分类页面*/
                onTarget_4_maintab($context, $target);
                break;
            case 5:
                /*观众端主页时间轴页面*/
                onTarget_5_timeline($context, $target);
                break;
            case 101:
                /*添加行程页*/
                onTarget_101_addscheduledpage($context, $target);
                break;
            case 102:
                /*抽奖结果页*/
                onTarget_102_prizebrowsepage($context, $target);
                break;
            case 103:
                /*内容详情页*/
                onTarget_103_contentbrowsepage($context, $target);
                break;
            case 104:
                /*行程详情页*/
                onTarget_104_schedulbrowsepage($context, $target);
                break;
            case 105:
                /*商品详情页*/
                onTarget_105_productdetailpage($context, $target);
                break;
            case 106:
                /*ip池*/
                onTarget_106_ippoolpage($context, $target);
                break;
            case 107:
                /*IP商品池*/
                onTarget_107_ipdetailpage($context, $target);
                break;
            case 108:
                /*明星商品池*/
                onTarget_108_stargoodspoolpage($context, $target);
                break;
            case 109:
                /*设计师申请页*/
                onTarget_109_designer_apply($context, $target);
                break;
            case 110:
                /*IP 粉丝站申请页*/
                onTarget_110_fansstation_apply($context, $target);
                break;
            case 111:
                /*地址列表页*/
                onTarget_111_launch_address_page($context, $target);
                break;
            case 112:
                /*地址编辑页*/
                onTarget_112_launch_address_edit_page($context, $target);
                break;
            case 113:
                /*新建地址页*/
                onTarget_113_launch_address_create_page($context, $target);
                break;
            case 114:
                /*选择优惠卡页*/
                onTarget_114_launch_coupon_page($context, $target);
                break;
            case 115:
                /*发票页面*/
                onTarget_115_launch_invoice_page($context, $target);
                break;
            case 117:
                /*预售协议页面*/
                onTarget_117_launch_presellagereement_page($context, $target);
                break;
            case 118:
                /*支付结果页*/
                onTarget_118_launch_payresult_page($context, $target);
                break;
            // Returns directly so the launch result replaces the default true.
            case 120:
                /*第三方app*/
                return onTarget_120_third_part_app($context, $target);
            case 201:
                /*带titlebar的H5页面*/
                onTarget_201_webviewwithTitleBar($context, $target);
                break;
            case 202:
                /*不带titlebar的H5页面*/
                onTarget_202_webviewwithNoTitleBar($context, $target);
                break;
            case 10001:
                break;
            case 10002:
                /*登录状态跳转*/
                onTarget_1003_login($context, $target, targetParseCallBack);
                break;
            case 10003:
                /*分享*/
                onTarget_1003_share($context, $target, targetParseCallBack);
                break;
            case 10004:
                /*支付*/
                onTarget_1004_pay_from_h5($context, $target, targetParseCallBack);
                break;
            case 10005:
                /*返回原生页面*/
                onTarget_10005_backToNative($target, targetParseCallBack);
                break;
            case 10006:
                /*返回上一个H5页面*/
                onTarget_1006_goback_last_webview_page($context, $target, targetParseCallBack);
                break;
            case 10013:
                /*分享结果图片*/
                onTarget_10013_shareResultPic($context, $target, targetParseCallBack);
                break;
            case 10014:
                /*保存结果图片*/
                onTarget_10014_saveResultPic($context, $target, targetParseCallBack);
                break;
            // 116 falls through to 10015, so both ids open the same order confirmation page.
            case 116:
            case 10015:
                /*原生订单确认页*/
                onTarget_10015_launch_order_confirm_page($context, $target);
                break;
            case 10016:
                /*日历订阅*/
                onTarget_10016_calendar_subscribe_from_h5($context, $target, targetParseCallBack);
                break;
            // Unknown ids are only logged. Execution continues to the final return, so the caller
            // still gets true.
            default:
                LogUtils.DebugTick("Unknown bizID=" + bizID);
                break;
        }

        return true;
    }

    /**
     * Returns true when the URL was consumed here and false when the web view should load it
     * normally. For example, a target link is dispatched and returns true. An https link matches
     * nothing, its scheme is in browserList, and it returns false. An unlisted scheme such as tel
     * returns true only if an app resolves it or it is one of the two suppressed schemes.
     */
    public boolean parseTargeOnOverrideUrlLoading(Activity activity, String url, TargetParseCallBack targetParseCallBack) {
        if (StringUtils.isEmpty(url))
            return false;

        Uri uri = Uri.parse(url);
        // Both patterns are checked against the full URL text, and at most one branch below runs,
        // first pattern first.
        boolean matches = urlMatch.matcher(uri.toString()).matches();
        boolean iqiyiH5Matches = iqiyiH5UrlMatch.matcher(uri.toString()).matches();
        // The dispatch result is not used: a matching URL counts as handled even if its target is
        // missing or fails to parse.
        if (matches) {
            parseTarget(activity, url, targetParseCallBack);
        } else if (iqiyiH5Matches) {
            parseIqiyiH5Protocol(activity, url, targetParseCallBack);
        } else {
            try {
                // Only non-web schemes get here. Any exception from building or starting the
                // intent is logged and leaves matches false, so the web view will try the URL
                // itself.
                String scheme = uri.getScheme();
                //处理一些特定的scheme
                if (uri != null && !TextUtils.isEmpty(uri.toString()) && !browserList.contains(scheme)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Tags the intent with this app's package name under the browser
                    // application-id extra.
                    intent.putExtra("com.android.browser.application_id", activity.getPackageName());
                    // resolveActivity checks for a handler first, so startActivity is only called
                    // when some app can take the URI.
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                        matches = true;
                    } else if ("weixin".equals(scheme)) {
                        //屏蔽微信的Scheme
                        matches = true;
                    } else if ("alipays".equals(scheme)) {
                        //屏蔽支付宝的Scheme
                        matches = true;
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }

        // The ternary is equivalent to returning the OR of the two flags.
        return matches || iqiyiH5Matches ? true : false;
    }

    /**
     * Public entry for a target link with no host callback; callback-only ids in the link have no
     * effect.
     */
    public void parseTarget(Context context, String url) {
        parseTarget(context, url, null);
    }

    /**
     * Silently ignores a null context, an empty url, or a url without a target parameter.
     */
    private void parseTarget(Context context, String url, TargetParseCallBack targetParseCallBack) {
        if (context == null || StringUtils.isEmpty(url))
            return;

        try {
            Uri uri = Uri.parse(url);
            // getQueryParameter returns the value already URL-decoded, so the JSON may arrive
            // percent-encoded in the link.
            String target = uri.getQueryParameter("target");
            if (StringUtils.isEmpty(target))
                return;

            // Malformed JSON makes Gson throw; the catch below swallows it and nothing is
            // dispatched.
            parseTarget(context, new Gson().fromJson(target, Target.class), targetParseCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one query parameter and reports it as a boolean. A missing parameter or any value
     * other than "1" gives false. With no callback the URL is still reported as handled by the
     * caller.
     */
    private void parseIqiyiH5Protocol(Context context, String url, TargetParseCallBack targetParseCallBack) {
        Uri uri = Uri.parse(url);
        String param = uri.getQueryParameter("deleteAccountSuccess");
        if (null != targetParseCallBack) {
            targetParseCallBack.deleteAccount("1".equals(param));
        }
    }
}
