package com.iqiyi.payment.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.commoncashier.activity.QYCommonPayActivity;
import com.iqiyi.mall.basepay.PayModule;
import com.iqiyi.mall.fanfan.wxapi.WXPayEntryActivity;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.payment.PaySdkStandInTestBase;
import com.iqiyi.psdk.base.AppContext;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.media.data.model.bean.entity.MediaInfo;

/**
 * Paying with WeChat in the common cashier's pay engine (PayController, type 2). On a device
 * without the WeChat app the app check stops the pay with the install hint before any order is
 * submitted. With the app, the order is submitted and handed to it; its answer comes back through
 * the app's WXPayEntryActivity to the cashier: a cancel keeps the cashier open with WeChat's word,
 * a paid answer has the cashier ask the pay server, and an order it holds paid closes the cashier.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatPayTest extends PaySdkStandInTestBase {

    /** The WeChat app's signing certificate, as the WeChat OpenSDK checks the installed app. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    @Test
    public void withoutTheWechatAppNoOrderIsPlaced() throws Exception {
        Activity cashier = Robolectric.buildActivity(Activity.class).setup().get();
        final PayError[] failure = {(PayError) PayResultQueryTest.pay(cashier, "WECHATAPPV3", "FF9001")[0]};
        assertNotNull(failure[0]);
        assertEquals(cashier.getString(com.iqiyi.payment.R.string.p_install_wx_toast), failure[0].getErrorMsg());
        assertTrue(standIn.orders().isEmpty());
    }

    @Test
    public void theWechatAnswerComesBackToTheCashierWhichEndsThePaidOrder() throws Exception {
        AppContext.init(ApplicationProvider.getApplicationContext(), new PassportConfig.Builder().build(), null, true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        // the pay screen the WeChat app names for the OpenSDK
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).installPackage(wechat);
        ActivityController<QYCommonPayActivity> controller = Robolectric.buildActivity(QYCommonPayActivity.class,
                payFromAnAppPage("FF9002", "common")).setup();
        QYCommonPayActivity cashier = controller.get();
        // WeChat is the preselected pay type once the cashier has the order's pay types
        waitFor(() -> cashier.findViewById(com.iqiyi.commoncashier.R.id.page_linear_p2) != null
                && ((android.view.ViewGroup) cashier.findViewById(com.iqiyi.commoncashier.R.id.page_linear_p2)).getChildCount() > 0);
        // the user cancels in the WeChat app: its answer keeps the cashier open with WeChat's word
        String first = payAndAnswer(controller, 1, BaseResp.ErrCode.ERR_USER_CANCEL, "用户取消");
        waitFor(() -> ShadowToast.getLatestToast() != null && shows(ShadowToast.getLatestToast().getView(), "用户取消"));
        assertFalse(cashier.isFinishing());
        assertNotNull(standIn.orders().get(first));

        // paid in the WeChat app (and at the pay server): the cashier closes as paid
        payAndAnswer(controller, 2, BaseResp.ErrCode.ERR_OK, null);
        waitFor(cashier::isFinishing);
        assertEquals(610001, shadowOf(cashier).getResultIntent().getIntExtra("PAY_RESULT_STATE", 0));
        controller.destroy();
    }

    /** Pays the order with WeChat (the n-th order submitted) and comes back from the WeChat app with its answer. */
    private String payAndAnswer(ActivityController<QYCommonPayActivity> controller, int n, int errCode, String errStr) throws Exception {
        QYCommonPayActivity cashier = controller.get();
        cashier.findViewById(com.iqiyi.commoncashier.R.id.submitButton).performClick();
        waitFor(() -> standIn.orders().size() == n);
        String orderCode = "PAY" + n;
        Intent[] sent = {null};
        waitFor(() -> {
            if (sent[0] == null) {
                sent[0] = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
            }
            return sent[0] != null;
        });
        assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());
        controller.pause().stop();
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            standIn.markPaid(orderCode);
        }
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        resp.extData = orderCode;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        String content = ""; // the WeChat app signs its answer as the OpenSDK checks it
        Intent back = new Intent(ApplicationProvider.getApplicationContext(), WXPayEntryActivity.class)
                .putExtras(answer)
                .putExtra("_mmessage_sdkVersion", 0)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0, "com.tencent.mm"))
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class, back).create();
        assertTrue(entry.get().isFinishing());
        entry.destroy();
        controller.restart().resume();
        return orderCode;
    }

    private static boolean shows(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
