package app.account.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.mdevice.IMdeviceApi;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfoNew;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.exui.R;

import org.json.JSONObject;

/**
 * The account's online devices (arguments: "info"), of which the user picks the one to trust:
 * with "init" (the login protection being turned on) the first trusted device is set
 * (init_trust_device), else the device is added to the trusted ones (add_trust_device). The
 * server's answer goes to the callback, which closes the dialog.
 */
public class AddTrustDeviceDialog extends DialogFragment {

    private RequestCallback<JSONObject> callback;
    private OnlineDeviceInfoNew.Device selected;

    public void setCallback(RequestCallback<JSONObject> callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.psdk_add_trust_device, container, false);
        final boolean init = getArguments() != null && getArguments().getBoolean("init");
        OnlineDeviceInfoNew info = getArguments() == null ? null : (OnlineDeviceInfoNew) getArguments().getParcelable("info");
        LinearLayout list = view.findViewById(R.id.psdk_trust_device_list);
        final View confirm = view.findViewById(R.id.psdk_trust_device_confirm);
        confirm.setEnabled(false);
        if (info != null && info.deviceList != null) {
            for (final OnlineDeviceInfoNew.Device device : info.deviceList) {
                final TextView item = (TextView) inflater.inflate(R.layout.psdk_add_trust_device_item, list, false);
                item.setText(device.deviceName);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selected = device;
                        for (int i = 0; i < list.getChildCount(); i++) {
                            list.getChildAt(i).setSelected(list.getChildAt(i) == item);
                        }
                        confirm.setEnabled(true);
                    }
                });
                list.addView(item);
            }
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected != null) {
                    addTrustDevice(init);
                }
            }
        });
        view.findViewById(R.id.psdk_trust_device_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    private void addTrustDevice(boolean init) {
        IMdeviceApi api = AppContext.createApi(IMdeviceApi.class);
        HttpRequest2<JSONObject> request = init
                ? api.initTrustDevice(PassportAccountInfo.getAuthCookie(), selected.deviceId)
                : api.addTrustDevice(PassportAccountInfo.getAuthCookie(), selected.deviceId, String.valueOf(selected.agentType));
        request.setCallback(callback);
        AppContext.getRequestQueue().add(request);
    }
}
