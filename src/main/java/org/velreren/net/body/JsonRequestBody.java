/*
 * Sends a JSON string as the body under application/json with UTF-8 by default. create() lets
 * okhttp encode the string with the charset in the combined media type, so setCharset changes both
 * the header and the bytes.
 */
package org.velreren.net.body;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 基于输入的json字符串设置body, http类型设置为application/json
 */
public class JsonRequestBody extends RequestBodyBase<String> {
    /**
     * 构造函数，传入json格式的字符串。
     *
     * @param data Json格式的字符串(根据json格式构造RequestBody)
     */
    public JsonRequestBody(String data) {
        setBody = data;

        // 默认ContentType
        contentType = "application/json; charset=";
        charset = "UTF-8";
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
