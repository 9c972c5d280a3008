/*
 * Keeps one pre-warmed React host in a static slot so a caller can take a host whose context is
 * already being created or is ready. init sets the application and the started flag. takeHost
 * hands over the cached host and schedules the next one 5000 ms later. Message 2 on the
 * main-looper handler initializes ReactChoreographer and starts a PrepareHostTask. That task
 * builds a host only when no host is active and the slot is empty, stores it and posts message 1,
 * which starts context creation and sets state 1. When the context is initialized, a one-shot
 * listener loads preparse.bundle and sets state 2, the state isHostRunning checks.
 */
package com.velreren.qyreact.base;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.ReactChoreographer;
import com.velreren.qyreact.core.BizNames;
import com.velreren.qyreact.core.ReactHostManager;
import com.velreren.qyreact.utils.BundleManager;
import com.velreren.qyreact.utils.RnBundleManager;
import com.velreren.qyreact.utils.RnLogger;

import java.io.File;

import org.velreren.basecore.util.ExceptionUtils;
import org.velreren.context.QyContext;

public class ReactHostProvider {
    /**
     * The single cached host. PrepareHostTask fills it only when it is null, and takeHost empties
     * it.
     */
    private static QYReactHost host;
    private static HostHandler handler;
    private static Application application;
    /**
     * Set only by init. Until then takeHost returns null and schedulePrepare does nothing.
     */
    private static boolean started;

    /**
     * Called as the RN runtime starts; from then on each host taken schedules the next one.
     */
    static void init(Application app) {
        application = app;
        started = true;
    }

    /**
     * Returns null before init. After init it returns the cached host, or null when none has been
     * built, and in both cases schedules a new prepare. Removing message 1 stops the handler from
     * starting context creation on a host the caller now owns.
     */
    public static QYReactHost takeHost() {
        if (!started) return null;
        QYReactHost result = null;
        if (host != null) {
            result = host;
            host = null;
            getHandler().removeMessages(1);
        }
        schedulePrepare(5000);
        return result;
    }

    private static String getBundlePath() {
        String rnBundlePath = RnBundleManager.getBundlePath();
        if (TextUtils.isEmpty(rnBundlePath) || !(new File(rnBundlePath).exists())) {
            String basebundlePath = BundleManager.getInstance(QyContext.getAppContext()).getIndexPath("rnbase", QyContext.getAppContext());
            if (!TextUtils.isEmpty(basebundlePath) && new File(basebundlePath).exists()) {
                return basebundlePath;
            } else {
                return "assets://" + BizNames.bundleName;
            }
        } else {
            return rnBundlePath;
        }
    }

    /**
     * Created lazily on the application's main looper, so it needs the application that init
     * stores.
     */
    private static HostHandler getHandler() {
        if (handler == null) {
            handler = new HostHandler(application.getMainLooper());
        }
        return handler;
    }

    /**
     * True only after init, with a host cached whose state is 2. The context listener sets state 2
     * after the preparse step.
     */
    public static boolean isHostRunning() {
        if (started && host != null && host.getState() == 2) {
            return true;
        }
        return false;
    }

    /**
     * Unlike isHostRunning, this does not check started or the host state.
     */
    public static boolean isHostReady() {
        if (host == null) return false;
        return host.isRnBaseBundle();
    }

    /**
     * The delay is in milliseconds. Each call removes a pending message 2, so repeated calls
     * collapse into one: two calls with 5000 made one second apart fire once, 5000 ms after the
     * second call.
     */
    public static void schedulePrepare(int delay) {
        if (application == null || !started) return;
        getHandler().removeMessages(2);
        getHandler().sendEmptyMessageDelayed(2, delay);
    }

    private static class HostHandler extends Handler {
        public HostHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 2: prepare a new host in the background
                case 2:
                    // Runs on the main looper, before the background task starts.
                    ReactChoreographer.initialize();
                    new PrepareHostTask().execute();
                    break;
                // 1: start creating the React context of the prepared host
                case 1:
                    // The host may have been taken between posting this message and handling it.
                    if (host == null) return;
                    // Makes sure context creation starts at most once per host.
                    if (!host.getReactInstanceManager().hasStartedCreatingInitialContext()) {
                        host.getReactInstanceManager().createReactContextInBackground();
                        host.setState(1);
                    }
                    break;
            }
        }
    }

    private static class PrepareHostTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            // While another host is active, nothing is built and the check repeats 5000 ms later.
            if (ReactHostManager.hasActiveHost()) {
                schedulePrepare(5000);
            } else {
                // An existing cached host is kept. A new one is built only when the slot is empty.
                if (host == null) {
                    RnLogger.debug("ReactHostProvider", ", prepareHost start");
                    final QYReactHost reactHost = ReactHostManager.createReactHost(application, true);
                    reactHost.setBundlePath(getBundlePath());
                    final ReactInstanceManager instanceManager = reactHost.getReactInstanceManager();
                    instanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                        @Override
                        public void onReactContextInitialized(ReactContext context) {
                            // The listener removes itself, so the preparse step and state 2 happen
                            // only for the first context.
                            instanceManager.removeReactInstanceEventListener(this);
                            preparseBundle(reactHost);
                            RnLogger.debug("ReactHostProvider", ", prepareHost ready");
                            reactHost.setState(2);

                        }
                    });
                    // The host is published before its context exists, so isHostReady can see it
                    // while its state is not yet 2.
                    host = reactHost;
                    // Context creation is posted to the main looper instead of being started on
                    // this background thread.
                    getHandler().sendEmptyMessage(1);
                }
            }
            return null;
        }

        /**
         * 获取ReactInstanceManager的CatalystInstanceImpl
         */
        private CatalystInstanceImpl getCatalystInstanceImpl(ReactInstanceManager instanceManager) {
            if (instanceManager != null) {
                ReactContext reactContext = instanceManager.getCurrentReactContext();
                if (reactContext != null && reactContext.getCatalystInstance() instanceof CatalystInstanceImpl) {
                    return ((CatalystInstanceImpl) reactContext.getCatalystInstance());
                }
            }
            return null;
        }

        /**
         * 预解析preparse.bundle
         */
        private void preparseBundle(QYReactHost reactHost) {
            CatalystInstanceImpl catalystInstance = getCatalystInstanceImpl(reactHost.getReactInstanceManager());
            if (catalystInstance != null) {
                try {
                    JSBundleLoader.createAssetLoader(ReactHostManager.getContext(), "assets://preparse.bundle", false).loadScript(catalystInstance);
                } catch (Exception e) {
                    ExceptionUtils.logException(e);
                    RnLogger.error("preparseBasebundlefail:", e.getMessage());
                }
            }
        }
    }
}
