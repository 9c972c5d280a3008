package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK's share handler. A share is handed to the Weibo app on the phone (its
 * share screen, ACTION_SHARE: the page's text, link and picture), started from the activity for its
 * answer, which comes back to the activity's result as "_weibo_resp_errcode" (0 shared, 1 canceled,
 * 2 failed). Without the Weibo app the message is only kept and nothing answers.
 */
public class WbShareHandler {
    /** The Weibo app's package and its share screen's action. */
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ACTION_SHARE = "com.sina.weibo.action.SHARE";
    /** The request code of a share handed to the Weibo app. */
    public static final int REQUEST_SHARE = 765;

    private final Activity activity;
    private boolean registered;
    private WeiboMultiMessage lastMessage;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        lastMessage = message;
        Intent share = new Intent(ACTION_SHARE).setPackage(WEIBO_PACKAGE);
        if (message.mediaObject != null) {
            share.putExtra("title", message.mediaObject.title).putExtra("description", message.mediaObject.description)
                    .putExtra("actionUrl", message.mediaObject.actionUrl);
        }
        if (message.imageObject != null) {
            share.putExtra("image", message.imageObject.image);
        }
        if (registered && activity.getPackageManager().resolveActivity(share, 0) != null) {
            activity.startActivityForResult(share, REQUEST_SHARE);
        }
    }

    public WeiboMultiMessage getLastMessage() {
        return lastMessage;
    }

    /** The Weibo app's answer to the last share: its "_weibo_resp_errcode"; no share or no answer is a cancel. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (callback == null) return;
        int code = intent == null ? -1 : intent.getIntExtra("_weibo_resp_errcode", -1);
        if (!registered || lastMessage == null || code == 1 || code == -1) {
            callback.onWbShareCancel();
        } else if (code == 0) {
            callback.onWbShareSuccess();
        } else {
            callback.onWbShareFail();
        }
        lastMessage = null;
    }
}
