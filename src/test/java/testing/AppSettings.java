package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The phone's settings screen of an app (the host's part), as Settings.ACTION_APPLICATION_DETAILS_SETTINGS for
 * package:NAME opens it: the app's name, then each permission its manifest declares, 已允许 or 未允许; a tap on one
 * grants or revokes it (a grant there lets the app's next request pass without asking, as on a phone).
 */
public class AppSettings extends Activity {

    public static void install(Context context) {
        IntentFilter filter = PhoneApp.answering(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, null);
        filter.addDataScheme("package");
        PhoneApp.install(context, "com.android.settings", AppSettings.class, filter);
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(48, 48, 48, 48);
        TextView name = new TextView(this);
        name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        page.addView(name);
        try {
            for (String permission : PermissionController.declared(getApplication())) {
                TextView row = new TextView(this);
                row.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
                show(row, permission);
                row.setOnClickListener(v -> {
                    if (granted(permission)) {
                        shadowOf(getApplication()).denyPermissions(permission);
                    } else {
                        shadowOf(getApplication()).grantPermissions(permission);
                        PermissionController.refused.remove(permission);
                    }
                    show(row, permission);
                });
                page.addView(row);
            }
        } catch (PackageManager.NameNotFoundException e) {
            name.append("：未安装");
        }
        setContentView(page);
    }

    private boolean granted(String permission) {
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void show(TextView row, String permission) {
        row.setText(permission.replace("android.permission.", "") + "：" + (granted(permission) ? "已允许" : "未允许"));
    }
}
