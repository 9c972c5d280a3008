/*
 * Converts an Android Bundle into a JSONObject key by key. Nested Bundles are converted
 * recursively into nested JSON objects, and every other value is passed through JSONObject.wrap.
 */
package com.iqiyi.mall.fanfan.util

import android.os.Bundle

import org.json.JSONObject

object BundleJsonConverter {

    fun toJson(bundle: Bundle): JSONObject {
        val json = JSONObject()

        val keySet = bundle.keySet()

        for (key in keySet) {
            val obj = bundle.get(key)
            if (obj is Bundle) {
                json.putOpt(key, toJson(obj))
            } else {
                json.put(key, JSONObject.wrap(bundle.get(key)))
            }
        }
        return json
    }
}
