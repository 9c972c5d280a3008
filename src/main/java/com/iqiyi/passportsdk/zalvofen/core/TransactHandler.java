/*
 * Service-side engine behind ZalvofenService. It answers synchronous queries by writing directly
 * into the reply parcel. For register-and-request calls it stores the caller's callback binder in
 * a RemoteCallbackList and posts the work to the main looper. That work (fetching an opt key,
 * checking a game sign, or reporting login state) finishes asynchronously and goes back through
 * broadcast, which sends the result to every registered callback under code 20, 24 or 26. Clients
 * remove themselves with code 21 after a result, and release kills the whole list.
 */
package com.iqiyi.passportsdk.zalvofen.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.interflowclient.InterflowHelper;
import com.iqiyi.passportsdk.interflowclient.callback.GetTokenCallback;
import com.iqiyi.passportsdk.interflowclient.util.AuthAppRegistry;
import com.iqiyi.passportsdk.interflowclient.util.AuthWhiteList;
import com.iqiyi.passportsdk.interflowclient.util.TokenCodec;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.StringUtils2;

public class TransactHandler extends Handler {

    private final static int MSG_SEND_TOKEN = 1;
    private final static int MSG_CHECK_GAMESIGN = 2;
    private final static int MSG_CHECK_LAUNCH    = 3;

    /**
     * RemoteCallbackList keys entries by asBinder(), which ZalvofenCallback returns as the wrapped
     * remote binder, so a fresh wrapper for the same binder finds the same entry.
     */
    private RemoteCallbackList<ZalvofenCallback> callbackList = new RemoteCallbackList<>();

    TransactHandler() {
        // Binder calls arrive on pool threads; posting to the main looper runs the async work and
        // the broadcasts one at a time on a single thread.
        super(Looper.getMainLooper());
    }

    /**
     * A new wrapper is enough to unregister because entries match on the wrapped binder, not on
     * the wrapper object.
     */
    void unregisterCallback(Parcel data) {
        IBinder binder = data.readStrongBinder();
        ZalvofenCallback callback = new ZalvofenCallback(binder);
        callbackList.unregister(callback);
    }

    /**
     * The client must write a bundle first and then the callback binder; reading in another order
     * would misread both.
     */
    void registerAndCheckLogin(Parcel data, Parcel reply) {
        Bundle bundle = data.readBundle(ZalvofenObj.class.getClassLoader());
        String packageName = StringUtils2.getStringValue(bundle, "KEY_CALL_APP_AGENTTYPE");

        IBinder binder = data.readStrongBinder();
        ZalvofenCallback callback = new ZalvofenCallback(binder);
        callbackList.register(callback);

        // With a non-empty stored record equal to the caller's value, the need-auth flag is false;
        // any other case, including no stored record, sends true.
        String savePackageName = PassportPrefs.getPackageRecord(1);
        if (!StringUtils2.isEmpty(savePackageName) && StringUtils2.isEqualNullable(savePackageName, packageName)) {
            notifyLoginState(false);
        } else {
            notifyLoginState(true);
        }

    }

    void replyVersion(Parcel data, Parcel reply) {
        // Written synchronously on the binder thread, because the reply parcel is only read after
        // onTransact returns and cannot be filled later from the handler.
        reply.writeInt(5);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SEND_TOKEN:
                fetchTokenAndReply(msg);
                break;

            case MSG_CHECK_GAMESIGN:
                checkGameSign(msg);
                break;

            case MSG_CHECK_LAUNCH:
                broadcastBundle(msg);
                break;

            default:
                break;
        }
    }

    /**
     * Synchronous reply: the login flag, the user name encoded with the caller's request key, and
     * the constant 5 under the version key. A missing request id reads as 0L and is still used as
     * the key.
     */
    void replyZalvofenToken(Parcel data, Parcel reply) {
        Bundle inputBundle = data.readBundle(ZalvofenObj.class.getClassLoader());
        long requestKey = inputBundle.getLong("KEY_ZALVOFEN_REQUEST_ID");

        ZalvofenObj zalvofenObj = new ZalvofenObj();
        zalvofenObj.isIqiyiLogin = AppContext.isLogin();
        zalvofenObj.iqiyiLoginName = TokenCodec.encode(PassportAccountInfo.getUserName(), requestKey);

        Bundle bundle = new Bundle();
        bundle.putInt("KEY_ZALVOFEN_VERSION", 5);
        bundle.putParcelable("KEY_ZALVOFEN_OBJ", zalvofenObj);
        reply.writeBundle(bundle);
    }

    /**
     * Unencoded user info written straight into the reply, under the same keys the login-state
     * broadcast uses.
     */
    void replyUserInfo(Parcel data, Parcel reply) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INFO_ISLOGIN", AppContext.isLogin());
        bundle.putString("KEY_INFO_UID", PassportAccountInfo.getUid());
        bundle.putString("KEY_INFO_UNAME", PassportAccountInfo.getUserName());
        bundle.putString("KEY_INFO_UICON", PassportAccountInfo.getUserIcon());
        reply.writeBundle(bundle);
    }

    private void checkGameSign(Message msg) {
        final String callSign = (String) msg.obj;
        // Looks up the sign registered for the caller's sign. A pair already authorized locally
        // skips the network check and broadcasts code 200 at once.
        final String calledSign = AuthAppRegistry.getRegisteredSign(AppContext.getContext(), callSign);
        if (AuthWhiteList.isAuthorized(callSign, calledSign)) {
            PassportLog.log("registerGameSign", "isAuthorized");
            Parcel parcel = Parcel.obtain();
            Bundle bundle = new Bundle();
            bundle.putInt("code", 200);
            parcel.writeBundle(bundle);
            // Broadcast transacts with flags 0, so each call waits for the client; recycling in
            // finally therefore happens only after every callback has been sent the parcel.
            try {
                broadcast(24, parcel);
            } finally {
                parcel.recycle();
            }
            return;
        }
        // Server rejections and network errors both fall back to a pass when the skip-check switch
        // is on; otherwise the failure details are broadcast.
        InterflowHelper.verifyGameSign(callSign, calledSign, new AccountCallback() {
            @Override
            public void onFail(String code, String msg) {
                if (AuthAppRegistry.isSkipCheckSign()) {
                    PassportLog.log("registerGameSign", "skipCheckSign");
                    broadcastGameSignPassed();
                    return;
                }
                Parcel parcel = Parcel.obtain();
                Bundle bundle = new Bundle();
                // The failure code must be numeric text, because parseInt throws on anything else,
                // including null.
                bundle.putInt("code", Integer.parseInt(code));
                bundle.putString("msg", msg);
                parcel.writeBundle(bundle);
                try {
                    broadcast(24, parcel);
                } finally {
                    parcel.recycle();
                }
            }

            @Override
            public void onSuccess() {
                // A verified pair is saved, so the next check for it takes the local shortcut
                // above.
                AuthAppRegistry.saveAuthorized(callSign, calledSign, true);
                Parcel parcel = Parcel.obtain();
                Bundle bundle = new Bundle();
                bundle.putInt("code", 200);
                parcel.writeBundle(bundle);
                try {
                    broadcast(24, parcel);
                } finally {
                    parcel.recycle();
                }
            }

            @Override
            public void onNetError() {
                if (AuthAppRegistry.isSkipCheckSign()) {
                    PassportLog.log("registerGameSign", "skipCheckSign");
                    broadcastGameSignPassed();
                    return;
                }
                Parcel parcel = Parcel.obtain();
                Bundle bundle = new Bundle();
                // No code is written here, so clients read code 0 and treat it as a failure with
                // message "neterr".
                bundle.putString("msg", "neterr");
                parcel.writeBundle(bundle);
                try {
                    broadcast(24, parcel);
                } finally {
                    parcel.recycle();
                }
            }
        });
    }

    private void broadcastGameSignPassed() {
        Parcel parcel = Parcel.obtain();
        Bundle bundle = new Bundle();
        bundle.putInt("code", 200);
        parcel.writeBundle(bundle);
        try {
            broadcast(24, parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The callback is registered before the message is posted, so it is already in the list when
     * the token broadcast runs.
     */
    void registerAndRequestToken(Parcel data) {
        Bundle bundle = data.readBundle(ZalvofenObj.class.getClassLoader());
        long requestKey = bundle.getLong("KEY_ZALVOFEN_REQUEST_ID");

        IBinder binder = data.readStrongBinder();
        ZalvofenCallback callback = new ZalvofenCallback(binder);
        callbackList.register(callback);

        // The request key is boxed as a Long in msg.obj and unboxed again in fetchTokenAndReply.
        Message.obtain(this, MSG_SEND_TOKEN, requestKey).sendToTarget();
    }

    /**
     * packageName here is the sign string the service passes in; checkGameSign uses it as
     * callSign.
     */
    void registerAndCheckGameSign(Parcel data, String packageName) {
        IBinder binder = data.readStrongBinder();
        ZalvofenCallback callback = new ZalvofenCallback(binder);
        callbackList.register(callback);

        Message.obtain(this, MSG_CHECK_GAMESIGN, packageName).sendToTarget();
    }

    /**
     * Takes a snapshot of the login state on the calling thread, then broadcasts it from the main
     * looper under code 26.
     */
    private void notifyLoginState(boolean needIqiyiAuth) {
        PassportLog.log("TransactHandler: ", "returnIfNeedAuthMsgToCallApp: " + needIqiyiAuth);

        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INFO_ISLOGIN", AppContext.isLogin());
        bundle.putString("KEY_INFO_UID", PassportAccountInfo.getUid());
        bundle.putString("KEY_INFO_UNAME", PassportAccountInfo.getUserName());
        bundle.putString("KEY_INFO_UICON", PassportAccountInfo.getUserIcon());
        bundle.putBoolean("KEY_NEED_IQIYI_AUTH", needIqiyiAuth);
        Message.obtain(this, MSG_CHECK_LAUNCH, bundle).sendToTarget();
    }

    private void fetchTokenAndReply(final Message msg) {
        final long requestKey = (long) msg.obj;
        InterflowHelper.generateOptKey(new GetTokenCallback() {

            @Override
            public void onSuccess(String token) {
                // The token is encoded with this request's key, and the client decodes it with the
                // key stored in its own ZalvofenCallback.
                String encodeToken = TokenCodec.encode(token, requestKey);
                Bundle bundle = new Bundle();
                ZalvofenObj zalvofenObj = new ZalvofenObj();
                zalvofenObj.zalvofenToken = encodeToken;
                bundle.putParcelable("KEY_ZALVOFEN_OBJ", zalvofenObj);
                Parcel parcel = Parcel.obtain();
                parcel.writeBundle(bundle);
                try {
                    broadcast(20, parcel);
                } finally {
                    parcel.recycle();
                }
            }

            @Override
            public void onFail() {
                Parcel parcel = Parcel.obtain();
                Bundle bundle = new Bundle();
                // No KEY_ZALVOFEN_OBJ is written, and the client treats that missing object as a
                // token failure.
                bundle.putString("failMsg", "neterr");
                parcel.writeBundle(bundle);
                try {
                    broadcast(20, parcel);
                } finally {
                    parcel.recycle();
                }
            }
        });
    }

    private void broadcastBundle(final Message msg) {
        Bundle bundle = (Bundle) msg.obj;
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        try {
            broadcast(26, parcel);
        } finally {
            parcel.recycle();
        }
    }

    private void broadcast(int transId, Parcel parcel) {
        // beginBroadcast takes a snapshot of the list and must be paired with finishBroadcast; a
        // RemoteException from one callback is only logged, so the rest still get the parcel.
        final int N = callbackList.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                ZalvofenCallback callback = callbackList.getBroadcastItem(i);
                // A null reply with flags 0 means the call waits for the client but expects no
                // data back.
                callback.transact(transId, parcel, null, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbackList.finishBroadcast();
    }

    /**
     * kill unregisters every callback and makes later register calls fail.
     */
    public void release() {
        if (callbackList != null) {
            callbackList.kill();
        }
    }
}
