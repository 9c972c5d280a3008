/*
 * Shows a privacy menu of three rows and opens a screen for each one through ActivityRouter route
 * paths. findViewByIds sets each row's tv_key label and registers the activity as that row's click
 * listener. onClick then maps the clicked row id to a route, passing a web page address for the
 * two document rows. The rows react only once findViewByIds has run on the inflated view.
 */
package com.iqiyi.mall.fanfan.ui.activity.mine

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.iqiyi.mall.common.base.FFBaseActivity
import com.iqiyi.mall.common.util.ActivityRouter
import com.iqiyi.mall.fanfan.R

//隐私设置
@Route(path = "/app/ACTIVITY_PRIVACY")
class FFPrivacyActivity : FFBaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        setTitle(R.string.privacy)
    }

    override fun onClick(v: View) {
        // Only the three ids registered in findViewByIds reach this branch; any other id falls
        // into the empty else and does nothing.
        when (v.id) {
            R.id.item_privacy_setting -> {
                ActivityRouter.launchActivity(this, "/app/ACTIVITY_PRIVACY_SETTING")
            }
            R.id.item_user_protocol -> {
                // Both document rows use the same H5 route and differ only in the page address
                // passed as the extra argument.
                ActivityRouter.launchActivity(this, "/common/ACTIVITY_H5", "https://www.app.example/common/loginProtocol.html")
            }
            R.id.item_privacy_policy -> {
                ActivityRouter.launchActivity(this, "/common/ACTIVITY_H5", "https://www.app.example/common/privateh5.html")
            }
            else -> {
            }
        }
    }

    override fun addListener() {

    }

    override fun initParams() {
    }

    override fun findViewByIds(view: View) {
        // The label is looked up inside the row because every row reuses the child id tv_key; a
        // lookup from the root would return the first match each time.
        var vgV = view.findViewById<View>(R.id.item_user_protocol)
        vgV.findViewById<TextView>(R.id.tv_key).setText(R.string.user_agreement)
        vgV.setOnClickListener(this)

        vgV = view.findViewById(R.id.item_privacy_policy)
        vgV.findViewById<TextView>(R.id.tv_key).setText(R.string.user_private)
        vgV.setOnClickListener(this)

        vgV = view.findViewById(R.id.item_privacy_setting)
        vgV.findViewById<TextView>(R.id.tv_key).setText(R.string.user_private_setting)
        vgV.setOnClickListener(this)
    }
}
