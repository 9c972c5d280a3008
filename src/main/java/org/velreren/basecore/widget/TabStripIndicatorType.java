package org.velreren.basecore.widget;

/**
 * How PagerSlidingTabStrip marks the selected tab: a line, or the smile drawable.
 */
public enum TabStripIndicatorType {
    LINE,
    SMILE
}
