/*
 * What DownloadServiceClient.bind tells its caller: bound, or failed with a reason.
 */
package com.iqiyi.video.download.filedownload.group;

public interface ServiceBindListener {
    void onBound();

    void onBindFailed(String error);
}
