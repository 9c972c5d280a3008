/*
 * Turns a list of Related entries into row items, each showing a name and an icon and opening its
 * target when tapped. Every position reports the same view type and layout, and every holder is a
 * RelatedStarViewHolder. Binding passes the entry at that position to the holder.
 */
package com.iqiyi.iqmall.banner

import android.content.Context
import android.view.View
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.iqiyi.iqmall.R
import com.iqiyi.iqmall.beans.fanfan.FanFanGoodsEntity
import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.common.bean.TargetParser
import com.iqiyi.mall.common.util.FrescoUtil
import com.iqiyi.mall.common.view.pull2refresh.recyclerview.XRecyclerBaseAdapter

class RelatedStarAdapter(context: Context?, data: List<FanFanGoodsEntity.Related>) :
    XRecyclerBaseAdapter<FanFanGoodsEntity.Related, BaseViewHolder<RelatedStarAdapter, FanFanGoodsEntity.Related>>(data) {


    override fun operatorViewHolder(holder: BaseViewHolder<RelatedStarAdapter, FanFanGoodsEntity.Related>?, position: Int, isItem: Boolean) {
        // If the holder is null, nothing is bound. mData is indexed directly, so position must lie
        // within its size.
        holder?.bindViewHolder(mData[position], position)
    }

    /**
     * One constant type for all positions, which is why getLayoutId ignores viewType.
     */
    override fun getAdapterItemViewType(position: Int): Int = -4

    override fun getLayoutId(viewType: Int): Int = R.layout.iqmall_related_star_list_item

    override fun generateViewHolder(itemView: View, viewType: Int, isHead: Boolean): BaseViewHolder<RelatedStarAdapter, FanFanGoodsEntity.Related> = RelatedStarViewHolder(itemView, this)

    class RelatedStarViewHolder(itemView: View, adapter: RelatedStarAdapter) : BaseViewHolder<RelatedStarAdapter, FanFanGoodsEntity.Related>(itemView, adapter) {

        private var starIcon: SimpleDraweeView = itemView.findViewById(R.id.sdv_star_icon)
        private var starName: TextView = itemView.findViewById(R.id.tv_star_name)



        override fun bindViewHolder(data: FanFanGoodsEntity.Related, cardPosition: Int) {
            starName.text = data.name
            FrescoUtil.loadingImage(starIcon, data.icon)
            // The listener is set again on each bind, so a recycled view opens the target of the
            // entry it shows now, not the one it showed before.
            itemView.setOnClickListener {
                TargetParser.getInstance().parseTarget(mContext, data.target)
            }
        }

    }
}
