/*
 * Keeps one record as JSON text and rebuilds a JSONObject from it on demand. Only that text is
 * parcelled; the inherited BaseModel fields are recomputed whenever an instance is created.
 */
package com.velreren.qyapm.agent.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One business trace record (its fields as JSON), kept in MMKV until it is sent.
 */
public class BizTraceModel extends BaseModel implements Parcelable {
    private final String data;

    public BizTraceModel(JSONObject data) {
        // The JSON is copied to text here, so later changes to the passed object aren't seen; a
        // null object is stored as an empty JSON object.
        this.data = data == null ? "{}" : data.toString();
    }

    protected BizTraceModel(Parcel in) {
        // Reads the one string that writeToParcel writes; the implicit super constructor fills the
        // BaseModel fields afresh.
        this.data = in.readString();
    }

    public JSONObject getExtJson() {
        try {
            // A new object is parsed on each call; text that isn't valid JSON gives null.
            return new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The record's size in characters, for batching the sends. */
    public long getDataSize() {
        return data.length();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BizTraceModel> CREATOR = new Creator<BizTraceModel>() {
        @Override
        public BizTraceModel createFromParcel(Parcel in) {
            return new BizTraceModel(in);
        }

        @Override
        public BizTraceModel[] newArray(int size) {
            return new BizTraceModel[size];
        }
    };
}
