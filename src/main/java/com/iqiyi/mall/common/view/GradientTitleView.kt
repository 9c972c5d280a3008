/*
 * A title bar that reads icon, title and back-button settings from XML attributes, inflates its
 * layout, and fades from transparent to opaque white as the page scrolls. The constructor fills
 * the resource fields first, and `initView` then applies them to the inflated child views.
 * `updateTitleBar` turns a scroll offset into `scrollRatio` (0 to 1), which sets the background
 * alpha and the title alpha. Once the ratio passes 0.5 it also switches every button to its dark
 * resource, and the `setRightBtn*ResId` methods use the same test. Taps on the back area and the
 * three right buttons go through `onClick` to the `OnBtnClickListener` set by
 * `setOnBtnClickListener`.
 */
package com.iqiyi.mall.common.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.iqiyi.mall.common.R
import com.iqiyi.mall.common.util.DeviceUtil
import com.iqiyi.mall.common.util.FrescoUtil

/**
 * 渐变标题栏
 */
class GradientTitleView : FrameLayout, View.OnClickListener {
    /**
     * A value of 0 means the attribute was absent, so `initView` leaves that button with no image
     * and no click listener.
     */
    var rightBtnResId: Int = 0
    var rightBtnDarkResId: Int = 0
    var rightBtn2ResId: Int = 0
    var rightBtn2DarkResId: Int = 0
    var rightBtn3ResId: Int = 0
    var rightBtn3DarkResId: Int = 0
    var titleTextResId: Int = 0
    var hideBackBtn: Boolean = false
    var backBtnResId: Int = 0
    var backBtnDarkResId: Int = 0

    /**
     * Each of these lateinit views is assigned in `initView` during construction, so they are
     * ready once the constructor returns.
     */
    lateinit var mBackBtnIv: ImageView
    lateinit var mBackBtnLayout: LinearLayout
    lateinit var mRightBtnIv: ImageView
    lateinit var mRightBtn2Iv: ImageView
    lateinit var mRightBtn3Iv: ImageView
    lateinit var mReddotIv: ImageView
    lateinit var mTitleTv: TextView
    lateinit var mTitleIconSdv: SimpleDraweeView
    lateinit var mTitleLl: LinearLayout

    /**
     * Holds the last ratio computed by `updateTitleBar`, rounded to two decimals. It starts at 0,
     * so the light resources apply until the first update.
     */
    private var scrollRatio: Float = 0.0f

    lateinit var titleBarView: RelativeLayout
    /**
     * Must be set before any button is tapped, because `onClick` reads it directly.
     */
    lateinit var mListener: OnBtnClickListener

    /**
     * Order matters: `initView` reads the fields that `initAttrs` fills.
     */
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        initAttrs(context, attrs)
        initView(context)
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        // The typed array is read inside `apply` and recycled once all attributes are copied into
        // fields.
        context.obtainStyledAttributes(
            attrs,
            R.styleable.GradientTitleView
        ).apply {
            /*右上按钮*/
            rightBtnResId = getResourceId(R.styleable.GradientTitleView_right_btn1_bg, 0)
            rightBtnDarkResId = getResourceId(R.styleable.GradientTitleView_right_btn1_dark_bg, 0)
            rightBtn2ResId = getResourceId(R.styleable.GradientTitleView_right_btn2_bg, 0)
            rightBtn2DarkResId = getResourceId(R.styleable.GradientTitleView_right_btn2_dark_bg, 0)
            rightBtn3ResId = getResourceId(R.styleable.GradientTitleView_right_btn3_bg, 0)
            rightBtn3DarkResId = getResourceId(R.styleable.GradientTitleView_right_btn3_dark_bg, 0)
            /*标题*/
            titleTextResId = getResourceId(R.styleable.GradientTitleView_title_text, 0)
            /*返回按钮隐藏?*/
            hideBackBtn = getBoolean(R.styleable.GradientTitleView_hide_back_btn, false)
            // Unlike the right buttons, the back button falls back to bundled white and black
            // icons, so it always has both a light and a dark resource.
            backBtnResId =
                getResourceId(R.styleable.GradientTitleView_back_btn_bg, R.mipmap.ffs_back_white)
            backBtnDarkResId =
                getResourceId(R.styleable.GradientTitleView_back_btn_dark_bg, R.mipmap.ffs_back_black)
            recycle()
        }
    }

    private fun initView(context: Context) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.view_gradient_title_view, this, false)
        view.run {
            /*初始化主要子控件*/
            mBackBtnIv = findViewById(R.id.iv_back_btn)
            mBackBtnLayout = findViewById(R.id.ll_back_btn)
            mRightBtnIv = findViewById(R.id.iv_right_btn1)
            mRightBtn2Iv = findViewById(R.id.iv_right_btn2)
            mRightBtn3Iv = findViewById(R.id.iv_right_btn3)
            mTitleTv = findViewById(R.id.tv_title)
            mTitleLl = findViewById(R.id.ll_title)
            mTitleIconSdv = findViewById(R.id.iv_icon)
            titleBarView = findViewById(R.id.rl_title)
            mReddotIv = findViewById(R.id.iv_reddot)


            /*右上按钮1*/
            if (rightBtnResId != 0) {
                mRightBtnIv.setImageResource(rightBtnResId)
                mRightBtnIv.setOnClickListener(this@GradientTitleView)
            }
            /*右上按钮2*/
            if (rightBtn2ResId != 0) {
                mRightBtn2Iv.setImageResource(rightBtn2ResId)
                mRightBtn2Iv.setOnClickListener(this@GradientTitleView)
            }
            /*右上按钮3*/
            if (rightBtn3ResId != 0) {
                mRightBtn3Iv.setImageResource(rightBtn3ResId)
                mRightBtn3Iv.setOnClickListener(this@GradientTitleView)
            }
            /*标题*/
            if (titleTextResId != 0) {
                mTitleTv.setText(titleTextResId)
            }
            /*返回按钮*/
            if (hideBackBtn) {
                // `INVISIBLE` keeps the button's space so the title stays in place. No click
                // listener is attached in this case.
                mBackBtnIv.visibility = View.INVISIBLE//隐藏(隐藏后保持控件占位)
            } else {
                if (backBtnResId != 0) {
                    mBackBtnIv.setImageResource(backBtnResId)
                }
                mBackBtnIv.visibility = View.VISIBLE
                // The listener goes on the enclosing layout, not the icon, which is why `onClick`
                // matches the `ll_back_btn` id.
                mBackBtnLayout.setOnClickListener(this@GradientTitleView)
            }
        }
        this.addView(view)
    }

    /**
     * 标题栏右上按钮点击回调接口
     */
    interface OnBtnClickListener {
        /**
         * 返回按钮点击回调
         */
        fun onBackBtnClick()

        /**
         * 右上按钮点击回调
         */
        fun onRightBtnClick()

        /**
         * 右上按钮2点击回调
         */
        fun onRightBtn2Click()

        /**
         * 右上按钮3点击回调
         */
        fun onRightBtn3Click()
    }

    fun setTitle(title: String) {
        mTitleTv.text = title
    }

    /**
     * Makes the icon view visible and hands image loading to `FrescoUtil`.
     */
    fun addIconAheadOfTitle(url: String) {
        mTitleIconSdv.visibility = View.VISIBLE
        FrescoUtil.loadingImage(mTitleIconSdv, url)
    }

    /**
     * 标题栏点击回调
     */
    fun setOnBtnClickListener(listener: OnBtnClickListener) {
        this.mListener = listener
    }

    /**
     * Dispatches by view id. A null view gives a null id, which matches no branch and does
     * nothing.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.ll_back_btn -> mListener.onBackBtnClick()
            R.id.iv_right_btn1 -> mListener.onRightBtnClick()
            R.id.iv_right_btn2 -> mListener.onRightBtn2Click()
            R.id.iv_right_btn3 -> mListener.onRightBtn3Click()
        }
    }

    /*获取右上按钮*/
    fun getRightBtn(): ImageView {
        return mRightBtnIv
    }
    /*获取右上按钮2*/
    fun getRightBtn2(): ImageView {
        return mRightBtn2Iv
    }
    /*获取右上按钮3*/
    fun getRightBtn3(): ImageView {
        return mRightBtn3Iv
    }

    /**
     * The dark threshold is strict: a ratio of exactly 0.5 still shows the light icons, while 0.51
     * shows the dark ones.
     */
    fun isShowDarkResId() = scrollRatio > 0.5f

    /*设置按钮资源*/
    fun setRightBtnResId(rightBtnResId: Int, rightBtnDarkResId: Int) {
        // Both ids are stored so that a later `updateTitleBar` can swap between them. The icon
        // shown now follows the current `scrollRatio`.
        this.rightBtnDarkResId = rightBtnDarkResId
        this.rightBtnResId = rightBtnResId
        mRightBtnIv.setImageResource(
            if (isShowDarkResId()) this.rightBtnDarkResId else rightBtnResId
        )
    }

    /*设置按钮2资源*/
    fun setRightBtn2ResId(rightBtn2ResId: Int, rightBtn2DarkResId: Int) {
        this.rightBtn2DarkResId = rightBtn2DarkResId
        this.rightBtn2ResId = rightBtn2ResId
        mRightBtn2Iv.setImageResource(
            if (isShowDarkResId()) this.rightBtn2DarkResId else rightBtn2ResId
        )
    }

    /*设置按钮3资源*/
    fun setRightBtn3ResId(rightBtn3ResId: Int, rightBtn3DarkResId: Int) {
        this.rightBtn3DarkResId = rightBtn3DarkResId
        this.rightBtn3ResId = rightBtn3ResId
        mRightBtn3Iv.setImageResource(
            if (isShowDarkResId()) this.rightBtn3DarkResId else rightBtn3ResId
        )
    }

    /**
     * Calls `setTitle` first, then shows and loads the icon placed before the title.
     */
    fun setTitleWithIcon(title: String, iconUrl: String) {
        setTitle(title)
        addIconAheadOfTitle(iconUrl)
    }

    /**
     * 更新标题栏样式：根据滑动距离渲染透明度
     */
    fun updateTitleBar(scrollHeight: Int) {
        // Offsets at or beyond `SCROLL_DISTANCE` clamp to 1. For example, with `SCROLL_DISTANCE` =
        // 270 px, an offset of 135 gives 0.5 and an offset of 140 gives about 0.5185.
        val ratio = if (scrollHeight >= SCROLL_DISTANCE) {
            1f
        } else {
            scrollHeight / SCROLL_DISTANCE.toFloat()
        }

        // Rounds to two decimals. Tracing the example, 0.5185 × 100 = 51.85, which rounds to 52,
        // giving 0.52. That ratio then sets the background alpha to (255 × 0.52).toInt() = 132.
        scrollRatio = Math.round(ratio * 100) / 100.0f

        /*标题栏背景*/
        titleBarView.setBackgroundColor(
            Color.argb(
                (255 * 1.0f * scrollRatio).toInt(),
                255,
                255,
                255
            )
        )
        /*标题透明度*/
        mTitleLl.alpha = scrollRatio

        /*再设置按钮亮暗*/
        if (isShowDarkResId()) {
            // Every button is reset on every call. A button whose resource field is 0 is given
            // resource 0, which leaves it with no image.
            mRightBtnIv.setImageResource(rightBtnDarkResId)
            mRightBtn2Iv.setImageResource(rightBtn2DarkResId)
            mRightBtn3Iv.setImageResource(rightBtn3DarkResId)
            mBackBtnIv.setImageResource(backBtnDarkResId)
        } else {
            mRightBtnIv.setImageResource(rightBtnResId)
            mRightBtn2Iv.setImageResource(rightBtn2ResId)
            mRightBtn3Iv.setImageResource(rightBtn3ResId)
            mBackBtnIv.setImageResource(backBtnResId)
        }

    }

    companion object {
        /**
         * Computed once, when the companion object is first used, from 90 dp converted to pixels
         * by `DeviceUtil`.
         */
        val SCROLL_DISTANCE = DeviceUtil.dip2px(90f)
    }
}
