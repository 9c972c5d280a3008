/*
 * Covers QYLongImageView and CropImageView under Robolectric. A shadow BitmapRegionDecoder records
 * every decoded rectangle in a shared list, so the long-image tests can assert how a tall picture,
 * given as a bitmap or as a PNG file, is cut into strips. Those tests poll the main looper because
 * the strips arrive from another thread. The crop tests measure and lay the view out at 400 by 400
 * by hand, then read getCropImage before and after layout, after a drag on the box, and after a
 * second picture replaces the first.
 */
package org.velreren.basecore.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapRegionDecoder;
import org.velreren.basecore.widget.cropview.CropImageView;
import org.velreren.basecore.widget.draweeview.R;
import org.velreren.basecore.widget.longimage.QYLongImageView;
import org.velreren.basecore.widget.longimage.ScaleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The long-image view shows a tall picture as strips of at most 4000 px; the crop view cuts what its box holds. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageViewsTest.RecordingRegionDecoder.class)
public class ImageViewsTest {
    /**
     * Static so the shadow can reach it, and synchronized because decodeRegion runs on the
     * strip-cutting thread while the test thread reads. It outlives each test, so each long-image
     * test clears it first.
     */
    static final List<Rect> decodedRegions = Collections.synchronizedList(new ArrayList<>());

    /** The host's region decoder as a phone has it (no options: the default config), noting each region asked for. */
    @Implements(BitmapRegionDecoder.class)
    public static class RecordingRegionDecoder extends ShadowBitmapRegionDecoder {
        @Implementation
        @Override
        protected Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) {
            // A copy, so later changes the caller makes to its Rect cannot alter the record.
            decodedRegions.add(new Rect(rect));
            // Null options are replaced by a fresh Options, so the decode gets the default config.
            return super.decodeRegion(rect, options == null ? new BitmapFactory.Options() : options);
        }
    }

    @Test
    public void longImageIsShownAsStripsFittedToTheScreen() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        decodedRegions.clear();
        QYLongImageView view = new QYLongImageView(context, null);
        view.setNeedPadding(false);
        // At 4000 px per strip, a 9000 px tall picture splits as 4000 + 4000 + 1000, hence three
        // strips.
        view.setBitmap(Bitmap.createBitmap(100, 9000, Bitmap.Config.ARGB_8888));
        LinearLayout strips = view.findViewById(R.id.iv_container);
        // the strips are cut on a thread of their own and handed to the view's looper
        for (int i = 0; i < 600 && strips.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(3, strips.getChildCount());
        // cut from the picture's encoded form: 4000 px strips, the last one to the bottom edge
        assertEquals(Arrays.asList(new Rect(0, 0, 100, 4000), new Rect(0, 4000, 100, 8000), new Rect(0, 8000, 100, 9000)),
                decodedRegions);
        assertEquals(View.GONE, view.findViewById(R.id.iv_placeholder).getVisibility());
        // Strips are fitted to the screen width: scale is screen width over the picture's 100 px,
        // and each strip's height is its pixel height times scale, truncated. For example, on a
        // 320 px wide screen the scale is 3.2, so the first strip is 12800 px tall and the last is
        // 3200.
        float scale = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels / 100f;
        assertEquals((int) (4000 * scale), strips.getChildAt(0).getLayoutParams().height);
        assertEquals((int) (1000 * scale), strips.getChildAt(2).getLayoutParams().height);
        // The last strip, 1000 px tall, is a ScaleImageView.
        assertEquals(ScaleImageView.class, strips.getChildAt(2).getClass());
    }

    @Test
    public void aLongPictureFileOnDiskIsShownAsStrips() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        decodedRegions.clear();
        java.io.File file = java.io.File.createTempFile("long", ".png");
        file.deleteOnExit();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // A 50 by 5000 picture splits as 4000 + 1000, hence two strips.
            Bitmap.createBitmap(50, 5000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        QYLongImageView view = new QYLongImageView(context, null);
        // Loading from a path: the recorded regions show the strips are decoded from the file
        // rather than from a whole decoded bitmap.
        view.setImage(file.getPath());
        LinearLayout strips = view.findViewById(R.id.iv_container);
        for (int i = 0; i < 600 && strips.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, strips.getChildCount());
        assertEquals(Arrays.asList(new Rect(0, 0, 50, 4000), new Rect(0, 4000, 50, 5000)), decodedRegions);
        assertEquals(View.GONE, view.findViewById(R.id.iv_placeholder).getVisibility());
    }

    @Test
    public void cropViewShowsThePictureItIsGiven() {
        Context context = ApplicationProvider.getApplicationContext();
        FrameLayout screen = new FrameLayout(context);
        CropImageView crop = new CropImageView(context, null);
        screen.addView(crop, new FrameLayout.LayoutParams(400, 400));
        // A 200 by 100 picture, tagged through its shadow so the drawn output can be traced back
        // to it.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        shadowOf(picture).setDescription("the picture to crop");
        crop.setImageBitmap(picture);
        screen.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 400, 400);

        Bitmap shown = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // Drawing the whole screen into a 400 by 400 bitmap gathers into its description what each
        // view drew.
        screen.draw(new Canvas(shown));
        // legacy graphics paint no pixels: what a bitmap shows is in its description
        assertTrue(shadowOf(shown).getDescription().contains("the picture to crop"));
    }

    @Test
    public void cropBoxDraggedInFromTheLeftCutsThatPartOff() {
        Context context = ApplicationProvider.getApplicationContext();
        CropImageView crop = new CropImageView(context, null);
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        crop.setImageBitmap(picture);
        // before the view is laid out the whole picture is the crop
        assertSame(picture, crop.getCropImage());

        // Fitting 200 by 100 into 400 by 400 scales by min(400 / 200, 400 / 100) = 2, giving 400
        // by 200 on screen.
        crop.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        crop.layout(0, 0, 400, 400);
        Bitmap whole = crop.getCropImage();
        // After layout, with the box untouched, the crop is the full 200 by 100 picture.
        assertEquals(200, whole.getWidth());
        assertEquals(100, whole.getHeight());

        // the picture is shown twice as large, centred: its left edge is at x 0, from y 100 to 300
        View box = crop.getChildAt(0);
        // A touch at x 2 grabs the box's left edge. Two moves then drag it to x 102, 100 view px,
        // which at scale 2 is 50 picture px, so the crop becomes 200 - 50 = 150 wide and stays 100
        // tall.
        long t = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 200, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, 52, 200, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 32, MotionEvent.ACTION_MOVE, 102, 200, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 48, MotionEvent.ACTION_UP, 102, 200, 0));
        Bitmap cut = crop.getCropImage();
        assertEquals(150, cut.getWidth());
        assertEquals(100, cut.getHeight());
    }

    /** A second picture given after the first was shown: the box is fitted to it, and the crop is all of it. */
    @Test
    public void aSecondPictureIsFittedAndCroppedWhole() {
        Context context = ApplicationProvider.getApplicationContext();
        CropImageView crop = new CropImageView(context, null);
        crop.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        crop.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        crop.layout(0, 0, 400, 400);

        // A portrait picture replacing the landscape one; after the new layout, the crop is the
        // whole new picture rather than a box kept from the first.
        crop.setImageBitmap(Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888));
        // the next frame lays the view out again
        crop.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        crop.layout(0, 0, 400, 400);
        Bitmap whole = crop.getCropImage();
        assertEquals(100, whole.getWidth());
        assertEquals(300, whole.getHeight());
    }
}
