/*
 * Serializable request body that carries the content id used to fetch the barrage list.
 */
package com.iqiyi.mall.fanfan.beans

import java.io.Serializable

class BarrageReq : Serializable {
    /**
     * contentId
     */
    var contentId: String? = null
}
