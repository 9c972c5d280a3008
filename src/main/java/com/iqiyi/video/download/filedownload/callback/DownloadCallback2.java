package com.iqiyi.video.download.filedownload.callback;

import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * What a caller of DownloadDispatcher hears about its task.
 */
public interface DownloadCallback2 {
    void onStart(FileDownloadObject object);

    void onDownloading(FileDownloadObject object);

    void onComplete(FileDownloadObject object);

    void onError(FileDownloadObject object);

    void onAbort(FileDownloadObject object);
}
