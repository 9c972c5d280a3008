/*
 * Serializable paging request for a star's goods list; the page number and size are sent as
 * strings.
 */
package com.iqiyi.mall.fanfan.beans

import java.io.Serializable

class GoodsListReq : Serializable {
    var starId: String? = null
    var pageNo: String? = null
    var pageSize: String? = null

}
