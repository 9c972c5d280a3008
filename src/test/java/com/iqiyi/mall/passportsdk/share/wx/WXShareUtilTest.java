/*
 * Pushes four WeChat share results through the share-response broadcast and checks that a
 * registered WXShareUtil turns each into the matching WXShareCallback call, in the order sent.
 */
package com.iqiyi.mall.passportsdk.share.wx;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXShareUtilTest {

    /**
     * Wraps an OpenSDK send response carrying the given code in WXShareUtil.Response and
     * broadcasts it under the share-response action.
     */
    private static void sendResponse(Context context, int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Intent intent = new Intent("action_wx_share_response");
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("result", new WXShareUtil.Response(resp));
        context.sendBroadcast(intent);
        // Idles the main looper so the receiver runs before the next send; that keeps results in
        // send order for the index checks below.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void shareResponsesReachTheCallback() {
        Context context = ApplicationProvider.getApplicationContext();
        final List<String> results = new ArrayList<>();
        WXShareUtil util = new WXShareUtil(context).register();
        util.setCallback(new WXShareCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }

            @Override
            public void onFail(String message) {
                results.add("fail:" + message);
            }
        });

        // Codes 0, -2, -4 and -1 are the OpenSDK success, user-cancel, auth-denied and
        // common-error codes; the last two both reach onFail, each with its own message.
        sendResponse(context, 0);
        sendResponse(context, -2);
        sendResponse(context, -4);
        sendResponse(context, -1);

        assertEquals("success", results.get(0));
        assertEquals("cancel", results.get(1));
        assertEquals("fail:发送被拒绝", results.get(2));
        assertEquals("fail:发送返回", results.get(3));
    }
}
