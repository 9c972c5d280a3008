/*
 * Turns pull-to-refresh callbacks into React events: pull maps to state 0, release to 1,
 * refreshing to 2 and finish to 3, each sent only on change, while pull progress is sent on every
 * call.
 */
package com.velreren.qyreact.view.pulltorefresh.header;

import android.content.Context;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.view.ReactViewGroup;
import com.velreren.qyreact.view.pulltorefresh.PullToRefreshHeader;

public class RefreshHeaderView extends ReactViewGroup implements PullToRefreshHeader {

  /**
   * Starts at -1, outside 0..3, so the first callback always dispatches; onRelease twice in a row
   * sends one event.
   */
  private int state = -1;

  private final EventDispatcher eventDispatcher;

  public RefreshHeaderView(Context context) {
    super(context);
    eventDispatcher = ((ReactContext) getContext()).getNativeModule(UIManagerModule.class).getEventDispatcher();
  }

  // 状态变化时才分发事件
  public void setState(int nextState) {
    if (nextState != this.state) {
      eventDispatcher.dispatchEvent(new HeaderStateEvent(getId(), nextState));
      this.state = nextState;
    }
  }

  @Override
  public void onPullToRefresh() {
    setState(0);
  }

  @Override
  public void onRefreshFinish() {
    setState(3);
  }

  @Override
  public void onRefreshing() {
    setState(2);
  }

  @Override
  public void onRelease() {
    setState(1);
  }

  @Override
  public void onPull(float pullingPercent) {
    // The percent is cast to int, dropping the fraction, so 42.9 becomes 42.
    eventDispatcher.dispatchEvent(new PullProgressEvent(getId(), (int) pullingPercent));
  }
}
