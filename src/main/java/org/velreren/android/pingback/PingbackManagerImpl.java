/*
 * Takes pingbacks from callers, stamps them with this manager's bizKey and runs each through
 * validation, the interceptors and schema filtering before handing it on. A pingback then either
 * goes straight to the dispatcher or is saved to a database first and sent after the save. Work is
 * split across threads: send's checks, tracker recording and consumer notification run on the
 * caller's thread, the pipeline runs on PingbackExecutorUtil's process executor, and database
 * saves run on its normal executor. While offline, pingbacks are parked in optDb when whitelisted
 * and in cacheDb otherwise. start is needed once after PingbackGlobal is initialized: it starts
 * the tracker and, at once or after the configured delay, loads the schema cache, requests
 * cloud-control switches, dumps QoS data and wakes the dispatcher.
 */
package org.velreren.android.pingback;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.velreren.android.pingback.appender.PingbackAppender;
import org.velreren.android.pingback.appender.ParamCache;
import org.velreren.android.pingback.context.DefaultPingbackContext;
import org.velreren.android.pingback.context.DelegatingPingbackContext;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.interceptor.PingbackConsumer;
import org.velreren.android.pingback.interceptor.PingbackFilter;
import org.velreren.android.pingback.internal.PingbackConfig;
import org.velreren.android.pingback.internal.PingbackTracker;
import org.velreren.android.pingback.internal.db.PingbackDataSource;
import org.velreren.android.pingback.internal.db.PingbackSaveCallback;
import org.velreren.android.pingback.internal.executor.PingbackExecutorUtil;
import org.velreren.android.pingback.internal.executor.PingbackTask;
import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.qos.QosMonitor;
import org.velreren.android.pingback.internal.schema.FilterItem;
import org.velreren.android.pingback.internal.schema.Schema;
import org.velreren.android.pingback.internal.schema.SchemaEvent;
import org.velreren.android.pingback.internal.schema.SchemaLoader;
import org.velreren.android.pingback.internal.utils.CrashReporter;
import org.velreren.android.pingback.internal.utils.DroppedPingbackReporter;
import org.velreren.android.pingback.internal.utils.NetworkInfo2;
import org.velreren.android.pingback.internal.utils.StringUtils;
import org.velreren.android.pingback.util.WhitelistChecker;

/**
 * Default PingbackManager implementation
 *
 */
final class PingbackManagerImpl implements PingbackManager {

    /**
     * Per-manager environment built in the constructor; the send path reads interceptors, the
     * consumer, the schema loader, the statistics store and the context from it on every pingback.
     */
    private PingbackEnv config;
    /**
     * Tracker taken from the registry; it is started in start(), recordAdded is called before each
     * hand-off to the executor, and persistToDb calls recordSaved.
     */
    private PingbackTracker queue;

    /**
     * Copied from the registry once, in the constructor, so setCacheDb calls made on the registry
     * afterwards are not seen by this manager. Receives pingbacks that WhitelistChecker does not
     * match.
     */
    private PingbackDataSource cacheDb;
    /**
     * Store for whitelisted pingbacks, copied from the registry like cacheDb; when it is null the
     * offline branches skip saving whitelisted pingbacks and only recycle them.
     */
    private PingbackDataSource optDb;

    /**
     * Dispatcher shared per context; it owns the registry and performs the real sending, sweeping
     * and alarm handling.
     */
    private PingbackManager2 dispathcer;

    /**
     * Volatile so the unsynchronized fast-path check in start() sees a value set by another
     * thread.
     */
    private volatile boolean started = false;

    /**
     * A null context is reported and logged, but construction still goes on and passes the null
     * into PingbackEnv and PingbackManager2.getOrCreate.
     */
    PingbackManagerImpl(Context context, String bizKey, PingbackContext pingbackContext) {
        if (context == null) {
            CrashReporter.report("PingbackManager.PingbackManagerTag", new PingbackRuntimeException("NULL context detected!"));
            PingbackLogger.debug("PingbackManager.PingbackManagerTag", new PingbackRuntimeException("NULL context detected!"));
        }
        PingbackContext pc;
        // Without a caller-supplied context, the process-wide default context is wrapped in a
        // DelegatingPingbackContext instead of being used directly.
        if (pingbackContext == null) {
            pc = new DelegatingPingbackContext(DefaultPingbackContext.getInstance());
        } else {
            pc = pingbackContext;
        }
        this.config = new PingbackEnv(context, bizKey, pc);

        // The dispatcher's registry supplies both databases and the tracker, so every manager
        // built from the same registry shares these stores.
        this.dispathcer = PingbackManager2.getOrCreate(context);
        PingbackRegistry registry = this.dispathcer.getFactory();
        this.cacheDb = registry.getCacheDb();
        this.optDb = registry.getOptDb();
        this.queue = registry.getPingbackStore();
    }

    /**
     * Runs the startup flush in a fixed order: schema cache load and cloud-control request are
     * queued on the misc executor first, then the QoS dump, then the dispatcher start.
     */
    private void flushPingbacks() {
        runDeferredTask();

        flushCache();
        //上报Qos信息
        QosMonitor.getInstance().dumpQosData();
        // Without a network, onClientStart is skipped; queued pingbacks then wait for a later
        // scheduler message or flush.
        if (NetworkInfo2.isNetworkAvailable(config.getContext())) {
            dispathcer.onClientStart();
        }
    }

    /**
     * 异步加载 Schema 缓存
     */
    private void runDeferredTask() {
        // The schema loader may be null, in which case no cache is loaded; otherwise loadCache
        // runs on the misc executor so start() does not block on it.
        final SchemaLoader schemaLoader = config.getParamHolder();
        if (schemaLoader != null) {
            PingbackExecutorUtil.executeMisc(new Runnable() {
                @Override
                public void run() {
                    schemaLoader.loadCache();
                }
            });
        }
    }

    @Override
    public void start() {
        // Returns before touching started, so a call made before global initialization does not
        // block a later call from starting the manager.
        if (!PingbackGlobal.checkInitialized()) {
            return;
        }

        // Cheap volatile check for the common case of an already started manager.
        if (started) {
            return;
        }
        boolean preStated = false;
        // Test-and-set under the lock lets exactly one caller through: if two threads both pass
        // the fast path, the first sees false and starts, and the second sees true and returns.
        synchronized (this) {
            preStated = started;
            started = true;
        }
        if (preStated) {
            return;
        }
        // The tracker is started before any flush can run, so it is already running when
        // flushPingbacks executes.
        queue.start();

        long delayStart = PingbackConfig.getStartDelay();

        // A delay of zero or less flushes on the calling thread; a positive delay, e.g. 3000,
        // posts the flush to the scheduler's background looper to run 3000 ms later.
        if (delayStart <= 0) {
            flushPingbacks();
        } else {
            dispathcer.getFactory().getScheduler().getHandler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            flushPingbacks();
                        }
                    },
                    delayStart);
        }
	}

    /**
     * Returns the configured appender.
     * @return The appender.
     */
    @Override
    public PingbackAppender getCallback() {
        return config.getCallback();
    }

    /**
     * @return The statistics params of this manager
     */
    @Override
    public ParamCache.ParamStore getStatistics() {
        return config.getStatistics();
    }

    /**
     * Called by the scheduler handler for retry and send-later messages, and only when the network
     * is available.
     */
    void resumeSending() {
        dispathcer.maybeSweep();
    }

    void pauseSending() {
        dispathcer.resetAlarm();
    }

    /**
     * Does nothing unless cloud control is enabled; otherwise it queues uploadLocalLogs(null) on
     * the misc executor, which makes CloudControlManager request its switch config.
     */
    public void flushCache() {
        if (CloudControlManager.isCloudControlEnabled()) {
            PingbackExecutorUtil.executeMisc(new Runnable() {
                @Override
                public void run() {
                    uploadLocalLogs((JSONObject)null);
                }
            });
        }
    }

    /**
     * Returns false without recycling when the library is not initialized. On an empty URL it
     * recycles the pingback before returning false, so callers must drop it.
     */
    private boolean isValidPingback(Pingback pingback) {
        if (!PingbackGlobal.checkInitialized()) {
            return false;
        }

        if (StringUtils.isEmpty(pingback.getUrl())) {
            PingbackLogger.verbose("PingbackManager.PingbackManagerTag", "Pingback with empty url: ", pingback);
            pingback.recycle();
            CrashReporter.report("PingbackManager.PingbackManagerTag", new IllegalArgumentException("PM_empty_url_pingback"));
            return false;
        }

        // Only checked when logging is enabled; a pingback with no params and no query params is
        // reported but still counts as valid.
        if (PingbackLogger.isEnabled() && pingback.getParams().isEmpty()) {
            Map<String, String> queryParams = pingback.getQueryParams();
            if (queryParams == null || queryParams.isEmpty()) {
                CrashReporter.report("PingbackManager.PingbackManagerTag", new PingbackRuntimeException("Empty pingback detected!"));
            }
        }
        return true;
    }

    /**
     * Filters run in the order they were added and the first one that rejects stops the loop; an
     * empty list accepts everything.
     */
    private boolean passesInterceptors(Pingback pingback) {
        ArrayList<PingbackFilter> interceptors = this.config.getInterceptors();
        if (interceptors.isEmpty()) {
            return true;
        }
        for (int i = 0, n = interceptors.size(); i < n; i++) {
            if (!interceptors.get(i).accept(pingback)) {
                PingbackLogger.debug("PingbackManager.PingbackManagerTag", "Interceptor returned false!");
                return false;
            }
        }
        return true;
    }

    /**
     * Direct send path: after the asynchronous pipeline, an online pingback is handed straight to
     * the dispatcher instead of being saved first.
     */
    private void sendPingback(Pingback pingback) {
        if (!isValidPingback(pingback)) {
            return;
        }
        // Recording and consumer notification happen on the caller's thread before interceptors
        // run, so the consumer also sees pingbacks that a filter later rejects.
        queue.recordAdded(pingback);
        notifyListener(pingback);

        // Everything from here runs on the process executor, so send() returns before filtering,
        // schema handling or saving happen.
        PingbackExecutorUtil.executeProcess(new PingbackTask(pingback) {
            @Override
            public void run() {
                // A rejected pingback is recycled and goes no further.
                if (!passesInterceptors(pingback)) {
                    pingback.recycle();
                    return;
                }
                // The id is reset and auto parameters are added before the schema filter, so auto
                // parameters are subject to the filter's key whitelist too.
                pingback.resetId();
                pingback.addAutoParameters();

                // The schema loader may be missing or may have no schema yet; in both cases no
                // filtering happens and pbv is only added when it is absent, with no version
                // value.
                SchemaLoader schemaLoader = config.getParamHolder();
                Schema schema = null;
                if (schemaLoader != null) {
                    schema = schemaLoader.getSchema();
                }
                //add schema version number
                pingback.addParamIfNotContains("pbv", "");

                // 判断是否进行 Schema 过滤
                if (schema != null) {
                    applySchemaFilter(pingback, schema);
                }
                // Do real time validation
                if (PingbackLogger.isEnabled()) {
                    // Real-time validation runs only when logging is on, and the validator gets an
                    // unmodifiable view so it cannot change the params.
                    PingbackValidator validator = pingback.getValidator();
                    if (validator != null) {
                        validator.validate(pingback.getUrl(), Collections.unmodifiableMap(pingback.getParams()));
                    }
                }

                Context context = config.getContext();
                // A null context counts as online. Offline pingbacks are stored and recycled here
                // and are not passed to the dispatcher.
                if (context != null && !NetworkInfo2.isNetworkAvailable(context)) {
                    if (PingbackLogger.isEnabled()) {
                        PingbackLogger.verbose("PingbackManager.PingbackManagerTag", "No network, save ", pingback);
                    }
                    // Whitelisted pingbacks go to optDb when it exists; all others go to cacheDb.
                    if (WhitelistChecker.isInWhitelist(pingback)) {
                        if (optDb != null) {
                            optDb.save(pingback);
                        }
                    } else {
                        cacheDb.save(pingback);
                    }
                    pingback.recycle();
                    return;
                }
                // Online pingbacks are passed to the dispatcher along with the constants 3 and 0L.
                dispathcer.queryAndSend(3, pingback, 0L);
            }
        });
    }

    /**
     * The consumer is optional; when PingbackEnv has none, notification is skipped.
     */
    private void notifyListener(Pingback pingback) {
        PingbackConsumer consumer = this.config.getDispatcher();
        if (consumer != null) {
            consumer.consume(pingback);
        }
    }

    /**
     * Storage-preferred send path: identical to sendPingback up to the offline branch, but an
     * online pingback is saved through persistToDb before it is sent.
     */
    private void sendOptPingback(Pingback pingback) {
        if (!isValidPingback(pingback)) {
            return;
        }
        queue.recordAdded(pingback);
        notifyListener(pingback);

        PingbackExecutorUtil.executeProcess(new PingbackTask(pingback) {
            @Override
            public void run() {
                if (!passesInterceptors(pingback)) {
                    pingback.recycle();
                    return;
                }
                pingback.resetId();
                pingback.addAutoParameters();

                SchemaLoader schemaLoader = config.getParamHolder();
                Schema schema = null;
                if (schemaLoader != null) {
                    schema = schemaLoader.getSchema();
                }
                //add schema version number
                pingback.addParamIfNotContains("pbv", "");

                // 判断是否进行 Schema 过滤
                if (schema != null) {
                    applySchemaFilter(pingback, schema);
                }
                // Do real time validation
                if (PingbackLogger.isEnabled()) {
                    PingbackValidator validator = pingback.getValidator();
                    if (validator != null) {
                        validator.validate(pingback.getUrl(), Collections.unmodifiableMap(pingback.getParams()));
                    }
                }

                Context context = config.getContext();
                if (context != null && !NetworkInfo2.isNetworkAvailable(context)) {
                    if (PingbackLogger.isEnabled()) {
                        PingbackLogger.verbose("PingbackManager.PingbackManagerTag", "No network, save ", pingback);
                    }
                    if (WhitelistChecker.isInWhitelist(pingback)) {
                        if (optDb != null) {
                            optDb.save(pingback);
                        }
                    } else {
                        cacheDb.save(pingback);
                    }
                    pingback.recycle();
                    return;
                }

                // Online, the store is chosen with the same whitelist rule as the offline branch,
                // and sending happens only from persistToDb's save callbacks.
                if (WhitelistChecker.isInWhitelist(pingback)) {
                    persistToDb(pingback, optDb);
                } else {
                    persistToDb(pingback, cacheDb);
                }
            }
        });
    }

    @Override
    public PingbackContext getPingbackContext() {
        return config.getPingbackContext();
    }

    @Override
    public void addCallback(PingbackProvider<Pingback> provider) {
        // A null provider is ignored. Otherwise the pingback is built on the misc executor using
        // this manager's bizKey, and the provider is recycled once send returns, while send's own
        // processing goes on elsewhere.
        if (provider == null) {
            return;
        }
        final PingbackProvider<Pingback> provider1 = provider;
        PingbackExecutorUtil.executeMisc(new Runnable() {
            @Override
            public void run() {
                Pingback pingback = provider1.build(config.getBizKey());
                send(pingback);
                provider1.recycle();
            }
        });
    }

    @Override
    public void send(Pingback pingback) {
        // A null pingback is logged and reported, and nothing is sent.
        if (pingback == null) {
            PingbackLogger.debug("PingbackManager.PingbackManagerTag", "Added a null Pingback!");
            CrashReporter.report("PingbackManager.PingbackManagerTag", new PingbackRuntimeException("Added a null pingback!"));
            return;
        }
        // When isBizAllowed returns true, the pingback is dropped here without being recycled or
        // recorded; the log message calls this a black-list match.
        if (CloudControlManager.isBizAllowed(pingback.getName(), pingback.getSignature())) {
            PingbackLogger.debug("PingbackManager.PingbackManagerTag", "Dropping pingback due to black list matched: ", pingback.getName(), ", ", pingback.getSignature());
            return;
        } else if (CloudControlManager.isBacktraceAllowed(pingback.getSignature())){
            PingbackLogger.debug("PingbackManager.PingbackManagerTag", "report backtrace,",pingback.getSignature());
            DroppedPingbackReporter.report("PM_Backtrace", "match model", new Exception(), false, 100);
        }

        String bizKey = pingback.getBizKey();
        String configBizKey = config.getBizKey();
        // An empty bizKey is replaced with this manager's key. A different non-empty key is only
        // reported and is kept on the pingback, which is still sent through this manager.
        if (!TextUtils.isEmpty(bizKey)) {
            if (!TextUtils.equals(bizKey, configBizKey)) {
                CrashReporter.report("PingbackManager.PingbackManagerTag", new PingbackRuntimeException("Mismatch bizKey: from Pingback: " + bizKey + ", mine is " + configBizKey));
            }
        } else {
            pingback.setBizKey(configBizKey);
        }
        // isOptPingback decides the path: matching pingbacks are saved before sending, all others
        // go straight to the dispatcher.
        if (PingbackManagerImpl.isOptPingback(pingback)) {
            sendOptPingback(pingback);
            PingbackLogger.debug("PingbackRecord", "handleOptAddLogic:" + pingback.getUuidValue());
        } else {
            sendPingback(pingback);
        }
    }

    /**
     * 满足如下条件的pingback需要入存储到特定的库中
     * <p>1. 用户配置的入库控制列表中</p>
     * @param pingback 待发送pingback
     * @return 是否进行入库处理
     */
    public static boolean isOptPingback(Pingback pingback) {
        // Builds "path-t" and looks for an exact match among the comma-separated entries of the
        // storage preference. For example, path /a/b with t=21 gives "/a/b-21"; a missing t gives
        // "/a/b-null".
        String path = pingback.getPath();
        String prefer = CloudControlManager.getStoragePrefer();
        if (TextUtils.isEmpty(prefer)) {
            return false;
        }

        String event = pingback.getParams().get("t");
        String sub = path + "-" + event;
        // Entries are split on commas without trimming, so an entry with a space around a comma
        // never matches.
        if (Arrays.asList(prefer.split(",")).contains(sub)) {
            return true;
        }
        return false;
    }

    @Override
    public void addInterceptor(PingbackFilter interceptor) {
        // A null filter is ignored so passesInterceptors never meets a null entry.
        if (interceptor == null) {
            return;
        }
        this.config.addInterceptor(interceptor);
    }

    @Override
    public void addAppender(PingbackAppender appender) {
        // Unlike addInterceptor, no null check happens here; the appender goes to withCallback as
        // given.
        this.config.withCallback(appender);
    }

    /**
     * Called with null from flushCache, which makes CloudControlManager request the switch config;
     * a non-null JSON object is applied as the switch config directly. When cloud control is
     * disabled, nothing happens.
     */
    public void uploadLocalLogs(JSONObject deviceJson) {
        if (CloudControlManager.isCloudControlEnabled()) {
            if (deviceJson != null) {
                CloudControlManager.applySwitchConfig(deviceJson);
            } else {
                CloudControlManager.requestSwitch();
            }
        }
    }

    @Override
    public void setExtraParams(Map<String, String> extraParams) {
        this.config.getStatistics().putAll(extraParams);
    }

    /**
     * Reached from the scheduler handler when a target-time alarm fires while online.
     */
    void scheduleAt(long toTime) {
        dispathcer.scheduleAlarms(toTime);
    }

    /**
     * Trims a pingback's params to the keys configured for its event "t" and stamps the schema
     * version. Pingbacks with schema disabled or built by event id are left untouched, as are
     * events with no config or no filters.
     */
    private void applySchemaFilter(Pingback pingback, Schema schema) {
        // 判断是否允许该 pingback 进行过滤
        if(!pingback.isEnableSchema() || pingback.isBuiltByEventId()){
            return;
        }
        Map<String, String> params = pingback.getParams();
        String pingbackEvent = params.get("t");
        // 获取 pingback 的事件对应的配置
        SchemaEvent schemaEvent = schema.getEvent(pingbackEvent);
        // 该事件暂无配置
        if (schemaEvent == null) {
            return;
        }
        Map<String, FilterItem> filters = schemaEvent.getFilters();
        if (filters == null || filters.isEmpty()) {
            return;
        }
        // The set of removed keys is computed only for the debug log; with logging off nothing
        // extra is allocated.
        Set<String> removedKeys = null;
        if (PingbackLogger.isEnabled()) {
            removedKeys = new HashSet<String>(params.keySet());
        }
        // Removes every key not in the filter config, from the map getParams returned. For
        // example, params {t, a, b, pbv} with filters {t, a} leave {t, a}; pbv is dropped unless
        // it is configured, which is why it is added again below.
        params.keySet().retainAll(filters.keySet());
        if (PingbackLogger.isEnabled()) {
            if (removedKeys != null) {
                removedKeys.removeAll(filters.keySet());
                PingbackLogger.debug("PingbackManager.PingbackManagerTag", pingbackEvent + " Removed keys(字段被过滤，需找BI产品申请字段): ", removedKeys);
            }
        }
        pingback.addParam("pbv", schema.getVersion());
        // An event-specific URL replaces the pingback's URL only when it is non-empty.
        if (!TextUtils.isEmpty(schemaEvent.url)) {
            pingback.replaceUrl(schemaEvent.url);
        }
    }

    /**
     * Saves a single pingback on the normal executor and then sends it; both callbacks send, so a
     * failed save does not stop delivery.
     */
    private void persistToDb(final Pingback pingback, final PingbackDataSource db) {
        PingbackExecutorUtil.executeNormal(new PingbackTask(pingback) {
            @Override
            public void run() {
                // The save is recorded in the tracker with the constant 3 before the database
                // write starts.
                queue.recordSaved(pingback, 3);
                PingbackExecutorUtil.savePingbacks(Collections.singletonList(pingback), db, new PingbackSaveCallback() {
                    @Override
                    public void onSaveSuccess(List<Pingback> pingbacks) {
                        dispathcer.sendPingbacks(pingbacks);
                    }

                    @Override
                    public void onSaveFailure(List<Pingback> pingbacks, String message) {
                        dispathcer.sendPingbacks(pingbacks);
                    }
                });
            }
        });
    }
}
