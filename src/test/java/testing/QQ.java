package testing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.Tencent;

import java.io.File;

/**
 * The phone's QQ app (the host's part), a plain stand-in: the package com.tencent.mobileqq, whose share screen answers
 * the QQ SDK's share (Tencent.ACTION_SHARE) to the page that started it, as the SDK reads the answer: RESULT_OK with
 * "response" {"ret":0} when the share is whole (a page share's title and link, a picture share's readable picture
 * file), else its ret and msg.
 */
public class QQ extends Activity {

    /** Installs QQ on the phone. */
    public static void install(Context context) {
        PhoneApp.install(context, Tencent.QQ_PACKAGE, QQ.class, PhoneApp.answering(Tencent.ACTION_SHARE, null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent asked = getIntent();
        String missing = asked.getIntExtra("req_type", 0) == 5
                ? (new File(String.valueOf(asked.getStringExtra("imageLocalUrl"))).canRead() ? null : "imageLocalUrl")
                : TextUtils.isEmpty(asked.getStringExtra("title")) ? "title"
                : TextUtils.isEmpty(asked.getStringExtra("targetUrl")) ? "targetUrl" : null;
        setResult(RESULT_OK, new Intent().putExtra("response", missing == null ? "{\"ret\":0}"
                : "{\"ret\":-1,\"msg\":\"no " + missing + "\"}"));
        finish();
    }
}
