/*
 * Accepts a download object with its callback; DownloadDispatcher hands cube downloads to one.
 */
package com.iqiyi.video.download.filedownload.dispatch;

import com.iqiyi.video.download.filedownload.callback.DownloadCallback2;

import org.velreren.video.module.download.exbean.FileDownloadObject;

public interface TaskSubmitter {
    void submitTask(FileDownloadObject downloadObject, DownloadCallback2 callback);
}
