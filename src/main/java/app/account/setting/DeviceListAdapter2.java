/*
 * Binds each entry of an OnlineDeviceInfoNew device list into a RecyclerView row that shows an
 * icon, a name, a platform-and-type line and an action label. Rows whose isMaster is 0 get a
 * delete label, and a click on it is forwarded to the DeleteListener the owner sets. Other rows
 * get a label with no click handler, in the theme's label color. The owner removes a device
 * through removeDevice, which edits the shared list in place and rebinds every row.
 */
package app.account.setting;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfoNew;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.exui.R;

import psdk.view.PDV;

public class DeviceListAdapter2 extends RecyclerView.Adapter<DeviceListAdapter2.DeviceViewHolder> {

    private Context context;
    /**
     * Held by reference, as Java assignment does, so removeDevice also changes the deviceList of
     * the object the caller passed in.
     */
    private OnlineDeviceInfoNew deviceInfo;
    private DeleteListener deleteListener;

    public DeviceListAdapter2(Context context, OnlineDeviceInfoNew deviceInfo) {
        this.context = context;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public int getItemCount() {
        // A null info object or a null list gives zero rows, so onBindViewHolder is never reached
        // with a null list.
        return deviceInfo != null && deviceInfo.deviceList != null ? deviceInfo.deviceList.size(): 0;
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        final OnlineDeviceInfoNew.Device device = deviceInfo.deviceList.get(position);
        // A null entry returns early, so a recycled row keeps whatever it showed for its previous
        // device.
        if (device == null) {
            return;
        }

        // With an empty icon URL the icon view is cleared.
        if (!StringUtils2.isEmpty(device.picUrl)) {
            holder.platformIcon.setImageURI(Uri.parse(device.picUrl));
        } else {
            holder.platformIcon.setImageURI((Uri) null);
        }

        holder.deviceName.setText(device.deviceName);
        // Joined with one space, e.g. platform "Android" and deviceType "Phone" give "Android
        // Phone"; a null field is printed as "null" by string concatenation.
        String detail = device.platform + " " + device.deviceType;
        holder.devicePlatform.setText(detail);

        // Only the value 0 is deletable; every other isMaster value, not just 1, takes the second
        // branch.
        if (device.isMaster == 0) {
            holder.deleteButton.setText(context.getString(R.string.psdk_delete));
            holder.deleteButton.setTextColor(0xFFFF5533);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onDeleteClick(device);
                    }
                }
            });
        } else {
            holder.deleteButton.setText(context.getString(R.string.psdk_account_primarydevice_benji));
            int color = StringUtils2.parseColorOrZero(ThemeManager.getInstance().getColors().labelColor);
            holder.deleteButton.setTextColor(color);
            // Holders are recycled, so the listener has to be cleared; otherwise a row once bound
            // as deletable would keep its old delete click.
            holder.deleteButton.setOnClickListener(null);
        }

    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.psdk_trust_device_item, parent, false);
        return new DeviceViewHolder(view);
    }


    class DeviceViewHolder extends RecyclerView.ViewHolder {
        private PDV platformIcon;
        private TextView deleteButton;
        private TextView deviceName;
        private TextView devicePlatform;

        DeviceViewHolder(View itemView) {
            super(itemView);
            platformIcon = (PDV) itemView.findViewById(R.id.iv_device_platform);
            deleteButton = (TextView) itemView.findViewById(R.id.tv_delete);
            deviceName = (TextView) itemView.findViewById(R.id.tv_device_name);
            devicePlatform = (TextView) itemView.findViewById(R.id.tv_device_platform);
        }
    }

    /**
     * Only swaps the reference; no notify call is made here, so rows change once a notify on this
     * adapter follows.
     */
    public void setDeviceInfo(OnlineDeviceInfoNew deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * List.remove(Object) matches by equals; a device that is not in the list leaves it unchanged
     * but still triggers a full rebind.
     */
    public void removeDevice(OnlineDeviceInfoNew.Device device) {
        if (deviceInfo != null && deviceInfo.deviceList != null) {
            deviceInfo.deviceList.remove(device);
            notifyDataSetChanged();
        }
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * The owning screen implements this and receives the device bound to the tapped row.
     */
    interface DeleteListener {
        void onDeleteClick(OnlineDeviceInfoNew.Device device);
    }

}
