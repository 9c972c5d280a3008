/*
 * Base PtrUIHandler that stores the bound layout and indicator and gives empty defaults for most
 * stages, routing onComplete to the onCompleteMessage hook. onBeginRefresh and onStatusChanged
 * stay abstract.
 */
package org.velreren.basecore.widget.ptr.internal;

public abstract class AbstractPtrUIHandler implements PtrUIHandler {
    protected PositionIndicator indicator;
    protected PtrAbstractLayout layout;

    @Override
    public void bindLayout(final PtrAbstractLayout mLayout, PositionIndicator indicator) {
        this.layout = mLayout;
        this.indicator = indicator;
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onComplete(String des,int status) {
        // The status argument is dropped here; only the text reaches the hook.
        onCompleteMessage(des);
    }

    @Override
    public void onNoMoreData() {

    }

    public void onCompleteMessage(String des) {

    }
}
