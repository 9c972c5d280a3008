package com.velreren.qyui.style.render

import android.view.ViewGroup

/**
 * ViewGroup的通用Render实现
 * @param <V> 渲染的ViewGroup类型
 */
open class ViewGroupStyleRender<V : ViewGroup> : BaseStyleRender<V>()
