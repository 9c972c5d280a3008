package com.iqiyi.basepay.utils;

import java.net.URI;

/**
 * The setting that points the pay servers named in the code (cashier, order, recharge, VIP pay) at
 * another server: the system property "pay.base.url" (e.g. "http://127.0.0.1:8080/"), else the
 * app's base-URL setting "api.base.url". Unset, each URL keeps its host.
 */
public final class PayHost {

    public static final String PROPERTY = "pay.base.url";
    private static final String APP_PROPERTY = "api.base.url";

    private PayHost() {
    }

    /** The URL with its scheme and host replaced by the setting's; unchanged when it is unset. */
    public static String rewrite(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty()) {
            base = System.getProperty(APP_PROPERTY);
        }
        if (url == null || base == null || base.isEmpty()) {
            return url;
        }
        try {
            URI uri = URI.create(url);
            String rest = uri.getRawPath() == null ? "" : uri.getRawPath();
            if (uri.getRawQuery() != null || url.endsWith("?")) {
                rest += "?" + (uri.getRawQuery() == null ? "" : uri.getRawQuery());
            }
            String root = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
            return root + rest;
        } catch (IllegalArgumentException e) {
            return url;
        }
    }
}
