/*
 * Parcelable that carries one asynchronous callback result across processes: the value, the
 * caller's callback id and the "class.method" key built by BridgeStub.
 */
package com.iqiyi.cable;

import android.os.Parcel;
import android.os.Parcelable;

class IPCCallbackResult extends BaseIPCParcel implements Parcelable {
    private final Object result;
    private final int callbackId;
    private final String callbackKey;

    public IPCCallbackResult(int callbackId, Object result, String callbackKey) {
        this.callbackId = callbackId;
        this.result = result;
        this.callbackKey = callbackKey;
    }

    int getCallbackId() {
        return callbackId;
    }

    String getCallbackKey() {
        return callbackKey;
    }

    Object getResult() {
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as result, id, key. The Parcel constructor reads them in the same
        // order, so both must change together.
        writeValue(dest, result);
        dest.writeInt(callbackId);
        dest.writeString(callbackKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IPCCallbackResult> CREATOR = new Creator<IPCCallbackResult>() {
        @Override
        public IPCCallbackResult createFromParcel(Parcel source) {
            return new IPCCallbackResult(source);
        }

        @Override
        public IPCCallbackResult[] newArray(int size) {
            return new IPCCallbackResult[size];
        }
    };

    /**
     * The fields are final, so this constructor sets each one in write order, with the result
     * going through the base class readValue.
     */
    protected IPCCallbackResult(Parcel in) {
        result = readValue(in);
        callbackId = in.readInt();
        callbackKey = in.readString();
    }
}
