package org.velreren.android.pingback.internal;

/**
 * A record of one pingback handed to the sender (creation time and uuid), used to drop a pingback
 * sent twice within a few seconds.
 */
public class PingbackObserver {
    private final long createAt;
    private final String uuid;
    private final long timestamp;

    public PingbackObserver(long createAt, String uuid) {
        this.createAt = createAt;
        this.uuid = uuid;
        this.timestamp = System.currentTimeMillis();
    }

    public long getCreateAt() {
        return createAt;
    }

    public String getUuid() {
        return uuid;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
