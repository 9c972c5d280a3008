package com.iqiyi.passportsdk.login;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request to authorise another device or app with this account (QR scan, another app's login,
 * a web page's call), handed to the authorization page in its intent and kept on LoginManager for
 * the result.
 */
public class AuthorizationCall implements Parcelable {

    /** What asks: 0/2 a scanned QR code's device (callKey is its token), 1 a web page (callData is its URL), 3 another app (callSource is its package), 4 an app by name and icon, 6 a login token. */
    public int callType;
    public String callKey;
    public String callSource;
    public String callData;
    public String errorMessage;
    public String appName;
    public String iconUrl;
    public String token;
    public String agentType;
    public boolean needPreCheck;
    public boolean needCheckAuth;

    public AuthorizationCall() {
    }

    protected AuthorizationCall(Parcel in) {
        callType = in.readInt();
        callKey = in.readString();
        callSource = in.readString();
        callData = in.readString();
        errorMessage = in.readString();
        appName = in.readString();
        iconUrl = in.readString();
        token = in.readString();
        agentType = in.readString();
        needPreCheck = in.readByte() != 0;
        needCheckAuth = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(callType);
        dest.writeString(callKey);
        dest.writeString(callSource);
        dest.writeString(callData);
        dest.writeString(errorMessage);
        dest.writeString(appName);
        dest.writeString(iconUrl);
        dest.writeString(token);
        dest.writeString(agentType);
        dest.writeByte((byte) (needPreCheck ? 1 : 0));
        dest.writeByte((byte) (needCheckAuth ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AuthorizationCall> CREATOR = new Creator<AuthorizationCall>() {
        @Override
        public AuthorizationCall createFromParcel(Parcel in) {
            return new AuthorizationCall(in);
        }

        @Override
        public AuthorizationCall[] newArray(int size) {
            return new AuthorizationCall[size];
        }
    };
}
