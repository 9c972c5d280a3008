package com.iqiyi.sdk.cloud.upload.http.entity;

import org.json.JSONObject;

/**
 * Stand-in for the cloud upload SDK's answer (SDK not in this project): {"code": ..., "data": ...};
 * code "A00000" is success.
 */
public class ResponseEntity {
    private String code = "";
    private String data = "";

    public ResponseEntity(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            code = obj.optString("code");
            data = obj.optString("data");
        } catch (Exception e) {
            // not JSON: no code, no data
        }
    }

    public boolean isSuccess() {
        return "A00000".equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
