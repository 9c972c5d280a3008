/*
 * Serializable request for one page of goods tied to an ip id. The paging values are held as
 * strings, and Int views of them are parsed on each read.
 */
package com.iqiyi.mall.fanfan.beans

import com.iqiyi.mall.common.util.NumberUtils

import java.io.Serializable

/**
 * ipId 文漫号id
 * pageNo 页码
 */
class IpGoodsReq : Serializable {
    var ipId: String? = null
    var pageNo: String? = null
    var pageSize: String? = null

    val pageNoInt: Int
        get() = NumberUtils.parseInt(pageNo)

    val pageSizeInt: Int
        get() = NumberUtils.parseInt(pageSize)
}
