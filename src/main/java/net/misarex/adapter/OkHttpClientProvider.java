/*
 * Builds one OkHttpClient from a default builder on the first init call. getClient returns null
 * until init has run, and later init calls keep the first client.
 */
package net.misarex.adapter;

import android.content.Context;

import com.velreren.net.adapter.Initializer;

import okhttp3.OkHttpClient;

/**
 * 提供OkHttpClient，client在init时创建
 */
public class OkHttpClientProvider implements Initializer {

    private OkHttpClient client = null;

    public OkHttpClientProvider() {
        // Field initializers run before this body, so the builder assigned here is not reset by
        // the later "= null" declaration.
        builder = new OkHttpClient.Builder();
    }

    private OkHttpClient.Builder builder = null;

    public OkHttpClient getClient() {
        return client;
    }


    @Override
    public void init(Context context) {
        if (client == null) {
            client = builder.build();
        }
    }
}
