package com.iqiyi.video.download.filedownload.callback;

import com.iqiyi.video.download.filedownload.bean.GroupTaskInfo;

/**
 * What a caller of GroupTaskDownloader.downloadGroup hears about the group as a whole.
 */
public interface GroupDownloadListener {
    /** A file started or was aborted; the group's current object is that file. */
    void onStatusChanged(GroupTaskInfo info);

    void onDownloading(GroupTaskInfo info);

    /** Every file of the group is complete. */
    void onComplete(GroupTaskInfo info);

    /** A file of the group failed. */
    void onError(GroupTaskInfo info);
}
