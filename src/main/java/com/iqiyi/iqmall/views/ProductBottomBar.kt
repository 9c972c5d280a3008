/*
 * Product-page bottom action bar that inflates its layout once, keeps references to its children
 * and forwards taps to one OnItemClickListener. Callers pick one of three exclusive states:
 * enableBuy shows the purchase row, disableBuy shows a message row, and enableDepositPay shows the
 * deposit row, each hiding the other two. showCartNum updates the cart badge independently of
 * these states.
 */
package com.iqiyi.iqmall.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.iqiyi.iqmall.R
import com.iqiyi.mall.common.ext.visibleOrGone
import com.iqiyi.mall.common.util.NumberUtils
import com.iqiyi.mall.common.util.StringUtils

class ProductBottomBar : FrameLayout, View.OnClickListener {

    /**
     * When null, taps on the bar's buttons are ignored.
     */
    var onItemClickListener: OnItemClickListener? = null

    lateinit var mEnableBuyLl: LinearLayout
    lateinit var mDisableBuyLl: LinearLayout
    lateinit var mAddCartBtn: TextView
    lateinit var mBuyNowBtn: TextView
    lateinit var mGotoCartIv: ImageView
    lateinit var mCartNumTv : TextView
    lateinit var mDisableTv : TextView

    lateinit var mDepositLl : LinearLayout
    lateinit var mDepositTimeTv : TextView
    lateinit var mDepositPriceTv : TextView

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        initView(context)
    }

    private fun initView(context: Context) {
        // Inflated with attachToRoot false, then attached explicitly by addView at the end of
        // initView.
        val view: View = LayoutInflater.from(context).inflate(R.layout.iqmall_product_bottom_bar, this, false)
        mEnableBuyLl = view.findViewById(R.id.ll_buy_enable)
        mDisableBuyLl = view.findViewById(R.id.ll_buy_disable)
        mAddCartBtn = view.findViewById(R.id.tv_add_cart)
        mBuyNowBtn = view.findViewById(R.id.tv_buy_now)
        mGotoCartIv = view.findViewById(R.id.iv_goto_cart)
        mCartNumTv = view.findViewById(R.id.tv_cart_num)
        mDisableTv = view.findViewById(R.id.tv_disable_text)

        mDepositLl = view.findViewById(R.id.ll_deposit)
        mDepositTimeTv = view.findViewById(R.id.tv_deposit_time)
        mDepositPriceTv = view.findViewById(R.id.tv_deposit_price)

        mAddCartBtn.setOnClickListener(this)
        mBuyNowBtn.setOnClickListener(this)
        mGotoCartIv.setOnClickListener(this)
        // All four clickable children share this view's onClick, which dispatches on view id.
        mDepositLl.setOnClickListener(this)

        addView(view)
    }

    fun enableBuy() {
        enableBuy(true)
    }

    /**
     * Add-to-cart is toggled separately, so the purchase row can offer buy-now alone.
     */
    fun enableBuy(isAddCartEnable: Boolean) {
        visibleOrGone(mEnableBuyLl, true)
        visibleOrGone(mDisableBuyLl, false)
        visibleOrGone(mDepositLl, false)
        visibleOrGone(mAddCartBtn, isAddCartEnable)
    }

    fun disableBuy(text:String) {
        visibleOrGone(mDisableBuyLl, true)
        visibleOrGone(mEnableBuyLl, false)
        visibleOrGone(mDepositLl, false)
        // Only the message changes; add-to-cart visibility stays as enableBuy last set it.
        mDisableTv.text = text
    }

    /**
     * The badge is hidden for counts of zero or below and capped in text, e.g. 5 shows "5", 150
     * shows "99+".
     */
    fun showCartNum(num: Int) {
        visibleOrGone(mCartNumTv, num > 0)
        // For num <= 0 the text is not touched, so the hidden badge keeps its old value.
        num.takeIf { it > 0 }?.let {
            mCartNumTv.text = if (it > 99) "99+" else it.toString()
        }
    }

    fun enableDepositPay(endTime: String, depositPrice: String) {
        visibleOrGone(mDepositLl, true)
        visibleOrGone(mEnableBuyLl, false)
        visibleOrGone(mDisableBuyLl, false)
        mDepositTimeTv.text = context.getString(R.string.iqmall_endtime, endTime)
        // the deposit price is given in fen and shown in yuan
        mDepositPriceTv.text = context.getString(R.string.iqmall_pay_deposit, StringUtils.coverFenToYuan(NumberUtils.parseInt(depositPrice)))
    }

    /**
     * A null view or an unlisted id produces no callback.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_add_cart -> onItemClickListener?.onAddCartClick()
            // The deposit row reuses the buy-now callback, so the listener cannot tell the two
            // apart.
            R.id.tv_buy_now, R.id.ll_deposit -> onItemClickListener?.onBuyNowClick()
            R.id.iv_goto_cart -> onItemClickListener?.onGotoCartClick()
        }
    }

    interface OnItemClickListener {
        fun onAddCartClick()
        fun onBuyNowClick()
        fun onGotoCartClick()
    }

}
