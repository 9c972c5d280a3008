/*
 * Checks that LimitedLinearLayout's maxWidth and maxHeight attributes, here 120px and 80px, bound
 * its measured size. They hold even when a 500 by 500 child and an 800 px AT_MOST limit leave room
 * for more. A layout built without them measures to its child's 500 px width.
 */
package org.teldetix.video.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.velreren.widget.R;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A layout capped by its maxWidth/maxHeight attributes: it never measures larger, however much room it is given. */
@RunWith(RobolectricTestRunner.class)
public class LimitedLinearLayoutTest {

    @Test
    public void maxAttributesCapTheMeasuredSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LimitedLinearLayout box = new LimitedLinearLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxWidth, "120px")
                .addAttribute(R.attr.maxHeight, "80px").build());
        View child = new View(activity);
        box.addView(child, new LinearLayout.LayoutParams(500, 500));
        // AT_MOST 800 exceeds both the child and the caps, so a measured 120 by 80 can only come
        // from the attributes.
        box.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        assertEquals(120, box.getMeasuredWidth());
        assertEquals(80, box.getMeasuredHeight());

        // without the attributes nothing is capped
        LimitedLinearLayout free = new LimitedLinearLayout(activity, Robolectric.buildAttributeSet().build());
        free.addView(new View(activity), new LinearLayout.LayoutParams(500, 500));
        free.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        // Uncapped, the width follows the 500 px child, which fits within 800.
        assertEquals(500, free.getMeasuredWidth());
    }
}
