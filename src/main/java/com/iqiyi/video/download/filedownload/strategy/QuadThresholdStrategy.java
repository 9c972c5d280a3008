/*
 * Task strategy with a fixed cap of four running tasks: it reports busy at four or more, and ready
 * to start only when enabled and at least four are running.
 */
package com.iqiyi.video.download.filedownload.strategy;

import org.velreren.video.module.download.exbean.DownloadBean;

public class QuadThresholdStrategy<B extends DownloadBean> extends AbstractTaskStrategy {

    @Override
    public boolean isReadyToStart() {
        return runningTasks != null && runningTasks.size() >= 4 && enabled;
    }

    @Override
    public boolean isIdle() {
        return runningTasks.size() == 0;
    }

    @Override
    public boolean isBusy() {
        return runningTasks.size() >= 4;
    }
}
