/*
 * Shows a star's goods pool: a full-screen activity with no title bar, in immersive mode, that
 * hosts one StarGoodsPoolFragment. initParams stores the star id from the "param" extra.
 * findViewByIds then passes that id to the fragment and swaps it into R.id.container.
 */
package com.iqiyi.mall.fanfan.ui.activity

import android.os.Bundle
import android.view.View
import butterknife.ButterKnife
import com.alibaba.android.arouter.facade.annotation.Route
import com.iqiyi.mall.common.base.FFBaseActivity
import com.iqiyi.mall.fanfan.R
import com.iqiyi.mall.fanfan.ui.fragment.StarGoodsPoolFragment

@Route(path = "/app/ACTIVITY_STAR_GOODS_POOL")
class FFStarGoodsPoolActivity : FFBaseActivity() {
    lateinit var mStarGoodsPoolFragment: StarGoodsPoolFragment

    override fun isShowTitleBar(): Boolean = false

    override fun isOpenImmersive(): Boolean = true

    override fun addListener() {

    }

    /**
     * Stays null when no "param" bundle arrives or the key is missing. It is only meaningful if
     * initParams runs before findViewByIds.
     */
    private var starId: String? = null

    override fun initParams() {
        val bundle = intent.getBundleExtra("param")
        bundle?.let {
            starId = bundle.getString("key_star_id")
        }
    }

    override fun findViewByIds(view: View) {
        ButterKnife.bind(this, view)
        val starGoodsPoolFragment = supportFragmentManager
        // starId is passed as is, so a null id reaches newInstance unchanged.
        this.mStarGoodsPoolFragment = StarGoodsPoolFragment.newInstance(this.starId)
        val fragmentTransaction = starGoodsPoolFragment.beginTransaction()
        fragmentTransaction.replace(R.id.container, mStarGoodsPoolFragment)
        fragmentTransaction.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_star_goods_pool)
    }

}
