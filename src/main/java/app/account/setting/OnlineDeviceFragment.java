/*
 * Lists the account's online devices in a RecyclerView and opens a detail page when one is tapped.
 * The list loads on view creation and again each time the fragment is shown after being hidden.
 * Subclasses override loadOnlineDevices to change what is fetched while keeping this cycle.
 * Opening a detail stores the device name and id as the activity's extra data, which the detail
 * page reads back.
 */
package app.account.setting;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import passport.ui.common.util.DialogUtils;
import com.iqiyi.pui.base.BasePageFragment;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceApiNew;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfoNew;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.exui.R;

import org.velreren.android.video.ui.account.UiId;

/*
    在线设备列表页
 */
public class OnlineDeviceFragment extends BasePageFragment
{
    /**
     * Kept from onViewCreated so initRecyclerView can find the list again when the fragment is
     * shown after being hidden.
     */
    private View rootView = null;
    /**
     * Protected so a subclass can attach its own adapter after loading.
     */
    protected RecyclerView deviceList;

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView()
    {
        deviceList = rootView.findViewById(R.id.rcv_online_device);
        DialogUtils.setupRecyclerView(deviceList);
        // Runs again on every re-show, so a fresh layout manager replaces the old one each time.
        deviceList.setLayoutManager(new LinearLayoutManager(activity));
     }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_online_device;
    }

    protected void loadOnlineDevices()
    {
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));

        MdeviceApiNew.getOnlineDevice(new RequestCallback<OnlineDeviceInfoNew>() {
            @Override
            public void onSuccess(OnlineDeviceInfoNew odin)
            {
                // Skips UI work when the response arrives after the fragment has been detached.
                if (!isAdded()) return;

                if ("A00000".equals(odin.code))
                {
                    DeviceListAdapter adapter = new DeviceListAdapter(activity, odin);
                    adapter.setOnDeviceClickListener(new DeviceListAdapter.DeviceClickListener() {
                        @Override
                        public void onDeviceClick(OnlineDeviceInfoNew.Device device) {
                            openDeviceDetail(device);
                        }
                    });
                    deviceList.setAdapter(adapter);
                } else
                {
                    ToastUtils2.showToast(activity, odin.msg);
                }

                activity.dismissLoading();
            }

            @Override
            public void onFailed(Object error) {
                LogBuffer.log("PhoneOnlineDeviceUI", "getOnlineDevice failed: " + error);
                if (!isAdded()) return;
                ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                activity.dismissLoading();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Showing the page again rebuilds the list setup and reloads, so the data shown is fetched
        // anew rather than kept from before it was hidden.
        if (!hidden)
        {
            initRecyclerView();
            loadOnlineDevices();
        }
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // Must be stored before initRecyclerView, which reads it.
        rootView = contentView;
        initRecyclerView();
        PingbackSender.sendPageShow(getPageKey());
        loadOnlineDevices();
    }

    private void  openDeviceDetail(OnlineDeviceInfoNew.Device device)
    {
        Bundle bundle = new Bundle();
        bundle.putString("deviceName", device.deviceName);
        bundle.putString("deviceId", device.deviceId);
        // The same bundle goes to setExtraData and to showPage; the detail page reads the
        // extra-data copy.
        activity.setExtraData(bundle);
        activity.showPage(UiId.ONLINE_DETAIL.ordinal(), bundle);
    }

    private String getPageKey()
    {
        return "devonline";
    }



}
