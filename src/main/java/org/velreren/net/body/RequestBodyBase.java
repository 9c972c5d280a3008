package org.velreren.net.body;

/**
 * RequestBody相关辅助工具基类,提供set接口。
 *
 * @param <T> 实际设置的Body类型
 */
public abstract class RequestBodyBase<T> implements RequestBodyHolder {

    /**
     * Null until setBody or a subclass constructor assigns it.
     */
    protected T setBody = null;
    protected String charset = "UTF-8";
    /**
     * Ends in "charset=" so that getFullContentType can append the charset directly.
     */
    protected String contentType = "application/x-www-form-urlencoded; charset=";

    /**
     * 设置实际Body(RequestBody转化之前的设置值)
     *
     * @param body 实际Body
     */
    public void setBody(T body) {
        this.setBody = body;
    }

    /**
     * @return 返回字符串的编码方式。
     */
    @Override
    public String getCharset() {
        return charset;
    }

    /**
     * @return 返回实际Body.
     */
    public T getBody() {
        return setBody;
    }

    /**
     * 设置HTTP头的Content Type字段值,譬如:text/html,application/json,...
     *
     * @param contentType 具体的Content Type值
     */
    @Override
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * 设置HTTP头中对应的字符串的Charset值。
     *
     * @param charset 具体的字符串Charset值。
     */
    @Override
    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * @return 返回Content Type字符串加入Charset后的最终结果。
     */
    @Override
    public String getFullContentType() {
        // No separator is added, so the defaults give "application/x-www-form-urlencoded;
        // charset=UTF-8".
        return contentType + getCharset();
    }

}
