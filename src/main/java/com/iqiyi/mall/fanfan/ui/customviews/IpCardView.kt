/*
 * Shows one GoodsBean as a card with its main image, owner avatar, owner name, title and an
 * optional role tag. The card inflates its own layout and binds the fields to it. Any tap on that
 * layout passes the bean's target to the listener, so setItemClickListener and bindData must both
 * have been called before the first tap.
 */
package com.iqiyi.mall.fanfan.ui.customviews

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.facebook.drawee.view.SimpleDraweeView
import com.iqiyi.mall.common.bean.Target
import com.iqiyi.mall.common.util.FrescoUtil
import com.iqiyi.mall.fanfan.R
import com.iqiyi.mall.fanfan.beans.GoodsBean

class IpCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), View.OnClickListener {


    @BindView(R.id.iv_fanfin_item)
    lateinit var mImage: SimpleDraweeView
    @BindView(R.id.tv_person_name)
    lateinit var mPersonTv: TextView
    @BindView(R.id.tv_fanfin_item_describe)
    lateinit var mTitleTv: TextView
    @BindView(R.id.tv_role_type)
    lateinit var mRoleTv: TextView
    @BindView(R.id.ll_owner)
    lateinit var mOwnerLl: LinearLayout
    @BindView(R.id.img_avatar_fanfin)
    lateinit var mAvatarSdv: SimpleDraweeView

    /**
     * Set through setItemClickListener and read only when the card is tapped.
     */
    lateinit var mListener: OnItemClickListener
    /**
     * Holds the bean last passed to bindData; the click handler reads its target.
     */
    var goodsBean: GoodsBean? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        // The layout is inflated with attachToRoot false and added by hand below, so the click
        // listener sits on the inflated root, not on this FrameLayout.
        val rootView = LayoutInflater.from(context).inflate(R.layout.view_ip_card, this, false)
        // Looks up each annotated field inside the inflated root.
        ButterKnife.bind(this, rootView)

        rootView.setOnClickListener {
            mListener.onItemClick(goodsBean!!.target as Target)
        }

        addView(rootView)
    }

    fun bindData(data: GoodsBean) {
        goodsBean = data
        FrescoUtil.loadingImage(mImage, data.mainImgUrl)
        FrescoUtil.loadingImage(mAvatarSdv, data.ownerAvatar)
        mPersonTv.setText(data.ownerName)
        mTitleTv.setText(data.title)
        // An empty or null tag hides the label with INVISIBLE, so the label keeps its space and
        // the row does not shift.
        if (TextUtils.isEmpty(data.ownerTag)) {
            mRoleTv.visibility = View.INVISIBLE
        } else {
            mRoleTv.visibility = View.VISIBLE
            mRoleTv.setText(data.ownerTag)
        }
    }

    /**
     * Uses GONE, so the owner row gives up its space, unlike the role label above.
     */
    fun hideOwnerView() {
        mOwnerLl.visibility = View.GONE
    }


    interface OnItemClickListener {
        fun onItemClick(target: Target)
    }

    override fun onClick(v: View?) {

    }

    companion object {
        val TAG = javaClass.simpleName
    }

    fun setItemClickListener(listener: OnItemClickListener) {
        mListener = listener
    }

}
