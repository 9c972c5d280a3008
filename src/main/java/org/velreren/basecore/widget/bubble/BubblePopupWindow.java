/*
 * Shows subclass-supplied content beside an anchor view, with the content's BubbleLinearLayout
 * arrow pointing at the anchor, a scale animation on show and hide, and a timer for automatic
 * dismissal. showDeferred posts to the anchor. showAnchored then cancels pending animation and
 * timer work, closes the popup if it is already showing, and otherwise inflates content once. It
 * then sets the bubble's arrow, measures, computes a screen position that centres the arrow tip on
 * the anchor, and shows the content invisible. ShowAnimationTask then scales it in. dismiss runs
 * the shrink animation, and the window is closed only when that animation ends. A subclass must
 * assign bubbleLayout while creating content, because showing dereferences it.
 */
package org.velreren.basecore.widget.bubble;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import org.velreren.basecore.util.ExceptionUtils;

public class BubblePopupWindow extends PopupWindow {

    private boolean fullScreen;
    /**
     * Filled in the constructor from the default display; its pixel size bounds AT_MOST
     * measurement.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    protected Context context;
    private int popupWidth, popupHeight;
    /**
     * Ensures createContentView runs once per popup instance.
     */
    private boolean contentCreated = false;
    private boolean autoDismiss = true;
    private long autoDismissDelay = 5000; // 默认为5s后消失
    /**
     * Set when a hide animation starts and cleared after each show; while set, dismiss does
     * nothing, so repeated calls do not restart the shrink.
     */
    private boolean hiding;
    /**
     * Side of the anchor where the bubble appears, as a Gravity constant; getArrowDirection maps
     * it to the bubble's arrow edge.
     */
    private int gravity;
    /**
     * 气泡状态缩放动画
     */
    AnimatorSet animatorSet;
    /**
     * 气泡容器
     */
    protected BubbleLinearLayout bubbleLayout;
    /**
     * Gap in pixels between the anchor and the bubble.
     */
    private int arrowHeight;
    /**
     * Extra shift added to the computed popup position; cleared on every hide.
     */
    private int xOffset, yOffset;
    /**
     * Posted on the content view, so removeCallbacks on that same view cancels it.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            animateScale(false, gravity);
            // 隐藏时需要还原偏移量
            xOffset = 0;
            yOffset = 0;
        }
    };

    public BubblePopupWindow(Context context) {
        super(context);
        this.context = context;
        arrowHeight = (int) dipToPx(context, 3f);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setOutsideTouchable(false);
        // Lets the window be placed partly off screen, since computed coordinates can be negative
        // or past the display edge.
        setClippingEnabled(false);

        // Zero alpha, so the popup window itself paints nothing behind the bubble.
        ColorDrawable bd = new ColorDrawable(0x000000);
        setBackgroundDrawable(bd);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * Closes without animation; used at the end of a hide animation and when showAnchored toggles
     * a visible popup off. Window errors from a detached token are swallowed.
     */
    void dismissNow() {
        if (!isShowing()) {
            return;
        }

        try {
            super.dismiss();
        } catch (WindowManager.BadTokenException | IllegalArgumentException ignore) {

        }
    }

    // 由子类提供气泡内容
    protected View createContentView() {
        throw null;
    }

    private void applySystemUiFlags() {
        // Flags apply only in full-screen mode; on KitKat and later the content view hides status
        // and navigation bars with sticky immersive mode.
        if (!fullScreen) {
            return;
        }

        int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.KITKAT) {
            getContentView().setSystemUiVisibility(8);
        } else if (sdk >= Build.VERSION_CODES.KITKAT) {
            getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void measureContent() {
        View contentView = getContentView();
        int widthMeasureSpec;
        // A positive fixed size measures exactly; otherwise content wraps up to the screen size,
        // which BubbleLinearLayout's onMeasure treats as AT_MOST.
        if (popupWidth > 0) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY);
        } else {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST);
        }

        int heightMeasureSpec;
        if (popupHeight > 0) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(popupHeight, View.MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST);
        }

        if (contentView != null) {
            try {
                contentView.measure(widthMeasureSpec, heightMeasureSpec);
            } catch (NullPointerException ex) {
                ExceptionUtils.logException(ex);
            }
        }
    }

    /**
     * 取消动画
     */
    private void cancelAnimation() {
        // Animator.cancel notifies current listeners, including onAnimationEnd, before they are
        // removed. A hide in progress therefore still ends in dismissNow, and listeners added by
        // earlier runs do not pile up.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet.removeAllListeners();
        }

        View contentView = getContentView();
        if (contentView != null) {
            // Also drops a pending auto-dismiss.
            contentView.removeCallbacks(dismissRunnable);
        }
    }

    /**
     * @return 箭头方向，取值同 BubbleLinearLayout 的 arrowOrientation (0 上, 1 左, 2 右, 3 下)
     */
    public int getArrowDirection() {
        // The arrow sits on the side facing the anchor, e.g. a bubble above the anchor (TOP) gets
        // a bottom arrow (3); unlisted values give 3 as well.
        int direction;
        switch (gravity) {
            case Gravity.TOP:
                direction = 3;
                break;
            case Gravity.LEFT:
            case Gravity.START:
                direction = 2;
                break;
            case Gravity.RIGHT:
            case Gravity.END:
                direction = 1;
                break;
            case Gravity.BOTTOM:
                direction = 0;
                break;
            default:
                direction = 3;
                break;
        }
        return direction;
    }

    /**
     * 隐藏弹框，带动画
     */
    @Override
    public void dismiss() {
        if (!isShowing()) {
            return;
        }

        // Shrinks first and leaves the actual close to the animation's end listener, and stops the
        // auto-dismiss timer.
        if (!hiding) {
            animateScale(false, gravity);
            getContentView().removeCallbacks(dismissRunnable);
            // 隐藏时需要还原偏移量
            xOffset = 0;
            yOffset = 0;
        }
    }

    /**
     * @return 获取popup显示时的高度
     */
    public int getContentHeight() {
        return getContentView().getMeasuredHeight();
    }

    /**
     * @return 获取popup显示时的宽度
     */
    public int getContentWidth() {
        return getContentView().getMeasuredWidth();
    }

    protected void inflateContent() {
        setContentView(createContentView());
    }

    protected void updateLayout() {

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Skips showing for a null anchor, an anchor not attached to a window, or a finishing
        // activity; a BadTokenException from showing is logged instead of thrown.
        if (!isAnchorValid(parent)) {
            return;
        }
        try {
            super.showAtLocation(parent, gravity, x, y);
        } catch (WindowManager.BadTokenException e) {
            ExceptionUtils.logException(e);
        }
    }

    public void setXOffset(int x) {
        this.xOffset = x;
    }

    /**
     * Inflates on first use only, but measures on every call so sizes reflect current content.
     */
    void prepareContent() {
        if (!contentCreated) {
            inflateContent();
            contentCreated = true;
        }
        measureContent();
    }

    /**
     * Expects the anchor to be laid out, since its measured size and screen location set the
     * position.
     */
    private void showAnchored(View anchor, int bubbleDirection, int bubbleGravity, float bubbleOffset) {
        // Clears animation and timer state from the previous show before any state changes.
        cancelAnimation();

        setArrowGravity(bubbleDirection);
        setArrowOffset(bubbleGravity, bubbleOffset);
        // Acts as a toggle: a showing popup is closed immediately, without animation. Gravity has
        // already been updated at this point.
        if (isShowing()) { // 若已经在显示,点击了就隐藏
            dismissNow();
            return;
        }
        prepareContent();

        int direction = getArrowDirection();
        bubbleLayout.setArrowOrientation(direction);
        bubbleLayout.setArrowPosition(bubbleGravity, bubbleOffset);
        updateLayout();
        // Measured again because setArrowOrientation moves the arrow padding to another side,
        // which can change the content size.
        measureContent();
        int[] screenLocation = new int[2];
        anchor.getLocationOnScreen(screenLocation);
        applySystemUiFlags();

        // Arrow tip position along the bubble edge, read from the size just measured.
        float offset = bubbleLayout.getBubbleOffset();
        // Kept invisible until the scale-in animation starts, so no full-size frame appears first;
        // if showing fails, animateScale does nothing and the content stays invisible.
        getContentView().setVisibility(View.INVISIBLE);
        switch (bubbleDirection) {
            case Gravity.LEFT:
            case Gravity.START:
                // Vertical counterpart of the TOP case: the tip lines up with the anchor's
                // vertical centre, and the bubble sits left of the anchor by the arrow gap.
                float offsetY = (anchor.getMeasuredHeight() - getContentHeight()) / 2f;
                offsetY = (int) (offsetY - (offset - getContentHeight() / 2f));
                showAtLocation(anchor, Gravity.NO_GRAVITY,
                        screenLocation[0] + xOffset - getContentWidth() - arrowHeight,
                        screenLocation[1] + yOffset + (int) offsetY);
                animateScale(true, bubbleDirection);
                break;
            case Gravity.TOP:
                // Simplifies to anchorWidth/2 - offset, putting the tip over the anchor's centre.
                // E.g. anchor width 100, content width 200 and offset 150 give -50 - 50 = -100, so
                // the tip lands at anchorX + 50.
                float offsetX = (anchor.getMeasuredWidth() - getContentWidth()) / 2f;
                offsetX = offsetX - (offset - getContentWidth() / 2f);

                showAtLocation(anchor, Gravity.NO_GRAVITY,
                        screenLocation[0] + xOffset + (int) offsetX,
                        screenLocation[1] - getContentHeight() + yOffset - arrowHeight);
                animateScale(true, bubbleDirection);
                break;
            case Gravity.RIGHT:
            case Gravity.END:
                // Same centring as the left case, with the bubble placed past the anchor's right
                // edge by the arrow gap.
                offsetY = (anchor.getMeasuredHeight() - getContentHeight()) / 2f;
                offsetY = offsetY - (offset - getContentHeight() / 2f);
                showAtLocation(anchor, Gravity.NO_GRAVITY,
                        screenLocation[0] + xOffset + anchor.getMeasuredWidth() + arrowHeight,
                        screenLocation[1] + yOffset + (int) offsetY);
                animateScale(true, bubbleDirection);
                break;
            case Gravity.BOTTOM:
                // Same centring as the TOP case, with the bubble placed below the anchor by the
                // arrow gap.
                float offsetBubbleX = (anchor.getMeasuredWidth() - getContentWidth()) / 2f;
                offsetBubbleX = offsetBubbleX - (offset - getContentWidth() / 2f);

                showAtLocation(anchor, Gravity.NO_GRAVITY,
                        screenLocation[0] + xOffset + (int) offsetBubbleX,
                        screenLocation[1] + anchor.getMeasuredHeight() + yOffset + arrowHeight);
                animateScale(true, bubbleDirection);
                break;
            default:
                break;
        }

        // Cleared after the show so a later dismiss can run its hide animation.
        hiding = false;
        // 延时消失
        if (autoDismiss) {
            getContentView().postDelayed(dismissRunnable, autoDismissDelay);
        }

    }

    public void setAutoDismissDelay(long delay) {
        this.autoDismissDelay = delay;
    }

    public void setArrowGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setArrowOffset(int gravity, float offset) {

    }

    /**
     * 通过 anchor.post 延后显示Popup
     */
    public void showDeferred(final View anchor, final int direction, final int bubbleGravity, final float bubbleOffset) {
        // Posting defers the show to a later main-thread pass, after work already queued on the
        // anchor.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                showAnchored(anchor, direction, bubbleGravity, bubbleOffset);
            }
        });
    }

    private boolean isAnchorValid(View anchor) {
        if (anchor == null) {
            return false;
        }
        if (anchor.getWindowToken() == null) {
            return false;
        }
        if (anchor.getContext() instanceof Activity) {
            if (((Activity) anchor.getContext()).isFinishing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 弹出框缩放动画
     *
     * @param show    显示为true，隐藏为false
     * @param gravity 动画的轴点位置
     */
    private void animateScale(final boolean show, final int gravity) {
        // A popup that is not showing gets no animation, and hiding is left unchanged.
        if (!isShowing()) {
            return;
        }
        View contentView = getContentView();
        if (!show) {
            hiding = true;
        }

        // Created lazily and shared across shows; ShowAnimationTask returns early without it.
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
        }
        // Posted so the animation is built after the content view has been attached and laid out,
        // when the bubble's position and size can be read.
        contentView.post(new ShowAnimationTask(this, gravity, contentView, show));

    }

    /**
     * Same rounding as BubbleLinearLayout.dipToPx: adding 0.5 before the int cast rounds to
     * nearest.
     */
    public static float dipToPx(Context ctx, float dip) {
        return dip * ctx.getResources().getDisplayMetrics().density + 0.5f;
    }
}
