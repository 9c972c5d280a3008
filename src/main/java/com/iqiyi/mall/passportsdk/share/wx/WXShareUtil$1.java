/*
 * Background task that downloads the image at url and attaches it to message as a WeChat image
 * object. It makes a 100x100 thumbnail and sends the message to scene through shareUtil's api,
 * with a transaction id built from "img". The caller fills all five fields before running it.
 */
package com.iqiyi.mall.passportsdk.share.wx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

class WXShareUtil$1 implements Runnable {
    String url;
    WXMediaMessage message;
    Bitmap[] bitmaps;
    int scene;
    WXShareUtil shareUtil;
    // 下面这个Bitmap给缩略图用，实际发送图片的话，从网络下载图片然后作为发送图片

    @Override
    public void run() {
        try {
            Bitmap bmp;
            try (InputStream in = shareUtil.openUrlStream(url)) {
                bmp = BitmapFactory.decodeStream(in);
            }
            message.mediaObject = new WXImageObject(bmp);
            bitmaps[0] = Bitmap.createScaledBitmap(bmp, 100, 100, true);
            bmp.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the download or decode throws, bitmaps[0] keeps whatever the caller stored there, and
        // that bitmap becomes the thumbnail.
        message.thumbData = WXShareUtil.compressToPng(bitmaps[0]);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = this.shareUtil.buildTransaction("img");
        req.message = message;
        req.scene = scene;
        this.shareUtil.api.sendReq(req);
    }
}
