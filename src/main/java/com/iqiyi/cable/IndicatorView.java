/*
 * Turns each method call on a cable module proxy into a binder call. invoke looks up the target
 * process's ICableBridge through a content provider query, packs the method name, arguments and
 * parameter types into an IPCInvocation, and returns the remote result's value. When the last
 * argument is a callback, it is stored in a static map under a new id and the id travels in its
 * place; dispatchCallback later removes and runs it. A missing bridge or a RemoteException yields
 * CableConfig's default for the return type instead of an exception.
 */
package com.iqiyi.cable;

import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;

import com.iqiyi.cable.util.CableLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The invocation handler behind a module proxy of CableClient: each call goes as an IPCInvocation
 * to the ICableBridge of the target process (got from its CableProvider). A call whose last
 * parameter is a callback is sent asynchronously: the callback is kept here under an id and
 * called when CallbackReceiver hands back the result.
 */
class IndicatorView implements InvocationHandler {

    /**
     * Ids start at 1 and are shared by all handlers, so one id names one pending callback across
     * every proxy.
     */
    private static final AtomicInteger sNextCallbackId = new AtomicInteger(1);
    private static final Map<Integer, IPCCallback> sCallbacks = new ConcurrentHashMap<>();

    private final String process;
    private final String implClass;

    IndicatorView(String process, String implClass) {
        this.process = process;
        this.implClass = implClass;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Object methods are answered locally and never cross processes: equality and hash code go
        // by proxy identity.
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "CableProxy{" + implClass + "@" + process + "}";
            }
        }
        Class<?>[] paramTypes = method.getParameterTypes();
        // The caller's array is cloned because the callback slot is replaced by its id below.
        Object[] callArgs = args == null ? new Object[0] : args.clone();
        ICableBridge bridge = getBridge();
        if (bridge == null) {
            CableLog.error("Cable", "no bridge for process %s", process);
            return defaultValue(method.getReturnType());
        }
        try {
            int last = paramTypes.length - 1;
            // Only the last parameter is checked. For void load(String k, IPCCallback cb), a first
            // call load("a", cb) turns callArgs into ["a", 1].
            IPCCallback callback = last >= 0 ? toIPCCallback(paramTypes[last], callArgs[last]) : null;
            if (callback != null) {
                int callbackId = sNextCallbackId.getAndIncrement();
                sCallbacks.put(callbackId, callback);
                callArgs[last] = callbackId;
                IPCInvocation invocation = IPCInvocation.obtain(implClass, method.getName(), callArgs,
                        paramTypes, CallbackReceiver.getInstance());
                IPCInvokeResult result;
                try {
                    result = bridge.invokeAsync(invocation);
                } catch (RemoteException e) {
                    // Removing the entry keeps a callback that can never be answered out of the
                    // map; the rethrow then reaches the outer catch.
                    sCallbacks.remove(callbackId);
                    throw e;
                }
                return result == null ? defaultValue(method.getReturnType()) : result.getValue();
            }
            IPCInvocation invocation = IPCInvocation.obtain(implClass, method.getName(), callArgs, paramTypes);
            IPCInvokeResult result = bridge.invoke(invocation);
            return result == null ? defaultValue(method.getReturnType()) : result.getValue();
        } catch (RemoteException e) {
            CableLog.error("Cable", "invoke %s err %s", method.getName(), e);
            return defaultValue(method.getReturnType());
        }
    }

    private static IPCCallback toIPCCallback(Class<?> type, Object arg) {
        if (arg instanceof IPCCallback) {
            return (IPCCallback) arg;
        }
        CableConfig.CallbackWrapper wrapper = CableConfig.getCallbackWrapper();
        // Without a configured wrapper only a real IPCCallback counts, and primitives and strings
        // are never wrapped.
        if (arg != null && wrapper != null && !type.isPrimitive() && type != String.class) {
            return wrapper.wrapCallback(arg);
        }
        return null;
    }

    private Object defaultValue(Class<?> type) {
        return CableConfig.getInstance().defaultValue(type);
    }

    private ICableBridge getBridge() {
        Cursor cursor = null;
        try {
            cursor = CableClient.getContext().getContentResolver()
                    .query(CableProvider.getUri(process), null, null, null, null);
            IBinder binder = BridgeCursor.getBinder(cursor);
            return ICableBridge.Stub.asInterface(binder);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Hands an asynchronous result to the callback kept under its id (once). */
    static void dispatchCallback(int callbackId, Object result, String callbackKey) {
        // remove makes delivery one-shot: a second result for the same id finds nothing and is
        // only logged.
        IPCCallback callback = sCallbacks.remove(callbackId);
        if (callback == null) {
            CableLog.warn("Cable", "no callback %d for %s", callbackId, callbackKey);
            return;
        }
        callback.onResult(result);
    }
}
