/*
 * Sends error pingbacks for the verification flow through a PingbackManager keyed by a fixed
 * business key. The public error methods differ only in the diy_event label they pass to send.
 * send builds a parameter map, adds session fields from the stored VerifiyConfig and device
 * details, and hands it to the manager. setConfig must be called first, because with no config
 * send drops events silently. initPingBack is optional, since send fetches and starts a manager
 * from the factory on first use.
 */
package com.iqiyi.qyverificationcenter.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.Keep;

import com.iqiyi.biologicalprobe.bean.BioCacheManager;
import com.iqiyi.qyverificationcenter.bean.http.VerifiyConfig;

import java.util.HashMap;
import java.util.Map;

import org.velreren.android.pingback.PingbackGlobal;
import org.velreren.android.pingback.PingbackInitializer;
import org.velreren.android.pingback.PingbackManager;
import org.velreren.android.pingback.PingbackManagerFactory;
import org.velreren.android.pingback.factory.PingbackFactory;

@Keep
public class VerifyPingBackManager {
    public static final String CT = "verify";
    public static final String T = "11";

    /**
     * Set by initPingBack or lazily by send. It stays null if neither source yields a manager, and
     * then nothing is sent.
     */
    private static PingbackManager manager;
    private static String pingbackBizKey = "com.iqiyi.qyverificatoncenter";
    private static VerifiyConfig config;

    public static void actionError(String action, String code, String errorMsg) {
        send("action", action, code, errorMsg);
    }

    public static void encryptError(String action, String code, String errorMsg) {
        send("encrypt", action, code, errorMsg);
    }

    public static VerifiyConfig getConfig() {
        return config;
    }

    /**
     * Reads the host app's versionName from PackageManager and returns an empty string if the
     * package lookup fails. It needs BioCacheManager to hold the Application.
     */
    private static String getVersionName() {
        Context context = BioCacheManager.getInstance().getApplication().getApplicationContext();
        String packageNames = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(packageNames, 0);
            if (packInfo != null) {
                return packInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void initPageError(String action, String code, String errorMsg) {
        send("initpage", action, code, errorMsg);
    }

    public static void initPingBack(Context context) {
        try {
            manager = new PingbackInitializer(context, pingbackBizKey, new VerifyPingbackContext()).build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * action goes to diy_code and code goes to diy_reason. Any exception while building or sending
     * is printed and swallowed, so reporting never throws to the caller.
     */
    private static void send(String event, String action, String code, String errorMsg) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("diy_event", event);
            params.put("diy_code", action);
            params.put("diy_reason", code);
            params.put("diy_error", errorMsg);

            send(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void send(Map<String, String> params) {
        // Covers the case where initPingBack was not called or failed. The factory lookup by biz
        // key may return null, and a manager it finds is started before use.
        if (manager == null) {
            manager = PingbackManagerFactory.getManager(pingbackBizKey);
            if (manager != null) {
                manager.start();
            }
        }
        if (config == null || manager == null) {
            return;
        }
        // These fields overwrite any same-named keys from the caller's map; diy_ts is the send
        // time in milliseconds.
        params.put("t", T);
        params.put("diy_captchaType", config.getCaptchaType());
        params.put("diy_appVersion", getVersionName());
        params.put("diy_dfp", config.getDfp());
        params.put("diy_platform", "android_native");
        params.put("diy_sdkVersion", "1.4.5");
        params.put("diy_token", config.getToken());
        params.put("diy_ts", System.currentTimeMillis() + "");

        // Makes this biz key the library default only when no global manager exists yet.
        if (!PingbackGlobal.hasManager()) {
            PingbackGlobal.setDefaultBizKey(pingbackBizKey);
        }

        manager.send(PingbackFactory.createEvtPingback(CT, params));
    }

    public static void setConfig(VerifiyConfig config) {
        VerifyPingBackManager.config = config;
    }

    public static void verifyError(String action, String code, String errorMsg) {
        send("verify", action, code, errorMsg);
    }

}
