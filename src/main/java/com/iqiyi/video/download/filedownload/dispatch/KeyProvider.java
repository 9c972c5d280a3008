package com.iqiyi.video.download.filedownload.dispatch;

/**
 * Source of a key string, exposed through DownloadDispatcher.getKeyProvider: its name (reported
 * with downloads) and the traffic parameters added to download requests.
 */
public interface KeyProvider {
    String getKey();

    String getName();

    String getTrafficParams();
}
