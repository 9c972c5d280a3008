/*
 * Draws the crop overlay for an image: a half-transparent dark layer over the image area except
 * inside the crop frame, a grid inside the frame and L-shaped marks at its four corners, and lets
 * the user reshape the frame by touch. setCropSize must supply cropRect and setImageRect must
 * supply the dim area and drag bounds before touch handling, and onDraw skips drawing while
 * cropRect is null. ACTION_DOWN picks a gesture from where the finger lands, and a second finger
 * switches to pinch scaling. Each ACTION_MOVE passes a delta to adjustCropRect, which edits
 * cropRect in place under bound and minimum-size checks and then redraws. touchMode carries the
 * chosen gesture between events and is cleared on ACTION_UP or ACTION_CANCEL.
 */
package org.velreren.basecore.widget.cropview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * 裁剪框高亮及高亮区域外蒙层
 */

public class CropHighLightView extends View {
    private static final String TAG = "CropHighLightView";

    // canMoveEdge 的移动方向：左/上边、右/下边
    private static final int EDGE_START = 1;
    private static final int EDGE_END = 2;

    /**
     * While true, onTouchEvent returns false at once, so the view takes no part in the gesture.
     */
    private boolean touchLocked = false;
    /**
     * Cells per side; drawGrid draws gridCount + 1 lines each way, the outer ones included.
     */
    private int gridCount = 3;
    /**
     * gridLineWidth, touchTolerance, minCropWidth and minCropHeight are replaced in init by
     * dp-based pixel values, so these initial numbers do not last past construction.
     */
    private int gridLineWidth = 1;
    private int touchTolerance = 30; // 触摸容忍范围
    private float pinchThreshold; // 双指缩放阈值（根据密度设置）
    private float minCropWidth = 80;  // 最小裁剪宽度
    private float minCropHeight = 80; // 最小裁剪高度
    private Paint gridPaint, cornerPaint, dimPaint;
    private RectF imageRect; // 图片显示区域（绘制蒙层）
    private RectF cropRect;  // 裁剪框
    private int cornerLength; // 裁剪框角标长度
    private int cornerThickness; // 裁剪框角标宽度
    private Path clipPath;
    /**
     * setImageRect assigns the same object to both imageRect and imageBounds.
     */
    private RectF imageBounds; // 用来限定裁剪框拖动范围
    /**
     * Rebuilt from cropRect on every onDraw.
     */
    private RectF clipRect;// 内缩后的裁剪框，用于挖空蒙层和绘制网格

    // 触摸
    private int touchMode = 0;         // 当前手势类型（见TouchMode）
    /**
     * Updated after each single-finger move, so each delta is measured from the previous event,
     * not from the down point.
     */
    private float lastTouchX, lastTouchY; // 保存上次单指触摸坐标
    /**
     * Only replaced once the spread changes by at least pinchThreshold, so slow pinches still add
     * up.
     */
    private float lastPinchDistance = 0f; // 双指触摸时保存两指间距

    /**
     * 手指触摸状态类型 <p>
     * touchMode 中 0x1f00 位标识当前手势的操作类型
     */
    private interface TouchMode {
        /**
         * SCALE and every edge or corner value share the 0x1000 bit, so gestures are told apart by
         * comparing the whole masked value with ==, not by testing single bits.
         */
        int MOVE = 0x100;         // 平移裁剪框
        int SCALE = 0x1000;       // 双指缩放裁剪框
        int LEFT_EDGE = 0x1100;   // 裁剪框左边
        int RIGHT_EDGE = 0x1200;  // 裁剪框右边
        int TOP_EDGE = 0x1300;    // 裁剪框上边
        int BOTTOM_EDGE = 0x1400; // 裁剪框下边
        int TOP_LEFT = 0x1500;    // 裁剪框左上角
        int BOTTOM_LEFT = 0x1600; // 裁剪框左下角
        int TOP_RIGHT = 0x1700;   // 裁剪框右上角
        int BOTTOM_RIGHT = 0x1800;// 裁剪框右下角
    }

    /**
     * Called by every constructor; builds the paints and converts the dp sizes with the system
     * display density.
     */
    private void init() {
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true); // 消除锯齿
        gridPaint.setColor(Color.parseColor("#ffffff"));
        gridPaint.setStyle(Paint.Style.FILL);

        cornerPaint = new Paint();
        cornerPaint.setAntiAlias(true); // 消除锯齿
        cornerPaint.setColor(Color.parseColor("#0bbe06"));
        cornerPaint.setStyle(Paint.Style.FILL);

        dimPaint = new Paint();
        // Alpha 125 of 255 gives a half-transparent black layer.
        dimPaint.setARGB(125, 0, 0, 0);
        clipPath = new Path();

        clipRect = new RectF();

        pinchThreshold = dpToPx(2);
        touchTolerance = dpToPx(15);
        minCropWidth = dpToPx(40);
        minCropHeight = dpToPx(40);
        gridLineWidth = dpToPx(1);
        cornerLength = dpToPx(20);
        cornerThickness = dpToPx(2);

        // Canvas.clipPath, used in onDraw, is not supported under hardware acceleration before API
        // 18, so older devices draw this view in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    // 绘制网格
    private void drawGrid(Canvas canvas){
        // 静态计算垂直水平分割线单元格
        float left = clipRect.left, right = clipRect.right;
        float top = clipRect.top, bottom = clipRect.bottom;
        // Example: a 300 px wide clipRect with gridCount 3 gives a step of 100, so vertical lines
        // start at left, left + 100, left + 200 and left + 300.
        float verticalPartitionStep = (right - left) / gridCount;
        float horizontalPartitionStep = (bottom - top) / gridCount;
        for (int i = 0; i <= gridCount; i++) {
            float verticalX = left + i * verticalPartitionStep, verticalRightX = verticalX + gridLineWidth;
            float horizontalY = top + i * horizontalPartitionStep, horizontalBottomY = horizontalY + gridLineWidth;
            // Each line reaches gridLineWidth right of or below its start, so the last one is
            // pulled back by that width to stay inside clipRect instead of spilling past right or
            // bottom.
            if (i == gridCount){
                verticalX -= gridLineWidth;
                verticalRightX -= gridLineWidth;
                horizontalY -= gridLineWidth;
                horizontalBottomY -= gridLineWidth;
            }
            // 绘制垂直分割线
            canvas.drawRect(verticalX, top, verticalRightX, bottom, gridPaint);
            // 绘制水平分割线
            canvas.drawRect(left, horizontalY, right, horizontalBottomY, gridPaint);
        }
    }

    /**
     * Each mark is two overlapping rectangles forming an L, cornerLength long and cornerThickness
     * thick, drawn on cropRect itself, so they sit over the band between cropRect and the inset
     * clipRect that the dim layer covers.
     */
    private void drawCorners(Canvas canvas) {
        // 绘制角标（左上、右上、左下、右下）
        float left = cropRect.left, right = cropRect.right;
        float top = cropRect.top, bottom = cropRect.bottom;
        // 左上角
        canvas.drawRect(left, top, left + cornerLength, top + cornerThickness, cornerPaint);
        canvas.drawRect(left, top, left + cornerThickness, top + cornerLength, cornerPaint);
        // 右上角
        canvas.drawRect(right - cornerLength, top, right, top + cornerThickness, cornerPaint);
        canvas.drawRect(right - cornerThickness, top, right, top + cornerLength, cornerPaint);
        // 左下角
        canvas.drawRect(left, bottom - cornerThickness, left + cornerLength, bottom, cornerPaint);
        canvas.drawRect(left, bottom - cornerLength, left + cornerThickness, bottom, cornerPaint);
        // 右下角
        canvas.drawRect(right - cornerLength, bottom - cornerThickness, right, bottom, cornerPaint);
        canvas.drawRect(right - cornerThickness, bottom - cornerLength, right, bottom, cornerPaint);
    }

    /**
     * Draws in three layers: the dim layer with a hole, then the grid, then the corner marks.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (clipPath == null || cropRect == null)
            return;

        // Re-derived on each draw so the hole and grid follow any change to cropRect made by touch
        // or by CropImageView.
        clipRect.set(cropRect);
        clipRect.inset(cornerThickness, cornerThickness);

        // 挖掉裁剪区域，显示底层图片
        canvas.save();
        clipPath.reset();
        clipPath.addRect(clipRect, Path.Direction.CW); // 创建矩形路径
        // DIFFERENCE removes clipRect from the clip, so the dim rectangle below paints all of
        // imageRect except the frame.
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);  // 挖去矩形区域
        canvas.drawRect(imageRect, dimPaint); // 在挖洞的画布上绘制蒙层
        // Restoring drops the hole from the clip, so the grid and corners are drawn unclipped.
        canvas.restore(); // 恢复画布状态

        // 绘制网格
        this.drawGrid(canvas);
        // 绘制裁剪框四角
        this.drawCorners(canvas);
    }

    /**
     * Returns the straight-line distance between the first two pointers, or 0 when only one is
     * down.
     */
    private float getPinchDistance(MotionEvent event){
        if (event.getPointerCount() > 1){
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            return (float)Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
        }
        return 0f;
    }

    /**
     * Returning true for handled events keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchLocked){
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 判断触摸区域位置
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // Gesture bits are ORed into touchMode here; they were cleared when the previous
                // gesture ended.
                determineTouchMode(lastTouchX, lastTouchY);
                DebugLog.e(TAG, "mode = ", " = ", touchMode);
                DebugLog.e(TAG, "ACTION_DOWN id", " = ", event.getPointerId(event.getActionIndex()));
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                DebugLog.e(TAG, "ACTION_POINTER_DOWN id", " = ", event.getPointerId(event.getActionIndex()));
                // 双指缩放裁剪框
                lastPinchDistance = this.getPinchDistance(event);
                // A second finger turns any drag into a pinch: the gesture bits become SCALE and
                // the spread of the first two pointers becomes the base distance.
                touchMode = touchMode & (~0x1f00); // 清除已有拖拽标识
                touchMode |= TouchMode.SCALE;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                DebugLog.e(TAG, "ACTION_POINTER_UP id", " = ", event.getPointerId(event.getActionIndex()),
                        "count = ", event.getPointerCount());
                lastPinchDistance = this.getPinchDistance(event);
                // getPointerCount still counts the finger being lifted, so 2 means one finger
                // stays: the gesture falls back to MOVE and the last point is reset to that finger
                // so the next delta does not jump.
                if (event.getPointerCount() == 2){
                    touchMode = touchMode & (~0x1f00); // 清除已有拖拽标识
                    touchMode |= TouchMode.MOVE;
                    // 以剩下的手指继续拖动
                    int index = event.getActionIndex() == 0 ? 1 : 0;
                    lastTouchX = event.getX(index);
                    lastTouchY = event.getY(index);
                }else{
                    // 以剩余两指间距作为缩放基准
                    int firstIndex = event.getActionIndex() == 0 ? 1 : 0;
                    int secondIndex = event.getActionIndex() == 0 || event.getActionIndex() == 1 ? 2 : 1;
                    float dx = event.getX(firstIndex) - event.getX(secondIndex);
                    float dy = event.getY(firstIndex) - event.getY(secondIndex);
                    // 距离
                    lastPinchDistance = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // One finger: the gesture chosen at ACTION_DOWN, or MOVE after a pinch, gets the
                // delta since the last event.
                if (event.getPointerCount() == 1) { // 手势在按下时已确定
                    // 距离上次移动的点做位移
                    final float dx = event.getX() - lastTouchX;
                    final float dy = event.getY() - lastTouchY;
                    // 调整裁剪框大小或位置
                    adjustCropRect(dx, dy);
                    // 更新上次触摸点坐标
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                } else if (event.getPointerCount() > 1) {
                    float distance = this.getPinchDistance(event);
                    // Positive when the fingers close, which shrinks the frame, and negative when
                    // they spread, which grows it. Example: base 200, now 190 gives diff 10.
                    float diff = lastPinchDistance - distance;
                    // Small changes are ignored and the base is kept, so slow movement builds up
                    // until it passes the threshold.
                    if (Math.abs(diff) < pinchThreshold){
                        break;
                    }
                    adjustCropRect(diff, diff);
                    lastPinchDistance = distance;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the gesture bits lets the next ACTION_DOWN set a fresh gesture by OR.
                touchMode = touchMode & (~0x1f00); // 清除已有拖拽标识
                DebugLog.e(TAG, "ACTION_UP id", " = ", event.getPointerId(event.getActionIndex()));
                // 拖动完成，解除拖动状态
                lastPinchDistance = 0f;
                break;
            default:
                DebugLog.e(TAG, "ACTION", " = ", event.getAction());
                break;
        }

        return true;
    }

    /**
     * Returns the live frame object; CropImageView maps it in place and reads it when cropping.
     */
    public RectF getCropRect(){
        return cropRect;
    }

    // 根据触摸坐标判断手势类型：四边、四角或平移
    private void determineTouchMode(float x, float y) {
        // 获取裁剪框边界坐标
        float left = cropRect.left, right = cropRect.right;
        // Tests run left, right, top, bottom in that order, so corners win over plain edges, and
        // when the frame is narrower than twice the tolerance the left side wins over the right.
        float top = cropRect.top, bottom = cropRect.bottom;
        if (this.isNearEdge(x, left)) {
            // 触摸到左边
            if (this.isNearEdge(y, top))
                touchMode = touchMode | TouchMode.TOP_LEFT;
            else if (this.isNearEdge(y, bottom))
                touchMode = touchMode | TouchMode.BOTTOM_LEFT;
            else if (top < y && y < bottom) {
                touchMode = touchMode | TouchMode.LEFT_EDGE;
            } else {
                // Near the left line but beyond the tolerance above top or below bottom counts as
                // dragging the whole frame.
                touchMode = touchMode | TouchMode.MOVE;
            }
        }else if (this.isNearEdge(x, right)) {
            // 触摸到右边
            if (this.isNearEdge(y, top))
                touchMode = touchMode | TouchMode.TOP_RIGHT;
            else if (this.isNearEdge(y, bottom))
                touchMode = touchMode | TouchMode.BOTTOM_RIGHT;
            else if (top < y && y < bottom) {
                touchMode = touchMode | TouchMode.RIGHT_EDGE;
            } else {
                touchMode = touchMode | TouchMode.MOVE;
            }
        }else if (this.isNearEdge(y, top))
        {
            if (left < x && x < right) {
                touchMode = touchMode | TouchMode.TOP_EDGE;
            } else {
                touchMode = touchMode | TouchMode.MOVE;
            }
        }else if (this.isNearEdge(y, bottom)) {
            if (left < x && x < right) {
                touchMode = touchMode | TouchMode.BOTTOM_EDGE;
            } else {
                touchMode = touchMode | TouchMode.MOVE;
            }
        } else {
            // Any other touch, inside or outside the frame, moves the whole frame.
            touchMode = touchMode | TouchMode.MOVE;
        }
    }

    // 判断触摸点是否在边的附近
    private boolean isNearEdge(float p, float edge) {
        // Inclusive band of touchTolerance on each side; at density 2 the tolerance is 30 px, so
        // an edge at 100 accepts 70 to 130.
        return edge - touchTolerance <= p && p <= edge + touchTolerance;
    }

    // 根据拖拽手势类型移动或缩放裁剪框
    private void adjustCropRect(float dx, float dy) {
        // Only bits 0x1f00 select the gesture; a value matching no case leaves cropRect as it is
        // and just redraws.
        int gestureType = this.touchMode & 0x1f00; // 拖拽类型
        switch (gestureType) {
            case TouchMode.MOVE:
                // 平移并限定范围在画幅内
                float ox = (cropRect.left + dx < imageBounds.left || cropRect.right + dx > imageBounds.right)? 0: dx;
                float oy = (cropRect.top + dy < imageBounds.top || cropRect.bottom + dy > imageBounds.bottom)? 0: dy;
                cropRect.offset(ox, oy);
                break;
            case TouchMode.SCALE:
                // 以中心缩放并限定最小尺寸
                dx = dx * 2.0f;
                dy = dy * 2.0f;
                // If the new size would reach the minimum, the step is cut so the size lands on
                // it. Example: width 100, min 80, diff 30 gives dx 60; 100 - 60 is 40, so dx
                // becomes 20 and insetting 10 per side leaves 80.
                if (cropRect.width() - dx <= minCropWidth)
                    dx = cropRect.width() - minCropWidth;
                if (cropRect.height() - dy <= minCropHeight)
                    dy = cropRect.height() - minCropHeight;
                cropRect.inset(dx / 2, dy/2);
                // 限定在图片区域内
                cropRect.intersect(imageBounds);
                break;
            case TouchMode.LEFT_EDGE:
                // An edge moves only when canMoveEdge allows the whole step; otherwise it stays
                // put for this event.
                if (canMoveEdge(dx, cropRect.left, imageBounds.left, cropRect.right, minCropWidth, EDGE_START))
                    cropRect.left += dx;
                break;
            case TouchMode.RIGHT_EDGE:
                if (canMoveEdge(dx, cropRect.right, imageBounds.right, cropRect.left, minCropWidth, EDGE_END))
                    cropRect.right += dx;
                break;
            case TouchMode.TOP_EDGE:
                if (canMoveEdge(dy, cropRect.top, imageBounds.top, cropRect.bottom, minCropHeight, EDGE_START))
                    cropRect.top += dy;
                break;
            case TouchMode.BOTTOM_EDGE:
                if (canMoveEdge(dy, cropRect.bottom, imageBounds.bottom, cropRect.top, minCropHeight, EDGE_END))
                    cropRect.bottom += dy;
                break;
            case TouchMode.TOP_LEFT:
                // Corners check each axis on its own, so one side can follow the finger while the
                // other is blocked.
                if (canMoveEdge(dx, cropRect.left, imageBounds.left, cropRect.right, minCropWidth, EDGE_START))
                    cropRect.left += dx;
                if (canMoveEdge(dy, cropRect.top, imageBounds.top, cropRect.bottom, minCropHeight, EDGE_START))
                    cropRect.top += dy;
                break;
            case TouchMode.TOP_RIGHT:
                if (canMoveEdge(dx, cropRect.right, imageBounds.right, cropRect.left, minCropWidth, EDGE_END))
                    cropRect.right += dx;
                if (canMoveEdge(dy, cropRect.top, imageBounds.top, cropRect.bottom, minCropHeight, EDGE_START))
                    cropRect.top += dy;
                break;
            case TouchMode.BOTTOM_LEFT:
                if (canMoveEdge(dx, cropRect.left, imageBounds.left, cropRect.right, minCropWidth, EDGE_START))
                    cropRect.left += dx;
                if (canMoveEdge(dy, cropRect.bottom, imageBounds.bottom, cropRect.top, minCropHeight, EDGE_END))
                    cropRect.bottom += dy;
                break;
            case TouchMode.BOTTOM_RIGHT:
                if (canMoveEdge(dx, cropRect.right, imageBounds.right, cropRect.left, minCropWidth, EDGE_END))
                    cropRect.right += dx;
                if (canMoveEdge(dy, cropRect.bottom, imageBounds.bottom, cropRect.top, minCropHeight, EDGE_END))
                    cropRect.bottom += dy;
                break;

        }
        // Redraws after every call, even when nothing moved.
        invalidate();
    }

    /**
     * <p>判断裁剪框四边或四角能否跟随手指移动（用来判断移动后是否正确） </p>
     * @param delta move distance
     * @param pos point position
     * @param boundaryPos target boundary position
     * @param oppositePos opposite target boundary position
     * @param minWH min tailorable width/height
     * @param direction EDGE_START for left/top, EDGE_END for right/bottom
     * @return return true if the position will be right
     */
    private boolean canMoveEdge(float delta, float pos, float boundaryPos, float oppositePos, float minWH, int direction){
        // For a start edge the new position must not pass the boundary and must leave at least
        // minWH before the opposite edge; an end edge mirrors this. Example: left 100, delta -20,
        // bound 50, right 300, min 80 gives 80 >= 50 and 160 <= 300, so true. Any other direction
        // value gives false.
        boolean result = false;
        switch (direction) {
            case EDGE_START:
                result = pos + delta >= boundaryPos && pos + delta + minWH <= oppositePos;
                break;
            case EDGE_END:
                result = pos + delta <= boundaryPos && pos + delta - minWH >= oppositePos;
                break;
            default:
                break;
        }
        return result;
    }

    // 设置图片显示区域
    public void setImageRect(RectF rect) {
        // The caller's RectF is kept as both the dim area and the drag limits, so later changes
        // the caller makes to it show up here.
        this.imageRect = rect;
        this.imageBounds = rect;
    }

    public void setCropSize(float width, float height) {
        // Placed at the origin in bitmap pixels; CropImageView maps it into view coordinates after
        // layout.
        this.cropRect = new RectF(0, 0, width, height);
    }

    public CropHighLightView(Context context) {
        super(context);
        init();
    }

    public CropHighLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropHighLightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Rounds to the nearest pixel. Example: 15 dp at density 1.5 gives 22.5 + 0.5, which becomes
     * 23 px.
     */
    private int dpToPx(int dp){
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
