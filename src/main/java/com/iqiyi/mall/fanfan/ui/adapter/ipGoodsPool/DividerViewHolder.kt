/*
 * Holds the divider row of the goods pool list; it keeps its root view and adds no binding of its
 * own.
 */
package com.iqiyi.mall.fanfan.ui.adapter.ipGoodsPool

import android.view.View

import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.fanfan.beans.IpGoodsPoolItem

class DividerViewHolder(view: View) : BaseViewHolder<IpGoodsPoolAdapter, IpGoodsPoolItem>(view) {

    private var itemRootView: View? = view

}
