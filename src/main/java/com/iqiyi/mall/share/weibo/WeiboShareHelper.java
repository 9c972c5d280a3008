/*
 * Wraps the Weibo SDK for sign-in and sharing from a single Activity. The constructor registers
 * the app key and redirect URL with WbSdk, then creates an SSO handler for authorization and a
 * share handler registered with the app. Both handlers cast the context to Activity. shareWebpage
 * sends a link card, with a picture attached only when one is given and not recycled, while
 * shareImage sends a picture alone. handleShareResult passes a returned Intent to the share
 * handler along with a callback.
 */
package com.iqiyi.mall.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShareHelper {
    /**
     * Returned by getSsoHandler so that callers can reach the SSO handler directly.
     */
    protected SsoHandler ssoHandler;
    protected WbShareHandler shareHandler;
    protected Context context;

    public WeiboShareHelper(Context context) {
        AuthInfo mAuthInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");
        // The SDK is installed before either handler is created, since both are built from the
        // same context afterwards.
        WbSdk.install(context, mAuthInfo);

        ssoHandler = new SsoHandler((Activity) context);
        shareHandler = new WbShareHandler((Activity) context);
        shareHandler.registerApp();
        this.context = context;
    }

    public void authorize(WbAuthListener wbAuthListener) {
        // Both handlers are assigned in the constructor, so these null checks only matter if a
        // subclass clears the protected fields.
        if (ssoHandler != null) {
            ssoHandler.authorize(wbAuthListener);
        }
    }

    public SsoHandler getSsoHandler() {
        return ssoHandler;
    }

    public void shareWebpage(String title,String content, String url, Bitmap bmp, Bitmap thumbBmp) {
        if (shareHandler != null) {
            WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();

            //分享Html
            WebpageObject mediaObject = buildWebpageObject(title,content, url, thumbBmp);
            weiboMultiMessage.mediaObject = mediaObject;


            //分享图片
            if (bmp != null && !bmp.isRecycled()) {
                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(bmp);
                weiboMultiMessage.imageObject = imageObject;
            }

            shareHandler.shareMessage(weiboMultiMessage, false);


        }
    }

    private WebpageObject buildWebpageObject(String title,String content, String url, Bitmap thumb) {
        WebpageObject mediaObject = new WebpageObject();
        // Each card gets a fresh GUID as its identify value, so two shares of the same URL are
        // distinct objects.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = content;
        // With no thumbnail given, the platform's default app icon is decoded and used, so the
        // card always carries a thumb image.
        if (thumb == null) {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), android.R.mipmap.sym_def_app_icon);
            mediaObject.setThumbImage(bmp);
        } else {
            mediaObject.setThumbImage(thumb);
        }

        mediaObject.actionUrl = url;
        // The default text is left empty, so the card is built only from its title, description
        // and URL.
        mediaObject.defaultText = "";
        return mediaObject;
    }

    public void shareImage(Bitmap bmp){
        if (shareHandler != null) {

            // A null bitmap sends nothing at all, whereas shareWebpage still sends the card.
            if(bmp!=null){
                WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(bmp);
                weiboMultiMessage.imageObject = imageObject;
                shareHandler.shareMessage(weiboMultiMessage, false);
            }
        }
    }

    public void handleShareResult(Intent intent, WbShareCallback callback){
        if (shareHandler != null) {
            // The outcome goes to the callback only for Intents passed in here.
            shareHandler.doResultIntent(intent, callback);
        }
    }


}
