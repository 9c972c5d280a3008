package app.upload.http;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Points every upload request (upload servers, upload pingback) at the app's base-URL setting
 * "api.base.url" (a system property): its scheme, host and port replace the request's; path and
 * query stay. Unset, requests keep their hosts.
 */
public class UploadHostInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String setting = System.getProperty("api.base.url");
        HttpUrl base = setting == null || setting.isEmpty() ? null : HttpUrl.parse(setting);
        if (base == null) {
            return chain.proceed(request);
        }
        HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
