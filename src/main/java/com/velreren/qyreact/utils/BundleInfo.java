package com.velreren.qyreact.utils;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * A bundle's head info: the JSON file "index.android.headinfo" beside a downloaded
 * index.android.js (asset bundles: "<name>.headinfo" in assets), with its version and split flag.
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
                in = context.getAssets().open(bundle.substring(9) + ".headinfo");
            } else {
                String path = bundle.startsWith("file://") ? bundle.substring(7)
                        : BundleManager.getInstance(context).getIndexPath(bundle, context);
                File file = new File(new File(path).getParentFile(), "index.android.headinfo");
                if (!file.exists()) {
                    return null;
                }
                in = new FileInputStream(file);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            BundleInfo info = new BundleInfo();
            info.version = json.optLong("version");
            info.split = json.optInt("split");
            return info;
        } catch (Exception e) {
            RnLogger.error("load bundle info fail:", bundle);
            return null;
        }
    }
}
