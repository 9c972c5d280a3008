/*
 * Base fragment for account-change pages that records its host in onAttach and builds its view
 * from subclass hooks. onCreateView inflates getLayoutId() and then calls initViews on the result,
 * so subclasses set up their widgets there.
 */
package com.iqiyi.pui.account.change.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.iqiyi.pui.account.PsdkNewAccountActivity

abstract class BaseChangeFragment : Fragment() {
    private var activity: PsdkNewAccountActivity? = null
    private lateinit var mContext: Context

    /**
     * Throws UninitializedPropertyAccessException if called before onAttach, because mContext is
     * lateinit.
     */
    protected fun requireAttachedContext(): Context {
        return mContext
    }

    protected val psdkActivity: PsdkNewAccountActivity?
        get() = activity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
        // psdkActivity stays null when the host is any other activity.
        if (context is PsdkNewAccountActivity) {
            activity = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(getLayoutId(), null)
        initViews(view)

        return view
    }


    abstract fun getLayoutId(): Int

    abstract fun initViews(view: View)

    companion object
}
