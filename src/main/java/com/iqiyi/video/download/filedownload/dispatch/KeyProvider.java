package com.iqiyi.video.download.filedownload.dispatch;

/**
 * Single-method source of a key string, exposed through DownloadDispatcher.getKeyProvider.
 */
public interface KeyProvider {
    String getKey();
}
