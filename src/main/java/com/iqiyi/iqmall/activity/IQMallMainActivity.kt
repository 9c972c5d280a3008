/*
 * Shows a main screen whose button opens the product detail screen through the router, passing a
 * fixed item id in a Bundle. The layout is set in onCreate, and initParams and findViewByIds do
 * nothing here.
 */
package com.iqiyi.iqmall.activity

import android.os.Bundle
import android.view.View
import android.widget.Button

import com.alibaba.android.arouter.facade.annotation.Route
import com.iqiyi.iqmall.R
import com.iqiyi.mall.common.base.FFBaseActivity
import com.iqiyi.mall.common.util.ActivityRouter

@Route(path = "/iqmall/IQMALL_MAIN_ACTIVITY")
class IQMallMainActivity : FFBaseActivity() {

    override fun initParams() {

    }

    override fun addListener() {
        findViewById<Button>(R.id.mProductDetailBtn).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("KEY_ITEM_ID", "19rria77i0")
            // ProductDetailActivity.initParams reads the item id under the same "KEY_ITEM_ID" key,
            // so the two strings must match.
            ActivityRouter.launchActivity(this, "/iqmall/IQMALL_PRODUCT_DETAIL_ACTIVITY", null, bundle)
        }
    }

    override fun findViewByIds(view: View?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.iqmall_main_activity)
    }

}
