package com.iqiyi.biologicalprobe.listener;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.iqiyi.biologicalprobe.ProbeRegistry;
import com.iqiyi.biologicalprobe.recorder.MotionRecorder;

/**
 * Records the event in each running collection, then hands it to the listener it wraps.
 */
public class ClickListenerWrapper implements View.OnClickListener {
    private final View.OnClickListener listener;

    public ClickListenerWrapper(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        for (Object recorder : ProbeRegistry.getInstance().getRecorders().values()) {
            ((MotionRecorder) recorder).addEvent("onClick");
        }
        listener.onClick(v);
    }
}
