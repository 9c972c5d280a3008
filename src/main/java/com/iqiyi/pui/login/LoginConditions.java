/*
 * Static gates that decide which login methods and entries the login screens may offer. Each gate
 * combines switches from the AppContext login helper with LoginFlags, and some also check device
 * availability, app installation or network state. No state is kept, and every call reads the
 * helper and flags again.
 */
package com.iqiyi.pui.login;

import android.content.Context;

import com.iqiyi.passportsdk.bean.LoginFlags;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.StringUtils2;

public class LoginConditions {

    /**
     * Returns false at once when the helper or LoginFlags forbid quick login. Otherwise
     * onlyNetwork true makes the answer the network state, so enabled flags with no connection
     * give false, and onlyNetwork false skips the network check.
     */
    public static boolean canQuickLogin(Context context, boolean onlyNetwork){
        boolean enable=AppContext.getHelper().getLoginHelper().isQuickLoginEnabled()&&
                LoginFlags.isQuickLoginAllowed();
        if(!enable){
            return enable;
        }
        if(onlyNetwork){
            enable=isNetworkConnected(context);
        }
        return enable;
    }

    public static boolean canUseOneKeyLogin(Context context){
        // && binds tighter than ||, so this reads enabled && ((allowed && available) || fallback).
        // With one-key enabled, the fallback flag alone passes even when isAvailable is false.
        return AppContext.getHelper().getLoginHelper().isOneKeyEnabled()
                &&(LoginFlags.isOneKeyAllowed()
                &&AppContext.getHelper().getLoginHelper().isAvailable(context)
                ||LoginFlags.isOneKeyFallbackAllowed());
    }

    public static boolean canShowPhoneLogin(Context context){
        return !AppContext.getHelper().getLoginHelper().isPhoneLoginDisabled()
                &&AppContext.getHelper().getLoginHelper().isAvailable(context);
    }

    public static boolean canShowAccountLogin(Context context){
        return !AppContext.getHelper().getLoginHelper().isAccountLoginDisabled()&&
                AppContext.getHelper().getLoginHelper().isAvailable(context);
    }

    public static boolean canUseLocalLogin(Context context){
        return AppContext.getHelper().getLoginHelper().isOneKeyEnabled()
                &&LoginFlags.isOneKeyAllowed()
                &&AppContext.getHelper().getLoginHelper().isAvailable(context);
    }

    public static boolean canUseSocialLogin(Context context){
        // Same grouping as canUseOneKeyLogin: enabled && ((allowed && installed) ||
        // socialFallback).
        return AppContext.getHelper().getLoginHelper().isSocialEnabled()
                &&(LoginFlags.isSocialAllowed()
                &&AppContext.getHelper().getLoginHelper().isInstalled(context)
                ||LoginFlags.isSocialFallbackAllowed());
    }

    public static boolean canUseAnyLogin(Context context){
        boolean enabled=AppContext.getHelper().getLoginHelper().isSocialEnabled();
        // Online, only the fallback flag is consulted. Offline, the allowed flag and isInstalled
        // must both hold. Social must be enabled in both cases.
        if(PsdkNetUtils.isOnline(context)){
            return enabled&&LoginFlags.isSocialFallbackAllowed();
        }else{
            return enabled&&LoginFlags.isSocialAllowed()
                    &&AppContext.getHelper().getLoginHelper().isInstalled(context);
        }
    }

    public static boolean canShowRegisterEntry(Context context){
        return !AppContext.getHelper().getLoginHelper().isRegisterDisabled()
                &&isNetworkConnected(context);
    }

    public static boolean canShowFindPassword(Context context){
        return !AppContext.getHelper().getLoginHelper().isFindPasswordDisabled()
                &&isNetworkConnected(context);
    }

    public static boolean isNetworkConnected(Context context){
        return StringUtils2.isConnected(context);
    }
}
