/*
 * Lifecycle callbacks a pull-to-refresh layout sends to its UI parts, after bindLayout supplies
 * the layout and shared indicator.
 */
package org.velreren.basecore.widget.ptr.internal;

public interface PtrUIHandler {
    void bindLayout(PtrAbstractLayout layout, PositionIndicator indicator);
    void onPrepare();//准备阶段
    void onBeginRefresh();//开始刷新阶段
    void onReset();//重置，恢复到初始状态
    void onComplete(String desc,int status);
    void onStatusChanged(boolean up, PtrAbstractLayout.PtrStatus status);
    void onNoMoreData();
}
