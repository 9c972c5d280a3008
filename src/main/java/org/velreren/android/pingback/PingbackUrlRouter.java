/*
 * Maps the path part of a pingback URL to a PingbackAppender, with the entry stored under the
 * empty-string key used for unmatched paths, and supplies a default URL. extractPath isolates the
 * path between host and query, and getByUrl looks that path up in fetcherMap.
 */
package org.velreren.android.pingback;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.velreren.android.pingback.appender.PingbackAppender;
import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.internal.utils.CrashReporter;

/**
 * Router for pingback url and appender
 *
 */
public class PingbackUrlRouter {

    private static volatile PingbackUrlRouter instance;

    /**
     * Appenders keyed by URL path; the entry under the empty key serves every unmatched path.
     */
    private final Map<String, PingbackAppender> fetcherMap = new HashMap<String, PingbackAppender>(4);

    private String defaultUrl = null;

    private PingbackAppender defaultFetcher;

    /**
     * Returns the singleton router.
     */
    public static PingbackUrlRouter getInstance() {
        if (instance == null) {
            synchronized (PingbackUrlRouter.class) {
                if (instance == null) {
                    instance = new PingbackUrlRouter();
                }
            }
        }
        return instance;
    }

    /**
     * An empty or unknown path is looked up under the empty key, so the result is null when no
     * fallback appender is stored.
     */
    PingbackAppender getByUrl(String url) {
        String appenderPath = extractPath(url);
        String reallyPath;
        if (TextUtils.isEmpty(appenderPath) || !fetcherMap.containsKey(appenderPath)) {
            reallyPath = "";
        } else {
            reallyPath = appenderPath;
        }

        return fetcherMap.get(reallyPath);
    }

    public PingbackAppender getDefaultFetcher() {
        return defaultFetcher;
    }

    String extractPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int bak;
        // The scheme separator is optional; without it, the search for the path starts at index 0.
        int pos = url.indexOf("://");
        if (pos < 0) {
            bak = 0;
        } else {
            bak = pos + 3;
        }
        int len = url.length();
        pos = url.indexOf('/', bak);
        // A URL with no slash after the host, or one ending in its first slash, maps to "/".
        if (pos < 0 || pos == len - 1) {
            return String.valueOf('/');
        }
        int end = url.indexOf('?', bak);
        if (end < 0) {
            end = len;
        }
        // A '?' before the first slash, or right after it as in host/?x, also yields "/".
        if (end < pos || end == pos + 1) {
            return String.valueOf('/');
        }
        return url.substring(pos, end);
    }

    /**
     * The default url for this library.
     */
    String getDefaultUrl() {
        // When no default URL is set, the fallback is reported once and cached in the field, so
        // later calls return it without reporting again.
        if (TextUtils.isEmpty(defaultUrl)) {
            CrashReporter.report("PingbackManager", new PingbackRuntimeException("Pingback Default url not set!"));
            defaultUrl = "http://msg.example/v5/alt/act";
        }
        return defaultUrl;
    }
}
