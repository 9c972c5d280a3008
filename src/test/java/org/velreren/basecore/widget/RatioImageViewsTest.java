package org.velreren.basecore.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.basecore.imageloader.ImageLoaderConfig;
import org.velreren.basecore.imageloader.ImageLoaderManager;
import org.velreren.widget.R;

/** The picture views that keep a ratio from their layout attribute: height from width (ratio), width from height (wh_ratio). */
@RunWith(RobolectricTestRunner.class)
public class RatioImageViewsTest {

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    @Test
    public void ratioAttributesSizeTheOtherSide() {
        // Fresco set up as the app's start does (PassportBootstrap), which drawee views need
        ImageLoaderManager.init(new ImageLoaderConfig.Builder(RuntimeEnvironment.getApplication()).setFrescoEnabled(true).build());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        KeepRatioImageView banner = new KeepRatioImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ratio, "0.5625").build());
        banner.measure(exactly(1080), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(1080, banner.getMeasuredWidth());
        assertEquals(607, banner.getMeasuredHeight());

        KeepHeightRatioImageView card = new KeepHeightRatioImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.wh_ratio, "1.5").build());
        card.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), exactly(200));
        assertEquals(300, card.getMeasuredWidth());
        assertEquals(200, card.getMeasuredHeight());

        // a ratio set later takes over from the attribute
        card.setRatio(0.5f);
        card.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), exactly(200));
        assertEquals(100, card.getMeasuredWidth());
    }
}
