/*
 * Drives a settings page that shows whether this device is the account's primary device, and that
 * manages device protection and its list of trusted devices. loadData fetches the device state.
 * refreshView then resets every view to a baseline and shows one of three layouts chosen by device
 * type. When protection is on, refreshTrustDeviceList fetches the trusted devices into a
 * RecyclerView adapter. Clicks open confirmation, verification and add-device dialogs whose
 * callbacks update the shared deviceInfo and draw the page again; each network callback checks
 * isAdded before it touches the activity.
 */
package app.account.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceApiNew;
import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.passportsdk.mdevice.OpenProtectCallback;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfoNew;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfoNew;
import com.iqiyi.passportsdk.mdevice.parser.OnlineDeviceInfoParser;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.base.BasePageFragment;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.android.video.ui.account.base.PUIPageActivity;

import passport.ui.common.util.DialogUtils;
import app.login.dialog.ConfirmDialog;
import passport.ui.dialog2.ViewUtils2;
import psdk.view.PLL;

/**
 * <p>
 * Fragment for "Set Primary Device" use.
 */
public class PhonePrimaryDeviceFragment extends BasePageFragment
        implements View.OnClickListener, DeviceListAdapter2.DeleteListener
{
    /**
     * Set in onViewCreated before initViews runs, because every findViewById in initViews goes
     * through this view.
     */
    private View rootView; //fragment view associated

    /**
     * Latest device state from the server; null until the first successful fetch. The switch click
     * handler treats null as a cue to reload rather than to act.
     */
    private MdeviceInfoNew deviceInfo;

    private LinearLayout switchLayout;
    private TextView detailText;
    private ImageView switchImage;

    private TextView primaryTipsText;
    private TextView needOpenTipsText;

    private LinearLayout setPrimaryLayout;
    private TextView setPrimaryText;

    private TextView onlineDeviceText;

    private LinearLayout overlimitWarnLayout;

    private TextView deviceLockText;
    private TextView openDeviceLockTipText;
    /**
     * Device protection group
     */
    private LinearLayout deviceLockLayout;

    private TextView trustListTitleText;
    private RecyclerView protectDeviceList;

    private LinearLayout addProtectDeviceLayout;

    private PLL separatorLineOne;
    private PLL separatorLineTwo;

    /**
     * Device adapter
     */
    private DeviceListAdapter2 trustDeviceAdapter;

    /**
     * Kept so that onHiddenChanged can dismiss a verification dialog that is still showing when
     * the page is hidden or shown again.
     */
    private VerifyCodeDialog verifyDialog;
    /**
     * Remembers the type of the last verification so that onActivityResult can reopen the dialog
     * with the same type after an external step returns.
     */
    private int requestType;
    /**
     * Starts as an empty Device rather than null, so showVerifyDialog can read deviceId before any
     * delete has been chosen; onDeleteClick replaces it with the device picked for removal.
     */
    private OnlineDeviceInfoNew.Device selectedDevice = new OnlineDeviceInfoNew.Device();

    /**
     * 获取并显示“账号设备管理”页面的信息
     */
    private void requestMdeviceInfo()
    {
        // The loading indicator is dismissed on every branch below, except when the fragment is no
        // longer added.
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        MdeviceApiNew.getMdeviceInfo(new RequestCallback<MdeviceInfoNew>()
        {
            @Override
            public void onSuccess(MdeviceInfoNew result)
            {
                // The request may finish after the fragment has left its activity; returning here
                // keeps the callback from touching a detached activity or its views.
                if (!isAdded()) { return; }
                if (result == null)
                {
                    // A null result is routed to the failure path, so it shows the network-failure
                    // toast and re-renders with whatever deviceInfo was already held.
                    onFailed(null);
                } else if (!"A00000".equals(result.code)) {
                    // Any code other than "A00000" shows the server message and leaves deviceInfo
                    // and the views unchanged.
                    ToastUtils2.showToast(activity, result.msg);
                    activity.dismissLoading();
                } else {
                    // 将结果缓存起来
                    MdeviceCache.getInstance().setMdeviceInfo(result);
                    if (!isAdded())
                    {
                        return;
                    }
                    deviceInfo = result;
                    refreshView();
                    activity.dismissLoading();
                }
            }

            @Override
            public void onFailed(Object error)
            {
                if (!isAdded())
                {
                    return;
                }
                activity.dismissLoading();
                // Re-renders from the previous deviceInfo; if that is still null, refreshView only
                // resets the views and logs.
                refreshView();
                ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    /**
     * 获取当前在线的设备信息，并等待用户选择要加入到可信设备列表当中的目标设备
     */
    private void requestOnlineTrust()
    {
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        MdeviceApiNew.getOnlineTrust(new RequestCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject json)
            {
                if (!isAdded())
                {
                    return;
                }

                activity.dismissLoading();
                // optString returns an empty string when "code" is absent, so a missing code falls
                // into the error branch rather than throwing.
                String code = json.optString("code");
                if ("A00000".equals(code))
                {
                    OnlineDeviceInfoNew deviceInfo = new OnlineDeviceInfoParser().parse(json);
                    // The false flag marks this as adding a device to protection that is already
                    // on, not as opening protection, which changes the pingback and state update
                    // in showAddTrustDeviceDialog.
                    showAddTrustDeviceDialog(deviceInfo, false);
                } else {
                    // The two specific codes each send their own pingback; every non-success code
                    // then logs and shows the server message.
                    if ("P00920".equals(code))
                    {
                        PingbackSender.send("devlock-addcnf-hglim");
                    } else if ("P00917".equals(code))
                    {
                        PingbackSender.send("devlock-addcnf-nool");
                    }

                    LogBuffer.log("PhonePrimaryDeviceUI", "getOnlineTrust code is " + code);
                    String msg = json.optString("msg");
                    ToastUtils2.showToast(activity, msg);
                }
            }

            @Override
            public void onFailed(Object error)
            {
                if (!isAdded())
                {
                    return;
                }

                activity.dismissLoading();
                ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    private void startOpenPrimaryDevice()
    {
        PingbackSender.send("devmng-mainop", "Passport", getStatPrefix());

        // Stops here if the device is rooted or the account has no phone; canOperatePrimaryDevice
        // has already shown the matching dialog.
        if (canOperatePrimaryDevice(activity))
        {
            String phoneNumber = PassportAccountInfo.getUserPhone();
            // Type 24 is not 52, so on success the verify callback marks the primary device as
            // opened.
            startVerify(phoneNumber, 24);
        }
    }

    private void startVerify(String phone, int type)
    {
        showVerifyDialog(phone, type, null);
    }

    private void showVerifyDialog(String phone, int type, String verifyToken)
    {
        // A new dialog is created on every call, and the field is replaced, so only the latest
        // dialog can be dismissed from onHiddenChanged.
        verifyDialog = new VerifyCodeDialog();
        requestType = type;
        // set dialog content and show
        Bundle arguments = new Bundle();
        arguments.putString("phone", phone);
        arguments.putInt("type", type);
        // The device id is always added because selectedDevice starts non-null; for non-delete
        // types it carries whatever id the last chosen device, or the empty Device, holds.
        if (selectedDevice != null)
        {
            arguments.putString("key_to_delete_id", selectedDevice.deviceId);
        }
        verifyDialog.setArguments(arguments);
        // The callback captures the type parameter, so each dialog reacts to the type it was
        // opened with even if requestType changes later.
        verifyDialog.setCallback(new VerifyCodeDialog.VerifyCallback() {
            @Override
            public void onSuccess()
            {
                // Change UI based on result
                if (type == 52)
                {
                    deviceInfo.setPrimaryDeviceOpened(false);
                    PingbackSender.send("devmng-maincls-scs");

                    ToastUtils2.showToast(activity, getString(R.string.psdk_primarydevice_closed));
                } else {
                    deviceInfo.setPrimaryDeviceOpened(true);

                    PingbackSender.send("devmng-mainop-scs");

                    ToastUtils2.showToast(activity, getString(R.string.psdk_primarydevice_opened));
                }

                // Reloads the whole page, so the device type from the server, not only the flag
                // set just above, decides the final layout.
                loadData();
            }

            // Only type 29, the delete retry opened by deleteDevice on code "P00159", acts here;
            // it calls the delete again with the token and passes this dialog so the delete result
            // can dismiss it.
            @Override
            public void onVerified(String token)
            {
                // Call WebAPI
                if (type == 29)
                {
                    // 这里要删设备
                    deleteDevice(token, phone, PassportAccountInfo.getAreaCode(), verifyDialog);
                }
            }
        });

        // An empty string is passed when there is no selected device.
        String deviceId = selectedDevice != null ? selectedDevice.deviceId : "";
        verifyDialog.startVerify(type, phone, activity, this, verifyToken, deviceId);
    }

    private void loadData()
    {
        // Clears the saved primary-device state before the fetch; refreshView writes "1" back only
        // when the server reports device type 1.
        PassportAccountApi.getInstance().savePrimaryDeviceState("");

        DialogUtils.applyActivityStyle(activity);

        // Without a login there is nothing to show, so the hosting activity is closed and no
        // request is made.
        if (!AppContext.isLogin())
        {
            activity.finish();
            return;
        }

        requestMdeviceInfo();
    }

    /**
     * 刷新界面显示的内容，将用户接口返回结果中的内容填充到用户界面上。
     */
    private void refreshView()
    {
        // Every render starts from the same baseline, so a branch only has to change what differs
        // from it; a type outside 1 to 4 keeps the baseline with empty detail text.
        resetViews();
        if (deviceInfo == null)
        {
            LogBuffer.log("PhonePrimaryDeviceUI", "refreshView: mDeviceInfo is null");
            return;
        }

        // 根据当前设备的类型来决定要显示的内容
        int deviceType = deviceInfo.getDeviceType();
        LogBuffer.log("PhonePrimaryDeviceUI", "refreshView: device type is " + deviceType);
        // Type 1 leaves the switch selected and the device rows opaque and clickable, and it is
        // the only branch that loads the trusted-device list.
        if (deviceType == 1)
        {
            PassportAccountApi.getInstance().savePrimaryDeviceState("1");

            switchImage.setSelected(true);
            detailText.setText(getString(R.string.psdk_primary_device_is_current));

            setOperationEnabled(false);
            primaryTipsText.setVisibility(View.GONE);
            needOpenTipsText.setVisibility(View.GONE);
            separatorLineOne.setVisibility(View.VISIBLE);

            // 设备数已达上限，显示设备数上限提示
            if (deviceInfo.online != null && deviceInfo.online.isOverLimit == 1)
            {
                overlimitWarnLayout.setVisibility(View.VISIBLE);
                separatorLineTwo.setVisibility(View.GONE);
            }
            refreshTrustDeviceList();
        } else if (deviceType == 2)
        {
            switchImage.setVisibility(View.GONE);
            setPrimaryLayout.setVisibility(View.VISIBLE);
            setPrimaryText.setOnClickListener(this);
            setPrimaryText.setText(getString(R.string.psdk_account_as_primary_device));

            String detail = getString(R.string.psdk_this_by_account_occupy, deviceInfo.getOccupyingAccount());
            detailText.setText(detail);
        } else if (deviceType == 3 || deviceType == 4)
        {
            switchImage.setVisibility(View.GONE);
            setPrimaryLayout.setVisibility(View.VISIBLE);
            setPrimaryText.setOnClickListener(this);
            setPrimaryText.setText(getString(R.string.psdk_device_as_primary_device));

            String detail = getString(R.string.psdk_primary_device_is, deviceInfo.getPrimaryDeviceName());
            detailText.setText(detail);
            // Hide below
            onlineDeviceText.setVisibility(View.GONE);
            deviceLockLayout.setVisibility(View.GONE);
            needOpenTipsText.setVisibility(View.GONE);
            separatorLineOne.setVisibility(View.GONE);
            separatorLineTwo.setVisibility(View.GONE);
        }
    }

    /**
     * 处理设备保护设置部分的内容，根据开关的状态来决定显示设备保护提示，还是显示可信设备。
     *
     * 这个函数还管理着trustDeviceAdapter这个对象，会在需要时创建并显示它来管理用户当前可信设备的列表。
     */
    private void refreshTrustDeviceList()
    {
        // Protection counts as on only when deviceInfo and its trust part exist and the status
        // equals 1; every other case, including nulls, takes the off branch.
        if (deviceInfo != null && deviceInfo.trust != null && deviceInfo.trust.deviceProtectStatus == 1)
        {
            // ON status
            deviceLockText.setSelected(true);
            trustListTitleText.setVisibility(View.VISIBLE);
            protectDeviceList.setVisibility(View.VISIBLE);
            addProtectDeviceLayout.setVisibility(View.VISIBLE);
            openDeviceLockTipText.setVisibility(View.GONE);

            // Call WebAPI
            activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
            RequestCallback<OnlineDeviceInfoNew> callback = new RequestCallback<OnlineDeviceInfoNew>()
            {

                @Override
                public void onSuccess(OnlineDeviceInfoNew result)
                {
                    if (!isAdded())
                    {
                        return;
                    }

                    // result is not null-checked here, so a null success result would throw at
                    // this line.
                    if ("A00000".equals(result.code))
                    {
                        // Only a success code changes the list; any other code keeps the current
                        // adapter contents and shows the server message.
                        showTrustDevices(result);
                    } else {
                        ToastUtils2.showToast(activity, result.msg);
                    }

                    activity.dismissLoading();
                }

                @Override
                public void onFailed(Object error)
                {
                    LogBuffer.log("PhonePrimaryDeviceUI", "getTrustDevice failed: " + error);
                    if (!isAdded())
                    {
                        return;
                    }

                    ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                    activity.dismissLoading();
                }
            };
            MdeviceApiNew.getTrustDevice(callback);
        } else {
            deviceLockText.setSelected(false);
            trustListTitleText.setVisibility(View.GONE);
            protectDeviceList.setVisibility(View.GONE);
            addProtectDeviceLayout.setVisibility(View.GONE);
            openDeviceLockTipText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show trusted device list
     * 如果已经有trustDeviceAdapter对象则更新给它用户的设备信息，否则新建一个设备适配器对象给protectDeviceList用作RecyclerView。
     */
    private void showTrustDevices(OnlineDeviceInfoNew deviceInfo)
    {
        // The adapter is built once and then reused; later results replace its data and notify the
        // list, so the delete listener stays wired to this fragment.
        if (trustDeviceAdapter == null)
        {
            trustDeviceAdapter = new DeviceListAdapter2(activity, deviceInfo);
            trustDeviceAdapter.setDeleteListener(this);
            protectDeviceList.setAdapter(trustDeviceAdapter);
        } else {
            trustDeviceAdapter.setDeviceInfo(deviceInfo);
            trustDeviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.psdk_primarydevice_new;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Only a successful return with this request code reopens verification. The token extra
        // may be absent, which passes null just as startVerify does.
        if (requestCode == 9494 && resultCode == Activity.RESULT_OK)
        {
            String verifyToken = null;
            if (data != null)
            {
                verifyToken = data.getStringExtra("token");
            }
            // Reuses requestType from the last showVerifyDialog call, so the reopened dialog
            // continues the same operation.
            showVerifyDialog(PassportAccountInfo.getUserPhone(), requestType, verifyToken);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.ll_primary_device_switch)
        {
            // A null deviceInfo reloads the page instead of acting; type 1 leads to the close
            // confirmation, and any other type starts the open flow.
            if (deviceInfo == null || deviceInfo.getDeviceType() == 1)
            {
                if (deviceInfo != null)
                {
                    // 显示确认关闭主设备对话框
                    showClosePrimaryDeviceDialog();
                } else {
                    // 重新载入当前页
                    loadData();
                }
            } else {
                startOpenPrimaryDevice();
            }
        } else if (id == R.id.tv_online_device)
        {
            // In tablet or lite mode the online-device list goes through openWebPage; otherwise it
            // switches to the in-app online-device page.
            if (StringUtils2.isTabletMode(activity) || StringUtils2.isLiteMode(activity))
            {
                openWebPage("https://www.videoportal.example/mobile/online-devices.html");
            } else {
                activity.switchPage(UiId.ONLINE_DEVICE.ordinal());
            }
        } else if (id == R.id.tv_set_primary_device)
        {
            // Type 25 also lands in the open branch of the verify callback on success.
            if (canOperatePrimaryDevice(activity))
            {
                // 在这个条件分支下需要走手机校验
                startVerify(PassportAccountInfo.getUserPhone(), 25);
            }
        } else if (id == R.id.ll_device_lock)
        {
            // switch device protect
            if (deviceLockText.isSelected())
            {
                // 现在已经打开了开关，这里会关闭它，先确认弹框
                PingbackSender.send("devlock-cls", "Passport", getStatPrefix());
                showCloseDeviceLockDialog();
            } else {
                // 这里会打开它
                requestOpenDeviceProtect();
            }

        } else if (id == R.id.ll_add_protect_device)
        {
            // 添加设备保护
            PingbackSender.send("devlock-addcnf", "Passport", getStatPrefix());
            // Loads the online devices first; the add dialog opens only if that call returns the
            // success code.
            requestOnlineTrust();
        }
    }

    /**
     * 调用接口来打开设备保护
     */
    private void requestOpenDeviceProtect()
    {
        // Sends the open pingback before the request, so it is counted even when the request
        // fails.
        PingbackSender.send("devlock-op", "Passport", getStatPrefix());
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        // The callback has four outcomes. Online devices to choose from open the add dialog in
        // init mode, success marks protection open and reloads the list, and the two error paths
        // show a toast.
        MdeviceApiNew.openDeviceProtect(new OpenProtectCallback() {
            @Override
            public void onShowOnlineDevices(OnlineDeviceInfoNew info)
            {
                if (!isAdded())
                {
                    return;
                }
                // The true flag means a success in the dialog will also mark protection as opened.
                showAddTrustDeviceDialog(info, true);
                activity.dismissLoading();
            }

            @Override
            public void onSuccess()
            {
                // 设备保护已经成功开启
                if (!isAdded())
                {
                    return;
                }

                // deviceInfo can still be null if the first fetch failed, so the local flag is set
                // only when a state object exists.
                if (deviceInfo != null)
                {
                    deviceInfo.setDeviceProtectOpened(true);
                }

                PingbackSender.send("devlock-addsus");
                // refreshTrustDeviceList shows its own loading message and starts the list request
                // before the dismiss below runs.
                refreshTrustDeviceList();
                activity.dismissLoading();
            }

            @Override
            public void onError(String errMsg)
            {
                if (!isAdded())
                {
                    return;
                }

                ToastUtils2.showToast(activity, errMsg);
                activity.dismissLoading();
            }

            @Override
            public void onNetworkError()
            {
                if (!isAdded())
                {
                    return;
                }

                ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                activity.dismissLoading();
            }
        });
    }

    /**
     * Show confirmation dialog when closing primary device
     * Start verification if continuous
     */
    private void showClosePrimaryDeviceDialog()
    {
        PingbackSender.send("devmng-maincls", "Passport", getStatPrefix());

        // Only the continue button has a listener; it opens verification with type 52, and the
        // keep-on button passes null.
        ConfirmDialog.showConfirmDialog(activity, getString(R.string.psdk_phone_my_account_mustchangepsw0),
                getString(R.string.psdk_primarydevice_close_warn),
                getString(R.string.psdk_continue_close),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // 显示验证码验证弹框
                        String phone = PassportAccountInfo.getUserPhone();
                        startVerify(phone, 52);
                    }
                },
                getString(R.string.psdk_keep_on),
                null,
                "devmng-maincls-pop"
        );
    }

    /**
     * 显示关闭设备保护的提醒弹框
     */
    private void showCloseDeviceLockDialog()
    {
        // Closing needs only this confirmation and no verification, unlike closing the primary
        // device.
        ConfirmDialog.createTwoButtonBuilder(activity,
                getString(R.string.psdk_phone_my_account_mustchangepsw0),
                getString(R.string.psdk_protect_close_warn),
                getString(R.string.psdk_continue_close),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        requestCloseDeviceProtect();
                    }
                },
                getString(R.string.psdk_keep_on),
                null
        );
    }

    /**
     * Close device protect
     * 关闭设备保护
     */
    private void requestCloseDeviceProtect()
    {
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        MdeviceApiNew.closeDeviceProtect(new RequestCallback<JSONObject>()
        {
            @Override
            public void onSuccess(JSONObject json)
            {
                if (!isAdded())
                {
                    return;
                }

                activity.dismissLoading();
                String code = json.optString("code");
                // Only the success code changes local state; any other code logs and shows a
                // generic failure message, whatever the server's own message was.
                if ("A00000".equals(code))
                {
                    // 接口调用成功，更新设备保护状态
                    if (deviceInfo != null)
                    {
                        deviceInfo.setDeviceProtectOpened(false);
                    }
                    // 刷新可信设备的列表并显示可信设备的列表界面
                    refreshTrustDeviceList();
                    PingbackSender.send("devlock-clssus");

                    ToastUtils2.showToastRes(activity, R.string.psdk_protect_closed);
                } else {
                    LogBuffer.log("PhonePrimaryDeviceUI", "closeDeviceProtect code is " + code);
                    ToastUtils2.showToastRes(activity, R.string.psdk_protect_close_failed);
                }
            }

            @Override
            public void onFailed(Object error)
            {
                if (!isAdded())
                {
                    return;
                }

                activity.dismissLoading();
                ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    /**
     * check if current user able to operate primary device
     *
     * @return boolean. true for can operate, and false for can't operate.
     */
    private static boolean canOperatePrimaryDevice(PUIPageActivity activity)
    {
        // Checked first, so a rooted device is refused even when a phone number is bound.
        if (PsdkNetUtils.isDeviceRooted())
        {
            ConfirmDialog.showTextDialog(activity,
                    activity.getString(R.string.psdk_account_phonenumber_root),
                    null, "");
            return false;
        }

        // An empty phone is refused, and the dialog's bind button leads to the inspect-safe page
        // so the user can add one.
        if (StringUtils2.isEmpty(PassportAccountInfo.getUserPhone()))
        {
            ConfirmDialog.showMessageDialog(activity,
                    activity.getString(R.string.psdk_phone_my_account_primarydevice_onlybind),
                    activity.getString(R.string.psdk_btn_cancel),
                    null,
                    activity.getString(R.string.psdk_phone_my_account_primarydevice_bindbtn),
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            jumpToInspectSafePage(activity);
                        }
                    }
            );
            return false;
        } else {
            // Returns true only after both checks pass; callers start their flow only on true.
            return true;
        }
    }

    /**
     * jump to the inspect safe page
     */
    private static void jumpToInspectSafePage(PUIPageActivity activity)
    {
        // Carries the user's email and flags telling the target page it was reached from this
        // primary-device flow.
        Bundle bundle = new Bundle();
        bundle.putString("email", PassportAccountInfo.getUserEmail());
        bundle.putInt("page_action_vcode", 2);
        bundle.putBoolean("isSetPrimaryDeviceToBind", true);
        activity.showPage(UiId.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    /**
     * launch the page and check auth state
     */
    public static void launch(PUIPageActivity activity)
    {
        // Runs the same root and phone checks before the page opens, so the page is never switched
        // to when they fail.
        if (canOperatePrimaryDevice(activity))
        {
            activity.switchPage(UiId.PRIMARYDEVICE.ordinal());
        }
    }

    private void initViews()
    {
        switchLayout = rootView.findViewById(R.id.ll_primary_device_switch);
        detailText = rootView.findViewById(R.id.tv_primary_device_detail_text);
        switchImage = rootView.findViewById(R.id.iv_primary_device_switch);

        primaryTipsText = rootView.findViewById(R.id.tv_psdk_primary_device_tips);
        // Styling is applied to the tips text and the device list once here, not in resetViews.
        DialogUtils.applyViewStyle(primaryTipsText);

        needOpenTipsText = rootView.findViewById(R.id.tv_need_open_tips);
        setPrimaryText = rootView.findViewById(R.id.tv_set_primary_device);
        setPrimaryLayout = rootView.findViewById(R.id.ll_set_primary_device);

        onlineDeviceText = rootView.findViewById(R.id.tv_online_device);
        DialogUtils.applyTextStyle(onlineDeviceText);
        overlimitWarnLayout = rootView.findViewById(R.id.ll_device_overlimit_warn);

        deviceLockText = rootView.findViewById(R.id.tv_device_lock);
        openDeviceLockTipText = rootView.findViewById(R.id.tv_open_device_lock_tip);
        deviceLockLayout = rootView.findViewById(R.id.ll_device_lock);
        trustListTitleText = rootView.findViewById(R.id.tv_trust_list_title);
        protectDeviceList = rootView.findViewById(R.id.rcv_protect_device);
        DialogUtils.applyViewStyle(protectDeviceList);
        addProtectDeviceLayout = rootView.findViewById(R.id.ll_add_protect_device);

        separatorLineOne = rootView.findViewById(R.id.line1);
        separatorLineTwo = rootView.findViewById(R.id.line2);
    }

    private void resetViews()
    {
        detailText.setVisibility(View.VISIBLE);
        primaryTipsText.setVisibility(View.VISIBLE);
        needOpenTipsText.setVisibility(View.VISIBLE);
        switchImage.setVisibility(View.VISIBLE);
        openDeviceLockTipText.setVisibility(View.VISIBLE);
        onlineDeviceText.setVisibility(View.VISIBLE);
        deviceLockLayout.setVisibility(View.VISIBLE);

        separatorLineTwo.setVisibility(View.VISIBLE);
        separatorLineOne.setVisibility(View.GONE);
        setPrimaryLayout.setVisibility(View.GONE);
        protectDeviceList.setVisibility(View.GONE);
        trustListTitleText.setVisibility(View.GONE);
        addProtectDeviceLayout.setVisibility(View.GONE);
        overlimitWarnLayout.setVisibility(View.GONE);

        // Listeners are set again on every reset, so the rows stay clickable no matter what an
        // earlier render changed. The set-primary listener is not set here; only the type 2, 3 and
        // 4 branches attach it.
        switchLayout.setOnClickListener(this);
        onlineDeviceText.setOnClickListener(this);
        deviceLockLayout.setOnClickListener(this);
        addProtectDeviceLayout.setOnClickListener(this);

        setOperationEnabled(true);
        detailText.setText("");
        // A new layout manager is attached on every reset.
        protectDeviceList.setLayoutManager(new LinearLayoutManager(activity));
        switchImage.setSelected(false);
        deviceLockText.setSelected(false);
    }

    private void setOperationEnabled(boolean enable)
    {
        onlineDeviceText.setAlpha(enable ? 0.3f : 1f);
        deviceLockLayout.setAlpha(enable ? 0.3f : 1f);
        separatorLineTwo.setAlpha(enable ? 0.3f : 1f);
        onlineDeviceText.setEnabled(!enable);
        deviceLockLayout.setEnabled(!enable);
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Shown again, the page reloads its state. A hidden page does not reload, but any open
        // verification dialog is dismissed either way.
        if (!hidden)
        {
            loadData();
        }
        if (verifyDialog != null && verifyDialog.isAdded())
        {
            verifyDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The order matters: the root view has to be stored before initViews binds fields, and
        // resetViews has to run before loadData so refreshView never meets unbound views.
        rootView = view;
        initViews();
        resetViews();
        PingbackSender.send(getStatPrefix());
        loadData();

        ViewUtils2.applyAll(activity);
        DialogUtils.applyPageStyle(rootView);
    }

    private void openWebPage(String url)
    {
        // Stores a webview action with title and URL in the router's saved state; nothing here
        // starts a page itself.
        Bundle fromBundle = new Bundle();
        fromBundle.putString("action", "webview");
        fromBundle.putString("title", activity.getString(R.string.psdk_onlie_device));
        fromBundle.putString("url", url);
        AppContext.getRouter().saveState(fromBundle);
    }

    /**
     * 在点击“添加设备保护”后会先获取当前在线设备信息，然后弹出这个弹框。
     */
    private void showAddTrustDeviceDialog(final OnlineDeviceInfoNew info, final boolean init)
    {
        final AddTrustDeviceDialog dialog = new AddTrustDeviceDialog();
        dialog.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json)
            {
                if (!isAdded())
                {
                    return;
                }

                activity.dismissLoading();
                String code = json.optString("code");
                if ("A00000".equals(code))
                {
                    // In init mode the add also opens protection, so the local flag is set and a
                    // different pingback is sent than for adding to protection that was already
                    // on.
                    if (!init)
                    {
                        PingbackSender.send("devlock-addcnfsus");
                    } else {
                        if (deviceInfo != null)
                        {
                            deviceInfo.setDeviceProtectOpened(true);
                        }
                        PingbackSender.send("devlock-addsus", getStatPrefix());
                    }

                    // Reloads the trusted list from the server, or switches to the off layout when
                    // the flag says protection is closed.
                    refreshTrustDeviceList();
                } else {
                    LogBuffer.log("PhonePrimaryDeviceUI", "AddTrustDeviceDialog callback code is " + code);
                    String msg = json.optString("msg");
                    ToastUtils2.showToast(activity, msg);
                }

                // Success and error codes both close the dialog; only a detached fragment leaves
                // it open.
                dialog.dismiss();
            }

            @Override
            public void onFailed(Object error)
            {
                if (!isAdded())
                {
                    return;
                }

                activity.dismissLoading();
                ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);

                dialog.dismiss();
            }
        });

        Bundle arguments = new Bundle();
        // The dialog gets the mode flag and the parcelable online-device info it lists for
        // choosing.
        arguments.putBoolean("init", init);
        arguments.putParcelable("info", info);
        dialog.setArguments(arguments);
        dialog.show(activity.getSupportFragmentManager(), "AddTrustDeviceDialog");

    }

    @Override
    public void onDeleteClick(final OnlineDeviceInfoNew.Device device)
    {
        ConfirmDialog.showConfirmDialog(activity,
                getString(R.string.psdk_delete_device),
                getString(R.string.psdk_delete_device_warn, device.deviceName),
                getString(R.string.psdk_phone_my_account_cancel),
                null,
                getString(R.string.psdk_delete_device_continue),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Stores the device before the call, because deleteDevice, its verify
                        // retry and the list removal all read selectedDevice rather than a
                        // parameter.
                        selectedDevice = device;
                        // The first attempt sends no verification data. A "P00159" reply then
                        // leads through type 29 verification back here with a token.
                        deleteDevice(null, null, null, null);
                    }
                },
                null);
    }

    private void deleteDevice(String verifyToken, String smsCode, String u2fToken, final VerifyCodeDialog dialog)
    {
        activity.showProgressMessage(getString(R.string.psdk_loading_wait));
        MdeviceApiNew.deleteDevice(selectedDevice.deviceId, verifyToken, smsCode, u2fToken, new RequestCallback<JSONObject>()
        {
            @Override
            public void onSuccess(JSONObject json)
            {
                if (!isAdded())
                {
                    return;
                }

                activity.dismissLoading();
                String code = json.optString("code");
                // On success the device is removed from the adapter without re-fetching the list.
                if ("A00000".equals(code))
                {
                    // delete success and remove from list
                    trustDeviceAdapter.removeDevice(selectedDevice);
                    PingbackSender.send("devlock-deltsus");
                    ToastUtils2.showToastRes(activity, R.string.psdk_delete_device_success);

                    if (dialog != null)
                    {
                        dialog.dismiss();
                    }
                } else if ("P00159".equals(code)) {
                    showVerifyDialog(PassportAccountInfo.getUserPhone(), 29, null);
                } else {
                    LogBuffer.log("PhonePrimaryDeviceUI", "deleteDevice code is " + code);
                    String msg = json.optString("msg");
                    // Falls back to a generic failure message when the server sends no text.
                    if (!StringUtils2.isEmpty(msg))
                    {
                        ToastUtils2.showToast(activity, msg);
                    } else {
                        ToastUtils2.showToastRes(activity, R.string.psdk_delete_device_fail);
                    }

                    if (dialog != null)
                    {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailed(Object error)
            {
                if (!isAdded())
                {
                    return;
                }

                activity.dismissLoading();
                ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);

                if (dialog != null)
                {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 获取当前流程的统计代码前缀
     */
    private String getStatPrefix()
    {
        // This fixed prefix tags the page view and click pingbacks sent from this fragment.
        return "devmng";
    }
}
