package com.velreren.qyui.clinic

/**
 * 日志工厂
 */
interface LoggerFactory {

    //开发者记录信息的log
    fun infoLogger(): InfoLogger
    //异常打点log
    fun exceptionLogger(): ExceptionLogger
}
