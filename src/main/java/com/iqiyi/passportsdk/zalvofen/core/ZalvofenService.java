/*
 * Bound service that exposes the cross-app protocol as raw binder transaction codes. onBind gives
 * each client a new Binder, but all of them share one TransactHandler and therefore one callback
 * list. Each transaction is first gated by the white list and then dispatched by its code to a
 * TransactHandler method. The handler's callback list is killed when the service is destroyed.
 */
package com.iqiyi.passportsdk.zalvofen.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.iqiyi.passportsdk.interflowclient.IqiyiConstants;
import com.iqiyi.passportsdk.interflowclient.util.AuthWhiteList;
import com.iqiyi.psdk.base.prefs.PassportLog;

public class ZalvofenService extends Service {

    private TransactHandler transactHandler = new TransactHandler();

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder() {

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                PassportLog.logFormat("ZalvofenService", "onTransact:%s", code);
                // Without white-list approval, only code 23 moves on to the game-sign path; every
                // other code returns false.
                if (!AuthWhiteList.isInWhiteList(ZalvofenService.this)) {
                    if (code != 23) {
                        PassportLog.log("ZalvofenService", "not in authlist and white list and not game");
                        return false;
                    }
                }
                if (code == 23) {
                    // getPackageName returns this app's own package, not the caller's, so code 23
                    // works only when the service runs inside the app whose package equals the
                    // constant.
                    String packageName = getPackageName();
                    if (!IqiyiConstants.packageName.equals(packageName)) {
                        return false;
                    }
                }
                switch (code) {
                    case 17:
                        transactHandler.replyVersion(data, reply);
                        return true;
                    case 18:
                        transactHandler.replyZalvofenToken(data, reply);
                        return true;
                    case 19:
                        transactHandler.registerAndRequestToken(data);
                        return true;
                    case 21:
                        transactHandler.unregisterCallback(data);
                        return true;
                    case 22:
                        transactHandler.replyUserInfo(data, reply);
                        return true;
                    case 23:
                        // The sign returned by the white-list helper becomes the call sign that
                        // checkGameSign verifies.
                        String callerSign = AuthWhiteList.getGameSign(ZalvofenService.this);
                        transactHandler.registerAndCheckGameSign(data, callerSign);
                        return true;
                    case 25:
                        transactHandler.registerAndCheckLogin(data, reply);
                        return true;
                    default:
                        break;
                }
                // Returning false tells the caller the code was not handled.
                return false;
            }
        };
    }

    @Override
    public void onDestroy() {
        // Killing the list stops any further broadcasts to clients once the service is gone.
        if (transactHandler != null) {
            transactHandler.release();
        }
        super.onDestroy();
    }
}
