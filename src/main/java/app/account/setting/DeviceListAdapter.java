package app.account.setting;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfoNew;
import com.iqiyi.psdk.exui.R;

import psdk.view.PDV;

/**
 * The account's online devices, one row each: the device's picture, name, where and when it last
 * logged in, and "this device" on the current one. A tap on a row opens that device.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    public interface DeviceClickListener {
        void onDeviceClick(OnlineDeviceInfoNew.Device device);
    }

    private final Context context;
    private final OnlineDeviceInfoNew deviceInfo;
    private DeviceClickListener clickListener;

    public DeviceListAdapter(Context context, OnlineDeviceInfoNew deviceInfo) {
        this.context = context;
        this.deviceInfo = deviceInfo;
    }

    public void setOnDeviceClickListener(DeviceClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return deviceInfo != null && deviceInfo.deviceList != null ? deviceInfo.deviceList.size() : 0;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.psdk_item_online_device, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        final OnlineDeviceInfoNew.Device device = deviceInfo.deviceList.get(position);
        if (!TextUtils.isEmpty(device.picUrl)) {
            holder.icon.setImageURI(Uri.parse(device.picUrl));
        } else {
            holder.icon.setImageURI((Uri) null);
        }
        holder.name.setText(device.deviceName);
        String time = device.lastLoginTime == null ? "" : device.lastLoginTime;
        String place = device.lastLoginLocation == null ? "" : device.lastLoginLocation;
        holder.detail.setText((time + " " + place).trim());
        holder.state.setText(device.isCurrent == 1 ? context.getString(R.string.psdk_account_primarydevice_benji) : "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onDeviceClick(device);
                }
            }
        });
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        final PDV icon;
        final TextView name;
        final TextView detail;
        final TextView state;

        DeviceViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_device_platform);
            name = itemView.findViewById(R.id.tv_device_name);
            detail = itemView.findViewById(R.id.tv_device_platform);
            state = itemView.findViewById(R.id.tv_device_state);
        }
    }
}
