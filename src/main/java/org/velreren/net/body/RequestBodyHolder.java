package org.velreren.net.body;

import okhttp3.RequestBody;

/**
 * 定义了一些RequestBody构造基类的抽象方法。
 */
public interface RequestBodyHolder {
    /**
     * 设置HTTP头中的contentType.
     *
     * @param contentType 具体的contentType值
     */
    void setContentType(String contentType);

    /**
     * 获取实际构造的Body中的字符串的编码属性。
     *
     * @return Body中字符串在HTTP头中的编码属性(UTF-8...)
     */
    String getCharset();

    /**
     * 设置HTTP头中的Charset.
     *
     * @param charset 具体的charset值
     */
    void setCharset(String charset);

    /**
     * 获取最终构造结果的ContentType.
     *
     * @return contentType字符串
     */
    String getFullContentType();

    /**
     * 根据输入属性构造RequestBody.
     */
    RequestBody create();
}
