/*
 * Wraps a checked-change listener: each change is first logged as an "onCheckedChanged" event in
 * every recorder held by ProbeRegistry, then passed on unchanged to the wrapped listener.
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
public class CheckedChangeListenerWrapper implements CompoundButton.OnCheckedChangeListener {
    private final CompoundButton.OnCheckedChangeListener listener;

    public CheckedChangeListenerWrapper(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Registry values are cast to MotionRecorder, and a stopped recorder drops the event
        // itself.
        for (Object recorder : ProbeRegistry.getInstance().getRecorders().values()) {
            ((MotionRecorder) recorder).addEvent("onCheckedChanged");
        }
        listener.onCheckedChanged(buttonView, isChecked);
    }
}
