/*
 * A half-screen variant of the Flutter activity: no title bar, a bottom exit animation, network
 * switch monitoring turned on, and content drawn under a transparent status bar. When the network
 * connects, it posts the notification that FanFanFlutterFragment forwards to Dart if the network
 * type has changed.
 */
package com.iqiyi.mall.fanfan.ui.flutter

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.iqiyi.mall.common.util.notify.NotificationUtil
import com.iqiyi.mall.fanfan.R

@Route(path = "/app/ACTIVITY_HALF_SCREEN_FLUTTER")
class FanFanHalfScreenFlutterActivity : FanFanFlutterActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreenImmersive()
    }

     override fun isShowTitleBar(): Boolean {
        return false
    }

     override fun isNetworkSwitchOpened(): Boolean {
        return true
    }

    override fun isSupportBottomExitActivityAnim(): Boolean {
        return true
    }

    override fun onNetWorkConnected(isWifiConnected: Boolean) {
        super.onNetWorkConnected(isWifiConnected)
        // The fragment compares network types, so repeated posts send nothing to Dart unless the
        // type changed.
        NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ID_NOTIFY_FLUTTER_NETWORK_STATUS)
    }

    fun setFullScreenImmersive() {
        // Only on API 21 and above; older devices keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(android.R.color.transparent)
        }
    }
}
