/*
 * Lets a module supply its own user-info callback and requested field list.
 */
package com.iqiyi.passportsdk.config;

import com.iqiyi.passportsdk.request.responsebody.IResponseCallback;

/**
 * 可选: 非默认回调/自定义每个module请求字段
 *
 */

public interface IModuleUserInfo {
    IResponseCallback<String> userInfoCallback();
    String fields();
}
