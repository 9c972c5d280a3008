/*
 * Connector that uses the base class download unchanged; retryDownload simply calls download
 * again, with no per-instance attempt count, so every retry takes the same path as the first
 * attempt.
 */
package com.iqiyi.video.download.filedownload.okhttp;

import android.content.Context;

import com.iqiyi.video.download.filedownload.callback.DownloadCallback;

import org.velreren.video.module.download.exbean.DownloadTaskBean;

/**
 *  plain downloader
 */
public class PlainConnector<B extends DownloadTaskBean> extends AbstractFileDownloader<B> {
    public PlainConnector(Context context) {
        super(context);
    }

    @Override
    public int download(B task, long callbackInterval, DownloadCallback<B> listener) {
        return super.download(task, callbackInterval, listener);
    }

    @Override
    int retryDownload(B task, long callbackInterval, DownloadCallback<B> listener) {
        return download(task, callbackInterval, listener);
    }
}
