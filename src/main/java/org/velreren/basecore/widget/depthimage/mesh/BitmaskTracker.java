/*
 * Tracks which of a fixed number of bits are set. It tells one optional listener each time the
 * tracker moves between "all bits set" and "not all set".
 */
package org.velreren.basecore.widget.depthimage.mesh;

public class BitmaskTracker
{
    private int currentMask = 0;
    private int fullMask;
    private boolean lastState;
    private StateListener listener;

    public BitmaskTracker(int count)
    {
        // Holds a mask with the low count bits set, for example 0b111 when count is 3. For the
        // shift to fit an int, count must stay within 0..31, and bits passed to setBit must be
        // below count.
        fullMask = (1<<count)-1;
    }

    public synchronized boolean setBit(int bit, boolean state)
    {
        if(state) {
            currentMask = currentMask | (1<<bit);
        } else {
            currentMask = currentMask & ~(1<<bit);
        }
        boolean isup = (currentMask == fullMask);
        // The listener fires only on a transition, so setting an already-set bit again is silent.
        // lastState starts false, so the first time the mask fills always reports true.
        if(listener != null && isup != lastState){
            listener.onStateChanged(isup);
        }
        lastState=isup;
        return isup;
    }

    public void setListener(StateListener listener)
    {
        this.listener = listener;
    }

    public interface StateListener {
        void onStateChanged(boolean isFull);
    }
}
