/*
 * Builds a signed POST for the fingerprint status. User, device, version and platform go into a
 * map, each pair is added as a request parameter, and a sign that ConfigHelper computes over that
 * same map with the app key is added last. The parser copies code, msg and data from the JSON
 * answer into a BaseFingerprintPayResponse. The request is returned unsent, and
 * FingerprintPayService enqueues it.
 */
package com.iqiyi.finance.fingerprintpay.request;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.iqiyi.finance.fingerprintpay.config.ConfigHelper;
import com.iqiyi.finance.fingerprintpay.model.BaseFingerprintPayResponse;
import com.iqiyi.finance.fingerprintpay.net.FingerprintUrlConfig;
import com.velreren.net.adapter.HttpRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests of the fingerprint module.
 */
public class FingerprintApi {

    /**
     * Asks whether the user has fingerprint pay open on this device: data is "true" when it is.
     */
    public static HttpRequest<BaseFingerprintPayResponse> verifyFingerprint(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("device_id", ConfigHelper.getDeviceId());
        params.put("version", ConfigHelper.getVersion());
        // Part of the signed map, like the other fields.
        params.put("phone_platform", "2");

        HttpRequest.HttpRequestBuilder<BaseFingerprintPayResponse> builder = new HttpRequest.HttpRequestBuilder<>();
        builder.setUrl(FingerprintUrlConfig.baseUrl + "security/fingerprint/status");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addParam(entry.getKey(), entry.getValue());
        }
        // The sign covers only the map filled above, not itself, so any parameter added after this
        // line is sent unsigned.
        builder.addParam("sign", ConfigHelper.signParams(params, ConfigHelper.getAppKey()));
        builder.setParser(new PayBaseParser<BaseFingerprintPayResponse>() {
            @Override
            public BaseFingerprintPayResponse parse(JSONObject json) {
                BaseFingerprintPayResponse response = new BaseFingerprintPayResponse();
                response.code = readString(json, "code");
                response.msg = readString(json, "msg");
                response.data = readString(json, "data");
                return response;
            }
        });
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(BaseFingerprintPayResponse.class);
        return builder.build();
    }
}
