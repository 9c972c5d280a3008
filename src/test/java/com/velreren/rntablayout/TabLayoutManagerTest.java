/*
 * Checks under Robolectric, with a real ReactApplicationContext, that selecting position 1 on a
 * layout of two TabItemView children moves the selection from the first tab to the second and
 * sends two events. An EventDispatcher subclass records the events instead of sending them on, and
 * reflection puts it into the manager's mEventDispatcher field. The field is set before any tab is
 * added, so the count of two covers the adds as well as the selection.
 */
package com.velreren.rntablayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.velreren.qyreact.testing.ShadowArguments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** JS tabs added to the RN tab layout: the selected-tab prop selects one tab and tells JS twice. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowArguments.class, instrumentedPackages = "com.facebook.react.bridge")
public class TabLayoutManagerTest {

    @Test
    public void selectedTabPropSelectsOneTabAndSendsTheEventToTabAndLayout() throws Exception {
        ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        ThemedReactContext context = new ThemedReactContext(reactContext, RuntimeEnvironment.getApplication());
        TabLayoutManager manager = new TabLayoutManager();
        TabLayoutView layout = manager.createViewInstance(context);
        // The ids 10, 11 and 12 become the view tags checked below: the tab's event must carry 12
        // and the layout's event 10.
        layout.setId(10);
        final List<Event> events = new ArrayList<>();
        // the UIManager's dispatcher that addEventEmitters reads from the running JS instance (no JS engine here)
        EventDispatcher eventDispatcher = new EventDispatcher(reactContext) {
            @Override
            public void dispatchEvent(Event event) {
                events.add(event);
            }
        };
        // getDeclaredField finds only a field declared on TabLayoutManager itself, so renaming or
        // moving mEventDispatcher fails here with NoSuchFieldException; setAccessible lets the set
        // go through whatever its access modifier.
        Field dispatcher = TabLayoutManager.class.getDeclaredField("mEventDispatcher");
        dispatcher.setAccessible(true);
        dispatcher.set(manager, eventDispatcher);

        TabItemView first = new TabItemView(context);
        first.setId(11);
        TabItemView second = new TabItemView(context);
        second.setId(12);
        manager.addView(layout, first, 0);
        manager.addView(layout, second, 1);
        // The first tab added is already selected, with no selected-tab prop set.
        assertTrue(first.isSelected());
        assertEquals(2, manager.getChildCount(layout));

        // Positions are zero-based in addView order, so 1 is the tab with id 12.
        manager.setSelectedTab(layout, 1);

        assertFalse(first.isSelected());
        assertTrue(second.isSelected());
        assertEquals(1, layout.getCurrentPosition());
        // The tab's event comes before the layout's.
        assertEquals(2, events.size());
        assertEquals(12, events.get(0).getViewTag());
        assertEquals(10, events.get(1).getViewTag());
        final List<Object> sent = new ArrayList<>();
        // Dispatching through a recording emitter exposes the event's target, name and payload;
        // receiveTouches stays empty because no touch is sent.
        events.get(1).dispatch(new RCTEventEmitter() {
            @Override
            public void receiveEvent(int targetTag, String eventName, WritableMap event) {
                sent.add(targetTag);
                sent.add(eventName);
                sent.add(event.getInt("position"));
            }

            @Override
            public void receiveTouches(String eventName, com.facebook.react.bridge.WritableArray touches,
                                       com.facebook.react.bridge.WritableArray changedIndices) {
            }
        });
        // For example, selecting the tab at position 1 sends target 10, name tabSelected and
        // position 1.
        assertEquals(java.util.Arrays.asList(10, "tabSelected", 1), sent);
    }
}
