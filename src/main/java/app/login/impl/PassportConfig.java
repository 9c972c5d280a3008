package app.login.impl;

import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.PassportPrefs;

import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * The app's settings for its login screens: whether a new login goes on to complete the
 * profile (the lite screen's "key_improve_selfinfo" extra; on unless a caller turns it off, e.g.
 * a pay flow), and the profile guide after registering, which the server switches on. Showing
 * the profile pages goes through the app's device bridge (BridgeConfig.deviceBridge, set by
 * ImplRegistry), so the profile pages stay out of the lite screen's build.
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

    // login-sdk2: the phone-verify page's account steps (page/PhoneVerifyPresenter), on the SDK's requests

    /** Checks the phone of the verify flow (apis/phone/verify.action); a refusal gives the server's message. */
    public void verifyPhone(String token, String areaCode, String phone, final com.iqiyi.passportsdk.http.RequestCallback<org.json.JSONObject> callback) {
        com.iqiyi.passportsdk.http.HttpRequest2<org.json.JSONObject> request = com.iqiyi.psdk.base.AppContext
                .createApi(com.iqiyi.passportsdk.iface.IPassportApi.class).verifyUserPhone(token, null, null, areaCode, phone,
                        0, 1, com.iqiyi.psdk.base.PassportAccountInfo.getDeviceId(), com.iqiyi.psdk.base.PassportAccountInfo.getAuthCookie());
        request.setCallback(okOrMessage(callback));
        com.iqiyi.psdk.base.AppContext.getRequestManager().enqueue(request);
    }

    /** The page that verifies (binds) the phone, for the number given. */
    public void openPhoneVerify(org.velreren.android.video.ui.account.base.PUIPageActivity activity, String areaCode, String phone) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("areaCode", areaCode);
        bundle.putString("phoneNumber", phone);
        activity.showPage(org.velreren.android.video.ui.account.UiId.VERIFY_PHONE_NUM.ordinal(), bundle);
    }

    /** Turns the primary device off with the verified SMS token (request type 52, as the device settings do). */
    public void closePrimaryDevice(String token, String areaCode, String phone, com.iqiyi.passportsdk.http.RequestCallback<org.json.JSONObject> callback) {
        com.iqiyi.passportsdk.mdevice.MdeviceApiNew.unbindMdevice(52, com.iqiyi.psdk.base.PassportAccountInfo.getDeviceId(), token, phone, okOrMessage(callback));
    }

    /** The device verify page for the number; the reason the verification is needed is shown first. */
    public void startDeviceVerify(org.velreren.android.video.ui.account.base.PUIPageActivity activity, String deviceId, String errorMessage,
                                  String areaCode, String phone) {
        if (errorMessage != null && !errorMessage.isEmpty()) {
            com.iqiyi.passportsdk.utils.ToastUtils2.showToast(activity, errorMessage);
        }
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("areaCode", areaCode);
        bundle.putString("phoneNumber", phone);
        activity.showPage(org.velreren.android.video.ui.account.UiId.VERIFY_DEVICE.ordinal(), bundle);
    }

    /** Replaces the account's phone with the verified one (replace_phone); P00913 asks for one more verification. */
    public void changePhone(boolean verifying, String token, String areaCode, String phone, final com.iqiyi.passportsdk.account.ChangePhoneCallback callback) {
        com.iqiyi.passportsdk.account.PassportAccountApi.getInstance().changePhoneByToken(areaCode, phone, token,
                new com.iqiyi.passportsdk.callback.AccountCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFail(String code, String msg) {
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

    /** Actions 18/19 bind this device as the primary one, 20/21 unbind it, with the verified SMS token. */
    public void updateBinding(int actionType, String token, String areaCode, String phone, final com.iqiyi.passportsdk.http.RequestCallback<Void> callback) {
        final com.iqiyi.passportsdk.http.RequestCallback<org.json.JSONObject> answer = okOrMessage(new com.iqiyi.passportsdk.http.RequestCallback<org.json.JSONObject>() {
            @Override
            public void onSuccess(org.json.JSONObject json) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(Object error) {
                callback.onFailed(error);
            }
        });
        String deviceId = com.iqiyi.psdk.base.PassportAccountInfo.getDeviceId();
        if (actionType == 18 || actionType == 19) {
            com.iqiyi.passportsdk.mdevice.MdeviceApiNew.setMdevice(50, deviceId, token, phone, answer);
        } else {
            com.iqiyi.passportsdk.mdevice.MdeviceApiNew.unbindMdevice(51, deviceId, token, phone, answer);
        }
    }

    /** A00000 to onSuccess; another code fails with the server's message, a network error with null. */
    private static com.iqiyi.passportsdk.http.RequestCallback<org.json.JSONObject> okOrMessage(
            final com.iqiyi.passportsdk.http.RequestCallback<org.json.JSONObject> callback) {
        return new com.iqiyi.passportsdk.http.RequestCallback<org.json.JSONObject>() {
            @Override
            public void onSuccess(org.json.JSONObject json) {
                if (json != null && "A00000".equals(json.optString("code"))) {
                    callback.onSuccess(json);
                } else {
                    callback.onFailed(json == null ? null : json.optString("msg"));
                }
            }

            @Override
            public void onFailed(Object error) {
                callback.onFailed(null);
            }
        };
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
}
