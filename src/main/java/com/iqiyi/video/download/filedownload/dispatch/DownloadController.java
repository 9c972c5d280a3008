/*
 * Contract a host implements to receive task events, report readiness and supply keyed string
 * settings.
 */
package com.iqiyi.video.download.filedownload.dispatch;

import org.velreren.video.module.download.exbean.FileDownloadObject;

public interface DownloadController {
    void onTaskEvent(int event, FileDownloadObject taskInfo);
    boolean isReady();
    String getStringSetting(boolean isPublic, String key);
}
