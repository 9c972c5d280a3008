/*
 * Shows the saved accounts in a RecyclerView and lets the user select and delete them.
 * AccountChangePresenterImpl serves as the data source. initViews attaches this fragment to it as
 * its AccountChangeView, loads the first list and hands both to AccountSwitchAdapter; later
 * updates arrive through the AccountChangeView callbacks such as showAccountList and updateStatus.
 * The editing flag drives the bottom delete bar, the delete tip, the adapter's edit mode and the
 * host activity's right title text. The host PsdkNewAccountActivity supplies those title views and
 * forwards back presses to handleBackPress.
 */
package com.iqiyi.pui.account.change

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.iqiyi.passportsdk.model.UserInfo
import com.iqiyi.passportsdk.utils.ToastUtils2
import com.iqiyi.psdk.base.bean.LoginInfoBean
import com.iqiyi.psdk.base.prefs.PingbackSender
import com.iqiyi.psdk.base.prefs.PsdkSwitchLoginHelper
import com.iqiyi.pui.account.PsdkNewAccountActivity
import com.iqiyi.pui.account.change.presenter.AccountChangePresenterImpl
import com.iqiyi.pui.account.change.presenter.AccountChangeView
import com.iqiyi.pui.account.change.view.BaseChangeFragment

import org.velreren.android.video.ui.account.R
import org.velreren.android.video.ui.account.base.PBActivity
import org.velreren.android.video.ui.account.lite.LiteAccountActivity
import org.velreren.basecore.widget.BottomDeleteView
import org.velreren.video.module.event.passport.UserTracker

/**
 * 账号切换
 */
class AccountSwitchFragment : BaseChangeFragment(), BottomDeleteView.OnDelClickListener, AccountChangeView {

    private lateinit var recyclerView: RecyclerView
    private lateinit var bottomDeleteView: BottomDeleteView
    private lateinit var switchAdapter: AccountSwitchAdapter
    /**
     * True while in edit mode; starts false and changes only through setSwitchEnabled and
     * resetEditState.
     */
    private var editing = false
    private lateinit var delNotifyTipTv: TextView
    /**
     * Attached in initPresenter and detached in onDestroy; the same instance is also given to the
     * adapter.
     */
    private val dataSource = AccountChangePresenterImpl()
    /**
     * Created in initUserTracker and stopped in onDestroyView.
     */
    private var userTracker: UserTracker? = null


    // Layout ID
    override fun getLayoutId(): Int = R.layout.psdk_layout_switch_account

    /**
     * 初始化视图
     * 设置 RecyclerView、BottomDeleteView 以及相关事件和初始数据加载
     *
     * @param rootView 根视图
     */
    override fun initViews(rootView: View) {
        // bind
        recyclerView = rootView.findViewById(R.id.psdk_switch_recycle)
        bottomDeleteView = rootView.findViewById(R.id.psdk_switch_bottom_select)
        bottomDeleteView.setOnDelClickListener(this)
        // The bar starts hidden with zero counts, before any edit mode is entered.
        updateBottomDeleteView(false)
        delNotifyTipTv = rootView.findViewById(R.id.psdk_del_notify_tips)

        // Runs before loadDataList, so the presenter already has its view when the list is
        // requested.
        initPresenter()

        // adapter
        val accounts = loadDataList()
        switchAdapter = AccountSwitchAdapter(psdkActivity, accounts, dataSource)
        recyclerView.layoutManager = LinearLayoutManager(requireAttachedContext())
        recyclerView.addItemDecoration(
            PsdkSwitchItemDecoration(requireAttachedContext())
        )
        recyclerView.adapter = switchAdapter

        // event
        val activity = psdkActivity
        // Each tap on the right title text flips edit mode.
        activity?.initPassportConfig()?.setOnClickListener { v: View? -> toggleEditMode() }
        initUserTracker()
        // update status
        val accountActivity = psdkActivity
        accountActivity?.canShowDialog()?.text = "切换账号"
        // The right text shows only with more than one account: with 1 account it is hidden, with
        // 2 it is shown. editing is still false here, so it reads 管理.
        updateTopRightState(switchAdapter.getAccounts().size > 1, editing)
        PingbackSender.send("switchlg")
    }

    /**
     * Clears editing and hides the bar, the tip and the cancel label. It leaves the adapter's edit
     * mode and the right text's visibility unchanged, so callers handle the adapter themselves.
     */
    private fun resetEditState() {
        editing = false
        updateBottomDeleteView(false)
        updateDelNotifyTip(false)
        updateEditButtonText(false)
    }

    private fun initPresenter() {
        // 绑定 view
        dataSource.attachView(this)
    }

    /**
     * 加载数据
     *
     * @return List<LoginInfoBean> A list of LoginInfoBean objects.
     */
    private fun loadDataList(): MutableList<LoginInfoBean> {
        // 从数据源获取账号列表
        return dataSource.getAccountList()
    }

    /**
     * 切换编辑模式
     * 根据当前编辑状态切换为编辑模式或默认模式
     */
    private fun toggleEditMode() {
        // A tap while not editing enters edit mode; a tap while editing leaves it.
        setSwitchEnabled(!editing)
    }

    /**
     * 初始化 UserTracker
     * 用户切换时，更新数据
     */
    private fun initUserTracker() {
        userTracker = object : UserTracker() {
            // When either user id is null, for example when oldUser is null, nothing is passed to
            // the presenter.
            override fun onCurrentUserChanged(oldUser: UserInfo?, newUser: UserInfo?) {
                val uidNew = newUser?.loginResponse?.userId
                val uidOld = oldUser?.loginResponse?.userId
                // id 相同，不做操作
                if (uidNew != null && uidOld != null && uidOld != uidNew) {
                    dataSource.updateUserInfo(oldUser)
                }
            }
        }
    }

    /**
     * 取消按钮点击
     * 退出编辑模式，恢复初始状态
     */
    override fun onEditCancel() {
        resetEditState()
        // The adapter leaves edit mode too, dropping its selection; no account is deleted.
        switchAdapter.setEditMode(false)
    }

    /**
     * 全选取消按钮点击
     * 取消所有账号的选中状态
     */
    override fun onSelectAllCancel() {
        switchAdapter.selectAll(false)
    }

    /**
     * 确定删除按钮点击
     * 确认删除已选账号
     */
    override fun onDeleteConfirm() {
        val selectedCount = switchAdapter.getSelectedCount()
        // With nothing selected the tap is ignored and edit mode stays on.
        if (selectedCount == 0) {
            return
        }
        // The fragment's edit state is reset before confirmDelete; the adapter's own edit mode is
        // not switched off here.
        resetEditState()
        // 删除响应
        switchAdapter.confirmDelete()
    }

    /**
     * 全选按钮点击
     * 选中所有账号
     */
    override fun onSelectAll() {
        switchAdapter.selectAll(true)
    }

    override fun showAccountList(accounts: List<LoginInfoBean>) {
        switchAdapter.updateAccounts(accounts)
        // The right text is hidden when one or zero accounts remain, for example after deleting
        // down to one account.
        updateTopRightVisibility(accounts.size > 1)
        updateEditButtonText(editing)
    }

    override fun showMessage(message: Int) {
        ToastUtils2.showToastRes(psdkActivity, message)
    }

    override fun finish() {
        // 进入 Lite 登录页
        PsdkSwitchLoginHelper.isSwitchOn = true
        // The flag is set before LiteAccountActivity opens with 60; onDestroy sets it back to
        // false.
        LiteAccountActivity.start(context, 60)
    }

    override fun setSwitchEnabled(enabled: Boolean) {
        editing = enabled
        updateBottomDeleteView(enabled)
        switchAdapter.setEditMode(enabled)
        // The right text is made visible in both modes, without the more-than-one-account check
        // used in showAccountList.
        updateTopRightVisibility(true)
        updateEditButtonText(editing)
        updateDelNotifyTip(editing)
    }

    override fun updateStatus(selected: Int, total: Int) {
        bottomDeleteView.updateSelectCount(selected, total, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 解绑 view
        PsdkSwitchLoginHelper.isSwitchOn = false
        // Clears the flag set in finish() and detaches the view attached in initPresenter.
        dataSource.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 停止追踪用户状态改变
        userTracker?.stopTracking()
    }

    override fun showLoading() {
        // A host that is not a PBActivity shows no loading dialog; hideLoading casts the same way.
        val activity = psdkActivity as? PBActivity
        activity?.showProgressMessage(null)
    }

    override fun hideLoading() {
        val activity = psdkActivity as? PBActivity
        activity?.dismissLoading()
    }

    fun handleBackPress(): Boolean {
        // Returns true only when it consumed the back press by leaving edit mode;
        // PsdkNewAccountActivity then skips its default back handling.
        if (editing) {
            setSwitchEnabled(false)
            return true
        }
        return false
    }

    /**
     * 更新编辑按钮文本
     * 根据当前编辑状态更新编辑按钮的文本显示
     *
     * @param editing 是否处于编辑模式
     */
    private fun updateEditButtonText(editing: Boolean) {
        val activity = psdkActivity
        if (editing) {
            activity?.initPassportConfig()?.text = "取消"
        } else {
            activity?.initPassportConfig()?.text = "管理"
        }
    }

    /**
     * 更新删除按钮的显示状态
     * 根据编辑模式切换底部删除视图的显示状态
     *
     * @param show 是否显示底部删除视图
     */
    private fun updateBottomDeleteView(show: Boolean) {
        if (!show) {
            // Hiding also resets the counts to 0 of 0, so the next time the bar shows it starts
            // from zero.
            bottomDeleteView.updateSelectCount(0, 0, true)
        }
        bottomDeleteView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * 更新底部删除提示
     *
     * @param show 是否显示底部删除提示
     */
    private fun updateDelNotifyTip(show: Boolean) {
        delNotifyTipTv.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * 顶部 btn 显示
     *
     * @param show 是否显示顶部右侧按钮
     */
    private fun updateTopRightVisibility(show: Boolean) {
        val activity = psdkActivity
        activity?.initPassportConfig()?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * 更新顶部右侧控件状态
     * 控制右侧文本视图的显示状态和文本
     *
     * @param showRightView 是否显示右侧文本视图
     * @param editing       是否处于编辑模式
     */
    fun updateTopRightState(showRightView: Boolean, editing: Boolean) {
        // Used once in initViews; later changes go through updateTopRightVisibility and
        // updateEditButtonText instead.
        val activity = psdkActivity
        activity?.initPassportConfig()?.setVisibility(if (showRightView) View.VISIBLE else View.GONE)
        updateEditButtonText(editing)
    }

    companion object {

        fun newInstance(): AccountSwitchFragment {
            return AccountSwitchFragment()
        }
    }
}
