package com.velreren.qyui.style

import com.velreren.qyui.core.DebugSwitch

class StyleDebug {

    companion object {
        /**
         * The default switch reports false, so isDebug returns false unless debugger is replaced.
         */
        private var debugger: DebugSwitch = object : DebugSwitch {
            override fun isDebug(): Boolean {
                return false
            }
        }

        fun getDebugger(): DebugSwitch {
            return debugger
        }

        fun isDebug(): Boolean {
            return debugger.isDebug()
        }
    }
}
