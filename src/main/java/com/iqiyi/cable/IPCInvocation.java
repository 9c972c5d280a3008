/*
 * Describes one remote call: implementation class name, method name, arguments, parameter types
 * and, for asynchronous calls, the callback binder. obtain takes instances from a small pool, and
 * recycle clears them and returns them to it. writeToParcel and the Parcel constructor define the
 * wire layout that BridgeStub receives.
 */
package com.iqiyi.cable;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

class IPCInvocation extends BaseIPCParcel implements Parcelable {

    private String implClassName;
    private String methodName;
    private Class<?>[] paramTypes;
    private Object[] args;
    private IBinder binder;
    /**
     * Keeps at most three released instances for reuse; further releases are not pooled.
     */
    private static final Pools.Pool<IPCInvocation> pool = new Pools.SynchronizedPool<IPCInvocation>(3);

    static IPCInvocation obtain(String implClassName, String methodName, Object[] args, Class<?>[] paramTypes) {
        return obtain(implClassName, methodName, args, paramTypes, null);
    }

    // for async
    static IPCInvocation obtain(String implClassName, String methodName, Object[] args, Class<?>[] paramTypes, IBinder binder) {
        // acquire gives null when the pool is empty, so a fresh instance is made.
        IPCInvocation invocation = pool.acquire();
        if (invocation == null) {
            invocation = new IPCInvocation();
        }
        invocation.implClassName = implClassName;
        invocation.methodName = methodName;
        invocation.args = args;
        invocation.paramTypes = paramTypes;

        invocation.binder = binder;
        return invocation;
    }

    private IPCInvocation() {
    }

    private boolean hasArgs() {
        return args != null && args.length > 0;
    }

    IBinder getBinder() {
        return binder;
    }

    String getImplClassName() {
        return implClassName;
    }

    String getMethodName() {
        return methodName;
    }

    Class<?>[] getParamTypes() {
        return paramTypes;
    }

    Object[] getArgs() {
        return args;
    }


    @NonNull
    @Override
    public String toString() {
        return "IPCInvocation{" +
                "mImplClassName='" + implClassName + '\'' +
                ", mMethodName='" + methodName + '\'' +
                '}';
    }

    /**
     * Fields are nulled so a pooled instance holds no arguments or binder; the caller must not use
     * the instance afterward.
     */
    void recycle() {
        reset();
        implClassName = null;
        methodName = null;
        args = null;
        paramTypes = null;
        binder = null;
        pool.release(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is set before writing so that hasBinder below reports the binder.
        if (binder != null) {
            setHasBinder();
        }
        writeValue(dest, args);
        dest.writeString(implClassName);
        dest.writeString(methodName);
        // Parameter types are written only for calls with arguments, so a zero-argument call
        // arrives with null paramTypes, which Class.getMethod treats as no parameters.
        if (hasArgs()) {
            dest.writeSerializable(paramTypes);
        }
        if (hasBinder()) {
            dest.writeStrongBinder(binder);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IPCInvocation> CREATOR = new Creator<IPCInvocation>() {
        @Override
        public IPCInvocation createFromParcel(Parcel source) {
            return new IPCInvocation(source);
        }

        @Override
        public IPCInvocation[] newArray(int size) {
            return new IPCInvocation[size];
        }
    };

    /**
     * Reads in write order: args, class name, method name, parameter types only when arguments are
     * present, and the binder only when flagged.
     */
    protected IPCInvocation(Parcel in) {
        args = (Object[]) readValue(in);
        implClassName = in.readString();
        methodName = in.readString();
        if (hasArgs()) {
            paramTypes = (Class[]) in.readSerializable();
        }
        if (hasBinder()) {
            binder = in.readStrongBinder();
        }
    }
}
