/*
 * Adapter for the horizontal IP strip, where each row shows an avatar and a name. Selection lives
 * in each entry's isSelected flag, not in the adapter. selectItem flags exactly one entry, and
 * selectedPosition finds it again by scanning. Avatar taps go to mListener, which setListener must
 * fill before any tap.
 */
package com.iqiyi.mall.fanfan.ui.adapter.starGoodsPool

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.facebook.drawee.view.SimpleDraweeView
import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.common.base.adapter.RecyclerBaseAdapter
import com.iqiyi.mall.common.util.FrescoUtil
import com.iqiyi.mall.fanfan.R
import com.iqiyi.mall.fanfan.beans.StarGoodsBean

/**
 漫主商品IP列表
 */
class IpListAdapter(context: Context?, data: MutableList<StarGoodsBean.IpGoods>) :
        RecyclerBaseAdapter<StarGoodsBean.IpGoods, BaseViewHolder<IpListAdapter, StarGoodsBean.IpGoods>>(data){

    /**
     * This is lateinit, so a tap before setListener throws.
     */
    lateinit var mListener: OnItemClickListener

    override fun operatorViewHolder(holder: BaseViewHolder<IpListAdapter, StarGoodsBean.IpGoods>?, position: Int) {

        holder!!.bindViewHolder(mData[position],position)
    }

    override fun generateViewHolder(v: View, viewType: Int): BaseViewHolder<IpListAdapter, StarGoodsBean.IpGoods> {
        return IpListItemViewHolder(v,this)
    }

    override fun getLayoutId(viewType: Int): Int {
      return R.layout.view_ip_item
    }

    class IpListItemViewHolder(view: View, ipListAdapter: IpListAdapter) : BaseViewHolder<IpListAdapter, StarGoodsBean.IpGoods>(view, ipListAdapter) {
        @BindView(R.id.sdv_ip_avatar)
        lateinit var mIpImgSdv: SimpleDraweeView

        @BindView(R.id.tv_ip_name)
        lateinit var mIpNameTv: TextView

        @BindView(R.id.iv_selected)
        lateinit var mSelectIv: ImageView

        private val itemView = view

        init{
            ButterKnife.bind(this, view)
        }

        override fun bindViewHolder(item: StarGoodsBean.IpGoods, position: Int) {
            super.bindViewHolder(item)
            FrescoUtil.loadingImage(mIpImgSdv, item.ipAvatar)
            mIpNameTv.setText(item.ipName)
            mIpImgSdv.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    // The position was captured when this row was bound.
                    adapter.mListener!!.onItemClick(position)
                }
            })
            // INVISIBLE keeps the marker's space, so the item's size does not change when the
            // selection moves.
            mSelectIv.visibility = if(item.isSelected) View.VISIBLE else View.INVISIBLE
            mIpNameTv.setTextColor(mContext.resources.getColor(if(item.isSelected) R.color.color_title else R.color.color_light_gray))
        }
    }

    /**
     * The position must be in range. Every other entry is cleared first, so exactly one ends up
     * flagged.
     */
    fun selectItem(position: Int){
        for(i in 0 until mData.size){
            mData[i].isSelected = false
        }
        mData[position].isSelected = true
        notifyDataSetChanged()
    }

    /**
     * Returns the first flagged index, or -1 when nothing is flagged or the list is empty.
     */
    val selectedPosition: Int
        get(){
            for(i in 0 until mData.size){
                if(mData[i].isSelected){
                    return i
                }
            }
            return -1
        }

    fun setListener(listener: OnItemClickListener){
        mListener = listener
    }

    interface OnItemClickListener{
        fun onItemClick(position: Int)
    }

}
