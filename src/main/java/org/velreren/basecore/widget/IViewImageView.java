package org.velreren.basecore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.imageloader.ImageLoaderManager;

/**
 * Image view of the pull-to-refresh headers: loads its image through ImageLoaderManager and keeps
 * its height at heightRatio times its width once a ratio is set.
 */
public class IViewImageView extends ImageView {
    private float heightRatio;

    public IViewImageView(Context context) {
        super(context);
    }

    public IViewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(Context context, String url, AbstractImageLoader.LoadCallback callback) {
        ImageLoaderManager.loadUrl(context, url, callback);
    }

    public void setHeightRatio(float heightRatio) {
        if (Math.abs(this.heightRatio - heightRatio) > 0.000001f) {
            this.heightRatio = heightRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, (int) (width * heightRatio));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
