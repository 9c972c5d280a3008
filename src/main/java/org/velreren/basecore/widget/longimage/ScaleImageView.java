/*
 * An ImageView that draws its bitmap through a matrix, so a scale factor can be applied directly.
 * setScale post-multiplies the held matrix, so repeated calls compound. Setting a new bitmap or
 * resource swaps in a fresh identity matrix, so the next setScale starts from no scaling.
 */
package org.velreren.basecore.widget.longimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 长图显示ImageView
 */
public class ScaleImageView extends ImageView {

    private Matrix matrix;

    public ScaleImageView(Context context) {
        super(context);
        initMatrix();
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMatrix();
    }

    private void initMatrix() {
        setScaleType(ScaleType.MATRIX);
        matrix = new Matrix();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        initMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        initMatrix();
    }

    public void setScale(float scale) {
        matrix.postScale(scale, scale);
        setImageMatrix(matrix);
    }
}
