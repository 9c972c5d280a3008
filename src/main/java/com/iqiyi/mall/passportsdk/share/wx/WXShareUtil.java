/*
 * Wraps the WeChat Open SDK for sharing web pages and images and for reporting share results.
 * After construction, register() registers the app id and installs a receiver for
 * "action_wx_share_response". That receiver reads a Response parcel from the "result" extra and
 * turns it into calls on the callback set with setCallback. shareWebpage and shareImage build a
 * SendMessageToWX.Req with a time-based transaction id and send it at once. openUrlStream,
 * buildTransaction, compressToPng and api are also used by the background image-download task.
 */
package com.iqiyi.mall.passportsdk.share.wx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WXShareUtil {
    private final Context context;
    /**
     * Package-private so the image-download task can send requests through it.
     */
    final IWXAPI api;

    private ShareResponseReceiver responseReceiver;
    private WXShareCallback callback;

    public WXShareUtil(Context context) {
        this.api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
        this.context = context;
    }

    public WXShareUtil register() {
        api.registerApp("YOUR_WX_APP_ID");
        // Unregistering the previous receiver first keeps repeated register() calls from leaving
        // several receivers, each of which would report the same result.
        if (responseReceiver != null) {
            context.unregisterReceiver(responseReceiver);
        }
        responseReceiver = new ShareResponseReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_wx_share_response");
        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps away from this receiver.
        context.registerReceiver(responseReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        return this;
    }

    public void shareWebpage(String title, String description, String url, Bitmap bitmap, int scene) {

        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webPage);
        message.title = title;
        message.description = description;
        // Without a bitmap, the web page is sent with no thumbnail.
        if(bitmap != null) {
            message.thumbData = compressToPng(bitmap);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("Req");
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }

    public IWXAPI getApi() {
        return api;
    }

    public void setCallback(WXShareCallback callback) {
        this.callback = callback;
    }

    final String buildTransaction(final String type) {
        // Appends the current milliseconds to type, so "img" becomes "img" followed by the clock
        // value; a null type yields the digits alone. Two calls with the same type in the same
        // millisecond produce the same id.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type+System.currentTimeMillis();
    }

    public static byte[] compressToPng(final Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 分享一张本地图片
     *
     * @param bitmap 图片
     * @param scene  分享场景
     */
    public void shareImage(Bitmap bitmap, String title, String description, int scene) {
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        msg.title = title;
        msg.description = description;
        // Shrinks the thumbnail to about 32768 bytes of pixels. s is the side ratio that divides
        // the byte count by 32768. A 400x400 ARGB_8888 bitmap holds 640000 bytes, so s is about
        // 4.42, giving 90x90, which is 32400 bytes.
        if (bitmap.getByteCount() > 32768) {
            double s = Math.sqrt(((double) bitmap.getByteCount()) / (double) (32768));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / s), (int) (bitmap.getHeight() / s), true);
            // The caller's bitmap is recycled when it was scaled, so the caller must not draw it
            // after this call.
            bitmap.recycle();
            bitmap = scaled;
        }
        msg.thumbData = compressToPng(bitmap);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = scene;

        // 调用api接口，发送数据到微信
        api.sendReq(req);
    }

    /**
     * Opens a GET with a 5-second connect timeout and returns the body stream only on HTTP 200;
     * any other status gives null. Closing the stream is up to the caller.
     */
    public InputStream openUrlStream(String urlString) throws Exception {
        //创建一个URL对象
        URL url = new URL(urlString);
        //通过URL对象,创建一个HttpURLConnection对象
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        //设置HttpURLConnection连接超时属性
        conn.setConnectTimeout(5000);
        //设置HttpURLConnection的请求方法
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == 200) {
            return conn.getInputStream();
        }
        return null;
    }


    private class ShareResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            Response response = intent.getParcelableExtra("result");
            // Broadcasts without a Response in "result" are ignored.
            if (response == null) {
                return;
            }
            Log.d("WXShare","type: "+ response.getType());
            Log.d("WXShare","errCode: "+response.code);

            // callback is read when the broadcast arrives, so setCallback may be called before or
            // after register().
            if(callback != null) {
                // 0 means success and -2 a user cancel. -4 and -5 get their own rejection and
                // unsupported messages, and any other code gets the generic message.
                if(response.code == 0) {
                    callback.onSuccess();
                } else if(response.code == -2) {
                    callback.onCancel();
                } else {
                    String errMsg = "发送返回";
                    switch (response.code) {
                        case -4:
                            errMsg = "发送被拒绝";
                            break;
                        case -5:
                            errMsg = "不支持错误";
                            break;
                    }
                    callback.onFail(errMsg);
                }
            }
        }
    }


    /**
     * Parcelable copy of a WeChat BaseResp, so that the result can travel in an Intent extra. The
     * type and the argument check are captured at construction and returned as stored.
     */
    public static class Response extends BaseResp implements Parcelable {

        public int code;
        public String message;

        public String requestId;
        public String userOpenId;

        private int responseType;
        private boolean valid;


        public Response(BaseResp resp) {
            this.code = resp.errCode;
            this.message = resp.errStr;
            this.requestId = resp.transaction;
            this.userOpenId = resp.openId;
            this.responseType = resp.getType();
            this.valid = resp.checkArgs();
        }

        @Override
        public int getType() {
            return responseType;
        }

        @Override
        public boolean checkArgs() {
            return valid;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {
            // The write order here must match the read order in the Parcel constructor, because
            // the fields are read back by position.
            dest.writeInt(this.code);
            dest.writeString(this.message);
            dest.writeString(this.requestId);
            dest.writeString(this.userOpenId);
            dest.writeInt(this.responseType);
            // The boolean travels as one byte, where 1 means true.
            dest.writeByte(this.valid ? (byte) 1 : (byte) 0);
        }

        protected Response(android.os.Parcel in) {
            this.code = in.readInt();
            this.message = in.readString();
            this.requestId = in.readString();
            this.userOpenId = in.readString();
            this.responseType = in.readInt();
            this.valid = in.readByte() != 0;
        }

        public static final Creator<Response> CREATOR = new Creator<Response>() {
            @Override
            public Response createFromParcel(android.os.Parcel source) {
                return new Response(source);
            }

            @Override
            public Response[] newArray(int size) {
                return new Response[size];
            }
        };
    }

}
