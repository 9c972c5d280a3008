/*
 * Sends the collected biometric data for a verification attempt and decodes the reply. postVerify
 * gathers device, session and switch fields into a JSON payload, encrypts it with CryptoToolbox
 * using argument 103, and posts it as a form. parseResponse then decrypts the reply with the same
 * argument and extracts code and data. Failures come back as a ResponseBean with a local B1000x
 * code instead of an exception, and most also emit a pingback.
 */
package com.iqiyi.qyverificationcenter.util;

import com.iqiyi.biologicalprobe.bean.BioCacheManager;
import com.iqiyi.biologicalprobe.utils.Utils;
import com.iqiyi.qyverificationcenter.bean.QYVerifyConstants;
import com.iqiyi.qyverificationcenter.bean.http.ResponseBean;
import com.iqiyi.qyverificationcenter.bean.http.VerifiyConfig;
import com.iqiyi.qyverificationcenter.clound.CloudConfigManager;
import com.iqiyi.security.crypto.CryptoToolbox;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyRequest {

    /**
     * Newlines are stripped before decryption. If result is null, replaceAll throws, no pingback
     * is sent, and B10002 is returned with the exception message.
     */
    private static ResponseBean parseResponse(String result) {
        try {
            result = result.replaceAll("\\n", "");
            result = CryptoToolbox.decryptData(result, 103);
        } catch (Throwable e) {
            if (result != null) {
                VerifyPingBackManager.initPageError("B10002", "DATA_DECRYPT_ERROR", e.getMessage());
            }
            return new ResponseBean("B10002", e.getMessage());
        }
        try {
            String tempResult = result;
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String data = object.optString("data");

            // Codes other than A00000 and B00008 are reported along with the decrypted body. They
            // are still returned unchanged, so callers decide how to handle them.
            if (!code.equals("A00000")
                    && !code.equals("B00008")) {
                VerifyPingBackManager.initPageError("B10004", "PARSE_DATA_ERROR", tempResult);
            }

            return new ResponseBean(code, data);
        } catch (JSONException e) {
            VerifyPingBackManager.initPageError("B10005", "PARSE_DATA_ERROR", e.getMessage());
            return new ResponseBean("B10005", e.getMessage());
        }
    }



    public static ResponseBean postVerify(String bioData, VerifiyConfig config) {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("t", System.currentTimeMillis());
        dataMap.put("agentType", BioCacheManager.getInstance().getAgentType());
        dataMap.put("captchaType", config.getCaptchaType());
        dataMap.put("clientVersion", Utils.getVersionName());
        dataMap.put("dfp", config.getDfp());
        dataMap.put("ip", Utils.getIp());
        dataMap.put("ptid", BioCacheManager.getInstance().getPtid());
        dataMap.put("qc5", "qc005");

        HashMap<String, Object> riskData = new HashMap<>();
        HashMap<String, String> bioStatusData = new HashMap<>();

        // The scene is used as the collect_off key, so bio_status.switch is "1" only when the
        // cloud config enables collection for this scene.
        final boolean enabled = CloudConfigManager.getInstance().isVersionEnabled(config.getScene());
        bioStatusData.put("switch", enabled ? "1" : "0");
        // riskData is nested JSON text. bio_status is serialized to a string, then riskData itself
        // is serialized into dataMap, so the server receives a string inside a string inside the
        // payload.
        riskData.put("bio_status", Utils.toJson(bioStatusData));
        // bio is left out entirely for null or empty data instead of being sent as an empty value.
        if (bioData != null && !bioData.isEmpty()) {
            riskData.put("bio", bioData);
        }

        dataMap.put("riskData", Utils.toJson(riskData));
        dataMap.put("token", config.getToken());

        String data = Utils.toJson(dataMap);
        HashMap<String, Object> params = new HashMap<>();
        try {
            // An encryption failure returns B10001 before any network call is made.
            params.put("cryptSrcData", CryptoToolbox.encryptData(data, 103));
            params.put("cryptVersion", CryptoToolbox.getCryptoVersion(103));
        } catch (Exception e) {
            VerifyPingBackManager.encryptError("B10001", "DATA_ENCRYPT_ERROR", e.getMessage());
            return new ResponseBean("B10001", e.getMessage());
        }
        params.put("platform", "android_native");
        String result = Utils.formUpload(QYVerifyConstants.kUrlVerifyPost, params);
        return parseResponse(result);
    }
}
