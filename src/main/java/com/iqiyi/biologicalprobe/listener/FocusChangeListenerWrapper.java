/*
 * Wraps a focus-change listener: each focus gain or loss becomes an "onFocusChange" event in every
 * registered recorder before the wrapped listener sees it.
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
public class FocusChangeListenerWrapper implements View.OnFocusChangeListener {
    private final View.OnFocusChangeListener listener;

    public FocusChangeListenerWrapper(View.OnFocusChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        for (Object recorder : ProbeRegistry.getInstance().getRecorders().values()) {
            ((MotionRecorder) recorder).addEvent("onFocusChange");
        }
        // This runs after recording, so the event time is taken before the app's own handler runs.
        listener.onFocusChange(v, hasFocus);
    }
}
