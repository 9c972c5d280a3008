/*
 * Turns a key-value map into a URL-encoded form body once, in the constructor, using the base
 * class defaults for content type and charset. create() then wraps those bytes with the combined
 * media type, so a later setCharset changes only the header, not the bytes already built.
 */
package org.velreren.net.body;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 支持输入Map形式实现表单Body. 输入key-value集合, 然后实现设置(form表单形式:)"application/x-www-form-urlencoded; charset= + charset"
 * 譬如:key1=value1&key2=value2.
 */
public class FormRequestBody extends RequestBodyBase<byte[]> {
    /**
     * 构造函数参数为Map,程序自动取出key,value并构造表单格式字符串。 譬如:key1=value1&key2=value2.
     *
     * @param parameters 表单参数以map形式传入(key-value对)
     */
    public FormRequestBody(Map<String, String> parameters) {
        // 读取集合的key,value构造出表单格式字符串。
        if (parameters != null && parameters.size() > 0) {
            // getCharset() reads the base default UTF-8 here, because RequestBodyBase's field
            // initializers run before this constructor body.
            byte[] formBody = encodeForm(parameters, getCharset());
            setBody = formBody;
        } else {
            setBody = null;
        }
    }

    private byte[] encodeForm(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }

                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            String body = encodedParams.toString();
            // Each kept pair adds a trailing '&', and the last one is cut: {a="1 2", b=null} gives
            // "a=1+2&", then "a=1+2". If every entry is skipped, the result is an empty array.
            if (body.endsWith("&")) {
                body = body.substring(0, body.length() - 1);
            }
            // The default-charset getBytes is enough because URLEncoder output contains only ASCII
            // characters.
            return body.getBytes();
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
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
