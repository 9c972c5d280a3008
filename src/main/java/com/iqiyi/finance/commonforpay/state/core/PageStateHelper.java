/*
 * Manages page states that are shown one at a time inside a single wrapper layout. The constructor
 * wraps the given container in a StateWrapperLayout. States are registered by name into a lazily
 * created map. showStateByName hides the current state, asks the new one for its view, hands that
 * view to the wrapper and then calls onShow. clearState drops the current state and clears the
 * wrapper's state view. The container must already be attached to a parent before it is bound.
 */
package com.iqiyi.finance.commonforpay.state.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面状态管理辅助类
 */

public class PageStateHelper {

    /**
     * Gates only the error logs for a duplicate registration or an unknown name; both cases
     * otherwise return silently.
     */
    private static boolean LOG_ENABLED = true;

    private Context context;
    private StateWrapperLayout container;
    private Map<String, PageState> states;
    /**
     * Compared by identity in showStateByName, so showing the instance that is already current
     * does nothing.
     */
    private PageState currentState;

    public PageStateHelper(Context context, View container) {
        this.context = context;
        this.bindContainer(container);
    }

    /**
     * The map is created on first use; names are the keys.
     */
    private Map<String, PageState> getStates() {
        if (states == null) {
            states = new HashMap<>();
        }
        return states;
    }

    /**
     * An existing wrapper is reused as is. Otherwise the new wrapper takes the container's layout
     * params and its index in the parent, so it fills the same slot: a container at index 2 is
     * removed and the wrapper is inserted at index 2.
     */
    private StateWrapperLayout wrapContainer(View container) {
        if (container instanceof StateWrapperLayout) {
            return (StateWrapperLayout) container;
        }
        ViewGroup.LayoutParams params = container.getLayoutParams();
        StateWrapperLayout wrapperLayout = new StateWrapperLayout(container.getContext());
        wrapperLayout.setLayoutParams(params);
        ViewGroup parent = (ViewGroup) container.getParent();
        int index = parent.indexOfChild(container);
        // The container must leave its parent before it is wrapped, because an Android view can
        // belong to only one parent.
        parent.removeView(container);
        wrapperLayout.wrapContentView(container);
        parent.addView(wrapperLayout, index);
        return wrapperLayout;
    }

    /**
     * 绑定包含页面所有 state 的容器布局
     * @param container 须已添加到父视图中，会自动包装为 {@link StateWrapperLayout}
     */
     public void bindContainer(View container) {
        // Precondition: wrapping needs the parent to find the container's slot.
        if (container.getParent() == null) {
            throw new IllegalStateException("the container ViewGroup must be added to it's parent before call bindContainer!");
        }
        this.container = wrapContainer(container);
    }

    /**
     * 注册一个页面状态
     * @param state     页面状态
     */
    public void registerState(PageState state) {
        // The name is the map key, so a null or empty name is rejected.
        if (TextUtils.isEmpty(state.getStateName()))
            throw new IllegalArgumentException("state name will be used as it's id, can not be null");
        // The first registration under a name wins; later states with the same name are ignored.
        if (getStates().containsKey(state.getStateName())) {
            if (LOG_ENABLED) Log.e("PageStateHelper", "registerState: this state has already registered!");
            return;
        }
        getStates().put(state.getStateName(), state);
    }

    /**
     * 根据页面状态的名称，展示相应的页面状态
     * @param name 页面状态的名称，{@link PageState#getStateName()}
     */
    public void showStateByName(String name) {
        PageState state = getStates().get(name);
        if (state == null) {
            if (LOG_ENABLED) Log.e("PageStateHelper", "showState: the state " + name + " has not registered!");
            return;
        }
        // Re-showing the current state does not call onHide, createView or onShow again.
        if (currentState == state) return;
        if (currentState != null) {
            currentState.onHide(this);
        }
        currentState = state;
        // createView runs on every switch. If the view it returns is still attached elsewhere, it
        // is detached first so the wrapper can add it.
        View stateView = state.createView(context, container);
        if (stateView.getParent() != null) {
            ((ViewGroup) stateView.getParent()).removeView(stateView);
        }
        container.showStateView(stateView);
        // onShow runs only after the view has been placed in the wrapper.
        state.onShow(this);
    }

    /**
     * 根据页面状态对象，展示相应的页面状态
     * @param state 要展示的状态
     */
    public void showState(PageState state) {
        // Lookup goes by name: an unregistered instance whose name matches a registered state
        // shows the registered state.
        showStateByName(state.getStateName());
    }

    /**
     * 清除当前状态
     */
    public void clearState() {
        // Only the reference and the wrapper's view are cleared; onHide is not called here.
        if (currentState == null) return;
        currentState = null;
        container.clearStateView();
    }

    public PageState getCurrentState() {
        return currentState;
    }
}
