package com.iqiyi.basepay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.basepay.api.PaySdkConfig;
import com.iqiyi.basepay.api.interfaces.AppProxy;
import com.iqiyi.basepay.appinfo.AppInfoUtils;
import com.iqiyi.basepay.config.PayConfig;
import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.info.PayPingbackInfoUtils;
import com.iqiyi.basepay.info.PayVipInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The pay SDK's start: the configuration the app hands to AppGlobals.init is what the cashier's
 * info utils read, the login state (and so the cashier's login gate) follows the host's, and the
 * host's plugin observer is told.
 */
@RunWith(RobolectricTestRunner.class)
public class PaySdkStartTest {

    public static class Host implements AppProxy {
        public boolean login;

        /** The sign-in server's session of this host's user: its auth cookie is user 1001's. */
        public static String session(String authcookie) {
            return "cookie".equals(authcookie) ? "1001" : null;
        }

        public boolean isLogin() { return login; }
        public String getUserName() { return "fan"; }
        public boolean isDebug() { return false; }
        public String getQyIds() { return "qyid"; }
        public String getUserAuthCookie() { return "cookie"; }
        public boolean isLiteMode() { return false; }
        public String getBusinessCode() { return "346"; }
        public String getPayCode() { return "paycode"; }
        public String getUserId() { return login ? "1001" : ""; }
        public String getPlatform() { return "android-fanfan"; }
        public String getClientCode() { return "ClientCode"; }
        public String getClientVersion() { return "1.0.0"; }
        public boolean useOpenApi() { return false; }
        public String getExtraInfo() { return null; }
        public String getVipCardId() { return "card"; }
        public String getFingerprint() { return "fp"; }
        public String getWechatAppId() { return "wxid"; }
        public boolean isWechatBound(Context context) { return false; }
        public void handleEvent(Context context, String type, String data) { }
        public void openWebPage(Context context, PayConfig payConfig) { }
        public void sendPingback(HashMap<String, Object> hashMap) { }
        public String getDeviceId() { return "device"; }
        public void toLogin(Activity activity) { }
    }

    @Test
    public void configurationReachesTheInfoUtilsAndTheLoginGate() {
        Application app = ApplicationProvider.getApplicationContext();
        Host host = new Host();
        final Context[] observed = new Context[1];
        PaySdkConfig config = new PaySdkConfig.Builder()
                .setAppProxy(host)
                .setPluginObserver(context -> observed[0] = context)
                .build();

        AppGlobals.getInstance().init(app, config);

        assertSame(app, AppGlobals.getInstance().appContext);
        assertSame(app, observed[0]);
        assertFalse(AppGlobals.getInstance().sessionId.isEmpty());
        // logged out: the cashier's gate (AppInfoUtils.isDebugMode) is closed
        assertFalse(PayBaseInfoUtils.isLogin());
        assertFalse(AppInfoUtils.isDebugMode());
        // the host logs in: read afresh on every call
        host.login = true;
        assertTrue(AppInfoUtils.isDebugMode());
        // read under the names the request builders send them as: uid, authcookie, platform, client_version
        assertEquals("1001", AppInfoUtils.getAppId());
        assertEquals("cookie", AppInfoUtils.getAppVersion());
        assertEquals("android-fanfan", PayBaseInfoUtils.getUserId());
        assertEquals("1.0.0", PayBaseInfoUtils.getQiyiId());
        assertEquals("wxid", PayBaseInfoUtils.getRegion()); // the WeChat app id
        assertEquals("qyid", PayPingbackInfoUtils.getIqid());
        assertEquals("android-fanfan", PayVipInfoUtils.getBossPlatform());
    }
}
