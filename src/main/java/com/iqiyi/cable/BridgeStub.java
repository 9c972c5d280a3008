/*
 * Runs calls that arrive over binder against objects in this process, using reflection.
 * resolveInstance finds the target, first through the configured ModuleProvider and otherwise by
 * creating and caching one instance per class name. invoke wraps the method's return value in an
 * IPCInvokeResult, or gives null when validation or any step fails. invokeAsync expects an Integer
 * callback id as the last argument and an ICableCallback binder. It swaps the id for an
 * IPCCallback that reports back through that binder, and calls the binder with null when
 * validation or the reflective call fails.
 */
package com.iqiyi.cable;

import android.os.RemoteException;
import android.text.TextUtils;

import com.iqiyi.cable.util.CableLog;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * bridge 真身 {@link ICableBridge.Stub}
 */
class BridgeStub extends ICableBridge.Stub {

    /**
     * Reflectively created targets, one per class name, kept for the life of the process. Objects
     * returned by the ModuleProvider are not stored here.
     */
    private static final Map<String, Object> instanceCache = new ConcurrentHashMap<>();

    /**
     * Holder idiom: the single instance is created when getInstance first loads this class.
     */
    private static class InstanceHolder {
        private static BridgeStub INSTANCE = new BridgeStub();
    }

    static BridgeStub getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private BridgeStub() {
    }

    private boolean isValidInvocation(IPCInvocation invocation) {
        if (invocation == null) {
            CableLog.warn("Bridge", "invocation null");
            return false;
        }
        if (invocation.getImplClassName() == null) {
            CableLog.warn("Bridge", "mImplClass null");
            return false;
        }
        if (TextUtils.isEmpty(invocation.getMethodName())) {
            CableLog.warn("Bridge", "mMethodName null");
            return false;
        }
        return true;
    }

    /**
     * The lock makes the check and the insert one step, so concurrent first calls for the same
     * class create only one instance. The reflective path needs a public no-arg constructor, and
     * its exceptions reach the caller's catch.
     */
    private Object resolveInstance(String className) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Object obj;
        // if provider != null use provider
        CableConfig.ModuleProvider provider = CableConfig.getModuleProvider();
        if(provider != null) {
            obj = provider.getModule(className);
            if(obj != null) {
                return obj;
            }
        }

        // else Class.forName
        synchronized (instanceCache) {
            if (instanceCache.containsKey(className)) {
                obj = instanceCache.get(className);
            } else {
                obj = Class.forName(className).newInstance();
                instanceCache.put(className, obj);
            }
        }
        return obj;
    }

    /**
     * 调用方法 同步返回数据
     *
     * @param invocation 执行方法的描述
     */
    @Override
    public IPCInvokeResult invoke(IPCInvocation invocation) throws RemoteException {
        if (!isValidInvocation(invocation)) return null;

        final String functionName = invocation.getMethodName();
        final String targetClassName = invocation.getImplClassName();
        final Object[] argsValues = invocation.getArgs();
        final Class[] parameterTypes = invocation.getParamTypes();

        try {
            final Object obj = resolveInstance(targetClassName);

            Class objClass = obj.getClass();
            // getMethod matches public methods only, including inherited ones, by the exact
            // parameter types the caller sent.
            Method method = objClass.getMethod(functionName, parameterTypes);

            // An exception thrown by the target arrives wrapped in InvocationTargetException and
            // is caught below; a void method gives a null value.
            Object result = method.invoke(obj, argsValues);

            return IPCInvokeResult.of(result);
        } catch (Exception ex) {
            CableLog.error("Bridge", "invoke err %s", ex);
        }
        return null;
    }

    @Override
    public void invokeOneWay(IPCInvocation invocation) throws RemoteException {
        // Takes the same path as invokeAsync, and the synchronous result is dropped.
        invokeAsync(invocation);
    }

    /**
     * 调用方法 异步返回结果
     * 最后一个参数为回调 id
     *
     * @param invocation 执行方法的描述
     */
    @Override
    public IPCInvokeResult invokeAsync(final IPCInvocation invocation) throws RemoteException {
        if (invocation.getBinder() == null) {
            CableLog.error("Bridge", "isNotAsyncInvocation %s", invocation);
            return null;
        }
        final ICableCallback callback = ICableCallback.Stub.asInterface(invocation.getBinder());

        if (!isValidInvocation(invocation)) {
            callback.onCallback(null);
            return null;
        }
        final String targetClassName = invocation.getImplClassName();
        final String functionName = invocation.getMethodName();
        // Sent back with each result; for example, "a.b.Foo" and "load" give "a.b.Foo.load".
        final String callbackKey = targetClassName + "." + functionName;
        final Object[] argsValues = invocation.getArgs();
        final Class[] parameterTypes = invocation.getParamTypes();

        // The caller puts the callback id as an Integer in the last argument slot, and it is
        // replaced below by a real callback object.
        final int callbackId = (int) argsValues[argsValues.length - 1];

        try {
            final Object obj = resolveInstance(targetClassName);

            Class objClass = obj.getClass();
            final Method method = objClass.getMethod(functionName, parameterTypes);
            // replace callback for async
            argsValues[argsValues.length - 1] = new IPCCallback() {
                @Override
                public void onResult(Object value) {
                    try {
                        callback.onCallback(new IPCCallbackResult(callbackId, value, callbackKey));
                    } catch (Exception e) {
                        CableLog.error("Bridge", "callback err %s", e);
                    }
                }
            };
            // convert callback when the declared type is not IPCCallback
            if (parameterTypes[argsValues.length - 1] != IPCCallback.class) {
                wrapCallbackArg(argsValues);
            }
            Object result = method.invoke(obj, argsValues);
            return IPCInvokeResult.of(result);
        } catch (Exception ex) {
            CableLog.error("Bridge", "invokeAsync err %s", ex);
            callback.onCallback(null);
            return null;
        }
    }

    /**
     * Converts the last argument through CallbackWrapper.unwrapCallback into the target's own
     * callback type; nothing changes when no wrapper is configured.
     */
    private void wrapCallbackArg(Object[] argsValues) {
        CableConfig.CallbackWrapper wrapper = CableConfig.getCallbackWrapper();
        if (wrapper != null) {
            IPCCallback callback = (IPCCallback) argsValues[argsValues.length - 1];
            argsValues[argsValues.length - 1] = wrapper.unwrapCallback(callback);
        }
    }
}
