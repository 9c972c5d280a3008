package com.iqiyi.sdk.cloud.upload.http.consts;

/**
 * Stand-in for the cloud upload SDK's direct-upload address (SDK not in this project). The host is
 * a placeholder: the upload client points it at the app's base-URL setting.
 */
public class UrlConsts {
    public static final String UPLOAD_URL = "https://upload.example/upload";
}
