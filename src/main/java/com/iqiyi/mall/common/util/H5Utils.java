/*
 * Prepares WebViews for mall pages, tears them down, and writes login cookies for QIYI_DOMAIN.
 * configWebView applies settings and a user-agent suffix. On its first call in the process it
 * seeds cookies: a logged-out user gets clearCookie then syncUnLoginCookies, and a logged-in user
 * gets syncCookie. syncCookie builds the user JSON and hands it to synCookies, which writes every
 * cookie and then flushes.
 */
package com.iqiyi.mall.common.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.iqiyi.mall.common.config.UserInfoGetter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5工具类
 */
public class H5Utils {

    /**
     * Set on the first configWebView call so cookies are seeded only once per process. It is
     * public, so other code can reset it to force a reseed.
     */
    public static boolean isInitCookie;

    public static final String QIYI_DOMAIN = ".mall.example";

    public static void configWebView(Context mContext,WebView webView)
    {
        // A null context or WebView makes the whole call a no-op.
        if(mContext==null ||webView==null)
            return;

        try {
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        // Plugin state is applied below API 18 only. On API 21+ mixed content
        // is never allowed.
        if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocus();
        webView.requestFocusFromTouch();
        String appVersionName = AppUtils.getVersionName(mContext);
        String origUA = null;
        try {
            origUA = webView.getSettings().getUserAgentString();
        } catch (Throwable ignored) {
        }
        // Appends " FanFanApp/" and the app version to the default user agent. If reading the
        // default agent fails, the agent is left unchanged.
        if(origUA!=null)
            webView.getSettings().setUserAgentString(origUA + " FanFanApp/"+appVersionName);

        if (!isInitCookie) {
            isInitCookie = true;
            // An empty auth cookie is taken to mean the user is logged out.
            if(TextUtils.isEmpty(UserInfoGetter.getInstance().getUserAuthCookie()))
            {
                H5Utils.clearCookie(mContext);
                H5Utils.syncUnLoginCookies(mContext);
            }else {
                H5Utils.syncCookie(mContext);
            }
        }
    }


    /**
     * Detaches the view from its parent before clearing and destroying it. Any exception during
     * teardown is printed and swallowed.
     */
    public static void destroyWebView(WebView webView)
    {
        if(webView==null)
        {
            return;
        }
        try {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)) { //清除资源
                webView.clearView();
            }
            webView.clearSslPreferences();
            webView.clearFormData();
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearMatches();
            if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)) {
                webView.freeMemory();
            }
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the domain's cookie string, removes every cookie, then writes back only the pairs
     * isMallCookie rejects. For "a=1; QC005=x", only " a=1" is restored.
     */
    public static void clearCookie(Context mContext) {
        try {
            CookieSyncManager.createInstance(mContext);
            CookieManager cookieManager = CookieManager.getInstance();
            String qcCookie = cookieManager.getCookie(QIYI_DOMAIN);
            cookieManager.removeAllCookie();
            setCookie(cookieManager, QIYI_DOMAIN, qcCookie);
            CookieSyncManager.getInstance().sync();
        } catch (Error | Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Substring test on the whole pair, not a name match, so "foo=imall1" also counts. "P0000"
     * covers P00001, P00002 and P00003.
     */
    protected static boolean isMallCookie(String cookie) {
        if (TextUtils.isEmpty(cookie)) {
            return false;
        }
        //带有 P0000, QC005, imall 的cookie 不重新注入
        if (cookie.contains("P0000") || cookie.contains("QC005") || cookie.contains("imall")) {
            return true;
        }
        return false;
    }

    protected static void setCookie(CookieManager cookieManager, String domain, String cookie) {
        if (TextUtils.isEmpty(cookie))
            return;

        // Splits on ";" only, so pieces after the first keep their leading space and are written
        // that way.
        String[] cookies = cookie.split(";");
        if (cookies == null || cookies.length == 0) {
            return;
        }

        for (String c : cookies) {
            if (TextUtils.isEmpty(c)) {
                continue;
            }

            if (isMallCookie(c)) {
                continue;
            }

            cookieManager.setCookie(domain, c);
        }
    }

    /**
     * P00001, P00002 and P00003 are written only when authCookie is non-empty, and QC005 only when
     * qc005 is non-empty; dfp is always written. Only NoClassDefFoundError is caught here.
     */
    public static void synCookies(Context context, String authCookie, String userInfo, String uid, String qc005, String domain) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(context);
            }

            CookieManager cookieManager = CookieManager.getInstance();

            if (!TextUtils.isEmpty(authCookie)) {
                //注入P00001
                cookieManager.setCookie(domain, "P00001=" + authCookie);
                //注入P00002，通过URLEncoder.encode编码
                cookieManager.setCookie(domain, "P00002=" + userInfo);
                //注入P00003
                cookieManager.setCookie(domain, "P00003=" + uid);
            }
            if (!TextUtils.isEmpty(qc005)) {
                cookieManager.setCookie(domain, "QC005=" + qc005);
            }
            //注入dfp
            cookieManager.setCookie(domain, "dfp=" + FingerPrintUtil.getfp());

            // Below Lollipop, cookies persist through CookieSyncManager; later versions flush
            // CookieManager directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }

        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds P00002 as URL-encoded JSON of uid, email and nickname, so {"uid":"1"} becomes
     * %7B%22uid%22%3A%221%22%7D. The device id is used as QC005.
     */
    public static void syncCookie(Context context) {

        String authCookie = UserInfoGetter.getInstance().getUserAuthCookie();
        String uid = UserInfoGetter.getInstance().getUID() ;
        String nickname = UserInfoGetter.getInstance().getNickName();
        String email = UserInfoGetter.getInstance().getEmail();

        //拼装P00002的json
        JSONObject user = new JSONObject();
        try {
            user.put("uid", uid);
            user.put("email", email);
            user.put("nickname", nickname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String userInfo = null;
        try {
            userInfo = URLEncoder.encode(user.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        synCookies(context, authCookie, userInfo, uid, DeviceUtil.getDeviceID(), QIYI_DOMAIN);

    }

    public static void syncUnLoginCookies(Context context)
    {
        // A logged-out user gets only QC005 and dfp, because the null auth cookie skips the P0000x
        // cookies.
        synCookies(context,null,null,null, DeviceUtil.getDeviceID(),QIYI_DOMAIN);

    }

}
