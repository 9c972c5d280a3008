package com.iqiyi.video.download.filedownload.callback;

import org.velreren.video.module.download.exbean.DownloadTaskBean;

/**
 * What a connector tells the task running it while bytes come in.
 */
public interface DownloadCallback<B extends DownloadTaskBean> {
    /** The task's complete size and speed were brought up to date. */
    void onUpdate(B task);
}
