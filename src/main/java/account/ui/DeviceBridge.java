/*
 * Implements DeviceCallback by forwarding device and account-security requests to passport SDK
 * helpers and APIs and by driving the account UI around them. Several answers depend on shared
 * state read at call time: the PassportAccountApi edit flag picks edit or first-set wording and
 * setMdevice code 25 or 24, while PassportPrefs, AvatarFileUtils and the SDK and client switches
 * gate the enabled checks. Most network calls report through the callback passed in; deleteDevice
 * alone builds its own RequestCallback and updates the UI itself. The two success dialogs differ
 * only in what their dismiss listener does next.
 */
package account.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import account.editinfo.ui.AvatarFileUtils;
import passport.ui.common.util.DialogUtils;
import account.selfinfo.ui.PhoneBindHelper;
import account.selfinfo.ui.SelfInfoShowHelper;
import app.login.dialog.ConfirmDialog;
import app.login.impl.DeviceCallback;
import app.profile.nickname.AvatarUploadFragment;

import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.account.MdeviceBindCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.bean.VerifyType;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceApiNew;
import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.passportsdk.mdevice.MdeviceCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceHelper;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.exui.R;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.editinfo.MultiEditInfoActivity;
import org.velreren.android.video.ui.account.extraapi.PassportExtraApi;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class DeviceBridge implements DeviceCallback {

    /**
     * Picks edit or first-set wording by whether the edit flag equals "1", then on dismiss either
     * reports success "0" to a callback registered in MdeviceCache and finishes, or continues to
     * phone verification when none is registered.
     */
    private static void showPrimaryDeviceDialog(final AccountBaseActivity activity, final String phoneNumber, final String areaCode) {
        String title, content;
        if ("1".equals(PassportAccountApi.getInstance().getEditFlag())) {
            title = activity.getString(R.string.psdk_account_primarydevice_setsuccuss_edit);
            content = activity.getString(R.string.psdk_account_primarydevice_setsuccusstext_edit);
        } else {
            title = activity.getString(R.string.psdk_account_primarydevice_setsuccuss);
            content = activity.getString(R.string.psdk_account_primarydevice_setsuccusstext);
        }

        ConfirmDialog dialog = null;
        // The next step hangs on the dismiss listener, not on a button, so closing the dialog by
        // any means continues the flow.
        dialog.showOkDialog(activity, title, content, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MdeviceCallback callback = MdeviceCache.getInstance().getCallback();
                if (callback != null) {
                    callback.onSuccess("0");
                    activity.finish();
                } else {
                    startPhoneVerification(activity, phoneNumber, areaCode);
                }
            }
        });
    }

    /**
     * Packs area code and phone number into a bundle and dispatches action 6009 through the
     * activity with both boolean flags true.
     */
    private static void startPhoneVerification(AccountBaseActivity activity, String phoneNumber, String areaCode) {
        Bundle args = new Bundle();
        args.putString("areaCode", areaCode);
        args.putString("phoneNumber", phoneNumber);
        activity.dispatchAction(6009, true, true, args);
    }

    @Override
    public boolean isDeviceEnabled() {
        // True only when the post-register edit-info guide pref is set, AvatarFileUtils.isAllowed
        // holds, and either the SDK config or the client switch enables the edit-info guide.
        return (PassportPrefs.getGuideEditUserinfoAfterRegister() && AvatarFileUtils.isAllowed()
                && (AppContext.getSdkConfig().isEditInfoGuideEnabled() || AppContext.getClient().getSwitch().isEditInfoGuideOpen()));
    }

    @Override
    public void setPrimaryDeviceAllowed(boolean allowed) {
        // Writes the flag that both isDeviceEnabled and isPrimaryDeviceSupported read through
        // AvatarFileUtils.isAllowed, so passing false turns both checks off.
        AvatarFileUtils.setAllowed(allowed);
    }

    @Override
    public void startLiteDeviceCheck(LiteAccountActivity activity) {
        // Opens AvatarUploadFragment on the lite activity with an empty string and true as
        // arguments.
        AvatarUploadFragment.show(activity, "", true);
    }

    @Override
    public void setPrimaryDevice(String phoneNumber, String smsCode, String token, RequestCallback<JSONObject> callback) {
        // The edit flag selects code 25 when it equals "1" and 24 otherwise; the device id comes
        // from the stored account info rather than from a parameter.
        MdeviceApiNew.setMdevice("1".equals(PassportAccountApi.getInstance().getEditFlag()) ? 25 : 24,
                PassportAccountInfo.getDeviceId(), smsCode, phoneNumber, callback);
    }

    @Override
    public boolean handleAccountAction(PBActivity activity, int onActionWithEnableLastResponse, String token) {
        // Maps four action codes to SMS sends for the stored phone: 3474 and 3475 use 50, 3476 and
        // 3477 use 51, paired with 18 to 21 in order; any other code sends nothing and returns
        // false. The pairs match requestDeviceAction, where 18 and 19 also give 50 and 20 and 21
        // give 51.
        switch (onActionWithEnableLastResponse) {
            case 3474:
                PhoneBindHelper.sendSmsCodeWithArea(activity, PassportAccountInfo.getUserPhone(), token, 50, 18, "setting_account");
                break;
            case 3475:
                PhoneBindHelper.sendSmsCodeWithArea(activity, PassportAccountInfo.getUserPhone(), token, 50, 19, "setting_account");
                break;
            case 3476:
                PhoneBindHelper.sendSmsCodeWithArea(activity, PassportAccountInfo.getUserPhone(), token, 51, 20, "setting_account");
                break;
            case 3477:
                PhoneBindHelper.sendSmsCodeWithArea(activity, PassportAccountInfo.getUserPhone(), token, 51, 21, "setting_account");
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void deleteDevice(final PBActivity activity, String deviceId, String deviceType, String name, String authToken) {
        // Shows progress before the request; both callbacks below dismiss it first, whatever the
        // outcome.
        activity.showProgressMessage(null);
        MdeviceApiNew.deleteDevice(deviceId, deviceType, authToken, name,
                new RequestCallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        activity.dismissLoading();
                        String code = JsonUtils.readString(response, "code");
                        String msg = JsonUtils.readString(response, "msg");
                        // "A00000" is the one success code: success goes back a page, while any
                        // other code shows the server's msg as a toast.
                        if ("A00000".equals(code)) {
                            activity.onBackPressed();
                        } else {
                            ToastUtils2.showToast(
                                    AppContext.getContext(), msg);
                        }
                    }

                    @Override
                    public void onFailed(Object error) {
                        // Transport failures show the generic network-error string regardless of
                        // the error object.
                        activity.dismissLoading();
                        ToastUtils2.showToastRes(
                                AppContext.getContext(), R.string.psdk_net_err);
                    }
                });
    }

    @Override
    public boolean isPrimaryDeviceSupported() {
        // Same gate as isDeviceEnabled plus AvatarFileUtils.isAvailable, so this can be true only
        // when isDeviceEnabled is also true.
        return (PassportPrefs.getGuideEditUserinfoAfterRegister() && AvatarFileUtils.isAllowed()
                && AvatarFileUtils.isAvailable()
                && (AppContext.getSdkConfig().isEditInfoGuideEnabled() || AppContext.getClient().getSwitch().isEditInfoGuideOpen()));
    }

    @Override
    public void onPrimaryDeviceSetSuccess(AccountBaseActivity activity, String phoneNumber, String areaCode) {
        showPrimaryDeviceDialog(activity, phoneNumber, areaCode);
    }

    @Override
    public void queryMdevice(String areaCode, AccountCallback cb) {
        MdeviceHelper.queryMdevice(areaCode, cb);
    }

    @Override
    public void openMultiEditInfo(PUIPageActivity activity) {
        // Open dialogs are dismissed before switching, and the caller finishes so
        // MultiEditInfoActivity takes its place.
        DialogUtils.dismissDialogs(activity);
        activity.startActivity(new Intent(activity, MultiEditInfoActivity.class));
        activity.finish();
    }

    @Override
    public void bindMdevice(boolean isBinded, String phoneNumber, String smsCode, String token, MdeviceBindCallback cb) {
        MdeviceHelper.bindMdevice(isBinded, phoneNumber, smsCode, token, cb);
    }

    @Override
    public boolean isPrimaryDeviceEnabled() {
        return MdeviceHelper.isPrimaryDeviceEnabled();
    }

    @Override
    public void requestDeviceAction(int action, String token, final String areaCode, String pwd, RequestCallback<Void> callback) {
        // Derives three values from action: 18 and 19 give the open token type and 50, others the
        // close type and 51; 18 and 20 give 29, others 4. For example action 20 yields TYPE_CLOSE,
        // 51 and 29, while action 19 yields TYPE_OPEN, 50 and 4.
        String tokenType = (action == 18 || action == 19) ? VerifyType.TYPE_OPEN : VerifyType.TYPE_CLOSE;
        int verifyAction = (action == 18 || action == 19) ? 50 : 51;
        int manufacturer = (action == 18 || action == 20) ? 29 : 4;
        PassportExtraApi.verifyAndBind2(manufacturer, verifyAction, tokenType, token, areaCode, pwd, callback);
    }

    @Override
    public void unbindDevice(String uid, String userToken, String manufacture, RequestCallback<JSONObject> callback) {
        // Sends the fixed code 52 together with the token, uid and manufacture string.
        MdeviceApiNew.unbindMdevice(52, userToken, uid, manufacture, callback);
    }

    @Override
    public boolean isMdeviceEnabled() {
        return MdeviceHelper.isMdeviceEnabled();
    }

    @Override
    public void showPrimaryDeviceSuccess(final PUIPageActivity activity, final String areaCode, final String phone) {
        String title, content;
        // Same wording choice as showPrimaryDeviceDialog, but dismissal opens the primary-device
        // page with the area code and phone instead of finishing or verifying.
        if ("1".equals(PassportAccountApi.getInstance().getEditFlag())) {
            title = activity.getString(R.string.psdk_account_primarydevice_setsuccuss_edit);
            content = activity.getString(R.string.psdk_account_primarydevice_setsuccusstext_edit);
        } else {
            title = activity.getString(R.string.psdk_account_primarydevice_setsuccuss);
            content = activity.getString(R.string.psdk_account_primarydevice_setsuccusstext);
        }

        ConfirmDialog dialog = null;
        dialog.showOkDialog(activity, title, content, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Bundle bundle = new Bundle();
                bundle.putString("areaCode", areaCode);
                bundle.putString("phoneNumber", phone);
                // PRIMARYDEVICE is the id registerPages in the account handler binds to
                // PhonePrimaryDeviceFragment.
                activity.showPageWithFlag(UiId.PRIMARYDEVICE.ordinal(), true,
                        bundle);
            }
        });
    }

    @Override
    public void openLiteMdevice(LiteAccountActivity activity) {
        // Both lite entry points open self-info screens: this one the plain variant,
        // finishLiteDevice the other variant.
        SelfInfoShowHelper.showSelfInfo(activity);
    }

    @Override
    public void finishLiteDevice(LiteAccountActivity activity) {
        SelfInfoShowHelper.showSelfInfoForPaopao(activity);
    }
}
