package com.iqiyi.video.download.filedownload.callback;

import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * The events of one file of a group, as GroupTaskDownloader hands them on.
 */
public interface DownloadStatusListener {
    void onStart(FileDownloadObject downloadObject);

    void onDownloading(FileDownloadObject downloadObject);

    void onComplete(FileDownloadObject downloadObject);

    void onError(FileDownloadObject downloadObject);

    void onAbort(FileDownloadObject downloadObject);
}
