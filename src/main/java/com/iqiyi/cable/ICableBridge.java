/*
 * Defines the binder contract between cable processes. A caller holds a Proxy that writes an
 * IPCInvocation into a Parcel and transacts; the callee's Stub reads it back in onTransact and
 * calls the matching invoke method. On the wire the call is the interface token, an int marker (1
 * when an invocation follows, 0 for null), then the invocation. The reply is the exception header,
 * a marker and the IPCInvokeResult. Proxy and Stub must keep this order and these transaction
 * codes in step.
 */
package com.iqiyi.cable;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface a process's CableProvider hands out: runs invocations on its modules.
 * (Written in the form the AIDL compiler gives.)
 */
interface ICableBridge extends IInterface {

    IPCInvokeResult invoke(IPCInvocation invocation) throws RemoteException;

    void invokeOneWay(IPCInvocation invocation) throws RemoteException;

    IPCInvokeResult invokeAsync(IPCInvocation invocation) throws RemoteException;

    abstract class Stub extends Binder implements ICableBridge {
        private static final String DESCRIPTOR = "com.iqiyi.cable.ICableBridge";
        /**
         * The codes follow FIRST_CALL_TRANSACTION in declaration order, and both ends must use the
         * same numbers.
         */
        static final int TRANSACTION_invoke = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_invokeOneWay = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_invokeAsync = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this stub, so a caller in
            // the same process skips parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static ICableBridge asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the stub's own process the binder object itself is returned; otherwise calls go
            // through a Proxy that parcels them.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICableBridge) {
                return (ICableBridge) iin;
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
            if (code == TRANSACTION_invoke || code == TRANSACTION_invokeOneWay || code == TRANSACTION_invokeAsync) {
                // This throws SecurityException when the caller's token differs, so a mismatched
                // interface is rejected before any data is read.
                data.enforceInterface(DESCRIPTOR);
                IPCInvocation invocation = data.readInt() != 0 ? IPCInvocation.CREATOR.createFromParcel(data) : null;
                // A one-way call returns right after running, since its caller passed no reply
                // parcel and does not wait for one.
                if (code == TRANSACTION_invokeOneWay) {
                    invokeOneWay(invocation);
                    return true;
                }
                IPCInvokeResult result = code == TRANSACTION_invoke ? invoke(invocation) : invokeAsync(invocation);
                reply.writeNoException();
                if (result != null) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, 0);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICableBridge {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private IPCInvokeResult call(int code, IPCInvocation invocation, boolean oneWay) throws RemoteException {
                Parcel data = Parcel.obtain();
                // A one-way transaction gets no reply parcel, and transact returns without waiting
                // for the callee.
                Parcel reply = oneWay ? null : Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (invocation != null) {
                        data.writeInt(1);
                        invocation.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(code, data, reply, oneWay ? IBinder.FLAG_ONEWAY : 0);
                    if (oneWay) {
                        return null;
                    }
                    // Rethrows an exception the callee reported in the reply header, before the
                    // result is read.
                    reply.readException();
                    return reply.readInt() != 0 ? IPCInvokeResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Both parcels go back to the pool on every path, including a failed transact.
                    if (reply != null) {
                        reply.recycle();
                    }
                    data.recycle();
                }
            }

            @Override
            public IPCInvokeResult invoke(IPCInvocation invocation) throws RemoteException {
                return call(TRANSACTION_invoke, invocation, false);
            }

            @Override
            public void invokeOneWay(IPCInvocation invocation) throws RemoteException {
                call(TRANSACTION_invokeOneWay, invocation, true);
            }

            @Override
            public IPCInvokeResult invokeAsync(IPCInvocation invocation) throws RemoteException {
                return call(TRANSACTION_invokeAsync, invocation, false);
            }
        }
    }
}
