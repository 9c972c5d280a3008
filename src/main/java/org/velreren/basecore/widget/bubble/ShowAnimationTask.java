/*
 * Runnable posted by BubblePopupWindow.animateScale that builds and starts the popup's scale
 * animation. The pivot is set at the bubble edge facing the anchor, at the arrow position, so the
 * bubble grows out of or shrinks into the arrow tip.
 */
package org.velreren.basecore.widget.bubble;

import android.animation.ObjectAnimator;
import android.view.Gravity;
import android.view.View;

class ShowAnimationTask implements Runnable {
    final BubblePopupWindow popupWindow;
    final int gravity;
    final View contentView;
    final boolean show;

    ShowAnimationTask(BubblePopupWindow popupWindow, int gravity, View contentView, boolean show) {
        this.popupWindow = popupWindow;
        this.gravity = gravity;
        this.contentView = contentView;
        this.show = show;
    }

    @Override
    public void run() {
        // The window may have closed between posting and running.
        if(!popupWindow.isShowing()) {
            return;
        }
        if (popupWindow.animatorSet == null) {
            return;
        }

        int pivotX = 0;
        int pivotY = 0;
        View bubble = popupWindow.bubbleLayout;
        // E.g. TOP with the bubble at (0, 0), measured height 80 and arrow offset 60 gives pivot
        // (60, 80). START and END differ from LEFT and RIGHT as values, so they, like any unlisted
        // value, keep the pivot at (0, 0).
        switch (gravity) {
            case Gravity.TOP:
                pivotX = (int) (bubble.getX() + popupWindow.bubbleLayout.getBubbleOffset());
                pivotY = (int) (bubble.getY() + bubble.getMeasuredHeight());
                break;
            case Gravity.LEFT:
                pivotY = (int) (bubble.getY() + popupWindow.bubbleLayout.getBubbleOffset());
                pivotX = (int) (bubble.getX() + bubble.getMeasuredWidth());
                break;
            case Gravity.RIGHT:
                pivotY = (int) (bubble.getY() + popupWindow.bubbleLayout.getBubbleOffset());
                pivotX = (int) bubble.getX();
                break;
            case Gravity.BOTTOM:
                pivotX = (int) (bubble.getX() + popupWindow.bubbleLayout.getBubbleOffset());
                pivotY = (int) bubble.getY();
                break;
        }
        contentView.setPivotY(pivotY);
        contentView.setPivotX(pivotX);
        // Showing runs 0 to 1 and then holds at 1; hiding runs 1 to 0 and holds at 0.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(contentView, "scaleX", show ? 0f : 1f, show ? 1f : 0f, show ? 1f : 0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(contentView, "scaleY", show ? 0f : 1f, show ? 1f : 0f, show ? 1f : 0f);
        popupWindow.animatorSet.play(scaleX).with(scaleY);
        // Showing lasts 800 ms and hiding 200 ms.
        popupWindow.animatorSet.setDuration(show ? 800 : 200);

        // A listener is added on each run; cancelAnimation removes all of them before the next
        // show.
        popupWindow.animatorSet.addListener(new ShowAnimationListener(this));

        popupWindow.animatorSet.start();

    }
}
