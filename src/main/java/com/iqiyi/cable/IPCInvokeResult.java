/*
 * Parcelable wrapper for the return value of one synchronous call. of builds it, and only the
 * value is written and read, through the base class writeValue and readValue.
 */
package com.iqiyi.cable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单纯的方法执行结果
 */

class IPCInvokeResult extends BaseIPCParcel implements Parcelable {

    private Object value;

    public static IPCInvokeResult of(Object value) {
        IPCInvokeResult result = new IPCInvokeResult();
        // The value may be null, as from a void method or a null return.
        result.value = value;
        return result;
    }

    public IPCInvokeResult() {
    }

    Object getValue() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeValue(dest, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static final Creator<IPCInvokeResult> CREATOR = new Creator<IPCInvokeResult>() {
        @Override
        public IPCInvokeResult createFromParcel(Parcel source) {
            return new IPCInvokeResult(source);
        }

        @Override
        public IPCInvokeResult[] newArray(int size) {
            return new IPCInvokeResult[size];
        }
    };

    /**
     * Mirrors writeToParcel, which writes the value alone.
     */
    protected IPCInvokeResult(Parcel in) {
        value = readValue(in);
    }
}
