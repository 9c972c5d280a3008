package com.iqiyi.passportsdk.config;

import java.net.URI;

/**
 * The setting that points the passport hosts named in the code at another server: the system
 * property "passport.base.url" (e.g. "http://127.0.0.1:8080/"), else the app's base-URL setting
 * "api.base.url". Unset, each URL keeps its host.
 */
public final class PassportHost {

    public static final String PROPERTY = "passport.base.url";
    private static final String APP_PROPERTY = "api.base.url";

    private PassportHost() {
    }

    private static String setting() {
        String base = System.getProperty(PROPERTY);
        return base == null || base.isEmpty() ? System.getProperty(APP_PROPERTY) : base;
    }

    /** The base URL that passport requests go to, ending in "/". */
    public static String baseUrl() {
        String base = setting();
        if (base == null || base.isEmpty()) {
            base = "https://passport.example/";
        }
        return base.endsWith("/") ? base : base + "/";
    }

    /** The URL with its scheme and host replaced by the setting's; unchanged when it is unset. */
    public static String rewrite(String url) {
        String base = setting();
        if (url == null || base == null || base.isEmpty()) {
            return url;
        }
        try {
            URI uri = URI.create(url.trim());
            String rest = uri.getRawPath() == null ? "" : uri.getRawPath();
            if (uri.getRawQuery() != null) {
                rest += "?" + uri.getRawQuery();
            }
            String root = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
            return root + rest;
        } catch (IllegalArgumentException e) {
            return url;
        }
    }
}
