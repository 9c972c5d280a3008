/*
 * Tracks the vertical pull position of a pull-to-refresh layout and turns finger movement into
 * damped offsets. Positions are positive when pulled down, toward refresh, and negative when
 * pulled up, toward load; setCurrentPos keeps the previous value so the direction and threshold
 * checks can compare the two. A touch starts with markPressedPos, each move goes through
 * updatePos, and reset or clearPressedPos end it.
 */
package org.velreren.basecore.widget.ptr.internal;

public class PositionIndicator {
    private static final int SCROLL_STEP_COUNT = 5;
    private static final int VELOCITY_THRESHOLD = -1000;
    /**
     * Static, so every instance shares it; at -1 it is off and the ratio comes from the step table
     * in getOffsetRatio.
     */
    private static float fixedRatio = -1.0f;
    private int startPos = -3000;
    private int currentPos = 0;
    private int lastPos = 0;
    private int pressedPos = 0;
    private boolean isTouching = false;
    private int offsetTop;
    private float resistance = 0;
    /**
     * Evaluates to 0 here because resistance is 0, so getOffsetRatio returns 4 until setResistance
     * is called.
     */
    private float ratioStep = resistance / SCROLL_STEP_COUNT;

    /**
     * Refresh and load heights are stored as positive values; the load limit is compared against
     * the negated height.
     */
    private int pullRefreshHeight = 0;
    private int pullLoadHeight = 0;

    private boolean refreshing = false;

    public int getPullRefreshHeight() {
        return pullRefreshHeight;
    }

    public void setPullRefreshHeight(int pullRefreshHeight) {
        this.pullRefreshHeight = pullRefreshHeight;
    }

    public int getPullLoadHeight() {
        return pullLoadHeight;
    }

    public void setPullLoadHeight(int pullLoadHeight) {
        this.pullLoadHeight = pullLoadHeight;
    }

    public int getCurrentPos() {
        return currentPos;
    }

    public int getStartOffset() {
        return startPos;
    }

    public boolean isInStartPosition () {
        return currentPos == 0;
    }

    /**
     * Only the first press is kept: a stored 0 counts as unset, so later calls are ignored until
     * clearPressedPos or reset.
     */
    public void markPressedPos(int newPressed) {
        if (pressedPos == 0) {
            pressedPos = newPressed;
        }
    }

    /**
     * Measures from the last recorded pointer position and then moves the mark, so offsetTop holds
     * the damped change for this step only. For example, pressedPos 200 and newPos 260 with a
     * ratio of 1.5 give offsetTop 40.
     */
    public final void updatePos(int newPos) {
        int change = newPos - pressedPos;
        pressedPos = newPos;
        setOffsetTop((int) (change / getOffsetRatio()));
    }

    public final void setCurrentPos(int current) {
        lastPos = currentPos;
        currentPos = current;
    }

    protected void setOffsetTop(int targetOffset){
        this.offsetTop = targetOffset;
    }

    /**
     * Also true on the step that lands exactly on 0 from a positive position, and whenever
     * refreshing is set, whatever the position.
     */
    public boolean isPullingDown() {
        return currentPos > 0 || (currentPos == 0 && lastPos > 0) || refreshing;
    }

    public boolean isPullingUp() {
        return currentPos < 0 || (currentPos == 0 && lastPos < 0);
    }

    public boolean wasAboveStart() {
        return isInStartPosition() && lastPos < 0;
    }

    public boolean hasMovedFromStart() {
        return lastPos == 0 && isNotInStart();
    }

    public boolean isLoadTriggered() {
        return lastPos != pullLoadHeight && isOverLoadLimit();
    }

    public boolean isTouching() {
        return isTouching;
    }

    /**
     * True at or past the refresh height, unless the previous position sat exactly on that height.
     */
    public boolean isRefreshTriggered() {
        return lastPos != pullRefreshHeight && isOverRefreshLimit();
    }

    public boolean isNotInStart() {
        return currentPos != 0;
    }

    public void clearTouching() {
        isTouching = false;
    }

    public boolean isOverLoadLimit() {
        return currentPos <= -pullLoadHeight;
    }

    public boolean isOverRefreshLimit() {
        return currentPos >= pullRefreshHeight;
    }

    /**
     * The refreshing flag, both heights and the resistance are left unchanged.
     */
    public void reset() {
        offsetTop = 0;
        currentPos = 0;
        lastPos = 0;
        pressedPos = 0;
        isTouching = false;
    }

    public void clearPressedPos() {
        pressedPos = 0;
    }

    public void markTouching() {
        isTouching = true;
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
        ratioStep = resistance / SCROLL_STEP_COUNT;
    }

    public float getResistance() {
        return resistance;
    }

    public boolean isAtPos(int to) {
        return currentPos == to;
    }

    public int getOffsetTop() {
        return offsetTop;
    }

    // Damping grows with the distance from the start position unless a fixed ratio is set.
    public final float getOffsetRatio() {
        float of = fixedRatio;
        if (of > 0) return of;
        // With resistance 500 the step is 100: an absolute position of 50 gives 1.0, 150 gives
        // 1.5, 350 gives 3, and 400 or more gives 4.
        if (Math.abs(currentPos) < ratioStep) {

            return 1.0f;
        } else if (Math.abs(currentPos) < ratioStep * 2) {

            return 1.5f;
        } else if (Math.abs(currentPos) < ratioStep * 3) {

            return 2.0f;
        } else if (Math.abs(currentPos) < ratioStep * 4) {

            return 3f;
        }
        return 4f;
    }

    /**
     * How far the position moved in the last step; positive when moving down.
     */
    public int getPositionDelta() {
        return currentPos - lastPos;
    }

    /**
     * True when the last step did not move the position.
     */
    public boolean isSettled() {
        return currentPos == lastPos;
    }

    /**
     * Pulled up, the load-more side.
     */
    public boolean isLoadingMore() {
        return isPullingUp();
    }

    public boolean isInLoadPosition() {
        return currentPos == -pullLoadHeight;
    }

    /**
     * An upward fling (negative y velocity, px/s) at or below this scrolls the footer in.
     */
    public int getVelocityThreshold() {
        return VELOCITY_THRESHOLD;
    }

    /**
     * While true, isPullingDown reports true even at the start position.
     */
    public void setRefreshing(boolean refreshing){
        this.refreshing = refreshing;
    }

}
