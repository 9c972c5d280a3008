/*
 * Shows the goods' return-policy text on its card, reading isReturnDesc from the FanFanGoodsEntity
 * that the card data carries.
 */
package com.iqiyi.iqmall.banner

import android.view.View
import android.widget.TextView

import com.iqiyi.iqmall.R
import com.iqiyi.iqmall.beans.fanfan.FanFanGoodsEntity
import com.iqiyi.iqmall.beans.productdetail.ProductDetailPageData
import com.iqiyi.mall.common.base.adapter.BaseViewHolder

class ReturnViewHolder(itemView: View, adapter: ProductDetailAdapter) : BaseViewHolder<ProductDetailAdapter, ProductDetailPageData>(itemView, adapter) {

    private val returnText: TextView = itemView.findViewById(R.id.tv_tuihuo)

    override fun bindViewHolder(data: ProductDetailPageData, cardPosition: Int) {
        // The cast throws if the card data is not a FanFanGoodsEntity, so only such cards should
        // reach this holder.
        val goodsBasicEntity = data.data as FanFanGoodsEntity
        // Whatever isReturn holds, the text comes from isReturnDesc.
        if (goodsBasicEntity.isReturn) {
            returnText.text = goodsBasicEntity.isReturnDesc
        } else {
            returnText.text = goodsBasicEntity.isReturnDesc
        }
    }
}
