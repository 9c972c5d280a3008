/*
 * Static entry points that route pingback work onto the pools held by PingbackExecutorFactory:
 * processing, scheduling at normal or high priority, miscellaneous work, sending and database
 * saves. Sends and saves are wrapped in PingbackTask so that, if a pool rejects them, the
 * factory's rejection handlers can still reach the pingbacks. Sends and saves report results only
 * through the callbacks given, which are called on pool threads or, for invalid input, on the
 * caller's thread; nothing is returned.
 */
package org.velreren.android.pingback.internal.executor;

import java.util.List;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackManager2;
import org.velreren.android.pingback.PingbackUtils;
import org.velreren.android.pingback.internal.PingbackTracker;
import org.velreren.android.pingback.internal.db.PingbackDataSource;
import org.velreren.android.pingback.internal.db.PingbackSaveCallback;
import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.sender.PingbackSendCallback;
import org.velreren.android.pingback.internal.sender.PingbackSender;

public class PingbackExecutorUtil {

    public static void setDatabaseDataSource(PingbackDataSource dataSource) {
        PingbackExecutorFactory.setDatabaseDataSource(dataSource);
    }

    public static void setRejectedDataSource(PingbackDataSource dataSource) {
        PingbackExecutorFactory.setRejectedDataSource(dataSource);
    }

    public static void executeProcess(Runnable task) {
        PingbackExecutorFactory.getProcessExecutor().execute(task);
    }

    /**
     * High-priority work goes to a pool with one on-demand thread and normal work to the single
     * scheduler thread. The two pools are separate, so a high task does not wait behind queued
     * normal tasks.
     */
    public static void executeWithPriority(final Runnable task, boolean high) {
        if (high) {
            PingbackExecutorFactory.getHighPriorityExecutor().execute(task);
        } else {
            PingbackExecutorFactory.getSchedulerExecutor().execute(task);
        }
    }

    public static void executeNormal(Runnable task) {
        executeWithPriority(task, false);
    }

    public static void executeMisc(Runnable task) {
        PingbackExecutorFactory.getMiscExecutor().execute(task);
    }

    public static void sendPingbacks(final List<Pingback> pingbacks, final PingbackSendCallback callback) {
        // A null or empty list submits nothing and never calls the callback.
        if (pingbacks != null && !pingbacks.isEmpty()) {
            PingbackExecutorFactory.getSenderExecutor().execute(new PingbackTask(pingbacks) {
                @Override
                public void run() {
                    // Tracking happens before the optimization check, so a pingback that is later
                    // skipped as already recorded is still tracked.
                    PingbackTracker.getInstance().track(pingbacks);

                    int size = pingbacks.size();
                    long now = System.currentTimeMillis();
                    if (PingbackLogger.isEnabled()) {
                        PingbackLogger.verbose("PingbackManager.PingbackExecutorUtil",
                                "[senderExecutor][", now, "] Start sending pingbacks count: ", size);
                    }

                    // Only a lone pingback is checked. For an optimizable one, the first send adds
                    // a record to the listeners, and a later send of a pingback the records
                    // already contain returns here without calling PingbackSender or the callback.
                    if (size == 1 && PingbackManager2.getInstance() != null && PingbackManager2.getInstance().getListeners() != null) {
                        // 对于优化policy处理
                        if (PingbackUtils.isOptPingback(pingbacks.get(0))) {
                            if (PingbackUtils.containsRecord(PingbackManager2.getInstance().getListeners(), pingbacks.get(0))) {
                                return;
                            } else {
                                PingbackUtils.addRecord(PingbackManager2.getInstance().getListeners(), pingbacks.get(0));
                            }
                        }
                    }

                    // 发送pingback
                    PingbackSender.send(pingbacks, callback);

                    if (PingbackLogger.isEnabled()) {
                        PingbackLogger.verbose("PingbackManager.PingbackExecutorUtil",
                                "[senderExecutor][", now, "] Done sending pingbacks count: ", size);
                    }
                }
            });
        }
    }

    public static void savePingback(final Pingback pingback, final PingbackDataSource dataSource) {
        // Without a source or a pingback nothing is queued, and there is no callback to report it.
        if (dataSource == null || pingback == null) {
            return;
        }

        PingbackExecutorFactory.getDatabaseExecutor().execute(new PingbackTask(pingback) {
            @Override
            public void run() {
                // 保存pingback到数据库
                int count = dataSource.saveAll(pingbacks);
                // recycle() runs on each pingback once saveAll returns, whatever count it gave, so
                // callers should not use a pingback after handing it over.
                for (Pingback pingback : pingbacks) {
                    pingback.recycle();
                }

                PingbackLogger.verbose("PingbackManager.PingbackExecutorUtil", "[databaseExecutor] Saved pingback count ", String.valueOf(count));
            }
        });
    }

    public static void savePingbacks(final List<Pingback> pingbacks,
                                     final PingbackDataSource dataSource, final PingbackSaveCallback callback) {
        if (dataSource == null || pingbacks == null || pingbacks.isEmpty()) {
            if (callback != null) {
                callback.onSaveFailure(pingbacks, "null datasource or null pingbacks");
            }
            return;
        }

        PingbackExecutorFactory.getDatabaseExecutor().execute(new PingbackTask(pingbacks) {
            @Override
            public void run() {
                // 保存pingback到数据库
                int count = dataSource.saveAll(pingbacks);
                // Any positive count counts as success, even if fewer rows were saved than
                // pingbacks given; zero or a negative result calls onSaveFailure. Unlike
                // savePingback, these pingbacks are not recycled.
                if (count <= 0) {
                    if (callback != null) {
                        callback.onSaveFailure(pingbacks, "save failed");
                    }
                } else {
                    if (callback != null) {
                        callback.onSaveSuccess(pingbacks);
                    }
                }

                PingbackLogger.verbose("PingbackManager.PingbackExecutorUtil",
                        "[databaseExecutor] Saved pingback count ", String.valueOf(count));
            }
        });
    }
}
