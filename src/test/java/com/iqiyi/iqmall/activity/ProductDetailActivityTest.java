package com.iqiyi.iqmall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.iqiyi.mall.common.bean.Target;
import com.iqiyi.mall.common.bean.TargetParser;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: product detail. A 105 target opens the goods page; a signed-in user adds the goods to the
 * cart (its only SKU, which the SKU sheet takes at once) and the server's cart holds it; for goods of
 * several sizes the SKU sheet asks for the size first (a sold-out size can't be taken), then buying
 * opens the order confirmation on the chosen SKU; the cart icon opens the cart page, and the cart refuses a
 * SKU sold out since the page showed it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest extends FanApiTestBase {

    private ActivityController<ProductDetailActivity> controller;

    @After
    public void close() {
        if (controller != null) controller.destroy();
        UserInfoGetter.getInstance().clear();
    }

    /** The goods page opened by the item's 105 target, once its goods have loaded. */
    private ProductDetailActivity openGoods(String item) throws Exception {
        controller = goodsPage(item);
        androidx.recyclerview.widget.RecyclerView list = controller.get().findViewById(R.id.mRV);
        await(() -> list.getAdapter().getItemCount() > 0);
        return controller.get();
    }

    /** The goods page that the item's 105 target opens. */
    private static ActivityController<ProductDetailActivity> goodsPage(String item) throws Exception {
        Target target = new Gson().fromJson("{\"bizId\":\"105\",\"bizParams\":{\"item\":\"" + item + "\"}}", Target.class);
        TargetParser.getInstance().parseTarget(RuntimeEnvironment.getApplication(), target);
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(ProductDetailActivity.class, opened[0]).setup();
    }

    @Test
    public void aSizeIsChosenBeforeBuyingAndTheOrderConfirmationOpens() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-8");
        ProductDetailActivity page = openGoods("2002");
        launcher.Launch.tap(page.findViewById(R.id.tv_buy_now));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) page.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        View root = sheet.getDialog().getWindow().getDecorView();
        launcher.Launch.tap(root.findViewById(R.id.tv_confirm));
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        String asked = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
        assertTrue(asked, asked.endsWith(" 尺码"));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ViewGroup sizes = (ViewGroup) ((ViewGroup) root.findViewById(R.id.ll_sku_container)).getChildAt(0).findViewById(R.id.mtl_sku);
        assertEquals("L", ((TextView) sizes.getChildAt(1)).getText().toString());
        assertFalse(sizes.getChildAt(1).isEnabled());  // sold out
        launcher.Launch.tap(sizes.getChildAt(0));  // M
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        launcher.Launch.tap(root.findViewById(R.id.tv_confirm));
        Intent[] order = new Intent[1];
        await(() -> (order[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("NOROrderConfirmationPage", order[0].getStringExtra("key_pageName"));
        assertTrue(order[0].getBundleExtra("key_params").getString("items").startsWith("20021:1:"));
    }

    /** A count of 0 typed into the SKU sheet and sent by the keyboard's done key: the count stays 1, and the order takes 1. */
    @Test
    public void aCountOfNoneTypedKeepsTheLastCount() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-8");
        ProductDetailActivity page = openGoods("2002");
        launcher.Launch.tap(page.findViewById(R.id.tv_buy_now));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = ((androidx.fragment.app.DialogFragment) page.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG")).getDialog().getWindow().getDecorView();
        launcher.Launch.tap(((ViewGroup) ((ViewGroup) root.findViewById(R.id.ll_sku_container)).getChildAt(0).findViewById(R.id.mtl_sku)).getChildAt(0));  // M
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView count = root.findViewById(R.id.et_number);
        String before = count.getText().toString();
        count.setText("0");
        count.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals(before, count.getText().toString());
        launcher.Launch.tap(root.findViewById(R.id.tv_confirm));
        Intent[] order = new Intent[1];
        await(() -> (order[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertTrue(order[0].getBundleExtra("key_params").getString("items").startsWith("20021:" + before + ":"));
    }

    @Test
    public void goodsAreAddedToTheCart() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-7");
        ProductDetailActivity page = openGoods("2001");
        View addCart = page.findViewById(R.id.tv_add_cart);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_buy_enable).getVisibility());

        // one SKU only: the sheet adds it at once, without asking
        launcher.Launch.tap(addCart);
        await(() -> server.fan().table("cart").size() > 0);
        JsonObject line = server.fan().table("cart").get(0).getAsJsonObject();
        assertEquals("20011", line.get("skuId").getAsString());
        assertEquals(1, line.get("num").getAsInt());

        // the cart icon opens the cart page that the goods name
        launcher.Launch.tap(page.findViewById(R.id.iv_goto_cart));
        Intent[] cart = new Intent[1];
        await(() -> (cart[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(com.iqiyi.mall.common.base.FFH5PageActivity.class.getName(), cart[0].getComponent().getClassName());
        assertEquals("https://mall.example/m/home/cart.html", cart[0].getBundleExtra("param").getString("url"));
    }

    /** A SKU sold out while its page showed it in stock: the cart refuses it, and the app says so instead of its "added". */
    @Test
    public void theCartRefusesASoldOutSku() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-sold-out");
        ProductDetailActivity page = openGoods("2001");
        int left = server.fan().stock("20011", 0); // other buyers took the rest
        try {
            launcher.Launch.tap(page.findViewById(R.id.tv_add_cart));
            await(() -> ShadowToast.getLatestToast() != null);
            String said = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
            assertFalse(said, said.isEmpty() || said.startsWith("添加成功"));
            for (com.google.gson.JsonElement line : server.fan().table("cart")) {
                assertFalse("cookie-sold-out".equals(line.getAsJsonObject().get("user").getAsString()));
            }
        } finally {
            server.fan().stock("20011", left);
        }
    }

    /** A goods page made again (the phone turned) shows one detail screen, of its own goods, though another goods page opened since. */
    @Test
    public void aGoodsPageMadeAgainShowsItsOwnGoodsOnce() throws Exception {
        openGoods("2001");
        ActivityController<ProductDetailActivity> first = controller;
        openGoods("2002");
        try {
            first.recreate();
            ProductDetailActivity page = first.get();
            int details = 0;
            for (androidx.fragment.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.iqiyi.iqmall.productdetail.ProductDetailFragment) details++;
            }
            assertEquals(1, details);
            com.iqiyi.iqmall.productdetail.ProductDetailFragment detail = (com.iqiyi.iqmall.productdetail.ProductDetailFragment) page.getSupportFragmentManager().findFragmentById(R.id.container);
            await(() -> detail.getGoodsEntity() != null);
            assertEquals("2001", detail.getGoodsEntity().getId());
        } finally {
            first.destroy();
        }
    }

    /** A goods page that failed to load, tried again by a tap after another goods page opened, loads its own goods. */
    @Test
    public void aGoodsPageTriedAgainLoadsItsOwnGoods() throws Exception {
        com.sun.net.httpserver.HttpServer empty = emptyAnswers();
        ActivityController<ProductDetailActivity> first = goodsPage("2001");
        com.iqiyi.iqmall.productdetail.ProductDetailFragment detail = (com.iqiyi.iqmall.productdetail.ProductDetailFragment) first.get().getSupportFragmentManager().findFragmentById(R.id.container);
        await(() -> ((ViewGroup) detail.getView()).getChildCount() > 1); // the error page
        empty.stop(0);
        startServer();
        openGoods("2002");
        try {
            launcher.Launch.tap(((com.iqiyi.mall.common.view.ErrorUiView) ((ViewGroup) detail.getView()).getChildAt(1)).getErrorLl());
            await(() -> detail.getGoodsEntity() != null);
            assertEquals("2001", detail.getGoodsEntity().getId());
        } finally {
            first.destroy();
        }
    }

    /** The cart answers the add with no body at all: the sheet closes, nothing says "added", and the page goes on. */
    @Test
    public void anAddAnsweredWithNoBodyIsNotTakenAsAdded() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-7");
        ProductDetailActivity page = openGoods("2001");
        com.sun.net.httpserver.HttpServer empty = emptyAnswers();
        try {
            launcher.Launch.tap(page.findViewById(R.id.tv_add_cart));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            await(() -> page.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG") == null);
            assertFalse(ShadowToast.showedToast("添加成功，在购物车等你哟～"));
        } finally {
            empty.stop(0);
        }
    }

    /** A server that answers every request 204, no body, with the app's API pointed at it. */
    private static com.sun.net.httpserver.HttpServer emptyAnswers() throws Exception {
        com.sun.net.httpserver.HttpServer empty = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", x -> {
            x.sendResponseHeaders(204, -1);
            x.close();
        });
        empty.start();
        System.setProperty("api.base.url", "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        dropApiClients();
        return empty;
    }

    /** The title bar's share button, tapped, opens the share sheet for the goods. */
    @Test
    public void theShareButtonOpensTheShareSheet() throws Exception {
        ProductDetailActivity page = openGoods("2001");
        launcher.Launch.tap(page.findViewById(R.id.mGradientTitleView).findViewById(R.id.iv_right_btn1));
        com.iqiyi.mall.common.dialog.ShareDialog[] sheet = {null};
        await(() -> {
            for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (shown instanceof com.iqiyi.mall.common.dialog.ShareDialog && shown.isShowing()) {
                    sheet[0] = (com.iqiyi.mall.common.dialog.ShareDialog) shown;
                }
            }
            return sheet[0] != null;
        });
        assertTrue(sheet[0] != null);
    }
}
