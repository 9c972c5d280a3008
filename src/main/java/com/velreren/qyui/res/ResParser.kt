package com.velreren.qyui.res

/**
 * 资源解析器
 */
interface ResParser<V> {

}
