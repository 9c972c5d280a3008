/*
 * Immutable description of one image load: context, URL, target view, callback, placeholder, cache
 * flag and fetch level. Callers fill a Builder, which supplies defaults, and build() copies its
 * values into a new request. ImageLoaderSelector reads the view to pick a loader, and the request
 * is then passed to that loader's loadRequest.
 */
package org.velreren.basecore.imageloader;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

public class ImageRequest2 {

    private final Context context;
    private final int placeholderRes;
    private final String url;
    private final View view;
    private final boolean cacheable;
    private final AbstractImageLoader.LoadCallback callback;
    private final AbstractImageLoader.FetchLevel fetchLevel;

    public Context getContext() {
        return context;
    }

    public AbstractImageLoader.FetchLevel getFetchLevel() {
        return fetchLevel;
    }

    public AbstractImageLoader.LoadCallback getCallback() {
        return callback;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public String getUrl() {
        return url;
    }

    public View getView() {
        return view;
    }

    public boolean getCacheable() {
        return cacheable;
    }

    /**
     * Package-private, so code outside the package must go through Builder.build().
     */
    ImageRequest2(Builder builder) {
        this.context = builder.context;
        this.url = builder.url;
        this.view = builder.view;
        this.callback = builder.callback;
        this.placeholderRes = builder.placeholderRes;
        int errorRes = builder.errorRes;
        boolean diskOnly = builder.diskOnly;
        boolean noFade = builder.noFade;
        int rotation = builder.rotation;
        this.cacheable = builder.cacheable;
        boolean circle = builder.circle;
        boolean unusedFlag = builder.unusedFlag;
        this.fetchLevel = builder.fetchLevel;
        AbstractImageLoader.Marker listenerMarker = builder.listenerMarker;
    }

    public static class Builder {

        private Context context;
        private String url;
        private int placeholderRes;
        private int errorRes;
        private boolean diskOnly;
        private boolean noFade;
        private int rotation;
        private boolean cacheable;
        private boolean circle;
        private boolean unusedFlag;
        private AbstractImageLoader.LoadCallback callback;
        private AbstractImageLoader.Marker listenerMarker;
        private AbstractImageLoader.FetchLevel fetchLevel;
        private View view;

        /**
         * Defaults are an empty url, placeholder and error resources of -1, no rotation, all flags
         * false and FULL_FETCH. Context, view and callback start as null.
         */
        public Builder() {
            this.url = "";
            this.placeholderRes = -1;
            this.errorRes = -1;
            this.diskOnly = false;
            this.noFade = false;
            this.rotation = 0;
            this.cacheable = false;
            this.circle = false;
            this.unusedFlag = false;
            this.fetchLevel = AbstractImageLoader.FetchLevel.FULL_FETCH;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Null or empty input keeps the current value, so the url is never null and a later empty
         * call does not clear an earlier one.
         */
        public Builder setUrl(String url) {
            if (!TextUtils.isEmpty(url)) {
                this.url = url;
            }
            return this;
        }

        public Builder setPlaceholderRes(int placeholderRes) {
            this.placeholderRes = placeholderRes;
            return this;
        }

        public Builder setCacheable(boolean cacheable) {
            this.cacheable = cacheable;
            return this;
        }

        /**
         * Accepts null, which getFetchLevel then returns as is.
         */
        public Builder setFetchLevel(AbstractImageLoader.FetchLevel fetchLevel) {
            this.fetchLevel = fetchLevel;
            return this;
        }

        public Builder setCallback(AbstractImageLoader.LoadCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * A null view sends selection down the null-target rule.
         */
        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * Each call creates a new request from the builder's current state, so the builder can be
         * reused.
         */
        public ImageRequest2 build() {
            return new ImageRequest2(this);
        }
    }
}
