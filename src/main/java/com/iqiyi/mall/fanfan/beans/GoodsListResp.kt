/*
 * One page of goods from the goods-list call. The paging fields arrive as strings and are parsed
 * to Int on every read.
 */
package com.iqiyi.mall.fanfan.beans

import com.iqiyi.mall.common.util.NumberUtils

import java.io.Serializable

class GoodsListResp : Serializable {
    var pageNo: String? = null
    var pageSize: String? = null
    var hasNext: String? = null
    var goods: List<GoodsBean>? = null

    val pageNoInt: Int
        get() = NumberUtils.parseInt(pageNo)

    val pageSizeInt: Int
        get() = NumberUtils.parseInt(pageSize)

    /**
     * True only when hasNext is exactly "1"; null or any other value means there is no further
     * page.
     */
    fun hasNext(): Boolean {
        return "1" == hasNext
    }
}
