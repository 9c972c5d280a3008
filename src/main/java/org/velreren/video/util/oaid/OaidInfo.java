/*
 * Holds one fetched set of advertising ids, together with when they were fetched and under which
 * app version name, so the caller can decide whether to fetch again. The seven fields travel both
 * through JSON (the JSON constructor and toString) and across processes (writeToParcel, the Parcel
 * constructor and CREATOR), and the parcel order must be the same in both directions. isValid and
 * isExpired judge a cached record, and update merges a newer fetch into it.
 */
package org.velreren.video.util.oaid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The advertising ids of the device (OAID, VAID, AAID) as last fetched, with when and by which
 * app version; stored as JSON and handed between processes as a Parcelable.
 */
public class OaidInfo implements Parcelable {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long EXPIRE_MILLIS = 24L * 60 * 60 * 1000;

    public boolean support;
    public String oaid = "";
    public String vaid = "";
    public String aaid = "";
    public long timestamp;
    public String appVersion = "";
    public int initCode;

    public OaidInfo() {
    }

    /**
     * Missing keys fall back to false, "" and 0, so a record read from empty JSON has timestamp 0
     * and is not valid.
     */
    public OaidInfo(JSONObject json) {
        support = json.optBoolean("support");
        oaid = json.optString("oaid");
        vaid = json.optString("vaid");
        aaid = json.optString("aaid");
        timestamp = json.optLong("timestamp");
        appVersion = json.optString("appVersion");
        initCode = json.optInt("initCode");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: support as an int, the three
     * ids, timestamp, appVersion, then initCode.
     */
    protected OaidInfo(Parcel in) {
        support = in.readInt() != 0;
        oaid = in.readString();
        vaid = in.readString();
        aaid = in.readString();
        timestamp = in.readLong();
        appVersion = in.readString();
        initCode = in.readInt();
    }

    /** A record with a time is valid (an empty OAID counts: the device has none). */
    public boolean isValid() {
        return timestamp > 0;
    }

    /** Old after a day, or once the app's version changed. */
    public boolean isExpired(Context context) {
        // With timestamp 0 the difference equals the current time, far above a day, so a record
        // that was never filled also counts as expired.
        return System.currentTimeMillis() - timestamp > EXPIRE_MILLIS
                || !TextUtils.equals(appVersion, getAppVersion(context));
    }

    /** Takes the other record's non-empty ids and its time. */
    public void update(OaidInfo other) {
        if (other == null) {
            return;
        }
        // support and initCode are always copied over, but an empty id keeps the old value; for
        // example, an old oaid "a" merged with a new empty oaid stays "a".
        support = other.support;
        if (!TextUtils.isEmpty(other.oaid)) {
            oaid = other.oaid;
        }
        if (!TextUtils.isEmpty(other.vaid)) {
            vaid = other.vaid;
        }
        if (!TextUtils.isEmpty(other.aaid)) {
            aaid = other.aaid;
        }
        if (other.timestamp > 0) {
            timestamp = other.timestamp;
        }
        if (!TextUtils.isEmpty(other.appVersion)) {
            appVersion = other.appVersion;
        }
        initCode = other.initCode;
    }

    public static String getAppVersion(Context context) {
        if (context == null) {
            return "";
        }
        try {
            // A null versionName and a failed lookup both give "", which compares equal in
            // isExpired to a record saved with an empty appVersion.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("support", support);
            json.put("oaid", oaid);
            json.put("vaid", vaid);
            json.put("aaid", aaid);
            json.put("timestamp", timestamp);
            json.put("appVersion", appVersion);
            json.put("initCode", initCode);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(support ? 1 : 0);
        dest.writeString(oaid);
        dest.writeString(vaid);
        dest.writeString(aaid);
        dest.writeLong(timestamp);
        dest.writeString(appVersion);
        dest.writeInt(initCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OaidInfo> CREATOR = new Creator<OaidInfo>() {
        @Override
        public OaidInfo createFromParcel(Parcel in) {
            return new OaidInfo(in);
        }

        @Override
        public OaidInfo[] newArray(int size) {
            return new OaidInfo[size];
        }
    };
}
