package com.velreren.qyreact.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JSInstance;
import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.ModuleHolder;
import com.facebook.react.bridge.NativeArrayInterface;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.MessageQueueThreadImpl;
import com.facebook.react.bridge.queue.MessageQueueThreadSpec;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.velreren.qyreact.base.QYReactHost;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test stand-in for the RN JavaScript engine and its native instance (no JS engine loads on the
 * JVM). Its React context runs the native modules and view managers of the app's RN host
 * packages, as a running instance does: JS calls a module's method by name through RN's own
 * JavaModuleWrapper with its callback ids last and gets back what the module hands its Callback
 * or Promise; what native code sends to JS modules (events) is kept. Needs
 * {@code @Config(shadows = {ShadowReadableNativeMap.class, ShadowWritableNativeMap.class,
 * ShadowReadableNativeArray.class, ShadowWritableNativeArray.class},
 * instrumentedPackages = "com.facebook.react.bridge")}.
 */
public class JsBridge implements JSInstance, InvocationHandler {

    /** What came back to JS: which of the method's callbacks (a promise's resolve is 0, its reject 1) and its arguments. */
    public static final class Answer {
        public final int callback;
        public final List<Object> values;

        Answer(int callback, List<Object> values) {
            this.callback = callback;
            this.values = values;
        }

        public Object value() {
            return values.isEmpty() ? null : values.get(0);
        }

        @Override
        public String toString() {
            return callback + ":" + values;
        }
    }

    private final ReactApplicationContext context;
    private final List<ReactPackage> packages;
    private List<NativeModule> modules;
    private UIManagerModule uiManager;
    private final Map<Integer, List<Object>> answers = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1);
    /** Calls native code made on JS modules: method name, then its arguments as plain values. */
    private final List<List<Object>> jsCalls = Collections.synchronizedList(new ArrayList<>());

    @SuppressWarnings("unchecked")
    public JsBridge(Application application, QYReactHost host) throws Exception {
        context = new ReactApplicationContext(application);
        // the list the host hands its instance manager when it builds one
        Method getPackages = QYReactHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        packages = (List<ReactPackage>) getPackages.invoke(host);
        context.initializeWithInstance((CatalystInstance) Proxy.newProxyInstance(
                CatalystInstance.class.getClassLoader(), new Class<?>[] {CatalystInstance.class}, this));
    }

    public ReactApplicationContext getContext() {
        return context;
    }

    private synchronized List<NativeModule> modules() {
        if (modules == null) {
            modules = new ArrayList<>();
            for (ReactPackage reactPackage : packages) {
                if (!(reactPackage instanceof TurboReactPackage)) { // RN's own modules; the app's are in plain packages
                    modules.addAll(reactPackage.createNativeModules(context));
                }
            }
        }
        return modules;
    }

    /** The module the host's packages register under the JS name. */
    public NativeModule module(String name) {
        for (NativeModule module : modules()) {
            if (name.equals(module.getName())) {
                return module;
            }
        }
        throw new AssertionError("no native module " + name);
    }

    private synchronized UIManagerModule uiManager() {
        if (uiManager == null) {
            List<ViewManager> managers = new ArrayList<>();
            for (ReactPackage reactPackage : packages) {
                managers.addAll(reactPackage.createViewManagers(context));
            }
            uiManager = new UIManagerModule(context, managers, -1);
        }
        return uiManager;
    }

    /** JS calls module.method(args); waits (up to 10 s, running the main looper) for the answer, null when none came (or the method takes no callback). */
    public Answer call(NativeModule module, String method, Object... args) throws Exception {
        int[] ids = invoke(module, method, args);
        long deadline = System.currentTimeMillis() + 10000;
        while (ids[1] > 0 && System.currentTimeMillis() < deadline) {
            for (int i = 0; i < ids[1]; i++) {
                List<Object> values = answers.remove(ids[0] + i);
                if (values != null) {
                    return new Answer(i, values);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return null;
    }

    /** JS calls module.method(args) without awaiting its answer. */
    public void post(NativeModule module, String method, Object... args) throws Exception {
        invoke(module, method, args);
    }

    /** The first callback id and the number of callbacks of the call. */
    private int[] invoke(NativeModule module, String method, Object... args) throws Exception {
        int callbacks = 0;
        for (Method m : module.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getAnnotation(ReactMethod.class) != null) {
                for (Class<?> type : m.getParameterTypes()) {
                    callbacks += type == Promise.class ? 2 : type == Callback.class ? 1 : 0;
                }
            }
        }
        int first = ids.getAndAdd(Math.max(callbacks, 1));
        Object[] jsArgs = new Object[args.length + callbacks];
        System.arraycopy(args, 0, jsArgs, 0, args.length);
        for (int i = 0; i < callbacks; i++) {
            jsArgs[args.length + i] = (double) (first + i);
        }
        JavaModuleWrapper wrapper = new JavaModuleWrapper(this, new ModuleHolder(module));
        List<JavaModuleWrapper.MethodDescriptor> methods = wrapper.getMethodDescriptors();
        Field name = JavaModuleWrapper.MethodDescriptor.class.getDeclaredField("name");
        name.setAccessible(true);
        int methodId = -1;
        for (int i = 0; i < methods.size(); i++) {
            if (method.equals(name.get(methods.get(i)))) {
                methodId = i;
            }
        }
        if (methodId < 0) {
            throw new AssertionError("JS sees no method " + method + " on " + module.getName());
        }
        wrapper.invoke(methodId, Arguments.fromJavaArgs(jsArgs));
        return new int[] {first, callbacks};
    }

    /** Waits (up to 10 s, running the main looper) for the JS event of that name that native code emitted; its data, or null when none came. */
    public Object awaitEvent(String eventName) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            List<Object> found = events(eventName);
            if (!found.isEmpty()) {
                return found.get(0);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return null;
    }

    /** The data of each JS event of that name that native code emitted so far. */
    public List<Object> events(String eventName) {
        List<Object> found = new ArrayList<>();
        synchronized (jsCalls) {
            for (List<Object> call : jsCalls) {
                if ("emit".equals(call.get(0)) && eventName.equals(call.get(1))) {
                    found.add(call.size() > 2 ? call.get(2) : null);
                }
            }
        }
        return found;
    }

    private static Object plain(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }

    @Override
    public void invokeCallback(int callbackID, NativeArrayInterface arguments) {
        answers.put(callbackID, ((ReadableNativeArray) arguments).toArrayList());
    }

    /** The native instance's side, as the app's code reaches it through its React context. */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "getReactQueueConfiguration":
                // one queue, the main thread's, for UI, native modules and JS
                final MessageQueueThread main = MessageQueueThreadImpl.create(MessageQueueThreadSpec.mainThreadSpec(),
                        e -> {
                            throw new RuntimeException(e);
                        });
                return Proxy.newProxyInstance(ReactQueueConfiguration.class.getClassLoader(),
                        new Class<?>[] {ReactQueueConfiguration.class}, (p, m, a) -> "destroy".equals(m.getName()) ? null : main);
            case "getJSModule":
                Class<?> jsModule = (Class<?>) args[0];
                return Proxy.newProxyInstance(jsModule.getClassLoader(), new Class<?>[] {jsModule}, (p, m, a) -> {
                    if (m.getDeclaringClass() == Object.class) {
                        return m.getName().equals("toString") ? jsModule.getSimpleName() : m.getName().equals("hashCode") ? 0 : p == a[0];
                    }
                    List<Object> call = new ArrayList<>();
                    call.add(m.getName());
                    if (a != null) {
                        for (Object arg : a) {
                            call.add(plain(arg));
                        }
                    }
                    jsCalls.add(call);
                    return null;
                });
            case "getNativeModule":
            case "hasNativeModule":
                NativeModule found = null;
                if (args[0] == UIManagerModule.class || UIManagerModule.NAME.equals(args[0])) {
                    found = uiManager();
                } else {
                    for (NativeModule module : modules()) {
                        if (module.getClass() == args[0] || module.getName().equals(args[0])) {
                            found = module;
                        }
                    }
                }
                return method.getName().equals("hasNativeModule") ? (Object) (found != null) : found;
            case "getNativeModules":
                return new ArrayList<>(modules());
            case "toString":
                return "JsBridge";
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            default:
                Class<?> type = method.getReturnType();
                return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
        }
    }
}
