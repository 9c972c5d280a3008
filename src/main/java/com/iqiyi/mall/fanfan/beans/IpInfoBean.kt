/*
 * Serializable holder that pairs an ip name with its url.
 */
package com.iqiyi.mall.fanfan.beans

import java.io.Serializable

class IpInfoBean : Serializable {
    var ipName: String? = null
    var ipUrl: String? = null
}
