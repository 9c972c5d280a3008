/*
 * Turns the passport screens' calls into key-value pingbacks and passes each to the app's pingback
 * factory. Every public method ends in build, which sets the type "t", rpage and any non-empty
 * block and rseat. Some methods add keys of their own. deliver then merges in the values kept by
 * saveValue and sends the map. Most methods only forward to another one under a different name, so
 * the argument order of the one they reach is what counts.
 */
package com.iqiyi.psdk.base.prefs;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.velreren.android.pingback.factory.PingbackFactory;

/**
 * Builds the passport screens' click (t=20), show (t=21) and page (t=22) pingbacks from
 * rseat / rpage / block and hands each one on for delivery.
 */
public class PingbackSender {

    /**
     * Static and shared by all calls; a value stays until the same key is saved again, and no
     * method here removes one.
     */
    private static final Map<String, String> SAVED_VALUES = new HashMap<>();

    private static void deliver(Map<String, String> params) {
        // Saved values are merged last, so they overwrite keys built for this call. For example,
        // after saveValue("rpage", "x") every pingback carries rpage=x, and a saved "t" would
        // change the type sent.
        params.putAll(SAVED_VALUES);
        // the app's pingback manager (set up at its start) records and delivers it, as the other senders do
        PingbackFactory.createActPingback(params.get("t"), params).send();
    }

    private static Map<String, String> build(String t, String rpage, String block, String rseat) {
        // Insertion order is kept, so keys go out as t, rpage, block, rseat, then any extras. For
        // example build("20", "home", null, "btn") gives t=20, rpage=home, rseat=btn.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("t", t);
        // rpage is always present, "" when null; block and rseat are left out entirely when null
        // or empty.
        params.put("rpage", rpage == null ? "" : rpage);
        if (block != null && !block.isEmpty()) {
            params.put("block", block);
        }
        if (rseat != null && !rseat.isEmpty()) {
            params.put("rseat", rseat);
        }
        return params;
    }

    /** A value added to every later pingback (an empty value still counts). */
    public static void saveValue(String key, String value) {
        SAVED_VALUES.put(key, value);
    }

    // --- clicks: (rseat, rpage[, block[, extra]]) ---

    public static void sendClick(String rseat) {
        // The rpage is "", which still goes out as a key.
        sendClick(rseat, "");
    }

    public static void sendClick(String rseat, String rpage) {
        deliver(build("20", rpage, null, rseat));
    }

    public static void sendClick(String rseat, String block, String rpage) {
        deliver(build("20", rpage, block, rseat));
    }

    public static void sendClick(String rseat, String block, String rpage, String extra) {
        Map<String, String> params = build("20", rpage, block, rseat);
        // The extra value travels as s2, sent as "" when null.
        params.put("s2", extra == null ? "" : extra);
        deliver(params);
    }

    public static void sendClickWithBlock(String rseat, String block, String rpage) {
        sendClick(rseat, block, rpage);
    }

    /**
     * Despite its name this takes no block; it is the same as sendClick(rseat, rpage).
     */
    public static void sendBlockClick(String rseat, String rpage) {
        sendClick(rseat, rpage);
    }

    public static void sendClickEvent(String rseat, String rpage) {
        sendClick(rseat, rpage);
    }

    public static void sendClickEvent(String rseat, String block, String rpage, String extra) {
        sendClick(rseat, block, rpage, extra);
    }

    public static void sendClickPing(String rseat, String rpage) {
        sendClick(rseat, rpage);
    }

    public static void sendClickPingback(String rseat, String rpage) {
        sendClick(rseat, rpage);
    }

    public static void clickPingback(String rseat, String rpage) {
        sendClick(rseat, rpage);
    }

    public static void send(String rseat) {
        sendClick(rseat);
    }

    public static void send(String rseat, String rpage) {
        sendClick(rseat, rpage);
    }

    public static void send(String rseat, String block, String rpage) {
        sendClick(rseat, block, rpage);
    }

    public static void send(String rseat, String block, String rpage, String extra) {
        sendClick(rseat, block, rpage, extra);
    }

    /** The module bus form: event type, entry, position and page. */
    public static void send(int eventType, int from, int position, String page) {
        // The type is the event type's number as text, and no rseat or block is set; from and
        // position are always added.
        Map<String, String> params = build(String.valueOf(eventType), page, null, null);
        params.put("from", String.valueOf(from));
        params.put("position", String.valueOf(position));
        deliver(params);
    }

    public static void sendPingback(String rseat) {
        sendClick(rseat);
    }

    public static void sendPingback(String rseat, String rpage) {
        sendClick(rseat, rpage);
    }

    public static void sendPingback(String rseat, String block, String rpage) {
        sendClick(rseat, block, rpage);
    }

    public static void sendPing(String rseat, String block, String rpage) {
        sendClick(rseat, block, rpage);
    }

    /**
     * The one- and two-argument sendEvent forms are clicks (t=20), while the eight-argument form
     * takes the type as its first argument.
     */
    public static void sendEvent(String rseat) {
        sendClick(rseat);
    }

    public static void sendEvent(String rseat, String rpage) {
        sendClick(rseat, rpage);
    }

    public static void sendEvent(String t, String rpage, String block, String rseat, String s2, String s3, String s4, String extra) {
        // s2, s3, s4 and extra are always present, "" when null. For example, page timing passes
        // ("30", page, "", "", elapsed, "", "", ""), which gives t=30, rpage=page and s2=elapsed,
        // with block and rseat left out.
        Map<String, String> params = build(t, rpage, block, rseat);
        params.put("s2", s2 == null ? "" : s2);
        params.put("s3", s3 == null ? "" : s3);
        params.put("s4", s4 == null ? "" : s4);
        params.put("extra", extra == null ? "" : extra);
        deliver(params);
    }

    public static void sendBlockEvent(String rseat, String block, String rpage) {
        sendClick(rseat, block, rpage);
    }

    // --- shows: (block[, rpage]) ---

    public static void sendShow(String rpage) {
        deliver(build("21", rpage, null, null));
    }

    public static void sendShowPingback(String rpage) {
        sendShow(rpage);
    }

    public static void showPingback(String rpage) {
        sendShow(rpage);
    }

    public static void sendSinglePingback(String rpage) {
        sendShow(rpage);
    }

    /**
     * Block comes before rpage here, the reverse of the page-show overload below.
     */
    public static void sendBlockPingback(String block, String rpage) {
        deliver(build("21", rpage, block, null));
    }

    // --- pages ---

    public static void sendPageShow(String rpage) {
        deliver(build("22", rpage, null, null));
    }

    public static void sendPageShow(String rpage, String block) {
        deliver(build("22", rpage, block, null));
    }

    public static void sendPage(String rpage) {
        sendPageShow(rpage);
    }

    public static void sendPagePing(String rpage) {
        sendPageShow(rpage);
    }

    public static void sendPagePingback(String rpage) {
        sendPageShow(rpage);
    }

    public static void startPage(String rpage) {
        sendPageShow(rpage);
    }

    /** Page leave (t=30). */
    public static void endPage(String rpage) {
        deliver(build("30", rpage, null, null));
    }

    /** A result code pingback of a verify step: step number and the server's code. */
    public static void sendCodePingback(int step, String code) {
        // The step number rides in rseat under the fixed page "psprt_code". For example step 2
        // with code "A00000" gives t=20, rpage=psprt_code, rseat=2, code=A00000.
        Map<String, String> params = build("20", "psprt_code", null, String.valueOf(step));
        params.put("code", code == null ? "" : code);
        deliver(params);
    }

    /** A login screen's event in page-first order: page, event type, position and an extra value. */
    public static void send(String page, int eventType, int position, String extra) {
        // Told apart from send(int, int, int, String) by its first argument being a string; unlike
        // sendEvent, extra is left out when empty.
        Map<String, String> params = build(String.valueOf(eventType), page, null, null);
        params.put("position", String.valueOf(position));
        if (extra != null && !extra.isEmpty()) {
            params.put("extra", extra);
        }
        deliver(params);
    }
}
