/*
 * Download task strategy contract that extends AppProxy for the same bean type and adds a
 * TaskComparator callback setter and a per-type support check.
 */
package com.iqiyi.video.download.filedownload.strategy;

import app.download.task.TaskComparator;
import core.engine.job.api.base.dispatch.contract.AppProxy;

import org.velreren.video.module.download.exbean.DownloadBean;

public interface TaskStrategy<B extends DownloadBean> extends AppProxy<B> {

    void setCallback(TaskComparator<B> callback);

    boolean supportsType(int type);
}
