package com.velreren.qyreact.container.view;

/**
 * Why fetching or unpacking a bundle failed; the name and the code are what gets reported.
 */
public enum DownloadError {
    patch_url_fail(1),
    no_patch_config(2),
    patch_parse_fail(3),
    download_url_fail(4),
    unpack_fail(5);

    private final int code;

    DownloadError(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
