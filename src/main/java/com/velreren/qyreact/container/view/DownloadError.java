package com.velreren.qyreact.container.view;

/**
 * Why fetching or unpacking a bundle failed; the name is what gets reported.
 */
public enum DownloadError {
    patch_url_fail,
    no_patch_config,
    patch_parse_fail,
    download_url_fail,
    unpack_fail
}
