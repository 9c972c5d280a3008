package com.velreren.qyreact.view.recyclerlistview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * 不执行动画，直接分发动画的开始与结束
 */
public class CellItemAnimator extends SimpleItemAnimator {

    @Override
    public void runPendingAnimations() {

    }

    @Override
    public void endAnimations() {

    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    public boolean animateMove(@NonNull RecyclerView.ViewHolder holder, int fromLeft, int fromTop, int toLeft, int toTop) {
        // No animation runs; the holder is passed straight to dispatchMoveStarting and then dispatchMoveFinished, and true is returned
        // for every move.
        dispatchMoveStarting(holder);
        dispatchMoveFinished(holder);
        return true;
    }

    @Override
    public boolean animateRemove(@NonNull RecyclerView.ViewHolder holder) {
        dispatchRemoveStarting(holder);
        dispatchRemoveFinished(holder);
        return true;
    }

    @Override
    public boolean animateAdd(@NonNull RecyclerView.ViewHolder holder) {
        dispatchAddStarting(holder);
        dispatchAddFinished(holder);
        return true;
    }

    @Override
    public boolean animateChange(@NonNull RecyclerView.ViewHolder oldHolder, @NonNull RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        // The old holder is passed with true and the new one with false, each to dispatchChangeStarting before dispatchChangeFinished.
        dispatchChangeStarting(oldHolder, true);
        dispatchChangeFinished(oldHolder, true);
        dispatchChangeStarting(newHolder, false);
        dispatchChangeFinished(newHolder, false);
        return true;
    }
}
