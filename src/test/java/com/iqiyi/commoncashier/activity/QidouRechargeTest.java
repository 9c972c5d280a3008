/*
 * Robolectric tests that drive the Qidou recharge cashiers of QYCommonPayActivity end to end. Each
 * test opens a cashier through PayModule.pay from a plain host activity, then polls the main
 * looper until the wanted fragment and its loaded texts appear. It then clicks, types and idles
 * the looper, and checks shown texts, toasts, dialogs, started intents, and the orders, SMS codes
 * and paid marks kept by the base class's standIn. The field opened holds the live cashier's
 * controller and empty holds a local HTTP server; tearDown releases both. Which pay server the app
 * calls is switched through the PayHost.PROPERTY system property.
 */
package com.iqiyi.commoncashier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.fragment.HalfRechargeFragment;
import com.iqiyi.commoncashier.fragment.QiDouPhonePayFragment;
import com.iqiyi.commoncashier.fragment.QiDouRechargeFragment;
import com.iqiyi.commoncashier.fragment.QidouPadFragment;
import com.iqiyi.commoncashier.fragment.QiDouResultHalfFragment;
import com.iqiyi.commoncashier.fragment.QidouRechargeResultFragment;
import com.alipay.sdk.app.PayTask;
import com.iqiyi.basepay.utils.PayHost;
import com.iqiyi.mall.basepay.PayModule;
import com.iqiyi.payment.activity.H5PayActivity;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.payment.PaySdkStandInTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.media.data.model.bean.entity.MediaInfo;

/**
 * The Qidou recharge cashiers opened the way the app opens a cashier (PayModule.pay with
 * cashierType qidou, half_qidou or tel_qidou, needRechargeQD=1), against the pay stand-in.
 * Full recharge: balance and preselected amount, on the page shown as a phone shows it (its frames end) a
 * finger's taps on an amount and on the typed entry (0 refused, 37 paid as its Qidou, held to the limit), the phone-bill
 * link, a failed load retried, a paid recharge's result page (the Qidou of the amount paid, then the user's balance) and its
 * offers' links, the minor ID
 * check (refused, then the last try). Half-screen: its close rule, a typed amount's half result.
 * Phone bill: the SMS code (wrong, resent, right → unpaid; a third wrong code → risk control),
 * a confirmed recharge's result, the operator's H5 pay, a load retried once online. On a pad (a
 * large screen) the QR recharge: its prices in yuan, a chosen amount's QR code paid on the phone (also
 * with two paid answers taken together), a load error.
 */
@RunWith(RobolectricTestRunner.class)
public class QidouRechargeTest extends PaySdkStandInTestBase {

    /** The cashier a test opened: destroyed after it, which stops its timers. */
    private org.robolectric.android.controller.ActivityController<QYCommonPayActivity> opened;
    /** A pay server a test points the app at that answers every request with an empty body. */
    private com.sun.net.httpserver.HttpServer empty;

    /**
     * Runs before every test, ahead of any open call.
     */
    @Before
    public void setUp() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // The qidou lambda that follows answers null for every uid except 1001, so a cashier
        // opened for any other user, such as 1002 later on, is expected to show a balance of 0.
        AppContext.init(app, new PassportConfig.Builder().build(), null, true);
        // the host's user (1001) has 128 Qidou
        standIn.qidou(uid -> "1001".equals(uid) ? 128L : null);
    }

    @After
    public void tearDown() {
        // Only answerEmpty sets this field; stop(0) closes the server without waiting for
        // exchanges in progress.
        if (empty != null) {
            empty.stop(0);
        }
        // A test that destroys its own cashier sets opened to null, so it is not destroyed a
        // second time here.
        if (opened != null) {
            opened.pause().stop().destroy();
        }
    }

    /**
     * Opens a cashier the way the app does. The order values (FF7001, fanfan, the cashier type, 1
     * and 1000) go through the MediaInfo builder setters as they stand. The intent that
     * PayModule.pay started from the host page is handed to the cashier, so the cashier gets
     * whatever the pay entry builds.
     */
    private QYCommonPayActivity open(String cashierType) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        MediaInfo.MediaInfoBuilder order = new MediaInfo.MediaInfoBuilder();
        order.withDuration("FF7001");
        order.withPublishTime("fanfan");
        order.withSubtitle(cashierType);
        order.withBadge("1");
        order.withCount(1000);
        PayModule.pay(page, order.build());
        // setup() runs create, start and resume; the controller is kept so tearDown and
        // balanceShownAnew can take the activity down, and a later open overwrites it.
        opened = Robolectric.buildActivity(QYCommonPayActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        return opened.get();
    }

    /** The Qidou balance that the recharge cashier shows when opened again (the cashier open before is closed). */
    private String balanceShownAnew() throws InterruptedException {
        // The cashier open before is destroyed first, because open replaces opened and tearDown
        // only destroys the last one.
        opened.pause().stop().destroy();
        QYCommonPayActivity cashier = open("qidou");
        // The balance arrives from the pay server after the fragment's view exists, so waiting
        // only for the fragment would read an empty qd_count.
        waitFor(() -> shown(cashier) instanceof QiDouRechargeFragment && shown(cashier).getView() != null
                && !text(shown(cashier), R.id.qd_count).isEmpty());
        return text(shown(cashier), R.id.qd_count);
    }

    /**
     * Returns null until a fragment is added to mainContainer, which is why conditions test
     * instanceof (false on null) before calling getView.
     */
    private static Fragment shown(QYCommonPayActivity cashier) {
        return cashier.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    /**
     * Polls for at most 10 s of wall time; the condition must tolerate a page that is not loaded
     * yet, and the final assert fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // The paused main looper only runs posted work when idled, so each round advances its
            // clock 50 ms; the short real sleep lets network threads deliver their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The condition is read once more, so a timeout and a late success are told apart
        // correctly.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Casts to TextView, so the id must name a TextView or a subclass such as EditText, and page
     * must already have a view.
     */
    private static String text(Fragment page, int id) {
        return String.valueOf(((TextView) page.getView().findViewById(id)).getText());
    }

    @Test
    public void theHeadersRateIsTheOneAnAmountTappedIsPricedAt() throws Exception {
        QYCommonPayActivity cashier = open("qidou");
        waitFor(() -> shown(cashier) instanceof QiDouRechargeFragment && shown(cashier).getView() != null
                && "128".equals(text(shown(cashier), R.id.qd_count)));
        GridView amounts = shown(cashier).getView().findViewById(R.id.qd_orders);
        // Four grid children: the offered amounts and, at index 3, the entry that takes a typed
        // amount.
        waitFor(() -> amounts.getChildCount() == 4);
        // the header: 1元=N奇豆
        java.util.regex.Matcher rate = java.util.regex.Pattern.compile("1元=(\\d+)奇豆").matcher(text(shown(cashier), R.id.p_qd_trans_tip));
        // matches() needs the whole header in the form 1元=N奇豆, and it must hold before group(1) is
        // read.
        assertTrue(rate.matches());
        // a finger's tap on the first amount
        launcher.Launch.tap(amounts.getChildAt(0));
        // Idling runs the selection's posted updates, so price1 shows the tapped amount's price.
        shadowOf(Looper.getMainLooper()).idle();
        String qidou = String.valueOf(((TextView) amounts.getChildAt(0).findViewById(R.id.pname)).getText());
        String yuan = text(shown(cashier), R.id.price1).replace("元", "");
        // For example, the first amount 600 at a price of 6元 requires the header to read 1元=100奇豆.
        assertEquals(Long.parseLong(qidou), Long.parseLong(yuan) * Long.parseLong(rate.group(1)));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // the launcher's phone: the pay types show above the pay bar
    public void aTypedAmountIsRefusedAtZeroBuysItsQidouAndIsHeldToTheRechargeLimit() throws Exception {
        installTheAlipayApp();
        QYCommonPayActivity cashier = open("qidou");
        // the page shown as a phone shows it: it draws until its scroll bar has faded out, then rests for the taps
        View window = cashier.getWindow().getDecorView();
        // A one-element array because the lambda can only capture effectively final locals; the
        // listener asserts within the draw itself, so a page redrawing frame after frame fails at
        // its 100th draw.
        int[] frames = {0};
        android.view.ViewTreeObserver.OnDrawListener counter = () -> assertTrue("redrawn frame after frame", ++frames[0] < 100);
        window.getViewTreeObserver().addOnDrawListener(counter);
        // The window is marked visible so the view tree is actually drawn and the draws are
        // counted.
        window.getViewRootImpl().dispatchAppVisibility(true);
        waitFor(() -> shown(cashier) instanceof QiDouRechargeFragment && shown(cashier).getView() != null
                && "128".equals(text(shown(cashier), R.id.qd_count)));
        GridView amounts = shown(cashier).getView().findViewById(R.id.qd_orders);
        waitFor(() -> amounts.getChildCount() == 4);
        // Three seconds of looper clock let the scroll bar fade out; the count taken then must not
        // change over one more second, which shows the page is at rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int drawn = frames[0];
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(drawn, frames[0]);
        // The listener is removed so the redraws caused by the taps below don't count toward the
        // 100-frame limit.
        window.getViewTreeObserver().removeOnDrawListener(counter);
        // a finger's taps on 600 (6 yuan), then on the last entry, which takes an amount the user types
        launcher.Launch.tap(amounts.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6元", text(shown(cashier), R.id.price1));
        // a tap on the typed entry's words (其他数量) selects it: nothing to pay yet, the entry takes the amount
        launcher.Launch.tap(findText(amounts.getChildAt(3), "其他数量"));
        shadowOf(Looper.getMainLooper()).idle();
        // The typed entry holds no amount yet, so the price falls to 0元.
        assertEquals("0元", text(shown(cashier), R.id.price1));
        EditText typed = amounts.getChildAt(3).findViewById(R.id.num_tv);
        assertTrue(typed.isFocused());
        // 0 is wiped, and paying with no amount is refused
        typed.setText("0");
        // Checked without idling: the 0 is wiped while setText runs, by a listener on the field
        // itself.
        assertEquals("", String.valueOf(typed.getText()));
        launcher.Launch.tap(shown(cashier).getView().findViewById(R.id.txt_submit));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入充值数量", toastText());
        // No order reached the pay server, so the refusal happened before any request.
        assertTrue(standIn.orders().isEmpty());
        // 37 yuan buy 37 times the header's rate of Qidou, and the pay goes to the pay server for that amount
        typed.setText("37");
        shadowOf(Looper.getMainLooper()).idle();
        java.util.regex.Matcher rate = java.util.regex.Pattern.compile("1元=(\\d+)奇豆").matcher(text(shown(cashier), R.id.p_qd_trans_tip));
        assertTrue(rate.matches());
        // At a rate of 100, for instance, 37 yuan gives 3700, which the entry and the order's fee
        // must both show.
        String qidou = String.valueOf(37 * Integer.parseInt(rate.group(1)));
        assertEquals(qidou, String.valueOf(((TextView) amounts.getChildAt(3).findViewById(R.id.pname)).getText()));
        assertEquals("37元", text(shown(cashier), R.id.price1));
        launcher.Launch.tap(findText(window, "支付宝"));
        shadowOf(Looper.getMainLooper()).idle();
        launcher.Launch.tap(shown(cashier).getView().findViewById(R.id.txt_submit));
        // The submit is sent off the main thread, so the test polls until standIn has recorded an
        // order.
        waitFor(() -> !standIn.orders().isEmpty());
        // The single recorded order's fee is the Qidou count, not yuan: 3700 at a rate of 100.
        assertEquals(qidou, standIn.orders().values().iterator().next().get("fee").getAsString());
        // at most the pay server's 5000 yuan
        typed.setText("9999");
        // Clamped while setText runs: 9999 becomes 5000 and the range toast is shown at once.
        assertEquals("5000", String.valueOf(typed.getText()));
        assertEquals("充值数量需在1至5000之间", toastText());
        // the Alipay pay was left (unpaid): the balance is as it was
        assertEquals("128", balanceShownAnew());
    }

    @Test
    public void theRechargesPhoneBillLinkOpensThePhoneBillPayAndBackReturns() throws Exception {
        QYCommonPayActivity cashier = open("qidou");
        waitFor(() -> shown(cashier) instanceof QiDouRechargeFragment && shown(cashier).getView() != null
                && "128".equals(text(shown(cashier), R.id.qd_count)));
        // Kept so the check after back can require this same fragment instance, not a newly built
        // one.
        Fragment recharge = shown(cashier);
        recharge.getView().findViewById(R.id.qd_phone_pay_tv).performClick();
        // The phone-bill page counts as loaded once its grid holds the pay server's 3 amounts.
        waitFor(() -> shown(cashier) instanceof QiDouPhonePayFragment && shown(cashier).getView() != null
                && ((GridView) shown(cashier).getView().findViewById(R.id.qd_phone_orders)).getCount() == 3);

        cashier.onBackPressed();
        // Back pops the phone-bill page and shows the recharge page again, and the cashier stays
        // open.
        waitFor(() -> shown(cashier) == recharge);
        assertFalse(cashier.isFinishing());
    }

    @Test
    public void aPaidRechargeShowsTheQidouResultPageWhoseOfferLinksOpenTheirCashierAndAddsToTheUsersBalance() throws Exception {
        installTheAlipayApp();
        PayTask.resultStatus = "9000";
        standIn.markPaid("PAY1");
        standIn.showResultPage();
        // biz_data is a JSON string with nested biz_params; the second offer's inner params carry
        // partner_order_no FF7002, which its link must pass on to the cashier it starts.
        standIn.addMarketOffer(offer("黄金会员", "{\"biz_id\":\"101\",\"biz_plugin\":\"qiyipay\",\"biz_params\":"
                + "{\"biz_sub_id\":\"1\",\"biz_params\":\"vipCashierType=gold\"}}"));
        standIn.addMarketOffer(offer("再买一单", "{\"biz_id\":\"101\",\"biz_plugin\":\"qiyipay\",\"biz_params\":"
                + "{\"biz_sub_id\":\"3\",\"biz_params\":\"partner_order_no=FF7002&partner=fanfan&commonCashierType=common\"}}"));
        QYCommonPayActivity cashier = open("qidou");
        // the balance and the preselected amount
        waitFor(() -> shown(cashier) instanceof QiDouRechargeFragment && shown(cashier).getView() != null
                && "128".equals(text(shown(cashier), R.id.qd_count)));
        // The 30元 is preselected by the page; the test picks no amount before paying.
        assertEquals("30元", text(shown(cashier), R.id.price1));
        View row = findText(cashier.getWindow().getDecorView(), "支付宝");
        // The label is a plain TextView, so the loop climbs to the first ancestor with a click
        // listener; it relies on such an ancestor existing below the window root.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        shown(cashier).getView().findViewById(R.id.txt_submit).performClick();
        // the preselected 30 yuan buy 3000 Qidou (a fen a Qidou)
        waitFor(() -> shown(cashier) instanceof QidouRechargeResultFragment
                && findText(cashier.getWindow().getDecorView(), "3000奇豆") != null);

        // the result page lists the pay server's offers; the second one's link opens the common cashier for its order
        waitFor(() -> findText(cashier.getWindow().getDecorView(), "再买一单") != null);
        assertTrue(findText(cashier.getWindow().getDecorView(), "黄金会员") != null);
        View offer = findText(cashier.getWindow().getDecorView(), "再买一单");
        while (!offer.hasOnClickListeners()) {
            offer = (View) offer.getParent();
        }
        offer.performClick();
        // getNextStartedActivity returns the intent that the offer's click started, and the
        // assertions that follow read its class and data.
        Intent next = shadowOf(cashier).getNextStartedActivity();
        assertEquals(QYCommonPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("FF7002", next.getData().getQueryParameter("partner_order_no"));

        // the user's balance holds the paid 3000 Qidou, counted once; another user's holds only its own
        assertEquals(String.valueOf(128 + 3000), balanceShownAnew());
        // From here on every cookie maps to user 1002, for whom the qidou lambda answers null,
        // shown as 0.
        standIn.users(cookie -> "1002");
        assertEquals("0", balanceShownAnew());
    }

    /**
     * Builds one market offer as the pay server lists it; title and top_title get the same text so
     * findText finds it in either place.
     */
    private static com.google.gson.JsonObject offer(String title, String bizData) {
        com.google.gson.JsonObject offer = new com.google.gson.JsonObject();
        offer.addProperty("type", "biz");
        offer.addProperty("title", title);
        offer.addProperty("top_title", title);
        offer.addProperty("btn_name", "去看看");
        // biz_data is stored as a JSON string property, not a nested object.
        offer.addProperty("biz_data", bizData);
        return offer;
    }

    @Test
    public void aTypedHalfScreenRechargeShowsTheQidouOfTheTypedAmount() throws Exception {
        installTheAlipayApp();
        PayTask.resultStatus = "9000";
        standIn.markPaid("PAY1");
        standIn.showResultPage();
        QYCommonPayActivity cashier = open("half_qidou");
        waitFor(() -> shown(cashier) instanceof HalfRechargeFragment && shown(cashier).getView() != null
                && "128".equals(text(shown(cashier), R.id.qd_count)));
        // the user types 12 (yuan) into the last entry
        GridView amounts = shown(cashier).getView().findViewById(R.id.qd_half_amounts_list);
        waitFor(() -> amounts.getChildCount() == 4);
        // A click on the typed entry's back panel selects it, so num_tv then takes the typed
        // amount.
        amounts.getChildAt(3).findViewById(R.id.backpannel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) amounts.getChildAt(3).findViewById(R.id.num_tv)).setText("12");
        // The pay-type bar opens the list of pay types that holds the Alipay row.
        shown(cashier).getView().findViewById(R.id.p_qd_half_pay_type_bar).performClick();
        View row = findText(cashier.getWindow().getDecorView(), "支付宝");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        shown(cashier).getView().findViewById(R.id.p_qd_half_purchase_btn).performClick();
        waitFor(() -> shown(cashier) instanceof QiDouResultHalfFragment && shown(cashier).getView() != null);
        // Java evaluates 12 * 100 before concatenating, so the expected text is 1200奇豆.
        assertEquals(12 * 100 + "奇豆", text(shown(cashier), R.id.qidou_result_half_price_value));
        // done closes the cashier paid
        shown(cashier).getView().findViewById(R.id.qidou_result_half_top_done).performClick();
        assertTrue(cashier.isFinishing());
        assertEquals(610001, shadowOf(cashier).getResultIntent().getIntExtra("PAY_RESULT_STATE", 0));
    }

    @Test
    public void aMinorIsAskedForTheIdAndARefusedIdPaysNothingThenGetsALastTry() throws Exception {
        installTheAlipayApp();
        // standIn is set up before open so that the submit below leads to the ID check instead of
        // an order.
        standIn.askMinorCheck();
        QYCommonPayActivity cashier = open("qidou");
        waitFor(() -> shown(cashier) instanceof QiDouRechargeFragment && shown(cashier).getView() != null
                && "128".equals(text(shown(cashier), R.id.qd_count)));
        View row = findText(cashier.getWindow().getDecorView(), "支付宝");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        shown(cashier).getView().findViewById(R.id.txt_submit).performClick();
        View idCheck = shown(cashier).getView().findViewById(R.id.idnoview);
        // The ID check panel is part of the recharge fragment's own layout, and it becomes visible
        // once the pay server has answered.
        waitFor(() -> idCheck.getVisibility() == View.VISIBLE);

        // empty inputs are not sent; a typed ID is checked by the pay server, which refuses it
        idCheck.findViewById(R.id.p_check_idno_submit).performClick();
        // Both fields are empty, so the page answers with a toast.
        assertEquals("请填写姓名和身份证号", toastText());
        ((EditText) idCheck.findViewById(R.id.p_check_idno_name)).setText("张三");
        ((EditText) idCheck.findViewById(R.id.p_check_idno_number)).setText("110101201001011234");
        idCheck.findViewById(R.id.p_check_idno_submit).performClick();
        waitFor(() -> "实名信息未通过".equals(toastText()));
        // After the pay server refuses, the panel stays open and no order has been created.
        assertEquals(View.VISIBLE, idCheck.getVisibility());
        assertTrue(standIn.orders().isEmpty());

        // back closes the ID check and stays on the recharge; paying again is the last try, for part of the ID
        cashier.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, idCheck.getVisibility());
        assertFalse(cashier.isFinishing());
        shown(cashier).getView().findViewById(R.id.txt_submit).performClick();
        View lastTry = shown(cashier).getView().findViewById(R.id.part_idnoview);
        // Paying again shows part_idnoview, a separate panel that asks for only the last digits of
        // the ID.
        waitFor(() -> lastTry.getVisibility() == View.VISIBLE);
        assertEquals("请输入身份证号后4位", String.valueOf(((TextView) lastTry.findViewById(R.id.p_check_idno_desc)).getText()));
        assertTrue(standIn.orders().isEmpty());
    }

    /**
     * Returns null when no toast has been shown since the last reset; otherwise reads
     * p_common_toast_tv, so only toasts built on that layout can be read.
     */
    private static String toastText() {
        return ShadowToast.getLatestToast() == null ? null : String.valueOf(((TextView)
                ShadowToast.getLatestToast().getView().findViewById(R.id.p_common_toast_tv)).getText());
    }

    @Test
    @Config(qualifiers = "large")
    public void onAPadTheQrRechargeListsTheAmountsOfThePayServerInYuan() throws Exception {
        QYCommonPayActivity cashier = open("qidou");
        // On a large screen the cashier shows QidouPadFragment; the adapter is set only after the
        // pay server answers, so it is checked for null before its count.
        waitFor(() -> shown(cashier) instanceof QidouPadFragment && shown(cashier).getView() != null
                && ((RecyclerView) shown(cashier).getView().findViewById(R.id.product_list)).getAdapter() != null
                && ((RecyclerView) shown(cashier).getView().findViewById(R.id.product_list)).getAdapter().getItemCount() == 3);
        RecyclerView amounts = shown(cashier).getView().findViewById(R.id.product_list);
        // RecyclerView binds its rows at layout time, so the first holder can be missing just
        // after the adapter is set.
        waitFor(() -> amounts.findViewHolderForAdapterPosition(0) != null);
        View first = amounts.findViewHolderForAdapterPosition(0).itemView;
        // The pad lists yuan with a ¥ prefix: 6 yuan for 600 Qidou.
        assertEquals("¥ 6", String.valueOf(((TextView) first.findViewById(R.id.money)).getText()));
        assertEquals("600奇豆", String.valueOf(((TextView) first.findViewById(R.id.dou_number)).getText()));
    }

    @Test
    @Config(qualifiers = "large")
    public void aQrCodePaidOnThePhoneShowsTheRechargeAndClosesTheCashierPaid() throws Exception {
        QYCommonPayActivity cashier = open("qidou");
        // A QR order is requested as soon as the pad page opens, before any tap.
        waitFor(() -> standIn.lastQrOrder() != null);
        String first = standIn.lastQrOrder();
        // another amount gets its own QR code; the user scans it and pays 68 yuan (6800 Qidou) on the phone
        RecyclerView amounts = shown(cashier).getView().findViewById(R.id.product_list);
        waitFor(() -> amounts.findViewHolderForAdapterPosition(2) != null);
        // The third amount (index 2) is the 68 yuan one, whose result is checked below.
        amounts.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.root_pannel).performClick();
        // A new QR order id means the tapped amount got its own code; only that order is marked
        // paid.
        waitFor(() -> !first.equals(standIn.lastQrOrder()));
        standIn.markPaid(standIn.lastQrOrder());
        // The page polls the pay server for this order, and once it hears it is paid it shows the
        // result panel.
        waitFor(() -> shown(cashier).getView().findViewById(R.id.pay_pannel_result).getVisibility() == View.VISIBLE);
        assertEquals("您已充值 6800 奇豆", text(shown(cashier), R.id.result_tip));
        // The cashier closes by itself after the result shows, with no further tap.
        waitFor(cashier::isFinishing);
        // The result intent's PAY_RESULT_STATE is compared with the value the cashier sets when
        // closing after a paid recharge.
        assertEquals(610001, shadowOf(cashier).getResultIntent().getIntExtra("PAY_RESULT_STATE", 0));
    }

    @Test
    @Config(qualifiers = "large")
    public void twoPaidAnswersTakenTogetherCloseTheCashierPaid() throws Exception {
        QYCommonPayActivity cashier = open("qidou");
        waitFor(() -> standIn.lastQrOrder() != null);
        standIn.markPaid(standIn.lastQrOrder());
        // the page asks every 2 s: two paid answers wait before the main thread takes the first
        Thread.sleep(5000);
        // The cashier must still close, and set its paid result once, after both answers are
        // taken.
        waitFor(cashier::isFinishing);
        assertEquals(610001, shadowOf(cashier).getResultIntent().getIntExtra("PAY_RESULT_STATE", 0));
    }

    @Test
    public void theHalfScreenCloseLeavesThePayTypeListFirstThenTheCashier() throws Exception {
        QYCommonPayActivity cashier = open("half_qidou");
        waitFor(() -> shown(cashier) instanceof HalfRechargeFragment && shown(cashier).getView() != null
                && "128".equals(text(shown(cashier), R.id.qd_count)));
        View page = shown(cashier).getView();
        page.findViewById(R.id.p_qd_half_pay_type_bar).performClick();
        // Opening the pay-type list hides the buy area with INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, page.findViewById(R.id.p_qd_half_select_pay_type_area).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.p_qd_half_recharge_buy_area).getVisibility());

        // The first close only returns from the pay-type list; the second one closes the cashier.
        page.findViewById(R.id.p_qd_half_close).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.p_qd_half_recharge_buy_area).getVisibility());
        assertFalse(cashier.isFinishing());
        page.findViewById(R.id.p_qd_half_close).performClick();
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void thePhoneBillRechargeAsksForTheSmsCodeAndTheServerAnswersUnpaid() throws Exception {
        QYCommonPayActivity cashier = open("tel_qidou");
        waitFor(() -> shown(cashier) instanceof QiDouPhonePayFragment && shown(cashier).getView() != null
                && ((GridView) shown(cashier).getView().findViewById(R.id.qd_phone_orders)).getCount() == 3);
        View page = shown(cashier).getView();
        // a number that is no mobile number is refused by the pay server
        ((EditText) page.findViewById(R.id.qd_phone_pay_tel_et)).setText("1380000");
        // 1380000 has only 7 digits; the toast expected is the one for a wrong mobile number.
        page.findViewById(R.id.txt_phone_submit).performClick();
        waitFor(() -> "请输入正确的手机号".equals(toastText()));
        ((EditText) page.findViewById(R.id.qd_phone_pay_tel_et)).setText("13800000000");
        page.findViewById(R.id.txt_phone_submit).performClick();
        View sms = page.findViewById(R.id.p_half_screen_pay);
        waitFor(() -> sms.getVisibility() == View.VISIBLE);
        // The SMS panel shows the number the code was sent to.
        assertTrue(text(shown(cashier), R.id.p_qd_sms_tel).contains("13800000000"));

        // a code other than the one the phone got is refused; the phone's code reaches the unpaid answer
        String sent = standIn.smsCode("13800000000");
        ((EditText) sms.findViewById(R.id.p_qd_sms_code)).setText(sent.equals("123456") ? "654321" : "123456");
        // The code typed above is whichever of 123456 and 654321 differs from the one sent; typing
        // the code alone submits it, with no button.
        waitFor(() -> "短信验证码错误".equals(toastText()));
        // asking for the code again sends a new one: the earlier code no longer counts
        sms.findViewById(R.id.p_qd_sms_get_code).performClick();
        // Requesting a code again gives the number a new code in standIn, so the earlier code no
        // longer counts.
        waitFor(() -> !sent.equals(standIn.smsCode("13800000000")));
        // The toast is reset so the next wait can only pass on a new error toast, not on the one
        // left from before.
        ShadowToast.reset();
        ((EditText) sms.findViewById(R.id.p_qd_sms_code)).setText(sent);
        waitFor(() -> "短信验证码错误".equals(toastText()));
        ((EditText) sms.findViewById(R.id.p_qd_sms_code)).setText(standIn.smsCode("13800000000"));
        // The current code is accepted, and the pay server answers that the recharge is unpaid.
        waitFor(() -> "未支付".equals(toastText()));
        assertFalse(cashier.isFinishing());
    }

    @Test
    public void aThirdWrongSmsCodeStopsThePhoneBillPayUnderRiskControl() throws Exception {
        QYCommonPayActivity cashier = open("tel_qidou");
        waitFor(() -> shown(cashier) instanceof QiDouPhonePayFragment && shown(cashier).getView() != null
                && ((GridView) shown(cashier).getView().findViewById(R.id.qd_phone_orders)).getCount() == 3);
        View page = shown(cashier).getView();
        ((EditText) page.findViewById(R.id.qd_phone_pay_tel_et)).setText("13800000000");
        page.findViewById(R.id.txt_phone_submit).performClick();
        View sms = page.findViewById(R.id.p_half_screen_pay);
        waitFor(() -> sms.getVisibility() == View.VISIBLE);
        // A wrong code is chosen as whichever of 111111 and 222222 differs from the code sent.
        String wrong = standIn.smsCode("13800000000").equals("111111") ? "222222" : "111111";
        ((EditText) sms.findViewById(R.id.p_qd_sms_code)).setText(wrong);
        waitFor(() -> "短信验证码错误".equals(toastText()));
        ((EditText) sms.findViewById(R.id.p_qd_sms_code)).setText("");
        ((EditText) sms.findViewById(R.id.p_qd_sms_code)).setText(wrong);
        ((EditText) sms.findViewById(R.id.p_qd_sms_code)).setText("");
        ((EditText) sms.findViewById(R.id.p_qd_sms_code)).setText(wrong);
        // Clearing the field between tries makes each typed code a new submission, so three wrong
        // codes are sent in total; the risk dialog is matched by its message view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.reult_msg_tv) != null);
        android.app.Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("支付失败，请稍后重试", String.valueOf(((TextView) failed.findViewById(R.id.reult_msg_tv)).getText()));

        // its confirm closes the SMS panel and stays on the page
        failed.findViewById(R.id.confirm_tv).performClick();
        // Idling runs what the confirm click posted, closing the dialog and the SMS panel.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(failed.isShowing());
        assertEquals(View.GONE, sms.getVisibility());
        assertFalse(cashier.isFinishing());
    }

    @Test
    public void aRechargeThePayServerDidNotAnswerLoadsWhenRetried() throws Exception {
        // The configured pay server is saved so it can be restored before the retry.
        String payServer = System.getProperty(PayHost.PROPERTY);
        int closedPort;
        // Port 0 gets a free port; once the socket is closed nothing listens there, so requests to
        // it fail to connect.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(PayHost.PROPERTY, "http://127.0.0.1:" + closedPort + "/");
        QYCommonPayActivity cashier = open("qidou");
        waitFor(() -> shown(cashier) instanceof QiDouRechargeFragment && shown(cashier).getView() != null
                && shown(cashier).getView().findViewById(R.id.tk_empty_layout).getVisibility() == View.VISIBLE);
        View empty = shown(cashier).getView().findViewById(R.id.tk_empty_layout);
        // The empty layout's text says the page failed to load, the same view that is clicked
        // below to retry.
        assertEquals("页面加载失败", String.valueOf(((TextView) empty.findViewById(R.id.phoneEmptyText)).getText()));

        // The host is restored before the retry, so the click reaches the working pay server.
        System.setProperty(PayHost.PROPERTY, payServer);
        // A click on the empty layout loads the page again; once the balance shows, the layout is
        // hidden.
        empty.performClick();
        waitFor(() -> "128".equals(text(shown(cashier), R.id.qd_count)));
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void aRechargeThePayServerAnswersWithAnEmptyBodyShowsTheLoadFailure() throws Exception {
        answerEmpty();
        QYCommonPayActivity cashier = open("qidou");
        // An empty 200 body is shown the same way as no answer at all: the load failure layout.
        waitFor(() -> shown(cashier) instanceof QiDouRechargeFragment && shown(cashier).getView() != null
                && shown(cashier).getView().findViewById(R.id.tk_empty_layout).getVisibility() == View.VISIBLE);
    }

    /** Points the app at a pay server that answers every request with an empty body; returns the last request's form. */
    private String[] answerEmpty() throws java.io.IOException {
        // One-element array written by the server's handler thread and read by the caller after
        // waitFor.
        String[] form = new String[1];
        // Port 0 binds a free port, and a backlog of 0 leaves the queue length to the system's
        // default.
        empty = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            // Each request overwrites the stored form, so the array holds the last request's body.
            form[0] = new String(exchange.getRequestBody().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            // A response length of -1 sends status 200 with no body at all.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        // From here on the app sends its requests to this server; the caller gets the form array
        // back.
        System.setProperty(PayHost.PROPERTY, "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        return form;
    }

    @Test
    @Config(qualifiers = "large")
    public void aQrRechargeThePayServerDidNotAnswerClosesWithTheLoadError() throws Exception {
        int closedPort;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(PayHost.PROPERTY, "http://127.0.0.1:" + closedPort + "/");
        QYCommonPayActivity cashier = open("qidou");
        // On a pad, a pay server that cannot be reached closes the cashier, with a toast saying
        // that no data could be fetched.
        waitFor(cashier::isFinishing);
        assertEquals("数据获取失败", toastText());
    }

    @Test
    public void aPhoneBillPageOpenedOfflineLoadsWhenRetriedOnline() throws Exception {
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) ApplicationProvider
                .getApplicationContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored before the retry.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the page is offline and shows its network error in the empty
        // layout, without loading.
        shadowOf(network).setActiveNetworkInfo(null);
        QYCommonPayActivity cashier = open("tel_qidou");
        waitFor(() -> shown(cashier) instanceof QiDouPhonePayFragment && shown(cashier).getView() != null);
        View empty = shown(cashier).getView().findViewById(R.id.tk_empty_layout);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("网络未连接", String.valueOf(((TextView) empty.findViewById(R.id.phoneEmptyText)).getText()));

        shadowOf(network).setActiveNetworkInfo(online);
        empty.performClick();
        // Once online, the retry click loads the 3 phone-bill amounts.
        waitFor(() -> ((GridView) shown(cashier).getView().findViewById(R.id.qd_phone_orders)).getCount() == 3);
    }

    @Test
    public void aPhoneBillRechargeThePayServerConfirmsShowsTheQidouResult() throws Exception {
        // Marked paid before open so the order the phone-bill submit creates is answered as paid.
        standIn.markPaid("QD1");
        QYCommonPayActivity cashier = open("tel_qidou");
        waitFor(() -> shown(cashier) instanceof QiDouPhonePayFragment && shown(cashier).getView() != null
                && ((GridView) shown(cashier).getView().findViewById(R.id.qd_phone_orders)).getCount() == 3);
        View page = shown(cashier).getView();
        ((EditText) page.findViewById(R.id.qd_phone_pay_tel_et)).setText("13800000000");
        page.findViewById(R.id.txt_phone_submit).performClick();
        View sms = page.findViewById(R.id.p_half_screen_pay);
        waitFor(() -> sms.getVisibility() == View.VISIBLE);
        ((EditText) sms.findViewById(R.id.p_qd_sms_code)).setText(standIn.smsCode("13800000000"));
        // the preselected 30 yuan of phone bill
        waitFor(() -> shown(cashier) instanceof QidouRechargeResultFragment
                && findText(cashier.getWindow().getDecorView(), "30奇豆") != null);
        assertEquals(String.valueOf(128 + 30), balanceShownAnew());
    }

    @Test
    public void aResultWithoutOffersOpensThePasswordSetupOnceAndOnlyWhileShown() throws Exception {
        QYCommonPayActivity cashier = aConfirmedPhoneBillRechargesResult();
        // the user leaves the result page at once: nothing opens while away
        opened.pause().stop();
        // While the page is stopped, six seconds of looper time pass and nothing may be started.
        idleSeconds(6);
        assertEquals(null, shadowOf(cashier).getNextStartedActivity());
        // back on it, the password setup opens; back from that, it does not open again
        opened.restart().resume();
        Intent[] started = new Intent[1];
        // getNextStartedActivity hands each intent out only once, so it is kept in the array as
        // soon as it appears.
        waitFor(() -> started[0] != null || (started[0] = shadowOf(cashier).getNextStartedActivity()) != null);
        // Leaving and coming back must not start the password setup a second time.
        opened.pause().stop().restart().resume();
        idleSeconds(6);
        assertEquals(null, shadowOf(cashier).getNextStartedActivity());
    }

    @Test
    public void theResultPagesAskForMarketOffersWithTheVersionTheySign() throws Exception {
        QYCommonPayActivity cashier = aConfirmedPhoneBillRechargesResult();
        // The page is paused before the host is switched, so the offers request sent on resume
        // reaches the empty server.
        opened.pause();
        String[] form = answerEmpty();
        opened.resume();
        waitFor(() -> form[0] != null);
        // The form is the request body split on & into key=value pairs; the assert message shows
        // the whole form.
        assertTrue(form[0], java.util.Arrays.asList(form[0].split("&")).contains("version=1.0"));
        // the half-screen and common results' offers
        form[0] = null;
        // The presenter is built directly with an empty MarketView and a half_qidou URI; the test
        // expects onCancel to send its own offers request with the same version.
        new com.iqiyi.commoncashier.presenter.MarketDataPresenter(cashier, new com.iqiyi.commoncashier.contract.MarketView() {
            public void setPresenter(com.iqiyi.commoncashier.contract.CancelCallback presenter) {
            }

            public void showMarket(com.iqiyi.commoncashier.model.MarketData marketData) {
            }

            // The channel the presenter's request takes from the view.
            public String getChannel() {
                return "QD1";
            }
        }, android.net.Uri.parse("qypay://payment/order?partner=fanfan&cashierType=half_qidou")).onCancel();
        waitFor(() -> form[0] != null);
        assertTrue(form[0], java.util.Arrays.asList(form[0].split("&")).contains("version=1.0"));
    }

    @Test
    public void aResultPageClosedBeforeItsOffersArriveTakesNoHarm() throws Exception {
        // An offer with an empty biz_data, so the page has an offer to receive after it is closed.
        standIn.addMarketOffer(offer("黄金会员", "{}"));
        QYCommonPayActivity cashier = aConfirmedPhoneBillRechargesResult();
        // back on the page, which asks for its offers anew, the user closes it at once
        opened.pause().resume();
        cashier.onBackPressed();
        assertTrue(cashier.isFinishing());
        opened.pause().stop().destroy();
        // Nulled so tearDown does not destroy the cashier again.
        opened = null;
        // Two seconds let the late offers answer arrive after the cashier is destroyed; the test
        // passes only if nothing throws.
        idleSeconds(2);
    }

    /** The result page of a phone bill recharge the pay server confirms. */
    private QYCommonPayActivity aConfirmedPhoneBillRechargesResult() throws InterruptedException {
        // The order is marked paid before open, so the correct SMS code leads straight to the
        // result page.
        standIn.markPaid("QD1");
        QYCommonPayActivity cashier = open("tel_qidou");
        waitFor(() -> shown(cashier) instanceof QiDouPhonePayFragment && shown(cashier).getView() != null
                && ((GridView) shown(cashier).getView().findViewById(R.id.qd_phone_orders)).getCount() == 3);
        ((EditText) shown(cashier).getView().findViewById(R.id.qd_phone_pay_tel_et)).setText("13800000000");
        shown(cashier).getView().findViewById(R.id.txt_phone_submit).performClick();
        View sms = shown(cashier).getView().findViewById(R.id.p_half_screen_pay);
        waitFor(() -> sms.getVisibility() == View.VISIBLE);
        ((EditText) sms.findViewById(R.id.p_qd_sms_code)).setText(standIn.smsCode("13800000000"));
        // Returns once the result fragment is shown; its offers and later requests are left to the
        // caller.
        waitFor(() -> shown(cashier) instanceof QidouRechargeResultFragment);
        return cashier;
    }

    /** Lets the server answer and the main looper run on for about this many seconds. */
    private static void idleSeconds(int seconds) throws InterruptedException {
        // Five rounds a second, each with 200 ms of looper clock and a 40 ms real sleep: six
        // seconds advance the looper by 6 s in about 1.2 s of wall time.
        for (int i = 0; i < seconds * 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(40);
        }
    }

    @Test
    public void aPhoneBillTheOperatorTakesOnItsPageOpensTheH5Pay() throws Exception {
        // The phone-bill pay is routed to the operator's H5 page, so the submit starts
        // H5PayActivity instead of showing the SMS panel.
        standIn.payPhoneBillOnH5();
        QYCommonPayActivity cashier = open("tel_qidou");
        waitFor(() -> shown(cashier) instanceof QiDouPhonePayFragment && shown(cashier).getView() != null
                && ((GridView) shown(cashier).getView().findViewById(R.id.qd_phone_orders)).getCount() == 3);
        ((EditText) shown(cashier).getView().findViewById(R.id.qd_phone_pay_tel_et)).setText("13800000000");
        shown(cashier).getView().findViewById(R.id.txt_phone_submit).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> started[0] != null || (started[0] = shadowOf(cashier).getNextStartedActivity()) != null);
        assertEquals(H5PayActivity.class.getName(), started[0].getComponent().getClassName());

        // The started intent is run as a real activity so its WebView loads the pay URL.
        H5PayActivity h5 = Robolectric.buildActivity(H5PayActivity.class, started[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String loaded = shadowOf((WebView) h5.findViewById(com.iqiyi.payment.R.id.webview_baifubao)).getLastLoadedUrl();
        // The loaded URL is the pay server's H5 path with a QD order number, served from
        // 127.0.0.1.
        assertTrue(loaded, loaded.matches("http://127\\.0\\.0\\.1:\\d+/recharge/h5pay\\?order=QD\\d+"));
        // The SMS panel stays hidden when the H5 pay is used.
        assertEquals(View.GONE, shown(cashier).getView().findViewById(R.id.p_half_screen_pay).getVisibility());
        h5.finish();
    }
}
