/*
 * Response page for ip goods: a featured recommendation, a corner label image and title, and the
 * goods list. The string paging fields are parsed to Int on demand.
 */
package com.iqiyi.mall.fanfan.beans

import com.iqiyi.mall.common.util.NumberUtils

import java.io.Serializable

class IpGoodsResp : Serializable {
    var recommendation: GoodsBean? = null//主推服饰
    var pageNo: String? = null
    var pageSize: String? = null
    var hasNext: String? = null
    var img: String? = null////右上角标签图
    var title: String? = null//标签标题文本
    var goods: List<GoodsBean>? = null

    val pageNoInt: Int
        get() = NumberUtils.parseInt(pageNo)

    val pageSizeInt: Int
        get() = NumberUtils.parseInt(pageSize)

    /**
     * Returns true only for the exact string "1"; null means this is the last page.
     */
    fun hasNext(): Boolean {
        return "1" == hasNext
    }
}
