/*
 * Abstracts a list view so other code can read its adapter data, children, padding and visible
 * range, draw its children, forward touches to it and report item clicks, without depending on the
 * view class itself.
 */
package org.velreren.basecore.widget.ptr.internal;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

public interface ListViewAccessor {

    /**
     * In the shown implementation, i indexes laid-out child views, not adapter positions.
     */
    View getVisibleChild(int i);

    boolean drawChild(Canvas canvas, View child, long drawingTime);

    SectionIndexer getSectionIndexer();

    int getItemCount();

    boolean isEmpty();

    View getItemView(int itemIndex, View view);

    int getItemViewType(int itemIndex);

    long getItemId(int itemIndex);

    ViewGroup.LayoutParams generateDefaultLayoutParams();

    boolean isItemPinned(int position);

    boolean isPinnedSectionEnabled();

    /**
     * Delivers an event to the list's normal touch handling.
     */
    void dispatchTouch(MotionEvent e);

    boolean onItemClicked(View pinnedChild, int itemIndex, long id);

    int getListPaddingBottom();

    int getListPaddingTop();

    int getListPaddingLeft();

    int getListPaddingRight();

    int getFirstVisiblePosition();

    int getLastVisiblePosition();
}
