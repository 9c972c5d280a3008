/*
 * Builds the shared request parameters that every account request carries: device and app
 * identity, the login page context from `LoginManager`, optional location, channel codes and an
 * optional `ehp` value. Three output forms are offered: a URL query string for GET links, in-place
 * filling and signing of a caller's parameter map (encoded as a `Map` or sorted as a `TreeMap`),
 * and a separate authcookie-exchange URL that wraps a callback link. The query-string path and the
 * map path build their key sets separately, so a new common parameter has to be added to both.
 * Signing and encryption are delegated to `RequestEncrypt` after the parameters are in place.
 */
package com.iqiyi.passportsdk.request;

import android.net.Uri;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.encrypt.RequestEncrypt;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.prefs.FingerPrintHelper;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.context.QyContext;
import org.velreren.context.properties.PropertiesInitializer;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class CommonParams {

    /**
     * 返回通用参数字符串
     *
     * @param appendQC005 是否添加qc005
     * @return 通用参数字符串
     */
    public static String buildCommonQuery(boolean appendQC005) {
        // An empty url never matches the user-info path, so the product id is always the
        // configured one here, and QC005 is included only on request.
        return buildQueryString("", appendQC005);
    }

    /**
     * 添加通用参数到GET类型请求链接，不会修改传人的url，返回新的url
     *
     * @param url GET类型接口地址
     * @return 含参数的URL
     */
    public static String appendCommonParamsForGet(String url) {
        // The url is passed through so that `buildQueryString` can choose the product id for the
        // user-info endpoint; the query is built with QC005 and without `app_version`.
        String reqUrl = StringUtils2.appendUrlParam(url, buildSignedQuery(url));
        // Adds `app_version` only when the original link lacks it, because the signed query never
        // carries that key.
        reqUrl = appendAppVersion(reqUrl);
        // Encryption runs last, so it sees the final link with every common parameter and
        // `app_version` already appended.
        reqUrl = RequestEncrypt.appendEncryptParams(reqUrl);
        PassportLog.log("CommonParams-->", "appendParamsForGet: " + reqUrl);
        return reqUrl;
    }

    /**
     * 为参数列表添加通用参数
     *
     * @param params 参数
     */
    private static void fillCommonParams(Map<String, String> params) {
        // Each `put` overwrites a caller value with the same key; only `app_version` is kept if
        // the caller already set it.
        params.put("agenttype", AppContext.getAppConfig().getAgentId());
        params.put("device_id", StringUtils2.getDeviceInfo());
        params.put("hfvc", "95");
        params.put("device_name", StringUtils2.getDeviceIdentifier(AppContext.getContext()));
        params.put("device_type", android.os.Build.MODEL);
        params.put("lang", AppContext.getAppConfig().getMode());
        params.put("app_lm", AppContext.getAppConfig().getRegion());
        params.put("qyidv2", QyContext.getQiyiIdV2(AppContext.getContext()));
        params.put("ptid", AppContext.getAppConfig().getProductId());
        params.put("s2", LoginManager.getInstance().getRpage());
        params.put("s3", LoginManager.getInstance().getBlock());
        params.put("s4", LoginManager.getInstance().getRseat());
        params.put("dfp", FingerPrintHelper.getFingerPrint());
        params.put("QC005", StringUtils2.getQiyiId());
        // `lat` and `lon` are added together, and only when the config returns a pair; otherwise
        // both keys are left as they were.
        Pair<String, String> latLon = AppContext.getAppConfig().getDefaultPair();
        if (latLon != null) {
            params.put("lat", latLon.first);
            params.put("lon", latLon.second);
        }

        // Example: a caller map with `app_version` set to a custom value keeps it, while an empty
        // map gets the installed app's version name.
        if (!params.containsKey("app_version")) {
            params.put("app_version", StringUtils2.getAppVersionName(AppContext.getContext()));
        }

        params.put("sdk_version", "12.5.0"); // 我们自己SDK版本号
        params.put("fromSDK", StringUtils2.getFromSdk());

        // `biqid` and `iqid` both come from the same `getChannelCode()` call, so they carry the
        // same value.
        String biqid = StringUtils2.getChannelCode();
        params.put("biqid", biqid);
        String iqid = StringUtils2.getChannelCode();
        params.put("iqid", iqid);
        String hui = PropertiesInitializer.getHuiduVersion(AppContext.getContext());
        params.put("hui_version", hui);

        // `ehp` is sent only when non-empty; an empty value leaves any caller-supplied `ehp` in
        // place.
        String ehp = StringUtils2.getEhp();
        if (!StringUtils2.isEmpty(ehp)) {
            params.put("ehp", ehp);
        }
    }

    /**
     * 获取被签名的参数
     */
    private static String buildSignedQuery(String url) {
        return buildQueryString(url, true);
    }

    /**
     * @param appendQC005 是否添加qc005
     */
    private static String buildQueryString(String url, boolean appendQC005) {
        final String URL_KEY_USERINFO_ACTION = "account.streamhub.example/apis/user/info.action";
        String ptid = AppContext.getAppConfig().getProductId();
        // The product id is replaced only when all four checks hold: app package, not a TV
        // package, a non-empty url, and a url containing the user-info path. The package name then
        // picks between the two fixed ids.
        if (StringUtils2.isAppPackage(AppContext.getContext())
                && !StringUtils2.isTvPackage(AppContext.getContext())
                && !StringUtils2.isEmpty(url)
                && url.contains(URL_KEY_USERINFO_ACTION)) {
            ptid = LiteAccountActivity.PAD_PACKAGE_NAME.equals(AppContext.getContext().getPackageName()) ? "02022001010010000000" : "02022001010000000000";
        }

        // `lat` and `lon` are appended below only when this pair exists.
        Pair<String, String> latLon = AppContext.getAppConfig().getDefaultPair();
        StringBuilder sb = new StringBuilder();
        // Every value goes through `encodeUrlComponent`, and the string has no leading `?` or `&`,
        // so callers join it onto a url themselves.
        sb.append("agenttype=").append(StringUtils2.encodeUrlComponent(AppContext.getAppConfig().getAgentId()));
        sb.append("&lang=").append(StringUtils2.encodeUrlComponent(AppContext.getAppConfig().getMode()));
        sb.append("&app_lm=").append(StringUtils2.encodeUrlComponent(AppContext.getAppConfig().getRegion()));
        sb.append("&device_id=").append(StringUtils2.encodeUrlComponent(StringUtils2.getDeviceInfo()));
        sb.append("&hfvc=").append(StringUtils2.encodeUrlComponent("95"));
        sb.append("&device_name=").append(StringUtils2.encodeUrlComponent(StringUtils2.getDeviceIdentifier(AppContext.getContext())));
        sb.append("&device_type=").append(StringUtils2.encodeUrlComponent(android.os.Build.MODEL));
        sb.append("&qyidv2=").append(StringUtils2.encodeUrlComponent(QyContext.getQiyiIdV2(AppContext.getContext())));
        sb.append("&ptid=").append(StringUtils2.encodeUrlComponent(ptid));
        sb.append("&s2=").append(StringUtils2.encodeUrlComponent(LoginManager.getInstance().getRpage()));
        sb.append("&s3=").append(StringUtils2.encodeUrlComponent(LoginManager.getInstance().getBlock()));
        sb.append("&s4=").append(StringUtils2.encodeUrlComponent(LoginManager.getInstance().getRseat()));
        sb.append("&dfp=").append(StringUtils2.encodeUrlComponent(FingerPrintHelper.getFingerPrint()));
        if (latLon != null) {
            sb.append("&lat=").append(StringUtils2.encodeUrlComponent(latLon.first));
            sb.append("&lon=").append(StringUtils2.encodeUrlComponent(latLon.second));
        }
        sb.append("&fromSDK=").append(StringUtils2.encodeUrlComponent(StringUtils2.getFromSdk()));
        sb.append("&sdk_version=").append(StringUtils2.encodeUrlComponent("12.5.0"));
        String biqid = StringUtils2.getChannelCode();
        sb.append("&biqid=").append(StringUtils2.encodeUrlComponent(biqid));
        String iqid = StringUtils2.getChannelCode();
        sb.append("&iqid=").append(StringUtils2.encodeUrlComponent(iqid));
        String hui = PropertiesInitializer.getHuiduVersion(AppContext.getContext());
        sb.append("&hui_version=").append(StringUtils2.encodeUrlComponent(hui));
        String ehp = StringUtils2.getEhp();
        if (!StringUtils2.isEmpty(ehp)) {
            sb.append("&ehp=").append(StringUtils2.encodeUrlComponent(ehp));
        }
        // QC005 is placed last and only when asked for; `buildSignedQuery` always asks for it.
        if (appendQC005) {
            sb.append("&QC005=").append(StringUtils2.encodeUrlComponent(StringUtils2.getQiyiId()));
        }
        return sb.toString();
    }

    /**
     * 对参数值做URL编码
     *
     * @param params 参数
     * @return 编码后的参数Map
     */
    private static Map<String, String> encodeParams(Map<String, String> params) {
        // A null map yields a fresh empty map, so the `putAll` in `addCommonParams` changes
        // nothing.
        if (params == null) {
            return new HashMap<>();
        }
        // An empty map is returned as is, not copied.
        if (params.size() == 0) {
            return params;
        }
        // Encoded values go into a new map so the source map is not modified while it is being
        // iterated.
        Map<String, String> encodedParams = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            encodedParams.put(entry.getKey(),
                    StringUtils2.encodeUrlComponent(entry.getValue()));
        }
        return encodedParams;
    }

    /**
     * 添加通用参数及签名到参数
     */
    public static void addCommonParams(Map<String, String> params) {
        // Caller values must be raw on entry: after filling, every value in the map, common or
        // caller-supplied, is encoded exactly once.
        fillCommonParams(params);
        // The encoded map has the same keys, so `putAll` replaces each value with its encoded
        // form.
        params.putAll(encodeParams(params)); // 参数值做URL编码
        // Signing comes after encoding, so the signature covers the values as they will be sent.
        RequestEncrypt.signParams(params);
    }

    /**
     * 返回拼接了通用参数的生成tauthcookie的URL字符串，cb_url 做 url encode；
     * 不满足条件时返回传入的链接
     *
     * @param callbackUrl 传递过来的Url
     * @return 拼接后的链接
     */
    public static String buildTauthcookieUrl(String callbackUrl) {
        // The callback url is returned unchanged in five cases: it is empty, it has no host, its
        // host ends in none of the three accepted domain suffixes, there is no authcookie, or
        // there is no device fingerprint.
        if (TextUtils.isEmpty(callbackUrl)) {
            return callbackUrl;
        }
        String host = Uri.parse(callbackUrl).getHost();
        if (TextUtils.isEmpty(host)) {
            return callbackUrl;
        }
        if (!host.endsWith(".streamhub.example") && !host.endsWith(".mediaplay.example") && !host.endsWith(".tvportal.example")) {
            return callbackUrl;
        }
        String authCookie = PassportAccountInfo.getAuthcookie();
        if (TextUtils.isEmpty(authCookie)) {
            return callbackUrl;
        }
        final String dfp = FingerPrintHelper.getFingerPrint();
        if (TextUtils.isEmpty(dfp)) {
            return callbackUrl;
        }
        StringBuilder sb = new StringBuilder();
        // Values from the authcookie through `app_version` are appended as returned, without URL
        // encoding; encoding starts with `cb_url`.
        sb.append("https://account.streamhub.example:443/apis/reglogin/generate_tauthcookie.action");
        sb.append("?").append("authcookie").append("=").append(authCookie);
        sb.append("&").append("agenttype").append("=").append(AppContext.getAppConfig().getAgentId());
        sb.append("&").append("device_id").append("=").append(StringUtils2.getDeviceInfo());
        sb.append("&").append("hfvc").append("=").append("95");
        sb.append("&").append("ptid").append("=").append(AppContext.getAppConfig().getProductId());
        sb.append("&").append("dfp").append("=").append(dfp);
        sb.append("&").append("sdk_version").append("=").append("12.5.0");
        sb.append("&").append("app_version").append("=").append(StringUtils2.getAppVersionName(AppContext.getContext()));
        // `cb_url` is encoded so that its own query and `&` separators stay inside that one
        // parameter.
        sb.append("&").append("cb_url").append("=").append(StringUtils2.encodeUrlComponent(callbackUrl));

        var biqid = StringUtils2.getChannelCode();
        sb.append("&biqid").append("=").append(StringUtils2.encodeUrlComponent(biqid));
        String iqid = StringUtils2.getChannelCode();
        sb.append("&iqid").append("=").append(StringUtils2.encodeUrlComponent(iqid));
        String hui = PropertiesInitializer.getHuiduVersion(AppContext.getContext());
        sb.append("&hui_version").append("=").append(StringUtils2.encodeUrlComponent(hui));

        String ehp = StringUtils2.getEhp();
        if (!StringUtils2.isEmpty(ehp)) {
            sb.append("&ehp").append("=").append(StringUtils2.encodeUrlComponent(ehp));
        }
        return sb.toString();
    }

    /**
     * Unlike `addCommonParams`, values here are not URL-encoded before signing; the `TreeMap`
     * keeps keys in sorted order for `signTreeParams`.
     */
    public static void addCommonSortedParams(TreeMap<String, String> params) {
        fillCommonParams(params);
        RequestEncrypt.signTreeParams(params);
    }

    /**
     * 等同于addCommonParams()
     *
     * @param params 参数
     */
    public static void addDefaultParams(Map<String, String> params) {
        addCommonParams(params);
    }

    /**
     * 添加app_version参数
     *
     * @param url url
     * @return 含参数的URL
     */
    public static String appendAppVersion(String url) {
        // The check is a plain substring match, so any `app_version=` text in the url suppresses
        // the addition; an empty or null url is returned as is.
        if (!TextUtils.isEmpty(url) && !url.contains("app_version=")) {
            String appVersion = "app_version="
                    + StringUtils2.encodeUrlComponent(StringUtils2.getAppVersionName(AppContext.getContext()));
            return StringUtils2.appendUrlParam(url, appVersion);
        }
        return url;
    }

    public static void copyParams(Map<String, String> destMap, Map<String, String> srcMap) {
        // A null source copies nothing.
        if (srcMap == null) {
            return;
        }
        if (destMap == null) {
            destMap = new HashMap<>();
        }
        for (Map.Entry<String, String> entry : srcMap.entrySet()) {
            String key = entry.getKey();
            // Entries with a null key are skipped; a null value is copied, and existing keys in
            // the destination are overwritten.
            if (key != null) {
                var value = entry.getValue();
                destMap.put(key, value);
            }
        }
    }
}
