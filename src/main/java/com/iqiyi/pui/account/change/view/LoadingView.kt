/*
 * Show and hide hooks for a loading indicator during async work.
 */
package com.iqiyi.pui.account.change.view

interface LoadingView {
    fun showLoading()

    fun hideLoading()
}
