/*
 * Fans each lifecycle callback out to one refresh handler, one load handler and any number of
 * extra handlers. Most callbacks pick refresh or load by the indicator's pull direction, while
 * onBeginRefresh and onComplete pick by layout status; the extra handlers are told every time.
 * Each callback returns at once while the holder's indicator is null.
 */
package org.velreren.basecore.widget.ptr.internal;

import java.util.ArrayList;
import java.util.List;

public class PtrUIHandlerHolder extends AbstractPtrUIHandler {

    private PtrUIHandler refreshHandler;
    private PtrUIHandler loadHandler;
    /**
     * Notified after the refresh or load handler, in registration order; a handler added twice is
     * called twice. Null until the first addHandler.
     */
    private List<PtrUIHandler> handlers;
    /**
     * Set by the first onComplete and cleared by onReset, so repeated completions in between are
     * ignored.
     */
    private boolean isCompleted = false;

    /**
     * Binds the handler to the holder's layout and indicator as they are now; if the holder is not
     * yet bound, that handler gets nulls.
     */
    public void addHandler(PtrUIHandler handler) {
        if (handlers == null) {
            handlers = new ArrayList<>();
        }
        handlers.add(handler);
        handler.bindLayout(layout, indicator);
    }

    public void setLoadHandler(PtrUIHandler loadHandler) {
        this.loadHandler = loadHandler;
        if(this.loadHandler != null) {
            this.loadHandler.bindLayout(layout, indicator);
        }
    }

    /**
     * Must not be null, since it is bound immediately.
     */
    public void setRefreshHandler(PtrUIHandler refreshHandler) {
        this.refreshHandler = refreshHandler;
        this.refreshHandler.bindLayout(layout, indicator);
    }

    @Override
    public void onPrepare() {
        if (indicator == null) {
            return;
        }
        org.velreren.android.corejar.debug.DebugLog.log("PtrAbstract_Holder", "onPrepare");

        // When pulling down with no refresh handler, control falls to the else branch, so the load
        // handler is still prepared if the layout's prepared flag is set.
        if (indicator.isPullingDown() && refreshHandler != null) {
            refreshHandler.onPrepare();
        } else if (indicator.isPullingUp() || layout.prepared) {
            if (loadHandler != null) {
                loadHandler.onPrepare();
            }
        }

        if (handlers != null){
            for (PtrUIHandler handler : handlers) {
                handler.onPrepare();
            }
        }
    }

    @Override
    public void onNoMoreData() {
        if (indicator == null) {
            return;
        }
        // Only the refresh handler can receive this, and only while pulling down with the layout
        // in the no-more-data status; the load handler is never told.
        if (indicator.isPullingDown() && refreshHandler != null && layout.getStatus() == PtrAbstractLayout.PtrStatus.PTR_STATUS_NO_MORE_DATA) {
            refreshHandler.onNoMoreData();
        }
        if (handlers != null){
            for (PtrUIHandler handler : handlers) {
                handler.onNoMoreData();
            }
        }
    }

    @Override
    public void onReset() {
        if (indicator == null) {
            return;
        }
        org.velreren.android.corejar.debug.DebugLog.log("PtrAbstract_Holder", "onReset");
        isCompleted = false;

        if (indicator.isPullingDown() && refreshHandler != null) {
            refreshHandler.onReset();
        } else if (indicator.isPullingUp() || layout.prepared) {
            if (loadHandler != null) {
                loadHandler.onReset();
            }
        }
        if (handlers != null){
            for (PtrUIHandler handler : handlers) {
                handler.onReset();
            }
        }
    }

    @Override
    public void onBeginRefresh() {
        if (indicator == null) {
            return;
        }
        org.velreren.android.corejar.debug.DebugLog.log("PtrAbstract_Holder", "onBeginRefresh");

        // Chosen by layout status rather than by pull direction.
        if (layout.getStatus() == PtrAbstractLayout.PtrStatus.PTR_STATUS_REFRESHING &&  refreshHandler != null) {
            refreshHandler.onBeginRefresh();
        } else if (layout.getStatus() == PtrAbstractLayout.PtrStatus.PTR_STATUS_LOADING) {
            if (loadHandler != null) {
                loadHandler.onBeginRefresh();
            }
        }
        if (handlers != null){
            for (PtrUIHandler handler : handlers) {
                handler.onBeginRefresh();
            }
        }
    }

    @Override
    public void onComplete(String des ,int status) {
        // Runs before the guard, so onCompleteMessage fires even for repeated completions.
        super.onComplete(des,status);
        if(indicator == null || isCompleted){
            return;
        }
        org.velreren.android.corejar.debug.DebugLog.log("PtrAbstract_Holder", "onComplete");
        isCompleted = true;

        if (layout.getStatus() == PtrAbstractLayout.PtrStatus.PTR_STATUS_REFRESHING &&  refreshHandler != null) {
            refreshHandler.onComplete(des,status);
        } else if (layout.getStatus() == PtrAbstractLayout.PtrStatus.PTR_STATUS_LOADING) {
            if (loadHandler != null) {
                loadHandler.onComplete(des,status);
            }
        }
        if (handlers != null){
            for (PtrUIHandler handler : handlers) {
                handler.onComplete(des,status);
            }
        }
    }

    @Override
    public void onStatusChanged(boolean count, PtrAbstractLayout.PtrStatus status) {
        if (indicator == null) {
            return;
        }
        // Unlike onPrepare and onReset, the layout's prepared flag is not checked here, so the
        // load handler hears only while pulling up.
        if(indicator.isPullingDown() && refreshHandler != null){
            refreshHandler.onStatusChanged(count, status);
        }else if(indicator.isPullingUp()){
            if (loadHandler != null) {
                loadHandler.onStatusChanged(count, status);
            }
        }
        if (handlers != null){
            for (PtrUIHandler handler : handlers) {
                handler.onStatusChanged(count, status);
            }
        }
    }
}
