package com.velreren.qyapm.agent.network;

import java.net.URI;

/**
 * Where the APM reports go: the app's base-URL setting "api.base.url" (a system property) replaces
 * the scheme and host of the report servers named in the code; unset, each URL keeps its host.
 */
public class ApmHost {

    public static String rewrite(String url) {
        String base = System.getProperty("api.base.url");
        if (url == null || base == null || base.isEmpty()) {
            return url;
        }
        try {
            URI uri = URI.create(url);
            String rest = (uri.getRawPath() == null ? "" : uri.getRawPath())
                    + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + rest;
        } catch (IllegalArgumentException e) {
            return url;
        }
    }
}
