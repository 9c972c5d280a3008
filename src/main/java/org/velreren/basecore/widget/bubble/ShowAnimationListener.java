/*
 * Reacts to one ShowAnimationTask's animation: it reveals the content when a show starts, and
 * after a hide ends, also on cancel, it hides the content and closes the window at once.
 */
package org.velreren.basecore.widget.bubble;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ShowAnimationListener extends AnimatorListenerAdapter {
    final ShowAnimationTask task;

    ShowAnimationListener(ShowAnimationTask task) {
        this.task = task;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!task.show) {
            task.contentView.setVisibility(View.GONE);
            task.popupWindow.dismissNow();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        if (task.show) {
            task.contentView.setVisibility(View.VISIBLE);
        }
    }
}
