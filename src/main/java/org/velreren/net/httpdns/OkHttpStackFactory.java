package org.velreren.net.httpdns;

import android.content.Context;

import org.velreren.net.NetConfigHolder.NetConfig;
import org.velreren.net.stack.HttpStack;
import org.velreren.net.stack.HttpStackFactory;

/**
 * A {@link HttpStackFactory} that creates {@link OkHttpStack}s.
 */
public class OkHttpStackFactory implements HttpStackFactory {
    public OkHttpStackFactory() {
    }

    @Override
    public HttpStack createStack(Context context, NetConfig netConfig) {
        return new OkHttpStack(context, netConfig);
    }
}
