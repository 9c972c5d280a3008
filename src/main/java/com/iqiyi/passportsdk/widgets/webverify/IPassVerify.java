/*
 * Callback contract through which the verification web view hands title changes and close requests
 * to its host.
 */
package com.iqiyi.passportsdk.widgets.webverify;

import org.json.JSONObject;

public interface IPassVerify {
    /**
     * js 通过 JSBRIDGE_SET_TITLE 设置页面标题时回调
     */
    void setTitle(String title);

    /**
     * 关闭web页面，这里web不实现JSBRIDGE_CLOSE_PAGE方法，需要自行在这里实现关闭逻辑
     */
    void onClosePage(JSONObject request);
}
