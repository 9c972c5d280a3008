/*
 * Checks BubblePopup and its content layout BubbleLinearLayout under Robolectric. The first test
 * lays out an anchor, shows a bubble against it and advances the looper clock past the dismiss
 * delay. The second builds the layout from attributes and checks that the arrow height is added to
 * the padding on the arrow's side. The third measures the layout with an open width.
 */
package org.velreren.basecore.widget.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.velreren.widget.R;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A text bubble shows above its anchor with the message, and goes away after its delay. */
@RunWith(RobolectricTestRunner.class)
public class BubblePopupTest {

    @Test
    public void showsTheMessageAtTheAnchorThenDismissesItself() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        TextView anchor = new TextView(activity);
        anchor.setText("anchor");
        root.addView(anchor, new FrameLayout.LayoutParams(200, 80));
        activity.setContentView(root);
        // Idled so the anchor is laid out before the bubble is placed against it.
        shadowOf(Looper.getMainLooper()).idle();

        BubblePopup bubble = new BubblePopup.Builder(activity)
                .setMessage(android.R.string.ok)
                .setStyle(0)
                .create();
        bubble.setDismissDelay(3000L);
        // The third argument comes back below as the content's arrow orientation; the delay set
        // just before governs the automatic dismiss.
        bubble.showAt(anchor, Gravity.TOP, 3, 0F);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(bubble.isShowing());
        BubbleLinearLayout content = (BubbleLinearLayout) bubble.getContentView();
        assertEquals(3, content.getArrowOrientation());
        assertEquals(activity.getString(android.R.string.ok), ((TextView) content.getChildAt(0)).getText().toString());

        // 5000 ms of looper time passes the 3000 ms delay, so the posted dismiss has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertFalse(bubble.isShowing());
    }

    @Test
    public void layoutAttributesPutTheArrowSpaceOnItsSide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // arrow at the bottom (3), 10 px high: the bottom padding holds it on top of the 4dp floor
        BubbleLinearLayout bubble = new BubbleLinearLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bll_arrow_orientation, "3")
                .addAttribute(R.attr.bll_arrow_height, "10px").build());
        // The attributes reach the getters unchanged: orientation 3 and a 10 px arrow.
        assertEquals(3, bubble.getArrowOrientation());
        assertEquals(10, bubble.getArrowHeight());
        // At the default mdpi density the 4dp floor is 4 px: 4 + 10 = 14 on the bottom, while the
        // top keeps 4.
        assertEquals(14, bubble.getPaddingBottom());
        assertEquals(4, bubble.getPaddingTop());

        // turning the arrow to the left moves that space to the left side
        bubble.setArrowOrientation(1);
        // Orientation 1 moves the extra 10 px to the left side (14), and the bottom falls back to
        // the 4 px floor.
        assertEquals(14, bubble.getPaddingLeft());
        assertEquals(4, bubble.getPaddingBottom());
    }

    @Test
    public void bubbleInAHorizontalScrollKeepsItsContentWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BubbleLinearLayout bubble = new BubbleLinearLayout(activity);
        bubble.addView(new View(activity), new FrameLayout.LayoutParams(120, 40));
        // a horizontal scroll leaves the width open and bounds the height
        bubble.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        // With an UNSPECIFIED width the expected size is the child's 120 px plus the left and
        // right padding, whatever the arrow side.
        assertEquals(bubble.getPaddingLeft() + 120 + bubble.getPaddingRight(), bubble.getMeasuredWidth());
    }
}
