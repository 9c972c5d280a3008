/*
 * Client-side relay that turns results arriving on a binder thread into main-thread calls on
 * one-shot callbacks. ZalvofenCallback hands each incoming parcel to one of the send methods,
 * which read the bundle, choose a success or failure message and post it. handleMessage then calls
 * the stored callback once and clears it, so later messages of the same kind are dropped until a
 * new callback is set. A result that arrives before its callback is set is lost.
 */
package com.iqiyi.passportsdk.zalvofen.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import com.iqiyi.passportsdk.interflowclient.callback.AuthAppCallback;
import com.iqiyi.passportsdk.interflowclient.callback.GameRegisterSignCallback;
import com.iqiyi.passportsdk.interflowclient.callback.GetTokenCallback;
import com.iqiyi.passportsdk.interflowclient.util.TokenCodec;

public class CallbackHandler extends Handler {

    /**
     * These message codes are local to this handler; ZalvofenCallback maps the binder codes 20, 24
     * and 26 onto them through the send methods.
     */
    private final static int MSG_SEND_TOKEN = 1;
    private final static int MSG_SEND_TOKEN_BUNDLE = 2;
    private final static int MSG_GAMESIGN_RESULT_BUNDLE_WHEN_FAIL = 3;
    private final static int MSG_GAMESIGN_RESULT_SUCESS = 4;
    private final static int MSG_SEND_USERINFO_BUNDLE_WHEN_FAIL = 5;
    private final static int MSG_SEND_USERINFO_BUNDLE_SUCESS = 6;

    CallbackHandler() {
        // Bound to the main looper, so every callback runs on the UI thread whatever binder thread
        // delivered the result.
        super(Looper.getMainLooper());
    }

    private GetTokenCallback tokenCallback;
    private GameRegisterSignCallback signCallback;
    private AuthAppCallback userInfoCallback;

    /**
     * requestKey is the key given to ZalvofenCallback; the service encodes the token with the key
     * it read from the request bundle, so both sides must hold the same value.
     */
    void sendZalvofenToken(Parcel data, long requestKey) {
        if(data == null) {
            sendEmptyMessage(MSG_SEND_TOKEN);
        } else {
            // The bundle gets ZalvofenObj's class loader so the parcelable inside it can be
            // unmarshalled.
            Bundle bundle = data.readBundle(ZalvofenObj.class.getClassLoader());
            ZalvofenObj zalvofenObj = bundle.getParcelable("KEY_ZALVOFEN_OBJ");
            // A bundle without KEY_ZALVOFEN_OBJ counts as failure; the service's failure bundle,
            // which carries only failMsg, takes this path.
            if(zalvofenObj != null) {
                String token = TokenCodec.decode(zalvofenObj.zalvofenToken, requestKey);
                Message.obtain(this, MSG_SEND_TOKEN_BUNDLE, token).sendToTarget();
            } else {
                sendEmptyMessage(MSG_SEND_TOKEN);
            }
        }

    }

    void sendUserInfoBundle(Parcel data) {
        if(data == null) {
            sendEmptyMessage(MSG_SEND_USERINFO_BUNDLE_WHEN_FAIL);
        } else {
            // Any non-null parcel counts as success, and the bundle goes to the callback as is,
            // with the login-state keys and the need-auth flag set by the service.
            Message.obtain(this, MSG_SEND_USERINFO_BUNDLE_SUCESS, data.readBundle(ZalvofenObj.class.getClassLoader())).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SEND_TOKEN:
                // Checking for null and then clearing makes each callback fire at most once per
                // setter call.
                if(tokenCallback != null) {
                    tokenCallback.onFail();
                    tokenCallback = null;
                }
                break;

            case MSG_SEND_TOKEN_BUNDLE:
                if(tokenCallback != null) {
                    tokenCallback.onSuccess((String) msg.obj);
                    tokenCallback = null;
                }
                break;

            case MSG_GAMESIGN_RESULT_BUNDLE_WHEN_FAIL:
                if(signCallback != null) {
                    signCallback.onFail((String) msg.obj);
                    signCallback = null;
                }
                break;

            case MSG_GAMESIGN_RESULT_SUCESS:
                if(signCallback != null) {
                    signCallback.onSuccess();
                    signCallback = null;
                }
                break;

            case MSG_SEND_USERINFO_BUNDLE_WHEN_FAIL:
                if(userInfoCallback != null) {
                    userInfoCallback.onFail();
                    userInfoCallback = null;
                }
                break;

            case MSG_SEND_USERINFO_BUNDLE_SUCESS:
                if(userInfoCallback != null) {
                    userInfoCallback.onGetUserInfo((Bundle) msg.obj);
                    userInfoCallback = null;
                }
                break;

            default:
                break;
        }
    }

    void sendGameSignResult(Parcel data) {
        if (data == null) {
            sendEmptyMessage(MSG_GAMESIGN_RESULT_BUNDLE_WHEN_FAIL);
        } else {
            Bundle result = data.readBundle(ZalvofenObj.class.getClassLoader());
            int code = result.getInt("code");
            // Only 200 counts as success. A bundle without a code reads as 0, so the service's
            // network-error bundle, which holds only msg "neterr", becomes a failure carrying that
            // message.
            if(code == 200) {
                sendEmptyMessage(MSG_GAMESIGN_RESULT_SUCESS);
            } else {
                String msg = result.getString("msg");
                Message.obtain(this, MSG_GAMESIGN_RESULT_BUNDLE_WHEN_FAIL, msg).sendToTarget();
            }
        }
    }

    /**
     * Each setter replaces any pending callback without notifying the old one.
     */
    void setTokenCallback(GetTokenCallback callback) {
        this.tokenCallback = callback;
    }

    void setGameRegisterSignCallback(GameRegisterSignCallback callback) {
        this.signCallback = callback;
    }

    void setUserInfoCallback(AuthAppCallback callback) {
        this.userInfoCallback = callback;
    }

}
