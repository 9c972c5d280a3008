package com.iqiyi.mall.fanfan.startup.passport;

import android.app.Application;
import android.content.Context;

import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.AppUtils;
import com.iqiyi.mall.common.util.H5Utils;
import com.iqiyi.mall.common.util.LogUtils;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.passportsdk.PassportInit;
import com.iqiyi.passportsdk.u;
import com.iqiyi.passportsdk.bridge.f_2;
import com.velreren.net.adapter.j;

import org.velreren.basecore.imageloader.d_2;
import org.velreren.basecore.imageloader.e_2;
import org.velreren.context.theme.c_2;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * Sets up passport and the services it depends on, in the main process only.
 */
public class PassportBootstrap {
    /**
     * Optional. Both login callbacks check it for null before calling it.
     */
    private static LoginSuccessListener loginListener;

    /**
     * Does nothing for a null application, or in any process whose name differs from the package
     * name. Secondary processes therefore skip all of this setup.
     */
    public static void init2(Application application) {
        if (application == null) {
            return;
        }
        if (application.getPackageName().equals(AppUtils.getProcessName()) == false) {
            return;
        }

        // Stored before any module or passport setup runs. The order after this is modules,
        // database, passport, network, image loader, theme.
        com.iqiyi.passportsdk.model.a_2.a = application;
        // Modules and the database are set up before PassportInit.init receives the process name.
        initModules(application);
        // Load Database
        initDatabase(application);
        PassportInit.init(application, AppUtils.getProcessName(), new f_2() {

            // Both login callbacks run the same steps in this order: store the auth cookie, sync
            // H5 cookies, notify the listener, then post the profile event.
            @Override
            public void a() {
                LogUtils.i("passport", "onLoginUserInfoChanged");
                UserInfoGetter.getInstance().setUserAuthCookie(u.a());
                H5Utils.syncCookie(application);
                if (loginListener != null) {
                    loginListener.onLoginSuccess();
                }
                NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ID_GET_PROFILE);
            }

            @Override
            public void b() {
                LogUtils.i("passport", "onLogin");
                UserInfoGetter.getInstance().setUserAuthCookie(u.a());
                H5Utils.syncCookie(application);
                if (loginListener != null) {
                    loginListener.onLoginSuccess();
                }
                NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ID_GET_PROFILE);
            }

            // Clears the stored user and the H5 cookies before syncing the logged-out cookies. The
            // logout event is posted last.
            @Override
            public void onLogout() {
                LogUtils.i("passport", "onLogout");
                UserInfoGetter.getInstance().clear();
                H5Utils.clearCookie(application);
                H5Utils.syncUnLoginCookies(application);
                NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ID_LOGOUT_NOTIFY);
            }
        });
        initNetwork(application);
        initImageLoader(application);
        c_2.a(application, false);
    }


    protected static void initImageLoader(Context context) {
        e_2.c_2 builder = new e_2.c_2(context);
        builder.a(true);
        d_2.a(builder.a());
    }

    /**
     * Repeats init2's null check. Both ModuleManager classes are initialised with the current
     * process name.
     */
    private static void initModules(Application application) {
        if (application == null) {
            return;
        }
        String packageName = application.getPackageName();
        // Set before either ModuleManager is initialised.
        ModuleManager.getInstance().setUseEventMetroForBiz(true);
        LogUtils.i("passport", "ModuleManager.init");
        org.velreren.video.module.v2.ModuleManager.init(application, AppUtils.getProcessName());
        ModuleManager.getInstance().registerLifecycle(application);
        ModuleManager.getInstance().init(application, AppUtils.getProcessName(), true, 5, true);
        // These three registrations use the package name, not the process name.
        org.velreren.video.module.b_2.a(application, packageName);
        org.velreren.video.module.c_2.a(application, packageName);
        org.velreren.video.module.a_2.a(application, packageName);

        com.iqiyi.psdk.base.i.f_2.d();
    }

    /**
     * init runs before okHttpClientProvider.a() is read, so netManager gets a client from a
     * provider that is already initialised.
     */
    private static void initNetwork(Context context) {
        d.a.a.a_2 okHttpClientProvider = new d.a.a.a_2();
        okHttpClientProvider.init(context);
        j netManager = j.b();
        netManager.a(new d.a.a.b_2(okHttpClientProvider.a()));
        netManager.a(okHttpClientProvider);
        netManager.a(context);
    }

    /**
     * Passport's database is set up before the basecore one.
     */
    private static void initDatabase(Context context) {
        PassportInit.initDB(context);
        new org.velreren.basecore.db.e_2(context);
    }


    public interface LoginSuccessListener {
        void onLoginSuccess();
    }
}
