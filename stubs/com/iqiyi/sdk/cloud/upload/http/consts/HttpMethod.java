package com.iqiyi.sdk.cloud.upload.http.consts;

/**
 * Stand-in for the cloud upload SDK's HTTP methods (the SDK is not in this project and no registry
 * serves it).
 */
public enum HttpMethod {
    GET, POST
}
