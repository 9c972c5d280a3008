/*
 * Keeps payloads whose network delivery failed in an MMKV store and replays them later. save
 * stores a string under the caller's key while startup is enabled and the entry limit is not
 * exceeded. checkOrSendRecovery starts one background thread once more than ten seconds have
 * passed since the singleton was created. That thread sends each stored value to a deliverer
 * chosen by a substring of its key, then removes the key.
 */
package com.velreren.qyapm.agent.storage;

import com.velreren.qyapm.agent.deliver.BizTraceDeliver;
import com.velreren.qyapm.agent.deliver.CommonDeliver;
import com.velreren.qyapm.agent.deliver.HttpDeliver;

import com.velreren.qyapm.agent.config.AgentConfig;
import com.velreren.qyapm.agent.logging.ApmLog;

public class NetRecoveryStorage extends BaseStorage {

    private volatile static NetRecoveryStorage instance;

    private static long maxCount = 2048;
    /**
     * Set when the singleton is created, so recovery waits ten seconds after this class is first
     * used.
     */
    private static long lastCheckTime = 0;

    /**
     * Never reset once true, so only one recovery thread runs per instance.
     */
    private boolean started = false;

    private NetRecoveryStorage() {

        if (!MMKVManager.initialized) {
            MMKVManager.init(AgentConfig.getContext());
        }

        if (MMKVManager.loaded) {
            kv = MMKVManager.openStore("apm-network-recovery", "/apm-network");
        }
    }

    public static NetRecoveryStorage getInstance() {
        if (instance == null) {
            synchronized (NetRecoveryStorage.class) {
                if (instance == null) {
                    lastCheckTime = System.currentTimeMillis();
                    instance = new NetRecoveryStorage();
                }
            }
        }
        return instance;
    }

    public void save(String key, String data) {
        if (!AgentConfig.isStartupEnabled()) {
            ApmLog.logDebugHttp("NetRecoveryStorage isNetworkFailRecoverySwitch false");
            return;
        }
        long savedCount = count();
        // Compared with greater-than, so up to 2049 entries can be stored.
        if (savedCount > maxCount) {
            ApmLog.logDebugHttp("Http fail data more than " + maxCount + " , do not saved!!");
            return;
        }
        if (kv != null) {
            try {
                kv.encode(key, data);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }

    public String get(String key) {
        if (kv != null) {
            try {
                return kv.decodeString(key);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public synchronized void checkOrSendRecovery(long time) {

        if (started) {
            return;
        }
        // A time of zero means use the current clock; for example, a call 8 s after creation is
        // skipped and one at 12 s starts the thread.
        final long current = time == 0 ? System.currentTimeMillis() : time;
        boolean allow = !started && current - lastCheckTime > 10 * 1000;

        if (allow) {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    String[] keys = allKeys();
                    if (keys != null && keys.length > 0) {
                        for (String key : keys) {
                            // Keys are matched by substring in this order, so a key that contains
                            // both biztrace and httpDeliver goes to BizTraceDeliver.
                            if (key.contains("biztrace")) {
                                ApmLog.logErrorHttp("NetRecoveryStorage checkOrSendRecovery biztrace");
                                // send biz trace data
                                BizTraceDeliver deliver = new BizTraceDeliver();
                                String value = get(key);
                                if (value != null) {
                                    deliver.recover(value);
                                }
                            } else if (key.contains("httpDeliver")) {   // send error data
                                ApmLog.logErrorHttp("NetRecoveryStorage checkOrSendRecovery http");
                                HttpDeliver deliver = new HttpDeliver();
                                String value = get(key);
                                if (value != null) {
                                    deliver.recoverHttp(value);
                                }
                            } else if (key.contains("commonDeliver")) {
                                ApmLog.logErrorHttp("NetRecoveryStorage checkOrSendRecovery common");
                                CommonDeliver deliver = new CommonDeliver();
                                String value = get(key);
                                if (value != null) {
                                    // Passes the part of the key before its first underscore along
                                    // with the stored value.
                                    deliver.recover(key.substring(0, key.indexOf("_")), value);
                                }
                            }
                            // Each key is removed after its hand-off, whether or not it matched a
                            // type or had a value, so this entry is not replayed again.
                            removeKey(key);
                        }
                    }
                }
            }, "apm-http-recovery").start();
            // Set on the calling thread while the lock is still held, so callers that come in at
            // the same time return early.
            started = true;
        }
    }

}
