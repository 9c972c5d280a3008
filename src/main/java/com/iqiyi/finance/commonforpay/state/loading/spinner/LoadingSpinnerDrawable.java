/*
 * Animates a loading ring and turns it into one of two end figures: a ring with a bent line
 * (FAILED) or a ring with a vertical bar and a dot (SUCCESS). onBoundsChange builds the ring
 * bounds and both end paths; until it runs, startMode returns early and the running flag keeps a
 * start request. A repeating one-second animator feeds updateArc, which rebuilds drawPath each
 * frame, and draw paints it or the finished figure. When FAILED or SUCCESS is asked for, rotation
 * goes on until the arc start reaches the angle where the end path begins; the arc then grows into
 * a full ring and a 200 ms path animation takes over. One listener is shared by all animators: it
 * flips start angles between cycles, applies pendingMode and reports events to the
 * StateChangeListener.
 */
package com.iqiyi.finance.commonforpay.state.loading.spinner;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * 加载圈，有三种状态
 * PROGRESS       旋转加载状态
 * FAILED         结束加载，画出折线图形
 * SUCCESS        结束加载，画出竖线和圆点
 */
public class LoadingSpinnerDrawable extends Drawable implements Animatable {
    /**
     * These mode codes are also the from argument of StateChangeListener; the to argument carries
     * the event codes 1 start, 2 end, 3 cancel and 4 repeat.
     */
    public static final int PROGRESS = 0;
    // 圆圈线条的粗细
    private int strokeWidth = dpToPx(4);
    // 圆圈的颜色
    private static final int COLOR_BLUE = Color.parseColor("#8A96F8");
    private static final int COLOR_BLUE_ACTIVE = COLOR_BLUE;
    private static final int COLOR_ORANGE = Color.parseColor("#FFA800");

    private int color = COLOR_BLUE;
    private int secondaryColor = COLOR_BLUE_ACTIVE;
    private int tertiaryColor = COLOR_ORANGE;
    // 一条旋转周期的时间
    private long duration = 1000;

    // 进行过程中，弧线的起始和终止端
    private float arcStart = 0;
    /**
     * Angles are in Canvas degrees, clockwise from three o'clock, and are never wrapped: a cycle
     * starting at 90 ends at 630, and the catch-up code reads them with % 360.
     */
    private float arcEnd = 0;
    // 动画开始的角度，在-90°和90°之间切换
    private float startAngle = -90;
    // 当前是否正在画旋转的弧线
    private boolean drawingArc = false;
    // SUCCESS 状态动画结束后，需要展示一个小圆点
    private boolean showDot = false;

    /**
     * These stay null until the first onBoundsChange.
     */
    private Path arcPath;
    private Path tickPath;
    private RectF arcBounds;

    // rotate -> 滚筒类型的动画，tail -> 折线动画，arc -> 直线动画
    public static final int FAILED = 1;
    public static final int SUCCESS = 2;
    // 空闲状态，没有动画
    private static final int IDLE = 3;
    // 目标角度
    private int targetAngle = 200;

    private int mode = IDLE;
    // 过渡到下一个状态时，在当前旋转动画重复或开始时再切换到下一个状态
    private int pendingMode = IDLE;
    // 是否已根据边界计算好路径
    private boolean boundsSet = false;
    /**
     * start sets this to remember a start request; startMode clears it once bounds exist, and
     * onBoundsChange uses it to restart. isRunning reads the animator instead.
     */
    private boolean running = false;
    // 旋转弧线当前的颜色，收尾时会渐变到结果颜色
    private int arcColor = COLOR_BLUE;
    // 外部设置的透明度
    private int drawAlpha = 255;

    private ValueAnimator animator;
    private Paint paint = new Paint();
    private PathMeasure pathMeasure;
    private Path drawPath;
    private PaintFlagsDrawFilter drawFilter;
    /**
     * All animators share this listener, so its callbacks read the drawable's current mode,
     * whichever animator fired.
     */
    private Animator.AnimatorListener animatorListener;
    private StateChangeListener listener;

    /**
     * strokeWidth already holds dpToPx(4) here because field initializers run before the
     * constructor body, e.g. 12 px at density 3.
     */
    public LoadingSpinnerDrawable() {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);

        pathMeasure = new PathMeasure();
        drawPath = new Path();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        animatorListener = createAnimatorListener();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        // IDLE draws nothing. In FAILED and SUCCESS, drawingArc true means the arc is still
        // catching up, and false means the end figure is shown.
        switch (mode) {
            case PROGRESS: {
                // 纯滚筒
                applyColor(color);
                canvas.drawPath(drawPath, paint);
                break;
            }
            case FAILED: {
                // 滚筒转折线
                if (drawingArc) {
                    // 画滚筒
                    applyColor(arcColor);
                    canvas.drawPath(drawPath, paint);
                } else {
                    // 画折线
                    applyColor(secondaryColor);
                    canvas.drawCircle(arcBounds.centerX(), arcBounds.centerY(), arcBounds.width() / 2, paint);
                    // Only when the FAILED color is still the blue default is the line drawn in a
                    // separate fixed color.
                    if (secondaryColor == COLOR_BLUE_ACTIVE) {
                        applyColor(Color.parseColor("#8A96F8"));
                    }
                    // The 8 px corner radius rounds the bend of arcPath; clearing it afterwards
                    // keeps other strokes unaffected.
                    paint.setPathEffect(new CornerPathEffect(8));
                    canvas.drawPath(drawPath, paint);
                    paint.setPathEffect(null);
                }
                break;
            }
            case SUCCESS: {
                // 滚筒转成直线
                if (drawingArc) {
                    // 画滚筒
                    applyColor(arcColor);
                    canvas.drawPath(drawPath, paint);
                } else {
                    applyColor(tertiaryColor);
                    canvas.drawCircle(arcBounds.centerX(), arcBounds.centerY(), arcBounds.width() / 2, paint);
                    if (tertiaryColor == COLOR_ORANGE) {
                        applyColor(Color.parseColor("#FF7E00"));
                    }
                    canvas.drawPath(drawPath, paint);
                    if (showDot) {
                        // 画结束后的圆点
                        paint.setStrokeWidth(strokeWidth * 1.2F);
                        // The dot sits at centerY + 0.55 radius (1.1 × 2r / 4), below the bar's
                        // end at 0.25 radius.
                        canvas.drawPoint(arcBounds.centerX(), arcBounds.centerY() + 1.1F * arcBounds.width() / 4, paint);
                        paint.setStrokeWidth(strokeWidth);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // drawAlpha is kept because applyColor overwrites the paint alpha on every color change.
        drawAlpha = alpha;
        paint.setAlpha(alpha);
    }

    private void applyColor(int c) {
        paint.setColor(c);
        // This scales the color's own alpha by drawAlpha, e.g. 128 at drawAlpha 128 gives 128 ×
        // 128 / 255 = 64.
        paint.setAlpha(Color.alpha(c) * drawAlpha / 255);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }


    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // This acts only on a real visibility change, and startMode skips the restart if bounds
        // are not set.
        boolean changed = super.setVisible(visible, restart);
        if (changed) {
            if (!visible) {
                stop();
            } else {
                startMode(PROGRESS);
            }
        }
        return changed;
    }

    @Override
    public void start() {
        // Setting running first keeps the request alive when bounds are missing; with bounds,
        // startMode clears it again.
        running = true;
        startMode(PROGRESS);
    }

    @Override
    public void stop() {
        running = false;
        // Without an animator nothing is reset, so mode and pendingMode keep their values.
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            resetState();
        }
    }

    @Override
    public boolean isRunning() {
        // This is false after start if bounds are not yet set, and false once a single-pass end
        // animation finishes.
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // 边界改变了以后要重新计算动画曲线用到的参数
        int w = bounds.width();
        int h = bounds.height();
        int cx = w / 2;
        int cy = h / 2;
        // 留出10dp的padding防止圆圈撑出边界，因为线条是有宽度的
        int radius = (Math.min(w, h) - dpToPx(10)) / 2;

        // The rotation is reset while paths are rebuilt, and running is set back so the check
        // below restarts it from a fresh cycle.
        if (isRunning()) {
            stop();
            running = true;
        }

        arcBounds = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // arcPath starts on the ring at (cx − r·cos 20°, cy − r·sin 20°), which is 200 degrees in
        // Canvas angles and equals the FAILED targetAngle. tickPath starts at the top of the ring,
        // −90, which is the SUCCESS target, so the catch-up arc stops where each end path begins.
        arcPath = new Path();
        //region 折线 左上角 角度20
        // 左上的起点
        arcPath.moveTo((float) (arcBounds.centerX() - radius * Math.cos(Math.toRadians(20))), (float) (arcBounds.centerY() - radius * Math.sin(Math.toRadians(20))));
        // 下面的点
        arcPath.lineTo(arcBounds.centerX() - 0.103F * radius, arcBounds.centerY() + 0.347F * radius);
        // 右上的点
        arcPath.lineTo(arcBounds.centerX() + 0.49F * radius, arcBounds.centerY() - 0.347F * radius);
        //endregion

        tickPath = new Path();
        //region 竖线
        // 上端
        tickPath.moveTo(arcBounds.centerX(), arcBounds.centerY() - radius);
        // 下端
        tickPath.lineTo(arcBounds.centerX(), arcBounds.centerY() + radius / 4F);
        //endregion

        boundsSet = true;

        if (running) {
            startMode(PROGRESS);
        }
    }

    private ValueAnimator createRotateAnimator() {
        // The linear 0 to 1 fraction repeats with RESTART so that each cycle reaches
        // onAnimationRepeat; updateArc applies its own easing.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(animatorListener);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateArc(animation.getAnimatedFraction());
                invalidateSelf();
            }
        });
        return animator;
    }

    private ValueAnimator createTailAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setRepeatCount(0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        animator.addListener(animatorListener);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateArc(animation.getAnimatedFraction());
                invalidateSelf();
            }
        });
        return animator;
    }

    /**
     * 开启状态切换
     */
    private void startMode(int mode) {
        // No mode is entered without arcBounds and the paths, and a running flag set by start
        // stays true for onBoundsChange.
        if (!boundsSet) {
            return;
        }
        running = false;
        // This is ignored while the arc rotates, including catch-up, so start or setVisible cannot
        // restart a cycle midway.
        if (drawingArc && mode == PROGRESS) {
            // 如果正在旋转动画，就不进行叠加
            return;
        }
        // The old animator shares animatorListener, so cancelling a started one reports cancel and
        // end with the mode that is in force before the assignment below.
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
        }
        this.mode = mode;
        if (mode == PROGRESS) {
            animator = createRotateAnimator();
            animator.start();
            drawingArc = true;
        } else if (mode == FAILED) {
            drawingArc = false;
            animator = createTailAnimator();
            // pathMeasure must point at arcPath before updateArc first measures it.
            pathMeasure.setPath(arcPath, false);
            animator.start();
        } else if (mode == SUCCESS) {
            drawingArc = false;
            // The dot appears only after the bar animation ends.
            showDot = false;
            animator = createArcAnimator();
            pathMeasure.setPath(tickPath, false);
            animator.start();
        }
    }

    private void resetState() {
        // Paint color and stroke are restored to undo the changes that applyColor and the dot
        // drawing make.
        mode = IDLE;
        pendingMode = IDLE;
        running = false;
        animator = null;
        drawingArc = false;
        showDot = false;
        targetAngle = 200;
        startAngle = -90F;
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * 从当前状态转换到目标状态
     */
    public void transitionTo(int targetMode) {
        // From PROGRESS the mode switches at once and the rotation carries on in catch-up. From
        // FAILED or SUCCESS this call only resets to IDLE. From IDLE, rotation starts with FAILED
        // or SUCCESS queued.
        switch (mode) {
            case PROGRESS: {
                if (targetMode == FAILED) {
                    targetAngle = 200;
                    mode = FAILED;
                } else if (targetMode == SUCCESS) {
                    targetAngle = -90;
                    mode = SUCCESS;
                }
                return;
            }
            case FAILED: {
                stop();
                break;
            }
            case SUCCESS: {
                stop();
                break;
            }
            default: {
                // 首次开启
                if (targetMode == PROGRESS) {
                    startMode(targetMode);
                    return;
                }
                if (targetMode == FAILED) {
                    // FAILED starts its first cycle at 90 and SUCCESS at -90, which are the starts
                    // the catch branches in updateArc test for. pendingMode is assigned before
                    // startMode starts the animator, so it is picked up at the start callback.
                    startAngle = 90F;
                    // 先启动旋转动画，动画开始或重复时再切换到目标状态
                    pendingMode = FAILED;
                    startMode(PROGRESS);
                } else if (targetMode == SUCCESS) {
                    startAngle = -90F;
                    // 先启动旋转动画，动画开始或重复时再切换到目标状态
                    pendingMode = SUCCESS;
                    startMode(PROGRESS);
                }
            }
        }
    }

    public interface StateChangeListener {
        void onStateChanged(int from, int to, boolean animated);
    }

    public void setStateChangeListener(StateChangeListener listener) {
        this.listener = listener;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Any mode other than FAILED and SUCCESS, PROGRESS included, sets the rotation color.
     */
    public void setColorForMode(int mode, int color) {
        if (mode == FAILED) {
            secondaryColor = color;
        } else if (mode == SUCCESS) {
            tertiaryColor = color;
        } else {
            // 其他情况设置旋转时的颜色
            this.color = color;
        }
    }

    /**
     * 将数值大小从dp转换成px
     */
    private int dpToPx(int dp) {
        // This uses the system density and rounds half up, e.g. 10 dp at density 2.75 gives 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5);
    }

    private Animator.AnimatorListener createAnimatorListener() {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (listener != null) {
                    // The mode is reported before the promotion below, so a target queued from
                    // IDLE is reported with PROGRESS.
                    listener.onStateChanged(mode, 1, false);
                }
                if (mode == PROGRESS) {
                    // 如果有待切换的状态，就更新当前状态
                    if (pendingMode == FAILED || pendingMode == SUCCESS) {
                        // Promoting here starts catch-up from the first cycle, and 200 and −90 are
                        // the start angles of arcPath and tickPath.
                        mode = pendingMode;
                        targetAngle = pendingMode == FAILED ? 200 : -90;
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (listener != null) {
                    listener.onStateChanged(mode, 3, false);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // End also follows a cancel, so this also fires when startMode(SUCCESS) cancels
                // the rotation; startMode then clears showDot again.
                if (mode == SUCCESS) {
                    showDot = true;
                    invalidateSelf();
                }
                if (listener != null) {
                    if (drawingArc) {
                        listener.onStateChanged(PROGRESS, 2, false);
                    } else {
                        listener.onStateChanged(mode, 2, mode != PROGRESS);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                if (mode == PROGRESS) {
                    // 如果是rotate，换起始头尾，用阈值判断
                    startAngle = Math.abs(startAngle - 90) < 10 ? -90 : 90;
                    if (pendingMode == FAILED || pendingMode == SUCCESS) {
                        mode = pendingMode;
                        targetAngle = pendingMode == FAILED ? 200 : -90;
                    }
                } else if (mode == FAILED) {
                    // A cycle from −90 is followed by one from 90, from which updateArc can catch
                    // 200. If the start is already pinned, the next cycle continues from arcEnd
                    // without a jump.
                    if (Math.abs(startAngle + 90) < 10) {
                        startAngle = 90F;
                    } else {
                        //收补处理卡住解决逻辑
                        if (Math.abs(arcStart - targetAngle) <= 0.5F) {
                            startAngle = arcEnd;
                        } else {
                            startAngle = -90F;
                        }
                    }
                } else if (mode == SUCCESS) {
                    // This mirrors FAILED, with −90 as both the target and the cycle start.
                    if (Math.abs(startAngle - 90) < 10) {
                        startAngle = -90F;
                    } else {
                        //收补处理卡住解决逻辑
                        if (Math.abs(arcStart - targetAngle) <= 0.5F) {
                            startAngle = arcEnd;
                        } else {
                            startAngle = 90F;
                        }
                    }
                }

                if (listener != null) {
                    listener.onStateChanged(mode, 4, false);
                }
            }
        };
    }

    /**
     * 更新弧线的状态.
     * <p>
     * 根据不同的类型，规划起始和终点的角度，然后用动画运动到那个角度。
     *
     * @param value 0-1, 0代表动画未开始，1代表动画已经结束
     */
    private void updateArc(float value) {
        // Example at fraction 0.5 with startAngle −90: v1 = 0.25 and v2 = 0.75, giving start 45,
        // end 315 and a 270-degree sweep; the leading end makes the arc grow and then shrink.
        float v1 = ACCELERATE_INTERPOLATOR.getInterpolation(value); // 从0-1开始结束加速
        float v2 = DECELERATE_INTERPOLATOR.getInterpolation(value); // 从0-1开始结束减速
        drawPath.reset();
        // Only the pinned catch-up branch blends arcColor; every other frame resets it.
        arcColor = color;
        switch (mode) {
            case PROGRESS:
                arcStart = startAngle + v1 * 540f;
                arcEnd = startAngle + v2 * 540f;
                // 画弧
                drawPath.addArc(arcBounds, arcStart, arcEnd - arcStart);
                break;
            case FAILED: {
                if (!drawingArc) {
                    // path动画
                    float pathLength = pathMeasure.getLength();
                    // The tail moves linearly to 28% of the length while the head decelerates to
                    // the end. Example with length 100 at fraction 0.5: the segment runs from 14
                    // to 75.
                    pathMeasure.getSegment(value * pathLength * 0.28F, v2 * pathLength, drawPath, true);
                } else {
                    // The arc has closed into a ring, so a near-full circle is drawn and the line
                    // animation takes over.
                    if (Math.abs(arcEnd - arcStart - 360f) <= 10f || (arcEnd - arcStart >= 360f)) {
                        // 画弧
                        drawPath.addArc(arcBounds, arcStart, 359.9F);
                        startMode(FAILED);
                    } else {
                        // This tests the previous frame's arcStart, so once pinned at 200 it stays
                        // pinned while the end advances and the color blends by v2. Java's % keeps
                        // the sign, so only non-negative starts match.
                        if (Math.abs(arcStart % 360 - targetAngle) <= 2) {
                            arcStart = targetAngle;
                            arcEnd = startAngle + v2 * 540f;
                            int newColor = (int) new ArgbEvaluator().evaluate(v2, color, secondaryColor);
                            arcColor = newColor;
                            // 画弧
                            drawPath.addArc(arcBounds, arcStart, arcEnd - arcStart);
                            return;
                        }
                        // On cycles from near 90, a frame landing 0 to 10 degrees past 200 is
                        // drawn, then shifted back by the overshoot so the next frame is pinned.
                        // Example: a start of 205 gives startAngle 85.
                        if (Math.abs(startAngle - 90f) <= 10 && (((startAngle + v1 * 540f) % 360) - targetAngle <= 10) && (((startAngle + v1 * 540f) % 360) - targetAngle >= 0)) {
                            arcStart = startAngle + v1 * 540f;
                            arcEnd = startAngle + v2 * 540f;
                            // 画弧
                            drawPath.addArc(arcBounds, arcStart, arcEnd - arcStart);
                            startAngle = startAngle + targetAngle - arcStart;
                            arcEnd = arcEnd + targetAngle - arcStart;
                            arcStart = targetAngle;
                            return;
                        }

                        arcStart = startAngle + v1 * 540f;
                        arcEnd = startAngle + v2 * 540f;
                        // 画弧
                        drawPath.addArc(arcBounds, arcStart, arcEnd - arcStart);
                    }
                }
                break;
            }
            case SUCCESS: {
                if (!drawingArc) {
                    // path动画
                    float pathLength = pathMeasure.getLength();
                    // The bar runs from cy − r to cy + r/4, length 1.25r, so it settles from cy −
                    // 0.625r to cy + 0.25r.
                    pathMeasure.getSegment(value * pathLength * 0.3F, v2 * pathLength, drawPath, true);
                } else {
                    if (Math.abs(arcEnd - arcStart - 360f) <= 10f || (arcEnd - arcStart >= 360f)) {
                        // 画弧
                        drawPath.addArc(arcBounds, arcStart, 359.9F);
                        startMode(SUCCESS);
                    } else {
                        // Because % keeps the sign, 270 does not match; −90 or −450 does.
                        if (Math.abs(arcStart % 360 - targetAngle) <= 2) {
                            arcStart = targetAngle;
                            arcEnd = startAngle + v2 * 540f;
                            int newColor = (int) new ArgbEvaluator().evaluate(v2, color, tertiaryColor);
                            arcColor = newColor;
                            // 画弧
                            drawPath.addArc(arcBounds, arcStart, arcEnd - arcStart);
                            return;
                        }
                        // With startAngle near −90, the window from −90 to −80 matches only in the
                        // first ten degrees of a cycle.
                        if (Math.abs(startAngle + 90f) <= 10 && (((startAngle + v1 * 540f) % 360) - targetAngle <= 10) && (((startAngle + v1 * 540f) % 360) - targetAngle >= 0)) {
                            arcStart = startAngle + v1 * 540f;
                            arcEnd = startAngle + v2 * 540f;
                            // 画弧
                            drawPath.addArc(arcBounds, arcStart, arcEnd - arcStart);
                            startAngle = startAngle + targetAngle - arcStart;
                            arcEnd = arcEnd + targetAngle - arcStart;
                            arcStart = targetAngle;
                            return;
                        }

                        arcStart = startAngle + v1 * 540f;
                        arcEnd = startAngle + v2 * 540f;
                        // 画弧
                        drawPath.addArc(arcBounds, arcStart, arcEnd - arcStart);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private ValueAnimator createArcAnimator() {
        // This works like createTailAnimator but draws the SUCCESS bar, and its end sets showDot.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setRepeatCount(0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        animator.addListener(animatorListener);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateArc(animation.getAnimatedFraction());
                invalidateSelf();
            }
        });
        return animator;
    }

    /**
     * With default factors, acceleration follows x² and deceleration follows 1 − (1 − x)².
     */
    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
}
