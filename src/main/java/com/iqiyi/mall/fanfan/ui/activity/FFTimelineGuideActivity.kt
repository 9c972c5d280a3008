/*
 * Shows a three-step timeline guide over the star's avatar, which is loaded from UserInfoGetter
 * when the views are bound. Each background click advances tipStep through the three tip views.
 * The first click hides tip 1 and shows tip 2, the second hides tip 2 and shows tip 3, and the
 * third finishes the activity. tipStep lives in the companion object, so onCreate must zero it
 * before any click is handled.
 */
package com.iqiyi.mall.fanfan.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import butterknife.BindView
import butterknife.ButterKnife
import com.alibaba.android.arouter.facade.annotation.Route
import com.facebook.drawee.view.SimpleDraweeView
import com.iqiyi.mall.common.base.FFBaseActivity
import com.iqiyi.mall.common.config.UserInfoGetter
import com.iqiyi.mall.common.util.FrescoUtil
import com.iqiyi.mall.fanfan.R

@Route(path = "/app/ACTIVITY_TIMELINE_GUIDE")
class FFTimelineGuideActivity : FFBaseActivity() {

    @BindView(R.id.mStarIconSdv)
    lateinit var mStarIconSdv: SimpleDraweeView

    @BindView(R.id.mTips1Rl)
    lateinit var mTips1Rl: LinearLayout

    @BindView(R.id.mTips2Rl)
    lateinit var mTips2Rl: RelativeLayout

    @BindView(R.id.mTips3Rl)
    lateinit var mTips3Rl: RelativeLayout

    override fun addListener() {

    }

    override fun initParams() {

    }

    override fun isShowTitleBar(): Boolean {
        return false
    }

    override fun isSupportExitActivityAnim(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timeline_guide)
        // Without this reset, a guide opened after an earlier one closed would start at step 3.
        // That matches no branch, so clicks would do nothing.
        tipStep = 0
    }


    companion object {

        /**
         * This is kept in the companion object, so the step is shared by every instance and
         * outlives finish(). onCreate resets it.
         */
        private var tipStep = 0

    }

    override fun findViewByIds(view: View) {
        ButterKnife.bind(this, view)
        //加载明星头像
        val userGetter = UserInfoGetter.getInstance()
        // The icon comes from the shared user info singleton, not from the launch intent.
        FrescoUtil.loadingImage(mStarIconSdv, userGetter.getStarIcon())
    }

    fun onBackgroundClick(view: View) {

        // 每次点击切换到下一步提示，最后一步后关闭
        when (tipStep) {

            0 -> {
                mTips1Rl.visibility = View.GONE
                mTips2Rl.visibility = View.VISIBLE
            }
            1 -> {
                mTips2Rl.visibility = View.GONE
                mTips3Rl.visibility = View.VISIBLE
            }
            2 -> {
                finish()
            }
        }

        // The counter advances even after finish(). Clicks that land before the activity is
        // destroyed see 3, 4 and so on, and fall through every branch harmlessly.
        tipStep++

    }
}
