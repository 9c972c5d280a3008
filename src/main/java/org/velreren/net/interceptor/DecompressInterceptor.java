/*
 * Decodes Brotli or gzip response bodies after the rest of the chain has produced the response. A
 * missing header or any other encoding returns the response unchanged.
 */
package org.velreren.net.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

import org.brotli.dec.BrotliInputStream;

public class DecompressInterceptor implements Interceptor {

  private Response decompress(Response response)
    throws IOException {
    String contentEncoding = response.header("Content-Encoding");
    // Matching is exact: values such as "GZIP" or "gzip, br" fall through to the final branch and
    // are not decoded.
    if (contentEncoding == null) {
      return response;
    }
    ResponseBody responseBody = response.body();
    BufferedSource source;
    if ("br".equals(contentEncoding)) {
      source = Okio.buffer(Okio.source(new BrotliInputStream(responseBody.source().inputStream())));
    } else if ("gzip".equals(contentEncoding)) {
      source = Okio.buffer(new GzipSource(responseBody.source()));
    } else {
      return response;
    }

    // The decoded length is unknown, hence length -1; the encoding and length headers are dropped
    // so they no longer describe the now-plain body.
    return response.newBuilder()
      .removeHeader("Content-Encoding")
      .removeHeader("Content-Length")
      .body(ResponseBody.create(responseBody.contentType(),
        -1,
        source))
      .build();
  }

  @Override
  public Response intercept(Chain chain)
    throws IOException {
    Request request = chain.request();
    Response response = chain.proceed(request);
    return decompress(response);
  }
}
