/*
 * Sends webpage and image share requests through the WeChat Open SDK and reports each result to a
 * WXShareCallback. The intended order is to construct it with a Context, call register() to
 * register the app id and a receiver for the "action_wx_share_response" broadcast, set a callback,
 * share, then call release() to undo both registrations. The result arrives as an int extra
 * "result" in that broadcast, and the inner receiver maps it to onSuccess, onCancel or onFail.
 * Every share builds a WXMediaMessage with PNG thumbnail bytes and sends a SendMessageToWX.Req
 * whose scene is the caller's shareTarget. A Parcelable BaseResp subclass carries response fields
 * across a Parcel.
 */
package com.iqiyi.mall.share.wx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WXShareUtil {

    private final IWXAPI api;
    private final Context context;
    private WXShareResultReceiver resultReceiver;
    /**
     * Read by the receiver each time a result broadcast arrives, so setCallback may be called
     * before or after register(); while it is null, results are only logged.
     */
    private WXShareCallback callback;

    public WXShareUtil(Context context) {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
        this.context = context;
    }

    /**
     * unregisterApp runs first, so it still happens if unregisterReceiver then throws, for example
     * when register() was never called and resultReceiver is null; the catch only prints the stack
     * trace.
     */
    public void release() {
        try {
            api.unregisterApp();
            context.unregisterReceiver(resultReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns this so construction and registration can be chained, as in new
     * WXShareUtil(context).register().
     */
    public WXShareUtil register() {
        api.registerApp("YOUR_WX_APP_ID");
        resultReceiver = new WXShareResultReceiver();
        IntentFilter intentFilter = new IntentFilter("action_wx_share_response");
        // From API 33 the receiver is registered as not exported, so broadcasts of this action
        // from other apps are not delivered to it; earlier versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(resultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(resultReceiver, intentFilter);
        }
        return this;
    }

    /**
     * shareTarget is copied into req.scene unchanged, so it must be a SendMessageToWX.Req scene
     * constant. A null thumb leaves thumbData unset, and a non-null thumb is sent as full-size PNG
     * bytes with no scaling.
     */
    public void shareWebpage(String title, String description, String url, Bitmap thumb, int shareTarget) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            msg.thumbData = bitmapToBytes(thumb);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("Req");
        req.message = msg;
        req.scene = shareTarget;
        api.sendReq(req);
    }

    public void setCallback(WXShareCallback callback) {
        this.callback = callback;
    }

    /**
     * Appends the current millisecond time to the type: type "img" at time 1234 gives "img1234",
     * and a null type gives "1234".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * PNG is lossless, so the quality value 100 does not change the output; bmp must be non-null.
     */
    public static byte[] bitmapToBytes(Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }

    /**
     * bitmap must be non-null because getByteCount is called on it, and it is recycled when it is
     * larger than 32 KB.
     */
    public void shareImage(final Bitmap bitmap, String title, String description, int shareTarget) {
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        msg.title = title;
        msg.description = description;
        Bitmap scaleImage = bitmap;
        // Scale the thumbnail down to roughly 32 KB of pixel data
        if (bitmap.getByteCount() > 32 * 1024) {
            // The square root is taken because pixel bytes scale with width times height. For
            // example, a 1000x1000 ARGB_8888 bitmap has 4,000,000 bytes, so v is about 122.07 and
            // scaleSize about 11.05, giving a 90x90 thumbnail of 32,400 bytes.
            double v = 1.0 * bitmap.getByteCount() / (32 * 1024);
            double scaleSize = Math.sqrt(v);
            scaleImage = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / scaleSize), (int) (bitmap.getHeight() / scaleSize), true);
            // After this point the caller's bitmap must not be used; bitmaps at or below 32 KB are
            // left unrecycled.
            bitmap.recycle();
        }
        msg.thumbData = bitmapToBytes(scaleImage);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = shareTarget;
        api.sendReq(req);
    }

    /**
     * A non-empty path makes the SDK read the image from that file; otherwise the image comes from
     * thumb. thumb must be non-null in both cases, because it is always scaled and then recycled.
     */
    public void shareImageFromPath(String path, Bitmap thumb, String title, String description, int shareTarget) {
        WXImageObject imageObject = null;
        if (path != null && !path.isEmpty()) {
            imageObject = new WXImageObject();
            imageObject.setImagePath(path);
        } else {
            imageObject = new WXImageObject(thumb);
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        msg.title = title;
        msg.description = description;
        // The thumbnail is forced to 100x100 whatever the source aspect ratio.
        Bitmap bitmap = Bitmap.createScaledBitmap(thumb, 100, 100, true);
        thumb.recycle();
        msg.thumbData = bitmapToBytes(bitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = shareTarget;
        api.sendReq(req);
    }

    private class WXShareResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "result" extra defaults to ERR_OK and is reported as
            // success.
            int errCode = intent.getIntExtra("result", BaseResp.ErrCode.ERR_OK);
            Log.d("WXShare", "errCode: " + errCode);
            if (callback != null) {
                if (errCode == BaseResp.ErrCode.ERR_OK) {//成功
                    callback.onSuccess();
                } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {//用户取消
                    callback.onCancel();
                } else {//失败
                    String err = "发送返回";
                    // Only ERR_AUTH_DENIED and ERR_UNSUPPORT get their own messages; every other
                    // failing code keeps the default text.
                    switch (errCode) {
                        case BaseResp.ErrCode.ERR_AUTH_DENIED:
                            err = "发送被拒绝";
                            break;
                        case BaseResp.ErrCode.ERR_UNSUPPORT:
                            err = "不支持错误";
                            break;
                    }
                    callback.onFail(err);
                }
            }
        }
    }

    /**
     * Parcelable response type whose checkArgs and getType return values carried in the parcel
     * instead of computing them.
     */
    public static class Response extends BaseResp implements Parcelable {

        public static final Creator<Response> CREATOR = new Creator<Response>() {
            @Override
            public Response createFromParcel(Parcel in) {
                return new Response(in);
            }

            @Override
            public Response[] newArray(int size) {
                return new Response[size];
            }
        };
        private boolean argsValid;
        private int responseType;
        public int resultCode;
        public String openIdValue;
        public String resultMessage;
        public String transactionId;

        /**
         * Fields are read in the exact order writeToParcel writes them (int, three strings, int,
         * byte), so changing one method requires the same change in the other.
         */
        protected Response(Parcel in) {
            resultCode = in.readInt();
            resultMessage = in.readString();
            transactionId = in.readString();
            openIdValue = in.readString();
            responseType = in.readInt();
            argsValid = in.readByte() != 0;
        }

        @Override
        public boolean checkArgs() {
            return argsValid;
        }

        @Override
        public int getType() {
            return responseType;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(resultCode);
            dest.writeString(resultMessage);
            dest.writeString(transactionId);
            dest.writeString(openIdValue);
            dest.writeInt(responseType);
            dest.writeByte((byte) (argsValid ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

    }
}
