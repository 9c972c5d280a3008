/*
 * Turns each ProductDetailPageData.type into a product-detail section. The same integer picks the
 * holder class in generateViewHolder and the layout in getLayoutId, and unknown types fall back to
 * EmptyViewHolder with iqmall_none_vh. operatorViewHolder passes each row's data to its holder's
 * bindViewHolder. The attach and detach callbacks start and stop per-holder work (countdown,
 * barrage, description fragment). They also track the attached description holder so
 * releaseDescViewHolder can free its web view.
 */
package com.iqiyi.iqmall.banner

import android.content.Context
import android.view.View
import com.iqiyi.iqmall.R
import com.iqiyi.iqmall.beans.productdetail.ProductDetailPageData
import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.common.view.pull2refresh.recyclerview.XRecyclerBaseAdapter

class ProductDetailAdapter(context: Context?, data: MutableList<ProductDetailPageData>) : XRecyclerBaseAdapter<ProductDetailPageData, BaseViewHolder<ProductDetailAdapter, ProductDetailPageData>>(data) {

    /**
     * When false, an attaching banner row does not start its barrage; hiding on detach still
     * happens.
     */
    var bannerAutoPlay = true

    /**
     * Any new case here needs a matching case in getLayoutId, because each holder finds its views
     * by id in the layout chosen there.
     */
    override fun generateViewHolder(itemview: View, viewType: Int, isFooter: Boolean): BaseViewHolder<ProductDetailAdapter, ProductDetailPageData> {
        return when (viewType) {
            0 -> {//banner
                ProductBannerViewHolder(itemview, this)
            }
            1 -> {//预约信息/商品信息
                CalendarReminderViewHolder(itemview, this)
            }
            2 -> {//商品来源
                RelatedGoodsViewHolder(itemview, this)
            }
            3 -> {//商品描述
                WebDetailViewHolder(itemview, this)
            }
            4 -> {//店铺
                ShopViewHolder(itemview, this)
            }
            5 -> { //预约用户
                ReservationViewHolder(itemview, this)
            }
            6 -> { //购买流程
                DepositProgressViewHolder(itemview, this)
            }
            7 -> { //退货
                ReturnViewHolder(itemview, this)
            }
            else -> {
                EmptyViewHolder(itemview, this)
            }
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return when (viewType) {
            0 -> {//banner
                R.layout.iqmall_product_detail_banner_vh
            }
            1 -> {//预约信息/商品信息
                R.layout.iqmall_product_info_vh
            }
            2 -> {//商品来源
                R.layout.iqmall_related_star_list_vh
            }
            3 -> {//商品描述
                R.layout.iqmall_product_desc_vh
            }
            4 -> {//店铺
                R.layout.iqmall_shop_info_vh
            }
            5 -> { //预约用户
                R.layout.iqmall_reservation_users_vh
            }
            6 -> { //购买流程
                R.layout.iqmall_presale_process_vh
            }
            7 -> { //退货
                R.layout.iqmall_product_tuihuo_vh
            }
            else -> {
                R.layout.iqmall_none_vh
            }
        }

    }

    /**
     * The type comes straight from the item, so items must use the values 0 to 7 handled by the
     * two when blocks; any other value shows an empty row.
     */
    override fun getAdapterItemViewType(position: Int): Int {
        return mData[position].type
    }

    override fun operatorViewHolder(viewHolder: BaseViewHolder<ProductDetailAdapter, ProductDetailPageData>?, position: Int, isDelay: Boolean) {
        viewHolder?.bindViewHolder(mData[position], position)
    }

    /**
     * Mirrors the attach callback: the countdown timer is cancelled, the barrage hidden, and the
     * description fragment detached with its reference cleared.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder<ProductDetailAdapter, ProductDetailPageData>) {
        super.onViewDetachedFromWindow(holder)
        //释放管理器
        if (holder is CalendarReminderViewHolder) {
            holder.cancelTimer()
        }
        if (holder is ProductBannerViewHolder) {
            holder.hideBarrage()
        }
        if (holder is WebDetailViewHolder) {
            holder.detachFragment()
            // Cleared so releaseDescViewHolder does nothing while no description row is attached.
            descViewHolder = null
        }
    }

    /**
     * Refers to the description holder only between its attach and its detach.
     */
    private var descViewHolder: BaseViewHolder<ProductDetailAdapter, ProductDetailPageData>? = null

    override fun onViewAttachedToWindow(holder: BaseViewHolder<ProductDetailAdapter, ProductDetailPageData>) {
        super.onViewAttachedToWindow(holder)
        if (holder is CalendarReminderViewHolder) {
            holder.updateCountdown()
        }

        // showBarrage reads the banner holder's goodsEntity, so this relies on the holder having
        // been bound before it attaches.
        if (holder is ProductBannerViewHolder && bannerAutoPlay) {
            holder.showBarrage()
        }
        if (holder is WebDetailViewHolder) {
            holder.attachFragment()
            descViewHolder = holder
        }
    }

    /**
     * 释放网页描述viewholder
     */
    fun releaseDescViewHolder() {
        (descViewHolder as? WebDetailViewHolder)?.let {
            it.releaseWebView()
        }
    }

    /**
     * Can be replaced only through setViewHolderLifecycleListener, because the setter is private.
     */
    var lifecycleListener: ViewHolderLifecycleListener? = null
        private set

    fun setViewHolderLifecycleListener(listener: ViewHolderLifecycleListener) {
        lifecycleListener = listener
    }

    interface ViewHolderLifecycleListener {
        fun onBannerResume()
        fun onBannerPause()
    }
}
