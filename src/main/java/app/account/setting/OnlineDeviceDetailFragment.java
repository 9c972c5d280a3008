/*
 * Shows the details of one online device and lets the user log it out, reusing the list page's
 * RecyclerView setup and reload cycle. The device name and id arrive as a Bundle in the activity's
 * extra data and must be read before the parent's onViewCreated starts loading. Logging out goes
 * through a confirm dialog, then a kick request. If the server answers P00159, the device is kept
 * in selectedDevice and a verification dialog runs. Its token, or one returned through
 * onActivityResult, is fed into another kick request. verifyDialog is shared across these steps
 * and dismissed when a kick finishes.
 */
package app.account.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.login.dialog.ConfirmDialog;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceApiNew;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfoNew;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.exui.R;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

/*
    在线设备详情页
 */
public class OnlineDeviceDetailFragment extends OnlineDeviceFragment
{
    /**
     * Replaced on every successful load; a successful kick removes the device from this adapter
     * instead of reloading the page.
     */
    private DeviceDetailAdapter detailAdapter;
    /**
     * Device waiting for verification: set when a kick returns P00159 and read again once the
     * dialog hands back a token.
     */
    private OnlineDeviceInfoNew.Device selectedDevice;

    private String deviceName;
    private String deviceId;
    /**
     * Key for page-show and click pingbacks, chosen in onViewCreated by whether deviceId is a web
     * device; it stays null if no Bundle was supplied.
     */
    private String pageKey;

    /**
     * Created only by showVerifyDialog, so it is null until a kick first asks for verification;
     * every kick result dismisses it when present.
     */
    private VerifyCodeDialog verifyDialog;

    /**
     * 设置标题
     */
    private void updateTitle()
    {
        // Only this host activity type offers setTitleText; under any other host the title is left
        // unchanged.
        if (activity instanceof PhoneAccountActivity)
        {
            PhoneAccountActivity addActivity = (PhoneAccountActivity) activity;
            addActivity.setTitleText(deviceName + getString(R.string.psdk_online_detail));
        }
    }

    @Override
    protected void loadOnlineDevices() {
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));

        // Same response shape as the list page, but scoped to deviceId; the adapter rows carry the
        // logout and back actions.
        MdeviceApiNew.getOnlineDeviceDetail(deviceId, new RequestCallback<OnlineDeviceInfoNew>() {
            @Override
            public void onSuccess(OnlineDeviceInfoNew odin)
            {
                // The response can arrive after the fragment is detached, when calls that need the
                // activity must be skipped.
                if (!isAdded()) return;

                if ("A00000".equals(odin.code))
                {
                    detailAdapter = new DeviceDetailAdapter(activity, odin);
                    detailAdapter.setOnDeviceActionListener(new DeviceDetailAdapter.DeviceActionListener() {
                        @Override
                        public void onLogoutClick(OnlineDeviceInfoNew.Device device)
                        {
                            PingbackSender.sendClick("devonline-logout", "Passport", pageKey);
                            // Logout never goes straight to the server; the user must confirm
                            // first.
                            showLogoutDialog(device);
                        }

                        @Override
                        public void onBackClick()
                        {
                            activity.onBackKey();
                        }
                    });
                    deviceList.setAdapter(detailAdapter);
                } else
                {
                    ToastUtils2.showToast(activity, odin.msg);
                }

                activity.dismissLoading();
            }

            @Override
            public void onFailed(Object error) {
                // Logged before the isAdded check, so the failure is recorded even when the
                // fragment is already detached.
                LogBuffer.log("PhoneOnlineDetailUI", "getOnlineDeviceDetail failed: " + error);
                if (!isAdded()) return;
                ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                activity.dismissLoading();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 验证页返回结果
        if (requestCode == 9494) {
            // A successful return restarts verification with the intent's token, or with null if
            // no intent came back; nothing happens if no dialog was ever created.
            if (resultCode == Activity.RESULT_OK) {
                String token = null;
                if (data != null) {
                    token = data.getStringExtra("token");
                }
                if (verifyDialog != null) {
                    verifyDialog.startVerify(28, PassportAccountInfo.getUserPhone(), activity, this, token, deviceId);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        // Extras are read before super.onViewCreated because the parent immediately calls
        // loadOnlineDevices, which this class overrides to use deviceId.
        Object extraData = activity.getExtraData();
        if (extraData instanceof Bundle)
        {
            Bundle bd = (Bundle) extraData;
            deviceName = bd.getString("deviceName");
            deviceId = bd.getString("deviceId");

            if (PassportAccountInfo.isWebDevice(deviceId))
                pageKey = "devonline-webdetail";
            else
                pageKey = "devonline-mtdetail";

            PingbackSender.sendPageShow(pageKey);
        }
        updateTitle();
        super.onViewCreated(contentView, savedInstanceState);
    }

    /**
     * 下线设备
     */
    private void kickDevice(final OnlineDeviceInfoNew.Device device, String phone, String code)
    {
        // phone and code are null on the first attempt from the confirm dialog and are filled in
        // only on the retry after verification.
        MdeviceApiNew.kickDevice(device.deviceId, device.deviceType, code, phone, PassportAccountInfo.getAuthCookie(), new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jobj)
            {
                if (!isAdded())
                    return;

                String code = jobj.optString("code");
                if ("A00000".equals(code))
                {
                    PingbackSender.sendPageShow("devonline-logoutscs");
                    ToastUtils2.showToastRes(activity, R.string.psdk_logout_success);
                    detailAdapter.removeDevice(device);
                    if (verifyDialog != null)
                        verifyDialog.dismiss();
                }
                else
                {
                    // This code does not fail the logout; it sends the user to verification and
                    // the kick is retried afterwards.
                    if ("P00159".equals(code))
                    {
                        // Kept so the verification callback, which receives only a token, knows
                        // which device to retry.
                        selectedDevice = device;
                        showVerifyDialog(PassportAccountInfo.getUserPhone(), 28);
                    }
                    else
                    {
                        // Any other code ends the attempt: the dialog closes and the failure is
                        // logged and shown.
                        if (verifyDialog != null)
                            verifyDialog.dismiss();
                        LogBuffer.log("PhoneOnlineDetailUI", "kickDevice code is" + code);
                        ToastUtils2.showToastRes(activity, R.string.psdk_logout_failed);
                    }
                }
            }

            @Override
            public void onFailed(Object error) {
                if (!isAdded()) return;
                if (verifyDialog != null)
                    verifyDialog.dismiss();
                ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }


    private void showVerifyDialog(final String phone, int type) {
        // Each verification request builds a new dialog, replacing any earlier one in the field.
        verifyDialog = new VerifyCodeDialog();
        Bundle args = new Bundle();
        args.putString("phone", phone);
        args.putInt("type", type);
        verifyDialog.setArguments(args);
        verifyDialog.setCallback(new VerifyCodeDialog.VerifyCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onVerified(String verifyToken) {
                // Retries the kick with the user's phone and the verification token as the code.
                kickDevice(selectedDevice, phone, verifyToken);
            }
        });

        // Starts with no token; a token may come back later through onActivityResult, which calls
        // startVerify again on this same dialog.
        verifyDialog.startVerify(type, phone, activity, this, null, deviceId);
    }

    /**
     * 打开下线主弹窗
     */
    private void  showLogoutDialog(final OnlineDeviceInfoNew.Device device)
    {

            // Only the confirm button gets a listener; cancel passes null and just closes the
            // dialog.
            ConfirmDialog.showConfirmDialog(activity, getString(R.string.psdk_logout_tip),
            getString(R.string.psdk_logout_device_tip),
            getString(R.string.psdk_phone_my_account_cancel), null,
            getString(R.string.psdk_logout), new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    kickDevice(device, null, null);
                }
            }, "devonline-logoutpop");


    }



}
