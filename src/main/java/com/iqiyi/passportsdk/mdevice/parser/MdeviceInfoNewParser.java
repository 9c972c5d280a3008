/*
 * Builds an MdeviceInfoNew from a JSON response. The code and msg fields are always copied. The
 * nested data block is read only when the code is "A00000" and data is present; any other response
 * returns an object carrying just code and msg. Inside data, each of the master, online and trust
 * sub-objects is turned into its bean only when that key exists, so a missing section leaves the
 * matching field unassigned by this parser.
 */
package com.iqiyi.passportsdk.mdevice.parser;

import com.iqiyi.passportsdk.mdevice.model.MdeviceInfoNew;
import com.iqiyi.passportsdk.request.BaseParser;

import org.json.JSONObject;

public class MdeviceInfoNewParser extends BaseParser<MdeviceInfoNew> {
    @Override
    public MdeviceInfoNew parse(JSONObject obj) {
        MdeviceInfoNew mdeviceInfoNew = new MdeviceInfoNew();

        String code = readString(obj, "code");
        mdeviceInfoNew.code = code;
        String msg = readString(obj, "msg");
        mdeviceInfoNew.msg = msg;

        JSONObject data = readJsonObject(obj, "data");

        // Both conditions are needed: a success code with no data object skips all nested parsing,
        // and so does a non-success code that still carries data.
        if ("A00000".equals(code) && data != null) {
            mdeviceInfoNew.data = new MdeviceInfoNew.DataBean();
            mdeviceInfoNew.data.mdeviceId = readString(data, "mdevice_id");
            JSONObject master = readJsonObject(data, "master");
            JSONObject online = readJsonObject(data, "online");
            JSONObject trust = readJsonObject(data, "trust");
            if (master != null) {
                MdeviceInfoNew.MasterBean masterBean = new MdeviceInfoNew.MasterBean();
                int account_state = readInt(master, "account_state");
                masterBean.accountState = account_state;
                int device_state = readInt(master, "device_state");
                masterBean.deviceState = device_state;

                // The gating crosses over: account_state 2 enables reading device_name, and
                // device_state 2 enables reading user_name. For any other value the name field is
                // left unassigned, even if the JSON contains it.
                if (account_state == 2) {
                    String device_name = readString(master, "device_name");
                    masterBean.deviceName = device_name;
                }
                if (device_state == 2) {
                    String user_name = readString(master, "user_name");
                    masterBean.userName = user_name;
                }

                mdeviceInfoNew.master = masterBean;
            }
            if (online != null) {
                MdeviceInfoNew.OnlineBean onlineBean = new MdeviceInfoNew.OnlineBean();


                int is_over_limit = readInt(online, "is_over_limit");

                onlineBean.isOverLimit = is_over_limit;

                mdeviceInfoNew.online = onlineBean;

            }
            if (trust != null) {
                MdeviceInfoNew.TrustBean trustBean = new MdeviceInfoNew.TrustBean();

                int device_protect_status = readInt(trust, "device_protect_status");

                trustBean.deviceProtectStatus = device_protect_status;

                mdeviceInfoNew.trust = trustBean;
            }
        }
        return mdeviceInfoNew;
    }
}
