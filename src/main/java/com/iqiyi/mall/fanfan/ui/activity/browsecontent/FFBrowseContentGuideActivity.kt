/*
 * Plays one gesture guide chosen by the KEY_BROWSE_CONTENT_COUNT extra: "1" swipe left, "2" double
 * click, "3" drag up. initParams stores the value in a companion field, and findViewByIds then
 * starts the matching frame animation on mOprationIv. Each guide dismisses itself after a delay, 5
 * s for the drags and 3 s for the double click. Drag up then chains into the fast-switch tips
 * animation, which runs a scale and slide in, a wiggle and a fade before finishing. The other
 * guides finish directly. A background click jumps ahead along the same path, and visibility
 * checks keep the delayed and click paths from both acting.
 */
package com.iqiyi.mall.fanfan.ui.activity.browsecontent

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import butterknife.BindView
import butterknife.ButterKnife
import com.alibaba.android.arouter.facade.annotation.Route
import com.iqiyi.mall.common.base.FFBaseActivity
import com.iqiyi.mall.fanfan.R

/**
 * 浏览内容引导
 */
@Route(path = "/app/ACTIVITY_BROWSE_CONTENT_GUIDE")
class FFBrowseContentGuideActivity : FFBaseActivity() {

    @BindView(R.id.mFastSwitchTipsIv)
    lateinit var mFastSwitchTipsIv: ImageView

    @BindView(R.id.mOprationIv)

    lateinit var mOprationIv: ImageView

    override fun addListener() {
    }


    /**
     * 5000 ms before the swipe-left and drag-up guides end on their own.
     */
    private var dragDelay = 1000L * 5

    /**
     * 3000 ms for the double-click guide.
     */
    private var doubleClickDelay = 1000L * 3

    override fun isShowTitleBar(): Boolean {
        return false
    }

    override fun isSupportExitActivityAnim(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browse_content_guide)
    }


    companion object {

        private val TAG = FFBrowseContentGuideActivity.javaClass.simpleName

        /**
         * Shared by all instances. A launch without a "param" bundle keeps the value from the
         * previous launch. "0" shows no guide.
         */
        private var browseCount: String = "0"

    }

    override fun findViewByIds(view: View) {
        ButterKnife.bind(this, view)

        // Any other value, such as "0" or null, starts nothing. Both guide views then stay in
        // their layout state, and background clicks act only if one of them is visible.
        when (browseCount) {

            "1" -> {
                showDragLeftGuide()
            }

            "2" -> {
                showDoubleClickGuide()
            }

            "3" -> {
                showDragUpGuide()
            }

        }
    }

    override fun initParams() {
        val bundle = intent.getBundleExtra("param")
        bundle?.let {
            browseCount = bundle.getString("KEY_BROWSE_CONTENT_COUNT")
        }
    }

    /**
     * 上拉引导
     */
    fun showDragUpGuide() {
        startGuideAnimation(R.drawable.anim_drag_up, dragDelay)
    }

    /**
     * 左滑引导
     */
    fun showDragLeftGuide() {
        startGuideAnimation(R.drawable.anim_drag_left, dragDelay)
    }

    /**
     * 双击特效
     */
    fun showDoubleClickGuide() {

        startGuideAnimation(R.drawable.anim_double_click, doubleClickDelay)
    }

    fun startGuideAnimation(drawableRes: Int, startDelay: Long) {

        try {
            mOprationIv.visibility = View.VISIBLE
            mOprationIv.setBackgroundResource(drawableRes)
            // The cast relies on the resource being a frame animation, which the background
            // becomes once it is set.
            val frameAnimation = mOprationIv.background as AnimationDrawable
            frameAnimation.start()
            // The delayed step is skipped when the view is no longer visible. In that case a
            // background click has already stopped the guide and moved on, and acting again would
            // replay the tips or finish twice.
            mOprationIv.postDelayed({
                if (mOprationIv.visibility != View.VISIBLE) return@postDelayed

                val curFrameAnim = mOprationIv.background as AnimationDrawable
                if (curFrameAnim.isRunning) curFrameAnim.stop()
                mOprationIv.visibility = View.GONE
                // Only the drag-up guide continues to the fast-switch tips; the others end the
                // page.
                if (drawableRes == R.drawable.anim_drag_up) {
                    playFastSwitchTips()
                } else {
                    finish()
                }

            }, startDelay)


        } catch (e: OutOfMemoryError) {
            // If decoding the frames runs out of memory, the trace is printed and no auto-dismiss
            // is scheduled. The page stays open until the user acts.
            e.printStackTrace()
        }

    }

    /**
     * 快速切换提示
     */
    fun playFastSwitchTips() {

        mFastSwitchTipsIv.visibility = View.VISIBLE
        // The first phase lasts 1 s. The image grows from 10% to full size on both axes while
        // sliding from 300 px right to its resting place.
        val set = AnimatorSet()
        //  进入屏幕动画
        val anim1 = ObjectAnimator.ofFloat(mFastSwitchTipsIv, "scaleX", 0.1f, 1.0f)
        anim1.duration = 1000
        val anim2 = ObjectAnimator.ofFloat(mFastSwitchTipsIv, "scaleY", 0.1f, 1.0f)
        anim2.duration = 1000
        val anim3 = ObjectAnimator.ofFloat(mFastSwitchTipsIv, "translationX", 300f, 0f)
        anim3.duration = 1000
        set.playTogether(anim1, anim2, anim3)
        set.start()
        set.addListener(object : Animator.AnimatorListener {

            override fun onAnimationRepeat(animation: Animator?) {

            }

            // The second phase starts only after the entrance completes.
            override fun onAnimationEnd(animation: Animator?) {

                val animatorSet = AnimatorSet()
                //  淡出动画，结束后关闭页面
                val anim5 = ObjectAnimator.ofFloat(mFastSwitchTipsIv, "alpha", 1.0f, 0.0f)
                anim5.duration = 300
                anim5.addListener(object : Animator.AnimatorListener {

                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {

                        finish()

                    }

                    override fun onAnimationCancel(animation: Animator?) {

                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }
                })
                val anim4 = ObjectAnimator.ofFloat(mFastSwitchTipsIv, "translationX", 0f, -20f, 0f)
                anim4.duration = 500
                // With 5 repeats the 500 ms left-and-back wiggle plays 6 times, 3 s in total.
                anim4.repeatCount = 5
                //动画集最后的 向左 向右 动画
                animatorSet.play(anim4).before(anim5)
                animatorSet.start()


            }

            override fun onAnimationCancel(animation: Animator?) {


            }

            override fun onAnimationStart(animation: Animator?) {

            }
        })

    }

    /**
     * While a frame guide shows, drag up ("3") skips to the tips and the others finish. While the
     * tips show, a click finishes at once.
     */
    fun onBackgroundClick(view: View) {

        if (mOprationIv.visibility == View.VISIBLE) {

            if ("3" == browseCount) {
                val frameAnimation = mOprationIv.background as AnimationDrawable
                if (frameAnimation.isRunning) frameAnimation.stop()
                // Hiding the view makes the pending delayed step return early, so the tips start
                // only once.
                mOprationIv.visibility = View.GONE
                playFastSwitchTips()
            } else {
                finish()
            }

        } else if (mFastSwitchTipsIv.visibility == View.VISIBLE) {

            finish()

        }

    }

}
