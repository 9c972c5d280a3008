/*
 * Shows two goods cards side by side, each with an image, a title, an owner avatar and an owner
 * name, and reports a tap on either card to a listener along with that card's target. initView
 * inflates the layout, binds the view fields with ButterKnife and registers this view as the click
 * handler for both cards. bindData fills or hides each side independently and stores the bean that
 * onClick later reads. Because of this, bindData with non-null data for a side and
 * setOnGoodsItemClickListener must both run before that card is tapped.
 */
package com.iqiyi.mall.fanfan.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import butterknife.BindView
import butterknife.ButterKnife
import com.facebook.drawee.view.SimpleDraweeView
import com.iqiyi.mall.common.bean.Target
import com.iqiyi.mall.common.util.FrescoUtil
import com.iqiyi.mall.fanfan.R
import com.iqiyi.mall.fanfan.beans.GoodsBean

class GoodsTwoItemView constructor(
        context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs), View.OnClickListener {

    companion object {
        val TAG: String = javaClass.simpleName
    }

    interface OnGoodsItemClickListener {
        fun onItemClick(target: Target?)
    }

    /**
     * onClick calls this directly, so it must be assigned before the first tap.
     */
    lateinit var mListener: OnGoodsItemClickListener
    /**
     * These hold the beans last bound to each side; passing null for a side in bindData leaves its
     * previous value in place.
     */
    lateinit var leftGoods: GoodsBean
    lateinit var rightGoods: GoodsBean

    // views
    @BindView(R.id.sdv_img_left)
    lateinit var mImgLeftSdv: SimpleDraweeView
    @BindView(R.id.tv_title_left)
    lateinit var mTitleLeftTv: TextView
    @BindView(R.id.sdv_avatar_left)
    lateinit var mAvatarLeftSdv: SimpleDraweeView
    @BindView(R.id.ll_owner_name_left)
    lateinit var mOwnerNameLeftLl: LinearLayout
    @BindView(R.id.tv_owner_name_left)
    lateinit var mOwnerNameLeftTv: TextView
    @BindView(R.id.cv_left)
    lateinit var mLeftCardView: CardView

    @BindView(R.id.sdv_img_right)
    lateinit var mImgRightSdv: SimpleDraweeView
    @BindView(R.id.tv_title_right)
    lateinit var mTitleRightTv: TextView
    @BindView(R.id.sdv_avatar_right)
    lateinit var mAvatarRightSdv: SimpleDraweeView
    @BindView(R.id.ll_owner_name_right)
    lateinit var mOwnerNameRightLl: LinearLayout
    @BindView(R.id.tv_owner_name_right)
    lateinit var mOwnerNameRightTv: TextView
    @BindView(R.id.cv_right)
    lateinit var mRightCardView: CardView

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        var rootView = LayoutInflater.from(context)
                .inflate(R.layout.view_two_goods_item, this, false)
        // Binding against the inflated rootView fills every @BindView field, so the listeners
        // below can be attached before rootView is added to this layout.
        ButterKnife.bind(this, rootView)
        mLeftCardView.setOnClickListener(this)
        mRightCardView.setOnClickListener(this)
        // The layout is inflated with attachToRoot set to false and added here, which makes it the
        // only child of this FrameLayout.
        addView(rootView)
    }

    /**
     * 绑定左右两侧的商品数据
     * @param leftData  左侧数据，可以为空
     * @param rightData 右侧数据，可以为空
     */
    fun bindData(leftData: GoodsBean?, rightData: GoodsBean?) {
        if (leftData != null) {
            leftGoods = leftData
            // 图片
            FrescoUtil.loadingImage(mImgLeftSdv, leftData.mainImgUrl)
            // 头像
            FrescoUtil.loadingImage(mAvatarLeftSdv, leftData.ownerAvatar)
            // 文字
            mTitleLeftTv.text = leftData.title
            mOwnerNameLeftTv.text = leftData.ownerName
            mLeftCardView.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the empty card's space in the layout.
            mLeftCardView.visibility = View.INVISIBLE
        }
        if (rightData != null) {
            rightGoods = rightData
            FrescoUtil.loadingImage(mImgRightSdv, rightData.mainImgUrl)
            FrescoUtil.loadingImage(mAvatarRightSdv, rightData.ownerAvatar)
            mTitleRightTv.text = rightData.title
            mOwnerNameRightTv.text = rightData.ownerName
            mRightCardView.visibility = View.VISIBLE
        } else {
            mRightCardView.visibility = View.INVISIBLE
        }
    }

    /**
     * GONE removes both owner rows from the layout, and bindData never makes them visible again.
     */
    fun hideOwnerView() {
        mOwnerNameLeftLl.visibility = View.GONE
        mOwnerNameRightLl.visibility = View.GONE
    }

    override fun onClick(view: View?) {
        // The tapped card is identified by its view id, and that side's stored target is passed
        // on; the listener accepts a null target.
        when (view!!.id) {
            R.id.cv_left -> mListener.onItemClick(leftGoods.target)
            R.id.cv_right -> mListener.onItemClick(rightGoods.target)
        }
    }

    fun setOnGoodsItemClickListener(listener: OnGoodsItemClickListener) {
        mListener = listener
    }

}
