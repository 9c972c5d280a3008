/*
 * Lets a caller show or hide a header and ask whether it is shown.
 */
package org.velreren.basecore.widget.ptr.header.callback;

public interface HeaderVisibilityListener{
    void setHeaderVisible(boolean v);
    boolean isHeaderVisible();
}
