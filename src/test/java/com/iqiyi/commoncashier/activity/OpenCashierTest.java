package com.iqiyi.commoncashier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.basepay.api.PaySdkConfig;
import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.basepay.core.PaySdkStartTest;
import com.iqiyi.commoncashier.fragment.CashierFragment;
import com.iqiyi.commoncashier.fragment.CashierPayFragment;
import com.iqiyi.commoncashier.fragment.PayResultFragment;
import com.iqiyi.mall.basepay.PayModule;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.alipay.sdk.app.PayTask;
import com.iqiyi.payment.PaySdkStandInTestBase;
import com.velreren.financesdk.forpay.config.UrlConfig;
import com.velreren.financesdk.forpay.smallchange.activity.SmallChangePlusPayActivity;

import com.iqiyi.passportsdk.PassportModuleV2;
import com.iqiyi.passportsdk.model.UserInfo;
import org.velreren.video.module.icommunication.ModuleManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Opening the common cashier for an order the way the app does (PayModule.pay -> CashierJump ->
 * QYCommonPayActivity): the cashier asks the pay server about the order and shows its pay types;
 * paying with the preselected WeChat on a device without the WeChat app stops at the app check, and
 * an order the Alipay app (a stand-in: a test's own answer) and the pay server (a test's own mark)
 * both report paid closes the cashier as paid (the pay server asks for no result page); one the
 * server holds unpaid stays payable, and without a network no order is placed. An order past its
 * countdown can no longer be paid and closes the cashier timed out. Back asks to stay (the plain
 * question, or the server's retain offer), giving up closes the cashier cancelled; a signed-out user
 * is sent to log in, a cashier the server refuses closes with its message, an unknown cashier type
 * closes. On a pad the pad cashier shows and pays the order; a signed-in VIP member gets the VIP
 * theme. When the pay server asks for the result page, a paid order shows it (with the fee the
 * partner holds for the order): with no market offers it goes on to offer a pay password (unless left
 * before: then it closes paid and opens nothing after), with the
 * seeded VIP offer its link opens the VIP cashier, whose pay answers unpaid and comes back to the
 * result page. An order the partner doesn't hold closes the cashier; a wallet below the order's fee
 * is drawn faded and stays unchosen, while Alipay pays the order.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenCashierTest extends PaySdkStandInTestBase {

    @Before
    public void setUp() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // the login SDK's start, which the cashier's youth mode check reads from
        AppContext.init(app, new PassportConfig.Builder().build(), null, true);
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The cashier openCashier opened last. */
    private org.robolectric.android.controller.ActivityController<QYCommonPayActivity> opened;

    private QYCommonPayActivity openCashier(String orderNo) throws Exception {
        // the order as the mall's H5 page hands it to the cashier
        Intent intent = payFromAnAppPage(orderNo, "common");
        assertNotNull(intent);
        assertEquals(QYCommonPayActivity.class.getName(), intent.getComponent().getClassName());
        opened = Robolectric.buildActivity(QYCommonPayActivity.class, intent).setup();
        QYCommonPayActivity cashier = opened.get();
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline && !cashier.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = cashier.getSupportFragmentManager().findFragmentById(com.iqiyi.commoncashier.R.id.mainContainer);
            if (shown != null && shown.getView() != null && showsText(shown.getView(), "微信支付")) {
                break;
            }
            Thread.sleep(20);
        }
        return cashier;
    }

    /** Opens the cashier for the order, picks Alipay and submits. */
    private QYCommonPayActivity openCashierAndSubmitWithAlipay(String orderNo) throws Exception {
        QYCommonPayActivity cashier = openCashier(orderNo);
        Fragment shown = cashier.getSupportFragmentManager().findFragmentById(com.iqiyi.commoncashier.R.id.mainContainer);
        ((View) findText(shown.getView(), "支付宝").getParent().getParent()).performClick();
        cashier.findViewById(com.iqiyi.commoncashier.R.id.submitButton).performClick();
        return cashier;
    }

    @Test
    public void theCashierShowsThePayTypesOfTheOrder() throws Exception {
        QYCommonPayActivity cashier = openCashier("FF9001");
        Fragment shown = cashier.getSupportFragmentManager().findFragmentById(com.iqiyi.commoncashier.R.id.mainContainer);
        assertTrue(shown instanceof CashierPayFragment);
        assertTrue(showsText(shown.getView(), "微信支付"));
        assertTrue(showsText(shown.getView(), "支付宝"));

        cashier.findViewById(com.iqiyi.commoncashier.R.id.submitButton).performClick();
        long deadline = System.currentTimeMillis() + 5000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(ShadowToast.getLatestToast());
        assertTrue(showsText(ShadowToast.getLatestToast().getView(), "请先安装微信"));
    }

    @Test
    @Config(qualifiers = "large")
    public void onAPadThePadCashierShowsTheOrder() throws Exception {
        QYCommonPayActivity cashier = Robolectric.buildActivity(QYCommonPayActivity.class,
                payFromAnAppPage("FF9001", "common")).setup().get();
        Fragment shown = cashier.getSupportFragmentManager().findFragmentById(com.iqiyi.commoncashier.R.id.mainContainer);
        assertTrue(shown instanceof CashierFragment);
        TextView subject = shown.getView().findViewById(com.iqiyi.commoncashier.R.id.p_dark_subject);
        long deadline = System.currentTimeMillis() + 10000;
        while (!"订单 FF9001".contentEquals(subject.getText()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("订单 FF9001", String.valueOf(subject.getText()));
        assertTrue(showsText(shown.getView(), "微信支付"));
    }

    @Test
    @Config(qualifiers = "large")
    public void theDarkCashierPaysWithAlipayAndClosesPaid() throws Exception {
        installTheAlipayApp();
        PayTask.resultStatus = "9000";
        standIn.markPaid("PAY1");
        QYCommonPayActivity cashier = Robolectric.buildActivity(QYCommonPayActivity.class,
                payFromAnAppPage("FF9001", "common")).setup().get();
        Fragment shown = cashier.getSupportFragmentManager().findFragmentById(com.iqiyi.commoncashier.R.id.mainContainer);
        long deadline = System.currentTimeMillis() + 10000;
        while (findText(shown.getView(), "支付宝") == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View row = findText(shown.getView(), "支付宝");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        shown.getView().findViewById(com.iqiyi.commoncashier.R.id.p_dark_submit).performClick();

        deadline = System.currentTimeMillis() + 10000;
        while (!cashier.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(cashier.isFinishing());
        assertEquals(610001, shadowOf(cashier).getResultIntent().getIntExtra("PAY_RESULT_STATE", 0));
        assertEquals("ALIPAYEASY", standIn.orders().get("PAY1").get("pay_type").getAsString());
    }

    @Test
    public void withoutANetworkTheCashierPlacesNoOrder() throws Exception {
        QYCommonPayActivity cashier = openCashier("FF9001");
        android.net.ConnectivityManager network = (android.net.ConnectivityManager)
                cashier.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        cashier.findViewById(com.iqiyi.commoncashier.R.id.submitButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showsText(ShadowToast.getLatestToast().getView(), "网络异常，请稍后重试"));
        assertTrue(standIn.orders().isEmpty());
        assertFalse(cashier.isFinishing());
    }

    @Test
    public void anOrderPaidWithAlipayClosesTheCashierPaid() throws Exception {
        installTheAlipayApp();
        PayTask.resultStatus = "9000";
        standIn.markPaid("PAY1");
        QYCommonPayActivity cashier = openCashierAndSubmitWithAlipay("FF9001");

        long deadline = System.currentTimeMillis() + 10000;
        while (!cashier.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(cashier.isFinishing());
        assertEquals(610001, shadowOf(cashier).getResultIntent().getIntExtra("PAY_RESULT_STATE", 0));
        assertTrue(showsText(ShadowToast.getLatestToast().getView(), "支付成功"));
    }

    @Test
    public void anOrderThePayServerHoldsUnpaidStaysOnTheCashier() throws Exception {
        installTheAlipayApp();
        // the Alipay app reports success, but the pay server has no payment for the order
        PayTask.resultStatus = "9000";
        QYCommonPayActivity cashier = openCashierAndSubmitWithAlipay("FF9001");

        long deadline = System.currentTimeMillis() + 10000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(20);
        }
        assertTrue(showsText(ShadowToast.getLatestToast().getView(), "支付结果查询失败，请稍后再试"));
        assertFalse(cashier.isFinishing());
        assertTrue(cashier.findViewById(com.iqiyi.commoncashier.R.id.submitButton).isClickable());
    }

    @Test
    public void aPaidOrderShowsTheResultPageWhichThenOffersToSetAPayPassword() throws Exception {
        installTheAlipayApp();
        PayTask.resultStatus = "9000";
        standIn.markPaid("PAY1");
        standIn.showResultPage();
        QYCommonPayActivity cashier = openCashierAndSubmitWithAlipay("FF9001");

        Fragment result = resultPage(cashier);
        assertTrue(result instanceof PayResultFragment);
        assertTrue(showsText(result.getView(), "支付成功"));
        // the order's fee as the partner holds it
        assertTrue(showsText(result.getView(), seed().getAsJsonObject("partnerOrders").get("FF9001").getAsLong() / 100.0 + "元"));

        // no offers from the market: after a while the page offers the wallet's pay password
        Intent next = nextStartedActivityWithin(cashier, 10000);
        assertNotNull(next);
        assertEquals(SmallChangePlusPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("page_type", 0));
    }

    @Test
    public void aResultPageLeftBeforeItsPasswordOfferClosesPaidAndOpensNothingAfter() throws Exception {
        installTheAlipayApp();
        PayTask.resultStatus = "9000";
        standIn.markPaid("PAY1");
        standIn.showResultPage();
        QYCommonPayActivity cashier = openCashierAndSubmitWithAlipay("FF9001");
        Fragment result = resultPage(cashier);
        // the market answers no offers: the page centres the result, and would offer the pay password in a while
        View middle = result.getView().findViewById(com.iqiyi.commoncashier.R.id.mid_rel);
        long deadline = System.currentTimeMillis() + 10000;
        while (((android.widget.RelativeLayout.LayoutParams) middle.getLayoutParams())
                .getRule(android.widget.RelativeLayout.CENTER_IN_PARENT) == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // the user goes back at once: the cashier closes paid and is gone
        cashier.onBackPressed();
        opened.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(610001, shadowOf(cashier).getResultIntent().getIntExtra("PAY_RESULT_STATE", 0));
        assertEquals(null, shadowOf(cashier).getNextStartedActivity());
    }

    /** The cashier's page once its result page is up (at most 10 s), else the page it shows then. */
    private static Fragment resultPage(QYCommonPayActivity cashier) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!(cashier.getSupportFragmentManager().findFragmentById(com.iqiyi.commoncashier.R.id.mainContainer)
                instanceof PayResultFragment) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return cashier.getSupportFragmentManager().findFragmentById(com.iqiyi.commoncashier.R.id.mainContainer);
    }

    /** The key of this digit on the SDK's keyboard, which the pay page pops up. */
    private static View keyOf(char digit) {
        android.widget.PopupWindow window = shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
        return findText(window.getContentView(), String.valueOf(digit));
    }

    @Test
    public void aPaidOrderGoesByTapsFromTheCashierThroughTheResultPageToThePasswordDialog() throws Exception {
        installTheAlipayApp();
        PayTask.resultStatus = "9000";
        standIn.markPaid("PAY1");
        standIn.showResultPage();
        // the finance SDK's servers are the payment stand-in too
        String payServer = UrlConfig.payBaseUrl;
        String walletServer = UrlConfig.walletBaseUrl;
        UrlConfig.payBaseUrl = UrlConfig.walletBaseUrl = System.getProperty(com.iqiyi.basepay.utils.PayHost.PROPERTY);
        QYCommonPayActivity cashier = openCashier("FF9001");
        Fragment shown = cashier.getSupportFragmentManager().findFragmentById(com.iqiyi.commoncashier.R.id.mainContainer);
        launcher.Launch.tap(findText(shown.getView(), "支付宝"));
        launcher.Launch.tap(findText(shown.getView(), "确认支付"));
        Fragment result = resultPage(cashier);
        assertEquals("ALIPAYEASY", standIn.orders().get("PAY1").get("pay_type").getAsString());
        launcher.Launch.tap(findText(result.getView(), "完成"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent passwordPage = shadowOf(cashier).getNextStartedActivity();
        assertEquals(2, passwordPage.getIntExtra("page_type", 0));

        // the set-password dialog and its confirm: the same six digits tapped twice set the wallet's password
        SmallChangePlusPayActivity host = Robolectric.buildActivity(SmallChangePlusPayActivity.class, passwordPage).setup().get();
        for (int entry = 0; entry < 2; entry++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            assertNotNull(findText(host.getWindow().getDecorView(), entry == 0 ? "请设置6位数字支付密码" : "请再次输入支付密码"));
            for (char digit : "246890".toCharArray()) {
                launcher.Launch.tap(keyOf(digit));
            }
            long deadline = System.currentTimeMillis() + 10000;
            while (entry == 0 && !(host.getSupportFragmentManager().findFragmentById(com.velreren.financesdk.forpay.R.id.mainContainer)
                    instanceof com.velreren.financesdk.forpay.checkout.ui.PayPwdFragment) && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        long deadline = System.currentTimeMillis() + 10000;
        while (!cashier.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        UrlConfig.payBaseUrl = payServer;
        UrlConfig.walletBaseUrl = walletServer;
        assertTrue(host.isFinishing());
        assertEquals(610001, shadowOf(cashier).getResultIntent().getIntExtra("PAY_RESULT_STATE", 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen, which the VIP cashier's pay button fits on
    public void theResultPagesSeededVipOfferOpensTheVipCashierItsLinkNames() throws Exception {
        installTheAlipayApp();
        PayTask.resultStatus = "9000";
        standIn.markPaid("PAY1");
        standIn.showResultPage();
        // the offer the pay server's seed holds
        com.google.gson.JsonObject offer = seed().getAsJsonArray("marketOffers").get(0).getAsJsonObject();
        standIn.addMarketOffer(offer);
        QYCommonPayActivity cashier = openCashierAndSubmitWithAlipay("FF9001");

        View[] button = new View[1];
        long deadline = System.currentTimeMillis() + 10000;
        while (button[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment result = cashier.getSupportFragmentManager().findFragmentById(com.iqiyi.commoncashier.R.id.mainContainer);
            if (result instanceof PayResultFragment && result.getView() != null) {
                button[0] = findText(result.getView(), offer.get("btn_name").getAsString());
            }
            Thread.sleep(20);
        }
        assertNotNull(button[0]);
        assertTrue(showsText(cashier.getWindow().getDecorView(), offer.get("title").getAsString()));
        launcher.Launch.tap(button[0]);
        shadowOf(Looper.getMainLooper()).idle();

        Intent vip = shadowOf(cashier).getNextStartedActivity();
        assertEquals("com.iqiyi.vipcashier.activity.SinglePayActivity", vip.getComponent().getClassName());
        String link = com.google.gson.JsonParser.parseString(offer.get("biz_data").getAsString()).getAsJsonObject()
                .getAsJsonObject("biz_params").get("biz_params").getAsString();
        for (String param : link.split("&")) {
            assertEquals(param.split("=")[1], vip.getData().getQueryParameter(param.split("=")[0]));
        }

        Activity vipCashier = Robolectric.buildActivity(com.iqiyi.vipcashier.activity.SinglePayActivity.class, vip).setup().get();
        launcher.Launch.tap(findText(vipCashier.getWindow().getDecorView(), "立即支付"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(vipCashier.isFinishing());
        assertEquals(620002, shadowOf(vipCashier).getResultIntent().getIntExtra("PAY_RESULT_STATE", 0));
        assertFalse(cashier.isFinishing());
        assertTrue(cashier.getSupportFragmentManager().findFragmentById(com.iqiyi.commoncashier.R.id.mainContainer) instanceof PayResultFragment);
    }

    @Test
    public void aPayerWithAWalletPasswordIsOfferedFingerprintPayOnTheResultPage() throws Exception {
        installTheAlipayApp();
        PayTask.resultStatus = "9000";
        standIn.markPaid("PAY1");
        standIn.showResultPage();
        standIn.walletPassword("cookie", "135790");
        QYCommonPayActivity cashier = openCashierAndSubmitWithAlipay("FF9001");

        Intent next = nextStartedActivityWithin(cashier, 15000);
        assertNotNull(next);
        assertEquals(SmallChangePlusPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("page_type", 0));
    }

    @Test
    public void aVipMemberGetsTheVipCashierTheme() throws Exception {
        assertEquals(0xff191919, openCashier("FF9001").getWindow().getStatusBarColor());

        // the app's passport module, as its start registers it, with a signed-in VIP member
        ModuleManager.getInstance().registerModule("passport", PassportModuleV2.getPassportExtraModule());
        UserInfo.LoginResponse member = new UserInfo.LoginResponse();
        member.setUserId("1001");
        member.cookie_qencry = "cookie";
        member.vip = new UserInfo.Vip();
        member.vip.status = "2";
        UserInfo user = new UserInfo();
        user.setUserStatus(UserInfo.USER_STATUS.LOGIN);
        user.setLoginResponse(member);
        AppContext.saveUserInfo(user);
        try {
            assertEquals(0xff202d3d, openCashier("FF9001").getWindow().getStatusBarColor());
        } finally {
            AppContext.logoutSilently();
            org.velreren.video.module.v2.ModuleManager.unregisterModule("passport");
        }
    }

    @Test
    public void anOrderPastItsCountdownCanNoLongerBePaid() throws Exception {
        QYCommonPayActivity cashier = openCashier("FF9001");
        TextView submit = cashier.findViewById(com.iqiyi.commoncashier.R.id.submitButton);
        assertTrue(submit.isClickable());
        // the pay server gives the order 900 s
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(901));
        assertEquals("订单已超时", String.valueOf(submit.getText()));
        assertFalse(submit.isClickable());
        Dialog timeout = ShadowDialog.getLatestDialog();
        assertTrue(timeout.isShowing());
        findText(timeout.getWindow().getDecorView(), cashier.getString(com.iqiyi.commoncashier.R.string.p_ok)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cashier.isFinishing());
        assertEquals(640004, shadowOf(cashier).getResultIntent().getIntExtra("PAY_RESULT_STATE", 0));
    }

    @Test
    public void backAsksToStayAndGivingUpClosesTheCashierCancelled() throws Exception {
        QYCommonPayActivity cashier = openCashier("FF9001");
        cashier.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog retain = ShadowDialog.getLatestDialog();
        assertTrue(retain.isShowing());
        assertTrue(showsText(retain.getWindow().getDecorView(), "确定放弃支付吗？"));

        findText(retain.getWindow().getDecorView(), "放弃支付").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cashier.isFinishing());
        assertEquals(630003, shadowOf(cashier).getResultIntent().getIntExtra("PAY_RESULT_STATE", 0));
    }

    @Test
    public void theRetainOfferKeepsTheUserWhoCarriesOnPaying() throws Exception {
        standIn.offerRetain("限时优惠", "现在支付立减1元", "残忍离开", "继续支付");
        QYCommonPayActivity cashier = openCashier("FF9001");
        cashier.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog retain = ShadowDialog.getLatestDialog();
        assertTrue(retain.isShowing());
        assertTrue(showsText(retain.getWindow().getDecorView(), "限时优惠"));
        assertTrue(showsText(retain.getWindow().getDecorView(), "现在支付立减1元"));
        assertTrue(showsText(retain.getWindow().getDecorView(), "残忍离开"));

        findText(retain.getWindow().getDecorView(), "继续支付").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(retain.isShowing());
        assertFalse(cashier.isFinishing());
        assertTrue(cashier.findViewById(com.iqiyi.commoncashier.R.id.submitButton).isClickable());
    }

    @Test
    public void aCashierThePayServerRefusesClosesWithItsMessage() throws Exception {
        // the sign-in server ended the user's session: the pay server knows no user for the cookie
        standIn.users(cookie -> null);
        QYCommonPayActivity cashier = openCashier("FF9001");
        assertTrue(cashier.isFinishing());
        assertEquals(650005, shadowOf(cashier).getResultIntent().getIntExtra("PAY_RESULT_STATE", 0));
        assertTrue(showsText(ShadowToast.getLatestToast().getView(), "请先登录"));
    }

    @Test
    public void anOrderThePartnerDoesNotHoldClosesTheCashier() throws Exception {
        assertFalse(seed().getAsJsonObject("partnerOrders").has("FF0001"));
        QYCommonPayActivity cashier = openCashier("FF0001");
        assertTrue(cashier.isFinishing());
        assertEquals(650005, shadowOf(cashier).getResultIntent().getIntExtra("PAY_RESULT_STATE", 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen, which the cashier's pay button fits on
    public void aWalletBelowTheFeeStaysUnchosenWhileAlipayPaysTheOrder() throws Exception {
        installTheAlipayApp();
        PayTask.resultStatus = "9000";
        standIn.markPaid("PAY1");
        long fee = seed().getAsJsonObject("partnerOrders").get("FF9003").getAsLong();
        standIn.wallets(uid -> fee - 1);
        QYCommonPayActivity cashier = openCashier("FF9003");
        View shown = cashier.getSupportFragmentManager().findFragmentById(com.iqiyi.commoncashier.R.id.mainContainer).getView();
        assertTrue(findText(shown, "零钱").getAlpha() < 1);
        // 支付宝 chosen, then a tap on the faded 零钱, which leaves 支付宝 chosen
        launcher.Launch.tap(findText(shown, "支付宝"));
        launcher.Launch.tap(findText(shown, "零钱"));
        launcher.Launch.tap(findText(shown, "确认支付"));
        assertTrue(resultPage(cashier) instanceof PayResultFragment);
        assertEquals("ALIPAYEASY", standIn.orders().get("PAY1").get("pay_type").getAsString());
        assertEquals(String.valueOf(fee), standIn.orders().get("PAY1").get("fee").getAsString());
    }

    @Test
    public void aCashierTypeTheCashierDoesNotKnowClosesIt() throws Exception {
        QYCommonPayActivity cashier = Robolectric.buildActivity(QYCommonPayActivity.class,
                payFromAnAppPage("FF9001", "vip")).setup().get();
        assertTrue(cashier.isFinishing());
        assertEquals(null, cashier.getSupportFragmentManager().findFragmentById(com.iqiyi.commoncashier.R.id.mainContainer));
    }

    @Test
    public void aSignedOutUserIsAskedToLogInAndTheCashierCloses() throws Exception {
        AppGlobals.getInstance().init(ApplicationProvider.getApplicationContext(),
                new PaySdkConfig.Builder().setAppProxy(new PaySdkStartTest.Host()).build());
        QYCommonPayActivity cashier = Robolectric.buildActivity(QYCommonPayActivity.class,
                payFromAnAppPage("FF9001", "common")).setup().get();

        assertTrue(cashier.isFinishing());
        assertTrue(showsText(ShadowToast.getLatestToast().getView(), "请先登录"));
    }
}
