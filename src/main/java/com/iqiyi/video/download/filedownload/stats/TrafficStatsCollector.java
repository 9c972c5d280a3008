/*
 * Tallies traffic in debug builds only: the bytes of completed downloads that were allowed on
 * mobile data, grouped by the directory they were saved to, with a ranking logged after every
 * addition. collect derives the directory key from the download path and passes it to addTraffic.
 * addTraffic accumulates into a static insertion-ordered map and calls logTrafficStats. Both
 * public methods are synchronized on the class, so the map is only touched under that lock.
 */
package com.iqiyi.video.download.filedownload.stats;

import com.velreren.baselib.utils.StringUtils2;
import com.velreren.baselib.utils.state.PtrPositionState;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * Collect and calculate network traffic consumption  of each business.
 */
public class TrafficStatsCollector {

    private static volatile LinkedHashMap<String, Long> trafficByDir = new LinkedHashMap<>();

    public static synchronized void collect(FileDownloadObject download) {
        if (!DebugLog.isDebug()) return;

        if (download == null) return;

        if (!download.isAllowInMobile()) return;

        // Only status 2 is counted; downloads in any other status return here.
        if (download.getStatus() != 2) return;

        if (download.getDownloadPath() != null) {
            String path = download.getDownloadPath();
            // The key keeps the trailing slash: "/sdcard/dl/a.apk" gives index 11 and key
            // "/sdcard/dl/". A path ending in "/" fails the length check and is not counted.
            int index = path.lastIndexOf("/")+1;
            if (path.length() > index) {
                addTraffic(path.substring(0, index), download.getFileSzie());
            }
        }
    }

    public static synchronized void addTraffic(String key, long traffic) {
        if (!DebugLog.isDebug()) return;

        if (trafficByDir.containsKey(key)) {
            Long before = trafficByDir.get(key);
            // A key that is present but mapped to null is left unchanged, and the traffic is
            // dropped.
            if (before != null) {
                long now = before + traffic;
                trafficByDir.put(key, now);
            }
        } else {
            trafficByDir.put(key, traffic);
        }

        logTrafficStats();
    }

    private static void logTrafficStats() {
        //print traffic stats
        DebugLog.d("");
        List<Map.Entry<String, Long>> list = new ArrayList<>(trafficByDir.entrySet());
        // Entries are sorted by value, largest first, so the biggest consumer is logged first.
        Collections.sort(list, new Comparator<Map.Entry<String, Long>>() {
            //降序排序
            @Override
            public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
                return Long.compare(o2.getValue(), o1.getValue());
            }
        });
        // The total sums every entry, but values below 1 byte are not printed on their own. Each
        // printed value is in MB to two decimals: 5,242,880 bytes prints "5.00".
        long total = 0;
        for (Map.Entry<String, Long> info : list) {
            total += info.getValue();
            if (info.getValue() < 1) continue;
            float v = (info.getValue() / 1024.0f / 1024.0f);
            DecimalFormat df = new DecimalFormat("0.00");
            String s = df.format(v) + "";
            DebugLog.log("TrafficStatsCollector", (Object) (info.getKey() + "," + s));
        }

        DebugLog.log("TrafficStatsCollector",
                (Object) (StringUtils2.formatSize(total)
                        + "------------total " + PtrPositionState.getState()));
    }
}
