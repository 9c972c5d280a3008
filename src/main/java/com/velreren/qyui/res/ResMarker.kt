package com.velreren.qyui.res

/**
 * 资源标记
 */
interface ResMarker {

}
