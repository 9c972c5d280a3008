/*
 * Routes pingbacks between a SQLite store and an MMKV store, using the stores to decide what gets
 * sent while a scheduler only triggers the work. Callers get the single instance through
 * getOrCreate and then call queryAndSend with an integer type. That task runs on the executor:
 * queryPingbacks picks a batch from one store and marks it in flight, and the batch is then either
 * sent or, when empty, handed to onNoPingbacksFound. Send results come back through sendCallback:
 * success deletes stored copies and triggers expiry and sweep passes, while failure drops stale
 * items, re-saves retryable ones and adjusts the scheduler. Whitelisted pingbacks live in MMKV and
 * the rest in SQLite, and mmkvStore is rebuilt lazily in many places where it might be null.
 */
package org.velreren.android.pingback;

import android.content.Context;
import android.text.TextUtils;

import org.velreren.android.pingback.internal.PingbackConfig;
import org.velreren.android.pingback.internal.PingbackObserver;
import org.velreren.android.pingback.internal.PingbackTracker;
import org.velreren.android.pingback.internal.db.PingbackDataSource;
import org.velreren.android.pingback.internal.db.SqlitePingbackStore;
import org.velreren.android.pingback.internal.executor.PingbackExecutorUtil;
import org.velreren.android.pingback.internal.executor.PingbackTask;
import org.velreren.android.pingback.internal.file.MmkvInitializer;
import org.velreren.android.pingback.internal.file.MmkvPingbackStore;
import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.sender.PingbackSendCallback;
import org.velreren.android.pingback.internal.qos.QosMonitor;
import org.velreren.android.pingback.util.WhitelistChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * 将db存取作为pingback发送策略中心，定时器只做调度
 */
public final class PingbackManager2 {

    /**
     * Volatile so that the double-checked lock in getOrCreate publishes a fully built manager. It
     * stays null until getOrCreate runs, so getInstance can return null before that.
     */
    private static volatile PingbackManager2 instance;

    /**
     * Store for pingbacks not on the whitelist. It is also the store behind query types 0, 1 and
     * 4.
     */
    private PingbackDataSource sqliteStore;
    /**
     * Store for whitelisted pingbacks. Several methods rebuild it with new MmkvPingbackStore when
     * it is null, including the deletion task that purgeExpired runs on an executor thread.
     */
    private PingbackDataSource mmkvStore;
    private PingbackTracker tracker;
    private PingbackScheduler alarm;
    /**
     * Timestamps of each store's last sweep. Because they start at 0, the first maybeSweep call
     * sees the whole current epoch time as elapsed, so it sweeps both stores for any smaller
     * interval.
     */
    private long lastSqliteSweepMillis = 0;
    private long lastMmkvSweepMillis = 0;

    /**
     * Set by purgeExpired before it queues the deletion task and cleared in that task's finally
     * block, so calls made while a deletion is pending are skipped.
     */
    private volatile boolean sweepScheduled = false;
    /**
     * Created empty in the constructor and returned directly by getListeners, so every caller
     * works on this same set.
     */
    private HashSet<PingbackObserver> listeners;

    /**
     * Passed to every send made through PingbackExecutorUtil. It only forwards results to this
     * manager's private onSendSuccess and onSendFailure.
     */
    private PingbackSendCallback sendCallback = new PingbackSendCallback() {
        @Override
        public void onSendSuccess(List<Pingback> sentPingbacks) {
            PingbackManager2.this.onSendSuccess(sentPingbacks);
        }

        @Override
        public void onSendFailure(List<Pingback> sentPingbacks, Exception e) {
            PingbackManager2.this.onSendFailure(sentPingbacks, e);
        }
    };

    private PingbackRegistry factory;

    /**
     * Reuses any stores the registry already holds. Only when one is missing does it build one and
     * register it with both the executor utility and the registry, so later lookups share the same
     * instance.
     */
    private PingbackManager2(Context context) {
        factory = PingbackRegistry.getInstance();
        PingbackDataSource sDb = factory.getCacheDb();
        if (sDb == null) {
            sDb = new SqlitePingbackStore(context);
            PingbackExecutorUtil.setDatabaseDataSource(sDb);
            factory.setCacheDb(sDb);
        }

        PingbackDataSource mDb = factory.getOptDb();
        if(mDb == null){
            // Initializes MMKV with the context before the store that uses it is constructed.
            MmkvInitializer.init(context);
            mDb = new MmkvPingbackStore();
            // MMKV作为优化区的数据源
            PingbackExecutorUtil.setRejectedDataSource(mDb);
            factory.setOptDb(mDb);
        }

        this.mmkvStore = mDb;
        this.sqliteStore = sDb;
        this.tracker = factory.getPingbackStore();
        this.alarm = factory.getScheduler();
        this.listeners = new HashSet<>();
    }

    private void purgeExpired() {
        // A call while a deletion is queued does nothing. The task clears the flag when it ends.
        if (sweepScheduled) {//有移除操作正在执行
            return;
        }
        sweepScheduled = true;
        // The cutoff is now minus the configured lifetime, computed on the calling thread. With
        // now at 1,000,000 ms and a lifetime of 200,000 ms, both stores get deleteBefore(800,000).
        final long expireBefore = System.currentTimeMillis() - PingbackConfig.getPingbackLifetimeMillis();
        // The deletion is handed to the misc executor rather than run on the thread that called
        // purgeExpired.
        PingbackExecutorUtil.executeMisc(new Runnable() {
            @Override
            public void run() {
                try {
                    sqliteStore.deleteBefore(expireBefore);
                    if(mmkvStore == null){
                        mmkvStore = new MmkvPingbackStore();
                    }
                    mmkvStore.deleteBefore(expireBefore);
                } finally {
                    sweepScheduled = false;
                }
            }
        });
    }

    /**
     * Returns null until getOrCreate has been called once.
     */
    public static PingbackManager2 getInstance() {
        return instance;
    }

    /**
     * A store is swept only when at least the configured interval has passed since its own last
     * recorded sweep. For example, with a 60,000 ms interval and a last sweep at 100,000, a call
     * at 150,000 skips that store, and a call at 160,000 sweeps it.
     */
    void maybeSweep() {
        boolean needDbClearance = (System.currentTimeMillis() - lastSqliteSweepMillis) >= PingbackConfig.getDbSweepIntervalMillis();
        if (needDbClearance) {
            // The timestamp is updated before the sweep is queued, so later calls within the
            // interval skip this store even while the sweep is still pending.
            lastSqliteSweepMillis = System.currentTimeMillis();
            scheduleSqliteSweep(sqliteStore);
        }
        boolean needMmkvClearance = (System.currentTimeMillis() - lastMmkvSweepMillis) >= PingbackConfig.getDbSweepIntervalMillis();
        if (needMmkvClearance) {
            lastMmkvSweepMillis = System.currentTimeMillis();
            scheduleMmkvSweep(mmkvStore);
        }
    }

    /**
     * 客户端启动时，补投Sqlite和MMKV中的Pingback
     */
    void onClientStart() {
        // Type 1 pulls expired entries from SQLite and type 7 does the same for MMKV. Each goes
        // through queryAndSend as its own executor task, so this method does not fix the order in
        // which they finish.
        queryAndSend(1, null, System.currentTimeMillis());
        // 补投MMKV中的Pingback
        queryAndSend(7, null, System.currentTimeMillis());
    }

    void resetAlarm() {
        alarm.scheduleRetryLater();
    }

    /**
     * 进行mmkv的DB常规清理投递，异步进行以免阻塞其他上报
     */
    private void scheduleMmkvSweep(final PingbackDataSource dataSource) {
        // The count is checked on the caller thread to avoid queuing a task for an empty store,
        // then checked again inside the task because the store may have changed by then. Both
        // branches end with scheduleSendLater, so the next run is requested whether or not
        // anything was sent.
        if (dataSource != null && dataSource.count() > 0) {
            PingbackLogger.debug("PingbackManager.", "Perform a DB sweeping delivery.");
            PingbackExecutorUtil.executeNormal(new Runnable() {
                @Override
                public void run() {
                    if(dataSource != null && dataSource.count() > 0){
                        // Type 5 uses the current time as responseTime, and case 5 of
                        // queryPingbacks passes it as the time bound to getPingbacks with policy
                        // -1.
                        queryAndSend(5, null, System.currentTimeMillis());
                    }else{
                        PingbackLogger.debug("PingbackManager.", "MMKV常规清理:无需清理");
                    }
                    alarm.scheduleSendLater();
                }
            });
        } else {
            PingbackLogger.debug("PingbackManager.", "MMKV常规清理:无需清理");
            PingbackLogger.debug("PingbackManager.", "scheduleDbSweepingDelivery - Next");
            alarm.scheduleSendLater();
        }
    }

    private void onSendSuccess(List<Pingback> sentPingbacks) {
        // The tracker is notified first, even for a null or empty list, before the early return
        // below.
        tracker.onSendSucceeded(sentPingbacks);

        if (sentPingbacks == null || sentPingbacks.isEmpty()) {
            return;
        }

        // Copied to a local so the null check and the call use the same reference.
        PingbackScheduler alarmManager = this.alarm;
        if (alarmManager != null) {
            alarmManager.updateAlarmFromList(sentPingbacks);
        }

        PingbackLogger.verbose("PingbackManager.", "===== Success: ", sentPingbacks.size(), " pingbacks sent.");

        Pingback pingback;
        for (Iterator<Pingback> pingbackIterator = sentPingbacks.iterator(); pingbackIterator.hasNext();) {
            pingback = pingbackIterator.next();
            // Stored copies are deleted only for guaranteed pingbacks. The whitelist picks the
            // store, matching the save routing in onNoPingbacksFound and persistBeforeSendSqlite.
            if (pingback.isGuarantee()) {
                if (WhitelistChecker.isInWhitelist(pingback)) {
                    if (mmkvStore == null) {
                        mmkvStore = new MmkvPingbackStore();
                    }
                    mmkvStore.delete(pingback);
                } else {
                    sqliteStore.delete(pingback);
                }
            }
            // Every pingback in the list is recycled once its stored entry is handled, so callers
            // should not use these objects after the callback.
            pingback.recycle();
        }

        // Both follow-ups are throttled: purgeExpired by its pending flag, and maybeSweep by the
        // per-store interval.
        purgeExpired();
        maybeSweep();
    }

    /**
     * Double-checked locking: the unlocked read skips the lock once the instance exists, and the
     * second check inside the lock stops two threads from both constructing one. The context is
     * only used on the first successful call.
     */
    public static PingbackManager2 getOrCreate(Context context) {
        if (instance == null) {
            synchronized (PingbackManager2.class) {
                if (instance == null) {
                    instance = new PingbackManager2(context);
                }
            }
        }
        return instance;
    }

    /**
     * Picks the batch for one query type and returns it after marking it in flight; it never
     * returns null and gives an empty list when nothing qualifies. Types 5, 6 and 7 pass their
     * list through persistBeforeSendMmkv and return early, while every other type falls through to
     * persistBeforeSendSqlite.
     */
    private List<Pingback> queryPingbacks(int type, Pingback pingback, long responseTime) {
        List<Pingback> pingbacks = null;
        boolean saveIt = false;
        switch (type) {
            // For batch and delay policies, stored pingbacks are pulled only when enough have
            // built up to fill a batch together with the new one. Otherwise saveIt stays false,
            // the result is empty, and queryAndSend falls back to onNoPingbacksFound.
            case 3: // 单条Pingback投递
                if (pingback != null
                        && !TextUtils.isEmpty(pingback.getUrl())) {

                    int timingPolicy = pingback.getTimingPolicy();
                    switch (timingPolicy) {
                        case Pingback.POLICY_BATCH:
                            // With a batch size of 10 the threshold is 9. Once 9 batch pingbacks
                            // are stored, 9 are fetched and the current one is appended to make
                            // 10; with 8 stored, nothing is fetched.
                            final int maxPingbacksForRealTime = PingbackConfig.getBatchSize() - 1;
                            if (WhitelistChecker.isInWhitelist(pingback)) {
                                if (mmkvStore.countByPolicy(timingPolicy) >= maxPingbacksForRealTime) {
                                    pingbacks = mmkvStore.getPingbacks(timingPolicy, maxPingbacksForRealTime);
                                    saveIt = true;
                                }
                            } else {
                                if (sqliteStore.countByPolicy(timingPolicy) >= maxPingbacksForRealTime) {
                                    pingbacks = sqliteStore.getPingbacks(timingPolicy, maxPingbacksForRealTime);
                                    saveIt = true;
                                }
                            }
                            break;
                        // Instant pingbacks are always sent now: saveIt is set whatever the query
                        // returns, so the list holds at least the current pingback.
                        case Pingback.POLICY_INSTANT:
                            final int maxPingbacksForLongCache = PingbackConfig.getBatchSize() - 1;
                            if (WhitelistChecker.isInWhitelist(pingback)) {
                                if (mmkvStore != null) {
                                    pingbacks = mmkvStore.getPingbacks(Pingback.POLICY_INSTANT,
                                            maxPingbacksForLongCache, System.currentTimeMillis());
                                }
                            } else {
                                pingbacks = sqliteStore.getPingbacks(Pingback.POLICY_INSTANT,
                                        maxPingbacksForLongCache, System.currentTimeMillis());
                            }
                            saveIt = true;
                            break;
                        case Pingback.POLICY_DELAY:
                            // The delay policy uses the max query count instead of the batch size.
                            // The time bound is now plus this pingback's delay, so a 30,000 ms
                            // delay at now 1,000,000 gives a bound of 1,030,000.
                            final int maxPingbacksForCacheSensitive = PingbackConfig.getMaxQueryCount() - 1;
                            if (WhitelistChecker.isInWhitelist(pingback)) {
                                if (mmkvStore == null) {
                                    mmkvStore = new MmkvPingbackStore();
                                }
                                if (mmkvStore.countByPolicy(timingPolicy) >= maxPingbacksForCacheSensitive) {
                                    pingbacks = mmkvStore.getPingbacks(Pingback.POLICY_DELAY,
                                            maxPingbacksForCacheSensitive, pingback.getDelayTimeMillis()
                                                    + System.currentTimeMillis());
                                    saveIt = true;
                                }
                            } else {
                                if (sqliteStore.countByPolicy(timingPolicy) >= maxPingbacksForCacheSensitive) {
                                    pingbacks = sqliteStore.getPingbacks(Pingback.POLICY_DELAY,
                                            maxPingbacksForCacheSensitive, pingback.getDelayTimeMillis()
                                                    + System.currentTimeMillis());
                                    saveIt = true;
                                }
                            }
                            break;
                    }

                    // The current pingback goes last, after any stored ones. A LinkedList is
                    // created when the query returned null.
                    if (saveIt) {
                        // Send the current pingback along with the batch
                        if (pingbacks == null) {
                            pingbacks = new LinkedList<>();
                        }
                        pingbacks.add(pingback);
                    }
                } else {
                    // For a null pingback or an empty url, no store is queried and pingbacks stays
                    // null.
                    PingbackLogger.debug("PingbackManager.", "Pingback with empty url: ", pingback);
                }

                // 移除列表中第一个优化区的Pingback
                try{
                    // Removes only the first pingback for which isOptPingback is true. The break
                    // leaves the for-each loop right after the removal, so its iterator is not
                    // advanced over the changed list.
                    if (pingbacks != null && !pingbacks.isEmpty()) {
                        for (Pingback p : pingbacks) {
                            if (PingbackUtils.isOptPingback(p)) {
                                pingbacks.remove(p);
                                break;
                            }
                        }
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }


                break;
            case 1: // 启动补投Sqlite
                PingbackLogger.debug("PingbackManager.", "启动补投开始:Sqlite");
                // The total is reported to QosMonitor only when positive. The list itself is
                // capped at the max query count of entries expired at the current time.
                int totalCount = sqliteStore.totalCount();
                if (totalCount > 0) {
                    QosMonitor.getInstance().reportQueueSize(totalCount);
                }
                pingbacks = sqliteStore.getExpired(System.currentTimeMillis(), PingbackConfig.getMaxQueryCount());
                PingbackLogger.debug("PingbackManager.", "启动补投：Sqlite库存总数为：" + totalCount);
                if (PingbackLogger.isEnabled()) {
                    if (pingbacks == null || pingbacks.isEmpty()) {
                        PingbackLogger.debug("PingbackManager.", "启动补投：sqlite此次无投递");
                    } else {
                        PingbackLogger.debug("PingbackManager.", "启动补投：sqlite此次投递数为：" + pingbacks.size());
                    }
                }
                break;
            case 7: // 启动补投MMKV
                PingbackLogger.debug("PingbackManager.", "启动补投开始:MMKV");

                if(mmkvStore == null){
                    mmkvStore = new MmkvPingbackStore();
                }

                // Mirrors case 1 for MMKV, but returns through persistBeforeSendMmkv instead of
                // falling through to the SQLite variant.
                int totalCountMMKV = mmkvStore.totalCount();
                if (totalCountMMKV > 0) {
                    QosMonitor.getInstance().reportQueueSize(totalCountMMKV);
                }
                PingbackLogger.debug("PingbackManager.", "启动补投：mmkv库存总数为：" + totalCountMMKV);

                pingbacks = mmkvStore.getExpired(System.currentTimeMillis(), PingbackConfig.getMaxQueryCount());
                if (pingbacks == null || pingbacks.isEmpty()) {
                    PingbackLogger.debug("PingbackManager.", "启动补投：mmkv此次无投递");
                } else {
                    PingbackLogger.debug("PingbackManager.", "启动补投：mmkv此次投递数为" + pingbacks.size());
                }
                if (pingbacks != null) {
                    persistBeforeSendMmkv(pingbacks);
                    return pingbacks;
                }
                return Collections.emptyList();

            case 6: // MMKV定时投递
                // A non-positive responseTime is replaced by the current time. The query bound is
                // then 60,000 ms later, so responseTime 2,000,000 queries up to 2,060,000.
                if(responseTime <= 0L){
                    responseTime = System.currentTimeMillis();
                }
                if(mmkvStore == null){
                    mmkvStore = new MmkvPingbackStore();
                }
                pingbacks = mmkvStore.getReadyToSend(responseTime + 60000L);
                if (pingbacks != null) {
                    persistBeforeSendMmkv(pingbacks);
                    return pingbacks;
                }
                return Collections.emptyList();
            case 5: // MMKV常规清理
                if(mmkvStore == null){
                    mmkvStore = new MmkvPingbackStore();
                }

                // Policy -1 is passed to the sweep query with responseTime as the time bound;
                // scheduleMmkvSweep supplies the current time.
                pingbacks = mmkvStore.getPingbacks(-1, PingbackConfig.getMaxQueryCount(), responseTime);
                if (PingbackLogger.isEnabled()) {
                    PingbackLogger.debug("PingbackManager.", "MMKV常规清理（success之后）");
                    if (pingbacks == null || pingbacks.isEmpty()) {
                        PingbackLogger.debug("PingbackManager.", "MMKV常规清理:没有要投递的pingback");
                    } else {
                        PingbackLogger.debug("PingbackManager.", "MMKV常规清理:投递的Pingback数：" + pingbacks.size());
                    }
                }
                if (pingbacks != null) {
                    persistBeforeSendMmkv(pingbacks);
                    return pingbacks;
                }
                return Collections.emptyList();
            case 4: // Sqlite常规清理
                pingbacks = sqliteStore.getPingbacks(-1, PingbackConfig.getMaxQueryCount(), responseTime);
                if (PingbackLogger.isEnabled()) {
                    PingbackLogger.debug("PingbackManager.", "Sqlite常规清理（success之后）");
                    if (pingbacks == null || pingbacks.isEmpty()) {
                        PingbackLogger.debug("PingbackManager.", "Sqlite常规清理:没有要投递的pingback");
                    } else {
                        PingbackLogger.debug("PingbackManager.", "Sqlite常规清理:投递的Pingback数：" + pingbacks.size());
                    }
                }
                break;
            case 0: // Sqlite定时投递
                if (responseTime <= 0L) {
                    responseTime = System.currentTimeMillis();
                }
                pingbacks = sqliteStore.getReadyToSend(responseTime + 60000L);
                break;
            default:
                break;
        }

        // Cases 0, 1, 3 and 4 reach here. A whitelisted single pingback from case 3 also goes
        // through the SQLite variant, whose save step still routes guaranteed items by the
        // whitelist.
        if (pingbacks != null) { // Persist state before sending
            persistBeforeSendSqlite(pingbacks);
            return pingbacks;
        }
        return Collections.emptyList();
    }

    /**
     * Handles an empty query result. For type 3 the pingback is stored to wait for a later batch,
     * or sent straight away if the save fails. For timed types 0 and 6, responseTime is passed to
     * the scheduler's dispatchDueTimes.
     */
    private void onNoPingbacksFound(int type, Pingback pingback, long responseTime) {
        switch (type) {
            case 3:
                if (pingback != null) {
                    int timingPolicy = pingback.getTimingPolicy();
                    if (timingPolicy == Pingback.POLICY_DELAY) {
                        // Delay pingbacks get a fresh target time before saving, so the stored
                        // entry and the alarm added below use the same value.
                        pingback.updateSendTargetTime();
                    }

                    long id;
                    if (WhitelistChecker.isInWhitelist(pingback)) {
                        if (mmkvStore == null) {
                            mmkvStore = new MmkvPingbackStore();
                        }
                        id = mmkvStore.save(pingback);
                    } else {
                        id = sqliteStore.save(pingback);
                    }
                    // A positive id means the save succeeded. Only delay and batch pingbacks are
                    // recycled here; an instant pingback is left as it is.
                    if (id > 0L) {
                        if (timingPolicy == Pingback.POLICY_DELAY) {
                            if (alarm != null) {
                                alarm.addTargetTime(pingback.getSendTargetTimeMillis());
                            }
                            pingback.recycle();
                        }else if(timingPolicy == Pingback.POLICY_BATCH){
                            pingback.recycle();
                        }
                    } else { // 入库失败，立即发送
                        // The delay is reset to 0 before the pingback goes to the sender.
                        pingback.setDelayTimeMillis(0L);
                        PingbackExecutorUtil.sendPingbacks(Collections.singletonList(pingback), sendCallback);
                    }
                }
                break;
            case 1:
            case 4:
            case 5:
                PingbackLogger.verbose("PingbackManager.", "CLIENT_START or CLEARANCE query nothing by time:", responseTime);
                break;
            case 0:
            case 6:
                PingbackLogger.verbose("PingbackManager.", "DELAY_TIME_UP query nothing by time: ", responseTime, " and resetAlarm");
                if (alarm != null) {
                    alarm.dispatchDueTimes(responseTime);
                }
                break;
            case 7:
                PingbackLogger.verbose("PingbackManager.", "CLIENT_START or CLEARANCE query nothing by time:", responseTime);
                break;
        }
    }

    PingbackRegistry getFactory() {
        return factory;
    }

    /**
     * Two independent tasks check SQLite and MMKV for policy-0 entries. Each sends its own type (0
     * or 6), or, when there are none, passes the start time to dispatchDueTimes. A non-positive
     * start becomes the current time, computed once so both tasks share it.
     */
    void scheduleAlarms(long start) {
        final long scheduleTime = start <= 0L ? System.currentTimeMillis() : start;
        PingbackExecutorUtil.executeNormal(new Runnable() {
            @Override
            public void run() {
                if (sqliteStore != null && sqliteStore.countByPolicy(0) > 0) {
                    queryAndSend(0, null, scheduleTime);
                    PingbackLogger.verbose("PingbackManager.", "handlePingbackScheduled, has task, from ", scheduleTime);
                } else {
                    if(alarm != null){
                        alarm.dispatchDueTimes(scheduleTime);
                    }
                    PingbackLogger.verbose("PingbackManager.", "reset alarm handlePingbackScheduled, not fit duration from ", scheduleTime);
                }
            }
        });
        PingbackExecutorUtil.executeNormal(new Runnable() {
            @Override
            public void run() {
                if(mmkvStore != null && mmkvStore.countByPolicy(0) > 0){
                    queryAndSend(6, null, scheduleTime);
                    PingbackLogger.verbose("PingbackManager.", "handlePingbackScheduled, has task, from ", scheduleTime);
                }else{
                    if(alarm != null){
                        alarm.dispatchDueTimes(scheduleTime);
                    }
                    PingbackLogger.verbose("PingbackManager.", "reset alarm handlePingbackScheduled, not fit duration from ", scheduleTime);
                }
            }
        });
    }

    /**
     * 进行Sqlite库的常规清理投递，异步进行以免阻塞其他上报
     */
    private void scheduleSqliteSweep(final PingbackDataSource dataSource) {
        if (dataSource != null && dataSource.count() > 0) {
            PingbackLogger.debug("PingbackManager.", "Perform a DB sweeping delivery.");
            PingbackExecutorUtil.executeNormal(new Runnable() {
                @Override
                public void run() {
                    if (dataSource != null && dataSource.count() > 0) {
                        queryAndSend(4, null, System.currentTimeMillis());
                    } else {
                        PingbackLogger.debug("PingbackManager.", "Sqlite常规清理:无需清理");
                    }
                    alarm.scheduleRetryLater();
                }
            });
        } else {
            PingbackLogger.debug("PingbackManager.", "Sqlite常规清理:无需清理");
            PingbackLogger.debug("PingbackManager.", "scheduleDbSweepingDelivery - Next");
            alarm.scheduleRetryLater();
        }
    }

    /**
     * Every query type runs inside this task, so store access and sending happen on the executor.
     * High priority applies only when a pingback is given and reports isHighPriority. The task
     * runs either a send or onNoPingbacksFound, never both.
     */
    void queryAndSend(final int type, final Pingback pingback, final long responseTime) {
        PingbackExecutorUtil.executeWithPriority(new PingbackTask(pingback) {

            @Override
            public void run() {
                tracker.onPingbackHandling(pingback, type);
                List<Pingback> pingbacks = queryPingbacks(type, pingback, responseTime);
                if (PingbackLogger.isDebugEnabled()) {
                    PingbackLogger.verbose("PingbackManager.", "Pingbacks ready to send: ", pingbacks.size(), " ", pingbacks);
                }
                if (!pingbacks.isEmpty()) {
                    PingbackExecutorUtil.sendPingbacks(pingbacks, sendCallback);
                } else {
                    onNoPingbacksFound(type, pingback, responseTime);
                }
            }

        }, pingback != null && pingback.isHighPriority());
    }

    /**
     * Sends a list directly, with no query or persist step, using the same callback so results
     * still reach onSendSuccess and onSendFailure.
     */
    void sendPingbacks(List<Pingback> pingbacks) {
        PingbackExecutorUtil.sendPingbacks(pingbacks, sendCallback);
    }

    /**
     * Sorts each failed pingback into dropped or retried while tracking the latest send target
     * time and the latest retry time. It then updates the scheduler, re-saves the retries and runs
     * an expiry pass.
     */
    private void onSendFailure(List<Pingback> list, Exception e) {
        tracker.onSendFailed(list);

        if (list == null || list.isEmpty()) {
            return;
        }
        List<Pingback> retryList = new ArrayList<>();
        // A pingback is too old when its creation time is positive and earlier than now minus the
        // lifetime. At now 1,000,000 with a lifetime of 200,000, one created at 700,000 is
        // dropped, while createAt 0 is never treated as old.
        final long oldness = System.currentTimeMillis() - PingbackConfig.getPingbackLifetimeMillis();
        long pendingRetryTime = 0;
        long sendTargetTime = 0;

        for (Pingback pingback : list) {
            long createAt = pingback.getCreateAt();
            if (createAt > 0 && createAt < oldness) { // Drop old pingbacks
                if (PingbackLogger.isDebugEnabled()) {
                    PingbackLogger.verbose("PingbackManager.", "This Pingback is old enough, dropping.", pingback);
                }
                if (pingback.isGuarantee()) {
                    // 过期的Pingback从库中删除
                    if (WhitelistChecker.isInWhitelist(pingback)) {
                        if (mmkvStore == null) {
                            mmkvStore = new MmkvPingbackStore();
                        }
                        mmkvStore.delete(pingback);
                    } else {
                        sqliteStore.delete(pingback);
                    }
                }
                // Discard codes passed to the tracker: 5000 for aged-out pingbacks, 1001 when
                // handleRetry refuses another attempt, and 1000 for pingbacks that are not retry
                // pingbacks.
                tracker.onPingbackDiscarded(pingback, 5000);
                continue;
            }
            // The maximum is taken over pingbacks not dropped for age, read before a retry updates
            // their target time.
            if (pingback.getSendTargetTimeMillis() > sendTargetTime) {
                sendTargetTime = pingback.getSendTargetTimeMillis();
            }

            if (pingback.isRetryPingback()) { // Schedule retry
                // handleRetry decides whether another attempt is allowed. If so, the pingback is
                // saved again with STATE_WAITING when guaranteed and gets a new target time; the
                // largest such time across the list becomes pendingRetryTime.
                if (pingback.handleRetry()) {
                    tracker.onRetry(pingback, pingback.getRetryCount());
                    if (PingbackLogger.isDebugEnabled()) {
                        PingbackLogger.verbose("PingbackManager.", "Scheduling retry No.", pingback.getRetryCount(), " ", pingback);
                    }

                    // Persist it cause it's alive
                    if (pingback.isGuarantee()) {
                        // STATE_WAITING keeps the next persistBeforeSend pass from counting this stored
                        // copy as an unfinished attempt and raising its retry count a second time.
                        pingback.setState(Pingback.STATE_WAITING); // reset the state
                        if (WhitelistChecker.isInWhitelist(pingback)) {
                            if (mmkvStore == null) {
                                mmkvStore = new MmkvPingbackStore();
                            }
                            mmkvStore.save(pingback);
                        } else {
                            sqliteStore.save(pingback);
                        }
                    }
                    retryList.add(pingback);
                    long timeMillis = pingback.updateSendTargetTime();
                    if (timeMillis > pendingRetryTime) {
                        pendingRetryTime = timeMillis;
                    }
                } else {
                    tracker.onPingbackDiscarded(pingback, 1001);
                    if (PingbackLogger.isDebugEnabled()) {
                        PingbackLogger.debug("PingbackManager.", "Drop pingback after retry ",
                                pingback, ", ", e == null ? "" : e.getMessage());
                    }
                }
            } else { // Discard
                tracker.onPingbackDiscarded(pingback, 1000);
                if (PingbackLogger.isDebugEnabled()) {
                    PingbackLogger.debug("PingbackManager.", "Drop pingback due to request failure. ",
                            pingback, ", ", e == null ? "" : e.getMessage());
                }
            }
        }

        // Reset the alarm
        PingbackScheduler timer = this.alarm;
        if (timer != null) {
            // Zero means no surviving pingback had a positive target time, so this scheduler call
            // is skipped.
            if (sendTargetTime > 0L) {
                timer.dispatchDueTimes(sendTargetTime);
            }
            if (pendingRetryTime > 0L) {
                alarm.addTargetTime(pendingRetryTime);
            }
        }

        // Retry pingbacks are handed once more to PingbackExecutorUtil.savePingback, which picks
        // the store by the whitelist as above.
        if (!retryList.isEmpty()) {
            if (mmkvStore == null) {
                mmkvStore = new MmkvPingbackStore();
            }
            for (Pingback p : retryList) {
                // 重试时
                if (WhitelistChecker.isInWhitelist(p)) {
                    PingbackExecutorUtil.savePingback(p, mmkvStore);
                } else {
                    PingbackExecutorUtil.savePingback(p, sqliteStore);
                }
            }
        }
        purgeExpired();
    }


    /**
     * Marks each guaranteed pingback as sending and saves it in MMKV before sending;
     * non-guaranteed pingbacks that came from a store are deleted instead. Items are removed from
     * the returned list, which is the same list passed in, when their save fails or the batch
     * delete falls short.
     */
    private List<Pingback> persistBeforeSendMmkv(List<Pingback> pingbacks) {
        List<Pingback> dbRemove = new ArrayList<>();
        List<Pingback> removeIt = new ArrayList<>();
        for (Iterator<Pingback> iterator = pingbacks.iterator(); iterator.hasNext(); ) {
            Pingback p = iterator.next();

            // Store and update state a priori
            if (p.isGuarantee()){
                // STATE_SENDING means the pingback was already marked in flight by an earlier send that
                // never reached a callback, so that attempt counts as a retry. The state is stored
                // before sending, so the entry stays in the store if the process dies mid-send.
                if (p.getState() == Pingback.STATE_SENDING) {
                    p.updateRetryTimes();
                }
                p.setState(Pingback.STATE_SENDING);
                if(mmkvStore == null){
                    mmkvStore = new MmkvPingbackStore();
                }
                // Each guaranteed pingback in this variant is saved to MMKV without checking the
                // whitelist.
                long id = mmkvStore.save(p);
                // A failed save removes a pingback that came from a store from the batch. A new
                // pingback whose save failed stays in the batch without an id.
                if(id <= 0L){
                    if(p.isFromDb()){
                        removeIt.add(p);
                    }
                }else{
                    if(!p.isFromDb()){
                        p.setId(id);
                    }
                }
            } else {
                if (p.isFromDb()) { // Just remove it, no need to reset any state
                    dbRemove.add(p);
                }
            }
        }

        if (!dbRemove.isEmpty()) { // Only those that were fetched from DB need DB removal
            int count = mmkvStore.deleteAll(dbRemove);
            // If fewer rows were deleted than requested, every pingback in dbRemove is pulled from
            // the batch, since the count alone cannot tell which deletes failed: 3 requested and 2
            // deleted removes all 3.
            if(count != dbRemove.size()){ // There is a failure, error pre-processing, remove them from the list
                pingbacks.removeAll(dbRemove);
            }
        }

        if(!removeIt.isEmpty()){
            pingbacks.removeAll(removeIt);
        }

        return pingbacks;
    }

    /**
     * Same pre-send step as the MMKV variant, except that guaranteed pingbacks are saved to MMKV
     * or SQLite according to the whitelist, and non-guaranteed ones from a store are deleted from
     * SQLite.
     */
    private List<Pingback> persistBeforeSendSqlite(List<Pingback> pingbacks) {
        List<Pingback> dbRemove = new ArrayList<>();
        List<Pingback> removeIt = new ArrayList<>();
        for (Iterator<Pingback> iterator = pingbacks.iterator(); iterator.hasNext(); ) {
            Pingback p = iterator.next();

            // Store and update state a priori
            if (p.isGuarantee()) {
                // Same rule as the MMKV variant: a state already at STATE_SENDING means an unfinished earlier
                // attempt, so the retry count is updated before the state is set again.
                if (p.getState() == Pingback.STATE_SENDING) {
                    p.updateRetryTimes();
                }

                p.setState(Pingback.STATE_SENDING);
                long id;
                if (WhitelistChecker.isInWhitelist(p)) {
                    if (mmkvStore == null) {
                        mmkvStore = new MmkvPingbackStore();
                    }
                    id = mmkvStore.save(p);
                } else {
                    id = sqliteStore.save(p);
                }
                if (id <= 0L) {
                    if(p.isFromDb()){
                        removeIt.add(p);
                    }
                } else {
                    // Do not update the id for those from DB, to avoid pingback id set generation
                    // with duplicated item id for DB removal
                    if (!p.isFromDb()) {
                        p.setId(id);
                    }
                }
            } else {
                if (p.isFromDb()) { // Just remove it, no need to reset any state
                    dbRemove.add(p);
                }
            }
        }

        if (!dbRemove.isEmpty()) { // Only those that were fetched from DB need DB removal
            int count = sqliteStore.deleteAll(dbRemove);
            if (count != dbRemove.size()) { // There is a failure, error pre-processing, remove them from the list
                pingbacks.removeAll(dbRemove);
            }
        }

        if(!removeIt.isEmpty()){
            pingbacks.removeAll(removeIt);
        }

        return pingbacks;
    }

    /**
     * Returns the live set held by the manager, not a copy.
     */
    public HashSet<PingbackObserver> getListeners(){
        return listeners;
    }
}
