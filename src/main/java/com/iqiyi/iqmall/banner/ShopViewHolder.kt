/*
 * Binds the shop card of the product detail list. It takes a ShopCorpInfo from the card data,
 * shows its name, and has FrescoUtil load its icon into the SimpleDraweeView.
 */
package com.iqiyi.iqmall.banner

import android.view.View
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.iqiyi.iqmall.R
import com.iqiyi.iqmall.beans.fanfan.FanFanGoodsEntity
import com.iqiyi.iqmall.beans.productdetail.ProductDetailPageData
import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.common.util.FrescoUtil

class ShopViewHolder(itemView: View, adapter: ProductDetailAdapter) : BaseViewHolder<ProductDetailAdapter, ProductDetailPageData>(itemView, adapter) {

    private var shopIcon: SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.sdv_shop_icon)
    private var shopName: TextView = itemView.findViewById<TextView>(R.id.tv_shop_name)

    override fun bindViewHolder(data: ProductDetailPageData, cardPosition: Int) {
        // The card data must be a ShopCorpInfo; any other type makes this cast throw.
        val shopCorpInfo = data.data as FanFanGoodsEntity.ShopCorpInfo
        shopName.text = shopCorpInfo.name
        FrescoUtil.loadingImage(shopIcon, shopCorpInfo.icon)
    }
}
