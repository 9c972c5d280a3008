package com.iqiyi.sdk.cloud.upload.http.consts;

/**
 * Stand-in for the cloud upload SDK's piece-upload addresses (SDK not in this project), on the
 * app's base-URL setting "api.base.url" (a system property) when it is set, else on a placeholder
 * host.
 */
public class UploadUrls {
    private static final String BASE = base();

    public static final String UPLOAD_REQUEST_URL = BASE + "upload_request";
    public static final String FILE_INFO_URL = BASE + "file_info";
    public static final String IMAGE_FILE_INFO_URL = BASE + "image_file_info";
    public static final String USER_META_INFO_URL = BASE + "user_meta_info";

    private static String base() {
        String base = System.getProperty("api.base.url");
        if (base == null || base.isEmpty()) {
            return "https://upload.example/";
        }
        return base.endsWith("/") ? base : base + "/";
    }
}
