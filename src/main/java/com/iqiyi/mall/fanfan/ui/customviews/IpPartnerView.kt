/*
 * Shows a wall of avatar images in three staggered rows that scrolls left without end. setIpList
 * turns the list into positioned copies once, adds one image view per copy at its absolute x and
 * y, and sizes this view to hold them. An ObjectAnimator then shifts translationX by
 * mTotalTranslateLength and jumps back on each repeat. Attaching to a window resumes the scroll;
 * detaching drops the animator, so the next attach builds a new one.
 */
package com.iqiyi.mall.fanfan.ui.customviews

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.iqiyi.mall.common.util.DeviceUtil
import com.iqiyi.mall.common.util.FrescoUtil
import com.iqiyi.mall.fanfan.R

class IpPartnerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    init {
        initView(context)
    }

    /**
     * Holds the positioned copies from calculateItemCoordinate; it stays empty until the first
     * non-empty setIpList call.
     */
    var ipAvatarList = listOf<IpAvatarBean>()
    var translateAnim: ObjectAnimator? = null
    /**
     * Pixel distance of one scroll loop, equal to totalItemCount column steps.
     */
    var mTotalTranslateLength: Int = 0

    private fun initView(context: Context) {

    }

    /**
     * Each avatar is sized to the shared square size and placed with setX and setY inside this
     * FrameLayout.
     */
    fun addItem(item: IpAvatarBean) {
        val rootView = LayoutInflater.from(context).inflate(R.layout.view_ip_icon, this, false)
        val sdvIpImage = rootView.findViewById<SimpleDraweeView>(R.id.sdv_ip_icon)
        sdvIpImage.layoutParams.width = IP_AVATAR_WIDTH
        sdvIpImage.layoutParams.height = IP_AVATAR_HEIGHT

        FrescoUtil.loadingImage(sdvIpImage, item.img)

        rootView.setX(item.x.toFloat())
        rootView.setY(item.y.toFloat())
        addView(rootView)
    }

    // Spreads the avatars over three rows, repeating the list, and sizes this view to hold them all
    fun calculateItemCoordinate(list: List<IpAvatarBean>): List<IpAvatarBean> {
        val count = list.size
        // Sets the columns per loop: a count that is a multiple of three gives count / 3, and any
        // other count is kept. For example, 6 avatars give 2 and 5 avatars give 5.
        var totalItemCount: Int = if (count % 3 == 0) count / 3 else count
        // A loop of one or two columns is widened to three or four columns, so 6 avatars go from 2
        // to 4.
        totalItemCount = when (totalItemCount) {
            1 -> 3
            2 -> 4
            else -> totalItemCount
        }
        mTotalTranslateLength = totalItemCount * (IP_AVATAR_WIDTH + PADDING_LARGE)
        // Each row holds twice totalItemCount columns, so the view is two loops wide, with a
        // padding before and after every avatar.
        layoutParams.width =
            IP_AVATAR_WIDTH * (totalItemCount * 2) + (totalItemCount * 2 + 1) * PADDING_LARGE
        layoutParams.height = PADDING_LARGE * 2 + IP_AVATAR_HEIGHT * 3
        // Three avatars and four paddings fill LAYOUT_WIDHT, so this comes to about (PADDING_LARGE
        // - IP_AVATAR_WIDTH) / 2. That places the middle row half a column step left of the other
        // two rows.
        val lessLength =
            LAYOUT_WIDHT.div(2) - PADDING_LARGE.times(1.5f) - IP_AVATAR_WIDTH.times(2)

        val newIpList = mutableListOf<IpAvatarBean>()

        // There are six items per loop column: three rows times two loops. The list is reused in
        // order. Column c + totalItemCount sits 3 * totalItemCount items after column c, which is
        // a multiple of count for every count, so both columns show the same image and the jump
        // back is seamless.
        val totalSize = totalItemCount * 6
        for (i in 1..totalSize) {
            val index = (i - 1) % count
            val item = list[index]

            val coordinateX: Int
            val coordinateY: Int
            // i % 3 picks the row: 1 is the top row, 2 the middle and 0 the bottom, so i = 1, 2
            // and 3 all land in column 0.
            when (i % 3) {
                0 -> {
                    coordinateX =
                        (PADDING_LARGE + (i / 3 - 1) * (IP_AVATAR_WIDTH + PADDING_LARGE)).toInt()
                    coordinateY = PADDING_LARGE * 2 + IP_AVATAR_HEIGHT * 2
                }
                1 -> {
                    coordinateX =
                        (PADDING_LARGE + (i / 3) * (IP_AVATAR_WIDTH + PADDING_LARGE)).toInt()
                    coordinateY = 0
                }
                2 -> {
                    coordinateX = (i / 3) * (IP_AVATAR_WIDTH + PADDING_LARGE) + lessLength.toInt()
                    coordinateY = PADDING_LARGE + IP_AVATAR_HEIGHT
                }
                else -> {
                    coordinateX = 0
                    coordinateY = 0
                }
            }
            val newItem = IpAvatarBean(item.img, item.id, coordinateX, coordinateY)
            newIpList.add(newItem)
        }
        return newIpList
    }

    fun setIpList(list: List<IpAvatarBean>) {
        if (list.isEmpty()) return

        // Only the first non-empty list is laid out; later calls keep the existing avatars and
        // only start or resume the scroll.
        if (ipAvatarList.isEmpty()) {
            ipAvatarList = calculateItemCoordinate(list)

            val size = ipAvatarList.size
            for (i in 0 until size) {
                addItem(ipAvatarList[i])
            }
        }

        startIpLayoutTranslateAnim()
    }

    fun startIpLayoutTranslateAnim() {
        if (translateAnim == null) {
            translateAnim = ObjectAnimator.ofFloat(
                this,
                "translationX", 0f, -mTotalTranslateLength.toFloat()
            )
            // About 33 ms per pixel, so the wall moves at roughly 30 pixels per second whatever
            // its length.
            translateAnim!!.duration = (mTotalTranslateLength * 33.3).toLong()
            translateAnim!!.repeatCount = ValueAnimator.INFINITE
            translateAnim!!.start()
            translateAnim!!.addListener(object : Animator.AnimatorListener {
                // Puts the view back at its start so each loop begins at translationX 0.
                override fun onAnimationRepeat(animator: Animator) {
                    translationX = 0f
                }

                override fun onAnimationEnd(animator: Animator) {

                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationStart(animator: Animator) {

                }
            })
        } else {
            // An existing animator is restarted only when it is paused; a running one is left
            // alone.
            if (translateAnim!!.isPaused) {
                translateAnim!!.start()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (ipAvatarList.isNotEmpty()) {
            startIpLayoutTranslateAnim()
        }
    }

    /**
     * Cancels and clears the animator so it stops driving this view while detached;
     * onAttachedToWindow builds a fresh one.
     */
    override fun onDetachedFromWindow() {
        translateAnim?.cancel()
        translateAnim = null
        super.onDetachedFromWindow()
    }

    companion object {
        val TAG = javaClass.simpleName

        val PADDING_LARGE = DeviceUtil.dip2px(20f)
        val PADDING = DeviceUtil.dip2px(16f)
        /**
         * Screen width minus a 16dp margin on each side; three avatars plus four large paddings
         * fill it.
         */
        val LAYOUT_WIDHT = (DeviceUtil.getScreenWidth() - PADDING * 2)
        val IP_AVATAR_WIDTH = (LAYOUT_WIDHT - PADDING_LARGE * 4) / 3
        val IP_AVATAR_HEIGHT = IP_AVATAR_WIDTH
    }

    /**
     * Holds an image address, an id and a pixel position inside IpPartnerView; the empty
     * constructor leaves the position at 0, 0.
     */
    class IpAvatarBean {
        var img: String? = null
        var id: String? = null
        var x: Int = 0
        var y: Int = 0

        constructor()
        constructor(img: String?, id: String?, x: Int, y: Int) {
            this.img = img
            this.id = id
            this.x = x
            this.y = y
        }
    }

}
