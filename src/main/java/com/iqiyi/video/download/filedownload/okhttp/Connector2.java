/*
 * Connection contract: query a URL's file length, set a pause flag, run a download returning an
 * int code, open a stream between two byte offsets, and log events.
 */
package com.iqiyi.video.download.filedownload.okhttp;

import com.iqiyi.video.download.filedownload.callback.DownloadCallback;

import java.io.IOException;
import java.io.InputStream;

import org.velreren.video.module.download.exbean.DownloadTaskBean;

public interface Connector2<B extends DownloadTaskBean> {
    long getFileLength(String url);

    void setPaused(boolean paused);

    int download(B task, long callbackInterval, DownloadCallback<B> listener);

    InputStream openStream(String urlStr, long startByte, long endByte) throws IOException;

    void logFileEvent(String message);
}
