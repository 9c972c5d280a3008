/*
 * Parses the online-device list response into an OnlineDeviceInfoNew. The parse method chooses by
 * response code: it runs full parsing for "A00000", and also for "P00920" when the parser was
 * built with mode 1. Any other code yields an object with only code and msg set. Full parsing
 * reads a device limit and walks the device_list array, copying each entry's fields into a Device.
 */
package com.iqiyi.passportsdk.mdevice.parser;

import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfoNew;
import com.iqiyi.passportsdk.request.BaseParser;
import com.iqiyi.passportsdk.utils.LogBuffer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线设备列表的解析
 */
public class OnlineDeviceInfoParser extends BaseParser<OnlineDeviceInfoNew> {
    /**
     * Only the value 1 changes behaviour. It lets the "P00920" response be parsed like a success,
     * so its device list is kept; the no-arg constructor leaves it at 0.
     */
    private int mode = 0;

    public OnlineDeviceInfoParser() {
        super();
    }

    public OnlineDeviceInfoParser(int mode) {
        super();
        this.mode = mode;
    }

    /**
     * Returns null when data is missing. On an accepted code with no data object, parse therefore
     * returns null, while the rejected-code branch always returns a non-null object.
     */
    private OnlineDeviceInfoNew parseOnlineDevices(JSONObject data, String code, String msg) {
        if (data == null)
            return null;

        OnlineDeviceInfoNew onlineDeviceInfo = new OnlineDeviceInfoNew();
        onlineDeviceInfo.code = code;
        onlineDeviceInfo.msg = msg;
        onlineDeviceInfo.deviceList = new ArrayList<>();

        // A response without max_num gets a limit of 5.
        onlineDeviceInfo.maxNum = readIntOrDefault(data, "max_num", 5);

        JSONArray device_list = readJsonArray(data, "device_list");

        if (device_list != null) {
            for (int i = 0; i < device_list.length(); i++) {
                JSONObject device = null;
                // An element that is not a JSON object is logged and skipped. The resulting list
                // can be shorter than the array: three elements with one bad one give two devices.
                try {
                    device = device_list.getJSONObject(i);
                } catch (JSONException e) {
                    LogBuffer.log("OnlineDeviceInfoParser--->", e.getMessage());
                }
                if (device != null) {
                    OnlineDeviceInfoNew.Device infoDevice = new OnlineDeviceInfoNew.Device();

                    infoDevice.deviceId = readString(device, "deviceId");
                    infoDevice.deviceName = readString(device, "deviceName");
                    infoDevice.deviceType = readString(device, "deviceType");
                    infoDevice.platform = readString(device, "platform");
                    infoDevice.picUrl = readString(device, "picUrl");
                    // This key is all lowercase, unlike the camel-case keys around it.
                    infoDevice.agentType = readInt(device, "agenttype");
                    infoDevice.lastVisitTime = readString(device, "lastVisitTime");
                    infoDevice.lastVisitLocation = readString(device, "lastVisitLocation");
                    infoDevice.lastLoginTime = readString(device, "lastLoginTime");
                    infoDevice.lastLoginLocation = readString(device, "lastLoginLocation");
                    infoDevice.isPlaying = readInt(device, "isPlaying");
                    infoDevice.isOnline = readInt(device, "isOnline");
                    infoDevice.isMaster = readInt(device, "isMaster");
                    infoDevice.isCurrent = readInt(device, "isCurrent");

                    onlineDeviceInfo.deviceList.add(infoDevice);
                }
            }
        }

        return onlineDeviceInfo;
    }

    @Override
    public OnlineDeviceInfoNew parse(JSONObject obj) {
        String code = readString(obj, "code");
        String msg = readString(obj, "msg");
        JSONObject data = readJsonObject(obj, "data");

        // Example: code "P00920" with mode 0 falls to the last branch, giving code and msg with a
        // null deviceList.
        if ("A00000".equals(code)) {
            return parseOnlineDevices(data, code, msg);
        } else if ("P00920".equals(code) && mode == 1) {
            return parseOnlineDevices(data, code, msg);
        } else {
            OnlineDeviceInfoNew onlineDevice = new OnlineDeviceInfoNew();
            onlineDevice.code = code;
            onlineDevice.msg = msg;
            return onlineDevice;
        }
    }
}
