package org.velreren.basecore.widget.ptr.internal;

import android.view.View;

/**
 * The sticky header being drawn: its view, its adapter position and item id.
 */
public class HeaderInfo {
    public View view;
    public int position;
    public long itemId;
}
