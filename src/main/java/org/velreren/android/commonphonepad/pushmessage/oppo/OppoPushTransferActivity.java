/*
 * Screen with no layout that receives a push-notification click, reads the PUSH_MSG_EXTRA string
 * from its intent and, if that string is non-empty, sends an app-internal broadcast that reports
 * the click, tagged with PushType.OP_PUSH. Both onCreate and onNewIntent handle the intent and
 * then finish at once, so the activity never stays on screen.
 */
package org.velreren.android.commonphonepad.pushmessage.oppo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.commom.log.LogUtils2;
import com.iqiyi.pushservice.PushType;

import java.net.URISyntaxException;

public class OppoPushTransferActivity extends Activity
{
    private static final String TAG = "OppoPushTransferActivity";

    private static void handleExtraMessage(Context context, String msg)
    {
        // Logs a fixed prefix joined with the extra before forwarding it as a click broadcast.
        LogUtils2.logJoined(TAG, "\u6536\u5230\u901A\u77E5\u9644\u52A0\u6D88\u606F\uFF1A ", msg);
        broadcastClick(context, msg);
    }

    /**
     * Sends the click as a broadcast with action com.iqiyi.pushsdk.PUSH_MSG.notification_click. It
     * carries the message under msg and the push type as a decimal string under type.
     */
    public static void broadcastClick(Context context, String msg)
    {
        LogUtils2.log(TAG, (new StringBuilder()).append("sendNotificationMsgClick = ").append(msg).toString());
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.PUSH_MSG.notification_click");
        intent.putExtra("msg", msg);
        intent.putExtra("type", String.valueOf(PushType.OP_PUSH.value()));
        // Restricting the broadcast to the app's own package means that receivers in other apps do
        // not get it.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        LogUtils2.log(TAG, "onCreate");
        // The intent is handled before finish, so the broadcast is sent even though the activity
        // closes right away.
        handleOppoPush();
        finish();
    }

    @Override
    protected void onDestroy()
    {
        LogUtils2.log(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        LogUtils2.log(TAG, "onNewIntent");
        // setIntent must come first, because handleOppoPush reads getIntent() and would otherwise
        // see the intent that started the activity.
        setIntent(intent);
        handleOppoPush();
        finish();
    }

    @Override
    protected void onPause()
    {
        LogUtils2.log(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        LogUtils2.log(TAG, "onResume");
        super.onResume();
    }

    private void handleOppoPush()
    {
        try
        {
            // Logs the intent only; the result of parseUri is not used further.
            LogUtils2.logJoined(TAG, "handleOppoPushJump intent = ", Intent.parseUri(getIntent().toString(), 1));
            String s = getIntent().getStringExtra("PUSH_MSG_EXTRA");
            LogUtils2.logJoined(TAG, "handleOppoPushJump extra = ", s);
            // A null or empty extra is skipped, so a click without a payload sends no broadcast.
            if (!TextUtils.isEmpty(s))
                handleExtraMessage(this, s);
        }
        catch (URISyntaxException urisyntaxexception)
        {
            // Failures are printed and swallowed, so the caller still reaches finish after an
            // error.
            urisyntaxexception.printStackTrace();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
