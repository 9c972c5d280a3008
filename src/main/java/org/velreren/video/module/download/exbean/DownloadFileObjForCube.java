/*
 * Describes a single download task: its source URL, target directory and file name, its live
 * progress and error state, and a nested DownloadConfig that holds scheduling and retry options.
 * Every constructor fills the fields, derives a non-empty id with ensureFid and then snapshots the
 * config into a ScheduleBean. Getters for priority, group priority, retry count and callback
 * interval clamp the raw config values into fixed ranges. The config is created lazily through
 * getDownloadConfig, so most accessors work even when no config was supplied. The object can be
 * carried across processes as a Parcel or through Java serialization.
 */
package org.velreren.video.module.download.exbean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velreren.baselib.utils.HashUtils;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

public class DownloadFileObjForCube implements Parcelable, DownloadCube, Serializable {

    // 最大可设置的重试任务次数
    private static final int MAX_TASK_RETRY_TIMES = 10;
    // 默认重试次数
    private static final int DEFAULT_TASK_RETRY_COUNT = 3;

    private String url;
    private String fileDir;
    private String fileName;
    private String fid;
    private String biz;
    /**
     * Zero or negative means unknown, and setCompleteSize then reports 0 progress instead of
     * dividing.
     */
    private long fileSize = 0L;

    /**
     * Percentage from 0 to 100, recomputed only by setCompleteSize, not by setFileSize.
     */
    private float progress;
    private long speed;
    /**
     * Raw status code as passed to setStatus; status holds the matching enum value.
     */
    private int taskStatus;
    private DownloadStatus status;
    private int mNeedDel;
    private String errorCode;
    private String errorInfo;
    private int pauseReason;

    /**
     * Snapshot of the mobile-network flag and both priorities, built once in the constructors and
     * not updated when the config changes later.
     */
    private ScheduleBean scheduleBean;

    private HashMap<String,String> kvMapForCube;
    //下载配置
    public DownloadConfig mDownloadConfig;
    /**
     * Stays at -1 until the first setCompleteSize call, which getAvgSpeed and the parcel both
     * carry as is.
     */
    public long completeSize = -1;

    private long downloadStartTime;//任务开始下载时间
    private long downloadTime;//任务下载总时间

    /**
     * Uses Object.clone, which gives a shallow copy, so the clone shares mDownloadConfig,
     * scheduleBean and kvMapForCube with the original. If cloning is refused, the same instance is
     * returned, so callers may get an alias rather than a copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        DownloadFileObjForCube download = null;
        try {
            download = (DownloadFileObjForCube) super.clone();
        } catch (CloneNotSupportedException e) {
            download = this;
        }
        return download;
    }

    /**
     * Holds the values that the private constructor copies field by field; fid may be left empty,
     * and ensureFid then derives one.
     */
    public static class CubeParams{

        private String url;
        private String fid;
        private String biz;
        private String fileName;
        private String fileDir;
        private long fileSize;
        private HashMap<String,String> kvMapForCube;
        private DownloadConfig downloadConfig;

    }

    /**
     * Task options shared by reference with every clone of the task; callers change it either
     * through the public fields or through setters. It is serialized as a whole when the task is
     * parceled.
     */
    public static class DownloadConfig implements Serializable {

        private static final long serialVersionUID = 6878404786225862323L;

        /**
         * 任务类型
         */
        public int type = 0;
        /**
         * 任务下载的方式
         */
        public int downloadWay = 8;
        /**
         * 分组名称
         */
        public String groupName = "defaultGroup";
        /**
         * 任务分组的优先级
         */
        public int groupPriority = 0;
        /**
         * Raw task priority; getPrority clamps it to the MIN_PRIORITY..MAX_PRIORITY range.
         */
        public int priority = 0;
        /**
         * 单独对一个任务设置重试次数
         */
        public int maxRetryTimes = -1;

        public static final int MAX_PRIORITY = 10;
        public static final int MIN_PRIORITY = 0;

        /**
         * 任务是否能在流量网络下
         */
        public boolean allowedInMobile = false;
        /**
         * 是否添加下载任务的时候直接下载，而不是在队列里面排队
         */
        public boolean supportJumpQueue = false;
        /**
         * 是否强制下载
         */
        public boolean isForceDownload = false;
        /**
         * 回调的时间间隔，未设置时为 1000，最小 100
         */
        public long callbackIntervalMillis = 0L;
        /**
         * 默认值：false
         */
        private boolean groupProgress = false;

        /**
         * 错误的时候做删除处理
         */
        private boolean deleteIfError = false;
        /**
         * 是否强制替换已有任务
         */
        private boolean isForceReplaceTask = false;

        /**
         * 任务失败时的自动重试次数
         * 默认值：3
         */
        private int taskRetryTimes = 3;

        /**
         * 功能:任务失败时，是否放回队列
         * 默认值：false
         */
        private boolean putbackWhenError = false;

        private String userAgent;

        public DownloadConfig(int type) {
            this.type = type;
        }

        public DownloadConfig() {
        }

        public int getTaskRetryTimes() {
            return taskRetryTimes;
        }

        public boolean isAllowedInMobile() {
            return allowedInMobile;
        }

        public boolean isDeleteIfError() {
            return deleteIfError;
        }

        public boolean isGroupProgress() {
            return groupProgress;
        }

        public boolean isPutbackWhenError() {
            return putbackWhenError;
        }

        public String getUserAgent() {
            return userAgent;
        }

        public void setAllowedInMobile(boolean allowedInMobile) {
            this.allowedInMobile = allowedInMobile;
        }

        public void setDeleteIfError(boolean deleteIfError) {
            this.deleteIfError = deleteIfError;
        }

        public void setGroupProgress(boolean groupProgress) {
            this.groupProgress = groupProgress;
        }

        public void setPutbackWhenError(boolean putbackWhenError) {
            this.putbackWhenError = putbackWhenError;
        }

        public void setTaskRetryTimes(int taskRetryTimes) {
            this.taskRetryTimes = taskRetryTimes;
        }

        public void setUserAgent(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public String toString() {
            return "DownloadConfig{" +
                    "type=" + type +
                    ", priority=" + priority +
                    ", allowedInMobile=" + allowedInMobile +
                    '}';
        }
    }

    /**
     * Creates its own default config before ensureFid and buildScheduleBean, because
     * buildScheduleBean reads the config and ensureFid reads fileName.
     */
    public DownloadFileObjForCube(String url, String fileName, String fileDir) {
        this.url = url;
        this.fileName = fileName;
        this.fileDir = fileDir;
        mDownloadConfig = new DownloadConfig();
        ensureFid();
        buildScheduleBean();
    }

    /**
     * With no file name, ensureFid falls back to the URL hash, and getDownloadPath yields "null"
     * segments until setSaveDir and setFileName are called.
     */
    public DownloadFileObjForCube(String url) {
        this.url = url;
        mDownloadConfig = new DownloadConfig();
        ensureFid();
        buildScheduleBean();
    }


    /**
     * builder.downloadConfig may be null; buildScheduleBean still works because each getter it
     * calls creates a default config on demand.
     */
    private DownloadFileObjForCube(CubeParams builder) {

        this.url = builder.url;
        this.fid = builder.fid;
        this.biz = builder.biz;
        this.fileName = builder.fileName;
        this.fileDir = builder.fileDir;
        this.fileSize = builder.fileSize;
        this.mDownloadConfig = builder.downloadConfig;
        this.kvMapForCube = builder.kvMapForCube;

        ensureFid();
        buildScheduleBean();

    }

    /**
     * Reads the clamped priorities, so a configured groupPriority of 15 is stored here as 10.
     */
    private void buildScheduleBean() {
        scheduleBean = new ScheduleBean();
        scheduleBean.allowDownloadInMobile = isAllowInMobile();
        scheduleBean.groupPriority = getGroupPriority();
        scheduleBean.prority = getPrority();
    }

    /**
     * A provided fid is kept; otherwise the file name with every underscore turned into 'z' is
     * used, e.g. "clip_01.mp4" becomes "clipz01.mp4"; if that is still empty, the URL hash is
     * used.
     */
    private void ensureFid() {
        if (TextUtils.isEmpty(fid)) {
            if (!TextUtils.isEmpty(fileName)) {
                fid = fileName.replace('_', 'z');
            }
        }
        if (TextUtils.isEmpty(fid)) {
            fid = HashUtils.hash(url);
        }
    }

    @Override
    public String toString() {
        return "DownloadFileObjForCube{" +
                "url='" + url + '\'' +
                ", fileDir='" + fileDir + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fid='" + fid + '\'' +
                ", biz='" + biz + '\'' +
                ", fileSize=" + fileSize +
                ", progress=" + progress +
                ", speed=" + speed +
                ", taskStatus=" + taskStatus +
                ", status=" + status +
                ", mNeedDel=" + mNeedDel +
                ", errorCode='" + errorCode + '\'' +
                ", errorInfo='" + errorInfo + '\'' +
                ", pauseReason=" + pauseReason +
                ", mDownloadConfig=" + mDownloadConfig +
                ", completeSize=" + completeSize +
                ", downloadStartTime=" + downloadStartTime +
                ", downloadTime=" + downloadTime +
                '}';
    }

    public boolean deleteIfError() {
        return getDownloadConfig().deleteIfError;
    }

    public boolean forceDownload() {
        return getDownloadConfig().isForceDownload;
    }

    public String getBiz() {
        return biz;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    /**
     * Lazy creation means callers never see a null config, but a config created here is not
     * reflected in scheduleBean.
     */
    public DownloadConfig getDownloadConfig() {
        if (mDownloadConfig == null) {
            mDownloadConfig = new DownloadConfig();
        }
        return mDownloadConfig;
    }

    /**
     * Plain string concatenation, so a null directory or name appears as the text "null" in the
     * path.
     */
    @Override
    public String getDownloadPath() {
        return fileDir + File.separator + fileName;
    }

    public long getDownloadStartTime() {
        return downloadStartTime;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    @Override
    public String getDownloadUrl() {
        return url;
    }

    /**
     * Returns the same path as getDownloadPath; no separate temporary file name is used.
     */
    @Override
    public String getDownloadingPath() {
        return fileDir + File.separator + fileName;
    }

    @Override
    public int getDownWay() {
        return 8;
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorInfo() {
        return errorInfo;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    /**
     * Delegates to getFileSize so both interface methods stay consistent.
     */
    @Override
    public long getFileSzie() {
        return getFileSize();
    }

    @Override
    public String getGroupName() {
        return getDownloadConfig().groupName;
    }

    /**
     * Clamps into 0..10, e.g. -2 gives 0 and 15 gives 10; the stored config value is left
     * untouched.
     */
    @Override
    public int getGroupPriority() {
        int prority = getDownloadConfig().groupPriority;
        if (prority < DownloadConfig.MIN_PRIORITY) {
            prority = DownloadConfig.MIN_PRIORITY;
        } else if (prority > DownloadConfig.MAX_PRIORITY) {
            prority = DownloadConfig.MAX_PRIORITY;
        }
        return prority;
    }

    @Override
    public String getId() {
        return fid;
    }

    public HashMap<String, String> getKvMapForCube() {
        return kvMapForCube;
    }

    @Override
    public int getMaxRetryTimes() {
        return getDownloadConfig().maxRetryTimes;
    }

    @Override
    public int getNeeddel() {
        return this.mNeedDel;
    }

    @Override
    public int getPauseReason() {
        return pauseReason;
    }

    @Override
    public float getProgress() {
        return progress;
    }

    /**
     * Same clamping as getGroupPriority, applied to the task priority.
     */
    @Override
    public int getPrority() {
        int prority = getDownloadConfig().priority;
        if (prority < DownloadConfig.MIN_PRIORITY) {
            prority = DownloadConfig.MIN_PRIORITY;
        } else if (prority > DownloadConfig.MAX_PRIORITY) {
            prority = DownloadConfig.MAX_PRIORITY;
        }
        return prority;
    }

    @Override
    public String getSaveDir() {
        return fileDir;
    }

    public ScheduleBean getScheduleBean() {
        return scheduleBean;
    }

    @Override
    public long getSpeed() {
        return speed;
    }

    @Override
    public int getStatus() {
        return taskStatus;
    }

    /**
     * Reports the remaining retries clamped to 0..10: a stored 3 gives 3, 12 gives 10, and -1
     * gives 0.
     */
    @Override
    public int getTaskRetryTimes() {
        int times = getDownloadConfig().taskRetryTimes;
        if (times >= MAX_TASK_RETRY_TIMES) {
            times = MAX_TASK_RETRY_TIMES;
        } else if (times <= 0) {
            times = 0;
        }
        return times;
    }

    @Override
    public int getType() {
        return 3;
    }

    public String getUserAgent() {
        return getDownloadConfig().userAgent;
    }

    /**
     * Based on fid alone, so two tasks with the same file name or URL-derived id hash alike; fid
     * is non-empty after the constructors but comes straight from the parcel otherwise.
     */
    @Override
    public int hashCode() {
        return fid.hashCode();
    }

    @Override
    public boolean isAllowInMobile() {
        return getDownloadConfig().allowedInMobile;
    }

    @Override
    public boolean isForceDownload() {
        return getDownloadConfig().isForceDownload;
    }

    @Override
    public boolean isForceReplaceTask() {
        return getDownloadConfig().isForceReplaceTask;
    }

    @Override
    public boolean isGroupProgress() {
        return getDownloadConfig().groupProgress;
    }

    /**
     * Decrements the raw stored value only while it is positive, so the count never goes below
     * zero; a stored 12 becomes 11 but is still reported as 10.
     */
    @Override
    public void minusTaskRetryTimes() {
        int times = getDownloadConfig().taskRetryTimes;
        if (times > 0) {
            getDownloadConfig().setTaskRetryTimes(times - 1);
        }
    }

    @Override
    public boolean putbackWhenError() {
        return getDownloadConfig().putbackWhenError;
    }

    /**
     * Progress is completeSize over fileSize times 100; with fileSize 200 and completeSize 50 this
     * gives 25.0. The division is done in double to avoid integer truncation.
     */
    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
        if (this.fileSize <= 0L) {
            progress = 0.00f;
        } else {
            double p1 = completeSize;
            double p2 = this.fileSize;
            progress = (float) (p1 / p2) * 100.00f;
        }
    }

    public void setDownloadStartTime(long downloadStartTime) {
        this.downloadStartTime = downloadStartTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public void setDownloadUrl(String url) {
        this.url = url;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public void setGroupName(String name) {
        getDownloadConfig().groupName = name;
    }

    public void setNeedDel(int mNeedDel) {
        this.mNeedDel = mNeedDel;
    }

    public void setPauseReason(int pauseReason) {
        this.pauseReason = pauseReason;
    }

    @Override
    public void setSaveDir(String saveDir) {
        this.fileDir  = saveDir;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    /**
     * Any code outside the listed cases still updates taskStatus but leaves the enum at its
     * previous value.
     */
    public void setStatus(int status) {
        this.taskStatus = status;
        switch (status) {
            case 0:
                this.status = DownloadStatus.DEFAULT;
                break;
            case -1:
                this.status = DownloadStatus.WAITING;
                break;
            case 4:
                this.status = DownloadStatus.STARTING;
                break;
            case 1:
                this.status = DownloadStatus.DOWNLOADING;
                break;
            case 5:
                this.status = DownloadStatus.PAUSING;
                break;
            case 2:
                this.status = DownloadStatus.FINISHED;
                break;
            case 3:
                this.status = DownloadStatus.FAILED;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean autoNextTaskWhenError() {
        return false;
    }

    @Override
    public boolean recoverToDoStatus() {
        return true;
    }

    @Override
    public boolean isNeedForeground() {
        return true;
    }

    /**
     * Normalizes and stores the interval in the config on each call, so 0 becomes 1000, 40 becomes
     * 100, and 250 stays 250.
     */
    public long getCallbackInterval() {
        if (getDownloadConfig().callbackIntervalMillis == 0L) {
            getDownloadConfig().callbackIntervalMillis = 1000L;
        } else if (getDownloadConfig().callbackIntervalMillis < 100L) {
            getDownloadConfig().callbackIntervalMillis = 100L;
        }
        return getDownloadConfig().callbackIntervalMillis;
    }

    /**
     * Integer division of completeSize by downloadTime, e.g. 5000 over 10 gives 500; a zero time
     * returns 0 instead of dividing.
     */
    public long getAvgSpeed() {
        return downloadTime == 0 ?  0 : completeSize / downloadTime;
    }

    /**
     * Copies only the mobile flag, both priorities and the group name; retry, callback and other
     * options keep their current values. The target config is read directly from the field, not
     * through getDownloadConfig.
     */
    public void updateDownloadConfig(DownloadFileObjForCube updateData){
        mDownloadConfig.allowedInMobile = updateData.getDownloadConfig().allowedInMobile;
        mDownloadConfig.priority = updateData.getDownloadConfig().priority;
        mDownloadConfig.groupPriority = updateData.getDownloadConfig().groupPriority;
        mDownloadConfig.groupName = updateData.getDownloadConfig().groupName;
    }

    private static final long serialVersionUID = 304965322929688493L;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor field by field; the status enum is not written
     * and is rebuilt only when setStatus is called.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.fileDir);
        dest.writeString(this.fileName);
        dest.writeString(this.fid);
        dest.writeString(this.biz);
        dest.writeLong(this.fileSize);
        dest.writeFloat(this.progress);
        dest.writeLong(this.speed);
        dest.writeInt(this.taskStatus);
        dest.writeInt(this.mNeedDel);
        dest.writeString(this.errorCode);
        dest.writeString(this.errorInfo);
        dest.writeInt(this.pauseReason);
        dest.writeLong(this.completeSize);
        dest.writeLong(this.downloadStartTime);
        dest.writeLong(this.downloadTime);
        dest.writeSerializable(this.scheduleBean);
        dest.writeSerializable(this.mDownloadConfig);
        dest.writeMap(this.kvMapForCube);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. It skips ensureFid and
     * buildScheduleBean, so fid and scheduleBean come from the parcel as written.
     */
    protected DownloadFileObjForCube(Parcel in) {
        this.url = in.readString();
        this.fileDir = in.readString();
        this.fileName = in.readString();
        this.fid = in.readString();
        this.biz = in.readString();
        this.fileSize = in.readLong();
        this.progress = in.readFloat();
        this.speed = in.readLong();
        this.taskStatus = in.readInt();
        this.mNeedDel = in.readInt();
        this.errorCode = in.readString();
        this.errorInfo = in.readString();
        this.pauseReason = in.readInt();
        this.completeSize = in.readLong();
        this.downloadStartTime = in.readLong();
        this.downloadTime = in.readLong();
        this.scheduleBean = (ScheduleBean) in.readSerializable();
        this.mDownloadConfig = (DownloadConfig) in.readSerializable();
        // The map is read with the class loader of HashMap, which is enough for the String keys
        // and values the field declares.
        this.kvMapForCube = in.readHashMap(HashMap.class.getClassLoader());
    }

    /**
     * Required by Parcelable; unmarshals through the protected Parcel constructor.
     */
    public static final Creator<DownloadFileObjForCube> CREATOR = new Creator<DownloadFileObjForCube>() {
        @Override
        public DownloadFileObjForCube createFromParcel(Parcel source) {
            return new DownloadFileObjForCube(source);
        }

        @Override
        public DownloadFileObjForCube[] newArray(int size) {
            return new DownloadFileObjForCube[size];
        }
    };

}
