/*
 * Shows a section title row: a bind reads the item's data as a StarGoodsBean.Title, sets its text
 * and shows the "all" link only when showAll is set.
 */
package com.iqiyi.mall.fanfan.ui.adapter.starGoodsPool

import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.common.util.ToastUtils
import com.iqiyi.mall.fanfan.R
import com.iqiyi.mall.fanfan.beans.StarGoodsBean
import com.iqiyi.mall.fanfan.beans.StarGoodsPoolItem

class ModuleTitleViewHolder(view: View) : BaseViewHolder<StarGoodsPoolAdapter, StarGoodsPoolItem>(view) {

    @BindView(R.id.tv_title)
    lateinit var mTitleTv: TextView
    @BindView(R.id.tv_all)
    lateinit var mAllTv: TextView

    private val itemView = view

    init {
        ButterKnife.bind(this, view)
        mAllTv.setOnClickListener {
            ToastUtils.showText(mContext, "click all")
        }
    }

    override fun bindViewHolder(item: StarGoodsPoolItem, position: Int) {
        super.bindViewHolder(item)
        // The data must be a StarGoodsBean.Title, or this cast throws.
        val title = item.data as StarGoodsBean.Title
        mTitleTv.setText(title.title)
        // INVISIBLE keeps the link's space, so the title row's layout stays the same either way.
        mAllTv.visibility = if(title.showAll) View.VISIBLE else View.INVISIBLE
    }
}
