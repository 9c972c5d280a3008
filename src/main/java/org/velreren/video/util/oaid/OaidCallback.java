/*
 * Declares the single notice through which the id service pushes an OaidInfo to a client. The
 * client subclasses Stub, whose onTransact unpacks the record and calls onResult. The service
 * holds the client's binder wrapped by asInterface, normally a Proxy, and sends the record through
 * it; the two sides must write and read the parcel in the same order.
 */
package org.velreren.video.util.oaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the OAID service process hands over the ids once it has them.
 * (Written in the form the AIDL compiler gives.)
 */
public interface OaidCallback extends IInterface {

    void onResult(OaidInfo info) throws RemoteException;

    abstract class Stub extends Binder implements OaidCallback {
        private static final String DESCRIPTOR = "org.velreren.video.util.oaid.OaidCallback";
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OaidCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof OaidCallback) {
                return (OaidCallback) iin;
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
            if (code == TRANSACTION_onResult) {
                data.enforceInterface(DESCRIPTOR);
                // A leading int says whether a record follows: 0 means null, any other value means
                // the OaidInfo fields follow in the order writeToParcel wrote them, and CREATOR
                // reads them back.
                onResult(data.readInt() != 0 ? OaidInfo.CREATOR.createFromParcel(data) : null);
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements OaidCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(OaidInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The presence flag lets a null record cross the process boundary, and the
                    // stub reads the same int before anything else.
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking call: the sender waits until the client's
                    // onResult returns, then readException rethrows anything the client reported.
                    remote.transact(TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
