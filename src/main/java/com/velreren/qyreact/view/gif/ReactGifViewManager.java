/*
 * Exposes ReactGifView to React Native as "RNGifView". It maps the source and animationDuration
 * props and the startPlay/stopPlay commands onto the view. Prop setters only store values on the
 * view. After each batch of prop updates, onAfterUpdateTransaction rebuilds the animation, which
 * installs a new, unstarted drawable. The manager therefore restarts any view it has recorded as
 * playing. That set holds its views weakly, so views that are dropped are not kept alive by it.
 */
package com.velreren.qyreact.view.gif;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ReactGifViewManager extends SimpleViewManager<ReactGifView> {
    public static final String REACT_CLASS = "RNGifView";

    private static final String KEY_START_PLAY = "startPlay";
    private static final String KEY_STOP_PLAY = "stopPlay";
    private static final int VALUE_START_PLAY = 1;
    private static final int VALUE_STOP_PLAY = 2;

    // Views that JS has asked to play, so a rebuild after props keeps them playing.
    private final Set<ReactGifView> mPlayingViews =
            Collections.newSetFromMap(new WeakHashMap<ReactGifView, Boolean>());

    /**
     * JS sends commands by these ids, 1 for startPlay and 2 for stopPlay, and receiveCommand
     * switches on them.
     */
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                KEY_START_PLAY, VALUE_START_PLAY,
                KEY_STOP_PLAY, VALUE_STOP_PLAY);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactProp(name = "animationDuration")
    public void setAnimationDuration(ReactGifView view, float value) {
        if (null != view) {
            view.setAnimationDuration(value);
        }
    }

    @ReactProp(name = "source")
    public void setSource(ReactGifView view, ReadableArray value) {
        // A null or empty array leaves the view's current frame names unchanged.
        if (null != view && null != value && value.size() > 0) {
            List<String> frameNames = new ArrayList<>();
            for (int i = 0; i < value.size(); i++) {
                // Array order becomes frame order, and each element is read as a string resource
                // name.
                frameNames.add(value.getString(i));
            }
            if (!frameNames.isEmpty()) {
                view.setFrameNameArray(frameNames.toArray(new String[frameNames.size()]));
            }
        }
    }

    @Override
    protected ReactGifView createViewInstance(ThemedReactContext reactContext) {
        return new ReactGifView(reactContext);
    }

    @Override
    protected void onAfterUpdateTransaction(ReactGifView view) {
        super.onAfterUpdateTransaction(view);
        if (null != view) {
            // applyAnimation swaps in a new animation that is not started, so without the restart
            // below any prop change would stop a playing view.
            view.applyAnimation();
            if (mPlayingViews.contains(view)) {
                view.startAnimation();
            }
        }
    }

    @Override
    public void receiveCommand(final ReactGifView view, int commandId, ReadableArray args) {
        switch (commandId) {
            case VALUE_START_PLAY:
                // The view is recorded before the start is posted, so a prop update that lands
                // before the post runs still restarts it.
                mPlayingViews.add(view);
                // The start is deferred through the view's message queue instead of running inside
                // the command call.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.startAnimation();
                    }
                });
                break;
            case VALUE_STOP_PLAY:
                // The view is removed first so that a later prop update does not start it again.
                mPlayingViews.remove(view);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.stopAnimation();
                    }
                });
                break;
            // Unknown command ids are ignored.
            default:
        }
    }
}
