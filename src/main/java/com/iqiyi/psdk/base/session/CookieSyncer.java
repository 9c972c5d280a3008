package com.iqiyi.psdk.base.session;

import com.iqiyi.mall.common.util.H5Utils;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.PassportPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Writes the passport cookies (P00001 authcookie, P00002 user, P00003 uid) of a login into the
 * WebView cookie store, under the app's H5 domain, so pages opened in a WebView are logged in.
 */
public class CookieSyncer {

    private static final CookieSyncer INSTANCE = new CookieSyncer();

    public static CookieSyncer getInstance() {
        return INSTANCE;
    }

    /** Writes the cookies of this login response (its authcookie and user). */
    public void writeDefaultCookie(UserInfo.LoginResponse response) {
        if (response != null) {
            write(response.cookie_qencry, response);
        }
    }

    /**
     * Writes authCookie with the user's data, records the sync in the prefs and then tells the
     * callback. keepOld leaves the cookies alone when the store already holds this authcookie.
     */
    public void syncCookie(String authCookie, UserInfo userInfo, boolean keepOld, SessionCallback callback) {
        UserInfo.LoginResponse response = userInfo == null ? null : userInfo.getLoginResponse();
        String stored = android.webkit.CookieManager.getInstance().getCookie(H5Utils.QIYI_DOMAIN);
        if (!keepOld || stored == null || !stored.contains("P00001=" + authCookie)) {
            write(authCookie, response);
        }
        PassportPrefs.setRecordSyncCookieResult(true);
        if (callback != null) {
            callback.onDone();
        }
    }

    private void write(String authCookie, UserInfo.LoginResponse response) {
        String uid = response == null ? "" : response.getUserId();
        JSONObject user = new JSONObject();
        String userJson = "";
        try {
            user.put("uid", uid);
            user.put("email", response == null ? "" : response.email);
            user.put("nickname", response == null ? "" : response.uname);
            userJson = URLEncoder.encode(user.toString(), "utf-8");
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            userJson = "";
        }
        H5Utils.synCookies(AppContext.getContext(), authCookie, userJson, uid, null, H5Utils.QIYI_DOMAIN);
    }
}
