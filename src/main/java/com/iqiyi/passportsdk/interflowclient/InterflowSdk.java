package com.iqiyi.passportsdk.interflowclient;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.interflowclient.callback.AuthAppCallback;
import com.iqiyi.passportsdk.interflowclient.callback.GetTokenCallback;
import com.iqiyi.passportsdk.interflowclient.util.TokenCodec;
import com.iqiyi.passportsdk.interflowclient.util.TokenExchanger;
import com.iqiyi.passportsdk.zalvofen.core.ZalvofenObj;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.session.UserSession;

/**
 * The asking side of a login through another app of the family ("zalvofen"): it binds that
 * app's ZalvofenService (the same SDK class, answering transactions 18-25) and asks for its
 * logged-in user (22) or a login token (19, answered on a callback binder with 20); the other
 * app's login screen (ZalvofenTransferActivity) is opened when its user must log in first.
 */
public class InterflowSdk {

    private static final String TAG = "InterflowSdk";
    private static final String SERVICE = "com.iqiyi.passportsdk.zalvofen.core.ZalvofenService";
    private static final String LOGIN_ACTIVITY = "org.velreren.android.video.ui.account.zalvofen.ZalvofenTransferActivity";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || StringUtils2.isEmpty(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app carries the zalvofen service, so it can be asked. */
    public static boolean isZalvofenSupported(Context context, String packageName) {
        return context != null && !StringUtils2.isEmpty(packageName)
                && context.getPackageManager().resolveService(serviceIntent(packageName), 0) != null;
    }

    public static boolean isZalvofenAvailable(Context context, String packageName) {
        return isPackageInstalled(context, packageName) && isZalvofenSupported(context, packageName);
    }

    /** This app is the main app itself. */
    public static boolean isIqiyiPackage(Context context) {
        return context != null && IqiyiConstants.packageName.equals(context.getPackageName());
    }

    /** This app is the one that authorises the others, so it does not ask another one. */
    public static boolean isHostAuthApp(Context context) {
        return isIqiyiPackage(context);
    }

    /** Asks the authorising app for its logged-in user (KEY_INFO_ISLOGIN, _UID, _UNAME, _UICON). */
    public static void bindForUserInfo(final AuthAppCallback callback) {
        bind(new BinderTask() {
            @Override
            void run(IBinder service) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    if (!service.transact(22, data, reply, 0)) {
                        throw new RemoteException("user info refused");
                    }
                    reply.setDataPosition(0);
                    final Bundle info = reply.readBundle(ZalvofenObj.class.getClassLoader());
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (info == null) {
                                callback.onFail();
                            } else {
                                callback.onGetUserInfo(info);
                            }
                        }
                    });
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            void fail() {
                callback.onFail();
            }
        });
    }

    /** Asks the authorising app for a login token of its user, handed over under a fresh key. */
    public static void bindForToken(final GetTokenCallback callback) {
        bind(new BinderTask() {
            @Override
            void run(IBinder service) throws RemoteException {
                final long requestKey = TokenExchanger.newRequestKey();
                Binder answer = new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        if (code != 20) {
                            return false;
                        }
                        Bundle bundle = data.readBundle(ZalvofenObj.class.getClassLoader());
                        ZalvofenObj obj = bundle == null ? null : (ZalvofenObj) bundle.getParcelable("KEY_ZALVOFEN_OBJ");
                        final String token = obj == null ? TokenCodec.TOKEN_FAILED : TokenExchanger.exchangeToken(obj.zalvofenToken, requestKey);
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                if (TokenCodec.TOKEN_FAILED.equals(token)) {
                                    callback.onFail();
                                } else {
                                    callback.onSuccess(token);
                                }
                            }
                        });
                        return true;
                    }
                };
                Bundle request = new Bundle();
                request.putLong("KEY_ZALVOFEN_REQUEST_ID", requestKey);
                Parcel data = Parcel.obtain();
                try {
                    data.writeBundle(request);
                    data.writeStrongBinder(answer);
                    if (!service.transact(19, data, null, 0)) {
                        throw new RemoteException("token refused");
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            void fail() {
                callback.onFail();
            }
        });
    }

    /**
     * Opens the main app's login screen for this request; its answer (the token under the key)
     * comes back to the activity's onNewIntent. Throws when the main app has no such screen.
     */
    public static void startMainAppLoginActivity(Activity activity, long requestKey, boolean requestAgain) {
        Intent intent = new Intent();
        intent.setClassName(IqiyiConstants.packageName, LOGIN_ACTIVITY);
        intent.putExtra("KEY_ZALVOFEN_REQUEST_ID", requestKey);
        intent.putExtra("KEY_NEED_IQIYI_AUTH", requestAgain);
        intent.putExtra("KEY_CALL_APP_AGENTTYPE", activity.getPackageName());
        activity.startActivity(intent);
    }

    /**
     * Succeeds (with the other app's uid) when the authorising app has a logged-in user that
     * this app could log in with; with checkCookie, only while this app has no user.
     */
    public static void trySilentLogin(Activity activity, boolean checkCookie, final RequestCallback<String> callback) {
        if (checkCookie && AppContext.isLogin()) {
            callback.onFailed("already logged in");
            return;
        }
        if (!isZalvofenAvailable(activity, authPackage())) {
            callback.onFailed("no authorising app");
            return;
        }
        bindForUserInfo(new AuthAppCallback() {
            @Override
            public void onGetUserInfo(Bundle info) {
                if (info.getBoolean("KEY_INFO_ISLOGIN")) {
                    callback.onSuccess(info.getString("KEY_INFO_UID"));
                } else {
                    callback.onFailed("authorising app not logged in");
                }
            }

            @Override
            public void onFail() {
                callback.onFailed("authorising app not reached");
            }
        });
    }

    private static String authPackage() {
        String packageName = UserSession.getInstance().getPackageName();
        return StringUtils2.isEmpty(packageName) ? IqiyiConstants.packageName : packageName;
    }

    private static Intent serviceIntent(String packageName) {
        Intent intent = new Intent();
        intent.setClassName(packageName, SERVICE);
        return intent;
    }

    private abstract static class BinderTask {
        abstract void run(IBinder service) throws RemoteException;

        abstract void fail();
    }

    /** Binds the authorising app's service, runs the task on it once and unbinds. */
    private static void bind(final BinderTask task) {
        final Context context = AppContext.getContext();
        String packageName = authPackage();
        if (context == null || !isZalvofenSupported(context, packageName)) {
            PassportLog.log(TAG, "no zalvofen service in " + packageName);
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    task.fail();
                }
            });
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    if (service == null) {
                        throw new RemoteException("no binder");
                    }
                    task.run(service);
                } catch (RemoteException | RuntimeException e) {
                    PassportLog.log(TAG, "zalvofen call failed: " + e);
                    task.fail();
                } finally {
                    context.unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(serviceIntent(packageName), connection, Context.BIND_AUTO_CREATE)) {
            task.fail();
        }
    }

    // The main app is installed and can log this app in (OWV's "login with the main app" item)
    public static boolean isIqiyiAvailable(Context context) {
        return !isIqiyiPackage(context) && isZalvofenAvailable(context, IqiyiConstants.packageName);
    }
}
