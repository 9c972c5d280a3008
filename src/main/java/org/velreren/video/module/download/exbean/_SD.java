/*
 * Serializable holder of a video's download details, mostly public fields set directly by callers.
 * Supported DRM versions are kept as a private bitmask built by DrmVersionFlags, and identity for
 * equals and hashCode rests only on aid and order.
 */
package org.velreren.video.module.download.exbean;

import java.io.Serializable;

/**
 * 下载相关的视频信息
 */
public class _SD implements Serializable {

    public int t_pano;
    public int t_3d = 1;
    public int video_type;
    public boolean is3DSource;
    public boolean supportStar;
    public String cf;
    public String tvid;
    public String aid;
    public String cid;
    public int order;
    public String title;
    public String imgurl;
    public String year;
    public String variety_last_id;
    public String clm;
    public String ct;
    public String rates;
    public String lid;
    public String exJson;
    public String plistId;
    public int unlock;
    public int reserveType;
    public boolean isDubi;
    public boolean isDolbyVision;
    public boolean isHDR;
    public int videoBizType;
    public boolean showDubi;
    public int res_type;

    public int dr;

    /**
     * Defaults to -999 rather than 0.
     */
    public int drmType = -999;

    /**
     * Bitmask where bit v-1 set means DRM version v is supported; 0 means none.
     */
    private int drmVersion = 0;

    public boolean supportQDrmV31 = false;

    /**
     * 置空drm版本号
     */
    public void clearDrmVersion() {
        drmVersion = 0;
    }

    public int getDrmVersion() {
        return drmVersion;
    }

    /**
     * 设置支持的drm版本号，以位图形式保存
     */
    public void setSupportDrmVersion(int... possibleVersions) {
        // Replaces the whole mask rather than adding to it; calling with no versions leaves 0.
        drmVersion = DrmVersionFlags.toBitMask(possibleVersions);
    }

    /**
     * Two instances are equal when their aid and order match;
     * other fields are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (_SD.class != obj.getClass()) {
            return false;
        }
        _SD other = (_SD) obj;
        // String.valueOf turns a null aid into "null", so two null aids compare equal instead of
        // throwing.
        return order == other.order && String.valueOf(aid).equals(String.valueOf(other.aid));
    }

    @Override
    public int hashCode() {
        // Uses the same aid and order as equals, so equal instances share a hash code.
        return String.valueOf(aid).hashCode() + order;
    }

    @Override
    public String toString() {
        // Prints only a subset of the fields; the DRM fields and most boolean flags are left out.
        return "_SD{" +
                "aid='" + aid + '\'' +
                ", tvid='" + tvid + '\'' +
                ", res_type=" + res_type +
                ", title='" + title + '\'' +
                ", imgurl='" + imgurl + '\'' +
                ", video_type=" + video_type +
                ", is3DSource=" + is3DSource +
                ", order=" + order +
                ", variety_last_id=" + variety_last_id +
                ", reserveType=" + reserveType +
                ", videoBizType=" + videoBizType +
                ", rates=" + rates +
                ", unlock=" + unlock +
                '}';
    }
}
