/*
 * Parses the response to binding a third-party account. On code A00000 it records the access
 * token, outside user id and name in the current account's bind map under the platform type. The
 * server code is returned so callers can branch on it.
 */
package com.iqiyi.passportsdk.thirdparty.sns;

import com.iqiyi.passportsdk.model.SNSBindInfo;
import com.iqiyi.passportsdk.request.BaseParser;
import com.iqiyi.psdk.base.AppContext;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户绑定第三方平台解析类
 */
public class SnsBindParser extends BaseParser<String> {
    @Override
    public String parse(JSONObject json) {
        return null;
    }

    /**
     * Returns null for a null response and an empty string if the JSON cannot be parsed. Otherwise
     * it returns the server code.
     */
    public String parseBindResponse(int snsType, String response) {
        if(response == null) {
            return null;
        }
        JSONObject json;
        String code = "";
        try {
            json = new JSONObject(response);
            code = getString(json, "code");

            if ("A00000".equals(code)) {
                SNSBindInfo info = new SNSBindInfo();
                JSONObject data = getJSONObject(json, "data");
                info.setAtoken((getString(data, "access_token")));
                info.setSnstype(snsType);
                info.setOuid(getString(data, "ouid"));
                info.setUname(getString(data, "ouname"));
                // The bind map is created on first use.
                if(AppContext.getAccountInfo().mBindMap == null) {
                    AppContext.getAccountInfo().mBindMap = new HashMap<String, SNSBindInfo>();
                }
                // The key is the type as a string, for example snsType 2 becomes "2". A later bind
                // of the same type replaces the earlier entry.
                AppContext.getAccountInfo().mBindMap.put(snsType + "", info);

            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        return code;
    }
}
