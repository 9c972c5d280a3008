/*
 * Turns a device-check JSON response into a DeviceResult. code and msg are always copied. The data
 * object is read only when code equals the same success value that DeviceAuthHelper checks, and
 * from it only agent_group and device_id are kept on the result.
 */
package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.request.BaseParser;

import org.json.JSONObject;

public class DeviceInfoParser extends BaseParser<DeviceInfoParser.DeviceResult> {

    @Override
    public DeviceResult parse(JSONObject jsonObject) {
        String code = readString(jsonObject, "code");
        String msg = readString(jsonObject, "msg");
        DeviceResult result = new DeviceResult();
        result.code = code;
        result.msg = msg;
        if ("A00000".equals(code)) {
            JSONObject jsonData = readJson(jsonObject, "data");
            if (jsonData != null) {
                result.agentGroup = readInt(jsonData, "agent_group");
                String deviceName = readString(jsonData, "device_name");
                result.deviceId = readString(jsonData, "device_id");
                int codeType = readInt(jsonData, "Code_type");
                int agentType = readInt(jsonData, "agent_type");
                String city = readString(jsonData, "city");
            }
        }
        return result;
    }

    /**
     * This is a non-static inner class, so it can only be created through a DeviceInfoParser
     * instance, as parse does. code, msg and deviceId are package-private and are read by
     * DeviceAuthHelper.
     */
    public class DeviceResult {
        String code;
        String msg;
        String deviceId;
        public int agentGroup;
    }

}
