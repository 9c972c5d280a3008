/*
 * Runs the pull-to-refresh list and recycler inside a real activity. Gestures are fed in by drag,
 * and time is moved forward by settle, one frame at a time. After each gesture, the test reads the
 * listener calls, the status, and the content's top. A test activity is kept in a field so the
 * @After hook can destroy it whether the test passes or fails. The order in each test is: fill the
 * view, set the listener, attach it, settle, then gesture and settle again.
 */
package org.velreren.basecore.widget.ptr.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.velreren.basecore.widget.ptr.footer.FooterView;
import org.velreren.basecore.widget.ptr.header.HeaderView;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.qyptrlayout.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pull-to-refresh list and recycler: a pull down past the header's height refreshes, a pull up at the end loads
 * more through the footer, a short pull only springs back; stopping puts the list back at rest.
 */
@RunWith(RobolectricTestRunner.class)
public class PtrSimpleListViewTest {
    /**
     * This holds the activity built by the current test, or null until one is built. tearDown
     * takes it down.
     */
    private ActivityController<Activity> controller;

    @After
    public void tearDown() {
        // A test that fails before building its activity leaves this null.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Two seconds of frames: the layout's scroller posts itself once a frame until it is done. */
    private static void settle() {
        // There are 120 frames of 16 milliseconds each, 1920 milliseconds in all, which is enough
        // for a spring-back or an open animation to finish.
        for (int frame = 0; frame < 120; frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // Each frame runs at most five due tasks. A task that reposts itself at once would
            // otherwise keep the loop from ever ending.
            for (int i = 0; i < 5 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    /** A finger goes down at the list's middle and moves by dy pixels in steps, then lifts. */
    private static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        // Starting at mid-height leaves room for a pull either way without leaving the view.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // Ten moves spread the drag evenly over time. For dy 600, each step adds 60 pixels, 16
        // milliseconds apart.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 50, y + dy * i / 10f, 0));
        }
        // The finger lifts at the final offset, so the layout sees where the pull ended.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    @Test
    public void pullsRefreshAndLoadMoreThroughHeaderAndFooter() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // With no attributes, the layout uses its defaults.
        PtrSimpleListView list = new PtrSimpleListView(activity, null);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        final List<String> calls = new ArrayList<>();
        list.setOnRefreshListener(new PtrAbstractLayout.OnRefreshListener() {
            @Override
            public void onLoadMore() {
                calls.add("load");
            }

            @Override
            public void onRefresh() {
                calls.add("refresh");
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Settling lets the first layout run, so the header and footer exist before they are
        // checked.
        settle();
        assertTrue(list.getRefreshHeader() instanceof HeaderView);
        assertTrue(list.getLoadView() instanceof FooterView);

        // A short pull springs back without a refresh.
        drag(list, 20);
        settle();
        assertTrue(calls.isEmpty());
        assertEquals(PtrAbstractLayout.PtrStatus.PTR_STATUS_INIT, list.getStatus());

        // A 600-pixel pull goes well past the header's height, so a refresh is expected.
        drag(list, 600);
        settle();
        assertEquals("[refresh]", calls.toString());
        assertEquals(PtrAbstractLayout.PtrStatus.PTR_STATUS_REFRESHING, list.getStatus());
        // The header stays open while the refresh runs.
        assertTrue(list.getContentView().getTop() > 0);

        // This ends the refresh so the list can close. The test then checks that the status is
        // back to INIT and the content is back at 0.
        list.stopImmediately("", true);
        settle();
        assertEquals(PtrAbstractLayout.PtrStatus.PTR_STATUS_INIT, list.getStatus());
        assertEquals(0, list.getContentView().getTop());

        // With only three rows, the list is already at its end, so a pull up asks for more rows
        // instead of scrolling.
        drag(list, -600);
        settle();
        assertEquals("[refresh, load]", calls.toString());
        // The status stays LOADING until stopImmediately is called.
        assertEquals(PtrAbstractLayout.PtrStatus.PTR_STATUS_LOADING, list.getStatus());
        list.stopImmediately("", true);
        settle();
        assertEquals(PtrAbstractLayout.PtrStatus.PTR_STATUS_INIT, list.getStatus());

        // A list whose layout turns refreshing off (refresh_enable="false") only springs back.
        PtrSimpleListView fixed = new PtrSimpleListView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.refresh_enable, "false").build());
        fixed.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        fixed.setOnRefreshListener(new PtrAbstractLayout.OnRefreshListener() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefresh() {
                calls.add("fixed refresh");
            }
        });
        // Setting new content takes the first list out of the activity, so only the fixed list
        // gets the next drag.
        activity.setContentView(fixed, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        settle();
        drag(fixed, 600);
        settle();
        // The shared call list is unchanged, so the fixed list's onRefresh never ran.
        assertEquals("[refresh, load]", calls.toString());
        assertEquals(PtrAbstractLayout.PtrStatus.PTR_STATUS_INIT, fixed.getStatus());
    }

    @Test
    public void aListThatLoadsByItselfLoadsMoreOnceItsEndIsShown() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // load_auto is set here instead of relying on a gesture.
        PtrSimpleListView list = new PtrSimpleListView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.load_auto, "true").build());
        // Three rows fit on screen, so the end of the list shows on the first layout.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        final List<String> calls = new ArrayList<>();
        list.setOnRefreshListener(new PtrAbstractLayout.OnRefreshListener() {
            @Override
            public void onLoadMore() {
                calls.add("load");
            }

            @Override
            public void onRefresh() {
                calls.add("refresh");
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // No touch happens: the only trigger is attaching the view and laying it out.
        settle();
        // Exactly one load is expected and no refresh, even after all 120 frames have run.
        assertEquals("[load]", calls.toString());
    }

    @Test
    public void recyclerRefreshesThroughNestedScrolling() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // This is the recycler form of the same layout, with default attributes.
        PtrSimpleRecyclerView list = new PtrSimpleRecyclerView(activity, null);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // The rows are 60 pixels tall, so three of them leave the recycler short of full,
                // and the top of the list is showing.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        final List<String> calls = new ArrayList<>();
        list.setOnRefreshListener(new PtrAbstractLayout.OnRefreshListener() {
            @Override
            public void onLoadMore() {
                calls.add("load");
            }

            @Override
            public void onRefresh() {
                calls.add("refresh");
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        settle();

        // The recycler form handles the drag, as the test name says, through nested scrolling
        // rather than the list's own touch handling.
        drag(list, 600);
        settle();
        assertEquals("[refresh]", calls.toString());
        // The refresh starts and holds its status until stopImmediately, just as the list form
        // does.
        assertEquals(PtrAbstractLayout.PtrStatus.PTR_STATUS_REFRESHING, list.getStatus());
        list.stopImmediately("", true);
        settle();
        assertEquals(PtrAbstractLayout.PtrStatus.PTR_STATUS_INIT, list.getStatus());
    }
}
