/*
 * Wraps a caller-supplied byte array as an okhttp RequestBody. create() sends the bytes unchanged
 * and builds the media type by appending charset directly to the given contentType string, so the
 * charset only affects the header.
 */
package org.velreren.net.body;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 基于输入的字节流。设置contentType和charset。
 */
public class ByteArrayRequestBody extends RequestBodyBase<byte[]> {

    /**
     * 构造函数，传入字节流和HTTP定义的各个字段值。
     *
     * @param body        输入的原始字节流(会基于此构造RequestBody)
     * @param contentType body对应的contentType字符串
     * @param charset     body对应的charset编码(UTF-8..)
     */
    public ByteArrayRequestBody(byte[] body, String contentType, String charset) {
        this.setBody = body;
        this.contentType = contentType;
        this.charset = charset;
    }

    /**
     * 转换输出结果。
     *
     * @return 构造的最终结果
     */
    @Override
    public RequestBody create() {
        return RequestBody.create(MediaType.parse(getFullContentType()), getBody());
    }
}
