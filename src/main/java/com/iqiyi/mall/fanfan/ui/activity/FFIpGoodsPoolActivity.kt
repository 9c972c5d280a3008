/*
 * Shows an IP goods pool page: a full-screen activity with no title bar, in immersive mode, that
 * hosts one IpGoodsPoolFragment. onCreate sets the layout. findViewByIds reads the IP id from the
 * "param" bundle extra and puts the fragment into R.id.container.
 */
package com.iqiyi.mall.fanfan.ui.activity

import android.os.Bundle
import android.view.View
import butterknife.ButterKnife
import com.alibaba.android.arouter.facade.annotation.Route
import com.iqiyi.mall.common.base.FFBaseActivity
import com.iqiyi.mall.fanfan.R
import com.iqiyi.mall.fanfan.ui.fragment.IpGoodsPoolFragment

@Route(path = "/app/ACTIVITY_IP_GOODS_POOL")
class FFIpGoodsPoolActivity : FFBaseActivity() {

    lateinit var mIpGoodsPoolFragment: IpGoodsPoolFragment

    override fun isShowTitleBar(): Boolean = false

    override fun isOpenImmersive(): Boolean = true

    override fun addListener() {

    }

    override fun initParams() {

    }

    override fun findViewByIds(view: View) {
        ButterKnife.bind(this, view)

        val bundle = intent.getBundleExtra("param")

        // With no "param" bundle the id is an empty string. A bundle without KEY_IP_ID gives null
        // from getString, so the fragment can receive "" or null.
        val ipId = if (bundle == null) "" else bundle.getString("KEY_IP_ID")

        val starGoodsPoolFragment = supportFragmentManager
        mIpGoodsPoolFragment = IpGoodsPoolFragment.create(ipId)
        val fragmentTransaction = starGoodsPoolFragment.beginTransaction()
        // replace removes any fragment already in the container before adding this one. commit
        // schedules the transaction rather than running it immediately.
        fragmentTransaction.replace(R.id.container, mIpGoodsPoolFragment)
        fragmentTransaction.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ip_goods_pool)
    }

}
