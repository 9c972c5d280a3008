/*
 * Declares what the account pages call through BridgeConfig.deviceBridge for the primary device,
 * the device list and the profile pages: boolean switches, openers that take the current account
 * activity, and server requests answered through RequestCallback, AccountCallback or
 * MdeviceBindCallback.
 */
package app.login.impl;

import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.account.MdeviceBindCallback;
import com.iqiyi.passportsdk.http.RequestCallback;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * Primary-device, device-list and profile-guide functions that the app supplies to the account
 * pages (see BridgeConfig).
 */
public interface DeviceCallback {
    boolean isDeviceEnabled();

    void setPrimaryDeviceAllowed(boolean allowed);

    /**
     * PassportConfig.handleEditInfo calls this for lite action 54 when a bridge is set.
     */
    void startLiteDeviceCheck(LiteAccountActivity activity);

    void setPrimaryDevice(String phoneNumber, String smsCode, String token, RequestCallback<JSONObject> callback);

    /**
     * PassportConfig.handleActivityResult passes its requestCode here and reports the return as
     * whether the verify result was handled.
     */
    boolean handleAccountAction(PBActivity activity, int onActionWithEnableLastResponse, String token);

    void deleteDevice(PBActivity activity, String deviceId, String deviceType, String name, String authToken);

    boolean isPrimaryDeviceSupported();

    void onPrimaryDeviceSetSuccess(AccountBaseActivity activity, String phoneNumber, String areaCode);

    void queryMdevice(String areaCode, AccountCallback cb);

    void openMultiEditInfo(PUIPageActivity activity);

    void bindMdevice(boolean isBinded, String phoneNumber, String smsCode, String token, MdeviceBindCallback cb);

    boolean isPrimaryDeviceEnabled();

    void requestDeviceAction(int action, String token, String areaCode, String pwd, RequestCallback<Void> callback);

    void unbindDevice(String uid, String userToken, String manufacture, RequestCallback<JSONObject> callback);

    boolean isMdeviceEnabled();

    void showPrimaryDeviceSuccess(PUIPageActivity activity, String areaCode, String phone);

    /**
     * PassportConfig.showImproveSelfInfo calls this to open the first profile page still to be
     * filled in.
     */
    void openLiteMdevice(LiteAccountActivity activity);

    /**
     * PassportConfig.handleVerifyInfo calls this for lite action 34.
     */
    void finishLiteDevice(LiteAccountActivity activity);
}
