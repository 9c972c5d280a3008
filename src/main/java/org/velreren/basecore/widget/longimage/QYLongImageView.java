/*
 * Shows a very tall image as a vertical stack of strips, each no more than 4000 pixels high. A
 * bitmap or file path is handed to a background DivisionThread. That thread compresses the bitmap
 * to JPEG and cuts it into strips with a BitmapRegionDecoder. The strips are then posted through a
 * weak-reference Handler to the main thread. There each strip becomes a ScaleImageView, scaled to
 * the screen width minus optional padding. The volatile divisionThread field marks the newest
 * request. A thread that is no longer that field discards its strips instead of posting them.
 */
package org.velreren.basecore.widget.longimage;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.velreren.basecore.imageloader.ImageLoaderLog;
import com.velreren.baselib.utils.display.DensityUtils;
import org.velreren.basecore.widget.draweeview.R;
import org.velreren.basecore.widget.error.ErrorReporter;

/**
 * 长图显示控件
 */
public class QYLongImageView extends RelativeLayout {

    private final static int MSG_WHAT_ADD_BITMAP = 10086;

    private boolean needPadding = true;

    private static class LongImageHandler extends WeakRefHandler<QYLongImageView> {

        private LongImageHandler(QYLongImageView object) {
            super(object);
        }

        @Override
        public void onMessage(QYLongImageView object, Message msg) {
            if (msg.what == MSG_WHAT_ADD_BITMAP) {
                // Each strip is scaled so its width fills the screen width minus 20dp of padding,
                // or minus 0 when needPadding is false. For example, a 1000px-wide strip on a
                // 1080px screen with 60px of padding gets scale 1.02, so a 4000px strip becomes
                // 4080px tall.
                ArrayList<Bitmap> bitmaps = (ArrayList<Bitmap>) msg.obj;
                if (bitmaps == null) {
                    return;
                }
                try {
                    object.container.removeAllViews();
                    for (int i=0; i<bitmaps.size(); i++) {
                        ScaleImageView imageView = new ScaleImageView(object.getContext());
                        float bitmapWidth = bitmaps.get(i).getWidth();
                        int padding = object.needPadding ? DensityUtils.dpToPx(object.getContext(), 20.0f): 0;
                        float scale = (displayMetrics.widthPixels - padding) / bitmapWidth;
                        int height =(int)(bitmaps.get(i).getHeight() * scale);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                height);
                        imageView.setScale(scale);
                        imageView.setLayoutParams(params);
                        imageView.setImageBitmap(bitmaps.get(i));
                        object.container.addView(imageView);
                    }
                } catch (OutOfMemoryError error) {
                    // If memory runs out while building views, every view is removed and each
                    // strip is recycled. The container is left empty rather than half-filled.
                    object.container.removeAllViews();
                    // bitmap recycle
                    for (Bitmap bitmap : bitmaps) {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                }

            }
        }
    }

    private LinearLayout container;
    private ImageView placeholder;
    private volatile DivisionThread divisionThread;
    /**
     * These are the system display metrics, read once per process. Strip widths follow the whole
     * screen, not this view's own width.
     */
    private static DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
    private Handler handler = new LongImageHandler(this);

    public QYLongImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The bitmap is recycled by divideBitmap once division starts, so the caller must not use it
     * again.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            placeholder.setVisibility(GONE);
            startDivision(bitmap);
        }
    }

    public void setImage(String local) {
        // The placeholder stays visible only for an empty path. A path that fails to decode gives
        // a null bitmap, which divideBitmap ignores, so nothing is shown.
        placeholder.setVisibility(TextUtils.isEmpty(local) ? VISIBLE : GONE);
        loadLocalImage(local);
    }

    public void setNeedPadding(boolean needPadding) {
        this.needPadding = needPadding;
    }

    public void setPlaceHolder(Drawable placeHolder) {
        placeholder.setBackgroundDrawable(placeHolder);
        placeholder.setVisibility(VISIBLE);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.long_image, this);
        container = (LinearLayout) findViewById(R.id.iv_container);
        placeholder = (ImageView) findViewById(R.id.iv_placeholder);
    }

    private class DivisionThread extends Thread {

        private Bitmap bitmap;

        public void setBitmap2(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            super.run();
            divideBitmap(bitmap);
        }
    }

    /**
     * 分割bitmap
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private void divideBitmap(Bitmap bitmap) {
        // This early return happens before the try block, so an empty or null bitmap is not
        // recycled.
        if (bitmap == null || bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0) {
            return;
        }
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        int bitmapHeight = bitmap.getHeight();
        // The strip count is the height divided by 4000, rounded up. For a height of 9000 that
        // gives 9000/4000 = 2, plus 1 for the 1000 remainder, so 3 strips.
        int cop = bitmapHeight % 4000 > 0 ? bitmapHeight / 4000 + 1 : bitmapHeight / 4000;
        ByteArrayOutputStream os = null;
        ByteArrayInputStream stream = null;
        try {
            os = new ByteArrayOutputStream();
            // The bitmap is re-encoded as JPEG at quality 100 because BitmapRegionDecoder reads
            // from an encoded stream, not from a Bitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            stream = new ByteArrayInputStream(os.toByteArray());
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(stream, false);
            for (int i=0; i<cop; i++) {
                // The last strip ends at the real height. For a height of 9000 the strips are
                // 0–4000, 4000–8000 and 8000–9000.
                Rect rect = i + 1 == cop ? new Rect(0, i * 4000, bitmap.getWidth(), bitmapHeight) : new Rect(0, i * 4000, bitmap.getWidth(), (i + 1) * 4000);
                Bitmap temp = decoder.decodeRegion(rect, null);
                bitmaps.add(temp);
            }
            decoder.recycle();
            // A newer setBitmap or setImage call has replaced divisionThread, so this result is
            // stale. Its strips are freed instead of being shown.
            if (Thread.currentThread() != divisionThread) {
                for (Bitmap strip : bitmaps) {
                    if (strip != null) {
                        strip.recycle();
                    }
                }
                return;
            }
            handler.obtainMessage(MSG_WHAT_ADD_BITMAP, bitmaps).sendToTarget();
        } catch (IOException e) {
            ImageLoaderLog.error("QYLongImageView", "divisionBitmap catch " + e.getMessage());
            ErrorReporter.getInstance().reportError(e);
        } finally {
            // The source bitmap is recycled whether division succeeded or failed. Its data now
            // lives on only in the strips.
            bitmap.recycle();
            try {
                if(stream != null){
                    stream.close();
                }
                if(os != null){
                    os.close();
                }
            } catch (IOException e) {
                ImageLoaderLog.error("QYLongImageView", "divisionBitmap catch " + e.getMessage());
                ErrorReporter.getInstance().reportError(e);
            }
        }
    }

    private void startDivision(Bitmap bitmap) {
        // divisionThread is cleared before the new thread exists. If construction fails with
        // OutOfMemoryError, any running thread then also finds itself stale.
        divisionThread = null;
        try {
            divisionThread = new DivisionThread();
            divisionThread.setBitmap2(bitmap);
            divisionThread.start();
        } catch (OutOfMemoryError e) {
            ImageLoaderLog.error("QYLongImageView", "loadLocalImage catch " + e.getMessage());
        }
    }

    private void loadLocalImage(String localPath) {
        divisionThread = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(localPath);
            divisionThread = new DivisionThread();
            divisionThread.setBitmap2(bitmap);
            divisionThread.start();
        } catch (OutOfMemoryError e) {
            ImageLoaderLog.error("QYLongImageView", "loadLocalImage catch " + e.getMessage());
        }
    }
}
