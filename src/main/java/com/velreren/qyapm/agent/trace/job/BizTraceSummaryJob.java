/*
 * Runnable that folds one trace record into a running per-key summary in BizTraceSummaryStorage.
 * The constructor copies eight fields from the record, or from the last record of a list. run
 * validates the fields, fills defaults and rejects bad totals. It then creates or updates a
 * BizTraceSummaryModel holding counts, success and error tallies, total time and max time, under a
 * key built from biz id, sub id, tldtp and tcache.
 */
package com.velreren.qyapm.agent.trace.job;

import com.velreren.qyapm.agent.android.model.BizTraceSummaryModel;
import com.velreren.qyapm.agent.logging.ApmLog;
import com.velreren.qyapm.agent.storage.BizTraceSummaryStorage;
import com.velreren.qyapm.agent.storage.NetRecoveryStorage;

import java.util.HashMap;
import java.util.List;

public class BizTraceSummaryJob implements Runnable {
    private HashMap<String, Object> summary = new HashMap<String, Object>();

    public BizTraceSummaryJob(HashMap<String, Object> record) {
        // The record must be non-null, because fillSummary reads it directly.
        fillSummary(record);
    }

    public BizTraceSummaryJob(List<HashMap<String, Object>> list) {
        if (list != null && list.size() > 0) {
            // Only the last record is summarized. A null or empty list leaves the summary empty,
            // which fails validation in run.
            fillSummary(list.get(list.size() - 1));
        }
    }

    /**
     * Keys are put even when the source value is null, so after this call the map is never empty
     * and missing fields appear as null entries.
     */
    private void fillSummary(HashMap<String, Object> record) {
        summary.put("tbizid", record.get("tbizid"));
        summary.put("errno", record.get("errno"));
        summary.put("berrno", record.get("berrno"));
        summary.put("tberrno", record.get("tberrno"));
        summary.put("ttotv", record.get("ttotv"));
        summary.put("tsubizid", record.get("tsubizid"));
        summary.put("tldtp", record.get("tldtp"));
        summary.put("tcache", record.get("tcache"));
    }

    private boolean isKeyMissing(HashMap<String, Object> hashMap, String key) {
        // An absent key and a null value are treated alike; either one is logged as an error and
        // returns true.
        if (!hashMap.containsKey(key) || hashMap.get(key) == null) {
            ApmLog.logErrorBiz("BizTraceSummaryJob, summary key: " + key + " is NUlLL, invalid summary info!");
            return true;
        }
        return false;
    }

    private boolean isValidSummary(HashMap<String, Object> hashMap) {
        if (hashMap == null) {
            return false;
        }
        if (hashMap.size() == 0) {
            return false;
        }
        if (isKeyMissing(summary, "tbizid")) {
            return false;
        }
        if (isKeyMissing(summary, "ttotv")) {
            return false;
        }

        // Optional fields get defaults in place: tberrno and berrno become 0, errno the string
        // "0", and tldtp and tcache -1. These defaults flow into the key and the success test in
        // run.
        if (!summary.containsKey("tberrno") || summary.get("tberrno") == null) {
            summary.put("tberrno", 0);
        }
        if (!summary.containsKey("errno") || summary.get("errno") == null) {
            summary.put("errno", "0");
        }
        if (!summary.containsKey("berrno") || summary.get("berrno") == null) {
            summary.put("berrno", 0);
        }
        if (!summary.containsKey("tldtp") || summary.get("tldtp") == null) {
            summary.put("tldtp", -1);
        }
        if (!summary.containsKey("tcache") || summary.get("tcache") == null) {
            summary.put("tcache", -1);
        }
        // A biz id equal to the empty string is rejected even though the key is present.
        if (summary.get("tbizid").equals("")) {
            ApmLog.logDebugBiz("summary tbizid.equals(\"\"), invalid!!");
            return false;
        }
        // Parses through string concatenation, so a non-numeric ttotv throws NumberFormatException
        // out of run. A value of zero is rejected.
        Long ttotv = Long.parseLong(hashMap.get("ttotv") + "");
        if (ttotv == 0) {
            ApmLog.logDebugBiz("summary ttotv == 0L，invalid !!");
            return false;
        }
        return true;
    }

    @Override
    public void run() {
        // Runs before the enabled check, so the recovery check happens even when summary storage
        // is disabled.
        NetRecoveryStorage.getInstance().checkOrSendRecovery(System.currentTimeMillis());
        if (!BizTraceSummaryStorage.getInstance().isEnabled()) {
            return;
        }
        if (!isValidSummary(summary)) {
            return;
        }
        String bizId = String.valueOf(summary.get("tbizid"));
        String subBizId = String.valueOf(summary.get("tsubizid"));
        String duration = String.valueOf(summary.get("tldtp"));
        String totalRate = String.valueOf(summary.get("tcache"));
        long totalTime = Long.parseLong(summary.get("ttotv") + "");
        // errno must be a String here. The default is the string "0", but a non-String value
        // copied from the record throws ClassCastException.
        String errno = (String) summary.get("errno");
        long berrno = Long.parseLong(summary.get("berrno") + "");
        long tberrno = Long.parseLong(summary.get("tberrno") + "");

        ApmLog.logDebugBiz("BizTraceSummaryJob, summary info : tbizid: " + bizId + ", tsubizid: " + subBizId + ", tldtp: " + duration + ", tcache: " + totalRate + ", tberrno: " + tberrno + ", errno : " + errno + ", berrno: " + berrno + ", ttotv: " + totalTime);

        // Totals above 20000 ms are discarded, so 20001 is dropped while 20000 is kept.
        if (totalTime > 20 * 1000) {
            ApmLog.logErrorBiz("BizTraceSummaryJob, ttotv too large, value invalid !!!");
            return;
        }

        // Only logged. A negative tberrno is non-zero, so the record still counts as an error
        // below.
        if (tberrno < 0) {
            ApmLog.logErrorBiz("BizTraceSummaryJob, tberrno not lower zero, need check !!");
        }
        // String.valueOf turns a missing sub id into the text null. For example, tbizid 12, no
        // tsubizid, a defaulted tldtp and tcache 3 give 12-null--1-3.
        String key = bizId + "-" + subBizId + "-" + duration + "-" + totalRate;

        BizTraceSummaryModel model = BizTraceSummaryStorage.getInstance().getSummary(key);
        if (model == null) {
            model = new BizTraceSummaryModel();
            model.setTotalCount(1);

            // A record counts as a success only when tberrno and berrno are 0 and errno is "0".
            // Any other combination adds one error.
            if ((tberrno == 0) && errno.equals("0") && berrno == 0) {
                model.setErrorCount(0);
                model.setSuccessCount(1);
            } else {
                model.setErrorCount(1);
                model.setSuccessCount(0);
            }
            // Overwritten by setKey(key) below, so the saved model always carries the composite
            // key.
            model.setKey(bizId);
            model.setTotalTime(totalTime);
            model.setMaxTime(totalTime);
        } else {
            model.setTotalCount(model.getTotalCount() + 1);

            if ((tberrno == 0) && errno.equals("0") && berrno == 0) {
                model.setSuccessCount(model.getSuccessCount() + 1);
            } else {
                model.setErrorCount(model.getErrorCount() + 1);
            }

            // For example, a model at count 2, total 300 and max 200 that receives a success of
            // 250 becomes count 3, total 550, max 250.
            model.setTotalTime(model.getTotalTime() + totalTime);

            if (totalTime > model.getMaxTime()) {
                model.setMaxTime(totalTime);
            }
        }
        model.setKey(key);
        // Writes the model back under the same key it was read from.
        BizTraceSummaryStorage.getInstance().saveSummary(key, model);
    }
}
