package com.velreren.qyreact.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JSInstance;
import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.ModuleHolder;
import com.facebook.react.bridge.NativeArrayInterface;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableNativeArray;
import com.velreren.qyreact.base.QYReactHost;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test stand-in for the JS engine's side of the RN bridge (no JS engine loads on the JVM): JS
 * calls a native module's method by name through RN's own JavaModuleWrapper, as the engine does,
 * with its callback ids last, and gets back what the module hands its Callback or Promise. The
 * modules are the ones the app's RN host lists in its packages. Needs
 * {@code @Config(shadows = {ShadowReadableNativeMap.class, ShadowWritableNativeMap.class,
 * ShadowReadableNativeArray.class, ShadowWritableNativeArray.class},
 * instrumentedPackages = "com.facebook.react.bridge")}.
 */
public class JsBridge implements JSInstance {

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
    private final Map<Integer, List<Object>> answers = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1);

    @SuppressWarnings("unchecked")
    public JsBridge(Application application, QYReactHost host) throws Exception {
        context = new ReactApplicationContext(application);
        // the list the host hands its instance manager when it builds one
        Method getPackages = QYReactHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        packages = (List<ReactPackage>) getPackages.invoke(host);
    }

    public ReactApplicationContext getContext() {
        return context;
    }

    /** The module the host's packages register under the JS name. */
    public NativeModule module(String name) {
        for (ReactPackage reactPackage : packages) {
            if (reactPackage instanceof TurboReactPackage) {
                continue; // RN's own modules (the app's are in plain packages)
            }
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                if (name.equals(module.getName())) {
                    return module;
                }
            }
        }
        throw new AssertionError("no native module " + name);
    }

    /** JS calls module.method(args); waits (up to 10 s, running the main looper) for the answer, null when none came (or the method takes no callback). */
    public Answer call(NativeModule module, String method, Object... args) throws Exception {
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
        if (callbacks == 0) {
            return null;
        }
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            for (int i = 0; i < callbacks; i++) {
                List<Object> values = answers.remove(first + i);
                if (values != null) {
                    return new Answer(i, values);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return null;
    }

    @Override
    public void invokeCallback(int callbackID, NativeArrayInterface arguments) {
        answers.put(callbackID, ((ReadableNativeArray) arguments).toArrayList());
    }
}
