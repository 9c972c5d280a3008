package org.velreren.video.module.download.exbean;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * One file download task: where from (url), where to (filePath, or saveDir + fileName), its
 * settings (DownloadConfig) and its progress. The task is keyed by its id, the url unless one is
 * given. Built with Builder.
 */
public class FileDownloadObject implements Serializable, DownloadBean, DownloadTaskBean {

    private static final long serialVersionUID = 1L;

    public static final int STATUS_WAITING = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_FAILED = 3;
    /** The task's executor is starting it (a paused task is back to waiting). */
    public static final int STATUS_STARTING = 4;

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
        /** How the finished file is checked (FileVerifier: 0 none, 1 MD5, 2 SHA-1, 3 SHA-256) and against what. */
        public int verifyWay = 0;
        public String verifySign;
        public long callbackIntervalMillis = 0L;
        public int taskRetryTimes = 3;
        public String userAgent;
        /** Which downloader runs the task: 0 the universal one, 1 the exclusive one, 2 the serial one. */
        public int taskType = 0;
        /** Whether the caller hears each progress step (onDownloading), not only start and end. */
        public boolean downloadingCallback = true;
        /** Whether the task's notices go to the downloader's own process. */
        public boolean downloaderProcess = false;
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

        public boolean needDownloadingCallback() {
            return downloadingCallback;
        }

        public boolean isDownloaderProcess() {
            return downloaderProcess;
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
            object.mDownloadConfig.supportJumpQueue = support;
            return this;
        }

        public Builder allowedInMobile(boolean allowed) {
            object.mDownloadConfig.allowedInMobile = allowed;
            return this;
        }

        public Builder groupName(String groupName) {
            object.mDownloadConfig.groupName = groupName;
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
    public DownloadConfig mDownloadConfig = new DownloadConfig();
    private int status = STATUS_WAITING;
    public long completeSize;
    /** The total size in bytes, -1 while unknown. */
    public long totalSize = -1;
    public long speed;
    private int pauseReason;
    public String errorCode = "";
    private String errorInfo = "";
    private long downloadStartTime;
    private long downloadTime;
    private int downWay = 8;
    private boolean manual;
    private boolean httpDns;
    private int recomType;
    private long redirectTime;
    private int redirectNum;
    private boolean patch;
    private List<FollowUpBean> followUpBeanList;
    private final HashMap<String, Object> hashMap = new HashMap<>();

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
        return mDownloadConfig;
    }

    public String getGroupName() {
        return mDownloadConfig.groupName;
    }

    public boolean isAllowInMobile() {
        return mDownloadConfig.allowedInMobile;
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
        return totalSize;
    }

    public void setFileSize(long fileSize) {
        this.totalSize = fileSize;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    /** Percent done, 0 while the size is unknown: 512 of 1024 bytes gives 50. */
    public float getDownloadPercent() {
        return totalSize > 0 ? completeSize * 100f / totalSize : 0f;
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

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    /** Average speed in bytes per second over the download time, 0 before any time has passed. */
    public long getAvgSpeed() {
        return downloadTime > 0 ? completeSize * 1000 / downloadTime : 0;
    }

    /** The downloader that runs the task (8: the universal file downloader). */
    public int getDownWay() {
        return downWay;
    }

    public void setDownWay(int downWay) {
        this.downWay = downWay;
    }

    /** Started by the user rather than in the background. */
    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public boolean isHttpDns() {
        return httpDns;
    }

    public void setHttpDns(boolean httpDns) {
        this.httpDns = httpDns;
    }

    public int getRecomType() {
        return recomType;
    }

    public void setRecomType(int recomType) {
        this.recomType = recomType;
    }

    public long getRedirectTime() {
        return redirectTime;
    }

    public void setRedirectTime(long redirectTime) {
        this.redirectTime = redirectTime;
    }

    public int getRedirectNum() {
        return redirectNum;
    }

    public void setRedirectNum(int redirectNum) {
        this.redirectNum = redirectNum;
    }

    /** A patch (delta) download. */
    public boolean isPatch() {
        return patch;
    }

    public void setPatch(boolean patch) {
        this.patch = patch;
    }

    public List<FollowUpBean> getFollowUpBeanList() {
        return followUpBeanList;
    }

    public void setFollowUpBeanList(List<FollowUpBean> followUpBeanList) {
        this.followUpBeanList = followUpBeanList;
    }

    /** The User-Agent the task is downloaded with, null for the device's own. */
    public String getUserAgent() {
        return mDownloadConfig.userAgent;
    }

    /** The file the bytes go to until the download is complete and verified. */
    public String getDownloadingPath() {
        return filePath + ".cdf";
    }

    /** The size the server announced, checked against the bytes written once it is known. */
    public long getContentLength() {
        return totalSize;
    }

    public boolean verifyContentLength() {
        return totalSize > 0;
    }

    public boolean isExclusiveTask() {
        return mDownloadConfig.taskType == 1;
    }

    public boolean isSerialTask() {
        return mDownloadConfig.taskType == 2;
    }

    public int getTaskType() {
        return mDownloadConfig.taskType;
    }

    public boolean isGroupProgress() {
        return mDownloadConfig.groupProgress;
    }

    public boolean deleteIfError() {
        return mDownloadConfig.deleteIfError;
    }

    public boolean forceDownload() {
        return mDownloadConfig.isForceDownload;
    }

    public boolean isForceDownload() {
        return mDownloadConfig.isForceDownload;
    }

    public boolean isForceReplaceTask() {
        return mDownloadConfig.isForceReplaceTask;
    }

    public void setAllowInMobile(boolean allowed) {
        mDownloadConfig.allowedInMobile = allowed;
    }

    public long getCallbackInterval() {
        return mDownloadConfig.callbackIntervalMillis;
    }

    public int getMaxRetryTimes() {
        return mDownloadConfig.maxRetryTimes;
    }

    public long getDelayInMills() {
        return mDownloadConfig.getDelayInMills();
    }

    public void setDelayUntilNs(long delayUntilNs) {
        mDownloadConfig.setDelayUntilNs(delayUntilNs);
    }

    /** Why the task was paused (1: by the user), 0 when it was not. */
    public int getPauseReason() {
        return pauseReason;
    }

    /** The status as a record state: -1 waiting, 0..5 the state of that ordinal. */
    public DownloadStatus getDownloadStatus() {
        return status < 0 || status >= DownloadStatus.WAITING.ordinal()
                ? DownloadStatus.WAITING : DownloadStatus.values()[status];
    }

    /** Takes the progress, status and error of another copy of this task. */
    public void update(FileDownloadObject other) {
        if (other == null || other == this) {
            return;
        }
        status = other.status;
        completeSize = other.completeSize;
        totalSize = other.totalSize;
        speed = other.speed;
        errorCode = other.errorCode;
        errorInfo = other.errorInfo;
        url = other.url;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** Extra values reported with the task, e.g. the error context. */
    public void putHashMap(String key, Object value) {
        hashMap.put(key, value);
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
                + ", " + completeSize + "/" + totalSize + "}";
    }
}
