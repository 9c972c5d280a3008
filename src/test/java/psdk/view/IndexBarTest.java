/*
 * Checks IndexBar's letter index beside a region list. A touch on a letter shows it in the hint
 * view and scrolls the linked layout manager to that letter's first region. In the first test a
 * real RecyclerView of 50-px rows is laid out in a frame, and the bar is 40×450 px. Touch events
 * are dispatched and the main looper is idled before each check of the first visible position. The
 * second test calls the bar's index listener directly with a layout manager that records the
 * target position. That shows a letter right after the hot regions is found even when it has a
 * single region.
 */
package psdk.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.bean.Region;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The A-Z bar beside the area-code list: the touched letter shows in the hint and the list jumps to its regions. */
@RunWith(RobolectricTestRunner.class)
public class IndexBarTest {

    @Test
    public void touchedLetterShowsAndTheListJumpsToIt() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = host.get();
        // as the area-code page lays it out: the located region, the hot ones, then all regions sorted by pinyin
        final List<Region> all = new ArrayList<>();
        // Positions: 0 is the located region and 1 the hot one, then A0–A9 at 2–11, B0–B9 at 12–21
        // and C0–C9 at 22–31, 32 in all.
        all.add(new Region("local", "86", "Z"));
        List<Region> hot = Arrays.asList(new Region("hot", "86", "Z"));
        all.addAll(hot);
        for (String letter : new String[]{"A", "B", "C"}) {
            for (int i = 0; i < 10; i++) {
                all.add(new Region(letter + i, String.valueOf(i), letter));
            }
        }
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // Rows are 50 px high, so scrolling to a position with offset 0 makes it the first
                // visible item.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(all.get(position).regionName);
            }

            @Override
            public int getItemCount() {
                return all.size();
            }
        });
        TextView hint = new TextView(activity);
        hint.setVisibility(View.GONE);
        IndexBar bar = new IndexBar(activity);
        // The bar writes into the hint view and scrolls through this layout manager, the same one
        // the list uses.
        bar.setmPressedShowTextView(hint).setmLayoutManager(layoutManager);
        // The bar is given the full list, the hot regions at its head, and the letters it shows.
        bar.setmSourceDatas(all, hot, Arrays.asList("A", "B", "C"));
        FrameLayout screen = new FrameLayout(activity);
        screen.addView(list, new FrameLayout.LayoutParams(-1, -1));
        // The bar is 450 px tall, so with three letters and 150 px of blank space each letter gets
        // 50 px.
        screen.addView(bar, new FrameLayout.LayoutParams(40, 450));
        screen.addView(hint);
        activity.setContentView(screen);
        // Idling lets layout run before the first visible position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, layoutManager.findFirstVisibleItemPosition());

        // 150 px blank above the letters, then (450 - 300) / 3 = 50 px a letter: y 220 is "B"
        long t = SystemClock.uptimeMillis();
        // (220 − 150) / 50 = 1, the second letter. The touch is dispatched to the bar, so
        // coordinates are in its own space.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 220, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("B", hint.getText().toString());
        // B's first region, B0, sits at position 12 after the two leading regions and ten A
        // regions.
        assertEquals(12, layoutManager.findFirstVisibleItemPosition());

        // moving above the letters keeps to the first one
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 20, 10, 0));
        // The jump is applied on the next layout, so the looper is idled again before reading
        // positions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A", hint.getText().toString());
        // y 10 lies in the blank space above the letters and is clamped to index 0, "A", whose
        // first region is at position 2.
        assertEquals(2, layoutManager.findFirstVisibleItemPosition());

        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 10, 0));
        // Lifting the finger hides the hint at once, with no looper idle needed.
        assertEquals(View.GONE, hint.getVisibility());
        host.pause().stop().destroy();
    }

    @Test
    public void aLetterWithOneRegionRightAfterTheHotOnesIsJumpedTo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as the sign-in server lists them: no located region, one hot region, then "M" with a single region
        List<Region> hot = Arrays.asList(new Region("hot", "86", "Z"));
        List<Region> all = new ArrayList<>(hot);
        all.add(new Region("M0", "1", "M"));
        all.add(new Region("Z0", "86", "Z"));
        final int[] scrolledTo = {-1};
        IndexBar bar = new IndexBar(activity);
        // The override records the requested position instead of scrolling, so no list or layout
        // is needed.
        bar.setmLayoutManager(new LinearLayoutManager(activity) {
            @Override
            public void scrollToPositionWithOffset(int position, int offset) {
                scrolledTo[0] = position;
            }
        });
        bar.setmSourceDatas(all, hot, Arrays.asList("M", "Z"));
        // Calls the listener the bar uses for presses directly, as a press on the first letter,
        // "M".
        bar.getmOnIndexPressedListener().onIndexPressed(0, "M");
        // M0 is at position 1, right after the single hot region.
        assertEquals(1, scrolledTo[0]);
    }
}
