/*
 * Base file downloader fixed to an UnlimitedStrategy and the given database config, named
 * "SerialFileDownloader" through getName; all other behaviour comes from BaseFileDownloader.
 */
package com.iqiyi.video.download.filedownload.engine.impl;

import android.content.Context;

import com.iqiyi.video.download.filedownload.downloader.base.BaseFileDownloader;
import com.iqiyi.video.download.filedownload.strategy.UnlimitedStrategy;
import com.iqiyi.video.download.recom.db.config.RecomDbConfig;

public class SerialFileDownloader extends BaseFileDownloader {

    public SerialFileDownloader(Context context,  RecomDbConfig config) {
        super(context, new UnlimitedStrategy<>(),config);
    }

    @Override
    public String getName() {
        return "SerialFileDownloader";
    }
}
