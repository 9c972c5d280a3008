/*
 * Resets login state in rounds while the current user's login response is marked degraded. The
 * static isRetrying flag and retryCount are shared by shouldRetry and retry. retry sets the flag
 * and waits five minutes. If the user is still degraded, it increments the count, calls
 * LoginManager.resetState and runs again, stopping after ten rounds or once the user is no longer
 * degraded.
 */
package com.iqiyi.psdk.base.session

import com.iqiyi.psdk.base.AppContext
import com.iqiyi.psdk.base.prefs.PassportLog
import com.iqiyi.psdk.base.job.JobUtils
import com.iqiyi.passportsdk.login.LoginManager

class RetryCommand {

    companion object {

        private const val TAG = "PbRetryCommand: "

        private const val RETRY_DELAY = 1000 * 60 * 5L; // 五分钟

        private const val MAX_RETRY_TIME = 10

        var isRetrying = false

        var retryCount = 0

        /**
         * Returns true only when no round is pending, fewer than ten rounds have run, and the
         * current user is degraded. A null user or a null login response counts as not degraded.
         */
        fun shouldRetry(): Boolean {

            if (isRetrying) { // 正在重试中，直接返回 false
                return false
            }

            // 判断重试次数
            if (retryCount >= MAX_RETRY_TIME) {
                return false
            }
            // 判断是否降级用户
            return isDegraded()
        }

        private fun isDegraded(): Boolean {
            val userInfo = AppContext.getUserInfo()
            return userInfo?.loginResponse?.isDegrade ?: false
        }
    }

    fun retry() {

        if (retryCount >= MAX_RETRY_TIME) {
            PassportLog.log(TAG, "retry time is >= MAX_RETRY_TIME, so return")
            return
        }
        if (!isDegraded()) {
            isRetrying = false
            PassportLog.log(TAG, "current user is not degrade, so return")
            return
        }

        isRetrying = true

        // The check is repeated after the delay because the user may have changed or recovered
        // while the round was waiting.
        JobUtils.executeDelayed({
            if (!isDegraded()) { // 如果当前用户不是降级用户，直接返回
                isRetrying = false
                PassportLog.log(TAG, "current user is not degrade inner, so return")
                return@executeDelayed
            }
            retryCount++
            PassportLog.log(TAG, "retry time is : $retryCount")
            // 清除缓存，并递归执行下一轮检查
            LoginManager.getInstance().resetState()
            retry()
        }, RETRY_DELAY)
    }
}
