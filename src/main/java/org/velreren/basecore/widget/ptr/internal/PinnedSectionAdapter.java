package org.velreren.basecore.widget.ptr.internal;

/**
 * An adapter whose section items stay pinned at the top of the list while it scrolls.
 */
public interface PinnedSectionAdapter {
    boolean isItemPinned(int position);

    boolean isPinnedSectionEnabled();
}
