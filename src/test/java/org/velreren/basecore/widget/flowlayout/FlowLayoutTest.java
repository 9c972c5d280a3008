package org.velreren.basecore.widget.flowlayout;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velreren.widget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags flow into lines as wide as the layout, each line aligned by the flow_gravity attribute; a line
 * limit cuts the rest off and tells its callback so.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    private static FlowLayout layOut(FlowLayout flow) {
        flow.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());
        return flow;
    }

    @Test
    public void tagsWrapIntoRightAlignedLinesUpToTheLineLimit() {
        Context context = ApplicationProvider.getApplicationContext();
        // flow_gravity 1 is right-aligned (the XML attribute of TagFlowLayout).
        FlowLayout flow = new FlowLayout(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.flow_gravity, "1").build());
        for (int i = 0; i < 5; i++) {
            View tag = new View(context);
            flow.addView(tag, new ViewGroup.MarginLayoutParams(100, 40));
        }

        layOut(flow);
        assertEquals(120, flow.getMeasuredHeight());
        assertEquals(5, flow.getVisibleItemCount());
        // two 100 px tags a line in 250 px, pushed to the right edge; the last line holds one
        assertEquals(50, flow.getChildAt(0).getLeft());
        assertEquals(150, flow.getChildAt(1).getLeft());
        assertEquals(40, flow.getChildAt(2).getTop());
        assertEquals(150, flow.getChildAt(4).getLeft());
        assertEquals(80, flow.getChildAt(4).getTop());

        final List<Boolean> cut = new ArrayList<>();
        flow.setMaxLines(2, (layout, hasShow) -> cut.add(hasShow));
        flow.requestLayout();
        layOut(flow);
        assertEquals(80, flow.getMeasuredHeight());
        assertEquals(4, flow.getVisibleItemCount());
        assertEquals("[true]", cut.toString());
    }

    @Test
    public void rightAlignedLineEndsAtTheRightPadding() {
        Context context = ApplicationProvider.getApplicationContext();
        FlowLayout flow = new FlowLayout(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.flow_gravity, "1").build());
        flow.setPadding(10, 0, 10, 0);
        for (int i = 0; i < 2; i++) {
            flow.addView(new View(context), new ViewGroup.MarginLayoutParams(100, 40));
        }

        layOut(flow);
        // 250 px less 10 px padding a side: the line of two ends at 240
        assertEquals(240, flow.getChildAt(1).getRight());
    }
}
