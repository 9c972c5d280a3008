package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.HashSet;
import java.util.Set;

/**
 * The phone's WeChat app (the host's part), a plain stand-in: the package com.tencent.mm, signed as the OpenSDK checks
 * it, with an empty main screen and an entry that takes what the OpenSDK sends it (its share entry, also named as its
 * pay entry). A share (SendMessageToWX) is answered sent when its message is whole; a pay (PayReq) answers unpaid (the
 * user left the pay) unless the host marked its order (the prepay id) paid; other requests get no answer. WeChat
 * answers as the OpenSDK reads it: it starts the asking app's wxapi entry (WXEntryActivity, for a pay
 * WXPayEntryActivity) with the response in the intent.
 */
public class WeChat extends Activity {
    public static final String PACKAGE = "com.tencent.mm";
    /** The orders (prepay ids) the host marked paid. */
    public static final Set<String> paid = new HashSet<>();

    /** Installs WeChat on the phone. */
    public static void install(Context context) throws ReflectiveOperationException {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = PACKAGE;
        // WeChat's certificate, which the OpenSDK checks the installed app against
        java.lang.reflect.Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        wechat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = PACKAGE;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", MMessageActV2.MM_MSG_ENTRY_CLASS_NAME);
        shadowOf(context.getPackageManager()).installPackage(wechat);
        // its entry, and its main screen (which the app opens by name)
        for (String name : new String[]{MMessageActV2.MM_MSG_ENTRY_CLASS_NAME, "com.tencent.mm.ui.LauncherUI"}) {
            ActivityInfo screen = new ActivityInfo();
            screen.packageName = PACKAGE;
            screen.name = name;
            screen.targetActivity = WeChat.class.getName(); // the stand-in's class
            screen.exported = true;
            screen.applicationInfo = wechat.applicationInfo;
            shadowOf(context.getPackageManager()).addOrUpdateActivity(screen);
        }
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        main.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(new ComponentName(PACKAGE, "com.tencent.mm.ui.LauncherUI"), main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle asked = getIntent().getExtras();
        String app = asked == null ? null : asked.getString("_mmessage_appPackage");
        if (app == null) { // opened on its main screen
            return;
        }
        BaseResp answer;
        String entry;
        if (asked.getInt("_wxapi_command_type") == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayReq pay = new PayReq();
            pay.fromBundle(asked);
            PayResp paid = new PayResp();
            paid.prepayId = pay.prepayId;
            paid.extData = pay.extData;
            paid.errCode = WeChat.paid.contains(pay.prepayId) ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            paid.transaction = pay.transaction;
            answer = paid;
            entry = app + ".wxapi.WXPayEntryActivity";
        } else if (asked.getInt("_wxapi_command_type") == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            SendMessageToWX.Req share = new SendMessageToWX.Req(asked);
            answer = new SendMessageToWX.Resp();
            answer.errCode = share.checkArgs() ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM;
            answer.transaction = share.transaction;
            entry = app + ".wxapi.WXEntryActivity";
        } else {
            finish();
            return;
        }
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app;
        args.targetClassName = entry;
        args.content = asked.getString("_mmessage_content");
        args.bundle = new Bundle();
        answer.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // sent as WeChat's: the OpenSDK's channel signs it with the sender's package
        MMessageActV2.send(new ContextWrapper(this) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        }, args);
        finish();
    }
}
