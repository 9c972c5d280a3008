package org.velreren.android.corejar.pingback;

/**
 * A pingback URL waiting to be sent, with its type and how often it has been sent.
 */
public class PingbackUrl {

    private final String url;
    private final int type;
    private int sentCount;

    private PingbackUrl(String url, int type) {
        this.url = url;
        this.type = type;
    }

    public static PingbackUrl of(String url, int type) {
        return new PingbackUrl(url, type);
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    /** Counts one more sending of this URL. */
    public synchronized void recordSent() {
        sentCount++;
    }

    public synchronized int getSentCount() {
        return sentCount;
    }
}
