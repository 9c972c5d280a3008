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
 * The online device's detail (OnlineDeviceDetailFragment): its picture, name, platform, last
 * login and last visit, and "log out" for a device that is not this one. A device logged out
 * is removed; with none left the page goes back.
 */
public class DeviceDetailAdapter extends RecyclerView.Adapter<DeviceDetailAdapter.DetailViewHolder> {

    public interface DeviceActionListener {
        void onLogoutClick(OnlineDeviceInfoNew.Device device);

        void onBackClick();
    }

    private final Context context;
    private final OnlineDeviceInfoNew deviceInfo;
    private DeviceActionListener listener;

    public DeviceDetailAdapter(Context context, OnlineDeviceInfoNew deviceInfo) {
        this.context = context;
        this.deviceInfo = deviceInfo;
    }

    public void setOnDeviceActionListener(DeviceActionListener listener) {
        this.listener = listener;
    }

    public void removeDevice(OnlineDeviceInfoNew.Device device) {
        if (deviceInfo != null && deviceInfo.deviceList != null && deviceInfo.deviceList.remove(device)) {
            notifyDataSetChanged();
            if (deviceInfo.deviceList.isEmpty() && listener != null) {
                listener.onBackClick();
            }
        }
    }

    @Override
    public int getItemCount() {
        return deviceInfo != null && deviceInfo.deviceList != null ? deviceInfo.deviceList.size() : 0;
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailViewHolder(LayoutInflater.from(context).inflate(R.layout.psdk_item_online_device_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        final OnlineDeviceInfoNew.Device device = deviceInfo.deviceList.get(position);
        if (!TextUtils.isEmpty(device.picUrl)) {
            holder.icon.setImageURI(Uri.parse(device.picUrl));
        } else {
            holder.icon.setImageURI((Uri) null);
        }
        holder.name.setText(device.deviceName);
        holder.platform.setText(device.platform);
        holder.lastVisit.setText(join(device.lastLoginTime, device.lastLoginLocation) + "\n" + join(device.lastVisitTime, device.lastVisitLocation));
        holder.logout.setVisibility(device.isCurrent == 1 ? View.GONE : View.VISIBLE);
        holder.logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLogoutClick(device);
                }
            }
        });
    }

    private static String join(String time, String place) {
        return ((time == null ? "" : time) + " " + (place == null ? "" : place)).trim();
    }

    static class DetailViewHolder extends RecyclerView.ViewHolder {
        final PDV icon;
        final TextView name;
        final TextView platform;
        final TextView lastVisit;
        final TextView logout;

        DetailViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_device_platform);
            name = itemView.findViewById(R.id.tv_device_name);
            platform = itemView.findViewById(R.id.tv_device_platform);
            lastVisit = itemView.findViewById(R.id.tv_device_last_visit);
            logout = itemView.findViewById(R.id.tv_device_logout);
        }
    }
}
