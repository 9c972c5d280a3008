/*
 * Shows a small stack of barrage bubbles, each with an avatar and a line of text, that pop in at
 * the bottom, rise one row, then fade while rising to the top. openBarrage inflates one child per
 * item and passes it to startBarrageAnim, which chains three animation steps and records the whole
 * set in mAnimSetList. closeBarrage cancels running sets and removes the bubbles. mBarrageList and
 * bAnimFinished let openBarrage skip a restart while the same list is still playing.
 */
package com.iqiyi.mall.fanfan.ui.customviews

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.iqiyi.mall.common.util.DeviceUtil
import com.iqiyi.mall.common.util.FrescoUtil
import com.iqiyi.mall.fanfan.R
import com.iqiyi.mall.fanfan.beans.BarrageItem

class BarrageView constructor(
        context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    companion object {
        val TAG: String = javaClass.simpleName
        /**
         * Together with ITEM_HEIGHT this defines three row offsets: bottom at
         * 2*ITEM_HEIGHT+3*PADDING (86 dp), middle at ITEM_HEIGHT+2*PADDING (48 dp), and top at
         * PADDING (10 dp).
         */
        val PADDING = DeviceUtil.dip2px(10F)
        val ITEM_HEIGHT = DeviceUtil.dip2px(28F)
    }

    /**
     * Items currently shown, compared against the next openBarrage argument to decide whether to
     * rebuild.
     */
    var mBarrageList = mutableListOf<BarrageItem>()
    var mAnimSetList = mutableListOf<AnimatorSet>()
    /**
     * Becomes true only when the last item's fade-out ends; cancelling the animation leaves it
     * unchanged.
     */
    var bAnimFinished = false

    init {
        initView(context)
    }

    private fun initView(context: Context) {

    }

    /**
     * Clearing mBarrageList ensures that the next openBarrage call always rebuilds the bubbles.
     */
    fun closeBarrage() {
        for (animSet in mAnimSetList) {
            if (animSet.isRunning) {
                animSet.cancel()
            }
        }
        removeAllViews()
        mBarrageList.clear()
        visibility = View.INVISIBLE
    }

    /**
     * 显示弹幕
     * @param barrageList  弹幕列表数据
     */
    fun openBarrage(barrageList: List<BarrageItem>) {
        // Lists are treated as equal when their sizes match and the old list containsAll the new
        // items, so the same items in a different order do not restart a barrage that is still
        // playing.
        visibility = View.VISIBLE
        // 如果之前的数据为空、数量或内容与新数据不同，或者动画已结束，重新设置
        if (mBarrageList.isEmpty() || mBarrageList.size != barrageList.size ||
                !mBarrageList.containsAll(barrageList) ||
                bAnimFinished) {
            // 清空之前的
            for (animSet in mAnimSetList) {
                if (animSet.isRunning) {
                    animSet.cancel()
                }
            }
            removeAllViews()
            mAnimSetList.clear()
            bAnimFinished = false
            var index = 0
            for (item in barrageList) {
                val barrageView = LayoutInflater.from(context)
                        .inflate(R.layout.view_barrage_item, this, false)
                barrageView.y = (ITEM_HEIGHT * 2 + PADDING * 3).toFloat()
                barrageView.x = 0F
                // 设置弹幕内容
                val titleTv = barrageView.findViewById<TextView>(R.id.tv_barrage)
                titleTv.text = item.content
                // 加载头像
                val avatarSdv = barrageView.findViewById<SimpleDraweeView>(R.id.sdv_avatar)
                FrescoUtil.loadingImage(avatarSdv, item.avatar)
                addView(barrageView)
                // Starts are staggered 1300 ms apart: item 0 starts at 0 ms, item 1 at 1300 ms and
                // item 2 at 2600 ms. Only the last item gets isLast, so bAnimFinished waits for
                // that item.
                startBarrageAnim(barrageView, (index * 1300).toLong(),
                        if (index == barrageList.size - 1) true else false)
                ++index
            }
            mBarrageList.clear()
            mBarrageList.addAll(barrageList)
        }
    }

    /**
     * 弹幕动画
     */
    fun startBarrageAnim(barrageItemView: View, delay: Long, isLast: Boolean) {
        var scaleUp1 = ObjectAnimator.ofFloat(barrageItemView, "scaleX", 0F, 1F)
        var scaleUp2 = ObjectAnimator.ofFloat(barrageItemView, "scaleY", 0F, 1F)
        // With the pivot at x 0 and y ITEM_HEIGHT, the bubble grows outward from its lower-left
        // area.
        barrageItemView.pivotX = 0F
        barrageItemView.pivotY = ITEM_HEIGHT.toFloat()
        var animAlpha1 = ObjectAnimator.ofFloat(barrageItemView, "alpha", 0F, 1F)
        var animScaleSet = AnimatorSet()
        animScaleSet.playTogether(scaleUp1, scaleUp2, animAlpha1)
        animScaleSet.duration = 300
        animScaleSet.startDelay = delay
        // After a 1000 ms pause, the bubble rises from the bottom row to the middle row. For item
        // 0 this happens at 1300–1600 ms, the same window in which item 1 pops in, so the stack
        // shifts up as each new bubble arrives.
        val animTransUp = ObjectAnimator.ofFloat(
                barrageItemView,
                "translationY",
                (ITEM_HEIGHT * 2 + PADDING * 3).toFloat(),
                (ITEM_HEIGHT + PADDING * 2).toFloat())
        animTransUp.duration = 300
        animTransUp.startDelay = 1000
        var animAlpha2 = ObjectAnimator.ofFloat(barrageItemView, "alpha", 1F, 0F)
        var animTransUp2 = ObjectAnimator.ofFloat(
                barrageItemView,
                "translationY",
                (ITEM_HEIGHT + PADDING * 2).toFloat(),
                PADDING.toFloat())
        var animFadeOut = AnimatorSet()
        animFadeOut.playTogether(animAlpha2, animTransUp2)
        animFadeOut.duration = 300
        // After another 1000 ms pause, the bubble fades out while rising to the top row. One item
        // runs for 2900 ms after its delay.
        animFadeOut.startDelay = 1000
        animFadeOut.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // 设置弹幕动画都完成的标识
                if (isLast) {
                    bAnimFinished = true
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })
        var allAnim = AnimatorSet()
        // playSequentially runs the three steps in order, and each step keeps its own start delay.
        // The set starts immediately, so the first step's delay provides the stagger.
        allAnim.playSequentially(animScaleSet, animTransUp, animFadeOut)
        allAnim.start()
        mAnimSetList.add(allAnim)
    }

}
