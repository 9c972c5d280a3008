/*
 * Decides whether a page may resume, using a shared static stack of page ids in first-seen order
 * and a map holding each page's resume or pause state. A page may resume when it is new, when it
 * is on top, or when the top page is paused. Pausing only updates the map, and unregister drops a
 * page from both.
 */
package com.velreren.qyreact.container.view;

import android.text.TextUtils;

import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

public class ReactViewStateManager {

    /**
     * Pages are pushed only on their first resume request and never reordered; a page leaves the
     * stack only through unregister.
     */
    private static Stack<String> pageStack = new Stack<>();

    private static Map<String, ViewState> viewStates = new ConcurrentHashMap<>();

    public static void unregister(String pageId) {
        pageStack.remove(pageId);
        viewStates.remove(pageId);
    }

    /**
     * Also records pages that were never pushed; such a page's first requestResume still succeeds
     * and overwrites this state.
     */
    public static void markPaused(String pageId) {
        // 仅标记状态
        viewStates.put(pageId, ViewState.onViewPause);
    }

    /**
     * An empty stack never contains the page, so it is pushed before peek could run on an empty
     * stack.
     */
    public static boolean requestResume(String pageId) {
        // 如果记录里没有pageId，则将pageId加入到记录
        if (!pageStack.contains(pageId)) {
            pageStack.push(pageId);
            viewStates.put(pageId, ViewState.onViewResume);
            return true;
        }

        String topPageId = pageStack.peek();
        ViewState topState = viewStates.get(topPageId);
        // Example: with the stack [A, B] and B paused, requestResume(A) returns true and marks A
        // resumed, while B stays on top.
        boolean canResume = TextUtils.equals(pageStack.peek(), pageId) || ViewState.onViewPause == topState;

        if (canResume) {
            viewStates.put(pageId, ViewState.onViewResume);
        }
        return canResume;
    }

    private enum ViewState {
        onViewResume, onViewPause
    }
}
