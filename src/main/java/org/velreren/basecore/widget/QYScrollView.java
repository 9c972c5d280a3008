/*
 * Scroll view that reports every scroll position change to one optional listener after the default
 * handling has run.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class QYScrollView extends ScrollView {
    public QYScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is held; setting another replaces it, and setting null stops reporting.
     */
    private ScrollViewListener scrollListener;

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
      super.onScrollChanged(x, y, oldx, oldy);
      if (scrollListener != null) {
          scrollListener.onScrollChanged2(this, x, y, oldx, oldy);
      }
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    /**
     * Receives the view together with its new and old scroll offsets on each change.
     */
    public interface ScrollViewListener {
        void onScrollChanged2(QYScrollView scrollView,
                int x, int y, int oldx, int oldy);

    }

    public QYScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
