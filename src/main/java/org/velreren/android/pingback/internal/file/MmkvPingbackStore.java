/*
 * Keeps pingbacks in a multi-process MMKV instance with one entry per pingback, keyed by the
 * decimal string of its creation time and holding its serialized bytes. Every query scans all
 * keys, deserializes each entry and filters in memory, so cost grows with the number of stored
 * records. When MMKV could not be loaded the instance stays null: list queries return null, counts
 * and saves return -1, and deletes do nothing. Scanning methods and the bulk writes are
 * synchronized on the store instance; save and delete are not.
 */
package org.velreren.android.pingback.internal.file;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.db.PingbackDataSource;
import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.utils.PingbackSerializer;

public class MmkvPingbackStore implements PingbackDataSource {

    private static final String TAG = "PingbackManager";

    /**
     * Null when MmkvInitializer reported a load failure; every method checks it first.
     */
    private MMKV mmkv;

    public MmkvPingbackStore() {
        if (!MmkvInitializer.isLoadFailed()) {
            // 初始化或者加载MMKV
            mmkv = MMKV.mmkvWithID("pingback", MMKV.MULTI_PROCESS_MODE);
        }
    }

    /**
     * Returns at most count pingbacks with the given policy and state whose target send time is at
     * or before timeStamp. The scan still visits every key after the list is full and only stops
     * adding. Order follows allKeys, not creation time.
     */
    public synchronized List<Pingback> queryPingbacks(int policy, int count, long timeStamp, int state) {
        if (mmkv == null) {
            return null;
        }
        List<Pingback> pageAvailablePingbacks = new ArrayList<>();
        String[] keys = mmkv.allKeys();
        if (keys == null || keys.length == 0) {
            return pageAvailablePingbacks;
        }
        for (String key : keys) {
            // Keys with no bytes, or whose bytes deserialize to null, are skipped and left in
            // storage.
            byte[] pbBytes = mmkv.decodeBytes(key);
            if (pbBytes != null) {
                Pingback pingback = (Pingback) PingbackSerializer.deserialize(pbBytes);
                if (pingback != null && pingback.getTimingPolicy() == policy && pingback.getState() == state
                        && pingback.getSendTargetTimeMillis() <= timeStamp && pageAvailablePingbacks.size() < count) {
                    pageAvailablePingbacks.add(pingback);
                }
            }
        }
        return pageAvailablePingbacks;
    }

    @Override
    public synchronized List<Pingback> getReadyToSend(long readyTime) {
        if (mmkv == null) {
            return null;
        }
        List<Pingback> expiredPingbacks = new ArrayList<>();
        String[] keys = mmkv.allKeys();
        if (keys == null || keys.length == 0) {
            return expiredPingbacks;
        }
        for (String key : keys) {
            byte[] pbBytes = mmkv.decodeBytes(key);
            if (pbBytes != null) {
                Pingback pingback = (Pingback) PingbackSerializer.deserialize(pbBytes);
                if (pingback != null && pingback.getTimingPolicy() == Pingback.POLICY_DELAY && pingback.getState() == Pingback.STATE_WAITING && pingback.getDelayTimeMillis() <= readyTime) {
                    expiredPingbacks.add(pingback);
                }
            }
        }
        return expiredPingbacks;
    }

    @Override
    public synchronized List<Pingback> getExpired(long timeStamp, int count) {
        if (mmkv == null) {
            return null;
        }
        List<Pingback> expiredPingbacks = new ArrayList<>();
        String[] keys = mmkv.allKeys();
        if (keys == null || keys.length == 0) {
            return expiredPingbacks;
        }
        for (String key : keys) {
            byte[] pbBytes = mmkv.decodeBytes(key);
            if (pbBytes != null) {
                Pingback pingback = (Pingback) PingbackSerializer.deserialize(pbBytes);
                if (pingback != null && pingback.getSendTargetTimeMillis() < timeStamp && expiredPingbacks.size() < count) {
                    expiredPingbacks.add(pingback);
                }
            }
        }
        return expiredPingbacks;
    }

    @Override
    public List<Pingback> getPingbacks(int policy, int count, long timeStamp) {
        if (mmkv == null) {
            return null;
        }
        // Passes state 0 as the fixed state filter.
        return queryPingbacks(policy, count, timeStamp, 0);
    }

    @Override
    public List<Pingback> getPingbacks(int policy, int count) {
        if (mmkv == null) {
            return null;
        }
        // Uses the current wall-clock time as the cutoff, so only pingbacks already due are
        // returned.
        return getPingbacks(policy, count, System.currentTimeMillis());
    }

    @Override
    public synchronized int totalCount() {
        if (mmkv == null) {
            return -1;
        }
        String[] keys = mmkv.allKeys();
        if (keys == null) {
            return 0;
        }
        return keys.length;
    }

    /**
     * Returns -1 when storage is unavailable; otherwise returns the number of readable entries
     * that match both policy and state exactly.
     */
    public synchronized int countByPolicyAndState(int policy, int state) {
        if (mmkv == null) {
            return -1;
        }
        String[] keys = mmkv.allKeys();
        if (keys == null || keys.length == 0) {
            return 0;
        }
        int count = 0;
        for (String key : keys) {
            byte[] pbBytes = mmkv.decodeBytes(key);
            if (pbBytes != null) {
                Pingback pingback = (Pingback) PingbackSerializer.deserialize(pbBytes);
                if (pingback != null && pingback.getTimingPolicy() == policy && pingback.getState() == state) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public int count() {
        if (mmkv == null) {
            return -1;
        }
        // Passes -1 as the policy, so only records whose timing policy equals -1 and whose state
        // is 0 are counted.
        return countByPolicyAndState(-1, 0);
    }

    @Override
    public int countByPolicy(int policy) {
        if (mmkv == null) {
            return -1;
        }
        return countByPolicyAndState(policy, 0);
    }

    @Override
    public synchronized void deleteBefore(long timePoint) {
        if (mmkv == null) {
            return;
        }
        String[] keys = mmkv.allKeys();
        if (keys == null || keys.length == 0) {
            return;
        }
        for (String key : keys) {
            byte[] pbBytes = mmkv.decodeBytes(key);
            if (pbBytes != null) {
                Pingback pingback = (Pingback) PingbackSerializer.deserialize(pbBytes);
                if (pingback != null && pingback.getCreateAt() < timePoint) {
                    mmkv.removeValueForKey(String.valueOf(pingback.getCreateAt()));
                }
            }
        }
    }

    @Override
    public long save(Pingback pingback) {
        if (mmkv == null) {
            return -1;
        }
        // The id is set to the creation time so the id and the storage key match. For example,
        // createAt 42 gives id 42 and key "42". A second pingback with the same creation time
        // overwrites the first.
        pingback.setId(pingback.getCreateAt());
        mmkv.encode(String.valueOf(pingback.getCreateAt()), PingbackSerializer.serialize(pingback));
        PingbackLogger.debug(TAG, "Pingback inserted with id: ", pingback.getId());
        return pingback.getId();
    }

    @Override
    public synchronized int saveAll(List<Pingback> pingbacks) {
        if (mmkv == null) {
            return -1;
        }
        if (pingbacks == null || pingbacks.isEmpty()) {
            return 0;
        }
        for (Pingback pb : pingbacks) {
            pb.setId(pb.getCreateAt());
            mmkv.encode(String.valueOf(pb.getCreateAt()), PingbackSerializer.serialize(pb));
        }
        // Returns the list size because every element is written, even though elements sharing a
        // creation time overwrite one another under one key.
        return pingbacks.size();
    }

    @Override
    public void delete(Pingback pingback) {
        if (mmkv == null) {
            return;
        }
        // Recomputes the key save used, so deletion depends on createAt being unchanged since the
        // pingback was saved.
        String key = String.valueOf(pingback.getCreateAt());
        if (TextUtils.isEmpty(key)) return;
        mmkv.removeValueForKey(key);
    }

    @Override
    public synchronized int deleteAll(List<Pingback> pingbacks) {
        if (mmkv == null) {
            return -1;
        }
        if (pingbacks == null || pingbacks.isEmpty()) {
            return 0;
        }
        for (Pingback pingback : pingbacks) {
            delete(pingback);
        }
        // Returns the list size whether or not each key existed in storage.
        return pingbacks.size();
    }
}
