/*
 * Application entry point for running this module alone: after base setup it sets the shared
 * AppConfig's run-alone flag.
 */
package com.iqiyi.iqmall

import com.iqiyi.mall.common.base.FFBaseApplication
import com.iqiyi.mall.common.config.AppConfig

/**
 * iqmall的独立启动类
 */
class IQMallApplication : FFBaseApplication() {
    override fun onCreate() {
        super.onCreate()
        val config = AppConfig.getInstance()
        config.setModuleRunAlone(true)

    }
}
