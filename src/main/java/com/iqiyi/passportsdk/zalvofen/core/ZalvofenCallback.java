/*
 * A single Binder class plays both ends of the result channel. On the service side it wraps a
 * client's callback binder so RemoteCallbackList can hold it, and it forwards every transaction to
 * that binder. On the client side it is built from the service connection and service binder,
 * receives codes 20, 24 and 26, and hands each parcel to its own CallbackHandler. It then asks the
 * service to unregister it with code 21 and unbinds. The setters must run before any result
 * arrives.
 */
package com.iqiyi.passportsdk.zalvofen.core;

import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.Keep;

import com.iqiyi.passportsdk.interflowclient.callback.AuthAppCallback;
import com.iqiyi.passportsdk.interflowclient.callback.GameRegisterSignCallback;
import com.iqiyi.passportsdk.interflowclient.callback.GetTokenCallback;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.ErrorReporter;

@Keep
public class ZalvofenCallback extends Binder implements IInterface {

    private IBinder mRemoteCallback;
    /**
     * Each instance has its own handler, so pending callbacks of different requests never clear
     * one another.
     */
    private CallbackHandler mHandler = new CallbackHandler();
    private ServiceConnection serviceConnection;
    private IBinder service;
    /**
     * Key used to decode the token; the two-argument constructor leaves it at 0.
     */
    private long requestKey;

    public ZalvofenCallback(IBinder remoteCallback) {
        this.mRemoteCallback = remoteCallback;
    }

    public ZalvofenCallback(ServiceConnection conn, IBinder service) {
        this(conn, service, 0);
    }

    public ZalvofenCallback(ServiceConnection conn, IBinder service, long requestKey) {
        this.serviceConnection = conn;
        this.service = service;
        this.requestKey = requestKey;
    }

    private void onCallbackFinish() {
        Parcel parcel = Parcel.obtain();
        // Sends this same binder, which matches the binder the service registered, so the service
        // can find and drop that entry.
        parcel.writeStrongBinder(this);
        // FLAG_ONEWAY returns without waiting for the service, so the parcel can be recycled right
        // away.
        try {
            // 21: unregister this callback on the service side
            service.transact(21, parcel, null, Binder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            ErrorReporter.report("ZalvofenCallback", e);
        } finally {
            parcel.recycle();
        }
    }

    private void transactFinishAndUnBindService() {
        onCallbackFinish();
        // Runs only for instances built with a service connection, since serviceConnection is set
        // only by those constructors.
        AppContext.getContext().unbindService(serviceConnection);
    }

    @Override
    public IBinder asBinder() {
        // Returns the wrapped remote binder on the service side and null on the client side;
        // RemoteCallbackList keys its entries by this value.
        return mRemoteCallback;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Service side: the transaction passes through unchanged, with the caller's flags and
        // reply parcel.
        if(mRemoteCallback != null) {
            return mRemoteCallback.transact(code, data, reply, flags);
        } else {
            boolean handle = false;
            switch (code) {
                // token result
                case 20:
                    mHandler.sendZalvofenToken(data, requestKey);
                    handle = true;
                    break;

                // game sign check result
                case 24:
                    mHandler.sendGameSignResult(data);
                    handle = true;
                    break;

                // user info result
                case 26:
                    mHandler.sendUserInfoBundle(data);
                    handle = true;
                    break;
            }
            // Only the three result codes end the exchange; any other code still returns true but
            // keeps the binding open.
            if(handle) {
                transactFinishAndUnBindService();
            }
            return true;
        }
    }

    public void setGameRegisterSignCallback(GameRegisterSignCallback callback) {
        mHandler.setGameRegisterSignCallback(callback);
    }

    public void setGetTokenCallback(GetTokenCallback callback) {
        mHandler.setTokenCallback(callback);
    }

    public void setUserInfoWithIqiyiAuthCallback(AuthAppCallback callback) {
        mHandler.setUserInfoCallback(callback);
    }

}
