/*
 * Hosts the product detail page. It reads an item id from the launching intent, then places a
 * ProductDetailFragment into R.id.container, reusing one the fragment manager has already restored
 * there. The id is read in initParams and used in findViewByIds, so initParams has to run first
 * for a new fragment to receive it. On destroy it asks the fragment to refresh its adapter.
 */
package com.iqiyi.iqmall.activity

import android.os.Bundle
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.iqiyi.iqmall.R
import com.iqiyi.iqmall.productdetail.ProductDetailFragment
import com.iqiyi.mall.common.base.FFBaseActivity

@Route(path = "/iqmall/IQMALL_PRODUCT_DETAIL_ACTIVITY")
class ProductDetailActivity : FFBaseActivity() {

    private var itemId: String? = null

    private var detailFragment: ProductDetailFragment? = null

    override fun initParams() {
        // The launcher must put a bundle under the "param" extra, because getString is called on
        // it without a null check.
        val intentParam = intent.getBundleExtra("param")
        itemId = intentParam.getString("KEY_ITEM_ID")
    }

    override fun addListener() {

    }

    override fun findViewByIds(view: View?) {
        val restored = supportFragmentManager.findFragmentById(R.id.container) as? ProductDetailFragment
        if (restored != null) {
            detailFragment = restored
            return
        }
        detailFragment = ProductDetailFragment.newInstance(itemId)
        // The fragment is added into R.id.container, not replaced, so one already restored there
        // is reused above instead.
        supportFragmentManager.beginTransaction().add(R.id.container, detailFragment!!).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.iqmall_product_detail_activity)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Works on whichever fragment findViewByIds stored, whether new or restored; if none was
        // stored, nothing is called.
        detailFragment?.refreshAdapter()
    }

    override fun isOpenImmersive(): Boolean = true

    override fun isShowTitleBar(): Boolean = false
}
