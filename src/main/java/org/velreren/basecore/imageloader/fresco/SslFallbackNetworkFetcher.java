/*
 * Fetches images over OkHttp and retries a request once, through a client built with a fallback
 * SSL socket factory, when it fails with an SSLException. Each request is wrapped in a
 * FallbackCallback that is stored on the request as a tag. The parent fetcher creates calls
 * through CallRouter, which reads the tag back to choose between the base client and the SSL
 * client. The SSL client is built on first use and then reused.
 */
package org.velreren.basecore.imageloader.fresco;

import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.producers.NetworkFetcher;

import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * On an SSL failure, retries with the fallback SSL socket factory.
 */
public class SslFallbackNetworkFetcher extends OkHttpNetworkFetcher {
    private SSLSocketFactory sslSocketFactory;

    private OkHttpClient okHttpClient;

    private OkHttpClient sslClient;

    public SslFallbackNetworkFetcher(OkHttpClient client, SSLSocketFactory factory) {
        // The router has to exist before super() runs, and it only learns about this fetcher after
        // super() returns.
        this(client, factory, new CallRouter());
    }

    private SslFallbackNetworkFetcher(OkHttpClient client, SSLSocketFactory factory, CallRouter router) {
        // The router becomes the parent's call factory, and the client's dispatcher executor is
        // the executor the parent requires.
        super(router, client.dispatcher().executorService());
        router.fetcher = this;
        this.sslSocketFactory = factory;
        this.okHttpClient = client;
        sslClient = null;
    }

    /**
     * Built on first use from the base client, so it keeps all of that client's settings and
     * replaces only the SSL socket factory.
     */
    private OkHttpClient getSslClient() {
        if (sslClient != null) {
            return sslClient;
        } else {
            synchronized (this) {
                sslClient = okHttpClient.newBuilder().sslSocketFactory(sslSocketFactory).build();
            }
            return sslClient;
        }
    }

    @Override
    protected void fetchWithRequest(
            final OkHttpNetworkFetcher.OkHttpNetworkFetchState fetchState,
            final NetworkFetcher.Callback callback,
            final Request request) {
        // A retry arrives with its FallbackCallback and an already tagged request, so it is passed
        // on without being wrapped again.
        if (callback instanceof FallbackCallback) {
            super.fetchWithRequest(fetchState, callback, request);
        } else {
            FallbackCallback fallbackCallback = new FallbackCallback(fetchState, callback, request);
            // The tag is keyed by FallbackCallback.class so CallRouter can find this callback
            // again from the request alone.
            fallbackCallback.request = request.newBuilder().tag(FallbackCallback.class, fallbackCallback).build();
            super.fetchWithRequest(fetchState, fallbackCallback, fallbackCallback.request);
        }
    }

    /**
     * The parent fetcher makes its calls through this router, which finds the request's callback by
     * its tag.
     */
    private static class CallRouter implements Call.Factory {
        SslFallbackNetworkFetcher fetcher;

        @Override
        public Call newCall(Request request) {
            // An untagged request gives a null callback, which newCall sends to the base client.
            return fetcher.newCall(request.tag(FallbackCallback.class), request);
        }
    }

    protected Call newCall(NetworkFetcher.Callback callback, Request request) {
        // Only a callback that has switched to the SSL client uses it; the first attempt always
        // goes through the base client.
        if (callback instanceof FallbackCallback && ((FallbackCallback) callback).useSslClient) {
            return getSslClient().newCall(request);
        } else {
            return okHttpClient.newCall(request);
        }
    }

    private class FallbackCallback implements NetworkFetcher.Callback {
        OkHttpNetworkFetcher.OkHttpNetworkFetchState fetchState;

        NetworkFetcher.Callback delegate;

        Request request;

        /**
         * Set on the failure path and read when the parent creates the retry call.
         */
        volatile boolean useSslClient;

        public FallbackCallback(OkHttpNetworkFetcher.OkHttpNetworkFetchState fetchState, NetworkFetcher.Callback delegate, Request request) {
            this.fetchState = fetchState;
            this.delegate = delegate;
            this.request = request;
            this.useSslClient = false;
        }

        @Override
        public void onCancellation() {
            if (delegate != null) {
                delegate.onCancellation();
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            // Only the first SSLException leads to a retry. A second SSL failure, or any other
            // error, goes to the delegate, so each request makes at most two attempts.
            if (throwable != null
                    && throwable instanceof SSLException) {
                if (!useSslClient) {
                    this.useSslClient = true;
                    // Retries with the same tagged request and this callback, so newCall now picks
                    // the SSL client.
                    fetchWithRequest(fetchState, this, request);
                    return;
                }
            }

            if (delegate != null) {
                delegate.onFailure(throwable);
            }
        }

        @Override
        public void onResponse(InputStream response, int responseLentgh) throws IOException {
            // Success passes straight to the original callback, whichever client served it.
            if (delegate != null) {
                delegate.onResponse(response, responseLentgh);
            }
        }
    }
}
