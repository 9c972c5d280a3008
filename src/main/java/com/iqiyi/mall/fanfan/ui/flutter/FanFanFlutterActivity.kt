/*
 * Hosts a Flutter fragment in a base activity that is reached by its router path. initParams reads
 * the "param" bundle, which must be set before findViewByIds builds the fragment from it and
 * places it in the container. Back presses, new intents, post-resume, permission results, memory
 * trims and user-leave hints are forwarded to that fragment, and network changes are announced
 * through a NotificationUtil event.
 */
package com.iqiyi.mall.fanfan.ui.flutter

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.iqiyi.mall.common.base.FFBaseActivity
import com.iqiyi.mall.common.util.notify.NotificationUtil
import com.iqiyi.mall.fanfan.R

@Route(path = "/app/ACTIVITY_FLUTTER")
open class FanFanFlutterActivity : FFBaseActivity() {
    override fun isShowTitleBar(): Boolean {
        return false
    }

    lateinit var bundle: Bundle

    lateinit var flutterFragment: FanFanFlutterFragment
    override fun findViewByIds(view: View?) {
        flutterFragment = FanFanFlutterFragment.newInstance(bundle)
        supportFragmentManager.beginTransaction().let { transaction ->
            transaction.replace(R.id.container, flutterFragment)
            transaction.commit()
        }
    }

    override fun initParams() {
        bundle = intent.getBundleExtra("param")
    }

    override fun addListener() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ff_flutter)
    }

    /**
     * flutter的返回键拦截
     */
    override fun onBackPressed() {
        // super is not called, so the fragment alone decides what a back press does.
        flutterFragment.onBackPressed()
    }

    override fun isNetworkSwitchOpened(): Boolean {
        return true
    }

    override fun onNetWorkConnected(isConnect: Boolean) {
        super.onNetWorkConnected(isConnect)
        // Only the event id is posted, and the isConnect value itself is not passed on.
        NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ID_NOTIFY_FLUTTER_NETWORK_STATUS)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        flutterFragment.onNewIntent(intent)

    }

    override fun onPostResume() {
        super.onPostResume()
        flutterFragment.onPostResume()

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The activity's own super handler is not called, so the result goes only to the fragment.
        flutterFragment.onRequestPermissionsResult(requestCode,permissions,grantResults)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        flutterFragment.onTrimMemory(level)
    }

    override fun onUserLeaveHint() {
        flutterFragment.onUserLeaveHint()
    }
}
