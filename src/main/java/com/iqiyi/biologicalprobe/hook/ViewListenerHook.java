/*
 * Wraps the listeners already set on views in a window, so each callback passes through a wrapper
 * object that holds the original. The listeners live in private framework fields, so they are read
 * by reflection, and the public setters then install the wrapper. hookWindow picks a root and
 * registerLayoutListener attaches a global layout listener. That listener walks the whole subtree
 * again on every layout pass, so views added later are covered too. Any reflection failure yields
 * null and leaves that view as it was.
 */
package com.iqiyi.biologicalprobe.hook;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.iqiyi.biologicalprobe.listener.CheckedChangeListenerWrapper;
import com.iqiyi.biologicalprobe.listener.ClickListenerWrapper;
import com.iqiyi.biologicalprobe.listener.FocusChangeListenerWrapper;
import com.iqiyi.biologicalprobe.listener.ItemClickListenerWrapper;

import java.lang.reflect.Field;

public class ViewListenerHook {
    private static volatile ViewListenerHook instance = null;

    /**
     * Holds only the listener from the latest registerLayoutListener call; earlier ones stay
     * attached to their own observers.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

    public static ViewListenerHook getInstance() {
        if (instance == null) {
            synchronized (ViewListenerHook.class) {
                if (instance == null) {
                    instance = new ViewListenerHook();
                }
            }
        }
        return instance;
    }


    /**
     * From ICE_CREAM_SANDWICH on, listeners sit in a ListenerInfo object referenced by
     * mListenerInfo; this reads that object and then its mOnFocusChangeListener, and gives null
     * when ListenerInfo is null.
     */
    private View.OnFocusChangeListener findFocusListenerFromInfo(View view) {
        View.OnFocusChangeListener ret = null;
        try {
            Field listener_info_field = Class.forName("android.view.View").getDeclaredField("mListenerInfo");
            Object listenerInfo = null;
            if (listener_info_field != null) {
                listener_info_field.setAccessible(true);
                listenerInfo = listener_info_field.get(view);
            }

            Field onfocus_change_field = Class.forName("android.view.View" + "$ListenerInfo").getDeclaredField("mOnFocusChangeListener");
            onfocus_change_field.setAccessible(true);
            if (onfocus_change_field != null && listenerInfo != null) {
                ret = (View.OnFocusChangeListener) onfocus_change_field.get(listenerInfo);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Reads CompoundButton's private checked-change field; null when none is set or the field
     * cannot be read.
     */
    private CompoundButton.OnCheckedChangeListener findCheckedChangeListener(View view) {
        CompoundButton.OnCheckedChangeListener ret = null;
        try {
            Field field = Class.forName("android.widget.CompoundButton").getDeclaredField("mOnCheckedChangeListener");
            field.setAccessible(true);
            ret = (CompoundButton.OnCheckedChangeListener) (field.get(view));
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Chooses the field layout by API level; both paths return null on any failure.
     */
    private View.OnClickListener findClickListener(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return findClickListenerFromInfo(view);
        } else {
            return findClickListenerLegacy(view);
        }
    }

    /**
     * Before ICE_CREAM_SANDWICH the click listener is a field of View itself.
     */
    private View.OnClickListener findClickListenerLegacy(View view) {
        View.OnClickListener ret = null;
        try {
            Field listenerField = Class.forName("android.view.View")
                    .getDeclaredField("mOnClickListener");
            if (listenerField != null) {
                listenerField.setAccessible(true);
                ret = (View.OnClickListener) listenerField.get(view);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Same two-step lookup as the focus case, reading mOnClickListener from the ListenerInfo
     * object.
     */
    private View.OnClickListener findClickListenerFromInfo(View view) {
        View.OnClickListener ret = null;
        try {
            Field listener_info_field = Class.forName("android.view.View").getDeclaredField("mListenerInfo");
            Object listenerInfo = null;
            if (listener_info_field != null) {
                listener_info_field.setAccessible(true);
                listenerInfo = listener_info_field.get(view);
            }

            Field clickListenerField = Class.forName("android.view.View" + "$ListenerInfo").getDeclaredField("mOnClickListener");
            clickListenerField.setAccessible(true);
            if (clickListenerField != null && listenerInfo != null) {
                ret = (View.OnClickListener) clickListenerField.get(listenerInfo);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    private View.OnFocusChangeListener findFocusListener(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return findFocusListenerFromInfo(view);
        } else {
            return findFocusListenerLegacy(view);
        }
    }

    /**
     * Pre-ICE_CREAM_SANDWICH layout, where the focus listener is a field of View itself.
     */
    private View.OnFocusChangeListener findFocusListenerLegacy(View view) {
        View.OnFocusChangeListener ret = null;
        try {
            Field mOnFocusChangeListenerField = Class.forName("android.view.View").getDeclaredField("mOnFocusChangeListener");
            mOnFocusChangeListenerField.setAccessible(true);
            ret = (View.OnFocusChangeListener) mOnFocusChangeListenerField.get(view);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Reads AdapterView's private item-click field; null when unset or unreadable.
     */
    private AdapterView.OnItemClickListener findItemClickListener(View view) {
        AdapterView.OnItemClickListener ret = null;
        try {
            Field field = Class.forName("android.widget.AdapterView")
                    .getDeclaredField("mOnItemClickListener");
            field.setAccessible(true);
            ret = (AdapterView.OnItemClickListener) (field.get(view));
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Walks the tree depth-first and wraps at most one listener kind per view, chosen by the first
     * type that matches. Views with no listener are left alone.
     */
    void hookChildren(ViewGroup root) {

        if (root == null) {
            return;
        }
        // The catch sits outside the loop, so an exception stops the remaining siblings at this
        // level; a failure deeper down is caught in its own recursive call.
        try {
            for (int i = 0; i < root.getChildCount(); i++) {
                View child = root.getChildAt(i);
                if (child != null) {
                    // AdapterView is a ViewGroup, so it is tested first; only its item-click
                    // listener is wrapped and its rows are not walked.
                    if (child instanceof AdapterView) {
                        AdapterView.OnItemClickListener listener = this.findItemClickListener(child);
                        AdapterView adapterView = (AdapterView) child;
                        // Skipping existing wrappers keeps repeated layout passes from wrapping a
                        // wrapper.
                        if (listener != null && !(listener instanceof ItemClickListenerWrapper)) {
                            adapterView.setOnItemClickListener(new ItemClickListenerWrapper(listener));
                        }
                    } else if (child instanceof ViewGroup) {
                        hookChildren((ViewGroup) child);
                    } else if (child instanceof EditText) {
                        View.OnFocusChangeListener listener = findFocusListener(child);
                        if (listener != null && !(listener instanceof FocusChangeListenerWrapper)) {
                            child.setOnFocusChangeListener(new FocusChangeListenerWrapper(listener));
                        }
                    } else if (child instanceof CompoundButton) {
                        CompoundButton.OnCheckedChangeListener listener = findCheckedChangeListener(child);
                        CompoundButton button = (CompoundButton) child;
                        if (listener != null && !(listener instanceof CheckedChangeListenerWrapper)) {
                            button.setOnCheckedChangeListener(new CheckedChangeListenerWrapper(listener));
                        }
                    } else if (child instanceof Button) {
                        View.OnClickListener listener = findClickListener(child);
                        if (listener != null && !(listener instanceof ClickListenerWrapper)) {
                            child.setOnClickListener(new ClickListenerWrapper(listener));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Prefers the content frame (android.R.id.content) when it is a ViewGroup, else hooks the
     * given group itself. Does nothing if either argument is null; windowname is only
     * null-checked, and the result is false in every case.
     */
    public boolean hookWindow(ViewGroup viewGroup,String windowname) {
        if (viewGroup != null && windowname != null) {
            View view = viewGroup.findViewById(android.R.id.content);
            if (view instanceof ViewGroup) {
                registerLayoutListener((ViewGroup) view);
            } else {
                registerLayoutListener(viewGroup);
            }
        }
        return false;
    }

    public void registerLayoutListener(final ViewGroup viewGroup) {
        ViewTreeObserver viewTreeObserver = viewGroup.getViewTreeObserver();
        if (viewGroup == null || viewTreeObserver == null) {
            return;
        }

        // Reruns hookChildren on the same root at every layout pass; catching Throwable keeps a
        // failure out of the layout traversal.
        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                try {
                    hookChildren(viewGroup);
                } catch (Throwable t) {
                }
            }
        };

        try {
            // Adding to an observer that is no longer alive throws IllegalStateException, so the
            // check avoids that.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
            }
        } catch (Exception e) {
        }
    }
}
