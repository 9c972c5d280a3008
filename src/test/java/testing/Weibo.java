package testing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * The phone's Weibo app (the host's part), a plain stand-in: the package com.sina.weibo, whose share screen takes the
 * Weibo SDK's share (WbShareHandler.ACTION_SHARE) and answers the page that started it, as the SDK's share callback
 * reads it: "_weibo_resp_errcode" 0 when there is something to post (a picture, or a page's link), else 2 (failed).
 */
public class Weibo extends Activity {

    /** Installs Weibo on the phone. */
    public static void install(Context context) {
        PhoneApp.install(context, WbShareHandler.WEIBO_PACKAGE, Weibo.class, PhoneApp.answering(WbShareHandler.ACTION_SHARE, null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent asked = getIntent();
        boolean post = asked.getParcelableExtra("image") != null || asked.getStringExtra("actionUrl") != null;
        setResult(RESULT_OK, new Intent().putExtra("_weibo_resp_errcode", post ? 0 : 2));
        finish();
    }
}
