/*
 * Shows a bitmap scaled to fit and centred, with a CropHighLightView child of the same size on
 * top, and cuts out the part under the crop frame. setImageBitmap stores the bitmap, sizes
 * imageRect and the child's frame to it and requests layout. The next onLayout runs fitImageToView
 * once, which builds the matrix and maps imageRect and the frame in place into view coordinates.
 * getCropImage reverses that mapping with imageRect's origin and scale to get bitmap pixels.
 */
package org.velreren.basecore.widget.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import org.velreren.android.corejar.debug.DebugLog;

/*
    自定义裁剪图片类
 */

public class CropImageView extends ViewGroup {
    private static final String TAG = "CropImageView";

    private Context context;
    private CropHighLightView highLightView;
    private Matrix matrix;
    private RectF imageRect;
    /**
     * Same object as the child's frame, so touch edits made there are seen here.
     */
    private RectF cropRect; // 由高亮视图的裁剪框映射得到
    private float scale = 1.0f;
    private boolean fitted = false; // 已适配Bitmap true：即使再次onLayout，依然无需重新适配Bitmap
    private Paint paint;

    private Bitmap bitmap;

    private void init(Context context) {
        this.context = context;
        this.matrix = new Matrix();
        paint = new Paint();
        // A ViewGroup skips onDraw unless told otherwise, and the bitmap is drawn there.
        setWillNotDraw(false);
        // add cropView
        this.highLightView = new CropHighLightView(this.context);
        this.addView(this.highLightView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    // 裁剪图片
    public Bitmap getCropImage() {
        // Before the first fit there is no frame, so the whole bitmap is returned.
        if (cropRect == null){
            return bitmap;
        }
        // 将裁剪框相对图片显示区域的坐标按缩放比例换算回原图坐标
        int cImageLeft = (int) ((cropRect.left - imageRect.left) / scale);
        int cImageTop = (int) ((cropRect.top - imageRect.top) / scale);

        int cropRectWidth = (int) (cropRect.width() / scale);
        int cropRectHeight = (int) (cropRect.height() / scale);

        // Sizes are forced to at least 1 px because createBitmap rejects zero width or height.
        return Bitmap.createBitmap(this.bitmap, cImageLeft, cImageTop, cropRectWidth > 0? cropRectWidth : 1, cropRectHeight > 0? cropRectHeight : 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A recycled bitmap cannot be drawn, so drawing stops here.
        if (this.bitmap == null || this.bitmap.isRecycled() || this.matrix == null)
            return;
        // 矩阵绘制图片
        canvas.drawBitmap(bitmap, matrix, paint);
        DebugLog.d(TAG, "onDraw");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        this.fitImageToView();

        // 布局裁剪高亮视图
        this.highLightView.layout(l, t, l + this.highLightView.getMeasuredWidth(), t + this.highLightView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The child gets the same specs so it covers the same area as this view.
        this.highLightView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // Passing the same bitmap again does nothing, so the fit and the frame are kept.
        if (this.bitmap != bitmap) {
            this.bitmap = bitmap;
            // 图片原始区域
            imageRect = new RectF(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
            this.highLightView.setCropSize(this.bitmap.getWidth(), this.bitmap.getHeight());
            // Cleared so the next layout fits the new bitmap.
            this.fitted = false;
            requestLayout();
        }
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * <p> 适配图片显示到视图中 </p>
     * 缩放图片，绘制到视图中部
     */
    private void fitImageToView() {
        // 没有图片或已适配图片时直接退出图片适配流程
        if (this.bitmap == null  || this.fitted) {
            // mapRect edits the rects in place, so fitting twice would scale them twice.
            return;
        }

        // 原始图片宽高，单位 px
        int sourceWidth = this.bitmap.getWidth();
        int sourceHeight = this.bitmap.getHeight();

        // 视图宽高，单位 px
        int targetWidth = getWidth();
        int targetHeight = getHeight();

        // 取宽、高缩放比例中较小者
        float scaleY = targetHeight * 1.0f / sourceHeight;
        float scaleX= targetWidth * 1.0f / sourceWidth;
        // Example: a 1080 x 1920 view and a 2160 x 1440 bitmap give scaleX 0.5 and scaleY about
        // 1.33, so scale is 0.5 and the image is drawn 1080 x 720 with deltaY (1920 - 720) / 2 =
        // 600.
        this.scale = Math.min(scaleX, scaleY);

        // 图片绘制居中，左上角坐标
        float deltaX = (targetWidth - sourceWidth * this.scale) / 2.0f;
        float deltaY = (targetHeight - sourceHeight * this.scale) / 2.0f;
        deltaX = Math.max(deltaX, 0f);
        deltaY = Math.max(deltaY, 0f);

        DebugLog.e(TAG, "viewWidth = ", targetWidth, ",viewHeight = ", targetHeight, ",imageWidth = ", sourceWidth, ",imageHeight = ", sourceHeight);

        // 缩放图片映射矩阵，并映射到原来的矩形
        this.matrix.reset();
        this.matrix.postScale(this.scale, this.scale);
        this.matrix.postTranslate(deltaX, deltaY);
        this.matrix.mapRect(this.imageRect);
        this.fitted = true;

        // 映射裁剪框大小
        if (this.highLightView != null){
            // Maps the child's frame in place from bitmap pixels to view coordinates, so it starts
            // over the whole shown image; the mapped imageRect becomes its dim area and drag
            // limit.
            this.cropRect = this.highLightView.getCropRect();
            if (this.cropRect != null){
                this.matrix.mapRect(this.cropRect);
                this.highLightView.setImageRect(this.imageRect);
            }
        }

        DebugLog.e(TAG, "scale = ", this.scale, ",deltaX = ", deltaX, ",deltaY = ", deltaY, "imageRect = ", this.cropRect);
    }
}
