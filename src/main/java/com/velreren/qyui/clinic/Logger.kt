/*
 * Each logging call passes its input to two places in turn: first to the util Logger, then to a
 * logger fetched from the private factory. The factory is asked for a fresh logger on every call,
 * and the default factory's loggers have empty methods.
 */
package com.velreren.qyui.clinic

/**
 * 日志处理器
 */
object Logger {
    //提供默认ExceptionLogger/InfoLogger
    private
    var factory: LoggerFactory = object : LoggerFactory {
        override fun infoLogger(): InfoLogger {
            return object : InfoLogger {
                override fun logInfo(module: String, info: Any) {

                }

            }
        }

        override fun exceptionLogger(): ExceptionLogger {
            return object : ExceptionLogger {
                override fun logException(module: String, exception: Exception) {

                }

            }
        }
    }

    //记录log
    public fun logInfo(module: String, info: Any) {
        com.velreren.qyui.util.Logger.logInfo(module,info)
        // The util Logger has already been called at this point, so it sees each message even when
        // the factory's logger ignores it.
        factory.infoLogger().logInfo(module,info)
    }

    //记录异常
    public fun logException(module: String, exception: Exception) {
        com.velreren.qyui.util.Logger.logException(module,exception)
        factory.exceptionLogger().logException(module,exception)
    }
}
