/*
 * Shows a BottomMenuDialog with two MenuItem2 entries and a position listener. It then measures
 * and lays out the dialog's RecyclerView by hand so that the row views exist to be read and
 * clicked. A tap on the second row must report its position and close the dialog.
 */
package org.velreren.basecore.widget.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velreren.context.QyContext;
import org.velreren.widget.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The bottom menu lists its items; tapping one reports its position and closes the menu. */
@RunWith(RobolectricTestRunner.class)
public class BottomMenuDialogTest {

    @Test
    public void listsItemsAndReportsTheTappedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the dialog is built, as in the other dialog tests.
        QyContext.setAppContext(activity.getApplicationContext());
        final List<Integer> tapped = new ArrayList<>();
        BottomMenuDialog dialog = new BottomMenuDialog.BottomMenuBuilder(activity)
                .setItems(Arrays.asList(new MenuItem2("Share"), new MenuItem2("Report")))
                .setOnItemClickListener((item, position) -> tapped.add(position))
                .show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.content_rv);
        // Measured and laid out by hand at 720 px wide so the RecyclerView creates its rows; 1000
        // px AT_MOST leaves room for both.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("Report", ((TextView) second.findViewById(R.id.oper_name)).getText().toString());

        // Positions are zero-based: the second row reports 1, and the same tap also dismisses the
        // dialog.
        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1), tapped);
        assertFalse(dialog.isShowing());
    }
}
