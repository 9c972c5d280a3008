package com.iqiyi.hcim.http;

import com.iqiyi.hcim.entity.HttpResult;

/**
 * The IM open-auth API: a token for a user of an app. BASE_URL's "@path(domain)" is the IM
 * service name of the SDK config (the host is a placeholder; ImHttpIpv6Utils points it at the
 * app's base-URL setting).
 */
public interface OpenAuthApi {
    String BASE_URL = "https://@path(domain).im.example/apis/openauth/";

    HttpResult<String> token(String uid, long timestamp, String appid, String appSecret);
}
