/*
 * Runnable that stores one or more business trace records when its checks allow. The last record
 * alone decides whether the batch counts as error-free and which biz id is looked up. Storage must
 * be enabled; a recovery check and a storage flush run first. The records are then marked and
 * saved according to the memory, CPU and ignored-URL settings in AgentConfig.
 */
package com.velreren.qyapm.agent.trace.job;

import com.velreren.qyapm.agent.config.AgentConfig;
import com.velreren.qyapm.agent.logging.ApmLog;
import com.velreren.qyapm.agent.storage.BizTraceStorage;
import com.velreren.qyapm.agent.storage.NetRecoveryStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BizTraceJob implements Runnable {
    private List<HashMap<String, Object>> records = new ArrayList<HashMap<String, Object>>();

    public BizTraceJob(HashMap<String, Object> record) {
        // A null or empty map leaves the list empty, so run only logs and returns.
        if (record != null && record.size() > 0) {
            records.add(record);
        } else {
            ApmLog.logDebugBiz("BizTraceJob, biz trace data null or size == 0 !!!");
        }
    }

    public BizTraceJob(List<HashMap<String, Object>> list) {
        if (list != null && list.size() > 0) {
            records.addAll(list);
        } else {
            ApmLog.logDebugBiz("BizTraceJob, biz trace data null or size == 0 !!!");
        }
    }

    /**
     * Error-free means tberrno and berrno are each absent, null or parse to 0. For example,
     * tberrno "0" with no berrno gives true, while berrno "-1" gives false. A non-numeric value
     * throws NumberFormatException out of run.
     */
    private boolean isErrorFree(HashMap<String, Object> record) {
        boolean biz_no_error = true;
        boolean transport_no_error = true;
        if (!record.containsKey("tberrno") || record.get("tberrno") == null || Long.parseLong(String.valueOf(record.get("tberrno"))) == 0) {
            transport_no_error = true;
        } else {
            transport_no_error = false;
        }

        if (!record.containsKey("berrno") || record.get("berrno") == null || Long.parseLong(String.valueOf(record.get("berrno"))) == 0) {
            biz_no_error = true;
        } else {
            biz_no_error = false;
        }

        return ((transport_no_error) && (biz_no_error));
    }

    /**
     * Returns true only when AgentConfig reports connected and its ignored URL list contains the
     * given value. run passes the biz id here.
     */
    public boolean isSampled(String url) {
        boolean isIgnore = false;
        if (AgentConfig.isConnected()) {
            isIgnore = AgentConfig.getIgnoredUrls().contains(url);
        }
        return isIgnore;
    }

    @Override
    public void run() {
        if (records.size() == 0) {
            ApmLog.logDebugBiz("BizTraceJob, biz trace data size == 0 !!");
        } else {
            boolean no_error_flag = false;
            if (!BizTraceStorage.getInstance().isEnabled()) {
                ApmLog.logDebugBiz("BizTraceJob, mmkv not enable!!");
            } else {
                NetRecoveryStorage.getInstance().checkOrSendRecovery(System.currentTimeMillis());
                if (isErrorFree(records.get(records.size() - 1)))
                    no_error_flag = true;
                else
                    no_error_flag = false;

                boolean sampled = false;
                // Stays false while not connected, so the memory flag alone then controls marking
                // and saving.
                sampled = isSampled(getBizId(records.get(records.size() - 1)));

                // Marking happens only in this branch, so records saved through the CPU flag below
                // are stored without tsample.
                if (AgentConfig.isMemoryEnabled() || sampled) {
                    for (HashMap<String, Object> record : records) {
                        record.put("tsample", "1");

                        if (sampled) {
                            record.put("lowsample", "1");
                        }
                        if (record.containsKey("host") && record.containsKey("path")) {
                            ApmLog.logDebugHttp("BizTrace job : host: " + record.get("host") + ", path:" + record.get("path"));
                        } else {
                            ApmLog.logDebugHttp("BizTrace job : do not have host or path");
                        }
                    }
                }
                // Called on every run that gets past the enabled check, whether or not this batch
                // is saved afterwards.
                BizTraceStorage.getInstance().sendIfNeeded();

                // Error-free batches are saved only with the memory flag or a sampled id. Failing
                // batches are also saved when the CPU flag is on. For example, a failing batch
                // with CPU, memory and sampling all off is dropped with a log line.
                if (no_error_flag) {
                    if (AgentConfig.isMemoryEnabled() || sampled) {
                        BizTraceStorage.getInstance().saveBizTraces(records);
                    } else {
                        ApmLog.logDebugBiz("BizTraceJob, apm biz trace rate switch : false");
                    }
                } else {
                    if (AgentConfig.isCpuEnabled()) {
                        BizTraceStorage.getInstance().saveBizTraces(records);
                    } else {
                        if (AgentConfig.isMemoryEnabled() || sampled) {
                            BizTraceStorage.getInstance().saveBizTraces(records);
                        } else {
                            ApmLog.logDebugBiz("BizTraceJob, apm biz trace rate switch : false ; all error switch : false");
                        }

                    }

                }
            }
        }
    }

    /**
     * Falls back to "0" when tbizid is absent or null. A non-String value throws
     * ClassCastException.
     */
    private String getBizId(HashMap<String, Object> record) {
        if (record.containsKey("tbizid") && record.get("tbizid") != null) {
            return (String) record.get("tbizid");
        }
        return "0";
    }
}
