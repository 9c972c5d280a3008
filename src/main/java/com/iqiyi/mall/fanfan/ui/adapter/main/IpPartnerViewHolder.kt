/*
 * Shows a home-page card as a title plus a row of partner avatars, and opens the card's target
 * when the card container is tapped. bindViewHolder stores the card in mCard, and the click
 * listener set up in init reads it later, so the holder must be bound before its first tap.
 */
package com.iqiyi.mall.fanfan.ui.adapter.main

import com.iqiyi.mall.fanfan.R
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView

import butterknife.BindView
import butterknife.ButterKnife

import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.common.bean.TargetParser
import com.iqiyi.mall.fanfan.beans.HomePageItem
import com.iqiyi.mall.fanfan.beans.HomePageRsp
import com.iqiyi.mall.fanfan.ui.customviews.IpPartnerView

class IpPartnerViewHolder(itemView: View, adapter: HomePageAdapter) : BaseViewHolder<HomePageAdapter, HomePageItem>(itemView, adapter) {
    @BindView(R.id.container)
    lateinit var mContainerCv: CardView
    @BindView(R.id.view_ip_partner)
    lateinit var mIpPartnerView: IpPartnerView
    @BindView(R.id.tv_title)
    lateinit var mTitleTv: TextView
    lateinit var mCard: HomePageRsp.Card

    init {
        ButterKnife.bind(this, itemView)
        mContainerCv.setOnClickListener {
            TargetParser.getInstance().parseTarget(mContext, mCard.target)
        }
    }

    override fun bindViewHolder(item: HomePageItem) {
        val card = item.data as HomePageRsp.Card
        mCard = card
        mTitleTv.text = card.title
        // A null or empty partner list hides the avatar row and returns early, after the title has
        // already been set.
        if (card.ipPartnerInfos == null || card.ipPartnerInfos.size == 0) {
            mIpPartnerView.visibility = View.GONE
            return
        }
        // The row must be made visible again here, because a reused holder may have been hidden by
        // an earlier card with no partners.
        mIpPartnerView.visibility = View.VISIBLE
        // Each partner's img and id are copied into a new IpAvatarBean in list order, so three
        // partner infos give three avatars.
        val ipAvatarDtoList = ArrayList<IpPartnerView.IpAvatarBean>()
        for (i in card.ipPartnerInfos.indices) {
            val ipAvatarDto = IpPartnerView.IpAvatarBean()
            ipAvatarDto.img = card.ipPartnerInfos[i].img
            ipAvatarDto.id = card.ipPartnerInfos[i].id
            ipAvatarDtoList.add(ipAvatarDto)
        }
        mIpPartnerView.setIpList(ipAvatarDtoList)
    }
}
