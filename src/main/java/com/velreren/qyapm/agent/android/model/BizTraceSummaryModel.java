/*
 * A plain holder of one key's counters: callers update them through the setters, and nothing here
 * keeps them consistent, so successCount plus errorCount need not equal totalCount. Only the key
 * and the five counters are parcelled; the BaseModel fields are rebuilt on each creation.
 */
package com.velreren.qyapm.agent.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The running totals of one business (by key): calls, successes, errors, total and longest time.
 * Kept in MMKV between sends.
 */
public class BizTraceSummaryModel extends BaseModel implements Parcelable {
    /**
     * Empty by default; setKey stores whatever it is given, null included.
     */
    private String key = "";
    private int totalCount;
    private int successCount;
    private int errorCount;
    private long totalTime;
    /**
     * The longest single time seen; how it is updated is left to the caller.
     */
    private long maxTime;

    public BizTraceSummaryModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: key, three counts, then the
     * two times. Changing one side without the other misreads every later field.
     */
    protected BizTraceSummaryModel(Parcel in) {
        key = in.readString();
        totalCount = in.readInt();
        successCount = in.readInt();
        errorCount = in.readInt();
        totalTime = in.readLong();
        maxTime = in.readLong();
    }

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public int getTotalCount() { return totalCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
    public int getSuccessCount() { return successCount; }
    public void setSuccessCount(int successCount) { this.successCount = successCount; }
    public int getErrorCount() { return errorCount; }
    public void setErrorCount(int errorCount) { this.errorCount = errorCount; }
    public long getTotalTime() { return totalTime; }
    public void setTotalTime(long totalTime) { this.totalTime = totalTime; }
    public long getMaxTime() { return maxTime; }
    public void setMaxTime(long maxTime) { this.maxTime = maxTime; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the parcel constructor, field for field.
        dest.writeString(key);
        dest.writeInt(totalCount);
        dest.writeInt(successCount);
        dest.writeInt(errorCount);
        dest.writeLong(totalTime);
        dest.writeLong(maxTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel rebuilds instances through this field, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<BizTraceSummaryModel> CREATOR = new Creator<BizTraceSummaryModel>() {
        @Override
        public BizTraceSummaryModel createFromParcel(Parcel in) {
            return new BizTraceSummaryModel(in);
        }

        @Override
        public BizTraceSummaryModel[] newArray(int size) {
            return new BizTraceSummaryModel[size];
        }
    };
}
