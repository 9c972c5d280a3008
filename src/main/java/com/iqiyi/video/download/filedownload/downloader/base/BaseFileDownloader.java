/*
 * Gives the generic queue a file executor. The executor created for each FileDownloadObject is a
 * CdnDownloadTask that shares this downloader's context and database config, so a subclass only
 * chooses the strategy that limits how many tasks run.
 */
package com.iqiyi.video.download.filedownload.downloader.base;

import android.content.Context;

import app.download.task.TaskExecutor;

import com.iqiyi.video.download.filedownload.cdn.CdnDownloadTask;
import com.iqiyi.video.download.filedownload.strategy.AbstractTaskStrategy;
import com.iqiyi.video.download.recom.db.config.RecomDbConfig;

import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * A file downloader: each task runs as a CdnDownloadTask; the engines differ by their strategy.
 */
public abstract class BaseFileDownloader extends BaseDownloader<FileDownloadObject> {
    protected final Context context;
    protected final RecomDbConfig dbConfig;

    protected BaseFileDownloader(Context context, AbstractTaskStrategy strategy, RecomDbConfig dbConfig) {
        super(strategy);
        this.context = context;
        this.dbConfig = dbConfig;
    }

    @Override
    protected TaskExecutor<FileDownloadObject> createExecutor(FileDownloadObject task) {
        // Each call builds a new task; BaseDownloader keeps the first one stored for each id.
        return new CdnDownloadTask(context, task, dbConfig);
    }
}
