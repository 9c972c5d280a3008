/*
 * Gives JavaScript a bridge method that links a tab strip to a view pager by their React view
 * tags. The work is queued as a UI block, so both views are resolved from the native view
 * hierarchy. The pager is first moved to the strip's current position and then bound to the strip.
 * The promise is resolved on success or rejected with the exception.
 */
package com.velreren.rntablayout;

import androidx.viewpager.widget.ViewPager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.views.viewpager.ReactViewPager;

public class ReactTabLayoutMethodModule extends ReactContextBaseJavaModule {

    public ReactTabLayoutMethodModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "QYReactTabLayoutBridge";
    }

    @ReactMethod
    public void linkTabLayoutWithViewPager(final int tabId, final int pagerId, final Promise promise) {
        UIManagerModule uiManager = getReactApplicationContext().getNativeModule(UIManagerModule.class);
        // The block runs with the queued UI operations, so both views must have been created by
        // then.
        uiManager.addUIBlock(new LinkTabLayoutBlock(tabId, pagerId, promise));
    }

    private static class LinkTabLayoutBlock implements UIBlock {
        private int pagerId;
        private int stripId;
        private Promise promise;

        public LinkTabLayoutBlock(int tabId, int pagerId, Promise promise) {
            this.stripId = tabId;
            this.pagerId = pagerId;
            this.promise = promise;
        }

        @Override
        public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
            try {
                // An unknown tag or a view of another type throws a RuntimeException, and the
                // catch below turns it into a rejection.
                PagerSlidingTabStrip strip = (TabLayoutView) nativeViewHierarchyManager.resolveView(stripId);
                ViewPager pager = (ReactViewPager) nativeViewHierarchyManager.resolveView(pagerId);
                // The strip's selection wins, because the pager is moved to match it before the
                // two are linked.
                pager.setCurrentItem(strip.getCurrentPosition());
                strip.setViewPager(pager);
                promise.resolve(null);
            } catch (RuntimeException e) {
                promise.reject(e);
            }
        }
    }
}
