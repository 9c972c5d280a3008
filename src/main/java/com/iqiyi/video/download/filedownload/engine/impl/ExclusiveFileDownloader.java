/*
 * Base file downloader fixed to a QuadThresholdStrategy and the given database config; getName
 * returns the constant "ExclusiveFileDownloader" to identify this kind of downloader.
 */
package com.iqiyi.video.download.filedownload.engine.impl;

import android.content.Context;

import com.iqiyi.video.download.filedownload.downloader.base.BaseFileDownloader;
import com.iqiyi.video.download.filedownload.strategy.QuadThresholdStrategy;
import com.iqiyi.video.download.recom.db.config.RecomDbConfig;

public class ExclusiveFileDownloader extends BaseFileDownloader {
    public ExclusiveFileDownloader(Context context, RecomDbConfig config) {
        super(context, new QuadThresholdStrategy<>(),config);
    }

    @Override
    public String getName() {
        return "ExclusiveFileDownloader";
    }

}
