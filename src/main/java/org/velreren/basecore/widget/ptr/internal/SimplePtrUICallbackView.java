/*
 * A RelativeLayout that can serve as a PtrUIHandler itself. It stores the bound layout and
 * indicator and gives every interface method an empty body, so a header or footer view overrides
 * only the stages it shows.
 */
package org.velreren.basecore.widget.ptr.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class SimplePtrUICallbackView extends RelativeLayout implements PtrUIHandler {

    protected PositionIndicator indicator;
    protected PtrAbstractLayout layout;

    public SimplePtrUICallbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimplePtrUICallbackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SimplePtrUICallbackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * PtrUIHandlerHolder calls this as soon as the view is registered with it; both fields stay
     * null until then.
     */
    @Override
    public void bindLayout(final PtrAbstractLayout mLayout, PositionIndicator indicator) {
        layout = mLayout;
        this.indicator = indicator;
    }

    @Override
	public void onPrepare() {

	}

    @Override
	public void onBeginRefresh() {

	}

    @Override
	public void onReset() {

	}

    @Override
	public void onComplete(String des ,int status) {
        // The status is dropped; only the text is passed on.
        onCompleteMessage(des);
	}

    @Override
    public void onStatusChanged(boolean up, PtrAbstractLayout.PtrStatus status) { }

    @Override
	public void onNoMoreData() {

	}

	public void onCompleteMessage(String des) {

	}
}
