/*
 * Defines the cross-process contract for reading the three advertising ids and for subscribing to
 * their arrival. On the serving side, OaidServiceStub.onTransact unpacks each incoming call by its
 * transaction code and dispatches it to the abstract methods the service implements. On the
 * calling side, asInterface wraps a foreign binder in Proxy, which writes the interface token and
 * arguments into a Parcel and reads the reply back. Both sides must agree on the descriptor string
 * and on the code numbering, so adding or reordering a method means changing the stub and the
 * proxy together.
 */
package org.velreren.video.util.oaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of OaidService: the ids, and callbacks for when they arrive.
 * (Written in the form the AIDL compiler gives.)
 */
public interface IOaidService extends IInterface {

    String getOaid() throws RemoteException;

    String getVaid() throws RemoteException;

    String getAaid() throws RemoteException;

    void registerCallback(OaidCallback callback) throws RemoteException;

    void unregisterCallback(OaidCallback callback) throws RemoteException;

    abstract class OaidServiceStub extends Binder implements IOaidService {
        /**
         * Proxy writes this as the interface token and enforceInterface checks it in onTransact;
         * the constructor also attaches the stub under it, which is how asInterface finds a local
         * object.
         */
        private static final String DESCRIPTOR = "org.velreren.video.util.oaid.IOaidService";
        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION in declaration order, from
         * getOaid at +0 to unregisterCallback at +4; if the two sides numbered them differently,
         * each call would land on the wrong method.
         */
        static final int TRANSACTION_getOaid = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getVaid = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getAaid = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 4;

        public OaidServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the stub's own process, queryLocalInterface returns the object attached in the
         * constructor, so calls skip marshalling entirely; a remote binder gets a Proxy instead,
         * and a null binder gives null.
         */
        public static IOaidService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IOaidService) {
                return (IOaidService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getOaid:
                case TRANSACTION_getVaid:
                // The three getters share one body and the code picks the method; the no-exception
                // marker is written before the string because Proxy.getString reads them in that
                // order.
                case TRANSACTION_getAaid: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = code == TRANSACTION_getOaid ? getOaid()
                            : code == TRANSACTION_getVaid ? getVaid() : getAaid();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_registerCallback:
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a raw binder, and asInterface turns it into either a
                    // local object or a proxy back to the caller's process; a null binder becomes
                    // a null callback and is passed on as is.
                    OaidCallback callback = OaidCallback.Stub.asInterface(data.readStrongBinder());
                    if (code == TRANSACTION_registerCallback) {
                        registerCallback(callback);
                    } else {
                        unregisterCallback(callback);
                    }
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IOaidService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Shared by the three getters. Flags 0 makes the call wait for the reply, and
             * readException rethrows anything the service reported; the finally block recycles
             * both parcels even when transact or readException throws.
             */
            private String getString(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private void sendCallback(int code, OaidCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback goes over as a null binder, which the stub side turns back
                    // into null.
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getOaid() throws RemoteException {
                return getString(TRANSACTION_getOaid);
            }

            @Override
            public String getVaid() throws RemoteException {
                return getString(TRANSACTION_getVaid);
            }

            @Override
            public String getAaid() throws RemoteException {
                return getString(TRANSACTION_getAaid);
            }

            @Override
            public void registerCallback(OaidCallback callback) throws RemoteException {
                sendCallback(TRANSACTION_registerCallback, callback);
            }

            @Override
            public void unregisterCallback(OaidCallback callback) throws RemoteException {
                sendCallback(TRANSACTION_unregisterCallback, callback);
            }
        }
    }
}
