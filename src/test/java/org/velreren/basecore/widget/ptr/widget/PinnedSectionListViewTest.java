/*
 * Runs both pinned-section views, the list and the recycler form, inside a live activity. Each
 * view gets 40 rows that are 50 pixels tall, with a section row at every tenth position. It is
 * scrolled so a section row has just gone past the top, then tapped at y 10. That point lies in
 * the top 50 pixels, where the pinned header is drawn over the first visible row. The click that
 * arrives must name the section row, not the row under the finger.
 */
package org.velreren.basecore.widget.ptr.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.basecore.widget.ptr.internal.PinnedSectionAdapter;

import java.util.ArrayList;
import java.util.List;

/** The list's pinned section: once a section's row scrolls off, its header stays at the top and a tap on it is that row's click. */
@RunWith(RobolectricTestRunner.class)
public class PinnedSectionListViewTest {

    /** 40 rows; every tenth is a section row (view type 1), which is the pinned kind. */
    static class Sections extends BaseAdapter implements PinnedSectionAdapter {
        @Override public int getCount() { return 40; }
        @Override public Object getItem(int position) { return position; }
        @Override public long getItemId(int position) { return position; }
        @Override public int getViewTypeCount() { return 2; }
        /**
         * Positions 0, 10, 20 and 30 give type 1, and every other position gives type 0, which
         * matches the two types reported above.
         */
        @Override public int getItemViewType(int position) { return position % 10 == 0 ? 1 : 0; }
        /**
         * Only type 1 pins, so each section row is the header for the nine rows after it.
         */
        @Override public boolean isItemPinned(int viewType) { return viewType == 1; }
        @Override public boolean isPinnedSectionEnabled() { return true; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused when the list offers one, so a scroll does not build a new
            // row each time.
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            // The fixed 50-pixel height means a touch at y 10 lands inside the top row and its
            // pinned header.
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            row.setText(position % 10 == 0 ? "section " + position : "row " + position);
            return row;
        }
    }

    @Test
    public void tapOnThePinnedHeaderClicksItsSectionRow() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        PinnedSectionListView list = new PinnedSectionListView(host.get());
        list.setAdapter(new Sections());
        final List<Integer> clicked = new ArrayList<>();
        // The listener records each clicked position, so the test can check which row the tap
        // reached.
        list.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
        host.get().setContentView(list);
        // Idling the main looper runs the pending measure and layout, so the list has rows before
        // it is scrolled.
        shadowOf(Looper.getMainLooper()).idle();

        // row 13 at the top: section 10 has scrolled off and is pinned in its place
        list.setSelectionFromTop(13, 0);
        // The jump is applied on the next layout pass, so the first visible position is read only
        // after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, list.getFirstVisiblePosition());

        long t = SystemClock.uptimeMillis();
        // Down and up at the same spot, 50 milliseconds apart, make a plain tap rather than a
        // scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Row 13 lies under the touch, but the expected click is 10, the section pinned above it.
        assertEquals("[10]", clicked.toString());
        // The activity is taken down, since this test does not use an @After hook.
        host.pause().stop().destroy();
    }

    /** The same sections for the recycler form: a section row's click listener says which one it is. */
    static class RecyclerSections extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PinnedSectionAdapter {
        /**
         * Clicks are gathered on the adapter itself, because the recycler has no item-click
         * listener of its own.
         */
        final List<Integer> clicked = new ArrayList<>();

        @Override public int getItemCount() { return 40; }
        @Override public int getItemViewType(int position) { return position % 10 == 0 ? 1 : 0; }
        @Override public boolean isItemPinned(int viewType) { return viewType == 1; }
        @Override public boolean isPinnedSectionEnabled() { return true; }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ((TextView) holder.itemView).setText("item " + position);
            // Each bind sets a listener that captures its own position, so the position it records
            // is the one last bound to that view.
            holder.itemView.setOnClickListener(v -> clicked.add(position));
        }
    }

    @Test
    public void recyclerFormPinsTheSectionAndItsHeaderAnswersTaps() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        PinnedSectionRecyclerView list = new PinnedSectionRecyclerView(host.get());
        LinearLayoutManager layoutManager = new LinearLayoutManager(host.get());
        list.setLayoutManager(layoutManager);
        RecyclerSections adapter = new RecyclerSections();
        list.setAdapter(adapter);
        host.get().setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        // A zero offset puts row 23 at the very top, so section 20 is off screen and is the one to
        // pin.
        layoutManager.scrollToPositionWithOffset(23, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(23, layoutManager.findFirstVisibleItemPosition());

        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The tap expects the click listener bound for position 20, so the pinned header has to
        // answer with the section row's own listener.
        assertEquals("[20]", adapter.clicked.toString());
        host.pause().stop().destroy();
    }
}
