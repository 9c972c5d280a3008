package com.iqiyi.sdk.cloud.upload.http.consts;

/**
 * Stand-in for the cloud upload SDK's piece-upload addresses (SDK not in this project). The host is
 * a placeholder: the upload client points it at the app's base-URL setting.
 */
public class UploadUrls {
    public static final String UPLOAD_REQUEST_URL = "https://upload.example/upload_request";
    public static final String FILE_INFO_URL = "https://upload.example/file_info";
    public static final String IMAGE_FILE_INFO_URL = "https://upload.example/image_file_info";
    public static final String USER_META_INFO_URL = "https://upload.example/user_meta_info";
}
