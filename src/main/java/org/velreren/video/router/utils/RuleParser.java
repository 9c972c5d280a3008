package org.velreren.video.router.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes route rules and URLs apart: host, path segments, query parameters and the keys
 * (segments) of a rule such as "iqiyi://router/user/:i{id}".
 */
public class RuleParser {

    public static String getHost(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
    }

    public static List<String> getPath(String url) {
        return TextUtils.isEmpty(url) ? new ArrayList<String>() : new ArrayList<>(Uri.parse(url).getPathSegments());
    }

    public static String getParam(String url, String name) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return uri.isHierarchical() ? uri.getQueryParameter(name) : null;
    }

    /** The path segments of a rule, each a fixed name or a ":" parameter key. */
    public static List<String> extractKeys(String url) {
        return getPath(url);
    }
}
