/*
 * Builds WXEntryActivity through Robolectric with a plain intent and feeds it hand-made OpenSDK
 * responses by calling onResp directly, as WeChat's callback would. The login case listens on the
 * local broadcast channel, idles the main looper, then checks the code's extras and that the page
 * finishes; the mini-program case only checks that the page finishes.
 */
package com.iqiyi.mall.fanfan.wxapixxxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's WeChat entry activity as WeChat calls it back after a login authorisation: the
 * authorisation code reaches the passport's listeners (the WeChat login waits for it), and the
 * callback page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends PassportStandInTestBase {

    @Test
    public void weChatAuthorisationCodeReachesTheLogin() {
        Application app = ApplicationProvider.getApplicationContext();
        final List<Intent> received = new ArrayList<>();
        // Registered before the activity exists, so a broadcast sent while the response is handled
        // cannot be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("IPassportAction.BroadCast.GET_WX_CODE"));
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(app, WXEntryActivity.class)).create().get();

        SendAuth.Resp resp = new SendAuth.Resp();
        // Zero is the OpenSDK success code; the page is expected to pass it on as the text "0" in
        // wx_error_code.
        resp.errCode = 0;
        resp.code = "wx-auth-code-1";
        activity.onResp(resp);
        // Local broadcasts can be posted to the main looper; idling runs them before the received
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals("wx-auth-code-1", received.get(0).getStringExtra("code"));
        assertEquals("0", received.get(0).getStringExtra("wx_error_code"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void miniProgramResultWithoutPayParamsClosesThePage() {
        Application app = ApplicationProvider.getApplicationContext();
        // Unlike the login case, the passport is set up for the account screens before the page is
        // created.
        initPassportForAccountScreens(app);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(app, WXEntryActivity.class)).create().get();

        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        // A route in extMsg with no pay parameters attached; the page must still finish rather
        // than stay open.
        resp.extMsg = "iqiyi://router/payments";
        activity.onResp(resp);

        assertTrue(activity.isFinishing());
    }
}
