package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.iqiyi.passportsdk.config.PassportHost;
import com.iqiyi.passportsdk.interflowclient.InterflowHelper;
import com.iqiyi.passportsdk.interflowclient.IqiyiConstants;
import com.iqiyi.passportsdk.interflowclient.util.TokenCodec;
import com.iqiyi.passportsdk.zalvofen.core.ZalvofenObj;
import com.iqiyi.passportsdk.zalvofen.core.ZalvofenService;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.zalvofen.ZalvofenTransferActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The family's main app on the phone (the host's part), a plain stand-in of it: installed under its package
 * (IqiyiConstants.packageName) with the login service that the family's other apps bind (InterflowSdk: 22 answers
 * its signed-in user, 19 a login key of that user on the caller's binder, by 20, encoded under the request key) and
 * its login screen (under ZalvofenTransferActivity's name), whose sign-in answers the asking app's ZalvofenActivity
 * with the user's login key. Like a real main app it signs in at the sign-in stand-in over HTTP (passport.base.url,
 * else api.base.url): a password login, then a key of the session (generate_opt) for each request.
 * The launcher's setting PHONE_MAIN_APP: PHONE:PASSWORD signs that account in there (refused, it stays signed out), any
 * other value leaves the app signed out; unset, the app is not on the phone.
 */
public class MainApp {
    /** The session and user of the main app, null while signed out. */
    private static String authcookie;
    private static JSONObject user;

    public static void install(Application app, String setting) throws Exception {
        authcookie = null;
        user = null;
        if (setting == null || setting.isEmpty()) {
            return;
        }
        if (setting.contains(":")) {
            try {
                signIn(setting.substring(0, setting.indexOf(':')), setting.substring(setting.indexOf(':') + 1));
            } catch (IOException refused) { // the sign-in refused: the app stays signed out
            }
        }
        PackageInfo info = new PackageInfo();
        info.packageName = IqiyiConstants.packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        ActivityInfo login = new ActivityInfo();
        login.name = ZalvofenTransferActivity.class.getName();
        login.targetActivity = LoginScreen.class.getName(); // the class that plays it here
        ServiceInfo service = new ServiceInfo();
        service.name = ZalvofenService.class.getName();
        for (android.content.pm.ComponentInfo c : new android.content.pm.ComponentInfo[]{login, service}) {
            c.packageName = info.packageName;
            c.applicationInfo = info.applicationInfo;
            c.exported = true;
        }
        info.activities = new ActivityInfo[]{login};
        info.services = new ServiceInfo[]{service};
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName name = new ComponentName(info.packageName, service.name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, new LoginService());
    }

    /** A password login at the sign-in stand-in; the main app keeps the session. */
    private static void signIn(String phone, String password) throws IOException {
        JSONObject data = post("apis/reglogin/mobile_login.action", "email=" + URLEncoder.encode(phone, "UTF-8")
                + "&passwd=" + URLEncoder.encode(password, "UTF-8"));
        authcookie = data.optString("authcookie");
        user = data.optJSONObject("userinfo");
    }

    /** A login key of the signed-in user for another app of the family, null when signed out or refused. */
    private static String loginKey() {
        try {
            return authcookie == null ? null
                    : post("apis/user/generate_opt.action", "authcookie=" + URLEncoder.encode(authcookie, "UTF-8")).optString("opt_key", null);
        } catch (IOException e) {
            return null;
        }
    }

    /** The answer's data; a refusal throws with the server's message. */
    private static JSONObject post(String path, String form) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(PassportHost.baseUrl() + path).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!"A00000".equals(answer.optString("code"))) {
                throw new IOException(answer.optString("msg"));
            }
            return answer.optJSONObject("data") == null ? new JSONObject() : answer.optJSONObject("data");
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** The login service (ZalvofenService's binder), as the calling SDK asks it. */
    private static class LoginService extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            if (code == 22) {
                Bundle info = new Bundle();
                info.putBoolean("KEY_INFO_ISLOGIN", user != null);
                if (user != null) {
                    info.putString("KEY_INFO_UID", user.optString("uid"));
                    info.putString("KEY_INFO_UNAME", user.optString("nickname"));
                    info.putString("KEY_INFO_UICON", user.optString("icon"));
                }
                reply.writeBundle(info);
                return true;
            }
            if (code != 19) {
                return false;
            }
            long requestKey = data.readBundle(ZalvofenObj.class.getClassLoader()).getLong("KEY_ZALVOFEN_REQUEST_ID");
            IBinder caller = data.readStrongBinder();
            new Thread(() -> {
                ZalvofenObj answer = new ZalvofenObj();
                answer.zalvofenToken = TokenCodec.encode(loginKey(), requestKey);
                Bundle bundle = new Bundle();
                bundle.putParcelable("KEY_ZALVOFEN_OBJ", answer);
                Parcel out = Parcel.obtain();
                try {
                    out.writeBundle(bundle);
                    caller.transact(20, out, null, 0);
                } catch (RemoteException e) {
                    // the asking app is gone
                } finally {
                    out.recycle();
                }
            }, "main-app-token").start();
            return true;
        }
    }

    /**
     * The login screen another app opens (InterflowSdk.startMainAppLoginActivity): signed in, it answers that app with
     * a login key of its user at once; signed out, its user signs in first (phone, password, 登录).
     */
    public static class LoginScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (user != null) {
                answer();
                return;
            }
            LinearLayout form = new LinearLayout(this);
            form.setOrientation(LinearLayout.VERTICAL);
            EditText phone = new EditText(this);
            phone.setId(getResources().getIdentifier("et_phone", "id", getPackageName()));
            EditText password = new EditText(this);
            password.setId(getResources().getIdentifier("et_pwd", "id", getPackageName()));
            Button login = new Button(this);
            login.setText("登录");
            login.setOnClickListener(v -> new Thread(() -> {
                try {
                    signIn(phone.getText().toString(), password.getText().toString());
                    runOnUiThread(this::answer);
                } catch (IOException e) {
                    runOnUiThread(() -> Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show());
                }
            }, "main-app-login").start());
            form.addView(phone);
            form.addView(password);
            form.addView(login);
            setContentView(form);
        }

        /** Closes and hands the asking app its user's login key (InterflowHelper, as the SDK answers). */
        private void answer() {
            new Thread(() -> {
                String key = loginKey();
                runOnUiThread(() -> {
                    finish();
                    InterflowHelper.sendZalvofenToken(this, key);
                });
            }, "main-app-key").start();
        }
    }
}
