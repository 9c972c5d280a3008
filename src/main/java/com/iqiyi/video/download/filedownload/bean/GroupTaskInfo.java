package com.iqiyi.video.download.filedownload.bean;

import java.util.List;

import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * The state of a group download: its files, how many are complete, its sizes and the file the last
 * event came from.
 */
public class GroupTaskInfo {
    private String groupName;
    private int taskCount;
    private int completeCount;
    private long completeSize;
    private long totalSize;
    private List<FileDownloadObject> downloadObjects;
    private FileDownloadObject currentObject;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public int getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public List<FileDownloadObject> getDownloadObjects() {
        return downloadObjects;
    }

    public void setDownloadObjects(List<FileDownloadObject> downloadObjects) {
        this.downloadObjects = downloadObjects;
    }

    public FileDownloadObject getCurrentObject() {
        return currentObject;
    }

    public void setCurrentObject(FileDownloadObject currentObject) {
        this.currentObject = currentObject;
    }

    /** Percent of the total size done, 0 while the total is unknown: 30 of 120 bytes gives 25. */
    public int getProgress() {
        return totalSize > 0 ? (int) (completeSize * 100 / totalSize) : 0;
    }

    /** The error code of the file the last event came from. */
    public String getErrorCode() {
        return currentObject == null ? "" : currentObject.getErrorCode();
    }
}
