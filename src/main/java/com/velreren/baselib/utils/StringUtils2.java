package com.velreren.baselib.utils;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * String helpers of the download, delivery and RN code: emptiness, URL encoding, hosts and sizes.
 */
public class StringUtils2 {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /** UTF-8 URL encoding of a parameter value; "" for null. */
    public static String encode(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /** Encodes the characters of a URL that are not allowed in it, keeping its structure. */
    public static String encodeUrl(String url) {
        return url == null ? "" : Uri.encode(url, ":/?&=#%@+,;~*'()!$[]");
    }

    /** The host of a URL, or "" if it has none. */
    public static String getHost(String url) {
        if (isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    /** A byte count as B, KB, MB or GB. */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /** A speed in bytes per second, as formatSize. */
    public static String formatSpeed(long bytesPerSecond) {
        return formatSize(bytesPerSecond);
    }
}
