package com.iqiyi.hcim.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM server's answer whether an address is one of its own: {"verify": bool, "ips": [...]}, the
 * list being the server's current addresses.
 */
public class VerifiedHost {
    private boolean verify;
    private final List<String> ipList = new ArrayList<>();

    public static VerifiedHost parse(String json) {
        VerifiedHost host = new VerifiedHost();
        try {
            JSONObject obj = new JSONObject(json);
            host.verify = obj.optBoolean("verify");
            JSONArray ips = obj.optJSONArray("ips");
            for (int i = 0; ips != null && i < ips.length(); i++) {
                host.ipList.add(ips.optString(i));
            }
        } catch (Exception e) {
            // no answer or no JSON: not verified
        }
        return host;
    }

    public boolean isVerify() {
        return verify;
    }

    public List<String> getIpList() {
        return ipList;
    }
}
