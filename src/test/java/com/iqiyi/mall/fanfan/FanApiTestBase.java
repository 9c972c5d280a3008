package com.iqiyi.mall.fanfan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.mall.fanfan.beans.AddScheduleReq;
import com.iqiyi.mall.fanfan.beans.AddScheduleRsp;
import com.iqiyi.mall.fanfan.presenter.AddSchedulePresenter;

import org.junit.After;
import org.junit.Before;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Starts the stand-in server once, on a free port, and points the app's base-URL setting at it;
 * runs the main looper until a callback has come back.
 */
public abstract class FanApiTestBase {
    protected static StandInServer server;
    private static String vmName;

    @Before
    public void androidVm() {
        poseAsAndroidVm();
    }

    @After
    public void hostVm() {
        stopPosingAsAndroidVm();
    }

    /** Also for a test outside the fan pages whose requests may be a sandbox's first through Retrofit. */
    public static void poseAsAndroidVm() {
        // OkHttp picks its platform once a sandbox, at its first use: the host's, as the later test classes know it.
        okhttp3.internal.platform.Platform.get();
        // Retrofit picks its platform once a sandbox too, and delivers callbacks on the main looper when it finds an Android VM.
        vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
    }

    public static void stopPosingAsAndroidVm() {
        System.setProperty("java.vm.name", vmName);
    }

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            try (Reader seed = new InputStreamReader(Files.newInputStream(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)) {
                server = new StandInServer(seed).start(0);
            }
        }
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.port() + "/");
        dropApiClients();
    }

    /** Ends the pages a test's launcher run left. */
    @After
    public void closeLauncher() throws Exception {
        launcher.Launch.close();
    }

    /** Drops the posts to schedules the server does not hold (made up by a test, or deleted by it): a star's viewer would list them without one. */
    @After
    public void dropPostsWithoutSchedule() {
        synchronized (server.fan()) { // a page's request may still be on its way
            java.util.Set<String> held = new java.util.HashSet<>();
            server.fan().table("schedules").forEach(s -> held.add(s.getAsJsonObject().get("id").getAsString()));
            com.google.gson.JsonArray contents = server.fan().table("contents");
            for (int i = contents.size() - 1; i >= 0; i--) {
                if (!held.contains(contents.get(i).getAsJsonObject().get("scheduleId").getAsString())) {
                    contents.remove(i);
                }
            }
        }
    }

    /** Drops the app's cached API clients, so the next request builds one for the base-URL setting as it is now. */
    protected static void dropApiClients() throws Exception {
        // An API client that an earlier test of this JVM had built (against its own server, or the built-in
        // host while the setting was unset) is dropped, so the next one is built against this server.
        java.lang.reflect.Field cache = com.iqiyi.mall.net.BaseApiManager.class.getDeclaredField("apiCache");
        cache.setAccessible(true);
        for (Object manager : new Object[]{com.iqiyi.mall.fanfan.net.FFNetApiManager.getInstance(),
                com.iqiyi.mall.fanfan.net.FFAINetApiManager.getInstance(), com.iqiyi.iqmall.net.IQMalllNetApiManager.getInstance()}) {
            ((androidx.collection.LruCache<?, ?>) cache.get(manager)).evictAll();
        }
    }

    /** A view that keeps the last onResult(type, code, data, message) it is given (other calls do nothing). */
    @SuppressWarnings("unchecked")
    protected static <V> V resultView(Class<V> type, Object[] last) {
        return (V) java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            if (m.getName().equals("onResult")) {
                System.arraycopy(args, 0, last, 0, 4);
            }
            return m.getReturnType() == boolean.class ? false : null;
        });
    }

    /** Joins the star's fans group through the app's FansAuthPresenter, its quiz's one question answered, and waits for the server's answer. */
    protected static void joinedFansGroup(String starId, String questionId, String option) throws InterruptedException {
        Object[] joined = new Object[4];
        com.iqiyi.mall.fanfan.beans.fans.FansAuthReq.Answer answer = new com.iqiyi.mall.fanfan.beans.fans.FansAuthReq.Answer();
        answer.questionId = questionId;
        answer.answer = option;
        new com.iqiyi.mall.fanfan.presenter.FansAuthPresenter(resultView(com.iqiyi.mall.fanfan.listener.ResultView.class, joined))
                .joinFansGroup(starId, questionId, java.util.Collections.singletonList(answer));
        await(() -> joined[0] != null);
    }

    /** Signs in at the sign-in server with the phone and password, as the login page does: the session's auth cookie. */
    protected static String signIn(String phone, String password) throws Exception {
        okhttp3.Request request = new okhttp3.Request.Builder().url("http://127.0.0.1:" + server.port() + "/apis/reglogin/mobile_login.action")
                .post(new okhttp3.FormBody.Builder().add("email", phone).add("passwd", password).build()).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data").get("authcookie").getAsString();
        }
    }

    /** Runs the main looper until done, at most 10 s. */
    /** The sign-in SDK as the app's start sets it up: main's sign-in popup shows (the user closes it: click:tv_cancel). */
    protected static void signInSdkAsTheAppStarts() {
        com.iqiyi.psdk.base.AppContext.init(org.robolectric.RuntimeEnvironment.getApplication(), new com.iqiyi.passportsdk.bridge.PassportConfig.Builder()
                .setFunctions(new com.iqiyi.passportsdk.DefaultPassportConfig()).setUiApi(new com.iqiyi.passportsdk.PassportUiHandler())
                .setPassportApi(new com.iqiyi.passportsdk.request.PassportHttpProxy()).build(), null, true);
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds the schedule through the app's AddSchedulePresenter and waits for the server's answer. */
    protected static AddScheduleRsp addedSchedule(AddScheduleReq req) throws InterruptedException {
        AtomicReference<AddScheduleRsp> added = new AtomicReference<>();
        new AddSchedulePresenter().addSchedule(req, new AddSchedulePresenter.AddScheduleListener() {
            @Override
            public void addScheduleSuccess(AddScheduleRsp r) {
                added.set(r);
            }

            @Override
            public void addScheduleFailed(String msg) {
            }
        });
        await(() -> added.get() != null);
        return added.get();
    }

    /** The text of the app's last toast (ToastUtils shows it in a view of its own). */
    protected static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(com.iqiyi.mall.common.R.id.message)).getText().toString();
    }

    /** The next page of that class the app started (other pages it started meanwhile are passed over), once started. */
    protected static android.content.Intent startedPage(Class<?> page) throws InterruptedException {
        android.content.Intent[] found = new android.content.Intent[1];
        await(() -> {
            for (android.content.Intent i; found[0] == null
                    && (i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(page.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Lays the page out on a 1080×1920 screen and finds the shown text view with that text. */
    protected static View shown(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return find(root, text);
    }

    protected static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
