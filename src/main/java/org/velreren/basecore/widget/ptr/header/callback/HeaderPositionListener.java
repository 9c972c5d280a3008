/*
 * Receives each pull-offset change with its ratio, touch origin and current layout status.
 */
package org.velreren.basecore.widget.ptr.header.callback;

import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;

public interface HeaderPositionListener {
  void onPositionChanged(final int offset, final float ratio, final boolean isFromTouch, PtrAbstractLayout.PtrStatus status);
}
