/*
 * Base file downloader whose AdaptiveStrategy is built from the TaskLimitConfig passed in, so the
 * caller supplies the task limits; the database config goes to the base class and getName returns
 * "UniversalFileDownloader".
 */
package com.iqiyi.video.download.filedownload.engine.impl;

import android.content.Context;

import com.iqiyi.video.download.filedownload.config.TaskLimitConfig;
import com.iqiyi.video.download.filedownload.downloader.base.BaseFileDownloader;
import com.iqiyi.video.download.filedownload.strategy.AdaptiveStrategy;
import com.iqiyi.video.download.recom.db.config.RecomDbConfig;

/**
 * 统一的下载管理器
 */
public class UniversalFileDownloader extends BaseFileDownloader {
    public UniversalFileDownloader(Context context, TaskLimitConfig limitDownloadConfig, RecomDbConfig config) {
        super(context, new AdaptiveStrategy<>(limitDownloadConfig),config);
    }

    @Override
    public String getName() {
        return "UniversalFileDownloader";
    }

}
