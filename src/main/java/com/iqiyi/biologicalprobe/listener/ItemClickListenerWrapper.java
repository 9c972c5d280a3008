/*
 * Wraps an item-click listener of an AdapterView: each click is recorded as an "onItemClick" event
 * in every registered recorder, then forwarded with its parent, view, position and id.
 */
package com.iqiyi.biologicalprobe.listener;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.iqiyi.biologicalprobe.ProbeRegistry;
import com.iqiyi.biologicalprobe.recorder.MotionRecorder;

/**
 * Records the event in each running collection, then hands it to the listener it wraps.
 */
public class ItemClickListenerWrapper implements AdapterView.OnItemClickListener {
    private final AdapterView.OnItemClickListener listener;

    public ItemClickListenerWrapper(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the event name and its time are recorded; position and id are not kept.
        for (Object recorder : ProbeRegistry.getInstance().getRecorders().values()) {
            ((MotionRecorder) recorder).addEvent("onItemClick");
        }
        listener.onItemClick(parent, view, position, id);
    }
}
