/*
 * Summarizes frozen-frame data from a FrozenFrameTracker into overall totals and a per-page JSON
 * breakdown. The constructor does all the work once: it walks each page record that has frames,
 * adds its frozen-frame count, frozen time and total frame count to running sums, and stores a
 * per-page object under the page name. The getters then return these fixed results.
 */
package com.velreren.qyapm.agent.android.model;

import java.util.Map;

import com.velreren.qyapm.agent.metrics.FrozenFrameTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class TraceCountSummaryModel extends BaseModel2 {

    private long fileCount = 0;
    private long totalTime = 0;
    private long totalCount = 0;
    private long averageCost = 0;
    private JSONObject details = new JSONObject();

    public TraceCountSummaryModel(FrozenFrameTracker traceCount) {
        // When the tracker reports no frozen frames, every total stays 0 and details stays an
        // empty object.
        if (traceCount.hasFrozenFrames()) {
            Map<String, FrozenFrameTracker.PageFrameRecord> frameRecordMap = traceCount.getFrameRecords();
            for (Map.Entry<String, FrozenFrameTracker.PageFrameRecord> entry : frameRecordMap.entrySet()) {
                FrozenFrameTracker.PageFrameRecord countData = entry.getValue();
                if (countData != null && countData.hasFrames()) {
                    fileCount += countData.getFrozenFrameCount();
                    totalTime += countData.getFrozenFrameTime();
                    totalCount += countData.getFrameCount();
                    JSONObject tmp = new JSONObject();
                    try {
                        tmp.put("ffc", countData.getFrozenFrameCount());
                        tmp.put("tfc", countData.getFrameCount());
                        tmp.put("fft", countData.getFrozenFrameTime());
                        // Math.max stops a division by zero, so a page with no frozen frames gets
                        // an aff of 0 instead of throwing; 3 frozen frames totalling 250 give 83
                        // by integer division.
                        tmp.put("aff", countData.getFrozenFrameTime() / Math.max(1L, countData.getFrozenFrameCount()));
                        details.put(countData.getPageName(), tmp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The overall average is frozen time per frozen frame across all pages, for example
            // 500 over 4 gives 125, with the same guard against a zero count.
            averageCost = totalTime / Math.max(1L, fileCount);
        }
    }

    public long getAverageCost() {
        return averageCost;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public long getFileCount() {
        return fileCount;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public JSONObject getDetails() {
        return details;
    }
}
