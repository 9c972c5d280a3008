/*
 * Lists goods rows followed by a show-more or fold-up toggle row. Item type 1 gets the two-goods
 * layout and holder, and every other type gets the toggle row. The toggle row reads the adapter's
 * mData size both to choose its arrow and label and to decide what it reports to mListener.
 * setOnShowMoreListener must be called before the toggle row is tapped, since mListener is
 * lateinit.
 */
package com.iqiyi.mall.fanfan.ui.adapter.starGoodsPool

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.common.base.adapter.RecyclerBaseAdapter
import com.iqiyi.mall.common.bean.Target
import com.iqiyi.mall.common.bean.TargetParser
import com.iqiyi.mall.common.util.DeviceUtil
import com.iqiyi.mall.fanfan.R
import com.iqiyi.mall.fanfan.beans.IpGoodsItem
import com.iqiyi.mall.fanfan.beans.TwoGoodsBean
import com.iqiyi.mall.fanfan.ui.customviews.GoodsTwoItemView

class GoodsListAdapter(context: Context?, data: MutableList<IpGoodsItem>) : RecyclerBaseAdapter<IpGoodsItem, BaseViewHolder<GoodsListAdapter, IpGoodsItem>>(data) {
    lateinit var mListener: OnShowMoreListener

    /**
     * The holder is asserted non-null, so a null holder throws here.
     */
    override fun operatorViewHolder(holder: BaseViewHolder<GoodsListAdapter, IpGoodsItem>?, i: Int) {
        holder!!.bindViewHolder(mData[i])
    }

    /**
     * The view type is taken straight from each item's type field, and generateViewHolder and
     * getLayoutId both map it the same way.
     */
    override fun getItemViewType(i: Int): Int {
        return mData[i].type
    }

    fun setOnShowMoreListener(listener: OnShowMoreListener) {
        mListener = listener
    }

    override fun generateViewHolder(v: View, i: Int): BaseViewHolder<GoodsListAdapter, IpGoodsItem> {
        // Any type other than 1, including unknown ones, falls through to the toggle row.
        return when (i) {
            1 -> GoodsTwoItemViewHolder(v)
            else -> ShowMoreViewHolder(v, this)
        }
    }

    override fun getLayoutId(i: Int): Int {
        return when (i) {
            1 -> R.layout.vh_star_goods_pool_goods_item
            else -> R.layout.vh_ip_goods_show_more
        }
    }

    /**
     * The listener receives true or false from the toggle row, depending on the adapter's current
     * item count.
     */
    interface OnShowMoreListener {
        fun onToggle(isOpen: Boolean)
    }

    class ShowMoreViewHolder(view: View, goodsListAdapter: GoodsListAdapter) 
            : BaseViewHolder<GoodsListAdapter, IpGoodsItem>(view, goodsListAdapter) {
        @BindView(R.id.ll_show_more)
        lateinit var mShowMoreLl: LinearLayout
        @BindView(R.id.tv_showmore)
        lateinit var mShowMoreTv: TextView

        init {
            ButterKnife.bind(this, view)
            // onToggle gets true only when the adapter holds exactly two items. For example, a
            // size of 2 passes true and a size of 5 passes false.
            mShowMoreLl.setOnClickListener { adapter.mListener.onToggle(goodsListAdapter.mData.size == 2) }
        }

        override fun bindViewHolder(item: IpGoodsItem?) {
            super.bindViewHolder(item)
            // More than two items shows the up arrow and the fold_up text, while two or fewer
            // shows the down arrow and show_more. For example, a size of 3 gives fold_up.
            val resId = if (adapter.mData.size > 2) R.mipmap.ic_arrow_up else R.mipmap.ic_arrow_down
            val drawable = mContext.resources.getDrawable(resId)
            mShowMoreTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
            // A 3dp gap between the text and the arrow, converted to pixels for the device.
            mShowMoreTv.compoundDrawablePadding = DeviceUtil.dip2px(3f)
            mShowMoreTv.setText(if (adapter.mData.size > 2) R.string.fold_up else R.string.show_more)
        }
    }

    /**
     * This holder is built without an adapter reference, because it only needs its own context to
     * open targets.
     */
    class GoodsTwoItemViewHolder(view: View) 
            : BaseViewHolder<GoodsListAdapter, IpGoodsItem>(view) {
        @BindView(R.id.goods_two_item)
        lateinit var mGoodsItemView: GoodsTwoItemView

        init {
            ButterKnife.bind(this, view)
            mGoodsItemView.setOnGoodsItemClickListener(object : GoodsTwoItemView.OnGoodsItemClickListener {
                        override fun onItemClick(target: Target?) {
                            TargetParser.getInstance().parseTarget(mContext, target)
                        }
                    })
        }

        override fun bindViewHolder(item: IpGoodsItem?) {
            super.bindViewHolder(item)
            // The item is asserted non-null and its data cast to TwoGoodsBean, so other data types
            // throw a ClassCastException.
            val itemData = item!!.data as TwoGoodsBean
            mGoodsItemView.bindData(itemData.leftGoods, itemData.rightGoods)
        }
    }
}
