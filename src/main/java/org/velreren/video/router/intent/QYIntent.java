/*
 * Mutable route request carrying a target uri (passed to BaseIntent), an extras Bundle, flags, a
 * request code, a data Uri, a for-result switch and a type. The withParams overloads and addExtras
 * add to the extras and return this so calls can be chained; merge folds another request into this
 * one with field-specific rules. A new instance starts as a normal, non-for-result request with
 * code 0, no flags and an empty Bundle.
 */
package org.velreren.video.router.intent;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * 支持链式调用
 */

@Keep
@SuppressWarnings("unused,WeakerAccess")
public class QYIntent extends BaseIntent {

    /**
     * 普通跳转
     */
    public static final int TYPE_NORMAL = 0;
    /**
     * 扩展跳转
     */
    public static final int TYPE_EXTEND = 1;

    private int mRequestCode = 0;
    private boolean mStartForResult = false;
    private int mFlags = 0;
    /**
     * Created per instance; withParams and addExtras write into it, while setExtras swaps the
     * whole Bundle reference.
     */
    private Bundle mExtras = new Bundle();
    private Uri mData;
    private int mType = TYPE_NORMAL;

    public QYIntent(String uri) {
        super(uri);
    }

    /**
     * Copies entries into the existing Bundle, so keys already present are overwritten by the new
     * values and all other keys are kept.
     */
    public QYIntent addExtras(Bundle extras) {
        this.mExtras.putAll(extras);
        return this;
    }

    public Uri getData() {
        return this.mData;
    }

    public Bundle getExtras() {
        return this.mExtras;
    }

    public int getFlags() {
        return this.mFlags;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public int getType() {
        return mType;
    }

    /**
     * 是否startActivityForResult
     */
    public boolean isStartForResult() {
        return mStartForResult;
    }

    /**
     * 合并两个QYIntent
     */
    public QYIntent merge(QYIntent intent) {
        // A null argument leaves this request unchanged; extras from the argument win on key
        // clashes.
        if (intent != null) {
            this.mExtras.putAll(intent.getExtras());
            // Zero counts as unset, so a request code of 0 never overwrites an existing one.
            if (intent.getRequestCode() != 0) {
                this.mRequestCode = intent.getRequestCode();
            }
            // Flags are combined bitwise, e.g. 0x1 merged with 0x4 gives 0x5; type and the
            // for-result switch are not merged at all.
            this.mFlags |= intent.getFlags();
            if (intent.getData() != null) {
                this.mData = intent.getData();
            }
        }
        return this;
    }

    public QYIntent setData(Uri uri) {
        this.mData = uri;
        return this;
    }

    /**
     * Replaces the Bundle itself rather than copying it, so later withParams calls write into the
     * caller's Bundle.
     */
    public void setExtras(Bundle extras) {
        this.mExtras = extras;
    }

    public void setRequestCode(int requestCode) {
        this.mRequestCode = requestCode;
    }

    public void setStartForResult(boolean startForResult) {
        this.mStartForResult = startForResult;
    }

    public void setType(int type) {
        this.mType = type;
    }

    /**
     * Overwrites all flags, unlike merge, which ORs them in.
     */
    public QYIntent withFlags(int i) {
        this.mFlags = i;
        return this;
    }

    /**
     * Each overload stores under the given key, replacing any earlier value for that key
     * regardless of its type.
     */
    public QYIntent withParams(String key, Serializable value) {
        this.mExtras.putSerializable(key, value);
        return this;
    }

    public QYIntent withParams(String key, Parcelable value) {
        this.mExtras.putParcelable(key, value);
        return this;
    }

    public QYIntent withParams(String key, int value) {
        this.mExtras.putInt(key, value);
        return this;
    }


    public QYIntent withParams(String key, double value) {
        this.mExtras.putDouble(key, value);
        return this;
    }


    public QYIntent withParams(String key, float value) {
        this.mExtras.putFloat(key, value);
        return this;
    }

    public QYIntent withParams(String key, char value) {
        this.mExtras.putChar(key, value);
        return this;
    }


    public QYIntent withParams(String key, CharSequence value) {
        this.mExtras.putCharSequence(key, value);
        return this;
    }

    public QYIntent withParams(String key, String value) {
        this.mExtras.putString(key, value);
        return this;
    }


    public QYIntent withParams(String key, long value) {
        this.mExtras.putLong(key, value);
        return this;
    }


    public QYIntent withParams(String key, boolean value) {
        this.mExtras.putBoolean(key, value);
        return this;
    }

}
