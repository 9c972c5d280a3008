/*
 * Backs a list of saved login accounts where tapping a row switches to that account, and a long
 * press puts the list into an edit mode for deleting accounts. accountList supplies the rows, and
 * selectedAccounts holds the beans ticked for deletion. Every change to that selection is reported
 * to the presenter through notifySelectionChanged. The presenter also receives the switch
 * requests, saves the trimmed list and gets the background calls for deleted tokens. A delete runs
 * setEditMode(true), then checkbox or selectAll selection, then confirmDelete.
 */
package com.iqiyi.pui.account.change

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.iqiyi.passportsdk.utils.ToastUtils2
import com.iqiyi.psdk.base.PassportAccountInfo
import com.iqiyi.psdk.base.bean.LoginInfoBean
import com.iqiyi.psdk.base.prefs.PassportPrefs
import com.iqiyi.psdk.base.prefs.StringUtils2
import com.iqiyi.pui.account.PsdkNewAccountActivity
import com.iqiyi.pui.account.change.holder.AccountItemHolder
import com.iqiyi.pui.account.change.presenter.AccountChangePresenter

import org.velreren.android.video.ui.account.R
import org.velreren.basecore.widget.QiyiDraweeView

/**
 * The adapter mutates accountList in place, so the list passed in is the same object getAccounts
 * returns and updateAccounts refills.
 */
class AccountSwitchAdapter(
    private val activity: PsdkNewAccountActivity?,
    private val accountList: MutableList<LoginInfoBean>,
    private val presenter: AccountChangePresenter
) :
    RecyclerView.Adapter<AccountItemHolder>() {

    /**
     * Is the current adapter in edit mode
     */
    private var editMode = false
    /**
     * accounts in selected
     */
    private val selectedAccounts: MutableSet<LoginInfoBean> = HashSet()
    /**
     * userId for current account, to distinguish current account from switch list.
     */
    private var currentUserId: String = PassportAccountInfo.getUserId()

    fun getAccounts(): List<LoginInfoBean> {
        return accountList
    }

    /**
     * Index of the last account in the list.
     */
    private fun getLastIndex(): Int {
        // Passed to the presenter together with the selection count; an empty list yields -1.
        return accountList.size - 1
    }

    private fun hasMinAccounts(): Boolean {
        // At three or more accounts the trailing add row is dropped.
        return accountList.size >= 3
    }

    fun getSelectedCount(): Int {
        return selectedAccounts.size
    }

    override fun getItemCount(): Int {
        // Outside edit mode with fewer than three accounts, one extra row is added for the add
        // entry. For example, 2 accounts give 3 rows, with row 2 being the add row, while 3
        // accounts give exactly 3 rows.
        return if (editMode || hasMinAccounts()) accountList.size else accountList.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (editMode) {
            TYPE_SWITCH
        } else if (accountList.size == position) {
            TYPE_ADD
        } else {
            TYPE_SWITCH
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountItemHolder {
        return if (viewType == TYPE_SWITCH) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.psdk_item_switch_account, parent, false)
            SwitchAccountViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.psdk_item_add_other_account, parent, false)
            AddAccountViewHolder(view)
        }
    }

    override fun onBindViewHolder(
        holder: AccountItemHolder, position: Int
    ) {
        if (holder is SwitchAccountViewHolder) {
            holder.bind(accountList[position], position)
        } else {
            // The add row ignores its bean, so an empty one is enough.
            holder.bind(LoginInfoBean(), position)
        }
    }

    /**
     * edit mode for delete
     */
    fun setEditMode(editMode: Boolean) {
        // Returning early on an unchanged mode keeps the current ticks from being wiped by a
        // repeated call.
        if (this.editMode == editMode) return
        this.editMode = editMode
        for (account in accountList) {
            // Entering edit mode marks every bean as deletable, which bind later uses to show its
            // checkbox.
            account.isUnderDelete = this.editMode
            account.isChecked = false
        }
        if (!this.editMode) {
            selectedAccounts.clear()
            // On leaving edit mode the presenter is told the selection dropped to zero.
            notifySelectionChanged()
        }
        notifyDataSetChanged()
    }

    fun confirmDelete() {
        editMode = false
        // Removal relies on LoginInfoBean equality matching the same objects that were added to
        // the selection.
        accountList.removeAll(selectedAccounts)
        notifyDataSetChanged()
        if (activity != null) {
            val titlebarLayout = activity.initPassportConfig()
            if (titlebarLayout != null) {
                // The title bar is hidden once one account or none remains.
                titlebarLayout.visibility = if (accountList.size <= 1) View.GONE else View.VISIBLE
            }
        }
        presenter.saveAccountList(accountList)
        // This call must come before the clear below, because it iterates selectedAccounts.
        deleteSelectedAccounts()
        selectedAccounts.clear()
    }

    private fun deleteSelectedAccounts() {
        for (account in selectedAccounts) {
            // Each removed account's token is handed to the presenter for a background switch
            // call.
            presenter.switchAccountInBackground(account.userToken)
        }
        ToastUtils2.showToastRes(activity, R.string.psdk_delete_success)
    }

    fun selectAll(selectAll: Boolean) {
        for (account in accountList) {
            // The current account's bean is flagged too, but bind forces its checkbox off and the
            // set below skips it.
            account.isChecked = selectAll
        }
        notifyDataSetChanged()
        if (selectAll) {
            for (account in accountList) {
                // Matching is done on user id, so the logged-in account is never queued for
                // deletion.
                if (!currentUserId.equals(account.userId)) {
                    selectedAccounts.add(account)
                }
            }
        } else {
            selectedAccounts.clear()
        }
        notifySelectionChanged()
    }

    private fun removeSelectedAccount(loginInfoBean: LoginInfoBean) {
        selectedAccounts.remove(loginInfoBean)
        notifySelectionChanged()
    }

    private fun addSelectedAccount(loginInfoBean: LoginInfoBean) {
        selectedAccounts.add(loginInfoBean)
        notifySelectionChanged()
    }

    private fun notifySelectionChanged() {
        // The presenter receives the selection size and the last row index, for example (2, 3)
        // when two of four accounts are ticked.
        presenter.updateStatus(selectedAccounts.size, getLastIndex())
    }

    private fun switchAccount(loginInfoBean: LoginInfoBean) {
        presenter.switchAccount(loginInfoBean.userToken)
    }

    private fun goToAddAccount() {
        // The add row only asks the presenter to finish this screen.
        presenter.finish()
    }

    fun selectAllExceptCurrent() {
        for (account in accountList) {
            if (!currentUserId.equals(account.userId)) {
                selectedAccounts.add(account)
            }
        }
        // Selecting every other account and deleting them happens in one step, leaving only the
        // logged-in account.
        confirmDelete()
    }

    fun updateAccounts(newDataList: List<LoginInfoBean>) {
        accountList.clear()
        accountList.addAll(newDataList)
        // The logged-in user may have changed, so the id that marks the current row is reread
        // before rebinding.
        currentUserId = PassportAccountInfo.getUserId()
        notifyDataSetChanged()
    }

    inner class SwitchAccountViewHolder(itemView: View) : AccountItemHolder(itemView) {
        private val avatarView: QiyiDraweeView
        private val circleView: View
        private val nicknameView: TextView
        private val phoneView: TextView
        private val vipLevelView: QiyiDraweeView
        private val currentLoginView: TextView
        private val checkBox: CheckBox
        private val maskLayout = itemView.findViewById<FrameLayout>(R.id.phone_book_info_mask)

        init {
            avatarView = itemView.findViewById(R.id.psdk_user_icon)
            circleView = itemView.findViewById(R.id.psdk_show_little_circle)
            nicknameView = itemView.findViewById(R.id.psdk_show_nickname)
            phoneView = itemView.findViewById(R.id.psdk_show_phonenum)
            vipLevelView = itemView.findViewById(R.id.psdk_show_vip_level)
            currentLoginView = itemView.findViewById(R.id.psdk_show_cur_login)
            checkBox = itemView.findViewById(R.id.psdk_switch_bottom_layout)
        }

        override fun bind(bean: LoginInfoBean, position: Int) {
            // The comparison uses the id captured at the last refresh, not a fresh lookup.
            val isCurrentAccount = currentUserId.equals(bean.userId)
            avatarView.setImageURI(bean.userIconUrl)
            circleView.visibility = if (isCurrentAccount) View.VISIBLE else View.GONE
            nicknameView.text = bean.userNickname
            phoneView.text = bean.userId
            if (!StringUtils2.isEmpty(bean.userVipLevel)) {
                val vipLevelIcon = PassportPrefs.getVipLevelIconUrl()
                vipLevelView.visibility = View.VISIBLE
                vipLevelView.setImageURI(vipLevelIcon)
                // marginEnd needs API 17, so older devices keep the layout's default margin.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    val params = nicknameView.layoutParams as ViewGroup.MarginLayoutParams
                    // This leaves 24dp beside the nickname for the VIP level icon.
                    params.marginEnd = StringUtils2.dpToPxDefault(24f)
                }
            } else {
                vipLevelView.visibility = View.GONE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    val nicknameView: TextView = nicknameView
                    val params = nicknameView.layoutParams as ViewGroup.MarginLayoutParams
                    // With no VIP icon the gap shrinks to 6dp.
                    params.marginEnd = StringUtils2.dpToPxDefault(6f)
                }
            }
            currentLoginView.visibility = if (isCurrentAccount) View.VISIBLE else View.GONE
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (isCurrentAccount) {
                        // current account, do nothing.
                        return
                    }
                    if (editMode) {
                        // edit mode for delete accounts
                        val checked = !checkBox.isChecked()
                        // Toggling the checkbox fires its change listener, which updates
                        // selectedAccounts. Writing to the bean keeps the tick when the row is
                        // rebound.
                        checkBox.setChecked(checked)
                        // The position is the one captured at bind time, so it indexes the row as
                        // it was when bound.
                        accountList[position].isChecked = checked
                    } else {
                        // switch accounts immediately
                        switchAccount(bean)
                    }
                }
            })
            itemView.setEnabled(!isCurrentAccount)
            // In edit mode the current account's row is covered by a mask, since it cannot be
            // deleted.
            maskLayout.setVisibility(if (isCurrentAccount && editMode) View.VISIBLE else View.GONE)
            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    if (!editMode) {
                        // A long press outside edit mode only notifies the presenter and consumes
                        // the event. In edit mode it returns false so the press is not consumed.
                        presenter.setSwitchEnabled(true)
                        return true
                    }
                    return false
                }
            })
            // The listener is replaced before setChecked below, so a rebind that restores a tick
            // re-adds this bean to the set. Being a set, this adds no duplicates.
            checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(
                    buttonView: CompoundButton, isChecked: Boolean
                ) {
                    if (isCurrentAccount) {
                        // current account, do nothing.
                        return
                    }
                    if (isChecked) {
                        addSelectedAccount(bean)
                    } else {
                        removeSelectedAccount(bean)
                    }
                }
            })
            if (editMode) {
                // if items are undeleteable, hide checkbox
                checkBox.setVisibility(if (bean.isUnderDelete) View.VISIBLE else View.GONE)

                // set checkbox selected state
                checkBox.setChecked(if (isCurrentAccount) false else bean.isChecked)
            } else {
                // Outside edit mode the listener was already attached, so unchecking here can also
                // fire removeSelectedAccount.
                checkBox.setVisibility(View.GONE)
                checkBox.setChecked(false)
            }
        }
    }

    inner class AddAccountViewHolder(itemView: View) : AccountItemHolder(itemView) {
        override fun bind(bean: LoginInfoBean, position: Int) {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    goToAddAccount()
                }
            })
        }
    }

    companion object {
        const val TYPE_SWITCH = 1
        /**
         * Gives TYPE_ADD the value 2, which keeps it distinct from TYPE_SWITCH.
         */
        const val TYPE_ADD = TYPE_SWITCH + 1
    }
}
