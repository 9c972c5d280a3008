package com.velreren.qyui.res

/**
 * 资源请求器
 */
interface ResRequest<V> {

}
