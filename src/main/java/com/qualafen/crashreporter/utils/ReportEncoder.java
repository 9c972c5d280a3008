package com.qualafen.crashreporter.utils;

import android.content.Context;
import android.os.Build;

import com.qualafen.crashreporter.bean.RnJsErrorStatistics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.velreren.context.QyContext;

/**
 * Builds the crash report URL and encodes the report body.
 */
public final class ReportEncoder {

    private ReportEncoder() {
    }

    /**
     * The report URL: the site's {@code report/crash} path with the statistics, the app and the
     * device as parameters. A null context falls back to the application context.
     */
    public static String buildUrl(Context context, RnJsErrorStatistics report) {
        if (context == null) {
            context = QyContext.getAppContext();
        }
        String site = report.website == null ? "" : report.website;
        StringBuilder url = new StringBuilder(site);
        if (!site.endsWith("/")) {
            url.append('/');
        }
        url.append("report/crash?");
        append(url, "crpo", report.crashId);
        append(url, "net", report.networkOff);
        append(url, "ct", report.crashType);
        append(url, "bizid", report.bizId);
        append(url, "bv", report.bizVersion);
        append(url, "mod", report.module);
        append(url, "pkg", context == null ? null : context.getPackageName());
        append(url, "v", context == null ? null : QyContext.getClientVersion(context));
        append(url, "os", Build.VERSION.RELEASE);
        append(url, "ua", Build.MODEL);
        url.setLength(url.length() - 1);
        return url.toString();
    }

    /** URL-encodes (UTF-8) the text for a form field. */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static void append(StringBuilder url, String key, String value) {
        if (value != null) {
            url.append(key).append('=').append(encode(value)).append('&');
        }
    }
}
