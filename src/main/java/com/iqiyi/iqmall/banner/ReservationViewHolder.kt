/*
 * Fills the reservation card with at most eight avatars of people who reserved, plus a text giving
 * the total reservation count. The card data must be a Deposit. The avatar list is trimmed before
 * display, but the count shown comes from depositNum, not from the list size.
 */
package com.iqiyi.iqmall.banner

import android.view.View
import android.widget.TextView

import com.iqiyi.iqmall.R
import com.iqiyi.iqmall.beans.fanfan.FanFanGoodsEntity
import com.iqiyi.iqmall.beans.productdetail.ProductDetailPageData
import com.iqiyi.iqmall.views.ReservationUsersView
import com.iqiyi.mall.common.base.adapter.BaseViewHolder

class ReservationViewHolder(itemView: View, adapter: ProductDetailAdapter) : BaseViewHolder<ProductDetailAdapter, ProductDetailPageData>(itemView, adapter) {

    private var reservationUsersView: ReservationUsersView = itemView.findViewById(R.id.reservationUserView)
    private var reserveNumText: TextView = itemView.findViewById(R.id.reserveUserNum)

    override fun bindViewHolder(data: ProductDetailPageData, cardPosition: Int) {
        val depositEntity = data.data as FanFanGoodsEntity.Deposit
        var headList = depositEntity.depositPeoples
        // show at most 8 avatars
        if (headList.size > 8) {
            // With 12 reservers, subList keeps entries 0 to 7; lists of eight or fewer are passed
            // on whole.
            headList = headList.subList(0, 8)
        }
        reservationUsersView.showUserAvatarList(headList)
        reserveNumText.text = mContext.getString(R.string.iqmall_reserve_num, depositEntity.depositNum)
    }
}
