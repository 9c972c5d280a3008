/*
 * A pooled, parcelable message bean for the passport module. Callers get an instance from obtain,
 * which reuses one from a pool of up to five or builds a new one, and normalises the action. They
 * fill the public fields and later hand it back through recycle, which clears every field before
 * returning it to the pool. Only the data fields travel through a Parcel. Context, payload and the
 * three callback references are neither written nor read, so they are null on the receiving side.
 */
package com.iqiyi.passportsdk.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Pools;

import com.iqiyi.passportsdk.bridge.LogoutListener;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.http.HttpRequest2;

import org.velreren.video.module.icommunication.ModuleBean;

public class PassportExBean extends ModuleBean implements Parcelable {

    /**
     * The synchronized pool lets obtain and recycle run from different threads. Instances released
     * while five are already pooled are not kept.
     */
    private static final Pools.SynchronizedPool<PassportExBean> POOL = new Pools.SynchronizedPool<>(5);

    public boolean enabled = true;
    public String pageTag;
    public int pageType;
    public UserInfo.LoginResponse loginResponse;
    public String phone;
    public String email;
    public String nickname;
    public String avatar;
    public String authToken;
    public UserInfo userInfo;
    public String returnUrl;
    public String errorMessage;

    public Context context;
    public Bundle extras2;

    public Object payload;
    public HttpRequest2 loginCallback;
    public LogoutListener listener;
    public PassportConfig observer;

    private PassportExBean() {
    }

    // true when the action already carries bits above the plain action range
    private static boolean hasHighBits(int action) {
        // Masks off the low 22 bits. Example: action 0x5 gives 0, so the caller ORs in 0x800000
        // and gets 0x800005; action 0x800005 keeps bit 23, gives a positive result and is stored
        // unchanged. An action whose only high bit is the sign bit gives a negative value here, so
        // it is treated as plain.
        return (action & ~0x3fffff) > 0;
    }

    private PassportExBean(int action) {
        if (hasHighBits(action)) {
            this.action = action;
        } else {
            this.action = action | 0x800000;
        }
    }

    /**
     * A pooled instance already had all fields cleared by recycle. So only the action needs
     * setting, by the same rule the int constructor uses.
     */
    public static PassportExBean obtain(int action) {
        PassportExBean modelBean = POOL.acquire();
        if (modelBean != null) {
            if (hasHighBits(action)) {
                modelBean.action = action;
            } else {
                modelBean.action = action | 0x800000;
            }
        } else {
            modelBean = new PassportExBean(action);
        }
        return modelBean;
    }

    /**
     * Action 0 becomes 0x800000.
     */
    public static PassportExBean obtainDefault() {
        return obtain(0);
    }

    /**
     * The bean must not be used after this call, since a later obtain may hand it to someone else.
     * Passing null throws at the first assignment. The androidx pool throws IllegalStateException
     * when the same instance is released twice while still pooled.
     */
    public static void recycle(PassportExBean modelBean) {
        modelBean.action = 0;
        modelBean.enabled = true;
        modelBean.pageTag = null;
        modelBean.pageType = 0;
        modelBean.loginResponse = null;
        modelBean.phone = null;
        modelBean.email = null;
        modelBean.nickname = null;
        modelBean.avatar = null;
        modelBean.authToken = null;
        modelBean.userInfo = null;
        modelBean.returnUrl = null;
        modelBean.errorMessage = null;
        modelBean.context = null;

        modelBean.extras2 = null;
        modelBean.payload = null;

        modelBean.loginCallback = null;
        modelBean.listener = null;
        modelBean.observer = null;

        POOL.release(modelBean);
    }

    /**
     * Reads must follow exactly the order in writeToParcel, beginning with the superclass state.
     * Any reordering or added field on one side shifts every later value.
     */
    protected PassportExBean(Parcel in) {
        super(in);
        enabled = in.readByte() != 0;
        pageTag = in.readString();
        pageType = in.readInt();
        loginResponse = in.readParcelable(UserInfo.LoginResponse.class.getClassLoader());
        phone = in.readString();
        email = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        authToken = in.readString();
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        returnUrl = in.readString();
        errorMessage = in.readString();
        // The bundle is read with this class's loader so that parcelable values inside it can be
        // rebuilt.
        extras2 = in.readBundle(PassportExBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state is written first because the Parcel constructor reads it first through
        // super(in).
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(pageTag);
        dest.writeInt(pageType);
        dest.writeParcelable(loginResponse, flags);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(authToken);
        dest.writeParcelable(userInfo, flags);
        dest.writeString(returnUrl);
        dest.writeString(errorMessage);
        dest.writeBundle(extras2);
    }

    public static final Creator<PassportExBean> CREATOR = new Creator<PassportExBean>() {
        @Override
        public PassportExBean createFromParcel(Parcel in) {
            return new PassportExBean(in);
        }

        @Override
        public PassportExBean[] newArray(int size) {
            return new PassportExBean[size];
        }
    };
}
