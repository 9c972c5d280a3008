package app.login.impl;

import com.iqiyi.psdk.base.AppContext;
import android.os.Bundle;

import com.iqiyi.passportsdk.account.ChangePhoneCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceApiNew;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.prefs.PassportPrefs;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * The app's settings for its login screens: whether a new login goes on to complete the
 * profile (the lite screen's "key_improve_selfinfo" extra; on unless a caller turns it off, e.g.
 * a pay flow), and the profile guide after registering, which the server switches on. Showing
 * the profile pages and the primary-device steps of the verify pages goes through the app's
 * device bridge (BridgeConfig.deviceBridge, set by ImplRegistry), so the profile pages stay out
 * of the lite screen's build.
 */
public class PassportConfig {
    private static final PassportConfig INSTANCE = new PassportConfig();

    private boolean improveSelfInfo = true;

    public static PassportConfig getInstance() {
        return INSTANCE;
    }

    public boolean isImproveSelfInfo() {
        return improveSelfInfo;
    }

    public void setImproveSelfInfo(boolean improveSelfInfo) {
        this.improveSelfInfo = improveSelfInfo;
    }

    public boolean isGuideEnabled() {
        return PassportPrefs.getGuideEditUserinfoAfterRegister();
    }

    /** The server's switch for changing the phone in the app (else the self-help page does it). */
    public boolean isAltFlowEnabled() {
        return PassportPrefs.getOpenEditPhone(AppContext.getContext());
    }

    /** The server's switch for the password change through the account inspection. */
    public boolean isInspectOn() {
        return PassportPrefs.getOpenEditPwd(AppContext.getContext());
    }

    private static DeviceCallback bridge() {
        return BridgeConfig.deviceBridge;
    }

    /** Opens the first profile page the user still has to fill in (or closes the screen). */
    public void showImproveSelfInfo(LiteAccountActivity activity) {
        if (bridge() != null) {
            bridge().openLiteMdevice(activity);
        } else {
            activity.finish();
        }
    }

    /** Lite action 34: the profile guide of the lite screen. */
    public void handleVerifyInfo(LiteAccountActivity activity) {
        if (bridge() != null) {
            bridge().finishLiteDevice(activity);
        } else {
            activity.finish();
        }
    }

    /** Lite action 54: the avatar page of the lite screen. */
    public void handleEditInfo(LiteAccountActivity activity) {
        if (bridge() != null) {
            bridge().startLiteDeviceCheck(activity);
        } else {
            activity.finish();
        }
    }

    /** A verify result (its token) of the bind/unbind SMS steps; false when it is none of them. */
    public boolean handleActivityResult(PBActivity activity, int requestCode, String token) {
        return bridge() != null && bridge().handleAccountAction(activity, requestCode, token);
    }

    /** Sets this device as the primary one with the verified token of the phone. */
    public void verifyPhone(String token, String areaCode, String phone, RequestCallback<JSONObject> callback) {
        if (bridge() != null) {
            bridge().setPrimaryDevice(phone, token, token, callback);
        } else {
            callback.onFailed(null);
        }
    }

    /** After the primary device is set: the success dialog, then the phone verification. */
    public void openPhoneVerify(PUIPageActivity activity, String areaCode, String phone) {
        if (bridge() != null) {
            bridge().onPrimaryDeviceSetSuccess(activity, phone, areaCode);
        } else {
            activity.finish();
        }
    }

    /** Turns the primary device off (request type 52) with the verified token of the phone. */
    public void closePrimaryDevice(String token, String areaCode, String phone, RequestCallback<JSONObject> callback) {
        MdeviceApiNew.unbindMdevice(52, PassportAccountInfo.getDeviceId(), token, phone, callback);
    }

    /** Verification through the device (the new-device page) when the phone step can't be used. */
    public void startDeviceVerify(PUIPageActivity activity, String deviceId, String errorMessage,
                                  String areaCode, String phone) {
        Bundle bundle = new Bundle();
        bundle.putString("areaCode", areaCode);
        bundle.putString("phoneNumber", phone);
        bundle.putString("deviceId", deviceId);
        bundle.putString("errorMessage", errorMessage);
        bundle.putBoolean("isSetPrimaryDevice", false);
        activity.showPage(UiId.VERIFY_DEVICE.ordinal(), bundle);
    }

    /** Changes the account's phone with the verified token; P00913 asks for a verification first. */
    public void changePhone(boolean verifying, String token, String areaCode, String phone,
                            final ChangePhoneCallback callback) {
        PassportAccountApi.getInstance().changePhoneByToken(areaCode, phone, token, new AccountCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailed(String code, String msg) {
                if ("P00913".equals(code)) {
                    callback.onNeedVerify();
                } else {
                    callback.onError(code, msg);
                }
            }

            @Override
            public void onNetworkError() {
                callback.onNetworkError();
            }
        });
    }

    /** Binds (actions 18, 19) or unbinds (20, 21) a login way with the verified token. */
    public void updateBinding(int action, String token, String areaCode, String phone, RequestCallback<Void> callback) {
        if (bridge() != null) {
            bridge().requestDeviceAction(action, token, areaCode, phone, callback);
        } else {
            callback.onFailed(null);
        }
    }

    /** Whether a new account goes on to the profile guide after registering. */
    public boolean hasRegisterGuide() {
        return bridge() != null && bridge().isDeviceEnabled();
    }

    public void openRegisterGuide(PUIPageActivity activity) {
        bridge().openMultiEditInfo(activity);
    }

    public boolean hasLoginEntry() {
        return hasRegisterGuide();
    }

    public void openLoginPage(PUIPageActivity activity) {
        openRegisterGuide(activity);
    }
}
