/*
 * Hosts an H5PageFragment for the product description inside fl_container. bindViewHolder only
 * records the id string. attachFragment creates and adds the fragment on the first attach and
 * re-attaches the same instance after that; detachFragment detaches it, and releaseWebView
 * destroys its web view. mContext must be a FragmentActivity for the fragment transactions.
 */
package com.iqiyi.iqmall.banner

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.iqiyi.iqmall.R
import com.iqiyi.iqmall.beans.productdetail.ProductDetailPageData
import com.iqiyi.mall.common.base.H5PageFragment
import com.iqiyi.mall.common.base.adapter.BaseViewHolder

/**
 * 商品描述
 */
class WebDetailViewHolder(itemView: View, adapter: ProductDetailAdapter) : BaseViewHolder<ProductDetailAdapter, ProductDetailPageData>(itemView, adapter) {

    private val container = itemView.findViewById<FrameLayout>(R.id.fl_container)

    private var webFragment: H5PageFragment? = null

    private var imageId: String? = null

    override fun bindViewHolder(item: ProductDetailPageData, pos: Int) {
        // item.data must be a String; it becomes the last path segment of the page URL.
        this.imageId = item.data as String
    }

    fun detachFragment() {
        webFragment?.let {
            val manager = (mContext as FragmentActivity).supportFragmentManager.beginTransaction()
            manager.detach(it)
            manager.commit()
        }
    }

    fun attachFragment() {
        try {
            // Before any bind the id is null, so nothing is attached.
            val mGoodsId = imageId ?: return
            val manager = (mContext as FragmentActivity).supportFragmentManager.beginTransaction()
            if (webFragment == null) {
                // Created once per holder; after this the fragment is only attached or detached,
                // never re-created.
                webFragment = H5PageFragment.newInstance("https://mall.example/fanfan/imageDetail/$mGoodsId")
                manager.add(R.id.fl_container, webFragment!!)
                manager.commit()
                return
            }
            manager.attach(webFragment!!)
            manager.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun releaseWebView() {
        webFragment?.destoyWebView()
    }
}
