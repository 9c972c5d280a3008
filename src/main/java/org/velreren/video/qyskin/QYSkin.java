/*
 * Holds one skin's download and validity data: id, local path, download URL, checksum string,
 * start and end times, theme flag and free or VIP status. The constructor sets the id, path, URL
 * and theme flag, and setters fill in the rest. Free status has two sources. The string mFreeType
 * wins whenever it is non-null. The boolean mIsFree counts only while mFreeType is null.
 */
package org.velreren.video.qyskin;

import androidx.annotation.Keep;

@Keep
public class QYSkin {
    private String mSkinPath;
    private String mSkinId;
    private String mSkinCrc;
    private String mDownloadUrl;
    /**
     * Start and end times stay -1 until their setters run, so -1 means the time was never set.
     */
    private long mStartTime = -1;
    private long mEndTime = -1;
    private boolean mIsFree;
    private boolean mIsTheme = false;
    private String mFreeType;

    public QYSkin(String skinId, String skinPath, String downloadUrl, boolean isTheme) {
        mSkinId = skinId;
        mSkinPath = skinPath;
        mDownloadUrl = downloadUrl;
        mIsTheme = isTheme;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public String getFreeType() {
        return mFreeType;
    }

    public String getSkinCrc() {
        return mSkinCrc;
    }

    public String getSkinId() {
        return mSkinId;
    }

    public String getSkinPath() {
        return mSkinPath;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public boolean isFree() {
        // A non-null mFreeType decides alone, with "0" meaning free, so setFree stops mattering
        // once setFreeType is given a non-null value.
        if (mFreeType != null) {
            return "0".equals(mFreeType);
        }
        return mIsFree;
    }

    public boolean isTheme() {
        return mIsTheme;
    }

    public boolean isVipSkin() {
        // With mFreeType "2", both isFree and isVipSkin return false. With it null, the two are
        // exact complements of mIsFree.
        if (mFreeType != null) {
            return "1".equals(mFreeType);
        }
        return !mIsFree;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public void setFree(boolean free) {
        mIsFree = free;
    }

    public void setFreeType(String freeType) {
        mFreeType = freeType;
    }

    public void setSkinCrc(String skinCrc) {
        mSkinCrc = skinCrc;
    }

    public void setSkinPath(String skinPath) {
        mSkinPath = skinPath;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public void setTheme(boolean theme) {
        mIsTheme = theme;
    }

    @Override
    public String toString() {
        // mFreeType is not printed, so the printed mIsFree can disagree with what isFree returns.
        return "QYSkin{" +
                "mSkinId='" + mSkinId + '\'' +
                ", mSkinPath='" + mSkinPath + '\'' +
                ", mSkinCrc='" + mSkinCrc + '\'' +
                ", mDownloadUrl='" + mDownloadUrl + '\'' +
                ", mStartTime=" + mStartTime +
                ", mEndTime=" + mEndTime +
                ", mIsFree=" + mIsFree +
                ", mIsTheme=" + mIsTheme +
                '}';
    }
}
