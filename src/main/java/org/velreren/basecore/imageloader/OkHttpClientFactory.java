/*
 * Builds an OkHttp client from the config. The three timeouts are always applied, in milliseconds,
 * while the DNS, event listener and SSL socket factory replace the builder's defaults only when
 * the config supplies them.
 */
package org.velreren.basecore.imageloader;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Builds the one OkHttp client all image loaders share, from the config's timeouts, DNS, event
 * listener and SSL socket factory.
 */
public class OkHttpClientFactory {

    public static OkHttpClient createClient(ImageLoaderConfig config) {
        // Retry on connection failure is only switched on or off, so a max retry count of 1 or of
        // 5 gives the same client.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(config.getWriteTimeout(), TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(config.getMaxRetryCount() > 0);
        if (config.getDns() != null) {
            builder.dns(config.getDns());
        }
        if (config.getEventListener() != null) {
            builder.eventListener(config.getEventListener());
        }
        if (config.getSslSocketFactory() != null) {
            builder.sslSocketFactory(config.getSslSocketFactory());
        }
        return builder.build();
    }
}
