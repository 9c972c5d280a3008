/*
 * Measures how long successful loads take. start records a timestamp under a key, MD5-hashed when
 * hashKeys is set. finish removes the entry and, for maxEdge 512, 768 or 256, folds the elapsed
 * time into a running average for that bucket. The map and the averages are updated under a lock
 * on the map, so start and finish can come from different threads.
 */
package org.velreren.basecore.imageloader;

import android.os.SystemClock;
import android.util.Log;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 用于跟踪加载耗时的组件
 */
public final class ImageLoaderTracker {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private boolean debug = false;
    private boolean hashKeys = true;

    // 只用来存时间戳
    private final Map<String, Long> startTimes = new LinkedHashMap<String, Long>() {
        // Insertion-ordered: after each put, the oldest entry is dropped once the size reaches
        // 1000, so at most 999 start times are held and unfinished keys age out.
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() >= 1000;
        }
    };

    private volatile float avgFullTime = 0;
    private volatile float avgMidTime = 0;
    private volatile float avgSmallTime = 0;
    private volatile int countFull = 0;
    private volatile int countMid = 0;
    private volatile int countSmall = 0;

    /**
     * Only the first start for a key counts; a repeated start before finish keeps the earlier
     * time. elapsedRealtime is not affected by wall-clock changes.
     */
    public void start(String key, int maxEdge) {
        if (hashKeys) {
            key = md5(key);
        }
        synchronized (startTimes) {
            if (!startTimes.containsKey(key)) {
                startTimes.put(key, SystemClock.elapsedRealtime());
            }
        }
    }

    /**
     * hashKeys must hold the same value it had at start, otherwise the key will not match and
     * nothing is recorded.
     */
    public void finish(String key, boolean success, int maxEdge) {
        long elapsed;
        Long startTime;
        if (hashKeys) {
            key = md5(key);
        }
        synchronized (startTimes) {
            startTime = startTimes.get(key);
            if (startTime != null) {
                // The entry is removed even on failure, so only successful loads with a recorded
                // start reach the averages.
                startTimes.remove(key);
            }
            if (success && startTime != null) {
                elapsed = SystemClock.elapsedRealtime() - startTime;
                if (maxEdge == 512) {
                    countFull++;
                    // Incremental mean: an average of 100 over one load plus a new 200 gives
                    // 100*1/2 + 200/2 = 150. maxEdge values other than 512, 768 and 256 are not
                    // averaged.
                    avgFullTime = avgFullTime * (countFull - 1) / countFull + (1.0F * elapsed) / countFull;
                    if (debug) {
                        if (countFull % 50 == 0) {
                            Log.e("ImageLoaderTracker", "" + avgFullTime);
                        }
                    }
                } else if (maxEdge == 768) {
                    countMid++;
                    avgMidTime = avgMidTime * (countMid - 1) / countMid + (1.0F * elapsed) / countMid;
                } else if (maxEdge == 256) {
                    countSmall++;
                    avgSmallTime = avgSmallTime * (countSmall - 1) / countSmall + (1.0F * elapsed) / countSmall;
                }
            }
        }
    }

    /**
     * Produces 32 lowercase hex characters, two per digest byte with the high nibble first. If
     * hashing throws, the key comes back unchanged.
     */
    private static String md5(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(key.getBytes("UTF-8"));
            byte[] hash = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(HEX_DIGITS[(b >> 4) & 0xf]);
                sb.append(HEX_DIGITS[b & 0xf]);
            }
            key = sb.toString();
        } catch (Exception ignore) {
        }
        return key;
    }

    public void setHashKeys(boolean hashKeys) {
        this.hashKeys = hashKeys;
    }
}
