package com.velreren.qyreact.utils;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A bundle's head info, its version and split flag: from the file "index.android.headinfo" beside
 * a downloaded index.android.js, else from the head of the bundle itself.
 */
public class BundleInfo implements Parcelable {
    public static final Parcelable.Creator<BundleInfo> CREATOR = new Parcelable.Creator<BundleInfo>() {
        @Override
        public BundleInfo createFromParcel(Parcel source) {
            BundleInfo info = new BundleInfo();
            info.version = source.readLong();
            info.split = source.readInt();
            return info;
        }

        @Override
        public BundleInfo[] newArray(int size) {
            return new BundleInfo[size];
        }
    };

    private long version;
    private int split;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(version);
        dest.writeInt(split);
    }

    public long getVersion() {
        return version;
    }

    public int getSplit() {
        return split;
    }

    /**
     * @param bundle "file://.../index.android.js", "assets://<name>" or a biz id
     * @return null when the bundle has no readable head info
     */
    public static BundleInfo loadBundleInfo(Context context, String bundle) {
        if (context == null || TextUtils.isEmpty(bundle)) {
            return null;
        }
        try {
            InputStream in;
            if (bundle.startsWith("assets://")) {
                in = context.getAssets().open(bundle.substring(9));
            } else {
                File file = new File(bundle.startsWith("file://") ? bundle.substring(7)
                        : BundleManager.getInstance(context).getIndexPath(bundle, context));
                File headInfo = new File(file.getParentFile(), "index.android.headinfo");
                in = new FileInputStream(headInfo.exists() ? headInfo : file);
            }
            byte[] head = new byte[256];
            int length;
            try {
                length = Math.max(in.read(head), 0);
            } finally {
                in.close();
            }
            return parse(new String(head, 0, length, "UTF-8"));
        } catch (Exception e) {
            RnLogger.error("load bundle info fail:", bundle);
            return null;
        }
    }

    /**
     * Reads "__BUNDLE_SPLITED__=1;__BUNDLE_VERSION__=123;" (as RnBundleManager writes it, in a
     * head-info file or at the head of a bundle); null when the version marker is missing.
     */
    static BundleInfo parse(String head) {
        Matcher version = Pattern.compile("__BUNDLE_VERSION__=(\\d+)").matcher(head);
        if (!version.find()) {
            return null;
        }
        Matcher split = Pattern.compile("__BUNDLE_SPLITED__=(\\d+)").matcher(head);
        BundleInfo info = new BundleInfo();
        info.version = Long.parseLong(version.group(1));
        info.split = split.find() ? Integer.parseInt(split.group(1)) : 0;
        return info;
    }
}
