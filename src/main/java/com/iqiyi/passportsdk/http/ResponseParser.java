package com.iqiyi.passportsdk.http;

import org.json.JSONObject;

public interface ResponseParser<T> {
    /**
     * 依据请求返回的数据结构将原始数据进行解析
     *
     * @param json 请求后返回的原始数据
     * @return 想要的数据结构
     */
    T parse(JSONObject json);
}
