/*
 * Walks a view tree calling apply() on every Applyable view, and fades a view in only when a
 * shared static counter is exactly 1.
 */
package passport.ui.dialog2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils2 {

    public static void applyToGroup(ViewGroup group) {

    }

    public static void applyAll(Activity activity) {
        applyRecursive(activity.getWindow().getDecorView());
    }

    private static void applyRecursive(View view) {
        // Depth-first, so children are applied before their parent.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i=0; i<viewGroup.getChildCount(); i++) {
                applyRecursive(viewGroup.getChildAt(i));
            }
        }
        if (view instanceof Applyable) {
            ((Applyable) view).apply();
        }

    }

    public static void applyToView(View view) {
        applyRecursive(view);
    }

    private static int count;

    public static void incrementCount() {
        count++;
    }

    public static void resetCount() {
        count = 0;
    }

    public static void fadeIn(final View view) {
        // Example: after one incrementCount the view fades in; after two, or after resetCount, it
        // is left as it is.
        if (count != 1) return;

        // The view is hidden at once, then after 333 ms it animates to full opacity over 300 ms.
        view.setAlpha(0);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.animate().setDuration(300).alpha(1);
            }
        }, 333);
    }
}
