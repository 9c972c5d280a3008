/*
 * Turns a Retrofit service interface into a working client. Each makeApiClient call builds a new
 * OkHttpClient, adds the subclass's interceptor when there is one, and binds a Retrofit instance
 * with the subclass's base URL and a Gson converter. Subclasses supply only the two abstract
 * hooks.
 */
package com.iqiyi.mall.net;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiFactoryImpl extends IApiFactory{
    @Override
    public <T> T makeApiClient(Class<T> clazz) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        Interceptor interceptor = getInterceptor();
        // A null interceptor is allowed and simply means the client runs with no extra
        // interceptor.
        if (interceptor != null){
            builder.addInterceptor(interceptor);
        }
        
        Retrofit retrofit = new Retrofit.Builder()
                .client(builder.build())
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create()).build();
        return retrofit.create(clazz);
    }

    public abstract String getBaseUrl();
    public abstract Interceptor getInterceptor();
}
