package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.account.MdeviceBindCallback;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfoNew;
import com.iqiyi.psdk.base.PassportAccountInfo;

import org.json.JSONObject;

/**
 * The primary-device state of the logged-in account as the account pages ask for it: read from
 * the server into MdeviceCache, and this device set as the primary one with the phone's SMS code.
 */
public class MdeviceHelper {

    private MdeviceHelper() {
    }

    /** Reads the primary-device state into MdeviceCache; the callback hears whether the server answered A00000. */
    public static void queryMdevice(String areaCode, final AccountCallback cb) {
        MdeviceApiNew.getMdeviceInfo(new RequestCallback<MdeviceInfoNew>() {
            @Override
            public void onSuccess(MdeviceInfoNew info) {
                if (info != null && "A00000".equals(info.code)) {
                    MdeviceCache.getInstance().setMdeviceInfo(info);
                    if (cb != null) {
                        cb.onSuccess();
                    }
                } else if (cb != null) {
                    cb.onFailed(info != null ? info.code : null, info != null ? info.msg : null);
                }
            }

            @Override
            public void onFailed(Object error) {
                if (cb != null) {
                    cb.onNetworkError();
                }
            }
        });
    }

    /**
     * Sets this device as the primary one (request type 24), or moves the primary device here
     * when the account has one already (isBinded, type 25), with the SMS code sent to the phone.
     */
    public static void bindMdevice(boolean isBinded, String phoneNumber, String smsCode, String token,
                                   final MdeviceBindCallback cb) {
        MdeviceApiNew.setMdevice(isBinded ? 25 : 24, PassportAccountInfo.getDeviceId(), smsCode, phoneNumber,
                new RequestCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        if (cb == null) {
                            return;
                        }
                        String code = json != null ? json.optString("code") : null;
                        if ("A00000".equals(code)) {
                            MdeviceCache.getInstance().setMdeviceInfo(null);
                            cb.onSuccess();
                        } else {
                            cb.onFailed(code, json != null ? json.optString("msg") : null);
                        }
                    }

                    @Override
                    public void onFailed(Object error) {
                        if (cb != null) {
                            cb.onNetworkError();
                        }
                    }
                });
    }

    /**
     * Whether the account has a primary device: master account_state 1 (this device) or 2 (another
     * device, whose name comes with it) in the last state read.
     */
    public static boolean isMdeviceEnabled() {
        MdeviceInfoNew info = MdeviceCache.getInstance().getMdeviceInfo();
        return info != null && info.master != null && (info.master.accountState == 1 || info.master.accountState == 2);
    }

    /** Whether this device is the account's primary device (account_state 1). */
    public static boolean isPrimaryDeviceEnabled() {
        MdeviceInfoNew info = MdeviceCache.getInstance().getMdeviceInfo();
        return info != null && info.master != null && info.master.accountState == 1;
    }
}
