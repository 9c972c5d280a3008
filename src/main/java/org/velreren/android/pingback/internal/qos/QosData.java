/*
 * Holds one category's delivery counters over a span that starts when the object is made and ends
 * at finish. QosHandler raises counters through add, finish closes the span before storage, merge
 * folds two records into one, and getContentJson and fromJson turn the data into JSON and back.
 */
package org.velreren.android.pingback.internal.qos;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pingback delivery counters of one category over a time span; stored as JSON between dumps.
 */
public class QosData {
    /**
     * Left at -1 here; neither getContentJson nor fromJson touches it, so a parsed object keeps -1
     * until something else sets it.
     */
    public long id = -1;
    public String category;
    /**
     * Set when the object is constructed, so a new span starts at creation; fromJson overwrites it
     * with the stored value.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Zero until finish is called.
     */
    private long endTime;

    public long total;
    public long instant;
    public long delay;
    public long handled;
    public long send;
    public long request;
    public long success;
    public long fail;
    public long retry;
    public long initCount;
    public long requestSuccess;
    public long requestFail;
    public long discard;
    public long cmTime;
    public long cmRatio;
    public long cTime;
    public long oSize;
    public long cSize;
    public long aasTime;
    public long aasTimeR;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /** Ends the span now. */
    public void finish() {
        endTime = System.currentTimeMillis();
    }

    /** Adds n to the counter with the given number (as QosMonitor numbers them). */
    void add(int counter, long n) {
        // Counter numbers with no case, such as 11 and 12, change nothing; for example add(4, 3)
        // raises success by 3.
        switch (counter) {
            case 1: total += n; break;
            case 2: instant += n; break;
            case 3: delay += n; break;
            case 4: success += n; break;
            case 5: retry += n; break;
            case 6: request += n; break;
            case 7: discard += n; break;
            case 8: send += n; break;
            case 9: handled += n; break;
            case 10: initCount += n; break;
            case 13: requestSuccess += n; break;
            case 14: requestFail += n; break;
            case 15: fail += n; break;
            default: break;
        }
    }

    /** Adds other's counters; the span widens to cover both. */
    public void merge(QosData other) {
        if (other == null) {
            return;
        }
        // Taking the earlier start and the later end gives one span that covers both records; an
        // unfinished endTime of 0 loses to the other's.
        startTime = Math.min(startTime, other.startTime);
        endTime = Math.max(endTime, other.endTime);
        total += other.total; instant += other.instant; delay += other.delay; handled += other.handled;
        send += other.send; request += other.request; success += other.success; fail += other.fail;
        retry += other.retry; initCount += other.initCount; requestSuccess += other.requestSuccess;
        requestFail += other.requestFail; discard += other.discard; cmTime += other.cmTime;
        // cmRatio keeps the larger of the two values instead of a sum, unlike every other counter
        // here.
        cmRatio = Math.max(cmRatio, other.cmRatio); cTime += other.cTime; oSize += other.oSize;
        cSize += other.cSize; aasTime += other.aasTime; aasTimeR += other.aasTimeR;
    }

    public String getContentJson() {
        JSONObject o = new JSONObject();
        // A failing put is swallowed, and the fields set before it still appear in the returned
        // string.
        try {
            o.put("category", category).put("start_time", startTime).put("end_time", endTime)
                    .put("total", total).put("instant", instant).put("delay", delay).put("handled", handled)
                    .put("send", send).put("request", request).put("success", success).put("fail", fail)
                    .put("retry", retry).put("init_cnt", initCount).put("req_success", requestSuccess)
                    .put("req_fail", requestFail).put("discard", discard).put("cm_time", cmTime)
                    .put("cm_ratio", cmRatio).put("c_time", cTime).put("o_size", oSize).put("c_size", cSize)
                    .put("aas_time", aasTime).put("aas_time_r", aasTimeR);
        } catch (JSONException ignored) {
        }
        return o.toString();
    }

    /** Null when json isn't a QosData object. */
    public static QosData fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            QosData d = new QosData();
            // Absent keys read as 0 and an absent category as "0", so a partial object still
            // parses.
            d.category = o.optString("category", "0");
            d.startTime = o.optLong("start_time");
            d.endTime = o.optLong("end_time");
            d.total = o.optLong("total"); d.instant = o.optLong("instant"); d.delay = o.optLong("delay");
            d.handled = o.optLong("handled"); d.send = o.optLong("send"); d.request = o.optLong("request");
            d.success = o.optLong("success"); d.fail = o.optLong("fail"); d.retry = o.optLong("retry");
            d.initCount = o.optLong("init_cnt"); d.requestSuccess = o.optLong("req_success");
            d.requestFail = o.optLong("req_fail"); d.discard = o.optLong("discard");
            d.cmTime = o.optLong("cm_time"); d.cmRatio = o.optLong("cm_ratio"); d.cTime = o.optLong("c_time");
            d.oSize = o.optLong("o_size"); d.cSize = o.optLong("c_size"); d.aasTime = o.optLong("aas_time");
            d.aasTimeR = o.optLong("aas_time_r");
            return d;
        } catch (JSONException e) {
            // Text that does not parse as a JSON object gives null instead of an exception, so
            // callers must check for it.
            return null;
        }
    }

    @Override
    public String toString() {
        return getContentJson();
    }
}
