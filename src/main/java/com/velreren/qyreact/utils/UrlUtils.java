package com.velreren.qyreact.utils;

import android.net.Uri;
import android.text.TextUtils;

public class UrlUtils {
    /**
     * The "pageId" query parameter of a page's data URL; null when absent or unparsable.
     */
    public static String getPageId(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Uri.parse(url).getQueryParameter("pageId");
        } catch (Exception e) {
            return null;
        }
    }
}
