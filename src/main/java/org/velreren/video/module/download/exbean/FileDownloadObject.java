package org.velreren.video.module.download.exbean;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

/**
 * One file download task: where from (url), where to (filePath, or saveDir + fileName), its
 * settings (DownloadConfig) and its progress. The task is keyed by its id, the url unless one is
 * given. Built with Builder.
 */
public class FileDownloadObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int STATUS_WAITING = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_PAUSED = 4;

    /** The settings of one task; the cube download object has the same set. */
    public static class DownloadConfig implements Serializable {
        private static final long serialVersionUID = 1L;

        public int type = 0;
        public String groupName = "defaultGroup";
        public int groupPriority = 0;
        public int priority = 0;
        public int maxRetryTimes = -1;
        public boolean allowedInMobile = false;
        public boolean supportJumpQueue = false;
        public boolean isForceDownload = false;
        public boolean isForceReplaceTask = false;
        public boolean deleteIfError = false;
        public boolean putbackWhenError = false;
        public boolean groupProgress = false;
        public boolean needVerify = false;
        public boolean supportDB = false;
        public boolean supportUnzip = false;
        public long callbackIntervalMillis = 0L;
        public int taskRetryTimes = 3;
        public String userAgent;
        private long delayInMills;
        private long delayUntilNs;

        public void setTaskRetryTimes(int times) {
            taskRetryTimes = times;
        }

        public long getDelayInMills() {
            return delayInMills;
        }

        public long getDelayUntilNs() {
            return delayUntilNs;
        }

        public void setDelayUntilNs(long delayUntilNs) {
            this.delayUntilNs = delayUntilNs;
        }
    }

    public static class Builder {
        private final FileDownloadObject object = new FileDownloadObject();

        public Builder url(String url) {
            object.url = url;
            return this;
        }

        public Builder fileName(String fileName) {
            object.fileName = fileName;
            return this;
        }

        public Builder filePath(String filePath) {
            object.filePath = filePath;
            return this;
        }

        public Builder bizType(int bizType) {
            object.bizType = bizType;
            return this;
        }

        public Builder supportJumpQueue(boolean support) {
            object.config.supportJumpQueue = support;
            return this;
        }

        public Builder allowedInMobile(boolean allowed) {
            object.config.allowedInMobile = allowed;
            return this;
        }

        public Builder groupName(String groupName) {
            object.config.groupName = groupName;
            return this;
        }

        public FileDownloadObject build() {
            return object;
        }
    }

    private String id;
    private String url;
    private String fileName;
    private String filePath;
    private int bizType;
    private DownloadConfig config = new DownloadConfig();
    private int status = STATUS_WAITING;
    private long completeSize;
    private long fileSize = -1;
    private long speed;
    private String errorCode = "";
    private String errorInfo = "";
    private long downloadStartTime;

    public String getId() {
        return TextUtils.isEmpty(id) ? url : id;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadUrl() {
        return url;
    }

    public void setDownloadUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    /** The file the download is written to: filePath, else fileName in the cache dir set by fixDownloadPath. */
    public String getDownloadPath() {
        return filePath;
    }

    public void setDownloadPath(String path) {
        this.filePath = path;
    }

    public String getSaveDir() {
        return filePath == null ? null : new File(filePath).getParent();
    }

    public int getBizType() {
        return bizType;
    }

    public DownloadConfig getDownloadConfig() {
        return config;
    }

    public String getGroupName() {
        return config.groupName;
    }

    public boolean isAllowInMobile() {
        return config.allowedInMobile;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }

    /** The total size in bytes, -1 while unknown. */
    public long getFileSzie() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    /** Percent done, 0 while the size is unknown: 512 of 1024 bytes gives 50. */
    public float getDownloadPercent() {
        return fileSize > 0 ? completeSize * 100f / fileSize : 0f;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public long getDownloadStartTime() {
        return downloadStartTime;
    }

    public void setDownloadStartTime(long downloadStartTime) {
        this.downloadStartTime = downloadStartTime;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileDownloadObject && TextUtils.equals(getId(), ((FileDownloadObject) o).getId());
    }

    @Override
    public int hashCode() {
        return getId() == null ? 0 : getId().hashCode();
    }

    @Override
    public String toString() {
        return "FileDownloadObject{id=" + getId() + ", path=" + filePath + ", status=" + status
                + ", " + completeSize + "/" + fileSize + "}";
    }
}
