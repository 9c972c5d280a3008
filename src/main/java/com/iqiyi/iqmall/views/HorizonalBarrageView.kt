/*
 * Shows a moving barrage of items, each with text and an avatar, in two rows. showBarrage puts
 * items into the two row layouts by turns; the rows sit in a horizontal scroll container whose
 * user scrolling is turned off. After a 200 ms delay it slides their shared parent from the right
 * edge of the screen to past the left edge, and makes the view visible when the slide starts.
 * hideBarrage cancels a running slide, empties both rows and hides the view. The init block builds
 * the view, so the lateinit fields are set before either method can run.
 */
package com.iqiyi.iqmall.views

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.iqiyi.iqmall.R
import com.iqiyi.iqmall.beans.fanfan.FanFanGoodsEntity
import com.iqiyi.mall.common.ext.setMargins
import com.iqiyi.mall.common.util.AnimatorListenerSimple
import com.iqiyi.mall.common.util.DeviceUtil
import com.iqiyi.mall.common.util.FrescoUtil

class HorizonalBarrageView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    companion object {
        val TAG = javaClass.simpleName
        /**
         * Used as the second row's left padding, which shifts that row 150 dp to the right of the
         * first.
         */
        val PADDING_LARGE = DeviceUtil.dip2px(150f)
        val PADDING = DeviceUtil.dip2px(8f)
        /**
         * Read once, when the companion loads, so later changes to the screen width are not picked
         * up.
         */
        val SCREEN_WIDTH = DeviceUtil.getScreenWidth().toFloat()
    }

    lateinit var mLayout: LinearLayout
    lateinit var mHSVContainer: LockableHorizontalScrollView
    lateinit var mBarrageOneLayout: LinearLayout
    lateinit var mBarrageTwoLayout: LinearLayout

    var translateXAnim: ObjectAnimator? = null

    init {
        initView(context)
    }


    private fun getBarrageItemView(items: FanFanGoodsEntity.BarrageItems, rootview: ViewGroup?): View? {
        val itemView = LayoutInflater.from(context).inflate(R.layout.iqmall_view_barrage_item, rootview, false)
        val tvBarrage = itemView.findViewById<TextView>(R.id.tv_barrage)
        tvBarrage.text = items.content
        FrescoUtil.loadingImage(itemView.findViewById<SimpleDraweeView>(R.id.sdv_avatar), items.icon)
        itemView.setMargins(PADDING, 0, 0, 0)
        return itemView
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.iqmall_view_barrage, this, false)
        mHSVContainer = view.findViewById(R.id.hsv_container)
        mHSVContainer.setScrollingEnabled(false)
        mLayout = view.findViewById(R.id.layout)
        mBarrageOneLayout = view.findViewById<LinearLayout>(R.id.barrageOneLayout)
        mBarrageTwoLayout = view.findViewById<LinearLayout>(R.id.barrageTwoLayout)
        mBarrageTwoLayout.setPadding(PADDING_LARGE, 0, 0, 0)
        addView(view)
    }

    fun hideBarrage() {
        // When showBarrage has not yet created an animation, the safe call gives null, which
        // counts as false, so nothing is cancelled.
        if (translateXAnim?.isRunning ?: false) {
            translateXAnim?.cancel()
        }
        mBarrageOneLayout.removeAllViews()
        mBarrageTwoLayout.removeAllViews()
        visibility = View.INVISIBLE
    }

    // 展示弹幕
    fun showBarrage(list: List<FanFanGoodsEntity.BarrageItems>?) {
        mBarrageOneLayout.removeAllViews()
        mBarrageTwoLayout.removeAllViews()
        list?.forEachIndexed { index, item ->
            if (index % 2 == 0) {
                val barrageView = getBarrageItemView(item, mBarrageOneLayout)
                mBarrageOneLayout.addView(barrageView)
            } else {
                val barrageView = getBarrageItemView(item, mBarrageTwoLayout)
                mBarrageTwoLayout.addView(barrageView)
            }
        }


        // mLayout.width is read inside this delayed block, after the newly added children have had
        // time to be measured.
        postDelayed({
            // translationX runs from one screen width to minus the layout's own width, so the
            // whole strip enters from the right and leaves fully past the left.
            translateXAnim = ObjectAnimator.ofFloat(mLayout, "translationX", SCREEN_WIDTH, 0f - mLayout.width)
            translateXAnim?.addListener(object : AnimatorListenerSimple() {
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    visibility = View.VISIBLE
                }
            })
            // The duration is 5 ms per pixel travelled; with a 1080 px screen and a 920 px layout,
            // 2000 px gives 10000 ms.
            translateXAnim?.duration = (5 * (mLayout.width + SCREEN_WIDTH)).toLong()
            translateXAnim?.start()
        }, 200)

    }

}
