/*
 * Builds and registers a PingbackManager for one business key, and on the first build in the
 * process sets up process-wide services. On that first build, in the main process only, it
 * registers activity lifecycle callbacks and a connectivity receiver. The same first build stores
 * the app context, initialises device info, and pushes logger, network, appender, sampling, debug,
 * cloud control, switch request, QoS and dropped-pingback settings into their static holders.
 * Later builds skip that block, so settings changed on them affect only their own manager. build
 * rejects a key that is already registered, falls back to a delegating context around the default
 * parameter source, attaches interceptors, appender and extra parameters, and finally marks global
 * state initialised.
 */
package org.velreren.android.pingback;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

import org.velreren.android.pingback.appender.AppenderRegistry;
import org.velreren.android.pingback.appender.PingbackAppender;
import org.velreren.android.pingback.context.BasePingbackContext;
import org.velreren.android.pingback.context.ContextHolder;
import org.velreren.android.pingback.context.DefaultPingbackContext;
import org.velreren.android.pingback.context.DelegatingPingbackContext;
import org.velreren.android.pingback.context.MutablePingbackContext;
import org.velreren.android.pingback.context.ParameterDelegate;
import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.interceptor.PingbackFilter;
import org.velreren.android.pingback.internal.ActivityCallbacks;
import org.velreren.android.pingback.util.DeviceInfo;
import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.qos.QosMonitor;
import org.velreren.android.pingback.internal.schema.SchemaLoader;
import org.velreren.android.pingback.internal.utils.DroppedPingbackReporter;
import org.velreren.android.pingback.internal.utils.NetworkInfo2;
import org.velreren.android.pingback.internal.utils.PackageUtils;
import org.velreren.android.pingback.logger.IPingbackLogger;
import org.velreren.android.pingback.env.ContextInfoProvider;
import org.velreren.android.pingback.errorhandler.LogReporter;

public final class PingbackInitializer {
    private Context appContext;
    private String bizKey;

    private BasePingbackContext pingbackContext;
    private ParameterDelegate parameterDelegate;

    private PingbackAppender callback;
    private ArrayList<PingbackFilter> interceptors;

    private IPingbackLogger logger;
    private ContextInfoProvider networkConfig;
    private LogReporter storage;

    private PingbackManager manager;

    private Map<String, String> extraParams = null;
    private String userId = null;
    private String deviceId = null;

    private boolean logEnabled = false;
    private boolean reportEnabled = true;
    private boolean cloudControlEnabled = true;
    private boolean switchRequestEnabled = true;
    private boolean sampleEnabled = true;
    /**
     * Static, so the global setup in build runs only for the first initializer built in the
     * process, whatever its key.
     */
    private static volatile boolean sFirstBuild = true;
    /**
     * Static, so the connectivity receiver is registered at most once per process.
     */
    private static volatile PingbackNetworkChangeReceiver sNetworkChangeReceiver;

    /**
     * Creates an initializer for the given biz key.
     *
     * @param context The context
     * @param bizKey  The unique key of the manager.
     * @param p       The context for initialization
     */
    public PingbackInitializer(Context context, String bizKey, BasePingbackContext p) {
        super();
        // A null context argument throws NullPointerException here. build's null check therefore
        // only catches getApplicationContext returning null.
        this.appContext = context.getApplicationContext();
        this.bizKey = bizKey;
        pingbackContext = p;
        parameterDelegate = null;
    }

    public synchronized PingbackManager build() throws PingbackRuntimeException {
        boolean first;
        // The flag is read and cleared under the class lock, so two concurrent builds cannot both
        // run the global setup.
        synchronized (PingbackInitializer.class) {
            first = sFirstBuild;
            sFirstBuild = false;
        }
        //测试是否已经初始化
        if (PingbackManagerFactory.containsBizKey(bizKey)) {
            throw new AlreadyInitializedException();
        }
        if (appContext == null) {
            throw new MissingNecessaryComponentException("Context");
        }

        if (first) {
            // Lifecycle callbacks and the network receiver are registered only when the context is
            // an Application and the current process is the main process.
            if (appContext instanceof Application && PackageUtils.isMainProcess(appContext)) {
                ((Application) appContext).registerActivityLifecycleCallbacks(new ActivityCallbacks());
                try {
                    // Registration failures are logged and swallowed, so initialisation still
                    // completes.
                    if (sNetworkChangeReceiver == null) {
                        sNetworkChangeReceiver = new PingbackNetworkChangeReceiver();
                        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                        appContext.registerReceiver(sNetworkChangeReceiver, intentFilter);
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    PingbackLogger.error("EXCEPTION", e);
                    PingbackLogger.error("EXCEPTION", "mContext = " + appContext + "sNetworkChangeReceiver = " + sNetworkChangeReceiver);
                }
            }
            // Stored globally. CloudControlManager reads it through ContextHolder to locate its
            // saved config file.
            ContextHolder.setAppContext(appContext);

            DeviceInfo.init(appContext);

            if (logger != null) {
                PingbackLogger.setLogger(logger);
            }
            if (networkConfig != null) {
                NetworkInfo2.setContextInfoProvider(networkConfig);
            }
            if (callback != null) {
                AppenderRegistry.setAppender(callback);
            }
            SchemaLoader.setEnabled(sampleEnabled);
            SchemaLoader.setTestMode(logEnabled);
            // These flags are static in CloudControlManager, so only the first build fixes them.
            CloudControlManager.setCloudControlEnabled(cloudControlEnabled);
            CloudControlManager.setSwitchRequestEnabled(switchRequestEnabled);
            PingbackLogger.setDebug(logEnabled);
            QosMonitor.getInstance().setEnabled(reportEnabled);

            DroppedPingbackReporter.setReporter(storage);
        }

        // When no context was passed to the constructor, the default parameter source is wrapped.
        // parameterDelegate keeps that source so the check below can apply the ids.
        if (pingbackContext == null) {
            if (parameterDelegate == null) {
                parameterDelegate = DefaultPingbackContext.getInstance();
            }
            pingbackContext = new DelegatingPingbackContext(parameterDelegate);
        }
        // createManager registers the manager under the key before the rest is attached. It
        // returns null only for an empty key.
        manager = PingbackManagerFactory.createManager(bizKey, appContext, pingbackContext, callback);
        if (manager == null) {
            throw new MissingNecessaryComponentException("BizKey");
        }
        if (interceptors != null && !interceptors.isEmpty()) {
            for (int i = 0; i < interceptors.size(); i++) {
                manager.addInterceptor(interceptors.get(i));
            }
        }

        if (callback != null) {
            manager.addAppender(callback);
        }
        if (extraParams != null) {
            manager.setExtraParams(extraParams);
        }

        // userId and deviceId apply only when the delegate is a MutablePingbackContext. When a
        // context was passed to the constructor, the delegate stays null and they are ignored.
        if (parameterDelegate instanceof MutablePingbackContext) {
            if (!TextUtils.isEmpty(userId)) {
                ((MutablePingbackContext) parameterDelegate).setPrimaryId(userId);
            }
            if (!TextUtils.isEmpty(deviceId)) {
                ((MutablePingbackContext) parameterDelegate).setPlatformId(deviceId);
            }
        }
        // Done last, so initChecker keeps calling the checker until a manager has been registered.
        PingbackGlobal.markInitialized();
        return manager;
    }

    public PingbackInitializer setLogEnabled(boolean f) {
        logEnabled = f;
        return this;
    }

    public PingbackInitializer setReportEnabled(boolean f) {
        reportEnabled = f;
        return this;
    }
    /**
     * Takes effect only if this initializer performs the first build in the process.
     */
    public PingbackInitializer setCloudControlEnabled(boolean f) {
        cloudControlEnabled = f;
        return this;
    }

    static class AlreadyInitializedException extends PingbackRuntimeException {
        private static final String MSG = "PingbackManager is already initialized.";

        public AlreadyInitializedException() {
            super(MSG);
        }
    }

    static class MissingNecessaryComponentException extends PingbackRuntimeException {
        private static final String MSG_FORMAT = "Failed to initialize PingbackManager, %s is Missing";

        public MissingNecessaryComponentException(String tip) {
            super(String.format(MSG_FORMAT, tip));
        }
    }
}
