package com.velreren.qyreact.view.recyclerlistview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * 不执行动画，直接分发动画的开始与结束
 */
public class CellItemAnimator extends SimpleItemAnimator {

    @Override
    public void i() {

    }

    @Override
    public void b() {

    }

    @Override
    public boolean g() {
        return false;
    }

    @Override
    public void c(RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    public boolean animateMove(@NonNull RecyclerView.ViewHolder holder, int fromLeft, int fromTop, int toLeft, int toTop) {
        // No animation runs; the holder is passed straight to k and then j, and true is returned
        // for every move.
        k(holder);
        j(holder);
        return true;
    }

    @Override
    public boolean f(@NonNull RecyclerView.ViewHolder holder) {
        i(holder);
        h(holder);
        return true;
    }

    @Override
    public boolean g(@NonNull RecyclerView.ViewHolder holder) {
        m(holder);
        l(holder);
        return true;
    }

    @Override
    public boolean animateChange(@NonNull RecyclerView.ViewHolder oldHolder, @NonNull RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        // The old holder is passed with true and the new one with false, each to b before a.
        b(oldHolder, true);
        a(oldHolder, true);
        b(newHolder, false);
        a(newHolder, false);
        return true;
    }
}
