package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.BiFunction;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's content servers (FF-API and IQM-API), which can't be had: one small HTTP server
 * on 127.0.0.1. It holds a JSON store, seeded from a data file (stubs/server/seed.json), answers from what
 * it holds and keeps what the app posts (follows, profiles), in the envelope the app reads
 * ({"code":"A00000","msg":...,"data":...}). The app is pointed at it by its base-URL setting
 * (-Dapi.base.url, read in BaseApiManager). Run: java -Dstandin.port=N -Dstandin.seed=FILE server.StandInServer
 */
public class StandInServer {
    private static final String OK = "A00000";

    private final JsonObject db;
    private final Map<String, BiFunction<String, JsonObject, JsonElement>> routes = new HashMap<>();
    private HttpServer http;
    private PassportStandIn passport;
    private PayStandIn pay;
    private FanStandIn fan;
    private RnStandIn rn;
    private PingbackStandIn pingback;
    private byte[] apk;

    public StandInServer(Reader seed) {
        db = JsonParser.parseReader(seed).getAsJsonObject();
        routes.put("/apis/fanfan/app/cloudcontrol/getSwitches.action", (user, req) -> db.get("switches"));
        routes.put("/apis/fanfan/app/user/getLaunchImage.action", (user, req) -> db.get("launchImage"));
        routes.put("/apis/fanfan/app/ads/getAds.action", (user, req) -> firstMatch(db.getAsJsonArray("ads"), req));
        routes.put("/apis/fanfan/app/star/search.action", this::searchStar);
        routes.put("/apis/fanfan/app/star/getStarInfo.action", (user, req) -> starInfo(user, req.get("starId")));
        routes.put("/apis/fanfan/app/star/follow.action", this::follow);
        routes.put("/apis/fanfan/app/star/cancelFollow.action", this::cancelFollow);
        routes.put("/apis/fanfan/app/star/getFollowInfo.action", (user, req) -> followInfo(user));
        routes.put("/apis/fanfan/app/star/getFollowStarList.action", this::followStarList);
        routes.put("/apis/app/fanzhi/index.action", this::homePage);
        routes.put("/apis/fanfan/app/user/login.action", this::login);
        routes.put("/apis/fanfan/app/user/getProfile.action", (user, req) -> profile(user));
        routes.put("/apis/fanfan/app/user/updateProfile.action", this::updateProfile);
        routes.put("/apis/fanfan/app/myhome/content.action", this::mine);
        routes.put("/apis/fanfan/app/myhome/receive.action", this::receive);
        routes.put("/apis/fanfan/app/version/notice.action", (user, req) -> versionNotice(str(req, "version")));
        routes.put("/apis/fanfan/app/schedule/getUpdateTime.action", (user, req) -> newsUpdate(str(req, "starId")));
        routes.put("/apis/fanfan/app/schedule/news.action", (user, req) -> table("news").get(str(req, "starId")));
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("standin.port", 18080);
        try (Reader seed = new InputStreamReader(new FileInputStream(System.getProperty("standin.seed", "stubs/server/seed.json")), StandardCharsets.UTF_8)) {
            new StandInServer(seed).start(port);
        }
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/");
    }

    public StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.createContext("/img/", this::image);
        http.createContext("/apk/", this::apk); // the release's apk (publish)
        http.createContext("/common/2020", this::image); // the alert dialogs' pictures (AlertImageUrls) under api.base.url
        RecognitionStandIn.install(http); // the super-topic proof's text recognition (POST /job)
        WeiboStandIn.install(http, db.getAsJsonObject("weibo")); // Weibo's authorization and open API
        passport = PassportStandIn.install(http);
        pay = PayStandIn.install(http).users(passport::uidOf).fingers(passport::hasFingerprint, passport::hasDeviceFingerprint,
                passport::signedByFinger)
                .wallets(user -> seededBalance("wallets", user)).qidou(user -> seededBalance("qidou", user))
                .partnerOrders(db.has("partnerOrders") ? db.getAsJsonObject("partnerOrders") : new JsonObject());
        // the market offers a paid order's result page shows, as the seed holds them
        for (JsonElement offer : db.has("marketOffers") ? db.getAsJsonArray("marketOffers") : new JsonArray()) {
            pay.addMarketOffer(offer.getAsJsonObject());
        }
        fan = FanStandIn.install(http).profiles(this::profileOf).users(passport::accountOf).stars(this::star);
        rn = RnStandIn.install(http);
        pingback = PingbackStandIn.install(http);
        passport.otherSwitches(pingback::cloudSwitch);
        passport.carrier(CarrierStandIn.install(http)::redeem); // the carrier's one-key login gateway
        // the pingback servers' event schemas (by platform) and cloud switch contents, as the seed holds them
        for (Entry<String, JsonElement> e : (db.has("pingbackSchemas") ? db.getAsJsonObject("pingbackSchemas") : new JsonObject()).entrySet()) {
            pingback.publishSchema(e.getKey(), e.getValue().getAsJsonObject());
        }
        for (Entry<String, JsonElement> e : (db.has("pingbackSwitch") ? db.getAsJsonObject("pingbackSwitch") : new JsonObject()).entrySet()) {
            pingback.switchContent(e.getKey(), e.getValue().getAsJsonObject());
        }
        http.start();
        return this;
    }

    public PassportStandIn passport() {
        return passport;
    }

    public PayStandIn pay() {
        return pay;
    }

    public FanStandIn fan() {
        return fan;
    }

    public RnStandIn rn() {
        return rn;
    }

    public PingbackStandIn pingback() {
        return pingback;
    }

    /** Publishes a release, as the makers give one to the update server: later checks announce it, and its apk (or none) downloads from /apk/. */
    public void publish(String version, String log, byte[] apk) {
        synchronized (db) {
            db.getAsJsonObject("release").addProperty("new_version", version);
            db.getAsJsonObject("release").addProperty("update_log", log);
            db.getAsJsonObject("release").addProperty("apk_file_url", apk == null ? "" : "https://updates.example/apk/fanfan-" + version + ".apk");
            this.apk = apk;
        }
    }

    /** The release's apk, as published (404 when there is none). */
    private void apk(HttpExchange ex) throws IOException {
        byte[] file;
        synchronized (db) {
            file = apk;
        }
        sendFile(ex, file);
    }

    /** A file's bytes, or 404 when there is none. */
    static void sendFile(HttpExchange ex, byte[] file) throws IOException {
        ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (file != null) {
                os.write(file);
            }
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("//+", "/");
        JsonObject req = new JsonObject();
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                req = JsonParser.parseString(body).getAsJsonObject();
            } else {
                addForm(req, body); // a form body
            }
        }
        addForm(req, ex.getRequestURI().getRawQuery());
        JsonObject answer = new JsonObject();
        int status = 200;
        BiFunction<String, JsonObject, JsonElement> route = routes.get(path);
        if (route == null) {
            status = 404;
            answer.addProperty("code", "404");
            answer.addProperty("msg", "no such endpoint: " + path);
        } else {
            try {
                JsonElement data;
                synchronized (db) {
                    data = route.apply(userOf(req), req);
                }
                answer.addProperty("code", OK);
                answer.addProperty("msg", "");
                answer.add("data", data == null ? JsonNull.INSTANCE : withHost(data.deepCopy(), "http://" + ex.getRequestHeaders().getFirst("Host")));
            } catch (IllegalArgumentException e) {
                answer.addProperty("code", "E00001");
                answer.addProperty("msg", e.getMessage());
            }
        }
        byte[] out = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The data's image paths held as /img/... made whole with this server's address, as the app asked it. */
    static JsonElement withHost(JsonElement e, String base) {
        if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); i++) {
                e.getAsJsonArray().set(i, withHost(e.getAsJsonArray().get(i), base));
            }
        } else if (e.isJsonObject()) {
            for (Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                f.setValue(withHost(f.getValue(), base));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/img/")) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    /** /img/NAME.png: a placeholder picture, one solid colour from its name, 96 x 96. */
    private void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/img/".length());
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream os = ex.getResponseBody()) {
            png.writeTo(os);
        }
    }

    private static void addForm(JsonObject req, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                req.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** The signed-in user: the account (uid) the sign-in server signed the authcookie in to, the same after each
     *  sign-in (a cookie it doesn't know stands for itself), else the device. */
    private String userOf(JsonObject req) {
        String cookie = str(req, "authcookie");
        return cookie.isEmpty() ? "device:" + str(req, "device_id") : passport.accountOf(cookie);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private JsonObject table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonObject());
        }
        return db.getAsJsonObject(name);
    }

    /** The first item whose fields equal every request field it also has. */
    private static JsonElement firstMatch(JsonArray items, JsonObject req) {
        for (JsonElement item : items) {
            boolean match = true;
            for (Entry<String, JsonElement> e : req.entrySet()) {
                JsonElement v = item.getAsJsonObject().get(e.getKey());
                if (v != null && v.isJsonPrimitive() && !v.getAsString().equals(e.getValue().getAsString())) {
                    match = false;
                }
            }
            if (match) {
                return item;
            }
        }
        return null;
    }

    private JsonObject star(String starId) {
        for (JsonElement s : db.getAsJsonArray("stars")) {
            if (str(s.getAsJsonObject(), "starId").equals(starId)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonElement searchStar(String user, JsonObject req) {
        String name = str(req, "starName").trim();
        JsonObject result = new JsonObject();
        for (JsonElement s : db.getAsJsonArray("stars")) {
            if (!name.isEmpty() && str(s.getAsJsonObject(), "name").contains(name)) {
                result.add("starInfo", s);
                return result;
            }
        }
        return null; // no such star: no data
    }

    /** The star, with the asking user's standing (the fan stand-in keeps fans groups), and the user: signed in or
     *  not, and their role (the profile's, else "0", a fan). */
    private JsonElement starInfo(String user, JsonElement starId) {
        JsonObject star = star(starId == null ? "" : starId.getAsString());
        if (star == null) {
            throw new IllegalArgumentException("no such star");
        }
        JsonObject result = new JsonObject();
        String role = table("profiles").has(user) ? str(table("profiles").getAsJsonObject(user), "role") : stationRole(user);
        star = star.deepCopy();
        fan.standing(user, star);
        result.add("starInfo", star);
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("login", user.startsWith("device:") ? "0" : "1");
        userInfo.addProperty("role", role == null || role.isEmpty() ? "0" : role);
        result.add("userInfo", userInfo);
        return result;
    }

    private JsonArray follows(String user) {
        JsonObject follows = table("follows");
        if (!follows.has(user)) {
            follows.add(user, new JsonArray());
        }
        return follows.getAsJsonArray(user);
    }

    private JsonElement follow(String user, JsonObject req) {
        String starId = str(req, "starId");
        if (star(starId) == null) {
            throw new IllegalArgumentException("no such star");
        }
        JsonArray list = follows(user);
        list.remove(new com.google.gson.JsonPrimitive(starId));
        list.add(starId);
        return null;
    }

    private JsonElement cancelFollow(String user, JsonObject req) {
        JsonArray list = follows(user);
        list.remove(new com.google.gson.JsonPrimitive(str(req, "starId")));
        JsonObject result = new JsonObject();
        result.addProperty("defaultStarId", list.size() == 0 ? "" : list.get(list.size() - 1).getAsString());
        return result;
    }

    private JsonElement followInfo(String user) {
        JsonArray list = follows(user);
        JsonObject result = new JsonObject();
        result.addProperty("starId", list.size() == 0 ? "" : list.get(list.size() - 1).getAsString());
        return result;
    }

    private JsonElement followStarList(String user, JsonObject req) {
        JsonArray stars = new JsonArray();
        for (JsonElement id : follows(user)) {
            stars.add(star(id.getAsString()));
        }
        JsonObject result = new JsonObject();
        result.add("starList", stars);
        return result;
    }

    /** Whether a newer version than the app's is held: the release held, with update "1" when newer. */
    private JsonElement versionNotice(String version) {
        JsonObject release = db.getAsJsonObject("release").deepCopy();
        String[] have = version.split("\\.");
        String[] latest = str(release, "new_version").split("\\.");
        int cmp = 0;
        for (int i = 0; i < Math.max(have.length, latest.length) && cmp == 0; i++) {
            cmp = Integer.compare(i < latest.length ? parseInt(latest[i], 0) : 0, i < have.length ? parseInt(have[i], 0) : 0);
        }
        release.addProperty("update", cmp > 0 ? "1" : "0");
        return release;
    }

    /** When the star's news last changed ("" when it has none). */
    private JsonElement newsUpdate(String starId) {
        JsonObject result = new JsonObject();
        JsonElement news = table("news").get(starId);
        result.addProperty("update", news == null ? "" : str(news.getAsJsonObject(), "update"));
        return result;
    }

    /** One page of the feed's cards (pageNo from 1; pageSize none or 0: the default page, 10 cards, as the other lists'),
     *  with the number of pages as total; the banners come with the first page. */
    private JsonElement homePage(String user, JsonObject req) {
        JsonObject home = db.getAsJsonObject("home");
        JsonArray cards = home.getAsJsonArray("card");
        int pageNo = Math.max(1, parseInt(str(req, "pageNo"), 1));
        int pageSize = parseInt(str(req, "pageSize"), 0) > 0 ? parseInt(str(req, "pageSize"), 0) : 10;
        JsonArray page = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(cards.size(), pageNo * pageSize); i++) {
            page.add(cards.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("pageNo", pageNo);
        result.addProperty("total", (cards.size() + pageSize - 1) / pageSize); // the app's end: pageNo >= total
        result.add("banner", pageNo == 1 ? home.get("banner") : new JsonArray());
        result.add("card", page);
        return result;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private JsonObject profile(String user) {
        JsonObject profiles = table("profiles");
        if (!profiles.has(user)) {
            JsonObject p = db.getAsJsonObject("newProfile").deepCopy();
            p.addProperty("uid", user);
            String role = stationRole(user);
            if (role != null) {
                p.addProperty("role", role);
            }
            profiles.add(user, p);
        }
        return profiles.getAsJsonObject(user);
    }

    /** The balance the seed gives the account in this table (its phone → its balance): "wallets" (fen), "qidou"; or null. */
    private Long seededBalance(String table, String user) {
        JsonObject balances = db.has(table) ? db.getAsJsonObject(table) : new JsonObject();
        String phone = passport.phoneOfAccount(user);
        return phone != null && balances.has(phone) ? balances.get(phone).getAsLong() : null;
    }

    /** A signed-in account that the seed names a fan station ("fanStations": its phone → its star) is one: role "2",
     *  and in its star's fans group; others null. */
    private String stationRole(String user) {
        String phone = passport.phoneOfAccount(user);
        JsonObject stations = db.has("fanStations") ? db.getAsJsonObject("fanStations") : new JsonObject();
        if (phone == null || !stations.has(phone)) {
            return null;
        }
        fan.addMember(user, stations.get(phone).getAsString());
        return "2";
    }

    /** A copy of the user's profile (a new user's: the seed's new profile), none kept for it. */
    private JsonObject profileOf(String user) {
        synchronized (db) {
            JsonObject p = table("profiles").getAsJsonObject(user);
            return (p == null ? db.getAsJsonObject("newProfile") : p).deepCopy();
        }
    }

    private JsonElement updateProfile(String user, JsonObject req) {
        JsonObject p = profile(user);
        for (String key : new String[]{"nickname", "gender", "avatar", "birthday"}) {
            if (req.has(key)) {
                p.add(key, req.get(key));
            }
        }
        return null;
    }

    /** A user seen for the first time is new; the star is the one they follow (one who follows none yet takes over the
     *  stars followed on this device before signing in). */
    private JsonElement login(String user, JsonObject req) {
        boolean isNew = !table("profiles").has(user);
        if (follows(user).size() == 0) {
            follows(user).addAll(follows("device:" + str(req, "device_id")));
        }
        String role = str(profile(user), "role");
        JsonObject result = new JsonObject();
        result.addProperty("isNew", isNew ? "1" : "0");
        result.addProperty("starId", followInfo(user).getAsJsonObject().get("starId").getAsString());
        result.addProperty("role", role.isEmpty() ? "0" : role);
        return result;
    }

    /** The user's own page (fan tickets and daily tasks), first a copy of the seed's: a seeded fan station's is
     *  certified (its entry opens "stationAuthStatus"), an invited designer's takes the seed's entries for them
     *  ("invitedDesigners", by phone); the add-a-schedule task (type 4) not yet received counts the schedules the
     *  user added today, and is done at its number. */
    private JsonObject mineOf(String user) {
        JsonObject mines = table("mines");
        if (!mines.has(user)) {
            JsonObject mine = db.getAsJsonObject("mine").deepCopy();
            JsonObject designers = db.has("invitedDesigners") ? db.getAsJsonObject("invitedDesigners") : new JsonObject();
            String phone = String.valueOf(passport.phoneOfAccount(user));
            if (stationRole(user) != null) {
                mine.add("authStatus", db.get("stationAuthStatus").deepCopy());
            } else if (designers.has(phone)) {
                for (Entry<String, JsonElement> e : designers.getAsJsonObject(phone).entrySet()) {
                    mine.add(e.getKey(), e.getValue().deepCopy());
                }
            }
            mines.add(user, mine);
        }
        for (JsonElement t : mines.getAsJsonObject(user).getAsJsonArray("dailyTask")) {
            JsonObject task = t.getAsJsonObject();
            if ("4".equals(str(task, "type")) && !"3".equals(str(task, "status"))) {
                int wanted = parseInt(str(task, "scheduleNum"), 1);
                int done = Math.min(fan.schedulesAddedToday(user), wanted);
                task.addProperty("finishedNum", String.valueOf(done));
                task.addProperty("status", done == wanted ? "2" : "1");
            }
        }
        return mines.getAsJsonObject(user);
    }

    /** A done task's tickets are received (status "2" → "3") and added to the user's fan tickets. */
    private JsonElement receive(String user, JsonObject req) {
        JsonObject mine = mineOf(user);
        for (JsonElement t : mine.getAsJsonArray("dailyTask")) {
            JsonObject task = t.getAsJsonObject();
            if (str(task, "type").equals(str(req, "type")) && "2".equals(str(task, "status"))) {
                task.addProperty("status", "3");
                JsonObject fanPiao = mine.getAsJsonObject("fanPiao");
                fanPiao.addProperty("num", String.valueOf(parseInt(str(fanPiao, "num"), 0) + parseInt(str(task, "ticketNum"), 0)));
                return null;
            }
        }
        throw new IllegalArgumentException("no tickets to receive");
    }

    private JsonElement mine(String user, JsonObject req) {
        JsonObject p = profile(user);
        JsonObject mine = mineOf(user).deepCopy();
        JsonObject info = new JsonObject();
        info.addProperty("nickName", str(p, "nickname"));
        info.addProperty("avatar", str(p, "avatar"));
        info.addProperty("type", "0");
        mine.add("userInfo", info);
        JsonArray idols = fan.idols(user, p); // the stars whose fans group the user joined
        for (JsonElement idol : idols) {
            JsonObject star = star(str(idol.getAsJsonObject(), "starId"));
            idol.getAsJsonObject().add("name", star.get("name"));
            idol.getAsJsonObject().add("avatar", star.get("avatar"));
        }
        mine.add("idols", idols);
        if (!fan.appliedGroupOf(user).isEmpty()) { // a fan-station application under review (1) shows its number
            mine.getAsJsonObject("authStatus").addProperty("status", "1");
            mine.getAsJsonObject("authStatus").addProperty("groupId", fan.appliedGroupOf(user));
        }
        return mine;
    }
}
