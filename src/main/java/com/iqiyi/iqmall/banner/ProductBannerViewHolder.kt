/*
 * Shows the product image carousel with a dot indicator and a barrage overlay. init wires a
 * BannerLayoutManager and a BannerImageAdapter built over imageUrls. bindViewHolder refills that
 * same list from the entity's pictures, rebuilds the dots and gives the layout manager the real
 * item count. The layout manager's selection callback then drives updateIndicator, and the adapter
 * calls showBarrage and hideBarrage as the row attaches and detaches.
 */
package com.iqiyi.iqmall.banner

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.iqiyi.iqmall.R
import com.iqiyi.iqmall.beans.fanfan.FanFanGoodsEntity
import com.iqiyi.iqmall.beans.productdetail.ProductDetailPageData
import com.iqiyi.iqmall.views.HorizonalBarrageView
import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.common.util.DeviceUtil
import com.iqiyi.mall.common.view.banner.layoutmanager.BannerLayoutManager

/**
 * 商品详情banner viewholder
 */
class ProductBannerViewHolder(itemView: View, adapter: ProductDetailAdapter) : BaseViewHolder<ProductDetailAdapter, ProductDetailPageData>(itemView, adapter) {

    private val bannerView = itemView.findViewById<RecyclerView>(R.id.rv_banner)

    private val indicatorLayout = itemView.findViewById<LinearLayout>(R.id.ll_indicator)

    private val barrageView = itemView.findViewById<HorizonalBarrageView>(R.id.barrage_view)

    /**
     * Assigned on every bind, even when there are no pictures; showBarrage reads it, so
     * showBarrage must not run before the first bind.
     */
    lateinit var goodsEntity: FanFanGoodsEntity

    private var layoutManager: BannerLayoutManager? = null

    /**
     * This instance is handed to BannerImageAdapter in init, so bind clears and refills it in
     * place and never reassigns it.
     */
    val imageUrls: MutableList<String> = ArrayList()

    private var bannerAdapter: BannerImageAdapter? = null

    init {
        bannerView.setHasFixedSize(true)

        layoutManager = BannerLayoutManager(mContext, 0, 0)
        bannerView.layoutManager = layoutManager
        layoutManager?.setTimeDelayed(5000)

        if (bannerAdapter == null) {
            bannerAdapter = BannerImageAdapter(mContext, imageUrls as ArrayList<String>)
            bannerView.adapter = bannerAdapter
        }

    }

    override fun bindViewHolder(item: ProductDetailPageData?, position: Int) {
        super.bindViewHolder(item)
        val goodsEntity = item?.data as FanFanGoodsEntity
        this.goodsEntity = goodsEntity
        // With no pictures, the previous URLs, dots and selection listener are left as they were.
        if (goodsEntity.pictures.isNullOrEmpty()) {
            return
        }
        val tempList = mutableListOf<String>()
        for (index in 0 until goodsEntity.pictures.size) {
            val pictures = goodsEntity.pictures[index]
            tempList.add(pictures.imageUrl)
        }
        imageUrls.clear()
        imageUrls.addAll(tempList)
        createIndicatorDots(imageUrls.size)
        layoutManager?.setRealcount(imageUrls.size)
        bannerAdapter?.notifyDataSetChanged()
        // Selects the first dot at the start; imageUrls cannot be empty here because of the check
        // above.
        updateIndicator(imageUrls[0], 0)

        // The callback's position indexes imageUrls directly and selects the dot with the same
        // index.
        layoutManager?.setOnSelectedViewListener { view, position ->
            updateIndicator(imageUrls[position], position)
        }
    }

    fun hideBarrage() {
        barrageView.hideBarrage()
    }

    fun showBarrage() {
        goodsEntity.barrageItems?.let {
            if (goodsEntity.barrageItems.isNotEmpty()) {
                barrageView.showBarrage(goodsEntity.barrageItems)
            }
        }
    }

    /**
     * Fewer than two images leave the indicator empty. The 5dp size passed to the constructor is
     * replaced, so each dot ends up 13dp by 3dp, with a 5dp left margin on every dot but the
     * first. With three images the margins are 0, 5 and 5dp.
     */
    private fun createIndicatorDots(imageCount: Int) {

        indicatorLayout.removeAllViews()
        if (imageCount < 2) {
            return
        }
        val dotWidth = DeviceUtil.dip2px(13f)
        val dotHeight = DeviceUtil.dip2px(3f)

        for (index in 0 until imageCount) {
            val dotView = View(mContext)
            dotView.setBackgroundResource(R.drawable.iqmall_banner_indicator_dot)
            val dotSize = DeviceUtil.dip2px(5f)
            val lp = LinearLayout.LayoutParams(dotSize, dotSize)
            if (index != 0) {
                lp.leftMargin = dotSize
            }
            lp.width = dotWidth
            lp.height = dotHeight
            dotView.isEnabled = false
            dotView.layoutParams = lp
            indicatorLayout.addView(dotView)
        }
        indicatorLayout.getChildAt(0).isEnabled = true

    }

    /**
     * Only the child at index gets isSelected true. If index is at or past childCount, as when no
     * dots exist, no dot is selected.
     */
    private fun updateIndicator(showingImageUrl: String, index: Int) {
        val childCount = indicatorLayout.childCount
        for (i in 0 until childCount) {
            val childView = indicatorLayout.getChildAt(i)
            childView.isSelected = i == index
        }
    }
}
