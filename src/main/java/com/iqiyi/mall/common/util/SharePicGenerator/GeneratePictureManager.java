package com.iqiyi.mall.common.util.SharePicGenerator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.IOException;

/**
 * Draws a GenerateModel's view into a bitmap at the screen's width and the view's own height, saves
 * it when the model has a save path, and reports the bitmap or the failure to the listener.
 */
public class GeneratePictureManager {

    public interface OnGenerateListener {
        /** e is null on success; bitmap is null on failure. */
        void onGenerateFinished(Exception e, Bitmap bitmap);
    }

    private static final GeneratePictureManager INSTANCE = new GeneratePictureManager();

    public static GeneratePictureManager getInstance() {
        return INSTANCE;
    }

    public void generate(GenerateModel model, OnGenerateListener listener) {
        try {
            model.startPrepare(listener);
        } catch (Exception e) {
            listener.onGenerateFinished(e, null);
        }
    }

    void draw(GenerateModel model, OnGenerateListener listener) {
        View view = model.getView();
        if (view == null) {
            listener.onGenerateFinished(new IllegalStateException("no view to draw"), null);
            return;
        }
        int width = model.mContext.getResources().getDisplayMetrics().widthPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (model.getSavePath() != null && !BitmapUtil.saveImage(bitmap, model.getSavePath())) {
            listener.onGenerateFinished(new IOException("cannot save " + model.getSavePath()), null);
            return;
        }
        listener.onGenerateFinished(null, bitmap);
    }
}
