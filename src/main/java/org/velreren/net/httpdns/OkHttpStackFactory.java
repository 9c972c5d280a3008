package org.velreren.net.httpdns;

import android.content.Context;

import org.velreren.net.NetConfigHolder.NetConfig;
import org.velreren.net.stack.HttpStack;
import org.velreren.net.stack.HttpStackFactory;

/**
 * A {@link HttpStackFactory} that creates the OkHttp stack: {@link StockOkHttpStack}, the stand-in for
 * OkHttpStack (built on the maker's OkHttp fork, which no registry serves).
 */
public class OkHttpStackFactory implements HttpStackFactory {
    public OkHttpStackFactory() {
    }

    @Override
    public HttpStack createStack(Context context, NetConfig netConfig) {
        return new StockOkHttpStack(netConfig);
    }
}
