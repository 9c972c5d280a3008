/*
 * Builds share requests for the Tencent QQ SDK and runs them on the UI thread of the Activity
 * passed in. All four methods fill a Bundle with req_type, title, summary, app name and cflag.
 * Link shares add a target URL and image URL, while image-only shares add a local image path. The
 * Qzone variants differ from the QQ ones only in cflag, which is the int 1 instead of an empty
 * string, and all four go through tencent.shareToQQ.
 */
package com.iqiyi.mall.share.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QqShareHelper {
    /**
     * Created once in the constructor and reused by every share call.
     */
    private Tencent tencent;
    /**
     * This must be an Activity, because every share method casts it, so any other Context fails
     * with ClassCastException at share time.
     */
    private Context context;

    public QqShareHelper(Context context) {
        this.context = context;
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
    }

    /**
     * The bundle is fully built before it is posted, so the Runnable only reads it. listener is
     * final so the anonymous class can capture it.
     */
    public void shareToQq(String title, String summary, String targetUrl, String imageUrl, final IUiListener listener) {
        final Bundle bundle = new Bundle();
        //1: 图文分享
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", summary);
        bundle.putString("targetUrl", targetUrl);
        bundle.putString("imageUrl", imageUrl);
        bundle.putString("appName", "饭饭星球");
        bundle.putString("cflag", "");

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ((Activity) context, bundle, listener);
            }
        });
    }

    public void shareToQzone(String title, String summary, String targetUrl, String imageUrl, final IUiListener listener) {
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", summary);
        bundle.putString("targetUrl", targetUrl);
        bundle.putString("imageUrl", imageUrl);
        bundle.putString("appName", "饭饭星球");
        //1: 自动打开QQ空间分享
        bundle.putInt("cflag", 1);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ((Activity) context, bundle, listener);
            }
        });
    }

    public void shareLocalImageToQq(String title,String summary,String imageLocalUrl,final  IUiListener listener){

        // Sends only the image at imageLocalUrl, using req_type 5, with no targetUrl or imageUrl
        // set.
        final Bundle bundle=new Bundle();
        //5: 纯图片分享
        bundle.putInt("req_type",5);
        bundle.putString("title", title);
        bundle.putString("summary",  summary);
        bundle.putString("imageLocalUrl", imageLocalUrl);
        bundle.putString("appName", "饭饭星球");
        bundle.putString("cflag", "");

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ((Activity) context, bundle, listener);
            }
        });
    }

    public void shareLocalImageToQzone(String title,String summary,String imageLocalUrl,final  IUiListener listener){

        final Bundle bundle=new Bundle();
        bundle.putInt("req_type",5);
        bundle.putString("title", title);
        bundle.putString("summary",  summary);
        bundle.putString("imageLocalUrl", imageLocalUrl);
        bundle.putString("appName", "饭饭星球");
        // The int 1 makes this the Qzone form of the image share; everything else matches
        // shareLocalImageToQq.
        bundle.putInt("cflag",1);

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ((Activity) context, bundle, listener);
            }
        });
    }
}
