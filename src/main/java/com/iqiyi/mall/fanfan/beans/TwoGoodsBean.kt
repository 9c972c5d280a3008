package com.iqiyi.mall.fanfan.beans

import java.io.Serializable

/**
 * Pairs a left and a right goods item for one row; either side may be null.
 */
class TwoGoodsBean : Serializable {
    var leftGoods: GoodsBean? = null
    var rightGoods: GoodsBean? = null
}
