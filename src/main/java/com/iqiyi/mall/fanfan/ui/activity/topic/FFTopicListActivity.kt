/*
 * Shows the topic list screen with no title bar and with immersive mode on. It inflates
 * activity_topic_list and binds the ButterKnife-annotated fields to the root view in
 * findViewByIds, while the listener and parameter hooks stay empty.
 */
package com.iqiyi.mall.fanfan.ui.activity.topic

import android.os.Bundle
import android.view.View

import butterknife.ButterKnife

import com.alibaba.android.arouter.facade.annotation.Route
import com.iqiyi.mall.common.base.FFBaseActivity
import com.iqiyi.mall.fanfan.R

@Route(path = "/app/ACTIVITY_TOPIC_LIST")
class FFTopicListActivity : FFBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_list)
    }

    override fun addListener() {
    }

    override fun findViewByIds(view: View) {
        ButterKnife.bind(this, view)
    }

    override fun initParams() {
    }

    override fun isShowTitleBar(): Boolean = false


    override fun isOpenImmersive(): Boolean = true

}
