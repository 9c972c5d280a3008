/*
 * Draws its own background as a rounded rectangle with a triangular arrow on one edge, filled with
 * a solid colour or a two-colour linear gradient, plus an optional low-alpha gradient overlay
 * inside maskRect. Construction reads attributes, builds the fill paint and an arrow path whose
 * tip sits at the origin, and adds the arrow height to the padding on the arrow's side so children
 * stay clear of it. onMeasure and onSizeChanged record the view size in viewWidth and viewHeight.
 * onSizeChanged also snaps the arrow to an edge end when it would fall within arrowHeight of a
 * corner. Each draw builds a matrix that rotates and moves the arrow to the computed edge offset
 * and, as a side effect, sets bubbleRect, which the fill step then paints.
 */
package org.velreren.basecore.widget.bubble;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.velreren.baselib.utils.display.DensityUtils;

import org.velreren.widget.R;

public class BubbleLinearLayout extends LinearLayout {

    /**
     * Thickness in pixels of the band the arrow occupies; it insets bubbleRect and is added to
     * padding on the arrow's side.
     */
    private int arrowHeight;

    /**
     * Together with arrowOrientation, selects the triangle shape; 1 matches neither inner nor
     * outer for any orientation, so it gives the symmetric triangle.
     */
    private int arrowStyle = 1;

    /**
     *  0 (default): Arrow is on the top of bubble.
     *  1          : Arrow is on the left of bubble.
     *  2          : Arrow is on the right of bubble.
     *  3          : Arrow is on the bottom of bubble.
     */
    private int arrowOrientation = 0;

    /**
     * Gravity bits giving the end of the edge that arrowOffset is measured from; only the
     * component along the arrow's edge is read.
     */
    private int gravity = Gravity.CENTER;

    /**
     * Pixel distance of the arrow tip from the end chosen by gravity, or from the edge centre for
     * centre gravity.
     */
    private float arrowOffset = 0;

    // 0: left to right, otherwise top to bottom
    private int gradientOrientation = 0;

    //The start color for the gradient
    private int startColor = 0xFF435570;

    //The end color for the gradient
    private int endColor = 0xFF435570;

    //The stroke width set on the fill paint
    private float strokeWidth = 2f;

    //Paint used to fill the bubble
    private Paint fillPaint = null;

    /**
     * Draws the gradient overlay in drawMask; built in createShadowPaint.
     */
    private Paint maskPaint = null;

    //The transformed arrow path that gets drawn
    private final Path fillPath = new Path();

    //The path describing the arrow shape
    private final Path arrowPath = new Path();

    //Indicates whether to fill the area between the arrow and the bubble. The default is false.
    private boolean fillGapByArrowHeight = false;

    //The rectangle that represents the bubble
    private RectF bubbleRect;

    /**
     * Last size recorded by onMeasure or onSizeChanged; onDraw uses it to place the arrow and size
     * bubbleRect.
     */
    private float viewWidth, viewHeight;

    /**
     * CLEAR erases pixels under the drawn shape; SRC_ATOP keeps existing alpha and paints only
     * over pixels already drawn.
     */
    private PorterDuffXfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private PorterDuffXfermode srcAtopXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

    /**
     * Boxed flag read by drawMask through its getter.
     */
    private Boolean enableDrawMask = true;

    /**
     * The overlay gradient runs from (0, -shadowOffset) to (shadowWidth, shadowHeight) in view
     * coordinates.
     */
    private int shadowWidth = DensityUtils.dpToPx(getContext(), 60f);
    private int shadowHeight = DensityUtils.dpToPx(getContext(), 50f);

    private int shadowOffset = DensityUtils.dpToPx(getContext(), 10f);

    /**
     * Overlay area anchored at the top-left corner: twice shadowWidth wide and 90 dp high.
     */
    private Rect maskRect = new Rect(0, 0, shadowWidth * 2, DensityUtils.dpToPx(getContext(), 90f));

    public BubbleLinearLayout(Context context) {
        this(context, null);
    }

    public BubbleLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Radius in pixels for both corners axes of bubbleRect.
     */
    private int cornerRadius;
    /**
     * Floors applied in onMeasure, but only on an axis whose measure mode is AT_MOST.
     */
    private int minWidth;
    private int minHeight;
    /**
     * Lower bound applied to each side of the caller's padding in readAttributes.
     */
    private int minPadding;
    /**
     * Padding as requested by the caller, without the arrow height; applyPadding adds the arrow
     * height to one side before passing the values to LinearLayout.
     */
    private int paddingLeft, paddingRight, paddingTop, paddingBottom;


    /**
     * Adding 0.5 makes the later int cast round to nearest, e.g. 7.5 dp at density 2 gives 15.5
     * and then 15, and 4 dp at density 1.5 gives 6.5 and then 6.
     */
    public static float dipToPx(Context ctx, float dip) {
        return dip * ctx.getResources().getDisplayMetrics().density + 0.5f;
    }

    /**
     * Captures the padding set through XML before applyPadding replaces it, and sets the pixel
     * defaults that attributes fall back to.
     */
    private void initDefaults(Context ctx) {
        paddingTop = this.getPaddingTop();
        paddingBottom = this.getPaddingBottom();
        paddingLeft = this.getPaddingLeft();
        paddingRight = this.getPaddingRight();
        arrowHeight = (int) dipToPx(ctx, 7.5f);
        cornerRadius = (int) dipToPx(ctx, 4f);
        minWidth = (int) dipToPx(ctx, 50f);
        minHeight = (int) dipToPx(ctx, 35f);
        minPadding = (int) dipToPx(ctx, 4f);
    }

    public BubbleLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Runs first so each attribute lookup below falls back to these density-scaled defaults.
        initDefaults(context);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleLinearLayout);
            // When attrs is null none of this block runs, so the field initialisers and
            // initDefaults values stay in effect.
            arrowStyle = a.getInt(R.styleable.BubbleLinearLayout_bll_arrow_style, 1);
            arrowHeight = a.getDimensionPixelSize(R.styleable.BubbleLinearLayout_bll_arrow_height, arrowHeight);
            arrowOrientation = a.getInt(R.styleable.BubbleLinearLayout_bll_arrow_orientation, 0);
            gravity = a.getInt(R.styleable.BubbleLinearLayout_bll_gravity, Gravity.CENTER);
            arrowOffset = a.getDimensionPixelSize(R.styleable.BubbleLinearLayout_bll_arrow_offset, 0);
            cornerRadius = a.getDimensionPixelSize(R.styleable.BubbleLinearLayout_bll_corner_radius, cornerRadius);
            startColor = a.getColor(R.styleable.BubbleLinearLayout_bll_start_color, startColor);
            endColor = a.getColor(R.styleable.BubbleLinearLayout_bll_end_color, endColor);
            fillGapByArrowHeight = a.getBoolean(R.styleable.BubbleLinearLayout_bll_fill_gap, false);
            a.recycle();
        }

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeCap(Paint.Cap.BUTT);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);

        // Rounds the arrow path's sharp corners by a 2 dp radius.
        CornerPathEffect pathEffect = new CornerPathEffect(DensityUtils.dpToPx(context, 2f));
        fillPaint.setPathEffect(pathEffect);
        // Before measurement the size is zero, so a two-colour gradient is not built here;
        // onSizeChanged builds it once the size is known.
        updateShader();
        createShadowPaint();

        // Gives the view its own offscreen software layer, so the CLEAR and SRC_ATOP modes in
        // drawBubble and drawMask act on this view's pixels and not on what lies beneath it.
        setLayerType(View.LAYER_TYPE_SOFTWARE, fillPaint);
        buildArrowPath();

        setBackgroundColor(Color.TRANSPARENT);
        setClipChildren(false);

        // Each side gets at least minPadding, e.g. XML padding 0 with minPadding 4 becomes 4
        // before the arrow height is added.
        paddingTop = Math.max(minPadding, paddingTop);
        paddingBottom = Math.max(minPadding, paddingBottom);
        paddingLeft = Math.max(minPadding, paddingLeft);
        paddingRight = Math.max(minPadding, paddingRight);

        applyPadding();
    }

    private void updateShader() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Equal colours need no gradient, so the shader is dropped and a plain colour is used.
        if (startColor == endColor) {
            fillPaint.setShader(null);
            fillPaint.setColor(startColor);
        } else if (width > 0 && height > 0) {
            // Orientation 0 runs left to right along the mid-height line; any other value runs top
            // to bottom along the mid-width line, spanning the whole view.
            LinearGradient gradient = gradientOrientation == 0 ?
                    new LinearGradient(0, (float) (height / 2), width, (float) (height / 2), startColor, endColor, Shader.TileMode.CLAMP) :
                    new LinearGradient((float) (width / 2), 0, (float) (width / 2), height, startColor, endColor, Shader.TileMode.CLAMP);
            fillPaint.setShader(gradient);
        }
    }

    private void createShadowPaint() {
        // Mask gradient
        LinearGradient gradient = new LinearGradient(0, -shadowOffset, shadowWidth,
                shadowHeight, 0xFF00E038, 0x00384359, Shader.TileMode.CLAMP);
        maskPaint = new Paint();
        // Paint alpha 15 of 255 scales the shader output, so the overlay is faint.
        maskPaint.setAlpha(15);
        maskPaint.setShader(gradient);
    }

    private int getGapWidth() {
        // Extra length added on the arrow's axis in onMeasure when the fill-gap option is on.
        return fillGapByArrowHeight ? arrowHeight : 0;
    }

    /**
     * Builds the triangle with its tip at (0,0) and its body along +x; buildArrowMatrix later
     * rotates and moves it. The body reaches 20 px past arrowHeight, so it overlaps bubbleRect and
     * joins the rectangle without a seam.
     */
    private void buildArrowPath() {
        arrowPath.reset();

        if (isArrowStyleOuter()) {
            // Right-angled triangle rising to negative y; e.g. arrowHeight 15 gives dimensionX 35
            // and dimensionY 35*5/3 = 58.
            int dimensionX = arrowHeight + 20;
            int dimensionY = dimensionX * 5 / 3;

            arrowPath.moveTo(0, 0);
            arrowPath.lineTo(dimensionX, -dimensionY);
            arrowPath.lineTo(dimensionX, 0);

        } else if (isArrowStyleInner()) {
            // Mirror image of the outer shape, extending to positive y.
            int dimensionX = arrowHeight + 20;
            int dimensionY = dimensionX * 5 / 3;

            arrowPath.moveTo(0, 0);
            arrowPath.lineTo(dimensionX, dimensionY);
            arrowPath.lineTo(dimensionX, 0);

        } else {
            // Isosceles triangle centred on the x axis; arrowHeight 15 gives dimensionX 35 and
            // half-base 35*6/7 = 30.
            int dimensionX = arrowHeight + 20;
            int dimensionY = dimensionX * 6 / 7;
            arrowPath.moveTo(1, 0);
            arrowPath.lineTo(dimensionX, -dimensionY);
            arrowPath.lineTo(dimensionX, dimensionY);
        }

        arrowPath.close();
    }

    public int getArrowHeight() {
        return arrowHeight;
    }

    public int getArrowOrientation() {
        return arrowOrientation;
    }

    /**
     * @return 箭头沿气泡边缘的位置
     */
    public float getBubbleOffset() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Starts at the horizontal centre; this value is returned as is when the orientation is
        // neither vertical nor horizontal.
        float offset = width / 2f;
        if (isVerticalArrow()) {
            // Gravity.CENTER masked to the horizontal bits yields CENTER_HORIZONTAL, so the
            // default gravity takes the first branch.
            int arrowGravityH = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (arrowGravityH == Gravity.CENTER_HORIZONTAL) {
                offset += arrowOffset;
            } else if (arrowGravityH == Gravity.LEFT) {
                offset = Math.max(0, arrowOffset);
            } else if (arrowGravityH == Gravity.RIGHT) {
                // Measured from the right end, e.g. width 200 and arrowOffset 30 give 170.
                offset = Math.min(width, width - arrowOffset);
            }

        } else if (isHorizontalArrow()) {
            int arrowGravityV = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            if (arrowGravityV == Gravity.CENTER_VERTICAL) {
                offset = height / 2f + arrowOffset;
            } else if (arrowGravityV == Gravity.TOP) {
                offset = Math.max(0, arrowOffset);
            } else if (arrowGravityV == Gravity.BOTTOM) {
                offset = Math.min(height, height - arrowOffset);
            } else {
                // Any other vertical gravity falls back to the vertical centre.
                offset = height / 2f;
            }
        }
        return offset;
    }

    // arrow on the top or bottom edge
    private boolean isVerticalArrow() {
        return arrowOrientation == 0 ||
                arrowOrientation == 3;
    }

    // arrow on the left or right edge
    private boolean isHorizontalArrow() {
        return arrowOrientation == 1 ||
                arrowOrientation == 2;
    }

    private boolean isArrowStyleInner() {
        switch (arrowOrientation) {
            case 0:
                return arrowStyle == 2 || arrowStyle == 4;
            case 1:
                return arrowStyle == 4 || arrowStyle == 2;
            case 2:
                return arrowStyle == 3 || arrowStyle == 0;
            case 3:
                return arrowStyle == 0 || arrowStyle == 3;
            default:
                return false;
        }
    }

    private boolean isArrowStyleOuter() {
        switch (arrowOrientation) {
            case 0:
                return arrowStyle == 0 || arrowStyle == 3;
            case 1:
                return arrowStyle == 3 || arrowStyle == 0;
            case 2:
                return arrowStyle == 4 || arrowStyle == 2;
            case 3:
                return arrowStyle == 2 || arrowStyle == 4;
            default:
                return false;
        }
    }

    public Boolean getEnableDrawMask() {
        return enableDrawMask;
    }

    public Rect getMaskRect() {
        return maskRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Builds the matrix first because that call also sets bubbleRect, which drawBubble paints;
        // the overlay is then drawn on top.
        drawBubble(canvas, buildArrowMatrix(viewWidth, viewHeight));
        drawMask(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        int desiredWidth;
        int desiredHeight;

        // For left or right arrows the gap is added to the width, otherwise to the height.
        if (arrowOrientation == 2 || arrowOrientation == 1) {
            desiredWidth = Math.max(measuredWidth, minWidth) + getGapWidth();
            desiredHeight = Math.max(measuredHeight, minHeight);
        } else {
            desiredWidth = Math.max(measuredWidth, minWidth);
            desiredHeight = Math.max(measuredHeight, minHeight) + getGapWidth();
        }

        // Only wrap-style AT_MOST axes are changed; for EXACTLY or UNSPECIFIED the size from
        // LinearLayout stands, so minWidth, minHeight and the gap are ignored there.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(desiredWidth, desiredHeight);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(desiredWidth, measuredHeight);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(measuredWidth, desiredHeight);
        }

        // Reads back the final size, whichever branch above ran.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // If the tip would land within arrowHeight of an edge end, the arrow is moved to that end
        // with offset 0, and the style is switched so the right-angled triangle extends back into
        // the bubble and not past the corner.
        float offset = getBubbleOffset();
        // E.g. top arrow, width 200, arrowHeight 15, LEFT gravity with offset 10: 10 <= 15, so
        // style 0 and position LEFT 0 are set.
        if (offset <= arrowHeight) {
            setArrowStyle(isVerticalArrow() ? 0 : 2);

            if (isVerticalArrow()) {
                setArrowPosition(Gravity.LEFT, 0);
            } else {
                setArrowPosition(Gravity.TOP, 0);
            }
        } else if (offset >= (isVerticalArrow() ? w : h) - arrowHeight) {
            setArrowStyle(isVerticalArrow() ? 2 : 0);

            if (isVerticalArrow()) {
                setArrowPosition(Gravity.RIGHT, 0);
            } else {
                setArrowPosition(Gravity.BOTTOM, 0);
            }
        }

        // Rebuilds the gradient for the new size.
        updateShader();

        viewWidth = w;
        viewHeight = h;
    }

    public void setArrowHeight(int arrowHeight) {
        // Only stores the value; the arrow path and padding keep the old height until
        // buildArrowPath and applyPadding next run, e.g. through setArrowOrientation.
        this.arrowHeight = arrowHeight;
    }

    public void setArrowOrientation(int arrowOrientation) {
        this.arrowOrientation = arrowOrientation;
        // A new orientation changes which triangle shape applies and which side receives the arrow
        // padding.
        buildArrowPath();
        applyPadding();
    }

    public void setArrowStyle(int arrowStyle) {
        // The path is rebuilt only when the style actually changes.
        if (arrowStyle != this.arrowStyle) {
            this.arrowStyle = arrowStyle;
            buildArrowPath();
        }
    }

    public void setEnableDrawMask(Boolean enableDrawMask) {
        this.enableDrawMask = enableDrawMask;
    }

    public void setFillGapByArrowHeight(boolean fillGapByArrowHeight) {
        // Read at the next measure pass.
        this.fillGapByArrowHeight = fillGapByArrowHeight;
    }

    public void setMaskRect(Rect maskRect) {
        this.maskRect = maskRect;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Stores the caller's values so the arrow height can be added on top; applyPadding calls
        // super.setPadding directly, so this override is not entered again.
        paddingLeft = left;
        paddingRight = right;
        paddingTop = top;
        paddingBottom = bottom;
        applyPadding();
    }

    // Adds the arrow height to the padding on the arrow's side
    private void applyPadding() {
        // E.g. top arrow with paddingTop 4 and arrowHeight 15 gives LinearLayout a top padding of
        // 19, so children start below the arrow band.
        switch (arrowOrientation) {
            case 1:
                super.setPadding(paddingLeft + arrowHeight, paddingTop, paddingRight, paddingBottom);
                break;
            case 2:
                super.setPadding(paddingLeft, paddingTop, paddingRight + arrowHeight, paddingBottom);
                break;
            case 0:
                super.setPadding(paddingLeft, paddingTop + arrowHeight, paddingRight, paddingBottom);
                break;
            case 3:
                super.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + arrowHeight);
                break;
            default:
                super.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                break;
        }
    }

    public void setPaintColor(int color) {
        // Equal start and end colours make updateShader use a plain colour.
        setGradientColors(color, color);
    }

    public void setGradientColors(int startColor, int endColor) {
        // Always gives a left-to-right gradient.
        setGradient(startColor, endColor, 0);
    }

    private void setGradient(int start, int end, int orientation) {
        this.startColor = start;
        this.endColor = end;
        this.gradientOrientation = orientation;
        updateShader();
    }

    public void setArrowPosition(int arrowOrigin, float offset) {
        // Only stores the values; getBubbleOffset recomputes the tip position from them on every
        // draw.
        this.gravity = arrowOrigin;
        this.arrowOffset = offset;
    }

    /**
     * The parameters shadow the fields and become the translation of the tip; the fields
     * this.viewWidth and this.viewHeight size bubbleRect. The rectangle leaves an arrowHeight band
     * on the arrow's side.
     */
    private Matrix buildArrowMatrix(float viewWidth, float viewHeight) {
        float arrowOffset = getBubbleOffset();
        Matrix arrowMatrix = new Matrix();
        switch (arrowOrientation) {
            // Rotating 180 degrees points the body left; the tip is moved to the right edge (full
            // view width) at y = min(offset, height).
            case 2:
                viewHeight = Math.min(arrowOffset, viewHeight);
                arrowMatrix.postRotate(180);
                bubbleRect = new RectF(0, 0, this.viewWidth - arrowHeight, this.viewHeight);
                break;

            // No rotation: the tip sits on the left edge at y = min(offset, height), with the body
            // pointing right.
            case 1:
                viewWidth = 0;
                viewHeight = Math.min(arrowOffset, viewHeight);
                bubbleRect = new RectF(arrowHeight, 0, this.viewWidth, this.viewHeight);
                break;

            // Rotating 270 degrees points the body up; the tip sits on the bottom edge (full view
            // height) at x = min(offset, width).
            case 3:
                viewWidth = Math.min(arrowOffset, viewWidth);
                arrowMatrix.postRotate(270);
                bubbleRect = new RectF(0, 0, this.viewWidth, this.viewHeight - arrowHeight);
                break;

            // Rotating 90 degrees points the body down into the view; e.g. width 200, height 100,
            // offset 100, arrowHeight 15 puts the tip at (100, 0) and gives bubbleRect (0, 15,
            // 200, 100).
            case 0:
                viewWidth = Math.min(arrowOffset, viewWidth);
                viewHeight = 0;
                arrowMatrix.postRotate(90);
                bubbleRect = new RectF(0, arrowHeight, this.viewWidth, this.viewHeight);
                break;

            // The tip stays at the origin and bubbleRect keeps its previous value.
            default:
                viewWidth = 0;
                viewHeight = 0;
                break;
        }

        // postTranslate applies after the rotation, so the tip, at the origin, lands exactly at
        // the translated point.
        arrowMatrix.postTranslate(viewWidth, viewHeight);
        return arrowMatrix;
    }

    private void drawBubble(Canvas canvas, Matrix arrowMatrix) {
        if (canvas == null) {
            return;
        }

        // Reuses the path object without keeping the previous frame's arrow.
        fillPath.rewind();
        fillPath.addPath(arrowPath, arrowMatrix);

        canvas.save();
        canvas.drawPath(fillPath, fillPaint);

        // Erases the part of the arrow that overlaps the rectangle, so translucent colours are not
        // blended twice there when the rectangle is drawn.
        fillPaint.setXfermode(clearXfermode);
        canvas.drawRoundRect(bubbleRect, cornerRadius, cornerRadius, fillPaint);

        // canvas.restore does not reset the paint, so the mode is cleared by hand before the
        // normal fill.
        fillPaint.setXfermode(null);
        canvas.restore();

        // Draws the rectangle in normal mode, completing the arrow-plus-rectangle shape.
        canvas.drawRoundRect(bubbleRect, cornerRadius, cornerRadius, fillPaint);
    }

    private void drawMask(Canvas canvas) {
        if (canvas == null || !this.getEnableDrawMask()) {
            return;
        }
        canvas.save();
        // SRC_ATOP confines the overlay to pixels the bubble already covers, so nothing is painted
        // outside its shape inside maskRect.
        maskPaint.setXfermode(srcAtopXfermode);
        canvas.drawRect(maskRect.left, maskRect.top, maskRect.right, maskRect.bottom, maskPaint);
        canvas.restore();
    }
}
