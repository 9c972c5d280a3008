package com.velreren.qyui.core

/**
 * 改变观察者
 */
interface ChangeObserver<T> {
}
