/*
 * Keeps one process-wide SecondVerifyBean. update() builds it from the response data when the code
 * is a verify code and clears it otherwise, so bean reflects only the latest update call.
 */
package com.iqiyi.psdk.base.secondverify

import com.iqiyi.passportsdk.utils.JsonUtils

import org.json.JSONObject

/**
 * Desc : 二次校验持有者单例
 */
object SecondVerifyHolder {

    var bean: SecondVerifyBean? = null

    fun update(code: String?, data: JSONObject?) {
        if (!isVerifyCode(code)) {
            bean = null
            return
        }
        bean = SecondVerifyBean(
            JsonUtils.readString(data, "uid"),
            JsonUtils.readString(data, "uid_enc"),
            JsonUtils.readString(data, "phone")
        )
    }

    fun isVerifyCode(code: String?): Boolean {
        // Only these two codes count; null or any other code returns false.
        return "P00950" == code || "P00951" == code
    }
}
