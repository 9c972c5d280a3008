/*
 * Hosts the account-switching screen. onCreate sets the layout, wires the skinned title bar, sets
 * up the immersive status bar and adds AccountSwitchFragment once under a fixed tag. The fragment
 * reaches back through initPassportConfig() and canShowDialog() to drive the title bar's right
 * text and title. The back key is first offered to that fragment so it can leave edit mode, and
 * the skin listeners registered under one key are unregistered in onDestroy.
 */
package com.iqiyi.pui.account

import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.iqiyi.pui.account.change.AccountSwitchFragment
import com.velreren.baselib.immersion.ImmersionHelper

import org.velreren.android.video.ui.account.R
import org.velreren.android.video.ui.account.base.AccountBaseActivity
import org.velreren.video.qyskin.SkinManager
import org.velreren.video.qyskin.view.SkinStatusBar

import psdk.view.PSTB

/**
 * 多账号切换页面
 */
class PsdkNewAccountActivity : AccountBaseActivity() {

    /**
     * Both views are lateinit and assigned in setupTitleBar, so reading them before onCreate
     * reaches that call throws.
     */
    private lateinit var skinTitleBar: PSTB
    private lateinit var topRightTv: TextView

    /**
     * onCreate 方法
     * 初始化 Activity
     *
     * @param savedInstanceState 保存的实例状态
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置布局文件
        setContentView(R.layout.psdk_new_account_activity)

        // 初始化标题栏和状态栏
        setupTitleBar()
        // setupTitleBar must run before this, because setupStatusBar uses skinTitleBar and would
        // throw on the unassigned lateinit.
        setupStatusBar()
        // Runs after setupTitleBar, so the title bar getters the fragment calls return assigned
        // views.
        showSwitchAccountPage()
    }

    /**
     * onDestroy 方法
     * 清理操作，注销 Skin 监听
     */
    override fun onDestroy() {
        super.onDestroy()
        // 注销监听
        unregisterSkin()
    }

    private fun setupStatusBar() {
        // 1. 沉浸式状态栏
        ImmersionHelper.with(this).statusBarView(R.id.status_bar_mask).init()

        // 2. 获取状态栏 View
        var statusBarView = findViewById<SkinStatusBar>(R.id.status_bar_mask)

        // 3. 使用 2020 版 UI 样式
        statusBarView.setNeedUI2020(true)
        skinTitleBar.setNeedUI2020(true)

        // 4. 注册换肤监听
        SkinManager.getInstance().register(
            "PsdkNewAccountActivity: ",
            statusBarView
        )
        // Both views are registered under the same key string, the one unregisterSkin later passes
        // to unregister.
        SkinManager.getInstance().register(
            "PsdkNewAccountActivity: ",
            skinTitleBar
        )
    }

    /**
     * 初始化标题栏
     */
    private fun setupTitleBar() {
        skinTitleBar = findViewById(R.id.skin_title_bar)
        topRightTv = skinTitleBar.rightTv
        topRightTv.setTextColor(ContextCompat.getColor(this, R.color.base_level1_CLR))
        skinTitleBar.logoView.setOnClickListener {
            // 返回事件
            finish()
        }
    }

    /**
     * 显示账号切换页面
     */
    private fun showSwitchAccountPage() {
        val fragmentManager = supportFragmentManager
        // After a configuration change the fragment manager restores the fragment with this tag,
        // so this check keeps a second copy from being added.
        val fragment = fragmentManager.findFragmentByTag("PsdkSwitchAccountPage: ")
        // 查找是否已存在账号切换页面
        if (fragment == null) {
            // 创建 Fragment 事务
            val transaction = fragmentManager.beginTransaction()
            // 添加 Fragment
            transaction.add(
                R.id.psdk_new_layout,
                AccountSwitchFragment.newInstance(),
                "PsdkSwitchAccountPage: "
            )
            // 提交事务
            transaction.commit()
        }
    }

    /**
     * 注销 Skin 监听
     */
    private fun unregisterSkin() {
        // Releases the immersion setup made in setupStatusBar before dropping the skin listeners.
        ImmersionHelper.with(this).release()
        SkinManager.getInstance().unregister("PsdkNewAccountActivity: ")
    }

    /**
     * 标题栏右侧按钮
     */
    fun initPassportConfig(): TextView {
        // Returns the title bar's right text view; AccountSwitchFragment uses it as its edit
        // toggle and sets its text and visibility.
        return topRightTv
    }

    /**
     * 标题栏标题控件
     */
    fun canShowDialog(): TextView {
        // Returns the title bar's title view, whose text AccountSwitchFragment sets.
        return skinTitleBar.titleView
    }

    /**
     * onKeyDown 方法
     * 处理返回键点击事件
     *
     * @param keyCode 按键代码
     * @param event   按键事件
     * @return 是否处理了按键事件
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回键点击事件
            val activeFragment = supportFragmentManager.findFragmentByTag("PsdkSwitchAccountPage: ")
            // Only an AccountSwitchFragment found by the tag is asked. If it returns true, it has
            // just left edit mode, so the key is consumed and the activity stays open; otherwise
            // default back handling runs.
            return if (activeFragment is AccountSwitchFragment) {
                if (activeFragment.handleBackPress()) {
                    true
                } else super.onKeyDown(keyCode, event)
            } else {
                super.onKeyDown(keyCode, event)
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
