/*
 * Buffers single business trace records in a persistent MMKV store and flushes them as upload
 * jobs. Saving turns each map into JSON inside a BizTraceModel stored under a key; sendIfNeeded
 * checks the stored count and the time since the last send, and when a send is due, sendBizTraces
 * reads every record back, splits them into batches by data size, enqueues each batch on TaskQueue
 * and clears the store. One singleton shares the store and the send timestamp across callers.
 */
package com.velreren.qyapm.agent.storage;

import com.velreren.qyapm.agent.network.TaskQueue;
import com.velreren.qyapm.agent.android.model.BizTraceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.velreren.qyapm.agent.android.model.ActivityTraceModel;
import com.velreren.qyapm.agent.config.AgentConfig;
import com.velreren.qyapm.agent.logging.ApmLog;

public class BizTraceStorage extends BaseStorage {

    /**
     * Set to false when a native link error shows that the store cannot be used; isEnabled reports
     * it.
     */
    private volatile boolean enabled = false;
    private volatile static BizTraceStorage instance;
    /**
     * Starts at zero, so the first sendIfNeeded call with at least one record always passes the
     * time limit.
     */
    private long lastSendTime = 0;
    /**
     * Hashes seen by checkDuplicate, keyed by their decimal string; filled only while logging is
     * enabled.
     */
    private HashMap<String, Integer> hashes = new HashMap<>();

    private BizTraceStorage() {

        if (!MMKVManager.initialized) {
            MMKVManager.init(AgentConfig.getContext());
        }

        if (MMKVManager.loaded) {
            kv = MMKVManager.openStore("apm-biz-trace", "/apm-biz-trace");
            enabled = true;
        } else {
            enabled = false;
        }
    }

    public static BizTraceStorage getInstance() {
        if (instance == null) {
            synchronized (BizTraceStorage.class) {
                if (instance == null) {
                    instance = new BizTraceStorage();
                }
            }
        }
        return instance;
    }

    private void sendBizTraces() {
        String[] keys = allKeys();
        List<BizTraceModel> frozenPointList = new ArrayList<>();
        long size = 0;
        for (String key: keys) {
            BizTraceModel biz = getBizTrace(key);
            if (biz != null) {
                size += biz.getDataSize();
                frozenPointList.add(biz);

                // A batch closes once its total size passes 512 KiB, so the last record can push
                // it over the limit; for example, records of 300 KiB and 250 KiB are sent
                // together.
                if (size > 512 * 1024) {  // max post size
                    // Copied because the buffer is cleared right after the job is enqueued.
                    List<BizTraceModel> data = new ArrayList<>(frozenPointList);
                    ApmLog.logDebugBiz("BizTraceJob send job to queue, more than maximum of single post, size " + data.size());
                    TaskQueue.enqueue(new ActivityTraceModel(data));
                    frozenPointList.clear();
                    size = 0;
                }
            }
        }

        if (frozenPointList.size() != 0 && size != 0) {
            ApmLog.logDebugBiz("BizTraceJob send job to queue, size " + frozenPointList.size());
            TaskQueue.enqueue(new ActivityTraceModel(frozenPointList));
        }

        // The send time is reset and the store emptied only after every batch has been queued.
        lastSendTime = System.currentTimeMillis();
        clearAll();
    }

    public void saveBizTraces(List<HashMap<String,Object>> bizTrace) {
        for (HashMap<String,Object> biz : bizTrace) {
            String uuid = UUID.randomUUID().toString();
            saveBizTrace(uuid, biz);
        }
    }

    public BizTraceModel getBizTrace(String key) {
        if (kv != null) {
            try {
                return kv.decodeParcelable(key, BizTraceModel.class);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                enabled = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void sendIfNeeded() {
        final long MAX_TIME = 1000 * 60 * 2;
        long savedCount = count();
        long duration = System.currentTimeMillis() - lastSendTime;
        // Sends when more than five records are stored, or when any are stored and two minutes
        // have passed; for example, 3 records 150 s after the last send trigger a flush, but 3
        // records after 60 s do not.
        if (savedCount > 5 || (savedCount > 0 && duration > MAX_TIME)) {
            sendBizTraces();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void saveBizTrace(String key, HashMap<String,Object> bizTrace) {
        if (bizTrace == null || bizTrace.size() == 0) {
            return;
        }

        // Runs before the uuid entry is added, so identical input maps produce the same hash.
        checkDuplicate(bizTrace);
        String uuid = UUID.randomUUID().toString();
        bizTrace.put("uuid", uuid);
        long savedCount = count();
        // Once more than 1024 entries are stored, new records are dropped and older ones are not
        // evicted.
        if (savedCount > 1024) {
            ApmLog.logDebugBiz("BizTraceStorage more than max saved count , now : " + savedCount);
            return;
        }

        try {
            JSONObject data = new JSONObject();
            HashMap<String,Object> d = new HashMap<>();
            // The JSON is built from a copy of the map, and an entry that JSONObject rejects is
            // skipped alone.
            d.putAll(bizTrace);
            Set<Map.Entry<String,Object>> es = d.entrySet();
            for (Map.Entry<String,Object> entry: es) {
                try {
                    data.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (kv != null) {
                try {
                    BizTraceModel bizTraceModel = new BizTraceModel(data);
                    kv.encode(key, bizTraceModel);
                } catch (UnsatisfiedLinkError e) {
                    e.printStackTrace();
                    enabled = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkDuplicate(HashMap<String,Object> bizTrace) {
        if (ApmLog.isEnabled()) {
            int hash = bizTrace.hashCode();
            if (hashes.containsValue(hash)) // 值是否存在
            {
                ApmLog.logErrorBiz("Duplicate data， please check !!!!!!!!!!!! " + bizTrace.toString());
            } else {
                // Stops recording new hashes at 2048 so the map stays bounded; later input is
                // still checked against the stored hashes.
                if (hashes.size() < 2048) {
                    hashes.put(String.valueOf(hash), hash);
                }
            }
        }
    }

}
