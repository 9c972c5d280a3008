/*
 * Static helpers for a short-lived duplicate check on pingbacks and for deciding the
 * storage-preferred path. Records are kept by creation time plus UUID, and entries older than five
 * seconds are pruned whenever a record is added. The helper methods are synchronized on the class,
 * so every caller and every set share one lock.
 */
package org.velreren.android.pingback;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.velreren.android.pingback.internal.PingbackObserver;
import org.velreren.android.pingback.internal.log.PingbackLogger;

public class PingbackUtils {
    /**
     * Prunes observers whose timestamp is more than 5000 ms old before adding the new record.
     * Pruning happens only on add, so containsRecord can still match older entries.
     */
    public static synchronized void addRecord(HashSet<PingbackObserver> set, Pingback pingback) {
        long currentTimeMillis = System.currentTimeMillis();
        PingbackObserver pingbackObserver = new PingbackObserver(pingback.getCreateAt(), pingback.getUuidValue());
        Iterator<PingbackObserver> iterator = set.iterator();
        while (iterator.hasNext()) {
            PingbackObserver next = iterator.next();
            if (currentTimeMillis - next.getTimestamp() > 5000) {
                iterator.remove();
            }
        }
        set.add(pingbackObserver);
        PingbackLogger.debug("PingbackRecord", "添加记录，size=" + set.size());
    }

    /**
     * Linear scan; a record matches only when both creation time and UUID are equal.
     */
    public static synchronized boolean containsRecord(HashSet<PingbackObserver> set, Pingback pingback) {
        Iterator<PingbackObserver> iterator = set.iterator();
        while (iterator.hasNext()) {
            PingbackObserver next = iterator.next();
            if (pingback.getCreateAt() == next.getCreateAt() && TextUtils.equals(pingback.getUuidValue(), next.getUuid())) {
                PingbackLogger.debug("PingbackRecord", "包含重复的Pingback");
                return true;
            }
        }
        return false;
    }

    /**
     * 满足如下条件的pingback需要入存储到特定的库中
     * <p>1. 用户配置的入库控制列表中</p>
     * @param pingback 待发送pingback
     * @return 是否进行入库处理
     */
    public static boolean isOptPingback(Pingback pingback) {
        // Uses the same "path-t" matching against the comma-separated storage preference as
        // PingbackManagerImpl.isOptPingback; with an empty preference, it returns false.
        String path = pingback.getPath();
        String prefer = CloudControlManager.getStoragePrefer();
        if (TextUtils.isEmpty(prefer)) {
            return false;
        }

        String event = pingback.getParams().get("t");
        String sub = path + "-" + event;
        if (Arrays.asList(prefer.split(",")).contains(sub)) {
            return true;
        }
        return false;
    }
}
