/*
 * Wraps passport HTTP calls in RxJava. The static post sends a form-encoded POST through a
 * Retrofit service cached per base URL and fails with an IOException on a non-2xx status or empty
 * body, and postFor parses that body into a PResponse of the requested data type. An instance
 * pairs such an observable with a callback: doRequest subscribes once, runs the call on an io
 * thread and delivers the result or error to the callback on the Android main thread.
 */
package com.iqiyi.passportsdk.request;

import com.iqiyi.passportsdk.config.PassportHost;
import com.iqiyi.passportsdk.request.responsebody.IResponseCallback;
import com.iqiyi.passportsdk.request.responsebody.PResponse;
import com.iqiyi.passportsdk.utils.AnalyseResponseBodyUtils;
import com.iqiyi.passportsdk.utils.L;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * One passport request of the api.Passport layer: runs its observable on an io thread and hands
 * the answer to the callback on the main thread. The static part posts a body's fields to a
 * passport path on the host the setting (PassportHost) names.
 */
public class PRequest<T> {

    private static final String TAG = "PRequest";
    /**
     * Cached together with serviceBase, the base URL it was built for; service() rebuilds both
     * whenever PassportHost.baseUrl() returns a different value.
     */
    private static volatile Service service;
    private static volatile String serviceBase;

    private final Observable<PResponse<T>> observable;
    private final IResponseCallback<PResponse<T>> callback;

    public PRequest(Observable<PResponse<T>> observable, IResponseCallback<PResponse<T>> callback) {
        this.observable = observable;
        this.callback = callback;
    }

    public void doRequest() {
        // subscribeOn moves the blocking call off the caller's thread and observeOn brings results
        // back to the main thread, so callbacks may touch views.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PResponse<T>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(PResponse<T> response) {
                        // A null callback is allowed; the answer is then simply dropped.
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reaches here for network failures, the IOException thrown by post for a
                        // bad status, and the one thrown by postFor for an unparsable answer.
                        L.error(TAG, e.toString());
                        if (callback != null) {
                            callback.onFailed(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private interface Service {
        @FormUrlEncoded
        @POST
        Call<ResponseBody> post(@Url String path, @FieldMap Map<String, String> fields);
    }

    private static Service service() {
        String base = PassportHost.baseUrl();
        if (service == null || !base.equals(serviceBase)) {
            // Each rebuild also creates a fresh OkHttpClient, so connection pools are not shared
            // across base changes.
            service = new Retrofit.Builder()
                    .baseUrl(base)
                    .client(new OkHttpClient())
                    .build()
                    .create(Service.class);
            serviceBase = base;
        }
        return service;
    }

    /** Posts the fields to the path; the observable gives the raw answer body. */
    public static Observable<ResponseBody> post(final String path, final Map<String, String> fields) {
        return Observable.fromCallable(() -> {
            // execute() blocks, which is why the call sits in fromCallable on the io scheduler; it
            // runs on each subscription, not when post() is called.
            Response<ResponseBody> response = service().post(path, fields).execute();
            // For example a 500 answer becomes IOException "HTTP 500 apis/user/logout.action" and
            // is delivered to onError.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " " + path);
            }
            return response.body();
        }).subscribeOn(Schedulers.io());
    }

    /** Posts the fields to the path; the observable gives the answer parsed with data of the given type. */
    public static <D> Observable<PResponse<D>> postFor(String path, Map<String, String> fields, final Type dataType) {
        return post(path, fields).map(body -> {
            // body.string() reads and closes the body; this map also runs on the io thread because
            // subscribeOn sits upstream.
            PResponse<D> response = AnalyseResponseBodyUtils.analyseResponseBody(body.string(), dataType);
            // RxJava 2 does not allow a null item, so an unparsable answer is turned into an
            // IOException with a readable message instead.
            if (response == null) {
                throw new IOException("unparsable answer");
            }
            return response;
        });
    }
}
