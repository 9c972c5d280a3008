/*
 * Carries what the album read about one media store entry across screens as a parcel, plus a cover
 * and a description that can be set after picking. Identity rests on the file path alone, so
 * ticked lists built or returned on different screens still find the same entry.
 */
package com.iqiyi.mall.fanfan.photoalbum;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture or video of the device's media store, as picked in the album.
 */
public class AlbumFile implements Parcelable {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private String path;
    private Uri uri;
    private String mimeType;
    private int mediaType;
    private long duration;
    private long size;
    private int width;
    private int height;
    private String coverPath;
    private String description;

    public AlbumFile() {
    }

    /**
     * The cover and description are not taken here; they start as null and are filled later
     * through their setters.
     */
    public AlbumFile(String path, Uri uri, String mimeType, int mediaType, long duration, long size, int width, int height) {
        this.path = path;
        this.uri = uri;
        this.mimeType = mimeType;
        this.mediaType = mediaType;
        this.duration = duration;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must go at the
     * same position in both methods, or every field after it is read wrongly.
     */
    protected AlbumFile(Parcel in) {
        path = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        mimeType = in.readString();
        mediaType = in.readInt();
        duration = in.readLong();
        size = in.readLong();
        width = in.readInt();
        height = in.readInt();
        coverPath = in.readString();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        // The uri is written as a nested parcelable and read back with the Uri class loader.
        dest.writeParcelable(uri, flags);
        dest.writeString(mimeType);
        dest.writeInt(mediaType);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(coverPath);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumFile> CREATOR = new Creator<AlbumFile>() {
        @Override
        public AlbumFile createFromParcel(Parcel in) {
            return new AlbumFile(in);
        }

        @Override
        public AlbumFile[] newArray(int size) {
            return new AlbumFile[size];
        }
    };

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    public String getMimeType() {
        return mimeType;
    }

    /** {@link #TYPE_IMAGE} or {@link #TYPE_VIDEO}. */
    public int getMediaType() {
        return mediaType;
    }

    /** Milliseconds; 0 for a picture. */
    public long getDuration() {
        return duration;
    }

    /** Bytes. */
    public long getSize() {
        return size;
    }

    /**
     * Returns the same byte count as getSize.
     */
    public long getFileSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares paths only: two entries with the same path but a different uri or size
        // are equal. An entry with a null path is equal to no entry.
        return o instanceof AlbumFile && path != null && path.equals(((AlbumFile) o).path);
    }

    @Override
    public int hashCode() {
        // A null path hashes to 0, which stays consistent with equals because equals only matches
        // non-null paths.
        return path == null ? 0 : path.hashCode();
    }
}
