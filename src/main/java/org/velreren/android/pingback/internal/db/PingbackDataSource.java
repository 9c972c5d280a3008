package org.velreren.android.pingback.internal.db;

import java.util.List;

import org.velreren.android.pingback.Pingback;

/**
 * A store of pingbacks waiting to be sent (SQLite or MMKV). List methods may return null and counts
 * -1 when the store can't be read.
 */
public interface PingbackDataSource {
    List<Pingback> getReadyToSend(long readyTime);

    List<Pingback> getExpired(long timeStamp, int count);

    List<Pingback> getPingbacks(int policy, int count, long timeStamp);

    List<Pingback> getPingbacks(int policy, int count);

    int totalCount();

    int count();

    int countByPolicy(int policy);

    void deleteBefore(long timePoint);

    long save(Pingback pingback);

    int saveAll(List<Pingback> pingbacks);

    void delete(Pingback pingback);

    int deleteAll(List<Pingback> pingbacks);
}
