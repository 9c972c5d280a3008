/*
 * Embeds a React Native page in any layout, looking up its host by the app id in the stored
 * HostParamsParcel. setReactArguments registers the view's unique ID for bridge requests and hands
 * the parameters to a BundlePresenter. setupHost builds launch options, attaches the host and
 * starts the app; when the host has to create its context first, the start waits until the host
 * reports state 4. Lifecycle, configuration and other events reach JS through sendEvent, which
 * emits only once a current React context exists. Loading and error views are swapped in and out
 * of the layout. Startup time, measured from setupHost to the root view's first child, is reported
 * for about one start in a hundred.
 */
package com.velreren.qyreact.container.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.velreren.baselib.utils.ui.ColorUtil;
import com.velreren.qyreact.R;
import com.velreren.qyreact.base.HostParamsParcel;
import com.velreren.qyreact.base.QYReactHost;
import com.velreren.qyreact.base.ReactHostProvider;
import com.velreren.qyreact.bridge.facade.BridgeEventFacade;
import com.velreren.qyreact.bridge2.NativeMethodHandler;
import com.velreren.qyreact.container.activity.LoadingHost;
import com.velreren.qyreact.core.ReactHostManager;
import com.velreren.qyreact.event.BridgeRequest;
import com.velreren.qyreact.event.CallbackRegistry;
import com.velreren.qyreact.event.EventCallback;
import com.velreren.qyreact.exception.ExceptionReporter;
import com.velreren.qyreact.modules.ModuleRegistry;
import com.velreren.qyreact.utils.QosReporter;
import com.velreren.qyreact.utils.ReactEnvInfo;
import com.velreren.qyreact.utils.RnEnvChecker;
import com.velreren.qyreact.utils.RnLogger;
import com.velreren.qyreact.utils.UrlUtils;
import com.velreren.trace.TraceRecorder;

import java.util.HashMap;
import java.util.Random;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.util.ExceptionUtils;
import org.velreren.basecore.util.SharedPrefs;
import org.velreren.context.QyContext;
import org.velreren.context.theme.ThemeUtils;

/**
 * 可嵌入任意布局的RN业务容器{@link android.view.View}。
 */
public class QYReactView extends XReactView implements EventCallback, NativeMethodHandler,
        QYReactHost.StateListener {

    /**
     * getReactNativeHost resolves the host from this object's app id, so the view has no host
     * until it is set.
     */
    private HostParamsParcel hostParams;
    /**
     * Routes bridge requests addressed to this view's unique ID to onEvent; created on demand when
     * none was injected.
     */
    private CallbackRegistry eventRegister;
    /**
     * When set, receives every invoke3 call instead of the context or parent fragment.
     */
    private NativeMethodHandler eventListener;
    /**
     * Set to null by releaseHost after its download is cancelled.
     */
    private BundlePresenter hostHelper;
    /**
     * Decides whether the root view's first child triggers lifecycle state 1.
     */
    private boolean userVisible = true;
    private View loadingView;
    private View errorView;
    /**
     * Stamped by resolveStartupType and reset to 0 by reportStartupTime, so each setup is measured
     * at most once.
     */
    private long startTime;
    /**
     * Never cleared, so a later setup keeps an earlier value unless the cache branch in
     * resolveStartupType replaces it.
     */
    private String startupType;
    private long readyStartTime;
    private long readyDuration;
    /**
     * Mirrors the last onResume or onPause call, so setupHost resumes only a view that is not
     * paused.
     */
    private boolean paused = false;
    /**
     * When true, isDarkMode reports false regardless of the app's night mode.
     */
    private boolean forbidDark = false;

    /**
     * The context is cast to Activity, so any other context makes construction throw
     * ClassCastException.
     */
    public QYReactView(Context activity) {
        super(activity);
        ModuleRegistry.init();
        hostHelper = new BundlePresenter((Activity) getContext());
    }

    public QYReactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ModuleRegistry.init();
        hostHelper = new BundlePresenter((Activity) getContext());
    }

    /**
     * 设置Bundle数据
     *
     * @param hostParams {@link HostParamsParcel}
     */
    public void bindHostParams(HostParamsParcel hostParams) {
        // Only the first parameters are kept; later calls just show the loading view again.
        if (this.hostParams == null) {
            this.hostParams = hostParams;
        }
        showLoading();
    }

    /**
     * 初次调度RN界面
     *
     * @param hostParams {@link HostParamsParcel}
     */
    public void setReactArguments(final HostParamsParcel hostParams) {
        // In debug builds, a page with caching off takes the setting_rn_debug preference instead,
        // which defaults to false.
        if (DebugLog.isDebug()) {
            if (!hostParams.isCacheEnabled()) {
                hostParams.setCacheEnabled(SharedPrefs.getBoolean(getContext(),
                        "setting_rn_debug", false));
            }
        }
        this.hostParams = hostParams;
        // Requests JS sends to this page's uniqueID (QYEventModule.emit, StartNativePageModule)
        // reach onEvent through this registration; destroy removes it.
        if (eventRegister == null) {
            eventRegister = new CallbackRegistry();
        }
        eventRegister.addCallback(getUniqueID(), this);
        hostHelper.bind(this, hostParams);
    }

    /**
     * @param eventRegister {@link CallbackRegistry}
     */
    public void setReactEventRegister(final CallbackRegistry eventRegister) {
        // Takes effect only if it runs before setReactArguments or setupHost, because both create
        // their own registry only when none is set.
        this.eventRegister = eventRegister;
    }

    public void setEventAwareListener(NativeMethodHandler eventListener) {
        this.eventListener = eventListener;
    }


    /**
     * 设定Rn页面是否对用户可见
     *
     * @param visible 是否可见
     */
    public void setUserVisible(boolean visible) {
        userVisible = visible;
    }

    public boolean getUserVisible() {
        return userVisible;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Resumes the view and sends JS state 1 with the activity lifecycle name and screen state;
     * state 1 also pushes the launch options to the root view again.
     */
    public void resumeAndNotify() {
        onResume();
        sendActivityLifecycle(1, "onResume");
    }

    /**
     * Pauses the view and sends JS state 2 with the activity lifecycle name and screen state.
     */
    public void pauseAndNotify() {
        onPause();
        sendActivityLifecycle(2, "onPause");
    }

    /**
     * Like pauseAndNotify, but emits the plain lifecycle event without activityLifecycle or
     * isScreenOn.
     */
    public void onStopHost() {
        onPause();
        sendLifecycleEvent(2);
    }

    /**
     * Like resumeAndNotify, but emits the plain lifecycle event without activityLifecycle or
     * isScreenOn.
     */
    public void resumeNative() {
        onResume();
        sendLifecycleEvent(1);
    }

    /**
     * Only notifies JS with state 4; the view's own resume step and the paused flag are left
     * alone.
     */
    public void notifyResume() {
        sendActivityLifecycle(4, "onResume");
    }

    /**
     * Releases the host, then unregisters from the callback registry so requests for this ID no
     * longer reach onEvent.
     */
    @Override
    public void destroy() {
        releaseHost();
        if (eventRegister != null) {
            eventRegister.removeCallback(getUniqueID(), this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Sends the same values that setupHost places under metrics in the launch options, so JS
        // sees changes in size and orientation after start.
        if (newConfig != null) {
            WritableMap writableMap = new WritableNativeMap();
            writableMap.putInt("orientation", newConfig.orientation);
            writableMap.putInt("width", newConfig.screenWidthDp);
            writableMap.putInt("height", newConfig.screenHeightDp);
            // Keeps only the size bits of screenLayout; for example, a large screen yields
            // SCREENLAYOUT_SIZE_LARGE, which is 3.
            int modeSize = newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            writableMap.putInt("screenLayout", modeSize);
            writableMap.putString("uniqueID", getUniqueID());
            RnLogger.debug("onConfigurationChanged", writableMap.toString());
            sendEvent("configurationChange", writableMap);
        }
    }

    @Override
    public void invoke3(String jsMethod, ReadableMap params, Promise promise) {
        if (eventListener != null) {
            eventListener.invoke3(jsMethod, params, promise);
            return;
        }
        if (getContext() instanceof NativeMethodHandler) {
            ((NativeMethodHandler) getContext()).invoke3(getUniqueID(), params, promise);
        }

        if (getParentFragment() instanceof NativeMethodHandler) {
            ((NativeMethodHandler) getParentFragment()).invoke3(getUniqueID(), params, promise);
        }
    }

    @Override
    public void onEvent(BridgeRequest request) {
        if (request == null) {
            return;
        }
        int kind = request.getKind();
        switch (kind) {
            case 1: {
                invoke3(request.getName(), request.getParams(), request.getPromise());
                break;
            }
            case 3: {
                releaseHost();
                break;
            }
            case 5: {
                showLoadingOnUi();
                break;
            }
            case 6: {
                hideLoadingOnUi();
                break;
            }
            case 4: {//处理JS触发事件
                ReadableMap params = request.getParams();
                BridgeEventFacade.handleViewEvent(getContext(), params, this);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onStateChanged(int status) {
        RnLogger.debug("onHostStatusChange:", status);
        if (getContext() instanceof QYReactHost.StateListener) {
            ((QYReactHost.StateListener) getContext()).onStateChanged(status);
        }
        if (status == 4
                && getReactRootView() != null
                && getReactInstanceManager() != null) {
            getReactRootView().startReactApplication(getReactInstanceManager(), componentName,
                    launchOptions);
        }
    }

    /**
     * Builds the full-size failure view: centred text with an empty-data icon above it, on a
     * background chosen by isDarkMode. It is clickable so that touches do not reach the views
     * behind it.
     */
    protected View createDevToolbar() {
        TextView text = new TextView(getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        text.setText(R.string.rn_phone_loading_data_fail);
        text.setGravity(Gravity.CENTER);
        // With COMPLEX_UNIT_PX the conversion returns 2 unchanged, so the extra line spacing is 2
        // pixels.
        text.setLineSpacing((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 2, getResources().getDisplayMetrics()), 1);
        text.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.phone_empty_data_img), null, null);
        text.setTextColor(getResources().getColor(R.color.load_fail_text));
        FrameLayout lay = new FrameLayout(getContext());
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        lay.addView(text, param);
        lay.setBackgroundColor(isDarkMode() ? ColorUtil.parseColor("") : Color.WHITE);
        lay.setClickable(true);
        return lay;
    }

    /**
     * Emits the state with the unique ID. In this view, 1 comes from resume paths, 2 from
     * onStopHost and 3 from releaseHost. Only ExceptionInInitializerError is caught here, because
     * sendEvent already catches runtime errors.
     */
    public void sendLifecycleEvent(int state) {
        RnLogger.debug("sendLifeCycleEvent:", state);
        try {
            WritableMap writableMap = new WritableNativeMap();
            writableMap.putInt("state", state);
            writableMap.putString("uniqueID", getUniqueID());
            sendEvent("lifecycle", writableMap);
            dispatchStateToJs(state);
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        }
    }

    /**
     * On state 1 it hands the launch options to the root view again as app properties.
     */
    private void dispatchStateToJs(int state) {
        if (state == 1 && getReactRootView() != null) {
            getReactRootView().setAppProperties(getLaunchOptions());
        }
    }

    /**
     * Runs in order: the base destroy, removal as the host's state listener, removal of this view
     * from ReactHostManager, lifecycle 3, then cancellation of any bundle download. It runs from
     * destroy and also from a kind-3 bridge request, which leaves the registry entry in place.
     */
    private void releaseHost() {
        super.destroy();
        QYReactHost host = getReactNativeHost();
        if (null != host) {
            host.removeStateListener(this);
        }
        if (hostParams != null) {
            ReactHostManager.removeReactView(hostParams.getAppId(), getUniqueID());
        }
        sendLifecycleEvent(3);
        if (hostHelper != null) {
            hostHelper.cancelDownload();
            hostHelper = null;
        }
    }

    /**
     * Order matters here. resolveStartupType runs first so startTime marks the setup, and the host
     * is attached through ReactHostManager before attachNativeHost and startWithOptions look it up
     * by app id.
     */
    void setupHost(HostParamsParcel hostParams, String pageName) {
        this.hostParams = hostParams;
        resolveStartupType(hostParams.getAppId());
        if (eventRegister == null) {
            eventRegister = new CallbackRegistry();
        }
        Bundle launchOptions = hostParams.getExtras();
        if (launchOptions == null) {
            launchOptions = new Bundle();
        }
        if (hostParams.getAppId() != null) {
            launchOptions.putString("", hostParams.getAppId());
            // themeName follows the app's night mode even when forbidDark is set.
            launchOptions.putString("themeName", ThemeUtils.isAppNightMode(QyContext.getAppContext()) ? "dark" : "light");
            launchOptions.putString("__bundleVersion", ReactEnvInfo.getBundleVersion(getContext(), hostParams.getBundleName()));
        }
        // Preloaded pages get a transparent top channel whose height comes from getStatus.
        if (hostParams.isPreload()) {
            launchOptions.putBoolean("transparentTopChannel", hostParams.isPreload());
            launchOptions.putInt("topChannelHeight", hostParams.getStatus());
        }
        // These metrics match the configurationChange event, so JS starts with the same values it
        // later receives on changes.
        Configuration configuration = this.getResources().getConfiguration(); //获取设置的配置信息
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", configuration.orientation);
        bundle.putInt("width", configuration.screenWidthDp);
        bundle.putInt("height", configuration.screenHeightDp);
        int modeSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        bundle.putInt("screenLayout", modeSize);
        launchOptions.putBundle("metrics", bundle);
        eventRegister.addCallback(getUniqueID(), this);

        ReactHostManager.attachHost(getContext(), hostParams, pageName, getUniqueID());

        attachNativeHost(getReactNativeHost());
        // The view starts out unpaused, so a first setup resumes it; a view already paused by its
        // host stays paused.
        if (!paused) {
            onResume();
        }
        startWithOptions(hostParams.getPageName(), launchOptions, hostParams.isCacheEnabled());

        // The version stays empty when there is no bundle info.
        String version = "";
        if (this.hostParams.getBundleInfo() != null) {
            version = String.valueOf(this.hostParams.getBundleInfo().getVersion());
        }
        QosReporter.reportEvent(getContext(), this.hostParams.getAppId(), version);
    }

    /**
     * Hook for subclasses, called with the host found after attachHost; it does nothing here.
     */
    protected void attachNativeHost(QYReactHost host) {
    }

    @Override
    public QYReactHost getReactNativeHost() {
        // Returns null until hostParams is set; sendEvent and the start paths then do nothing.
        if (hostParams != null) {
            return ReactHostManager.getHost(hostParams.getAppId());
        }
        return null;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public void setLoadingView(View loading) {
        loadingView = loading;
    }

    /**
     * Removes the loading view if one exists; removing a view that is not a child has no effect.
     */
    public void initReactApp() {
        if (loadingView != null) {
            removeView(loadingView);
        }
    }

    /**
     * The error view is built once and reused. Its click removes it, shows loading, and asks the
     * presenter to fetch the bundle URL again at the retry point.
     */
    void showErrorView() {
        if (errorView == null) {
            errorView = createDevToolbar();
            errorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    QYReactView.this.removeView(errorView);
                    showLoading();

                    hostHelper.setPoint("retry");
                    hostHelper.fetchBundleUrl(1);
                }
            });
        }
        // Clears loading both in this view and in a LoadingHost activity, then re-adds the error
        // view on top at full size. Removing it first avoids adding a view that already has a
        // parent, which would throw.
        initReactApp();
        hideLoadingOnUi();
        removeView(errorView);
        addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Switches to the UI thread through the Activity; with any other context the request is
     * dropped.
     */
    private void showLoadingOnUi() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });
        }
    }

    private void hideLoadingOnUi() {
        final Context ctx = getContext();
        if (ctx instanceof Activity) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Also hides the activity's own loading indicator when the activity offers
                    // one.
                    if (ctx instanceof LoadingHost) {
                        ((LoadingHost) ctx).hideLoading();
                    }
                    initReactApp();
                }
            });
        }
    }

    /**
     * Creates a default LoadingView on first use; in dark mode a LoadingView also gets its colour
     * set.
     */
    public void showLoading() {
        if (loadingView == null) {
            loadingView = new LoadingView(getContext());
        }
        if (isDarkMode() && loadingView instanceof LoadingView) {
            ((LoadingView) loadingView).setLoadingColor(ThemeUtils.isAppNightMode(getContext()) ? ColorUtil.parseColor("") : -1);
        }
        // Removing and re-adding keeps a single copy and places it above the other children.
        removeView(loadingView);
        addView(loadingView);
    }

    @Override
    protected void startReactApplication(final ReactRootView reactRootView,
                                          ReactInstanceManager reactInstanceManager, String appKey,
                                          Bundle launchOptions, final boolean reportStartup) {
        // Post-start work waits for the root view's first child. The listener sends lifecycle 1 if
        // the page is visible, reports startup if asked, then removes itself so it runs only once.
        reactRootView.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (userVisible) {
                    sendLifecycleEvent(1);
                }
                if (reportStartup) {
                    reportStartupTime();
                }
                reactRootView.setOnHierarchyChangeListener(null);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        QYReactHost host = getReactNativeHost();
        if (host == null) {
            return;
        }
        // With auto-start, the app starts at once only in host state 4. Otherwise this view
        // listens and asks the host to create its context, and onStateChanged starts the app
        // later. Hosts without auto-start start immediately.
        if (host.isAutoStart()) {
            if (host.getState() == 4) {
                reactRootView.startReactApplication(reactInstanceManager, appKey, launchOptions);
            } else {
                host.addStateListener(this);
                host.createReactContext();
            }
        } else {
            reactRootView.startReactApplication(reactInstanceManager, appKey, launchOptions);
        }
    }

    /**
     * setupHost passes the app id as bundleName. The start is classed as cache when the instance
     * manager has already begun creating its context, with cache_new for a base-bundle host.
     */
    private void resolveStartupType(String bundleName) {
        QYReactHost host = getReactNativeHost();
        if (host != null) {
            ReactInstanceManager manager = host.getReactInstanceManager();
            if (manager != null
                    && manager.hasStartedCreatingInitialContext()) {
                startupType = "cache";
                if (host.isRnBaseBundle()) {
                    startupType = "cache_new";
                }
                String traceKey = bundleName + "#Startup";
            }
        }

        // Otherwise the start is preload when a host is running, with preload_new when it is
        // ready. Failing that it is nocache, with nocache_new when the base is installed.
        if (startupType == null || "".equals(startupType)) {
            if (ReactHostProvider.isHostRunning()) {
                startupType = "preload";
                if (ReactHostProvider.isHostReady()) {
                    startupType = "preload_new";
                }
                String traceKey = bundleName + "#Startup";
            } else {
                startupType = "nocache";
                if (RnEnvChecker.isRnBaseInstalled()) {
                    startupType = "nocache_new";
                }
                String traceKey = bundleName + "#Startup";
            }
        }
        // Marks the start of the startup measurement, which ends in reportStartupTime.
        startTime = System.currentTimeMillis();
        if (readyStartTime != 0) {
            readyDuration = startTime - readyStartTime;
            readyStartTime = 0;
        }
        // Only the kaleidoscope id records a trace of page entry.
        if ("kaleidoscope".equals(bundleName)) {
            traceStartup();
        }
    }

    /**
     * Traces only when the extras hold a non-empty dataUrl that yields a page id.
     */
    private void traceStartup() {
        Bundle bundle = hostParams.getExtras();
        if (bundle != null) {
            String dataUrl = bundle.getString("dataUrl");
            if (!TextUtils.isEmpty(dataUrl)) {
                String businessId = UrlUtils.getPageId(dataUrl);
                if (!TextUtils.isEmpty(businessId)) {
                    String pageKey = "" + businessId;
                    TraceRecorder.traceEnter(pageKey);
                    DebugLog.log(pageKey, "traceEnter");
                }
            }
        }
    }

    /**
     * Skips when no start is pending and reports at most once per start.
     */
    private void reportStartupTime() {
        if (startTime == 0) {
            return;
        }
        // nextInt(100) == 0 samples about one start in a hundred. A start that misses the sample
        // is still cleared below, so it is never reported.
        if (startupType != null && new Random().nextInt(100) == 0) {
            long endTime = System.currentTimeMillis();
            final long duration = endTime - startTime;
            // Example: a startTime of 1000 and a current time of 1450 give a duration_int of 450.
            // A non-positive duration returns before the reset, so startTime stays set.
            if (duration <= 0) {
                return;
            }
            int embedded = -1;

            if (hostParams != null) {
                String bundleName = hostParams.getBundleName();
                if (!TextUtils.isEmpty(bundleName) && bundleName.contains("assets://")) {
                    embedded = 1;
                } else if (!TextUtils.isEmpty(bundleName) && bundleName.contains("file://")) {
                    embedded = 0;
                }
            }

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("groupname", "rn_bundle_startup");
            map.put("", hostParams.getAppId());
            map.put("type", startupType);
            map.put("embedded", "" + embedded);
            map.put("bundleVersion", hostParams.getBundleInfo() != null ? String.valueOf(hostParams.getBundleInfo().getVersion()) :
                    "");
            map.put("duration_int", String.valueOf(duration));
            map.put("readyDuration_int", String.valueOf(readyDuration));

            ExceptionReporter.reportEvent("", map);
        }
        startTime = 0;
    }

    public boolean isDarkMode() {
        // Dark only when the app is in night mode and the view does not forbid dark.
        return !forbidDark && ThemeUtils.isAppNightMode(QyContext.getAppContext());
    }

    public void setForbidenDark(boolean forbidNightMode) {
        forbidDark = forbidNightMode;
    }

    /**
     * Does nothing without a host. Runtime errors, including a missing instance manager, are
     * logged and swallowed.
     */
    public void sendEvent(String eventName, ReadableMap params) {
        try {
            if (getReactNativeHost() != null) {
                // Adds the unique ID when params are null, or when they are a writable map without
                // one; a read-only map without the key is sent unchanged.
                if (params == null) {
                    params = new WritableNativeMap();
                    ((WritableMap) params).putString("uniqueID", getUniqueID());
                } else if (!params.hasKey("uniqueID") && params instanceof WritableMap) {
                    ((WritableMap) params).putString("uniqueID", getUniqueID());
                }
                // Emits through RCTDeviceEventEmitter only once a current React context exists;
                // before that the event is dropped.
                if (getReactNativeHost().getReactInstanceManager().getCurrentReactContext() != null) {
                    getReactNativeHost().getReactInstanceManager().getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
                }
            }
        } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
            RnLogger.error("sendEvent error:", e.getMessage());
        }
    }

    /**
     * Like sendLifecycleEvent, but adds activityLifecycle and whether the screen is on, and has no
     * error catch of its own.
     */
    private void sendActivityLifecycle(int state, String activityLifecycle) {
        boolean isScreenOn = ((PowerManager) getContext().getSystemService(Context.POWER_SERVICE)).isScreenOn();
        RnLogger.debug("sendLifeCycleEvent:", state, ",", activityLifecycle, ",isScreenOn:", isScreenOn);
        WritableMap writableMap = new WritableNativeMap();
        writableMap.putInt("state", state);
        writableMap.putString("activityLifecycle", activityLifecycle);
        writableMap.putString("uniqueID", getUniqueID());
        writableMap.putBoolean("isScreenOn", isScreenOn);
        sendEvent("lifecycle", writableMap);
        dispatchStateToJs(state);
    }

}
