/*
 * Base view holder for account rows; subclasses fill a row from one LoginInfoBean and its list
 * position.
 */
package com.iqiyi.pui.account.change.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.iqiyi.psdk.base.bean.LoginInfoBean

public abstract class AccountItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(loginInfoBean: LoginInfoBean, position: Int)
}
