package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.iqiyi.mall.fanfan.ShadowTabHostWithIndicators;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.velreren.basecore.imageloader.fresco.ShadowReusingBitmapFactory;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

/**
 * The host's part of a start, run by build/start.sh (not a test: the name keeps it out of test runs).
 * Robolectric boots the app from its manifest; this starts the intent given as -Dlaunch.intent (an
 * intent URI, default the manifest's launcher activity), runs the main looper for -Dlaunch.seconds,
 * starts each activity the app asks for and ends those that finish, shows each new window (the window
 * manager's part) and ends each clip on screen after 3 s of play, does the user's actions listed in
 * the file -Dlaunch.actions, then writes target/screen.png of the screen and prints the current
 * activity and the visible texts. The device has a gallery: at start one small PNG screenshot is written to
 * its external Pictures/Screenshots, which its media store (testing.Pictures, the host's part) lists. The phone's apps
 * (testing/, one file each) answer the app's intents as a phone's do: its crop app (testing.Crop), permission dialog
 * (testing.PermissionController), app settings (testing.AppSettings), picture picker (testing.PicturePicker), camera
 * (testing.Camera) and calendar (testing.Calendar); an intent that no app on the phone answers throws
 * ActivityNotFoundException in the app's startActivity, as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
// Fresco decodes into reused bitmaps; tab hosts put their tabs' indicators into their TabWidget, as a phone's do
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ShadowReusingBitmapFactory.class, ShadowTabHostWithIndicators.class, testing.ShadowTextBitmap.class})
public class Launch {
    @BeforeClass
    public static void androidVm() {
        // The host is an Android VM: libraries that look for one (Retrofit's main-thread callbacks) find it.
        System.setProperty("java.vm.name", "Dalvik");
    }

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    private final Map<View, String> clipUri = new WeakHashMap<>();
    private final Map<View, Long> clipTime = new WeakHashMap<>();
    /** A page started for a result (startActivityForResult): the page that asked, and the intent it asked with. */
    private record Asked(Activity page, ActivityController<? extends Activity> asking, Intent intent) {}
    private final List<Asked> asked = new ArrayList<>();
    /** Pages that finished in onCreate: a phone neither starts nor shows them, and the page under them stays in sight. */
    private final Set<ActivityController<? extends Activity>> unshown = new HashSet<>();
    /** The page (or context) that started each intent, as the system knows it. */
    private final Map<Intent, Context> callers = new WeakHashMap<>();

    @Test
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The host plays the app's videos as a phone would, without a decoder: each takes 3 s, then ends.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The host's phone is on Wi-Fi (downloads that may not use mobile data, such as RN bundles, go ahead).
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // The host's phone has a gallery: one screenshot in its pictures, which its media store lists; the text it shows,
        // a line each, is PHONE_SCREENSHOT_TEXT's.
        testing.Pictures.shoot("Screenshot.png", System.getenv().getOrDefault("PHONE_SCREENSHOT_TEXT", "").lines().toArray(String[]::new));
        Robolectric.setupContentProvider(testing.Pictures.class, MediaStore.AUTHORITY);
        // The host's phone has its apps, each registered with the package manager, which resolves the app's intents to
        // them; an intent that no app answers fails in the app's startActivity, as on a phone.
        testing.Crop.install(app);
        testing.PermissionController.install(app);
        testing.AppSettings.install(app);
        testing.PicturePicker.install(app);
        testing.Camera.install(app);
        testing.Calendar.install();
        shadowOf(app).checkActivities(true);
        // A bindService to one of the app's own declared services creates it and hands over its onBind's binder.
        System.setProperty("robolectric.bindRealServices", "true");
        // The system knows which page starts each intent (a page's startActivityForResult is answered to that page).
        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
                callers.put(intent, who);
                return null;
            }
        });
        // The host's phone has a fingerprint reader with one finger enrolled.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        reader().setIsHardwareDetected(true);
        reader().setDefaultFingerprints(1);
        // The family's main app, signed in or out, or none (PHONE_MAIN_APP); the SIM (PHONE_SIM=[operator:]number), or none.
        testing.MainApp.install(app, System.getenv("PHONE_MAIN_APP"));
        String sim = System.getenv("PHONE_SIM");
        if (sim != null && !sim.isEmpty()) {
            shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator(sim.contains(":") ? sim.substring(0, sim.indexOf(':')) : "46000");
            shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(sim.substring(sim.indexOf(':') + 1));
        }
        // The host's phone has WeChat, QQ and Weibo, but those PHONE_APPS_OFF names (e.g. wechat,qq)
        List<String> off = List.of(System.getenv().getOrDefault("PHONE_APPS_OFF", "").split(","));
        if (!off.contains("wechat")) testing.WeChat.install(app);
        if (!off.contains("qq")) testing.QQ.install(app);
        if (!off.contains("weibo")) testing.Weibo.install(app);
        String uri = System.getProperty("launch.intent", "");
        Intent intent = uri.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        start(intent);
        run(Long.getLong("launch.seconds", 4) * 1000);
        String actions = System.getProperty("launch.actions", "");
        if (!actions.isEmpty()) {
            for (String action : Files.readAllLines(Paths.get(actions), StandardCharsets.UTF_8)) {
                if (!action.trim().isEmpty()) {
                    act(action.trim(), intent);
                }
            }
        }
        report("screen");
    }

    /**
     * A test's run of the launcher: starts the intent (an intent URI), runs it for the seconds given, then does the
     * user's actions; the pages it leaves stay on screen for the test to read (find).
     */
    public static void run(String intent, int seconds, String... actions) throws Exception {
        java.nio.file.Path file = Files.createTempFile("actions", ".txt");
        Files.write(file, java.util.Arrays.asList(actions));
        System.setProperty("launch.intent", intent);
        System.setProperty("launch.seconds", String.valueOf(seconds));
        System.setProperty("launch.actions", file.toString());
        last = new Launch();
        try {
            last.launch();
        } finally {
            System.clearProperty("launch.intent");
            System.clearProperty("launch.seconds");
            System.clearProperty("launch.actions");
            Files.delete(file);
        }
    }

    private static Launch last;

    /** Ends the pages that a test's run left (they would go on observing the app's notifications in later tests). */
    public static void close() throws Exception {
        if (last != null) {
            last.endAll();
            last = null;
        }
    }

    /** Ends every page, the top one first. */
    private void endAll() throws Exception {
        while (!stack.isEmpty()) {
            stack.peek().get().finish();
            step();
        }
    }

    /** Runs the main looper for the given time of the app's clock, starting and ending activities as asked. */
    private void run(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            } catch (RuntimeException e) { // a crash on the main thread: say so and go on
                System.out.println("[launcher] crash: " + e);
                e.printStackTrace(System.out);
            }
            Thread.sleep(20); // lets the network threads answer
            step();
        }
    }

    /**
     * The user's part, one action a line: click:ID (a finger's tap on the view of that id name), clicktext:TEXT (a finger's tap on the text),
     * tap:X,Y, text:ID=TEXT (into the view of that id, or the text field in it; the focused one where several share the id),
     * open:INTENT, finger, back, wait:SECONDS, relaunch (ends every activity, then starts the first intent again; relaunch:INTENT that intent), shot:NAME.
     */
    private void act(String action, Intent first) throws Exception {
        System.out.println("[launcher] action " + action);
        String arg = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
        long wait = 1500;
        if (action.startsWith("click:")) {
            tap(find(view -> view.getId() == app.getResources().getIdentifier(arg, "id", app.getPackageName())));
        } else if (action.startsWith("clicktext:")) {
            tap(find(view -> view instanceof TextView && arg.equals(((TextView) view).getText().toString())));
        } else if (action.startsWith("tap:")) { // a finger's tap at X,Y dp of the top window (a picture in a grid)
            float dp = app.getResources().getDisplayMetrics().density;
            tap(find(view -> true), Float.parseFloat(arg.split(",")[0]) * dp, Float.parseFloat(arg.split(",")[1]) * dp);
        } else if (action.startsWith("text:")) { // where several views share the id (a grid's cells), the focused one
            String id = arg.substring(0, arg.indexOf('='));
            View focused = find(view -> true).findFocus();
            boolean typing = focused != null && focused.getId() == app.getResources().getIdentifier(id, "id", app.getPackageName());
            View field = typing ? focused : find(view -> view.getId() == app.getResources().getIdentifier(id, "id", app.getPackageName()));
            // into the view, or the text field in it (a form's row)
            ((TextView) (field instanceof TextView ? field : find(field, view -> view instanceof EditText)))
                    .setText(arg.substring(arg.indexOf('=') + 1));
        } else if (action.equals("back")) {
            // the back key, given to the top window (a dialog's, else the activity's), as a phone gives it
            View top = find(view -> true);
            long t = SystemClock.uptimeMillis();
            top.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            top.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        } else if (action.startsWith("wait:")) {
            wait = (long) (Double.parseDouble(arg) * 1000);
        } else if (action.startsWith("open:")) { // an intent URI started over the screen, as a page's script asks
            start(Intent.parseUri(arg, Intent.URI_INTENT_SCHEME));
        } else if (action.equals("finger")) { // the enrolled finger on the reader, which a fingerprint check waits for
            reader().authenticationSucceeds();
        } else if (action.startsWith("relaunch")) { // relaunch:INTENT starts that intent instead (a link from outside)
            endAll();
            start(arg.isEmpty() ? first : Intent.parseUri(arg, Intent.URI_INTENT_SCHEME));
            wait = Long.getLong("launch.seconds", 4) * 1000;
        } else if (action.startsWith("shot:")) {
            report(arg);
            wait = 0;
        } else {
            throw new IllegalArgumentException("unknown action " + action);
        }
        run(wait);
        System.out.println("[launcher] now " + (stack.isEmpty() ? "none" : stack.peek().get().getClass().getName()));
    }

    private ShadowFingerprintManager reader() {
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    /** A finger's tap on the middle of the view, given to its window: down, then up 50 ms later. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tap(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    private static void tap(View window, float x, float y) {
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A view that is not shown yet is waited for, up to 5 s, while the network threads answer, as a finger waits for a page to load. */
    private View find(Predicate<View> test) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; ; ) {
            try {
                return find(stack.isEmpty() ? null : stack.peek().get(), test);
            } catch (IllegalStateException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            step();
        }
    }

    /**
     * The first shown view that matches, searching the top window first, down to the top activity's window: a finger
     * reaches that window and those above it (its dialogs, popups), none underneath, and none under a window that
     * takes every touch (a focusable one without FLAG_NOT_TOUCH_MODAL, such as a dialog's), as on a phone.
     */
    public static View find(Activity top, Predicate<View> test) {
        String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
        View activityWindow = top == null ? null : top.getWindow().getDecorView();
        for (int i = roots.length - 1; i >= 0; i--) {
            View root = WindowManagerGlobal.getInstance().getRootView(roots[i]);
            View found = find(root, test);
            if (found != null) {
                return found;
            }
            WindowManager.LayoutParams window = root == null ? null : (WindowManager.LayoutParams) root.getLayoutParams();
            if (root == activityWindow || window != null && root.isShown() && (window.flags
                    & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0) {
                break;
            }
        }
        throw new IllegalStateException("no such view on screen");
    }

    private static View find(View view, Predicate<View> test) {
        if (view == null || !view.isShown()) {
            return null;
        }
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Starts what the app asked for and ends what finished (a page started for a result answers the page that asked,
     * as it comes to the front again, before it resumes); shows new windows and plays the clips on screen.
     */
    private void step() throws Exception {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity(); // Robolectric lists each start in both lists: taken once
            Context caller = callers.remove(next.intent); // the page whose startActivityForResult was called asked
            ActivityController<? extends Activity> asking = stack.stream().filter(c -> c.get() == caller).findFirst().orElse(null);
            start(next.intent);
            if (next.requestCode >= 0 && asking != null && !asking.get().isFinishing() && stack.peek() != asking) {
                asked.add(new Asked(stack.peek().get(), asking, next.intent));
            }
        }
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String root : wm.getViewRootNames()) {
            View view = wm.getRootView(root);
            if (view != null && view.getVisibility() == View.VISIBLE && view.getWindowVisibility() != View.VISIBLE
                    && view.getViewRootImpl() != null) {
                view.getViewRootImpl().dispatchAppVisibility(true); // the window manager shows the app's window
            }
            playClips(view);
        }
        for (ActivityController<? extends Activity> c : stack.toArray(new ActivityController[0])) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                boolean top = c == stack.peek();
                boolean shown = !unshown.remove(c);
                stack.remove(c);
                (top && shown ? c.pause().stop() : c).destroy();
                if (top && !stack.isEmpty()) {
                    ActivityController<? extends Activity> front = translucent(c.get()) || !shown ? stack.peek() : stack.peek().restart().start();
                    for (Asked a : asked.toArray(new Asked[0])) { // the results of the pages it asked, before it resumes
                        if (a.asking() == front) {
                            asked.remove(a);
                            shadowOf(front.get()).receiveResult(a.intent(), shadowOf(a.page()).getResultCode(), shadowOf(a.page()).getResultIntent());
                        }
                    }
                    front.resume();
                }
            }
        }
    }

    /** Each clip that plays on screen runs for 3 s of the app's clock (100 ms a step), then ends as a phone's would. */
    private void playClips(View view) {
        if (view instanceof VideoView && view.isShown()) {
            ShadowVideoView clip = shadowOf((VideoView) view);
            String uri = String.valueOf(clip.getVideoURIString());
            if (!uri.equals(clipUri.put(view, uri))) {
                clipTime.put(view, 0L);
            }
            if (clip.getCurrentVideoState() == ShadowVideoView.START
                    && clipTime.merge(view, 100L, Long::sum) >= 3000 && clip.getOnCompletionListener() != null) {
                clipTime.put(view, 0L);
                clip.getOnCompletionListener().onCompletion(null);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                playClips(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0); // the app's page, or one of the phone's apps
        if (info == null) {
            System.out.println("[launcher] no activity for " + intent);
            return;
        }
        String name = info.activityInfo.name;
        // an alias (the app's wxapi entry) or another app's activity on the phone starts its target (the stand-in's class)
        if (info.activityInfo.targetActivity != null) {
            name = info.activityInfo.targetActivity;
        }
        ActivityController<? extends Activity> front = stack.stream().filter(c -> !c.get().isFinishing()).findFirst().orElse(null);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && front != null && front.get().getClass().getName().equals(name)) {
            System.out.println("[launcher] new intent to " + name + " " + intent.toUri(0)); // the page in front takes it
            front.newIntent(intent);
            return;
        }
        System.out.println("[launcher] start " + name + " " + intent.toUri(0));
        // the page in sight under it: a page that finished in onCreate was never shown, and the one under it is paused already
        ActivityController<? extends Activity> previous = stack.stream().filter(p -> !unshown.contains(p)).findFirst().orElse(null);
        boolean paused = previous != null && previous != stack.peek();
        if (previous != null && !paused) {
            previous.pause();
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // a copy: Robolectric names the class in it, and the page that asked for a result is answered by the intent it sent
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, new Intent(intent));
        stack.push(c);
        try {
            c.create();
            if (c.get().isFinishing()) {
                unshown.add(c);
                return;
            }
            c.start().postCreate(null).resume().visible().topActivityResumed(true);
        } catch (RuntimeException e) { // the app crashed: say so, as a phone would, and go on on the page under it
            System.out.println("[launcher] crash in " + name + ": " + e);
            e.printStackTrace(System.out);
            stack.remove(c);
            if (previous != null && !paused) {
                previous.resume();
            }
            return;
        }
        if (previous != null && !translucent(c.get())) { // under a translucent page (a popup) it stays in sight, paused
            previous.stop();
        }
    }

    /** Whether the page's theme lets the page under it show, as a popup's does (windowIsTranslucent). */
    private static boolean translucent(Activity page) {
        TypedArray theme = page.obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        boolean translucent = theme.getBoolean(0, false);
        theme.recycle();
        return translucent;
    }

    private void report(String name) throws Exception {
        Activity current = stack.isEmpty() ? null : stack.peek().get();
        System.out.println("[launcher] current activity: " + (current == null ? "none" : current.getClass().getName()));
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        Bitmap screen = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.BLACK);
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String root : wm.getViewRootNames()) {
            View view = wm.getRootView(root);
            if (view == null || view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
                continue;
            }
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            if (view.getWidth() < dm.widthPixels && at[0] == 0 && at[1] == 0) {
                at[0] = (dm.widthPixels - view.getWidth()) / 2; // a floating window is centred
                at[1] = (dm.heightPixels - view.getHeight()) / 2;
            }
            canvas.save();
            canvas.translate(at[0], at[1]);
            view.draw(canvas);
            canvas.restore();
            System.out.println("[launcher] window " + root);
            printTexts(view);
        }
        File out = new File("target/" + name + ".png");
        try (OutputStream os = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast != null) { // a toast with the app's own view shows that view's texts
            System.out.println("[launcher] toast: " + (toast.getView() == null ? ShadowToast.getTextOfLatestToast() : textsOf(toast.getView()).trim()));
        }
        System.out.println("[launcher] screen: " + out.getAbsolutePath());
    }

    private static String textsOf(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append(' ').append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(textsOf(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("[launcher] text: " + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
