/*
 * Converts an adapter-level HttpRequest into an org.velreren.net Request and converts results,
 * errors, parsers and callbacks back the other way. buildRequest copies every request field onto a
 * Request.b_2 builder, using private helpers to map the method, body, parser, DNS resolver,
 * priority and statistics callback. Method b builds the request, passes it to request.a and then
 * attaches a response listener. Method a runs the built request through netRequest.d() and
 * converts the returned d_2. Method c acts only when request.e() holds a net Request.
 */
package app.net.adapter;

import com.velreren.net.adapter.HttpAdapterException;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.PostBody;
import com.velreren.net.adapter.RequestPriority;
import com.velreren.net.adapter.e_2;
import com.velreren.net.adapter.g;
import com.velreren.net.adapter.h;
import com.velreren.net.adapter.i;
import com.velreren.net.adapter.k;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.velreren.net.Request;
import org.velreren.net.d_2;
import org.velreren.net.exception.HttpException;
import org.velreren.net.body.c_2;
import org.velreren.net.body.f_2;

/**
 * Translates adapter HttpRequest objects into org.velreren.net requests and maps results, errors,
 * parsers and callbacks back.
 */
public class RequestAdapterImpl implements e_2 {

    /**
     * Both b and a build through here, so a new request field needs mapping only once. Each helper
     * returns null for a null input, except the two enum switches. The final
     * builder.a(request.g()) call produces the Request.
     */
    private <T> Request<T> buildRequest(HttpRequest<T> request) {
        Request.b_2<T> builder = new Request.b_2<>();
        builder.b(request.r());
        builder.a(toRequestMethod(request.j()));
        builder.a(request.d(), request.n(), request.s());
        builder.a(request.q());
        builder.a(toRequestBody(request.c()));
        builder.b(request.l());
        builder.a(request.h());
        builder.a(createParser(request.p()));
        builder.a(request.w());
        builder.a(createDnsResolver(request.f()));
        builder.a(toRequestPriority(request.o()));
        builder.a(createStatisticsCallback(request.m()));
        // The first flag is tested negated: builder.c() runs when t() is false, while builder.a()
        // and builder.b() run when u() and v() are true.
        if (!request.t()) {
            builder.c();
        }
        if (request.u()) {
            builder.a();
        }
        if (request.v()) {
            builder.b();
        }

        Request<T> netRequest = builder.a(request.g());

        return netRequest;
    }

    @Override
    public <T> void b(HttpRequest<T> request) {
        Request<T> netRequest = buildRequest(request);
        // The built request is passed to request.a before the listener is attached, so it is set
        // on the adapter request before any callback can be delivered through that listener.
        request.a(netRequest);
        netRequest.a(createResponseListener(request, netRequest, request.k()));
    }

    @Override
    public <T> void c(HttpRequest<T> request) {
        // Anything other than a net Request, including null, makes this a no-op instead of a
        // ClassCastException.
        if (request.e() == null || !(request.e() instanceof Request)) {
            return;
        }

        Request<T> netRequest = (Request<T>) request.e();
        netRequest.c();
    }

    @Override
    public <T> com.velreren.net.adapter.a_2<T> a(HttpRequest<T> request) {
        Request<T> netRequest = buildRequest(request);
        // Here d() returns a d_2 response directly, which this method converts and returns.
        // netRequest.o() is copied onto the adapter request before that conversion.
        d_2<T> response = netRequest.d();
        request.a(netRequest.o());
        return convertResponse(response);
    }

    /**
     * Five response fields are copied unchanged. The sixth value is cacheEntry.k, or null when the
     * response carries no cache entry in d.
     */
    private <T> com.velreren.net.adapter.a_2<T> convertResponse(d_2<T> response) {
        com.velreren.net.adapter.a_2.a_3<T> builder
                = new com.velreren.net.adapter.a_2.a_3<>();
        builder.a(response.a);
        builder.a(response.b);
        builder.a(response.c);
        builder.a(response.e);
        builder.a(response.h);
        org.velreren.net.g.a_2.a_3 cacheEntry = response.d;
        builder.a(cacheEntry == null ? null : cacheEntry.k);
        return builder.a();
    }

    private Request.Method toRequestMethod(HttpRequest.Method method) {
        // Any unlisted method falls back to GET. Switching on a null enum throws
        // NullPointerException.
        switch (method) {
            case GET:
                return Request.Method.GET;
            case POST:
                return Request.Method.POST;
            case PUT:
                return Request.Method.PUT;
            case DELETE:
                return Request.Method.DELETE;
            case HEAD:
                return Request.Method.HEAD;
            default:
                return Request.Method.GET;
        }
    }

    private org.velreren.net.l.d_2 toRequestBody(PostBody requestBody) {
        // A missing body or null content yields a null body rather than an error.
        if (requestBody == null || requestBody.a() == null) {
            return null;
        }

        Object content = requestBody.a();
        PostBody.BodyType bodyType = requestBody.b();

        // The declared body type and the content's runtime class must agree. For example,
        // JSON_BODY with byte[] content matches no branch and reaches the
        // UnsupportedOperationException.
        if (bodyType == PostBody.BodyType.STRING_BODY && content instanceof String) {
            return applyBodyMeta(requestBody, new f_2((String) content));
        } else if (bodyType == PostBody.BodyType.JSON_BODY && content instanceof String) {
            return applyBodyMeta(requestBody, new org.velreren.net.l.e_2((String) content));
        } else if (bodyType == PostBody.BodyType.FORM_BODY && content instanceof Map) {
            return applyBodyMeta(requestBody, new c_2((Map) content));
        } else if (bodyType == PostBody.BodyType.BYTE_ARRAY_BODY && content instanceof byte[]) {
            return applyBodyMeta(requestBody, createByteArrayBody((byte[]) content));
        } else if (bodyType == PostBody.BodyType.POST_FILE_BODY && content instanceof com.velreren.net.adapter.l.a_2) {
            return applyBodyMeta(requestBody, createFileBody((com.velreren.net.adapter.l.a_2) content));
        } else {
            throw new UnsupportedOperationException("Unknown body");
        }
    }

    // Takes over the post body's charset and content type when they differ from the built body's
    private org.velreren.net.l.d_2 applyBodyMeta(PostBody body, org.velreren.net.l.d_2 requestBody) {
        // The test compares body.d() with the built body's a(), but the values written come from
        // e() and c(). For example, c() = "text/plain" and e() = "UTF-8" give "text/plain;
        // charset=UTF-8".
        if (body.d() != null
                && !body.d().equals(requestBody.a())) {
            requestBody.b(body.e());
            requestBody.a(body.c() + "; charset=" + body.e());
        }
        return requestBody;
    }

    /**
     * The content type is fixed to form-urlencoded with charset "UTF-8". Both setters discard
     * their argument, so any applyBodyMeta override leaves this body unchanged.
     */
    private org.velreren.net.l.d_2 createByteArrayBody(final byte[] content) {
        return new org.velreren.net.l.d_2() {
            @Override
            public String a() {
                return "application/x-www-form-urlencoded; charset=" + b();
            }

            @Override
            public RequestBody create() {
                return RequestBody.create(MediaType.parse(a()), content);
            }

            @Override
            public void a(String contentType) {

            }

            @Override
            public String b() {
                return "UTF-8";
            }

            @Override
            public void b(String charset) {

            }

        };
    }

    private org.velreren.net.l.d_2 createFileBody(com.velreren.net.adapter.l.a_2 form) {
        org.velreren.net.o.a_2.a_3 builder = new org.velreren.net.o.a_2.a_3();
        if (form.a() != null) {
            for (com.velreren.net.adapter.l.a_2.a_3 formFile : form.a()) {
                // For each file entry, b() takes precedence over a(). Entries where both are null
                // are skipped.
                if (formFile.b() != null) {
                    builder.a(formFile.c(),
                            formFile.d(), formFile.b());
                } else if (formFile.a() != null) {
                    builder.a(formFile.c(),
                            formFile.d(), formFile.a());
                }
            }
        }
        if (form.b() != null) {
            for (String key : form.b().keySet()) {
                // Each value is cast to String, so a non-String map value throws
                // ClassCastException here.
                builder.a(key, (String) form.b().get(key));
            }
        }
        return builder.a();
    }

    /**
     * Returns null for a null callback. Callbacks of type i receive the value together with the
     * response headers. Other callbacks get a listener that first writes netRequest.o() and
     * buildRequestConfig onto the request, on success and failure alike, and then calls back.
     */
    private <T> org.velreren.net.h.b_2<T> createResponseListener(final HttpRequest request,
                                                             final Request netRequest,
                                                             final com.velreren.net.adapter.c_2<T> callback) {
        if (callback == null) {
            return null;
        }

        if (callback instanceof i) {
            // This branch forwards results directly, without updating the adapter request as the
            // other listener does.
            return new org.velreren.net.h.e_2<T>() {
                @Override
                public void a(T t, Map<String, List<String>> headers) {
                    ((i) callback).a(t, headers);
                }

                @Override
                public void a(HttpException e) {
                    callback.a(toAdapterException(e, netRequest));
                }
            };
        }

        return new org.velreren.net.h.b_2<T>() {
            @Override
            public void a(T t) {
                request.a(netRequest.o());
                request.a(buildRequestConfig(netRequest));
                callback.a(t);
            }

            @Override
            public void a(HttpException e) {
                request.a(netRequest.o());
                request.a(buildRequestConfig(netRequest));
                callback.a(toAdapterException(e, netRequest));
            }
        };
    }

    private HttpAdapterException toAdapterException(HttpException httpException, Request netRequest) {
        // The exception message is reused. Network response fields are copied only when a response
        // exists, so statusCode and the other response fields keep their defaults otherwise.
        HttpAdapterException exception = new HttpAdapterException(httpException.getMessage());
        org.velreren.net.e.a_2 httpResponse = httpException.getNetworkResponse();
        if (httpResponse != null) {
            exception.content = httpResponse.f;
            exception.contentLength = httpResponse.g;
            exception.data = httpResponse.b;
            exception.finalUrl = httpResponse.l;
            exception.headers = httpResponse.c;
            exception.httpVersion = httpResponse.j;
            exception.multiHeaders = httpResponse.k;
            exception.notModified = httpResponse.d;
            exception.protocolType = httpResponse.i;
            exception.stringContent = httpResponse.h;
            exception.statusCode = httpResponse.a;
        }
        // A missing cause becomes an empty string, not null. errno and networkTimeMs are set in
        // every case.
        exception.cause = httpException.getCause() != null ? httpException.getCause().toString() : "";
        exception.errno = netRequest.n();
        exception.networkTimeMs = httpException.getNetworkTimeMs();
        return exception;
    }

    /**
     * Returns null unless both netRequest.z() and its b() are non-null. In that case config.z() is
     * called and a new k is returned, with no value from config set on it here.
     */
    private k buildRequestConfig(Request netRequest) {
        if (netRequest.z() != null) {
            org.velreren.net.n.i config = netRequest.z().b();
            if (config != null) {
                k extras = new k();
                config.z();
                return extras;
            }
        }
        return null;
    }

    /**
     * The parser's type chooses the wrapper. The n.a_2 test comes before the h test, so a parser
     * implementing both gets the first wrapper, which adds the string-based parse.
     */
    private <T> org.velreren.net.i.e_2<T> createParser(final g<T> parser) {
        if (parser == null) {
            return null;
        }
        if (parser instanceof com.velreren.net.adapter.n.a_2) {
            return new org.velreren.net.i.a_2<T>() {
                @Override
                public T a(byte[] bytes, String charset) throws IOException {
                    T t = null;
                    try {
                        t = parser.parse(bytes, charset);
                    } catch (IOException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new IOException(e);
                    }
                    return t;
                }
                @Override
                public boolean isSuccessData(T data) {
                    return ((com.velreren.net.adapter.n.a_2) parser).isSuccessData(data);
                }

                @Override
                public T a(String str, String extra) throws IOException {
                    T t = null;
                    try {
                        t = (T) ((com.velreren.net.adapter.n.a_2) parser).a(str, extra);
                    } catch (IOException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new IOException(e);
                    }
                    return t;
                }
            };
        } else if (parser instanceof h) {
            return new org.velreren.net.i.e_2<T>() {
                @Override
                public T a(byte[] bytes, String charset) throws Exception {
                    return parser.parse(bytes, charset);
                }

                @Override
                public boolean isSuccessData(T data) {
                    return ((h) parser).isSuccessData(data);
                }
            };
        } else {
            return new org.velreren.net.i.e_2<T>() {
                @Override
                public T a(byte[] bytes, String charset) throws Exception {
                    return parser.parse(bytes, charset);
                }

                @Override
                public boolean isSuccessData(T data) {
                    // Plain parsers count any non-null result as success. For example, a parser
                    // returning null for an empty body reports failure.
                    return data != null;
                }
            };
        }
    }

    private org.velreren.net.m.c_2 createDnsResolver(final com.velreren.net.adapter.b_2 resolver) {
        if (resolver == null) {
            return null;
        }

        return new org.velreren.net.m.a_2() {
            @Override
            public List<InetAddress> b(String host) {
                // Host lookup is delegated to the adapter resolver, and its address list is
                // returned as is.
                return resolver.a(host);
            }
        };
    }

    private org.velreren.net.n.f_2 createStatisticsCallback(final com.velreren.net.adapter.f_2 resultListener) {
        if (resultListener == null) {
            return null;
        }

        // The statistics maps are forwarded unchanged to the adapter listener.
        return listParamMaps -> resultListener.a(listParamMaps);
    }

    private org.velreren.net.Request.Priority toRequestPriority(RequestPriority priority) {
        // Any unlisted priority falls back to NORMAL. A null priority throws NullPointerException.
        switch (priority) {
            case LOW:
                return Request.Priority.LOW;
            case NORMAL:
                return Request.Priority.NORMAL;
            case HIGH:
                return Request.Priority.HIGH;
            case IMMEDIATE:
                return Request.Priority.IMMEDIATE;
            default:
                return Request.Priority.NORMAL;
        }
    }

}
