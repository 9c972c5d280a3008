package com.iqiyi.cable;

import android.os.Parcel;

/**
 * Base of the cable's parcels: a flags word written before the first value (bit 1: a binder
 * follows), and values written with Parcel's typed value format.
 */
abstract class BaseIPCParcel {

    private static final int FLAG_HAS_BINDER = 1;

    private int flags;

    void reset() {
        flags = 0;
    }

    void setHasBinder() {
        flags |= FLAG_HAS_BINDER;
    }

    boolean hasBinder() {
        return (flags & FLAG_HAS_BINDER) != 0;
    }

    void writeValue(Parcel dest, Object value) {
        dest.writeInt(flags);
        dest.writeValue(value);
    }

    Object readValue(Parcel in) {
        flags = in.readInt();
        return in.readValue(getClass().getClassLoader());
    }
}
