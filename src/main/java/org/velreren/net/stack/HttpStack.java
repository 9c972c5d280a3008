package org.velreren.net.stack;

import java.io.IOException;
import java.util.Map;

import org.velreren.net.Request;
import org.velreren.net.exception.AuthFailureException;
import org.velreren.net.response.ResponseMetadata;

/**
 * 定义HTTP请求栈，用于实际发送Request请求服务器，并获取相关结果。
 */
public interface HttpStack {

    /**
     * 同步请求服务器途径。
     *
     * @param request        具体的Request结果
     * @param additionalHeaders 为此次请求构造的Header字段
     * @return 请求成功的话，获取的返回结果
     * @throws IOException          网络连接发生异常
     * @throws AuthFailureException 验证发生错误
     */
    ResponseMetadata performRequest(
            Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureException;
}
