/*
 * Draws a title bar over a scrolling page. As the page scrolls, the bar fades from transparent to
 * opaque white, and its icons switch from light to dark at the halfway point. The init block reads
 * the XML attributes into resource-id fields before it inflates and binds the layout, because
 * initView applies those ids. The host page passes scroll offsets to updateTitleBar. It also
 * registers an OnBtnClickListener, and onClick forwards right, second-right and back taps to it.
 */
package com.iqiyi.mall.fanfan.ui.customviews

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

import butterknife.BindView
import butterknife.ButterKnife

import com.facebook.drawee.view.SimpleDraweeView
import com.iqiyi.mall.common.util.DeviceUtil
import com.iqiyi.mall.common.util.FrescoUtil
import com.iqiyi.mall.fanfan.R

/**
 * Scroll title view, the title bar becomes opaque while the page scrolls up to SCROLL_DISTANCE
 * XML attributes:
 * 1、rightBtn / rightBtnDark:右侧按钮
 * 2、rightBtn2 / rightBtn2Dark:右侧第二个按钮
 * 3、titleText:标题
 * 4、hideBackBtn:隐藏返回按钮
 */
class GradientTitleView constructor(context: Context, attrs: AttributeSet? = null) :FrameLayout(context, attrs), View.OnClickListener{

    @BindView(R.id.ll_title)
    lateinit var mTitleLl : LinearLayout

    @BindView(R.id.iv_right_btn1_left)
    lateinit var mMsgTipsIv : ImageView

    @BindView(R.id.iv_right_btn1)
    lateinit var mRightBtnIv : ImageView

    @BindView(R.id.iv_right_btn2)
    lateinit var mRightBtn2Iv : ImageView

    @BindView(R.id.tv_title)
    lateinit var mTitleTv : TextView

    @BindView(R.id.sdv_title_icon)
    lateinit var mTitleIconSdv : SimpleDraweeView

    @BindView(R.id.rl_title_bar)
    lateinit var titleBarView : RelativeLayout

    @BindView(R.id.iv_back_btn)
    lateinit var mBackBtnIv : ImageView

    // 返回按钮
    @BindView(R.id.ll_back_btn)
    lateinit var mBackBtnLayout : LinearLayout

    /**
     * Icons shown while the scroll ratio is at most 0.5. The Dark variants replace them above 0.5,
     * and 0 means nothing was configured.
     */
    private var rightBtnResId : Int = 0
    private var rightBtnDarkResId : Int = 0

    private var rightBtn2ResId : Int = 0
    private var rightBtn2DarkResId : Int = 0


    //标题文字
    private var titleTextResId : Int = 0

    // 隐藏返回按钮
    private var hideBackBtn : Boolean = false

    /**
     * This is lateinit, so setOnBtnClickListener has to run before the first tap reaches onClick.
     */
    lateinit var mListener : OnBtnClickListener

    companion object {
        // scroll height at which the title bar is fully opaque
        val SCROLL_DISTANCE : Int = DeviceUtil.dip2px(90f)
    }

    init {
        initAttrs(context, attrs)

        initView(context)

    }

    /**
     * 初始化xml属性
     */
    private fun initAttrs(context: Context, attrs: AttributeSet?){
        // Entries are read by position. Index 0 is the hide flag, 1 to 4 are the right-button
        // icons and 5 is the title text. A missing entry yields 0 or false.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.GradientTitleView)
        rightBtnResId = ta.getResourceId(1, 0)
        rightBtnDarkResId = ta.getResourceId(2, 0)
        rightBtn2ResId = ta.getResourceId(3, 0)
        rightBtn2DarkResId = ta.getResourceId(4, 0)
        titleTextResId = ta.getResourceId(5, 0)
        hideBackBtn = ta.getBoolean(0, false)
        // All values have already been copied into fields, so the TypedArray can be released here.
        ta.recycle()
    }

    private fun initView(context: Context){
        // The layout is inflated without attaching so ButterKnife can bind against this root
        // first. addView attaches it at the end.
        val root = LayoutInflater.from(context).inflate(R.layout.view_gradient_title_view, this, false)
        ButterKnife.bind(this, root)

        // A right button gets a click listener only when its light icon was configured in XML.
        if(rightBtnResId != 0){
            mRightBtnIv.setImageResource(rightBtnResId)
            mRightBtnIv.setOnClickListener(this)
        }
        if(rightBtn2ResId != 0){
            mRightBtn2Iv.setImageResource(rightBtn2ResId)
            mRightBtn2Iv.setOnClickListener(this)
        }
        if(titleTextResId != 0){
            mTitleTv.setText(titleTextResId)
        }
        // INVISIBLE keeps the button's space in the layout. The back layout gets no listener here,
        // so back taps are not forwarded.
        if(hideBackBtn){
            mBackBtnIv.visibility = View.INVISIBLE
        }else{
            mBackBtnIv.visibility = View.VISIBLE
            mBackBtnLayout.setOnClickListener(this)
        }
        addView(root)
    }

    fun setTitle(title : String){
        mTitleTv.text = title
    }

    fun setTitleWithIcon(title : String , iconUrl : String){
        setTitle(title)
        addIconAheadOfTitle(iconUrl)
    }

    /**
     * 所标题添加icon
     *
     * @param url
     */
    fun addIconAheadOfTitle(url : String) {
        mTitleIconSdv.visibility = View.VISIBLE
        FrescoUtil.loadingImage(mTitleIconSdv, url)
    }

    /**
     * update title Alpha value
     *
     * @param scrollHeight
     */
    fun updateTitleBar(scrollHeight : Int) {
        // The offset is capped at SCROLL_DISTANCE, so ratio never exceeds 1. A negative offset is
        // not raised to 0.
        val height = if(scrollHeight >= SCROLL_DISTANCE) SCROLL_DISTANCE else scrollHeight
        // The fraction of the fade distance is rounded to two decimals. For example, if
        // SCROLL_DISTANCE were 270 px, a scroll of 135 gives 0.5 and a scroll of 100 gives 0.37.
        val ratio = Math.round(height / SCROLL_DISTANCE.toFloat() * 100) / 100F
        val alpha = 255 * (1.0F * ratio)

        // Only the alpha changes, so the bar stays white at every scroll offset.
        val color = Color.argb(alpha.toInt(), 255, 255, 255)
        titleBarView.setBackgroundColor(color)
        mTitleLl.alpha = ratio
        // The comparison is strict, so a ratio of exactly 0.5 keeps the light icons.
        if(ratio > 0.5f){
            mRightBtnIv.setImageResource(rightBtnDarkResId)
            mRightBtn2Iv.setImageResource(rightBtn2DarkResId)
            mBackBtnIv.setImageResource(R.mipmap.ffs_back_black)
        }else{
            mRightBtnIv.setImageResource(rightBtnResId)
            mRightBtn2Iv.setImageResource(rightBtn2ResId)
            mBackBtnIv.setImageResource(R.mipmap.ffs_back_white)
        }
    }

    override fun onClick(v: View?) {
        // The clicked view's id picks the callback. Views with any other id are ignored.
        when(v!!.id){
            R.id.iv_right_btn1 ->{
                mListener.onRightBtnClick()
            }
            R.id.iv_right_btn2 ->{
                mListener.onRightBtn2Click()
            }
            R.id.ll_back_btn ->{
                mListener.onBackBtnClick()
            }
        }
    }

    fun setOnBtnClickListener(listener: OnBtnClickListener){
        mListener = listener
    }


    interface OnBtnClickListener{
        fun onRightBtnClick()
        fun onRightBtn2Click()
        fun onBackBtnClick()
    }




    fun getRightBtnResId() : Int {
        return rightBtnResId
    }

    /**
     * These setters only store values. updateTitleBar reads the right-button ids again on every
     * call. Title text and the hide flag are applied only during construction.
     */
    fun setRightBtnResId(rightBtnResId : Int ) {
        this.rightBtnResId = rightBtnResId
    }

    fun getRightBtnDarkResId() : Int {
        return rightBtnDarkResId
    }

    fun setRightBtnDarkResId(rightBtnDarkResId : Int ) {
        this.rightBtnDarkResId = rightBtnDarkResId
    }

    fun getRightBtn2ResId() : Int {
        return rightBtn2ResId
    }

    fun setRightBtn2ResId(rightBtn2ResId : Int ) {
        this.rightBtn2ResId = rightBtn2ResId
    }

    fun getRightBtn2DarkResId() : Int {
        return rightBtn2DarkResId
    }

    fun setRightBtn2DarkResId(rightBtn2DarkResId : Int ) {
        this.rightBtn2DarkResId = rightBtn2DarkResId
    }

    fun getTitleTextResId() : Int {
        return titleTextResId
    }

    fun setTitleTextResId(titleTextResId : Int ) {
        this.titleTextResId = titleTextResId
    }

    fun getHideBackBtn() : Boolean {
        return hideBackBtn
    }

    fun setHideBackBtn(hideBackBtn : Boolean ) {
        this.hideBackBtn = hideBackBtn
    }
}
