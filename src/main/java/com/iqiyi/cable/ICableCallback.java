/*
 * Defines the binder contract a callee uses to return an asynchronous result. Its Proxy writes an
 * IPCCallbackResult after the interface token and a presence marker, and the caller-side Stub
 * reads it back and runs onCallback. The Proxy transacts synchronously, so the callee's thread
 * waits until onCallback has returned, and any exception reported in the reply is rethrown there.
 */
package com.iqiyi.cable;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface through which a callee process answers an asynchronous call.
 * (Written in the form the AIDL compiler gives.)
 */
interface ICableCallback extends IInterface {

    void onCallback(IPCCallbackResult result) throws RemoteException;

    abstract class Stub extends Binder implements ICableCallback {
        private static final String DESCRIPTOR = "com.iqiyi.cable.ICableCallback";
        static final int TRANSACTION_onCallback = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICableCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A callback object living in the same process is used directly, without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICableCallback) {
                return (ICableCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onCallback) {
                data.enforceInterface(DESCRIPTOR);
                // Marker 1 means a result follows; marker 0 delivers null to onCallback.
                IPCCallbackResult result = data.readInt() != 0 ? IPCCallbackResult.CREATOR.createFromParcel(data) : null;
                onCallback(result);
                // The reply header is written only when a reply parcel was passed in.
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICableCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onCallback(IPCCallbackResult result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make this a blocking call that returns after the caller-side stub
                    // has run onCallback.
                    remote.transact(TRANSACTION_onCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
