/*
 * Shows the header row of the goods pool list with an image and a title. The init block binds the
 * views once; bindViewHolder loads ipUrl through FrescoUtil and sets ipName on each bind.
 */
package com.iqiyi.mall.fanfan.ui.adapter.ipGoodsPool

import android.view.View
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.facebook.drawee.view.SimpleDraweeView
import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.common.util.FrescoUtil
import com.iqiyi.mall.fanfan.R
import com.iqiyi.mall.fanfan.beans.IpGoodsPoolItem
import com.iqiyi.mall.fanfan.beans.IpInfoBean

class IpInfoViewHolder(view: View) : BaseViewHolder<IpGoodsPoolAdapter, IpGoodsPoolItem>(view) {

    @BindView(R.id.sdv_ip_icon)
    lateinit var mIpImgSdv: SimpleDraweeView

    @BindView(R.id.tv_ip_title)
    lateinit var mIpTitleTv: TextView

    init {
        ButterKnife.bind(this, view)
    }

    override fun bindViewHolder(item: IpGoodsPoolItem?) {
        super.bindViewHolder(item)
        // The !! throws on a null item, and the cast throws when the data is not an IpInfoBean.
        val data = item!!.data as IpInfoBean
        FrescoUtil.loadingImage(mIpImgSdv, data.ipUrl)
        mIpTitleTv.text = data.ipName
    }

}
