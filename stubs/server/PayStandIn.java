package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Stand-in for the payment servers (cashier, order submit and check, Qidou recharge, VIP pay,
 * the finance SDK's bank-card and balance pay, the wallet's security paths),
 * which are billing services and are not rebuilt: a plain in-memory service on the stand-in
 * server's port. It answers the cashier for a partner order the partner's (the mall's) server holds,
 * with its fee, submits orders for that fee or the amount the app sends, and answers every order
 * check unpaid; only a test's own call (markPaid) makes an order paid, or a balance pay from a
 * user's wallet, whose seeded balance (wallets) it takes the fee off. A user's Qidou balance is the seeded one (qidou)
 * and the Qidou of each of the user's recharges it counts paid. The pay SDK is pointed here by its host setting (pay.base.url,
 * else api.base.url).
 */
public class PayStandIn {

    /** The partner's orders (order no → fee, fen), as the partner's (the mall's) server holds them. */
    private JsonObject partnerOrders = new JsonObject();

    private final Map<String, JsonObject> ordersByCode = new HashMap<>();
    private final Set<String> paid = new HashSet<>();
    /** Whether a paid order's check asks the cashier for its result page (market_display). */
    private boolean resultPage;
    private int nextOrder = 1;
    /** The wallet security centre's SMS keys sent and phone tokens given out. */
    private final Set<String> smsKeys = new HashSet<>();
    private final Set<String> phoneTokens = new HashSet<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final java.util.Random random = new java.util.Random();
    /** The fingerprint challenges given out and not yet used: the user (accountOf) and device each was given to. */
    private final Map<String, String[]> fingerprintChallenges = new HashMap<>();
    /** The wallet pay passwords set, by user (accountOf). */
    private final Map<String, String> walletPasswords = new HashMap<>();
    /** The wallets' balances (fen), by user; a user's first is the seeded one (null: no wallet). */
    private final Map<String, Long> balances = new HashMap<>();
    private Function<String, Long> seededBalances = uid -> null;
    /** The Qidou recharges taken, by order code (a QR code's by its order key): the user and the Qidou it buys; a paid one adds to the user's Qidou. */
    private final Map<String, String[]> recharges = new HashMap<>();
    private Function<String, Long> seededQidou = uid -> null;
    /** The signed-in user (uid) of an auth cookie, as the sign-in server knows it; null: nobody. */
    private Function<String, String> users = cookie -> null;
    /** Whether a user (uid) has a fingerprint key registered at the sign-in server (fingerprint pay signs with it). */
    private java.util.function.Predicate<String> fingers = uid -> false;
    /** Whether a device has a fingerprint key registered at the sign-in server (the status asks for the device's). */
    private java.util.function.Predicate<String> fingerDevices = device -> false;
    /** Whether a UAF answer is signed with the key a user (uid) registered from a device at the sign-in server. */
    private FingerSignatures fingerSignatures = (uid, device, answer) -> false;

    /** The sign-in server's check of a fingerprint answer: signed with the key the user (uid) registered from the device. */
    public interface FingerSignatures {
        boolean signed(String uid, String deviceId, String uafResponse);
    }
    /** Whether the pay server asks a bank-card pay for the SMS code sent to the card's phone (a test's own call). */
    private boolean riskSms;
    /** The platforms the pay server serves orders for. */
    private static final Set<String> PLATFORMS = Set.of("android-fanfan");

    /** Whether the pay server asks the user for the minor ID check before it takes an order (a test's own call). */
    private boolean minorCheck;
    private int certFails;
    /** The phone-bill orders by the phone their SMS code went to; whether the operator pays on its H5 page. */
    private final Map<String, String> telOrders = new HashMap<>();
    private final Map<String, Integer> telAmounts = new HashMap<>();
    private final Map<String, Integer> wrongCodes = new HashMap<>();
    private boolean phoneBillOnH5;
    private String base = "";
    /** The market offers a paid order's result page shows (cashier/newMarket). */
    private final JsonArray marketOffers = new JsonArray();
    /** The last QR recharge code shown: its order key (its amount is kept with the recharges). */
    private String lastQrOrder;
    /** The activity the cashier offers a user who leaves (cashierActivityInfo), if any. */
    private JsonObject retainOffer;

    /** Registers the pay paths on the server. */
    public static PayStandIn install(HttpServer http) {
        PayStandIn standIn = new PayStandIn();
        standIn.base = "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
        for (String prefix : new String[]{"/cashier/", "/recharge/", "/order/", "/services/account/", "/pay/", "/payconfirm/", "/security/", "/bank/", "/pay-web-bank-pay/", "/pay-web-frontend/", "/pay-web-qiyiwallet/"}) {
            http.createContext(prefix, standIn::handle);
        }
        http.createContext("/account-recharge/recharge/code.action", standIn::qrCode);
        http.createContext("/cashier/retain.png", standIn::picture);
        return standIn;
    }

    /** The QR code of a Qidou recharge (a plain placeholder picture): the order it stands for is kept by its key. */
    private void qrCode(HttpExchange ex) throws IOException {
        Map<String, String> req = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), req);
        synchronized (this) {
            lastQrOrder = get(req, "order_key");
            recharges.put(lastQrOrder, new String[]{accountOf(get(req, "P00001")), get(req, "amount")});
        }
        picture(ex);
    }

    /** A plain placeholder picture (the QR codes, the retain activity's picture). */
    private void picture(HttpExchange ex) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream os = ex.getResponseBody()) {
            png.writeTo(os);
        }
    }

    /** The order key of the last QR code the app showed (what the user's phone scans). */
    public synchronized String lastQrOrder() {
        return lastQrOrder;
    }

    /** Reads the user of an auth cookie from the sign-in server's sessions. */
    public PayStandIn users(Function<String, String> users) {
        this.users = users;
        return this;
    }

    /** The partner's orders (order no → fee, fen) that the cashier is asked about. */
    public PayStandIn partnerOrders(JsonObject fees) {
        this.partnerOrders = fees;
        return this;
    }

    /** The fee (fen) of a partner order, or null when the partner has no such order. */
    private Long partnerFee(String orderNo) {
        return partnerOrders.has(orderNo) ? partnerOrders.get(orderNo).getAsLong() : null;
    }

    /** Reads the seeded wallet balance (fen) of a user (uid), null for none. */
    public PayStandIn wallets(Function<String, Long> seededBalances) {
        this.seededBalances = seededBalances;
        return this;
    }

    /** Reads the seeded Qidou balance of a user (uid), null for none (0). */
    public PayStandIn qidou(Function<String, Long> seededQidou) {
        this.seededQidou = seededQidou;
        return this;
    }

    /** The user's Qidou: the seeded balance and the Qidou of each of the user's recharges that is paid (each order once). */
    private long qidou(String user) {
        Long seeded = seededQidou.apply(user);
        long qidou = seeded == null ? 0 : seeded;
        for (Map.Entry<String, String[]> recharge : recharges.entrySet()) {
            if (paid.contains(recharge.getKey()) && recharge.getValue()[0].equals(user)) {
                qidou += Long.parseLong(recharge.getValue()[1]);
            }
        }
        return qidou;
    }

    /** The user (uid) signed in with this auth cookie, or the cookie itself when no session has it. */
    private String accountOf(String authcookie) {
        String uid = users.apply(authcookie);
        return uid == null ? authcookie : uid;
    }

    /** The balance (fen) of the user's wallet, or null when the user has none. */
    public synchronized Long balance(String user) {
        if (!balances.containsKey(user)) {
            balances.put(user, seededBalances.apply(user));
        }
        return balances.get(user);
    }

    /** Reads whether a user, and a device, has a fingerprint registered from the sign-in server, and checks a fingerprint answer's signature there. */
    public PayStandIn fingers(java.util.function.Predicate<String> fingers, java.util.function.Predicate<String> devices,
            FingerSignatures signatures) {
        this.fingers = fingers;
        this.fingerDevices = devices;
        this.fingerSignatures = signatures;
        return this;
    }

    /** A test's own call: the order with this order code is paid from now on. */
    public synchronized void markPaid(String orderCode) {
        paid.add(orderCode);
    }

    /** The SMS code sent with this key, or the last one sent to this phone or for this order's bound card (what the user reads on the phone). */
    public synchronized String smsCode(String smsKey) {
        return smsCodes.get(smsKey);
    }

    /** A test's own call: the user of this auth cookie set this wallet pay password earlier. */
    public synchronized void walletPassword(String authcookie, String password) {
        walletPasswords.put(accountOf(authcookie), password);
    }

    /** A test's own call: order checks ask the cashier to show its result page from now on. */
    public synchronized void showResultPage() {
        resultPage = true;
    }

    /** A test's own call: the user must pass the minor ID check (cashier/minorCertCheck) before an order is taken. */
    public synchronized void askMinorCheck() {
        minorCheck = true;
    }

    /** A test's own call: a bank-card pay must pass the risk check (the SMS code sent to the card's phone). */
    public synchronized void askRiskSms() {
        riskSms = true;
    }

    /** A test's own call: the phone bill is paid on the operator's H5 page (mobilePay answers its redirect_url). */
    public synchronized void payPhoneBillOnH5() {
        phoneBillOnH5 = true;
    }

    /** The result page offers this market entry (the seed's, or a test's own) (type "h5" with h5_link, or "biz" with a registered link in biz_data). */
    public synchronized void addMarketOffer(JsonObject offer) {
        marketOffers.add(offer);
    }

    /** A test's own call: the cashier offers this activity (with its picture) to a user who leaves. */
    public synchronized void offerRetain(String title, String copy, String giveUp, String carryOn) {
        retainOffer = new JsonObject();
        retainOffer.addProperty("activityTitle", title);
        retainOffer.addProperty("activityCopy", copy);
        retainOffer.addProperty("activityGiveUpCopy", giveUp);
        retainOffer.addProperty("activityContinueCopy", carryOn);
        retainOffer.addProperty("activityImg", base + "/cashier/retain.png");
    }

    /** The orders submitted so far, by order code. */
    public synchronized Map<String, JsonObject> orders() {
        return new HashMap<>(ordersByCode);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> req = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), req);
        try (InputStream in = ex.getRequestBody()) {
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), req);
        }
        String path = ex.getRequestURI().getPath();
        JsonObject answer;
        synchronized (this) {
            answer = route(path, req);
        }
        System.out.println("pay " + path + " -> " + answer.get("code").getAsString());
        byte[] out = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty() || form.startsWith("{")) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(key, value);
        }
    }

    private static String get(Map<String, String> req, String key) {
        String value = req.get(key);
        return value == null ? "" : value;
    }

    private static JsonObject answer(String code, String msg, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.addProperty("message", msg);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private JsonObject route(String path, Map<String, String> req) {
        if (path.equals("/cashier/info") || path.endsWith("/submit") && path.startsWith("/cashier/")) {
            // the cashier and its orders are the signed-in user's, on a platform the server serves
            if (users.apply(get(req, "authcookie")) == null) {
                return answer("Q00302", "请先登录", null);
            }
            if (!PLATFORMS.contains(get(req, "platform"))) {
                return answer("Q00303", "不支持的平台", null);
            }
        }
        switch (path) {
            case "/cashier/info":
                return cashierInfo(req);
            case "/cashier/order/submit":
            case "/cashier/easy/submit":
                return submit(req);
            case "/cashier/order/check":
            case "/cashier/order/query":
                return check(req);
            case "/pay-web-frontend/bank/sendsms":
                // the bind-card code is "sent" to the card's phone: a test reads it with smsCode(order_code)
                smsCodes.put(get(req, "order_code"), String.format("%06d", random.nextInt(1000000)));
                return answer("A00000", "", new JsonObject());
            case "/cashier/newMarket": {
                JsonObject data = new JsonObject();
                data.add("markets", marketOffers.deepCopy());
                return answer("", "", data);
            }
            case "/cashier/minorCertCheck":
                certFails++;
                return answer("CERT_FAIL", "实名信息未通过", null);
            case "/pay-web-bank-pay/money_plus/pay":
                return balancePay(req);
            case "/security/fingerprint/challenge": {
                // a challenge for the device's fingerprint to sign (in msg), kept for the user and device asking
                String challenge = "FPC" + Long.toHexString(random.nextLong());
                fingerprintChallenges.put(challenge, new String[]{accountOf(get(req, "authcookie")), get(req, "device_id")});
                return answer("SUC00000", challenge, null);
            }
            case "/security/fingerprint/status": {
                // whether fingerprint pay is open on the device (data "true"/"false"): a fingerprint registered from it
                JsonObject answer = answer("SUC00000", "", null);
                answer.addProperty("data", String.valueOf(fingerDevices.test(get(req, "device_id"))));
                return answer;
            }
            case "/pay-web-frontend/bank/pay":
                return bankPay(req);
            case "/pay-web-frontend/bank/signAndPay":
                // the bind-card pay: the code must be the one sent for the order
                if (!get(req, "sms_code").equals(smsCodes.get(get(req, "order_code")))) {
                    return answer("ERR00002", "短信验证码错误", new JsonObject());
                }
                return cardPayResult(get(req, "order_code"));
            case "/pay-web-frontend/bank/order/query":
                return cardPayResult(get(req, "order_code"));
            case "/pay/dopay.action":
                return vipOrder(req);
            case "/payconfirm/query.action":
                return paid.contains(get(req, "orderCode")) ? answer("A00000", "", new JsonObject())
                        : answer("UNPAID", "未支付", new JsonObject());
            case "/recharge/verifyCode.action": {
                // the phone-bill confirm: the code must be the one sent to the order's phone
                String sentTo = telOrders.get(get(req, "partner_order_no"));
                String telOrder = get(req, "partner_order_no");
                if (wrongCodes.getOrDefault(telOrder, 0) >= 3) {
                    return answer("RESULT_RISK00001", "风险控制", new JsonObject());
                }
                if (sentTo == null || !get(req, "verify_code").equals(smsCodes.get(sentTo))) {
                    // the third wrong code puts the order under risk control
                    wrongCodes.merge(telOrder, 1, Integer::sum);
                    return wrongCodes.get(telOrder) >= 3 ? answer("RESULT_RISK00001", "风险控制", new JsonObject())
                            : answer("ERR00002", "短信验证码错误", new JsonObject());
                }
                if (paid.contains(get(req, "partner_order_no"))) {
                    JsonObject data = new JsonObject();
                    data.addProperty("partner_order_no", get(req, "partner_order_no"));
                    data.addProperty("pay_type", get(req, "pay_type"));
                    // 1 yuan of phone bill is 1 Qidou (the cashier's excharge_ratio)
                    data.addProperty("fee", telAmounts.get(get(req, "partner_order_no")));
                    recharges.put(telOrder, new String[]{accountOf(get(req, "P00001")), String.valueOf(telAmounts.get(telOrder))});
                    return answer("", "充值成功", data);
                }
                return answer("UNPAID", "未支付", new JsonObject());
            }
            case "/services/account/data.action":
                return phoneBillCashier();
            case "/recharge/mobilePay.action": {
                // the phone-bill step: an order for the amount, its code "sent" by SMS to the phone
                // (a test reads it with smsCode(phone)), or the operator's H5 pay page
                if (!get(req, "mobile").matches("1[0-9]{10}")) {
                    return answer("ERR00003", "请输入正确的手机号", null);
                }
                String telOrder = "QD" + (nextOrder++);
                JsonObject data = new JsonObject();
                data.addProperty("partner_order_no", telOrder);
                data.addProperty("pay_type", get(req, "payType"));
                if (phoneBillOnH5) {
                    data.addProperty("redirect_url", base + "/recharge/h5pay?order=" + telOrder);
                } else {
                    telOrders.put(telOrder, get(req, "mobile"));
                    telAmounts.put(telOrder, Integer.parseInt(get(req, "amount")));
                    smsCodes.put(get(req, "mobile"), String.format("%06d", random.nextInt(1000000)));
                }
                return answer("", "", data);
            }
            case "/recharge/cqInfos.action":
                return qidouAmounts();
            case "/bank/activity/doc":
                return bindCardDoc(req);
            case "/bank/cardBin": {
                JsonObject data = new JsonObject();
                data.addProperty("bank_name", "储蓄卡");
                data.addProperty("bank_icon", "bank_icon");
                return answer("A00000", "", data);
            }
            case "/pay-web-frontend/bank/route":
                return routeCard(content(req));
            case "/security/id/valid":
                return answer("A00000", "", null);
            case "/security/sendsms": {
                // the code is "sent" to the user's phone: a test reads it with smsCode(key)
                String smsKey = "SMS" + (smsKeys.size() + 1);
                smsKeys.add(smsKey);
                smsCodes.put(smsKey, String.format("%06d", random.nextInt(1000000)));
                JsonObject data = new JsonObject();
                data.addProperty("sms_key", smsKey);
                return answer("A00000", "", data);
            }
            case "/security/verifyCode":
                return verifyCode(content(req));
            case "/security/pwd/rule":
                return pwdRule(get(content(req), "password"));
            case "/security/pwd/wh_set_by_order": {
                Map<String, String> content = content(req);
                if (!"SUC00000".equals(pwdRule(get(content, "password")).get("code").getAsString())) {
                    return answer("ERR00001", "密码不符合规则", null);
                }
                walletPasswords.put(accountOf(get(content, "authcookie")), get(content, "password"));
                return answer("SUC00000", "", null);
            }
            case "/pay-web-qiyiwallet/upgrade/setUserPwd": {
                // the small-change wallet's pay password, kept by user
                Map<String, String> content = content(req);
                if (!"SUC00000".equals(pwdRule(get(content, "pwd")).get("code").getAsString())) {
                    return answer("ERR00001", "密码不符合规则", null);
                }
                walletPasswords.put(accountOf(get(content, "authcookie")), get(content, "pwd"));
                return answer("SUC00000", "", null);
            }
            case "/security/pwd/modify":
                return phoneTokens.contains(get(content(req), "token"))
                        ? answer("A00000", "", null) : answer("ERR00001", "验证已失效，请重新验证", null);
            case "/security/card/get":
                return boundCard();
            case "/order/status.action": {
                // the QR recharge's order, by the key of its QR code: paid only when a test marked it
                String orderKey = get(req, "order_key");
                JsonObject data = new JsonObject();
                data.addProperty("status", paid.contains(orderKey) ? "1" : "0");
                data.addProperty("need_retry", true);
                if (recharges.containsKey(orderKey)) {
                    data.addProperty("fee", recharges.get(orderKey)[1]);
                }
                return answer("", "", data);
            }
            default:
                return answer("NOT_FOUND", "no such pay endpoint: " + path, null);
        }
    }

    /** The wallet's pay password rule: six digits, neither all the same nor a run (123456, 654321). */
    private static JsonObject pwdRule(String password) {
        boolean ok = password.matches("[0-9]{6}");
        if (ok) {
            boolean same = true;
            boolean up = true;
            boolean down = true;
            for (int i = 1; i < password.length(); i++) {
                int step = password.charAt(i) - password.charAt(i - 1);
                same &= step == 0;
                up &= step == 1;
                down &= step == -1;
            }
            ok = !same && !up && !down;
        }
        return ok ? answer("SUC00000", "", null) : answer("ERR00001", "密码过于简单，请重新设置", null);
    }

    /** The phone-bill Qidou cashier: the amounts (30 preselected) and the phone-bill pay type. */
    private static JsonObject phoneBillCashier() {
        JsonObject data = new JsonObject();
        data.addProperty("ot", "1");
        data.addProperty("platform", "android-fanfan");
        data.addProperty("product_description", "话费充值奇豆");
        data.addProperty("mobile_description", "支持移动、联通、电信");
        JsonArray products = new JsonArray();
        for (String amount : new String[]{"10", "30", "50"}) {
            JsonObject product = new JsonObject();
            product.addProperty("amount", amount);
            product.addProperty("checked", "30".equals(amount) ? "1" : "0");
            products.add(product);
        }
        data.add("products", products);
        JsonArray payTypes = new JsonArray();
        JsonObject payType = new JsonObject();
        payType.addProperty("pay_type", "MOBILEPAY");
        payType.addProperty("name", "话费支付");
        payType.addProperty("excharge_ratio", 1);
        payTypes.add(payType);
        data.add("pay_types", payTypes);
        return answer("", "", data);
    }

    /** The finance SDK's "content" parameter: Base64 of a JSON object (the crypto stand-in's form). */
    private static Map<String, String> content(Map<String, String> req) {
        Map<String, String> content = new HashMap<>();
        String encoded = get(req, "content");
        if (!encoded.isEmpty()) {
            String json = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
            JsonParser.parseString(json).getAsJsonObject().entrySet()
                    .forEach(e -> content.put(e.getKey(), e.getValue().getAsString()));
        }
        return content;
    }

    /** Binding a card for an order: no promotion; the card scanner's access token for the user. */
    private static JsonObject bindCardDoc(Map<String, String> req) {
        JsonObject data = new JsonObject();
        data.addProperty("bindMobile", true);
        data.addProperty("display", false);
        data.addProperty("userName", "");
        data.addProperty("accessToken", "scan-" + get(req, "user_id"));
        return answer("A00000", "", data);
    }

    /** The typed card number, checked for the order: a debit card, holder and phone to be typed. */
    private static JsonObject routeCard(Map<String, String> content) {
        String cardNum = get(content, "card_num");
        if (cardNum.length() < 12) {
            return answer("ERR00001", "卡号有误", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("order_code", get(content, "order_code"));
        data.addProperty("uid", get(content, "uid"));
        data.addProperty("bank_code", "BANK");
        data.addProperty("bank_name", "银行");
        data.addProperty("card_type", "1");
        data.addProperty("card_type_string", "储蓄卡");
        data.addProperty("card_num_last", cardNum.substring(cardNum.length() - 4));
        return answer("A00000", "", data);
    }

    /** A typed code checks out when it is the code sent with the key; the phone token it gives sets the password. */
    private JsonObject verifyCode(Map<String, String> content) {
        String smsKey = get(content, "sms_key");
        if (!smsKeys.contains(smsKey) || !get(content, "sms_code").equals(smsCodes.get(smsKey))) {
            return answer("ERR00002", "短信验证码错误", null);
        }
        String token = "PT-" + smsKey;
        phoneTokens.add(token);
        JsonObject data = new JsonObject();
        data.addProperty("phone_token", token);
        return answer("A00000", "", data);
    }

    /** The user's bound card for the security check: a debit card; the holder is typed in. */
    private static JsonObject boundCard() {
        JsonObject data = new JsonObject();
        data.addProperty("card_num_display", false);
        data.addProperty("real_name_display", true);
        data.addProperty("cert_num_display", true);
        data.addProperty("card_cvv2_display", true);
        data.addProperty("card_validity_display", true);
        JsonArray cards = new JsonArray();
        JsonObject card = new JsonObject();
        card.addProperty("card_id", "CARD1");
        card.addProperty("bank_code", "ICBC");
        card.addProperty("bank_name", "工商银行");
        card.addProperty("card_num_last", "1234");
        card.addProperty("card_type", "1");
        cards.add(card);
        data.add("cards", cards);
        return answer("A00000", "", data);
    }

    /**
     * The common cashier for the asked order: its fee and the WeChat and Alipay pay types, and for a
     * user with a wallet its balance (disabled below the fee) and the wallet's fingerprint pay; a
     * cashier asked with needRechargeQD=1 is the Qidou recharge instead.
     */
    private JsonObject cashierInfo(Map<String, String> req) {
        if ("1".equals(get(req, "need_recharge_qd"))) {
            return qidouRecharge(accountOf(get(req, "authcookie")));
        }
        Long fee = partnerFee(get(req, "partner_order_no"));
        if (fee == null) {
            return answer("Q00304", "订单不存在", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("cashier_type", "common");
        data.addProperty("partner_order_no", get(req, "partner_order_no"));
        data.addProperty("subject", "订单 " + get(req, "partner_order_no"));
        data.addProperty("fee", fee);
        data.addProperty("expire_time", 900);
        JsonArray types = new JsonArray();
        types.add(payType("WECHATAPPV3", "微信支付", 1, "1"));
        types.add(payType("ALIPAYEASY", "支付宝", 2, "0"));
        String user = accountOf(get(req, "authcookie"));
        if (balance(user) != null) {
            JsonObject wallet = payType("MONEY_PLUS_PAY", "零钱", 3, "0");
            wallet.addProperty("balance", balance(user));
            wallet.addProperty("disable", String.valueOf(balance(user) < fee));
            types.add(wallet);
            JsonObject walletInfo = new JsonObject();
            walletInfo.addProperty("is_fp_open", String.valueOf(fingerprintOpen(user)));
            data.add("wallet_info", walletInfo);
        }
        data.add("pay_type_list", types);
        if (retainOffer != null) {
            data.add("cashierActivityInfo", retainOffer.deepCopy());
        }
        return answer("", "", data);
    }

    private static JsonObject payType(String payType, String name, int sort, String checked) {
        JsonObject type = new JsonObject();
        type.addProperty("pay_type", payType);
        type.addProperty("displayed_name", name);
        type.addProperty("bySort", sort);
        type.addProperty("is_checked", checked);
        return type;
    }

    /** The Qidou recharge cashier: the user's Qidou balance, amounts (fen, 30 yuan preselected), pay types, the limits (fen) of an amount the user types. */
    private JsonObject qidouRecharge(String user) {
        JsonObject data = new JsonObject();
        data.addProperty("cashier_type", "qidou");
        data.addProperty("rest_balance", String.valueOf(qidou(user)));
        // Qidou can also be paid by phone bill (services/account/data.action)
        data.addProperty("show_mobile_recharge", 1);
        JsonArray amounts = new JsonArray();
        int[] fen = {600, 3000, 6800};
        for (int i = 0; i < fen.length; i++) {
            JsonObject amount = new JsonObject();
            amount.addProperty("amount", String.valueOf(fen[i]));
            amount.addProperty("checked", fen[i] == 3000 ? "1" : "0");
            amount.addProperty("by_sort", i + 1);
            amounts.add(amount);
        }
        data.add("amount_list", amounts);
        JsonArray channels = new JsonArray();
        channels.add(channel("WECHATAPPV3", "微信支付", 1, "1"));
        channels.add(channel("ALIPAYEASY", "支付宝", 2, "0"));
        data.add("channel_list", channels);
        JsonObject limit = new JsonObject();
        limit.addProperty("minLimit", 100);
        limit.addProperty("maxLimit", 500000);
        data.add("recharge_limit", limit);
        return answer("A00000", "", data);
    }

    private static JsonObject channel(String payType, String name, int sort, String checked) {
        JsonObject channel = new JsonObject();
        channel.addProperty("pay_type", payType);
        channel.addProperty("channel_name", name);
        channel.addProperty("by_sort", sort);
        channel.addProperty("checked", checked);
        return channel;
    }

    /** The Qidou QR recharge's amounts and limits (fen, as the pad reads them); the middle one is preselected. */
    private JsonObject qidouAmounts() {
        JsonObject data = new JsonObject();
        data.addProperty("qr_code_expire", 300000);
        data.addProperty("recharge_limit_min", 100);
        data.addProperty("recharge_limit_max", 500000);
        JsonArray amounts = new JsonArray();
        int[] values = {6800, 600, 3000};
        int[] sorts = {3, 1, 2};
        for (int i = 0; i < values.length; i++) {
            JsonObject amount = new JsonObject();
            amount.addProperty("amount", String.valueOf(values[i]));
            amount.addProperty("by_sort", sorts[i]);
            amount.addProperty("checked", values[i] == 3000 ? "1" : "0");
            amounts.add(amount);
        }
        data.add("amount_list", amounts);
        return answer("", "", data);
    }

    /** Keeps the order and answers what the pay app needs to start (no real charge). */
    private JsonObject submit(Map<String, String> req) {
        if (minorCheck) {
            // no order until the ID check passes (the check refuses every ID here)
            JsonObject data = new JsonObject();
            data.addProperty("name", "请输入身份证号后4位");
            // after a refused ID the last try asks for part of it (the desc in name)
            return answer(certFails > 0 ? "MINOR_CHECK_IDNO_LAST" : "MINOR_CHECK_IDNO", "请完成实名认证", data);
        }
        // a recharge's amount as the app sends it (fen, which the Qidou pages count as Qidou); an order's, its fee
        Long orderFee = partnerFee(get(req, "partner_order_no"));
        String fee = get(req, "amount").isEmpty() && orderFee != null ? String.valueOf(orderFee) : get(req, "amount");
        if (fee.isEmpty()) {
            return answer("Q00304", "订单不存在", null);
        }
        String orderCode = "PAY" + (nextOrder++);
        JsonObject data = new JsonObject();
        data.addProperty("order_code", orderCode);
        data.addProperty("pay_center_order_code", orderCode);
        data.addProperty("partner_order_no", get(req, "partner_order_no"));
        data.addProperty("partner", get(req, "partner"));
        data.addProperty("pay_type", get(req, "pay_type"));
        data.addProperty("fee", fee);
        data.addProperty("uid", users.apply(get(req, "authcookie")));
        data.addProperty("platform", get(req, "platform"));
        data.addProperty("device_id", get(req, "device_id"));
        data.addProperty("status", "0");
        String user = accountOf(get(req, "authcookie"));
        if (!get(req, "amount").isEmpty()) {
            recharges.put(orderCode, new String[]{user, fee});
        }
        if ("MONEY_PLUS_PAY".equals(get(req, "pay_type")) && balance(user) != null) {
            // the pay page asks a wallet without a pay password to set one first
            data.addProperty("is_pwd_set", String.valueOf(walletPasswords.containsKey(user)));
        }
        data.addProperty("content", "order_code=" + orderCode);
        JsonObject business = new JsonObject();
        business.addProperty("appid", "wxid");
        business.addProperty("partnerid", "partner");
        business.addProperty("prepayid", orderCode);
        business.addProperty("noncestr", Integer.toHexString(orderCode.hashCode()));
        business.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        business.addProperty("package", "Sign=WXPay");
        business.addProperty("sign", "unsigned");
        data.add("business_data", business);
        ordersByCode.put(orderCode, data);
        return answer("SUC00000", "", data);
    }

    /**
     * The VIP order (dopay) of the signed-in user: its pay type and service, as content the link
     * the pay app opens for it and its sign page; it stays unpaid unless a test marks it paid.
     */
    private JsonObject vipOrder(Map<String, String> req) {
        if (users.apply(get(req, "authcookie")) == null) {
            return answer("Q00302", "请先登录", null);
        }
        String orderCode = "VIP" + (nextOrder++);
        JsonObject data = new JsonObject();
        data.addProperty("orderCode", orderCode);
        data.addProperty("content", "payapp://pay?order_code=" + orderCode + "&amount=" + get(req, "amount"));
        // the WeChat sign page of a sign pay type
        data.addProperty("url", "payapp://sign?order_code=" + orderCode);
        JsonObject answer = answer("A00000", "", data);
        answer.addProperty("payType", get(req, "payType"));
        answer.addProperty("serviceCode", get(req, "serviceCode"));
        return answer;
    }

    /**
     * The balance pay (money_plus/pay): a password must be the wallet's (if one is set). A user with a
     * wallet pays from it, with its password, or with a signed challenge where fingerprint pay is open
     * (a challenge given to the user and not used before, signed with the key the user registered from
     * the device it was given to): the order's fee is taken off the balance and the order is paid;
     * otherwise only an order a test marked paid is paid.
     */
    private JsonObject balancePay(Map<String, String> req) {
        String user = accountOf(get(req, "authcookie"));
        String walletPassword = walletPasswords.get(user);
        String password = get(req, "password");
        String orderCode = get(req, "order_code");
        if (!password.isEmpty() && walletPassword != null && !walletPassword.equals(password)) {
            return answer("ERR00001", "支付密码错误", new JsonObject());
        }
        Long balance = balance(user);
        if (balance == null || paid.contains(orderCode)) {
            return paid.contains(orderCode) ? answer("A00000", "", new JsonObject()) : answer("UNPAID", "未支付", new JsonObject());
        }
        if (password.isEmpty() ? get(req, "challenge").isEmpty() || !fingerprintOpen(user) : walletPassword == null) {
            return answer("ERR00003", "请先设置支付密码", new JsonObject());
        }
        if (password.isEmpty() && !fingerSigned(user, get(req, "challenge"))) {
            return answer("ERR00006", "指纹验证失败", new JsonObject());
        }
        JsonObject order = ordersByCode.get(orderCode);
        long fee = order == null ? 0 : Long.parseLong(order.get("fee").getAsString());
        if (order == null || balance < fee) {
            return answer("ERR00005", order == null ? "订单不存在" : "余额不足", new JsonObject());
        }
        balances.put(user, balance - fee);
        paid.add(orderCode);
        return answer("A00000", "", new JsonObject());
    }

    /**
     * Whether the phone's answer ({"uafResponse": the UAF response}) signs a challenge given to this user, which is
     * used up, with the key the user registered from the device it was given to.
     */
    private boolean fingerSigned(String user, String answer) {
        String response;
        String challenge;
        try {
            response = JsonParser.parseString(answer).getAsJsonObject().get("uafResponse").getAsString();
            challenge = JsonParser.parseString(response).getAsJsonObject().get("challenge").getAsString();
        } catch (RuntimeException e) {
            return false;
        }
        String[] given = fingerprintChallenges.remove(challenge);
        return given != null && given[0].equals(user) && fingerSignatures.signed(user, given[1], response);
    }

    /** Fingerprint pay is open for a user who registered a fingerprint at the sign-in server. */
    private boolean fingerprintOpen(String uid) {
        return fingers.test(uid);
    }

    /**
     * A bound-card pay: the password must be the wallet's (if one is set); with the risk check on,
     * the code sent to the card's phone under the answer's sms_key must come back with that key.
     */
    private JsonObject bankPay(Map<String, String> req) {
        String walletPassword = walletPasswords.get(accountOf(get(req, "authcookie")));
        if (!get(req, "password").isEmpty() && walletPassword != null && !walletPassword.equals(get(req, "password"))) {
            return answer("ERR00001", "支付密码错误", new JsonObject());
        }
        String smsKey = get(req, "sms_key");
        if (riskSms && !smsCodes.containsKey(smsKey)) {
            smsKey = "RISK" + (nextOrder++);
            smsCodes.put(smsKey, String.format("%06d", random.nextInt(1000000)));
            JsonObject data = new JsonObject();
            data.addProperty("sms_key", smsKey);
            data.addProperty("mobile", "138****1234");
            data.addProperty("sms_code_length", "6");
            return answer("RISK00001", "验证码已发送至", data);
        }
        if (riskSms && !get(req, "sms_code").equals(smsCodes.get(smsKey))) {
            return answer("ERR00002", "短信验证码错误", new JsonObject());
        }
        return cardPayResult(get(req, "order_code"));
    }

    /** A bank-card pay's order: paid only when a test marked it. */
    private JsonObject cardPayResult(String orderCode) {
        if (!paid.contains(orderCode)) {
            return answer("UNPAID", "未支付", new JsonObject());
        }
        JsonObject data = new JsonObject();
        data.addProperty("order_code", orderCode);
        data.addProperty("order_status", "1");
        JsonObject order = ordersByCode.get(orderCode);
        if (order != null) {
            data.addProperty("fee", order.get("fee").getAsString());
            data.addProperty("partner_order_no", order.get("partner_order_no").getAsString());
        }
        return answer("A00000", "", data);
    }

    /** Every order is unpaid (order_status "0") unless a test marked it paid. */
    private JsonObject check(Map<String, String> req) {
        String orderCode = get(req, "order_code");
        JsonObject order = ordersByCode.get(orderCode);
        JsonObject data = new JsonObject();
        data.addProperty("order_code", orderCode);
        data.addProperty("order_status", paid.contains(orderCode) ? "1" : "0");
        if (order != null) {
            data.addProperty("partner", order.get("partner").getAsString());
            data.addProperty("partner_order_no", order.get("partner_order_no").getAsString());
            data.addProperty("pay_type", order.get("pay_type").getAsString());
            data.addProperty("fee", order.get("fee").getAsString());
        }
        // the user's wallet: whether a pay password is set and fingerprint pay is open; the result page
        // offers a wallet what it lacks
        String user = accountOf(get(req, "authcookie"));
        boolean pwdSet = walletPasswords.containsKey(user);
        boolean fpOpen = fingerprintOpen(user);
        data.addProperty("market_display", resultPage || balance(user) != null && !(pwdSet && fpOpen));
        data.addProperty("is_pwd_set", String.valueOf(pwdSet));
        data.addProperty("is_fp_open", String.valueOf(fpOpen));
        return answer("A00000", "", data);
    }
}
