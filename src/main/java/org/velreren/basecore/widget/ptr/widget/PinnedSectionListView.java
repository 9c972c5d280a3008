/*
 * A ListView that keeps a pinned section header drawn over its rows by passing itself, as a
 * ListViewAccessor, to a StickyHeaderDecorator. The list forwards drawing, touches, layout,
 * invalidation, scrolling and adapter data changes to the decorator, and the accessor methods let
 * the decorator read adapter data and visible children back. Pinning answers come from an adapter
 * implementing PinnedSectionAdapter, unwrapped from a HeaderViewListAdapter if needed. The list's
 * own scroll listener stays installed and chains any listener a caller sets.
 */
package org.velreren.basecore.widget.ptr.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import org.velreren.basecore.widget.list.sticky.StickyHeaderDecorator;
import org.velreren.basecore.widget.ptr.internal.ListViewAccessor;
import org.velreren.basecore.widget.ptr.internal.PinnedSectionAdapter;

public class PinnedSectionListView extends ListView implements ListViewAccessor {
	/**
	 * Any data change or invalidation makes the decorator refresh. It is registered on the adapter
	 * by setAdapter, or again by onAttachedToWindow after a detach.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override public void onChanged() {
			pinnedHelper.refresh();
		}
		@Override public void onInvalidated() {
			pinnedHelper.refresh();
		}
	};
	/**
	 * Tracks whether dataObserver is on the current adapter, so setAdapter, attach and detach
	 * neither register it twice nor unregister it when absent.
	 */
	private boolean observerRegistered;
	/**
	 * Holds the listener a caller passed to setOnScrollListener; scrollListener stays installed
	 * and forwards to it.
	 */
	private AbsListView.OnScrollListener userScrollListener;
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (userScrollListener != null) {
				userScrollListener.onScrollStateChanged(view, scrollState);
			}
		}
		@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (userScrollListener != null) {
				userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			// The caller's listener runs first, then the decorator gets the first visible item and
			// the visible count.
			pinnedHelper.onScroll(firstVisibleItem, visibleItemCount);
		}
	};

	/**
	 * Overridden methods such as invalidate may run from the ListView constructor before this
	 * field is assigned, which is why most calls to it check for null.
	 */
	private final StickyHeaderDecorator pinnedHelper;
	public PinnedSectionListView(Context context) {
		super(context);
		pinnedHelper = new StickyHeaderDecorator(this, this);
		initialize();
	}
	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pinnedHelper = new StickyHeaderDecorator(this, this);
		initialize();
	}
	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pinnedHelper = new StickyHeaderDecorator(this, this);
		initialize();
	}
	private void initialize() {
		// Goes through the override below, which hands this listener to the superclass because it
		// is scrollListener itself.
		setOnScrollListener(scrollListener);
		pinnedHelper.attach();
	}
	@Override protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedHelper != null) {
			// Drawn after the children so the header sits on top of them.
			pinnedHelper.drawHeader(canvas);
		}
	}
	@Override public boolean dispatchTouchEvent(MotionEvent ev) {
		// The decorator sees each touch first; when it consumes one, the list never gets it.
		boolean handled = pinnedHelper != null ? pinnedHelper.onTouchEvent(ev) : false;
		return handled || super.dispatchTouchEvent(ev);
	}
	@Override public boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Widened to public so the decorator can call it through ListViewAccessor.
		return super.drawChild(canvas, child, drawingTime);
	}
	@Override public ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return super.generateDefaultLayoutParams();
	}

	@Override
	public int getItemCount() {
		// getAdapter returns the header wrapper when header or footer rows exist, so counts and
		// indices here include those rows.
		ListAdapter adapter = getAdapter();
		return adapter != null ? adapter.getCount() : 0;
	}
	@Override
	public long getItemId(int i) {
		return getAdapter() != null ? getAdapter().getItemId(i) : 0;
	}
	@Override
	public int getItemViewType(int i) {
		ListAdapter adapter = getAdapter();
		return adapter != null ? adapter.getItemViewType(i) : 0;
	}
	@Override
	public SectionIndexer getSectionIndexer() {
		if (getAdapter() instanceof SectionIndexer) {
			return (SectionIndexer) getAdapter();
		}
		return null;
	}

	@Override
	public void invalidate() {
		// Also invalidates the pinned header, which is drawn outside the child views.
		super.invalidate();
		if (pinnedHelper != null) {
			pinnedHelper.invalidateHeader();
		}
	}

	@Override
	protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
		super.onLayout(isChanged, left, top, right, bottom);
		if (pinnedHelper != null) {
			pinnedHelper.onLayout(isChanged, left, top, right, bottom);
		}
	}

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // Defer the refresh until the restored state has been applied
        post(new Runnable() {
            @Override
            public void run() {
                if (pinnedHelper != null)
                    pinnedHelper.refresh();
            }
        });
    }

    @Override public void postInvalidate() {
		super.postInvalidate();
		if (pinnedHelper != null) {
			pinnedHelper.postInvalidateHeader();
		}
	}
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// Only the internal listener reaches the superclass. Any other value, null included, just
		// replaces userScrollListener, so a caller can't remove the internal one.
		if (l == scrollListener) {
			super.setOnScrollListener(l);
		} else {
			userScrollListener = l;
		}
	}
	@Override
	public View getVisibleChild(int i) {
		// i is a child index among laid-out views, not an adapter position.
		return getChildAt(i);
	}
	@Override
	public boolean isItemPinned(int position) {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// position is passed to the inner adapter as given.
		return (adapter instanceof PinnedSectionAdapter) && ((PinnedSectionAdapter) adapter).isItemPinned(position);
	}
	@Override public void setAdapter(ListAdapter adapter) {
		// Moves dataObserver from the old adapter to the new one, and clears the pinned header
		// only when the adapter object changes. Setting the same adapter again re-registers
		// without dismissing; setting null leaves nothing registered.
		ListAdapter old = getAdapter();
		if (old != null && observerRegistered) {
			old.unregisterDataSetObserver(dataObserver);
		}
		observerRegistered = adapter != null;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		if (old != adapter && pinnedHelper != null) {
			pinnedHelper.dismissHeader();
		}
		super.setAdapter(adapter);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ListAdapter adapter = getAdapter();
		// Re-registers after a detach and refreshes the decorator, because changes made while
		// detached were not observed.
		if (adapter != null && !observerRegistered) {
			adapter.registerDataSetObserver(dataObserver);
			observerRegistered = true;
			if (pinnedHelper != null) {
				pinnedHelper.refresh();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ListAdapter adapter = getAdapter();
		// Unregisters so an adapter that outlives the window does not keep notifying a detached
		// list.
		if (adapter != null && observerRegistered) {
			adapter.unregisterDataSetObserver(dataObserver);
			observerRegistered = false;
		}
	}

	@Override
	public boolean isPinnedSectionEnabled() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return (adapter instanceof PinnedSectionAdapter) && ((PinnedSectionAdapter) adapter).isPinnedSectionEnabled();
	}

	@Override
	public boolean isEmpty() {
		// True with no adapter or with zero rows, header rows included in the count.
		return getAdapter() == null || getItemCount() == 0;
	}

	@Override
	public View getItemView(int itemIndex, View view) {
		Adapter adapter = getAdapter();
		// Builds a row through the adapter with this list as parent; view may be a recycled row to
		// rebind, and null comes back with no adapter.
		return adapter != null ? adapter.getView(itemIndex, view, this) : null;
	}

	@Override
	public void dispatchTouch(MotionEvent e) {
		// Calls the superclass dispatch directly, skipping the decorator's check in
		// dispatchTouchEvent, so events the decorator forwards are not sent back to it.
		super.dispatchTouchEvent(e);
	}

	@Override
	public boolean onItemClicked(View pinnedChild, int itemIndex, long id) {
		AdapterView.OnItemClickListener listener = super.getOnItemClickListener();
		// Assumes an adapter is set whenever a click listener is. The click sound plays before the
		// pinnedChild check, so a null child still plays it but returns false without calling the
		// listener.
		if (listener != null && getAdapter().isEnabled(itemIndex)) {
			playSoundEffect(SoundEffectConstants.CLICK);
			if (pinnedChild != null) {
				pinnedChild.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
				listener.onItemClick(this, pinnedChild, itemIndex, id);
				return true;
			}
		}
		return false;
	}

}
