/*
 * Sends a caller-formatted form string as the body, with content type
 * application/x-www-form-urlencoded and UTF-8 by default. create() uses okhttp's String overload,
 * which encodes the text with the charset named in the media type.
 */
package org.velreren.net.body;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 基于输入的字符串设置body, http类型设置为"application/x-www-form-urlencoded; charset= charset"
 */
public class FormStringRequestBody extends RequestBodyBase<String> {
    /**
     * 构造函数，传入表单格式的字符串。
     *
     * @param data 表单格式化的字符串(根据表单格式构造RequestBody)
     */
    public FormStringRequestBody(String data) {
        setBody = data;

        // 默认ContentType
        contentType = "application/x-www-form-urlencoded; charset=";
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
