/*
 * Connector that forwards every Connector2 call unchanged to one delegate picked in a constructor.
 * The one-argument constructor always uses PlainConnector.
 */
package com.iqiyi.video.download.filedownload.okhttp;

import android.content.Context;

import com.iqiyi.video.download.filedownload.callback.DownloadCallback;

import java.io.IOException;
import java.io.InputStream;

import org.velreren.video.module.download.exbean.DownloadTaskBean;

public class ConnectorProxy<B extends DownloadTaskBean> implements Connector2<B> {
    /**
     * Assigned only by the constructors, so a proxy's behaviour is fixed once it is built.
     */
    private Connector2<B> delegate;

    public ConnectorProxy(Context context) {
        delegate = new PlainConnector<>(context);
    }

    @Override
    public int download(B task, long callbackInterval, DownloadCallback<B> listener) {
        return delegate.download(task, callbackInterval, listener);
    }

    @Override
    public void logFileEvent(String message) {
        delegate.logFileEvent(message);
    }

    @Override
    public InputStream openStream(String urlStr, long startByte, long endByte) throws IOException {
        return delegate.openStream(urlStr, startByte, endByte);
    }

    @Override
    public void setPaused(boolean paused) {
        delegate.setPaused(paused);
    }

    @Override
    public long getFileLength(String url) {
        return delegate.getFileLength(url);
    }

    /**
     * Type 1 selects OkHttpFileDownloader, type 2 MultiLinkConnector, and any other value,
     * including 0 or negatives, falls back to PlainConnector; for example type 7 behaves like the
     * one-argument constructor.
     */
    public ConnectorProxy(Context context, int type) {
        switch (type) {
            case 1:
                delegate = new OkHttpFileDownloader<>(context);
                break;
            case 2:
                delegate = new MultiLinkConnector<>(context);
                break;
            default:
                delegate = new PlainConnector<>(context);
                break;
        }
    }
}
