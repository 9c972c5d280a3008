/*
 * Fallback holder for view types the adapter does not recognise; binding does nothing, so the row
 * shows only its inflated layout.
 */
package com.iqiyi.iqmall.banner

import android.view.View
import com.iqiyi.iqmall.beans.productdetail.ProductDetailPageData
import com.iqiyi.mall.common.base.adapter.BaseViewHolder

/**
 * 空布局
 */
class EmptyViewHolder(itemView: View, productDetailAdapter: ProductDetailAdapter) : BaseViewHolder<ProductDetailAdapter, ProductDetailPageData>(itemView, productDetailAdapter) {
    override fun bindViewHolder(item: ProductDetailPageData, flag: Int) {
    }
}
