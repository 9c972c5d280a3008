/*
 * Holds business trace summaries in their own MMKV store and uploads any left from earlier runs
 * when the singleton is first built. saveSummary writes a summary under the caller's key unless
 * more than 1024 are stored. At construction, sendAllSummaries reads all keys, groups the
 * summaries into jobs of up to 50, enqueues each job on TaskQueue and clears the store.
 */
package com.velreren.qyapm.agent.storage;

import com.velreren.qyapm.agent.network.TaskQueue;
import com.velreren.qyapm.agent.android.model.BizTraceSummaryList;
import com.velreren.qyapm.agent.android.model.BizTraceSummaryModel;

import java.util.ArrayList;
import java.util.List;

import com.velreren.qyapm.agent.config.AgentConfig;
import com.velreren.qyapm.agent.logging.ApmLog;

public class BizTraceSummaryStorage extends BaseStorage {

    private volatile static BizTraceSummaryStorage instance;

    private volatile boolean enabled = false;

    private BizTraceSummaryStorage() {

        if (!MMKVManager.initialized) {
            MMKVManager.init(AgentConfig.getContext());
        }

        if (MMKVManager.loaded) {
            // Uses the same /apm-biz-trace directory as BizTraceStorage but a separate store ID,
            // so the two sets of keys stay apart.
            kv = MMKVManager.openStore("apm-biz-trace-sum", "/apm-biz-trace");
            try {
                // Flushes leftover summaries before any new ones are saved in this process.
                sendAllSummaries();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                enabled = false;
            }
            enabled = true;
        } else {
            enabled = false;
        }
    }

    public static BizTraceSummaryStorage getInstance() {
        if (instance == null) {
            synchronized (BizTraceSummaryStorage.class) {
                if (instance == null) {
                    instance = new BizTraceSummaryStorage();
                }
            }
        }
        return instance;
    }

    private void sendAllSummaries() {
        String[] keys = allKeys();
        if (keys != null && keys.length > 0) {
            List<BizTraceSummaryModel> frozenPointList = new ArrayList<>();
            int count = 0;
            for (String key : keys) {
                ++count;
                BizTraceSummaryModel biz = getSummary(key);
                frozenPointList.add(biz);
                // count resets after each full job, so for example 120 keys give jobs of 50, 50
                // and 20.
                if (count >= 50) {  // max post size
                    ApmLog.logDebugBiz("BizSummaryStorage, send job to queue, more than maximum of single post, size " + 50);
                    // Copied because the buffer is cleared and reused for the next job.
                    BizTraceSummaryList job = new BizTraceSummaryList(new ArrayList<>(frozenPointList));
                    TaskQueue.enqueue(job);
                    frozenPointList.clear();
                    count = 0;
                }
            }
            if (frozenPointList.size() != 0) {
                BizTraceSummaryList job = new BizTraceSummaryList(frozenPointList);
                ApmLog.logDebugBiz("BizSummaryStorage, send job to queue, size " + frozenPointList.size());
                TaskQueue.enqueue(job);
            }
            // The store is emptied only after every job has been queued.
            clearAll();
        }
    }

    public void saveSummary(String key, BizTraceSummaryModel summary) {
        if (kv != null) {
            try {
                // The check comes before the write, so the store can reach 1025 entries before
                // saves stop.
                if (kv.count() > 1024) { // max count for summary
                    return;
                }
                kv.encode(key, summary);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                enabled = false;
            }
        }
    }

    public BizTraceSummaryModel getSummary(String key) {
        if (kv != null) {
            try {
                return kv.decodeParcelable(key, BizTraceSummaryModel.class);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                enabled = false;
            }
        }
        return null;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
