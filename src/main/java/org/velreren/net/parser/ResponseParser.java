package org.velreren.net.parser;

import java.io.IOException;

/**
 * @param <T> 最终解析完获得的数据的类型
 */
public abstract class ResponseParser<T> extends DefaultDataParser<T> {

    /**
     * 解析字符串
     *
     * @param response
     * @param charset
     * @return 解析字符串获得的结果
     * @throws IOException
     */
	public abstract T parse(String response, String charset) throws IOException;

}
