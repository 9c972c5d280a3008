package testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's permission dialog (the host's part), as the system's permission controller answers the request that an
 * app's Activity.requestPermissions starts (android.content.pm.action.REQUEST_PERMISSIONS, for a result): it asks
 * 允许 / 拒绝 for the permissions not yet granted, then answers the page as the system does (the names and their
 * grants, which the page's onRequestPermissionsResult is given). Without asking it refuses a permission the app's
 * manifest doesn't declare, a storage permission of an app that targets 33 or above, and one the user refused twice;
 * it grants one whose group (calendar, storage) is granted. After one refusal the app may show its reason
 * (shouldShowRequestPermissionRationale), after two no more; back answers all refused, as not asked.
 */
public class PermissionController extends Activity {
    private static final List<List<String>> GROUPS = List.of(
            List.of(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
            List.of(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
    /** How often the user refused each permission, since the app was installed. */
    static final Map<String, Integer> refused = new HashMap<>();

    private String[] names;
    private final List<String> asked = new ArrayList<>();

    /** Puts the dialog on the phone, in the package the framework sends the request to. */
    public static void install(Context context) {
        refused.clear();
        String controller = ReflectionHelpers.callInstanceMethod(context.getPackageManager(), "getPermissionControllerPackageName");
        ComponentName page = new ComponentName(controller, PermissionController.class.getName());
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(page);
        IntentFilter filter = new IntentFilter("android.content.pm.action.REQUEST_PERMISSIONS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(page, filter);
    }

    /** The permissions the app's manifest declares. */
    static List<String> declared(Context app) throws PackageManager.NameNotFoundException {
        String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        return requested == null ? List.of() : Arrays.asList(requested);
    }

    private static boolean granted(Context app, String permission) {
        return app.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        names = getIntent().getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        ApplicationInfo app = getApplicationInfo();
        List<String> declared;
        try {
            declared = declared(getApplication());
        } catch (PackageManager.NameNotFoundException e) {
            declared = List.of();
        }
        for (String name : names) {
            boolean storage = GROUPS.get(1).contains(name);
            if (!declared.contains(name) || storage && app.targetSdkVersion >= 33 || refused.getOrDefault(name, 0) >= 2
                    || granted(getApplication(), name)) {
                continue; // answered as it stands
            }
            List<String> group = GROUPS.stream().filter(g -> g.contains(name)).findFirst().orElse(List.of(name));
            if (group.stream().anyMatch(other -> granted(getApplication(), other))) {
                shadowOf(getApplication()).grantPermissions(name);
            } else {
                asked.add(name);
            }
        }
        if (asked.isEmpty()) {
            answer(false, false);
            return;
        }
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(48, 48, 48, 48);
        TextView question = new TextView(this);
        question.setText("允许“" + app.loadLabel(getPackageManager()) + "”使用 "
                + String.join("、", asked).replace("android.permission.", "") + "？");
        page.addView(question);
        for (boolean allow : new boolean[]{true, false}) {
            Button button = new Button(this);
            button.setText(allow ? "允许" : "拒绝");
            button.setOnClickListener(v -> answer(allow, true));
            page.addView(button);
        }
        setContentView(page);
    }

    @Override
    public void onBackPressed() {
        answer(false, false);
    }

    /** Grants or refuses what was asked (a refusal by the user counted), then answers each name as it stands. */
    private void answer(boolean allow, boolean byUser) {
        for (String name : asked) {
            if (allow) {
                shadowOf(getApplication()).grantPermissions(name);
                refused.remove(name);
            } else if (byUser) {
                refused.merge(name, 1, Integer::sum);
            }
            shadowOf(getPackageManager()).setShouldShowRequestPermissionRationale(name, !allow && refused.getOrDefault(name, 0) == 1);
        }
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = granted(getApplication(), names[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        setResult(RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        finish();
    }
}
