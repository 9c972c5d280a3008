package com.iqiyi.video.download.filedownload.group;

import com.iqiyi.video.download.filedownload.bean.FileDownloadExBean;

/**
 * The notices of tasks set to run in the downloader's own process. The downloader runs in the
 * app's process here, so they reach the task's callbacks the same way as the others.
 */
public class DownloaderProcessClient {
    private static final DownloaderProcessClient INSTANCE = new DownloaderProcessClient();

    public static DownloaderProcessClient getInstance() {
        return INSTANCE;
    }

    public void sendMessage(FileDownloadExBean bean) {
        IndicatorView.getInstance().sendMessage(bean);
    }
}
