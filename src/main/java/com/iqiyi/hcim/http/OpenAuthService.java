/*
 * Requests an auth token over HTTP. The constructor builds the service's base URL once from the
 * SDK configuration. token() then sends the credentials as GET parameters to that URL plus "token"
 * and returns the raw response body wrapped in an HttpResult.
 */
package com.iqiyi.hcim.http;

import android.os.Bundle;

import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.utils.http.ImHttpIpv6Utils;

public class OpenAuthService implements OpenAuthApi {

    private final String domainUrl;

    public static OpenAuthService getInstance(){
        return Holder.instance;
    }

    private static class Holder{

        private static final OpenAuthService instance = new OpenAuthService();
    }

    /**
     * Throws IllegalArgumentException if the SDK config or its service name can't be read. Because
     * the Holder builds the shared instance, the first getInstance() call fails in that case too.
     */
    public OpenAuthService(){
        String serviceName = "";
        try {
            serviceName = HCSDK.INSTANCE.getConfig().getServiceName().toLowerCase();
        } catch (Exception e) {
            throw new IllegalArgumentException("Error initializing: "+e.getMessage());
        }
        // BASE_URL comes from OpenAuthApi. Its @path(domain) placeholder is replaced with the
        // lower-cased service name.
        domainUrl = BASE_URL.replace("@path(domain)",serviceName);
    }

    @Override
    public HttpResult<String> token(String uid, long timestamp, String appid, String appSecret) {
        Bundle p = new Bundle();
        p.putString("uid",uid);
        p.putString("duration",String.valueOf(timestamp));
        p.putString("appid",appid);
        p.putString("appkey",appSecret);
        // The parser passes the body through unchanged, so callers get the JSON text as a String.
        return HttpResult.fill(ImHttpIpv6Utils.performGetRequest(domainUrl+"token", p, false), new ResponseParser() {
            @Override
            public Object parse(String jsonString) {
                return toResult(jsonString);
            }

            public String toResult(String jsonString){
                return jsonString;
            }
        });
    }
}
