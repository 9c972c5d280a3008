/*
 * Bridges Android broadcasts and network status into React Native device events, and lets
 * JavaScript post broadcasts, drive loading indicators and forward requests to CallbackDispatcher.
 * The constructor registers one receiver for the fixed login, logout, user-info, skin and
 * dark-theme actions, plus a network listener, and onCatalystInstanceDestroy removes all of them.
 * A second receiver covers actions that JavaScript adds at run time. Every add or remove
 * unregisters that receiver and registers it again with a filter rebuilt from
 * mCustomObserveActions. The dark-theme flag stored under rn_dark_theme is written by
 * registerReceiver and then read and updated by the dark-theme branch of ReactBroadcastReceiver.
 */
package com.velreren.qyreact.modules;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.velreren.baselib.net.NetworkChangeReceiver;
import com.velreren.baselib.net.NetworkStatus;
import com.velreren.baselib.net.SimpleNetworkListener;
import com.velreren.qyreact.event.BridgeRequest;
import com.velreren.qyreact.event.CallbackDispatcher;
import com.velreren.qyreact.container.activity.LoadingControl;
import com.velreren.qyreact.core.ReactHostManager;
import com.velreren.qyreact.utils.RnLogger;

import java.util.HashSet;
import java.util.Set;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.util.ExceptionUtils;
import org.velreren.basecore.util.SharedPrefs;
import org.velreren.context.QyContext;
import org.velreren.context.theme.ThemeUtils;

@ReactModule(name = QYEventModule.NAME)
public class QYEventModule extends ReactContextBaseJavaModule {
    /**
     * JavaScript looks up this module under this name; getName returns it.
     */
    public static final String NAME = "QYRNEventModule";

    /**
     * Actions handled by ReactBroadcastReceiver. Each one reaches JavaScript as the device event
     * chosen in onReceive, not as this action string.
     */
    public static final String ACTION_LOGIN = "action.login.notify.rn";
    public static final String ACTION_LOGOUT = "action.logout.notify.rn";
    public static final String ACTION_USERINFO_CHANGE = "action.userInfoChange.notify.rn";
    public static final String ACTION_SKIN_CHANGE = "org.velreren.video.action.SKIN_CHANGE";
    public static final String ACTION_DARK_THEME = "action.dark.notify.rn";

    /**
     * The login and user-info events carry the map from UserModule.createUserInfo when that module
     * exists; the logout event carries an empty map.
     */
    public static final String EVENT_USER_LOGIN = "EventUserLogin";
    public static final String EVENT_USER_LOGOUT = "EventUserLogout";
    public static final String EVENT_USERINFO_CHANGE = "EventUserInfoChange";
    /**
     * Sent through LocalBroadcastManager by emitRefreshFinish, so only receivers registered with
     * that manager in this process get it.
     */
    public static final String BROADCAST_ACTION_REFRESH_FINISH = "reactRefreshFinish";


    /**
     * Changed only by addNativeNotificationObserver and removeNativeNotificationObserver, each of
     * which then re-registers mEventReceiver. Being a set, it ignores a repeated action.
     */
    private Set<String> mCustomObserveActions = new HashSet<>();

    /**
     * Created on the first registration with a non-empty action set and reused after that, so it
     * is still null until JavaScript adds an action.
     */
    private EventBroadcastReceiver mEventReceiver;
    private ReactBroadcastReceiver mReactReceiver;
    private NetworkChangeCallback mNetworkChangeCallback;

    /**
     * Registration happens during construction, so the receivers stay active from module creation
     * until onCatalystInstanceDestroy.
     */
    public QYEventModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactReceiver = new ReactBroadcastReceiver();
        mNetworkChangeCallback = new NetworkChangeCallback();
        registerReceiver();
    }

    /**
     * Registers mEventReceiver only while at least one custom action exists; with an empty set
     * nothing is registered, which leaves the receiver detached after the last action is removed.
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from it. A failure is logged and
     * swallowed, and the receiver stays unregistered.
     */
    private void registerEventReceiver() {
        // register custom observe actions
        if (mCustomObserveActions.size() > 0) {
            IntentFilter filter = new IntentFilter();
            for (String action : mCustomObserveActions) {
                filter.addAction(action);
            }
            if (mEventReceiver == null) {
                mEventReceiver = new EventBroadcastReceiver();
            }
            try {
                ReactHostManager.getContext().registerReceiver(mEventReceiver, filter,
                        Context.RECEIVER_NOT_EXPORTED);
            } catch (UnsupportedOperationException | IllegalArgumentException e) {
                ExceptionUtils.logException(e);
                RnLogger.error("registerEventReceiver fail", e);
            }
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_LOGIN);
        filter.addAction(ACTION_LOGOUT);
        filter.addAction(ACTION_USERINFO_CHANGE);
        filter.addAction(ACTION_SKIN_CHANGE);
        filter.addAction(ACTION_DARK_THEME);

        // Records the night-mode state at module creation, so the first dark-theme broadcast is
        // compared against the current state rather than one left from an earlier run.
        boolean currentAppDarkModel = ThemeUtils.isAppNightMode(QyContext.getAppContext());
        SharedPrefs.putBoolean2(QyContext.getAppContext(), "rn_dark_theme", currentAppDarkModel);

        // Any exception ends the remaining steps, so if the first registration throws, neither the
        // network listener nor the custom receiver gets registered.
        try {
            ReactHostManager.getContext().registerReceiver(mReactReceiver, filter,
                    Context.RECEIVER_NOT_EXPORTED);
            NetworkChangeReceiver.getInstance(getReactApplicationContext()).registerListener(mNetworkChangeCallback);
            registerEventReceiver();
        } catch (Exception e) {
            ExceptionUtils.logException(e);
            RnLogger.error("registerReceiver fail", e);
        }
    }

    /**
     * Uses the user-info map from UserModule when the bridge has that module, otherwise an empty
     * map, so JavaScript always gets an object.
     */
    private void sendMessage(String eventName) {
        final UserModule userModule = getReactApplicationContext().getCatalystInstance().getNativeModule(UserModule.class);
        WritableMap params = Arguments.createMap();
        if (userModule != null) {
            params = userModule.createUserInfo();
        }
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Does nothing before the first registration. If the action set was empty at the last
     * registration, the receiver is not registered and unregistering throws
     * IllegalArgumentException, which is caught and logged; this happens on the first add after
     * removing the last action.
     */
    private void unregisterEventReceiver() {
        try {
            if (mEventReceiver != null) {
                ReactHostManager.getContext().unregisterReceiver(mEventReceiver);
            }
        } catch (UnsupportedOperationException | IllegalArgumentException e) {
            ExceptionUtils.logException(e);
            RnLogger.error("unregisterEventReceiver fail", e);
        }
    }

    /**
     * Undoes registerReceiver in the same order; an exception from the first call skips the later
     * unregistrations.
     */
    private void unregisterReceiver() {
        try {
            ReactHostManager.getContext().unregisterReceiver(mReactReceiver);
            NetworkChangeReceiver.getInstance(getReactApplicationContext()).unregisterListener(mNetworkChangeCallback);
            unregisterEventReceiver();
        } catch (UnsupportedOperationException | IllegalArgumentException e) {
            ExceptionUtils.logException(e);
            RnLogger.error("unregisterReceiver fail", e);
        }
    }

    /**
     * React Native calls this when the bridge shuts down; it releases what the constructor
     * registered.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        unregisterReceiver();
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * An empty action or one already observed leaves the receiver untouched. A new action causes
     * an unregister and then a register, so the rebuilt filter includes it. The promise resolves
     * in every case, and a null promise is allowed.
     */
    @ReactMethod
    public void addNativeNotificationObserver(String action, Promise promise) {
        if (!TextUtils.isEmpty(action) && !mCustomObserveActions.contains(action)) {
            mCustomObserveActions.add(action);
            unregisterEventReceiver();
            registerEventReceiver();
        }

        if (promise != null) {
            promise.resolve(null);
        }
    }

    /**
     * Removing an unknown or empty action changes nothing. Removing the last one leaves no
     * receiver registered, because registerEventReceiver skips an empty set.
     */
    @ReactMethod
    public void removeNativeNotificationObserver(String action, Promise promise) {
        if (!TextUtils.isEmpty(action) && mCustomObserveActions.contains(action)) {
            mCustomObserveActions.remove(action);
            unregisterEventReceiver();
            registerEventReceiver();
        }

        if (promise != null) {
            promise.resolve(null);
        }
    }

    /**
     * Sends a global broadcast whose action is name. Only string-typed entries of parameters
     * become extras; numbers, booleans, maps and arrays are left out. A non-empty component string
     * makes the intent explicit, for example component "a.b.MyReceiver" gives
     * ComponentName(packageName of this app, "a.b.MyReceiver"). With no current activity nothing
     * is sent, but the promise still resolves.
     */
    @ReactMethod
    public void postNativeNotification(String name, ReadableMap parameters, Promise promise) {
        DebugLog.log(NAME, "postNativeNotification");
        if (TextUtils.isEmpty(name)) {
            promise.reject("");
            return;
        }
        DebugLog.log(NAME, new Object[]{"postNativeNotification:", name});
        Intent intent = new Intent();
        for (ReadableMapKeySetIterator it = parameters.keySetIterator(); it.hasNextKey();) {
            String key = it.nextKey();
            if (parameters.getType(key).equals(ReadableType.String)) {
                intent.putExtra(key, parameters.getString(key));
            }
        }
        // If component is a string, the loop above has already copied it as an extra as well.
        if (parameters.hasKey("component")) {
            String component = parameters.getString("component");
            if (!TextUtils.isEmpty(component)) {
                ComponentName componentName = new ComponentName(QyContext.getAppContext().getPackageName(), component);
                intent.setComponent(componentName);
            }
        }

        intent.setAction(name);
        Activity activity = getCurrentActivity();
        if (activity != null) {
            DebugLog.log(NAME, new Object[]{"sendBroadcast:", name});
            activity.sendBroadcast(intent);
        }

        promise.resolve(null);
    }

    /**
     * When the current activity implements LoadingControl, it hides its own loading view on the UI
     * thread, because bridge methods do not run on the main thread. Otherwise a uniqueID is
     * required: a BridgeRequest with code 6 named by that ID goes to CallbackDispatcher, and an
     * empty ID rejects the promise.
     */
    @ReactMethod
    public void emitHideLoading(String uniqueID, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity instanceof LoadingControl) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((LoadingControl) activity).hideLoading();
                }
            });
            // Resolves as soon as the Runnable is posted, before the loading view has actually
            // been hidden.
            if (promise != null) {
                promise.resolve(null);
            }
        } else {
            if (TextUtils.isEmpty(uniqueID)) {
                if (promise != null) {
                    promise.reject("emitHideLoading fail", "uniqueID is empty");
                }
            } else {
                BridgeRequest request = new BridgeRequest(6);
                request.setName(uniqueID);
                CallbackDispatcher.getInstance().dispatch(request);
                if (promise != null) {
                    promise.resolve(null);
                }
            }
        }
    }


    /**
     * Follows the same routing as emitHideLoading, calling showLoading directly or dispatching
     * code 5 by uniqueID.
     */
    @ReactMethod
    public void emitShowLoading(String uniqueID, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity instanceof LoadingControl) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((LoadingControl) activity).showLoading();
                }
            });
            if (promise != null) {
                promise.resolve(null);
            }
        } else {
            if (TextUtils.isEmpty(uniqueID)) {
                if (promise != null) {
                    promise.reject("emitShowLoading fail", "uniqueID is empty");
                }
            } else {
                BridgeRequest request = new BridgeRequest(5);
                request.setName(uniqueID);
                CallbackDispatcher.getInstance().dispatch(request);
                if (promise != null) {
                    promise.resolve(null);
                }
            }
        }
    }

    /**
     * uniqueID is not used here, so every local receiver of BROADCAST_ACTION_REFRESH_FINISH is
     * notified, whichever page finished refreshing.
     */
    @ReactMethod
    public void emitRefreshFinish(String uniqueID, Promise promise) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getReactApplicationContext());
        Intent intent = new Intent(BROADCAST_ACTION_REFRESH_FINISH);
        manager.sendBroadcast(intent);
        if (promise != null) {
            promise.resolve(null);
        }
    }

    /**
     * Finishes the current activity if there is one; uniqueID is not used.
     */
    @ReactMethod
    public void emitClose(String uniqueID, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Wraps name, params and promise in a BridgeRequest with code 1 for CallbackDispatcher. The
     * promise is passed on here, so settling it is up to whatever handles the request.
     */
    @ReactMethod
    public void emit(String name, ReadableMap params, Promise promise) {
        BridgeRequest request = new BridgeRequest(1);
        request.setName(name);
        request.setParams(params);
        request.setPromise(promise);
        CallbackDispatcher.getInstance().dispatch(request);
    }

    /**
     * Re-emits each observed broadcast with its intent action as the event name, so JavaScript
     * listens under the same string it passed to addNativeNotificationObserver.
     */
    class EventBroadcastReceiver extends BroadcastReceiver {
        /**
         * Turns every extra into a string with toString, so an int 3 becomes "3" and a boolean
         * true becomes "true". Null values stay null, a null bundle gives an empty map, and nested
         * bundles or arrays arrive as their toString text.
         */
        private WritableMap bundleToMap(Bundle bundle) {
            WritableMap writableMap = new WritableNativeMap();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    writableMap.putString(key, value != null ? value.toString() : null);
                }
            }
            return writableMap;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(intent.getAction(), bundleToMap(intent.getExtras()));
        }
    }

    class NetworkChangeCallback extends SimpleNetworkListener {
        @Override
        public void onConnectivityChanged(boolean isConnected) {
            super.onConnectivityChanged(isConnected);
        }

        /**
         * Maps status to the string sent as networkType: OFF "0", WIFI "1", MOBILE_2G "5",
         * MOBILE_3G "6", MOBILE_4G "7", OTHER "-1". Any status not listed leaves it null. An
         * exception while emitting is logged and does not reach the network listener's caller.
         */
        @Override
        public void onStatusChanged(NetworkStatus status) {
            super.onStatusChanged(status);
            try {
                String networkType = null;
                if (status == NetworkStatus.OFF) {
                    networkType = "0";
                } else if (status == NetworkStatus.MOBILE_2G) {
                    networkType = "5";
                } else if (status == NetworkStatus.MOBILE_3G) {
                    networkType = "6";
                } else if (status == NetworkStatus.MOBILE_4G) {
                    networkType = "7";
                } else if (status == NetworkStatus.WIFI) {
                    networkType = "1";
                } else if (status == NetworkStatus.OTHER) {
                    networkType = "-1";
                }

                final WritableMap params = new WritableNativeMap();
                params.putString("networkType", networkType);

                getReactApplicationContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("EventNetworkChanged", params);

            } catch (Exception e) {
                ExceptionUtils.logException(e);
                RnLogger.error("onNetworkChange error:", e);
            }
        }
    }

    /**
     * Translates the fixed actions into JavaScript events. A broadcast that arrives while no
     * bridge instance is active is dropped, not emitted.
     */
    class ReactBroadcastReceiver extends BroadcastReceiver {

        public ReactBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!getReactApplicationContext().hasActiveCatalystInstance()) {
                return;
            }

            if (ACTION_LOGIN.equals(intent.getAction())) {
                sendMessage(EVENT_USER_LOGIN);
            } else if (ACTION_USERINFO_CHANGE.equals(intent.getAction())) {
                sendMessage(EVENT_USERINFO_CHANGE);
            } else if (ACTION_LOGOUT.equals(intent.getAction())) {
                getReactApplicationContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(EVENT_USER_LOGOUT, Arguments.createMap());
            } else if (ACTION_SKIN_CHANGE.equals(intent.getAction())) {
                // Sends the same theme map that ThemeModule exposes as a constant, taken fresh for
                // each broadcast.
                getReactApplicationContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("QYThemeChangeEvent", ThemeModule.getCurrentTheme());
            } else if (ACTION_DARK_THEME.equals(intent.getAction())){
                // A missing isDark extra counts as false. Only a value that differs from the
                // stored flag is propagated, so repeated broadcasts with the same value emit
                // nothing.
                boolean lastDark = SharedPrefs.getBoolean(QyContext.getAppContext(), "rn_dark_theme", false);
                boolean currentDark = intent.getBooleanExtra("isDark", false);
                if (lastDark != currentDark){
                    // notify every live React host about the dark mode change
                    androidx.collection.ArrayMap<String, ReactHostManager.HostEntry> hostMap = ReactHostManager.getHostMap();
                    for (int i = 0; i < hostMap.size(); i++) {
                        ReactHostManager.HostEntry entry = hostMap.get(hostMap.keyAt(i));
                        ReactNativeHost host = entry.host;
                        // A host without an instance manager or without a current React context is
                        // skipped and misses this change, because the stored flag below is updated
                        // anyway.
                        if (host != null && host.getReactInstanceManager() != null && host.getReactInstanceManager().getCurrentReactContext() != null) {
                            host.getReactInstanceManager().getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("EventDarkModelChanged", currentDark);
                        }
                    }
                    // Stored after the loop, so the next broadcast is compared with the value just
                    // sent.
                    SharedPrefs.putBoolean2(QyContext.getAppContext(), "rn_dark_theme", currentDark);
                }
            }
        }
    }
}
