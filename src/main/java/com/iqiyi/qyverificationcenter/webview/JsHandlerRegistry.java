/*
 * Maps bridge message types to the native handlers that serve them, through one shared instance.
 * register keeps the first handler for a type and refuses later ones, and getHandler looks it up.
 * clear drops every entry by swapping in a new map.
 */
package com.iqiyi.qyverificationcenter.webview;

import com.iqiyi.qyverificationcenter.interfaces.JsActionHandler;

import java.util.HashMap;

public class JsHandlerRegistry {

    private static JsHandlerRegistry instance = null;
    private HashMap<String, JsActionHandler> handlers = new HashMap<>();

    public static JsHandlerRegistry getInstance() {
        synchronized (JsHandlerRegistry.class) {
            if (instance == null) {
                synchronized (JsHandlerRegistry.class) {
                    instance = new JsHandlerRegistry();
                }
            }

            return instance;
        }
    }

    public JsActionHandler getHandler(String action) {
        if (action == null) {
            return null;
        }
        return handlers.get(action);
    }

    public void clear() {
        handlers = new HashMap<>();
    }

    /**
     * Returns false for a null action or handler, or when the type already has a handler; the
     * existing one is kept.
     */
    public boolean register(String action, JsActionHandler handler) {
        if (action == null || handler == null) {
            return false;
        }
        if (handlers.get(action) != null) {
            return false;
        }
        handlers.put(action, handler);
        return true;
    }
}
