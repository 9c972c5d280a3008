/*
 * Renders a three-stage purchase progress (deposit, balance, delivery) for a
 * FanFanGoodsEntity.Deposit item. bindViewHolder first fills the three date labels through
 * bindTimes, then maps processStatus to a leading run of stages and calls the matching update
 * helpers in order, so a later stage is only highlighted together with every earlier one. Each
 * helper enables that stage's progress views, swaps its point icon and recolours its label and
 * date. Nothing in this class sets those views back.
 */
package com.iqiyi.iqmall.banner

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.iqiyi.iqmall.R
import com.iqiyi.iqmall.beans.fanfan.FanFanGoodsEntity
import com.iqiyi.iqmall.beans.productdetail.ProductDetailPageData
import com.iqiyi.mall.common.base.adapter.BaseViewHolder
import com.iqiyi.mall.common.util.CalendarUtil
import com.iqiyi.mall.common.util.ResourceUtil

/**
 * 购买流程
 */
class DepositProgressViewHolder(item: View, adapter: ProductDetailAdapter) : BaseViewHolder<ProductDetailAdapter, ProductDetailPageData>(item, adapter) {

    private val tvProgress1 = item.findViewById<TextView>(R.id.tv_progress1)

    private val ivPoint1 = item.findViewById<ImageView>(R.id.iv_point1)

    private val tvDeposit = item.findViewById<TextView>(R.id.tv_deposit)

    private val tvDepositTime = item.findViewById<TextView>(R.id.tv_deposit_time)

    private val tvProgress2 = item.findViewById<TextView>(R.id.tv_progress2)

    private val ivPoint2 = item.findViewById<ImageView>(R.id.iv_point2)

    private val tvBalance = item.findViewById<TextView>(R.id.tv_balance)

    private val tvBalanceTime = item.findViewById<TextView>(R.id.tv_balance_time)

    private val tvProgress3 = item.findViewById<TextView>(R.id.tv_progress3)

    private val ivPoint3 = item.findViewById<ImageView>(R.id.iv_point3)

    private val tvDeliver = item.findViewById<TextView>(R.id.tv_deliver)

    private val tvDeliverTime = item.findViewById<TextView>(R.id.tv_deliver_time)

    private val tvProgress4 = item.findViewById<TextView>(R.id.tv_progress4)

    /**
     * Marks the delivery stage; it is the only helper that enables two progress views, tvProgress3
     * and tvProgress4.
     */
    private fun updateDeliverStep() {
        tvProgress3.isEnabled = true

        tvProgress4.isEnabled = true

        ivPoint3.setImageResource(R.drawable.ffs_spxq_ys_jdxz)

        tvDeliver.setTextColor(ResourceUtil.getResources().getColor(R.color.iqmall_c1))

        tvDeliverTime.setTextColor(ResourceUtil.getResources().getColor(R.color.iqmall_c1))
    }

    private fun updateDepositStep() {
        tvProgress1.isEnabled = true

        ivPoint1.setImageResource(R.drawable.ffs_spxq_ys_jdxz)

        tvDeposit.setTextColor(ResourceUtil.getResources().getColor(R.color.iqmall_c1))

        tvDepositTime.setTextColor(ResourceUtil.getResources().getColor(R.color.iqmall_c1))
    }

    private fun updateBalanceStep() {
        tvProgress2.isEnabled = true

        ivPoint2.setImageResource(R.drawable.ffs_spxq_ys_jdxz)

        tvBalance.setTextColor(ResourceUtil.getResources().getColor(R.color.iqmall_c1))

        tvBalanceTime.setTextColor(ResourceUtil.getResources().getColor(R.color.iqmall_c1))
    }

    /**
     * item.data must be a FanFanGoodsEntity.Deposit; the cast sits outside the try, so an item of
     * another type throws here rather than being caught.
     */
    override fun bindViewHolder(item: ProductDetailPageData, pos: Int) {
        val deposit = item.data as FanFanGoodsEntity.Deposit
        //判断购买进度
        try {
            // Runs before the status switch, so a timestamp that is not a valid long throws
            // NumberFormatException and goes to the catch, and no stage is highlighted on that
            // bind.
            bindTimes(deposit)

            // Example: "4" highlights deposit and balance, and "5" highlights all three. Any value
            // outside "1" to "5", including null, highlights nothing.
            when (deposit.processStatus) {
                "1", "2" -> {
                    updateDepositStep()
                }
                "3", "4" -> {
                    updateDepositStep()
                    updateBalanceStep()
                }
                "5" -> {
                    updateDepositStep()
                    updateBalanceStep()
                    updateDeliverStep()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Each time field is a numeric timestamp held as a string. A null or empty value shows the
     * iqmall_time_undefined text; otherwise the value is parsed with toLong and formatted by
     * CalendarUtil with the pattern "yyyy.MM.dd".
     */
    private fun bindTimes(deposit: FanFanGoodsEntity.Deposit) {
        if (deposit.depositStartTime.isNullOrEmpty()) {
            tvDepositTime.text = mContext.getString(R.string.iqmall_time_undefined)
        } else {
            tvDepositTime.text = CalendarUtil.formatTimeStamp(deposit.depositStartTime!!.toLong(), "yyyy.MM.dd")
        }

        if (deposit.balanceStartTime.isNullOrEmpty()) {
            tvBalanceTime.text = mContext.getString(R.string.iqmall_time_undefined)
        } else {
            tvBalanceTime.text = CalendarUtil.formatTimeStamp(deposit.balanceStartTime!!.toLong(), "yyyy.MM.dd")
        }

        if (deposit.deliveryTime.isNullOrEmpty()) {
            tvDeliverTime.text = mContext.getString(R.string.iqmall_time_undefined)
        } else {
            tvDeliverTime.text = CalendarUtil.formatTimeStamp(deposit.deliveryTime!!.toLong(), "yyyy.MM.dd")
        }
    }
}
