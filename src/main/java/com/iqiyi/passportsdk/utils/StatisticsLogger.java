package com.iqiyi.passportsdk.utils;

import org.velreren.android.pingback.PingbackGlobal;
import org.velreren.android.pingback.contract.QosContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The statistics of failed passport requests (the module's action 316: the request's uri, fail code fc, HTTP status
 * sc, the server's error code ec and message emsg). Each is kept until flush hands the kept ones on to the app's
 * pingback channel as QoS statistics (t=11, ct=abnormal), which flush does once the channel is up: send flushes at
 * once, so a statistic waits only for the app's pingback start (the module's saveUser flushes again).
 */
public class StatisticsLogger {

    private static final List<Map<String, String>> KEPT = new ArrayList<>();

    public static void send(String uri, String fc, String sc, String ec, String emsg) {
        Map<String, String> statistic = new LinkedHashMap<>();
        statistic.put("uri", uri == null ? "" : uri);
        statistic.put("fc", fc == null ? "" : fc);
        statistic.put("sc", sc == null ? "" : sc);
        statistic.put("ec", ec == null ? "" : ec);
        statistic.put("emsg", emsg == null ? "" : emsg);
        synchronized (KEPT) {
            KEPT.add(statistic);
        }
        flush();
    }

    /** Hands the kept statistics on; with no pingback channel yet they stay kept. */
    public static void flush() {
        if (!PingbackGlobal.hasManager()) {
            return;
        }
        List<Map<String, String>> statistics;
        synchronized (KEPT) {
            statistics = new ArrayList<>(KEPT);
            KEPT.clear();
        }
        for (Map<String, String> statistic : statistics) {
            QosContract contract = QosContract.obtain();
            contract.setType("11");
            contract.setContentType("abnormal");
            contract.putParams(statistic);
            contract.setGuaranteed(true);
            contract.dispatch();
        }
    }
}
