package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Puts a page of another app on the launcher's phone (the host's part): the stand-in's class plays it, in the app's
 *  package, registered with the package manager with the intents it answers, so the app's intents resolve to it. */
public final class PhoneApp {
    private PhoneApp() {
    }

    public static void install(Context context, String packageName, Class<? extends Activity> page, IntentFilter... answers) {
        ComponentName name = new ComponentName(packageName, page.getName());
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(name);
        for (IntentFilter answer : answers) {
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(name, answer);
        }
    }

    /** The intent filter of an action (a default one), of the data type given, if any. */
    public static IntentFilter answering(String action, String type) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            if (type != null) {
                filter.addDataType(type);
            }
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalArgumentException(e);
        }
        return filter;
    }
}
