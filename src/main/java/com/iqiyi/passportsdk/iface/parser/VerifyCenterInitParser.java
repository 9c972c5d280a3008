package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.bean.VerifyCenterInitBean;
import com.iqiyi.passportsdk.request.BaseParser;

import org.json.JSONObject;

/** The verify centre's init answer: its code and, in data, the token, the inspect token and an upstream SMS's number, text and token. */
public class VerifyCenterInitParser extends BaseParser<VerifyCenterInitBean> {

    @Override
    public VerifyCenterInitBean parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        VerifyCenterInitBean bean = new VerifyCenterInitBean();
        bean.setCode(getString(json, "code"));
        JSONObject data = getJSONObject(json, "data");
        if (data != null) {
            bean.setToken(getString(data, "token"));
            bean.setInspectToken(getString(data, "inspectToken"));
            bean.setServiceNum(getString(data, "serviceNum"));
            bean.setContent(getString(data, "content"));
            bean.setUpToken(getString(data, "upToken"));
        }
        return bean;
    }
}
