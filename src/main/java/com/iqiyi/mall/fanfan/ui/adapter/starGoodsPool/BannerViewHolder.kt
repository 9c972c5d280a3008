/*
 * Shows a strip of banner images for one pool item. Each bind reads the item's data as a list of
 * banners and collects their image strings. It hands a new BannerImageAdapter to the BannerLayout,
 * and a tap opens the tapped banner's target through TargetParser.
 */
package com.iqiyi.mall.fanfan.ui.adapter.starGoodsPool

import android.view.View
import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.common.bean.TargetParser
import com.iqiyi.mall.common.view.banner.BannerLayout
import com.iqiyi.mall.fanfan.R
import com.iqiyi.mall.fanfan.beans.StarGoodsBean
import com.iqiyi.mall.fanfan.beans.StarGoodsPoolItem

/**
 * 广告位
 */
class BannerViewHolder(view: View) : BaseViewHolder<StarGoodsPoolAdapter, StarGoodsPoolItem>(view) {

    var bannerAdapter: BannerImageAdapter? = null

    private val itemView = view
    private val bannerLayout: BannerLayout
    init {
        bannerLayout = itemView.findViewById(R.id.bannerRecycler)
        // Set once here because binds only swap the adapter and never touch this setting.
        bannerLayout.setShowIndicator(false)
    }

    override fun bindViewHolder(item: StarGoodsPoolItem?, position: Int) {
        super.bindViewHolder(item)
        // The item must be non-null and its data must be a list of banners, and every banner's img
        // must be non-null, or this bind throws.
        val banners: List<StarGoodsBean.Banner> = item!!.data as List<StarGoodsBean.Banner>
        val bannerImgs = mutableListOf<String>()
        for(i in banners.indices){
            bannerImgs.add(banners[i].img!!)
        }
        // The adapter is rebuilt on every bind so the images and the banners captured by the
        // click listener match the current item.
        this.run{
            bannerAdapter = BannerImageAdapter(mContext, bannerImgs)
            bannerAdapter!!.setOnItemClickListener(object : BannerLayout.OnBannerItemClickListener {
                override fun onItemClick(position: Int) {
                    // The position lines up with banners because bannerImgs was filled from them
                    // index by index.
                    TargetParser.getInstance().parseTarget(mContext, banners[position].target)
                }
            })
            bannerLayout.setAdapter(bannerAdapter)
        }
    }
}
