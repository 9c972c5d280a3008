/*
 * Fills the three view fields of an IpListItemViewHolder by looking up each id in the source view.
 * Utils.findRequiredViewAsType fails, naming the field, when a view is missing or has another
 * type.
 */
package com.iqiyi.mall.fanfan.ui.adapter.starGoodsPool

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.Unbinder
import butterknife.internal.Utils
import com.facebook.drawee.view.SimpleDraweeView
import com.iqiyi.mall.fanfan.R

/**
 漫主商品IP列表
 */

class `IpListAdapter$IpListItemViewHolder_ViewBinding` : Unbinder {
    constructor(target: IpListAdapter.IpListItemViewHolder, source: View){
        target.mIpImgSdv = Utils.findRequiredViewAsType(source, R.id.sdv_ip_avatar, "field 'mIpImgSdv'", SimpleDraweeView::class.java)
        target.mIpNameTv = Utils.findRequiredViewAsType(source, R.id.tv_ip_name, "field 'mIpNameTv'", TextView::class.java)
        target.mSelectIv = Utils.findRequiredViewAsType(source, R.id.iv_selected, "field 'mSelectIv'", ImageView::class.java)
    }

    override fun unbind() {
        // no references are held, so there is nothing to release
    }
}
