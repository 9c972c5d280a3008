/*
 * Registers the gradient text view with React Native and creates GradientTextView instances. Each
 * gradient prop is passed straight to the matching view setter. After every prop update batch the
 * cached gradient is dropped, so the next draw rebuilds it from the new colors, endpoints and text
 * layout. A change to allowFontScaling is sent as a view update queued on the native modules
 * thread.
 */
package com.velreren.rn.gradienttext;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIImplementation;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.text.ReactTextView;
import com.facebook.react.views.text.ReactTextViewManager;

@ReactModule(name = GradientTextViewManager.REACT_CLASS)
public class GradientTextViewManager extends ReactTextViewManager {

    //注册组件
    public static final String REACT_CLASS = "QYRNGradientTextView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactProp(name = "gradientStartColor")
    public void setGradientStartColor(GradientTextView view, int color) {
        view.setGradientStartColor(color);
    }

    @ReactProp(name="gradientStopColor")
    public void setGradientStopColor(GradientTextView view, int color) {
        view.setGradientStopColor(color);
    }

    @ReactProp(name = "gradientStartX")
    public void setGradientStartX(GradientTextView view, float startX) {
        view.setGradientStartX(startX);
    }

    @ReactProp(name = "gradientStartY")
    public void setGradientStartY(GradientTextView view, float startY) {
        view.setGradientStartY(startY);
    }

    @ReactProp(name = "gradientStopX")
    public void setGradientStopX(GradientTextView view, float stopX) {
        view.setGradientStopX(stopX);
    }

    @ReactProp(name = "gradientStopY")
    public void setGradientStopY(GradientTextView view, float stopY) {
        view.setGradientStopY(stopY);
    }

    /**
     * Sets the text directly on the view, which changes the layout widths the gradient is scaled
     * by.
     */
    @ReactProp(name = "text")
    public void setText(GradientTextView view, String text) {
        view.setText(text);
    }

    @Override
    protected void onAfterUpdateTransaction(ReactTextView view) {
        super.onAfterUpdateTransaction(view);
        // The override receives any ReactTextView, so only gradient views have their cache
        // cleared.
        if (view instanceof GradientTextView) {
            ((GradientTextView) view).clearGradient();
        }
        // The cache is cleared on every batch, even when no gradient prop changed, because new
        // text or styling alters the measured extent.
        view.updateView();
    }

    @Override
    public GradientTextView createViewInstance(ThemedReactContext context) {
        return new GradientTextView(context);
    }

    @ReactProp(name = "allowFontScaling")
    public void setAllowFontScaling(final GradientTextView view, boolean allowFontScaling) {
        // Acts only on a real change, so repeating the current value, true by default, does
        // nothing.
        if (allowFontScaling != view.allowFontScaling) {
            view.allowFontScaling = allowFontScaling;
            final int viewId = view.getId();
            final ReactContext reactContext = (ReactContext) view.getContext();
            // The UI implementation is looked up on the calling thread, while the update itself
            // runs later on the native modules queue thread.
            UIImplementation uiImplementation = reactContext.getNativeModule(UIManagerModule.class).getUIImplementation();
            final WritableMap update = Arguments.createMap();
            update.putBoolean("allowFontScaling",allowFontScaling);
            reactContext.runOnNativeModulesQueueThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Updates the view under a hard-coded class name equal to REACT_CLASS. If
                        // the id is no longer known, the exception is printed and the change is
                        // dropped.
                        uiImplementation.updateView(viewId, "QYRNGradientTextView", update);
                    } catch (IllegalViewOperationException e){
                        e.printStackTrace();
                    }

                }
            });
        }
    }
}
