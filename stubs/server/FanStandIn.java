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

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Stand-in for the FF-API endpoints of the fan screens (schedules, star news, content viewer, message
 * centre, report, certification, star goods), which can't be had. Installed on StandInServer's HTTP
 * server; it keeps what the app posts (schedules, contents, likes, reports, applications) and answers
 * from it, in the same envelope ({"code":"A00000","msg":...,"data":...}). Seeded from
 * stubs/server/fan_seed.json (news, notices, goods, a schedule with its contents and comments).
 */
public class FanStandIn {
    private static final String OK = "A00000";
    private static final String P = "/apis/fanfan/app/";

    private final JsonObject db;
    private final Map<String, BiFunction<String, JsonObject, JsonElement>> routes = new HashMap<>();
    private int nextId = 1;
    /** The uploaded files' bytes, by file id. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** The content server's profile of a user (nickname, avatar), and the asking user's, read before this one's lock. */
    private java.util.function.Function<String, JsonObject> profiles = user -> new JsonObject();
    private JsonObject asker = new JsonObject();
    /** The content server's star of an id (its name and picture). */
    private java.util.function.Function<String, JsonObject> stars = starId -> null;
    /** The user an authcookie stands for (the sign-in server's account). */
    private java.util.function.UnaryOperator<String> users = cookie -> cookie;

    public FanStandIn(JsonObject seed) {
        db = seed;
        routes.put(P + "schedule/add.action", this::addSchedule);
        routes.put(P + "schedule/edit.action", this::editSchedule);
        routes.put(P + "schedule/delete.action", this::deleteSchedule);
        routes.put(P + "schedule/list.action", this::scheduleList);
        routes.put(P + "schedule/getScheduleDetail.action", (user, req) -> scheduleDetail(user, str(req, "id")));
        routes.put(P + "schedule/getCalendar.action", this::calendarDates);
        routes.put(P + "schedule/getCalendarDigest.action", this::calendarDigest);
        routes.put(P + "schedule/getUpdateTime.action", (user, req) -> news(str(req, "starId"), "updateTime"));
        routes.put(P + "schedule/news.action", (user, req) -> news(str(req, "starId"), "news"));
        routes.put(P + "schedule/browseContent.action", this::browseContent);
        routes.put(P + "schedule/browseNews.action", this::browseContent);
        routes.put(P + "schedule/contentStats.action", this::contentStats);
        routes.put(P + "schedule/share.action", (user, req) -> shared(schedule(str(req, "id"))));
        routes.put(P + "content/add.action", this::addContent);
        routes.put(P + "content/like.action", this::like);
        routes.put(P + "content/share.action", (user, req) -> shared(content(str(req, "id"))));
        routes.put(P + "comment/barrage.action", (user, req) -> barrage(str(req, "contentId")));
        routes.put(P + "report/submit.action", this::report);
        routes.put(P + "fansgroup/auth.action", this::authFansGroup);
        routes.put(P + "designer/auth.action", this::authDesigner);
        routes.put(P + "myhome/mine.action", (user, req) -> notices("1", user, req));
        routes.put(P + "myhome/notice.action", (user, req) -> notices("2", user, req));
        routes.put(P + "star/goods/index.action", (user, req) -> starGoods(str(req, "starId")));
        routes.put("/apis/app/fanzhi/getIpPartners.action", (user, req) -> ipPool(str(req, "cardId")));
        routes.put(P + "fansgroup/auth_rule/get.action", this::authRules);
        routes.put(P + "fansgroup/auth_rule/updateRuleStatus.action", this::passAuthRule);
        routes.put(P + "fansgroup/auth_rule/getRemainNum.action", (user, req) -> remainNum(user, str(req, "starId")));
        routes.put(P + "fansgroup/auth_rule/getQuestions.action", this::questions);
        routes.put(P + "fansgroup/auth_rule/checkQuestion.action", this::checkQuestion);
        routes.put(P + "fansgroup/auth_rule/submitWrongQuestions.action", (user, req) -> keep("wrongQuestions", user, req));
        routes.put(P + "fansgroup/auth_rule/questionSubmit.action", (user, req) -> keep("proposedQuestions", user, req));
        routes.put(P + "fansgroup/join.action", this::joinFansGroup);
        routes.put(P + "fansgroup/auth_rule/getIdCard.action", this::idCard);
        routes.put(P + "upload/authorizePic.action", (user, req) -> uploadToken(user, "image"));
        routes.put(P + "upload/authorize.action", (user, req) -> uploadToken(user, "video"));
        routes.put(P + "ip/goods/getIpGoods.action", this::ipGoods);
        routes.put(P + "user/updateThirdParty.action", this::updateThirdParty);
        routes.put(P + "user/getThirdParty.action", (user, req) -> thirdParty(user));
        routes.put(P + "star/goods/otherGoods.action", (user, req) -> starGoodsList(req, "other"));
        routes.put(P + "star/goods/missedGoods.action", (user, req) -> starGoodsList(req, "missed"));
        routes.put(P + "schedule/browseAward.action", this::browseAward);
        routes.put(P + "content/delete.action", this::deleteContent);
        routes.put(P + "star/secure.action", this::guardStar);
        routes.put("/apis/app/fanfan/product/baseInfo.action", (user, req) -> product(str(req, "id"), "baseInfo"));
        routes.put("/apis/app/product/detail.action", (user, req) -> product(str(req, "id"), "detail"));
        routes.put("/apis/app/fanfan/shoppingcart/add.action", this::addToCart);
    }

    /** Serves the routes above on the given server, beside StandInServer's own. */
    public static FanStandIn install(HttpServer http) {
        JsonObject seed = new JsonObject();
        InputStream in = FanStandIn.class.getResourceAsStream("fan_seed.json");
        try {
            if (in == null) {
                in = new java.io.FileInputStream("stubs/server/fan_seed.json");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            // no seed: an empty store
        }
        FanStandIn fan = new FanStandIn(seed);
        for (String path : fan.routes.keySet()) {
            http.createContext(path, fan::handle);
        }
        http.createContext("/upload", fan::upload); // and /upload_request, /upload_piece (same prefix)
        http.createContext("/file_info", fan::upload);
        http.createContext("/image_file_info", fan::upload);
        http.createContext("/files/", fan::file);
        http.createContext("/user_meta_info", fan::userMetaInfo);
        http.createContext("/pop", fan::uploadPingback);
        return fan;
    }

    /** Reads users' profiles from the content server (it keeps them). */
    public FanStandIn profiles(java.util.function.Function<String, JsonObject> profiles) {
        this.profiles = profiles;
        return this;
    }

    /** Reads the stars from the content server (it keeps them). */
    public FanStandIn stars(java.util.function.Function<String, JsonObject> stars) {
        this.stars = stars;
        return this;
    }

    /** Reads the user of an authcookie from the sign-in server. */
    public FanStandIn users(java.util.function.UnaryOperator<String> users) {
        this.users = users;
        return this;
    }

    /** What the app has stored in a table (schedules, contents, reports, applications). */
    public synchronized JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    /** The asking user's standing with a star, on the star's info: guarding it (3), in its fans group (2), neither
     *  (1: may join); the group's name and member count; whether it has a goods page. */
    public synchronized void standing(String user, JsonObject star) {
        String starId = str(star, "starId");
        boolean guards = false;
        for (JsonElement e : table("guards")) {
            guards |= str(e.getAsJsonObject(), "user").equals(user) && str(e.getAsJsonObject(), "starId").equals(starId);
        }
        int members = 0;
        for (JsonElement e : table("fansMembers")) {
            members += str(e.getAsJsonObject(), "starId").equals(starId) ? 1 : 0;
        }
        star.addProperty("buttonStatus", guards ? "3" : member(user, starId) != null ? "2" : "1");
        star.addProperty("fansNum", String.valueOf(members));
        JsonObject groups = db.has("fansGroups") ? db.getAsJsonObject("fansGroups") : new JsonObject();
        if (groups.has(starId)) {
            star.add("fansGroupName", groups.getAsJsonObject(starId).get("fansGroupName"));
        }
        // a goods page for a star the server holds goods for
        star.addProperty("hasGoodsPage", db.has("starGoodsLists") && db.getAsJsonObject("starGoodsLists").has(starId) ? "1" : "0");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("//+", "/");
        JsonObject req = new JsonObject();
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                req = JsonParser.parseString(body).getAsJsonObject();
            }
        }
        JsonObject answer = new JsonObject();
        BiFunction<String, JsonObject, JsonElement> route = routes.get(path);
        try {
            JsonElement data;
            String user = users.apply(str(req, "authcookie"));
            // the content server's lock is taken before this one (it calls in here holding it): its profile first
            JsonObject profile = user.isEmpty() ? new JsonObject() : profiles.apply(user);
            synchronized (this) {
                asker = profile;
                data = route.apply(user, req);
            }
            answer.addProperty("code", OK);
            answer.addProperty("msg", "");
            answer.add("data", data == null ? JsonNull.INSTANCE
                    : StandInServer.withHost(data.deepCopy(), "http://" + ex.getRequestHeaders().getFirst("Host")));
        } catch (Verdict e) {
            answer.addProperty("code", e.code);
            answer.addProperty("msg", e.getMessage());
        } catch (RuntimeException e) { // a request it can't read: an error answer, not a dropped exchange
            answer.addProperty("code", "E00001");
            answer.addProperty("msg", String.valueOf(e.getMessage()));
        }
        byte[] out = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The IP partners of a home-page card. */
    private JsonElement ipPool(String cardId) {
        JsonObject pools = db.has("ipPools") ? db.getAsJsonObject("ipPools") : new JsonObject();
        if (!pools.has(cardId)) {
            throw new IllegalArgumentException("no such card: " + cardId);
        }
        return pools.get(cardId);
    }

    /** A star's fans-group rules (seeded), each with the state this user has reached. */
    private JsonElement authRules(String user, JsonObject req) {
        String starId = str(req, "starId");
        JsonObject groups = db.has("fansGroups") ? db.getAsJsonObject("fansGroups") : new JsonObject();
        if (!groups.has(starId)) {
            throw new IllegalArgumentException("no fans group for star " + starId);
        }
        JsonObject group = groups.getAsJsonObject(starId).deepCopy();
        group.addProperty("starId", starId);
        for (JsonElement rule : group.getAsJsonArray("authRules")) {
            JsonObject r = rule.getAsJsonObject();
            r.addProperty("status", passed(user, starId, str(r, "type")) ? "1" : "0");
        }
        return group;
    }

    /** Marks one rule of a star's fans group as met by this user. */
    private JsonElement passAuthRule(String user, JsonObject req) {
        String starId = str(req, "starId");
        String type = str(req, "type");
        if (!passed(user, starId, type)) {
            JsonObject state = new JsonObject();
            state.addProperty("user", user);
            state.addProperty("starId", starId);
            state.addProperty("type", type);
            table("ruleStates").add(state);
        }
        return null;
    }

    private boolean passed(String user, String starId, String type) {
        for (JsonElement e : table("ruleStates")) {
            JsonObject st = e.getAsJsonObject();
            if (str(st, "user").equals(user) && str(st, "starId").equals(starId) && str(st, "type").equals(type)) {
                return true;
            }
        }
        return false;
    }

    /** Binds (type 1: Weibo) the account the app signed in to; a status of 0 unbinds it. */
    private JsonElement updateThirdParty(String user, JsonObject req) {
        if (!"1".equals(str(req, "type"))) {
            throw new IllegalArgumentException("unknown account type: " + str(req, "type"));
        }
        JsonObject binds = table("thirdParty").size() == 0 ? new JsonObject() : table("thirdParty").get(0).getAsJsonObject();
        if (table("thirdParty").size() == 0) {
            table("thirdParty").add(binds);
        }
        JsonObject weibo = new JsonObject();
        for (String key : new String[]{"type", "weiboId", "accessToken", "refreshToken", "expiryTime"}) {
            weibo.addProperty(key, str(req, key));
        }
        weibo.addProperty("status", "0".equals(str(req, "status")) ? "0" : "1");
        binds.add(user, weibo);
        return null;
    }

    /** The user's bound accounts: {"weibo": ...}, with status "0" and no token while none is bound. */
    private JsonElement thirdParty(String user) {
        JsonObject answer = new JsonObject();
        JsonObject unbound = new JsonObject();
        unbound.addProperty("type", "1");
        unbound.addProperty("status", "0");
        answer.add("weibo", unbound);
        if (table("thirdParty").size() > 0 && table("thirdParty").get(0).getAsJsonObject().has(user)) {
            answer.add("weibo", table("thirdParty").get(0).getAsJsonObject().get(user));
        }
        return answer;
    }

    /** An award posted to a schedule (content category 4): its title and pictures/videos as the app posted them. */
    private static JsonObject award(String id, JsonObject req) {
        JsonObject award = new JsonObject();
        award.addProperty("awardId", id);
        award.addProperty("scheduleId", str(req, "scheduleId"));
        award.addProperty("name", str(req, "desc"));
        award.addProperty("likes", "0");
        award.addProperty("selfLike", "0");
        JsonElement res = req.get("res");
        if (res != null && res.isJsonPrimitive()) {
            // the app's request signer sends nested values as their JSON text
            res = JsonParser.parseString(res.getAsString());
        }
        JsonArray content = new JsonArray();
        if (res != null && res.isJsonArray()) {
            for (JsonElement e : res.getAsJsonArray()) {
                JsonObject r = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("type", str(r, "type"));
                item.addProperty("uri", str(r, "url"));
                item.addProperty("width", str(r, "width"));
                item.addProperty("height", str(r, "height"));
                item.addProperty("text", str(r, "text"));
                content.add(item);
            }
        }
        award.add("content", content);
        return award;
    }

    /** Deletes a content its poster owns; an unknown id or another user's content is an error. */
    private JsonElement deleteContent(String user, JsonObject req) {
        JsonArray contents = table("contents");
        for (int i = 0; i < contents.size(); i++) {
            JsonObject c = contents.get(i).getAsJsonObject();
            if (str(c, "id").equals(str(req, "contentId"))) {
                if (!str(c, "owner").equals(user)) {
                    throw new IllegalArgumentException("not your content");
                }
                contents.remove(i);
                return null;
            }
        }
        throw new IllegalArgumentException("no such content: " + str(req, "contentId"));
    }

    /** The user guards a star (from the first call on): the guard card's data, days counted from that day. */
    private JsonElement guardStar(String user, JsonObject req) {
        String starId = str(req, "starId");
        if (starId.isEmpty()) {
            throw new IllegalArgumentException("no star");
        }
        JsonObject guard = null;
        for (JsonElement e : table("guards")) {
            if (str(e.getAsJsonObject(), "user").equals(user) && str(e.getAsJsonObject(), "starId").equals(starId)) {
                guard = e.getAsJsonObject();
            }
        }
        if (guard == null) {
            guard = new JsonObject();
            guard.addProperty("user", user);
            guard.addProperty("starId", starId);
            guard.addProperty("since", System.currentTimeMillis());
            table("guards").add(guard);
        }
        java.util.Date since = new java.util.Date(guard.get("since").getAsLong());
        JsonObject member = member(user, starId);
        JsonObject answer = new JsonObject();
        answer.addProperty("guardDays", guardDays(guard));
        answer.addProperty("yearOfGuardDate", new java.text.SimpleDateFormat("yyyy").format(since));
        answer.addProperty("mDayOfGuardDate", new java.text.SimpleDateFormat("MM.dd").format(since));
        answer.addProperty("IdCardNo", member == null ? "" : str(member, "IdCardNo"));
        answer.addProperty("fanpiaoNum", "0");
        answer.addProperty("userAvatar", str(asker, "avatar"));
        answer.addProperty("imgUrl", str(stars.apply(starId), "avatar"));
        return answer;
    }

    /** Days guarded, counted from the guard's first day (that day is the first). */
    private static String guardDays(JsonObject guard) {
        return String.valueOf((System.currentTimeMillis() - guard.get("since").getAsLong()) / 86400000L + 1);
    }

    /** The stars whose fans group the user joined, as Mine shows them: each one's id, the days the user has guarded it
     *  ("0": not guarding) and their fan id card. */
    public synchronized JsonArray idols(String user, JsonObject profile) {
        JsonArray idols = new JsonArray();
        for (JsonElement m : table("fansMembers")) {
            String starId = str(m.getAsJsonObject(), "starId");
            if (!str(m.getAsJsonObject(), "user").equals(user)) {
                continue;
            }
            JsonObject idol = new JsonObject();
            idol.addProperty("starId", starId);
            idol.addProperty("guardDays", "0");
            for (JsonElement e : table("guards")) {
                if (str(e.getAsJsonObject(), "user").equals(user) && str(e.getAsJsonObject(), "starId").equals(starId)) {
                    idol.addProperty("guardDays", guardDays(e.getAsJsonObject()));
                }
            }
            idol.add("idCard", card(user, starId, profile));
            idols.add(idol);
        }
        return idols;
    }

    /** The awards posted to a schedule, each with its content's likes and whether the asking user likes it. */
    private JsonElement browseAward(String user, JsonObject req) {
        JsonArray awards = new JsonArray();
        for (JsonElement e : table("awards")) {
            if (str(e.getAsJsonObject(), "scheduleId").equals(str(req, "scheduleId"))) {
                JsonObject award = e.getAsJsonObject().deepCopy();
                for (JsonElement c : table("contents")) {
                    if (str(c.getAsJsonObject(), "id").equals(str(award, "awardId"))) {
                        award.addProperty("likes", str(c.getAsJsonObject(), "likes"));
                        award.addProperty("selfLike", likes(c.getAsJsonObject(), user) ? "1" : "0");
                    }
                }
                awards.add(award);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("awards", awards);
        return answer;
    }

    /** One page of a star's other or missed goods (seeded lists). */
    private JsonElement starGoodsList(JsonObject req, String list) {
        JsonObject all = db.has("starGoodsLists") ? db.getAsJsonObject("starGoodsLists") : new JsonObject();
        String starId = str(req, "starId");
        if (!all.has(starId)) {
            throw new IllegalArgumentException("no goods for star " + starId);
        }
        JsonObject answer = new JsonObject();
        page(all.getAsJsonObject(starId).getAsJsonArray(list), req, answer);
        return answer;
    }

    /** Puts page pageNo (from 1) of pageSize (default 10) items, its numbers and hasNext into the answer. */
    private static void page(JsonArray items, JsonObject req, JsonObject answer) {
        int pageNo = Math.max(1, str(req, "pageNo").isEmpty() ? 1 : Integer.parseInt(str(req, "pageNo")));
        int pageSize = str(req, "pageSize").isEmpty() ? 10 : Math.max(1, Integer.parseInt(str(req, "pageSize")));
        JsonArray page = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(items.size(), pageNo * pageSize); i++) {
            page.add(items.get(i));
        }
        answer.addProperty("pageNo", String.valueOf(pageNo));
        answer.addProperty("pageSize", String.valueOf(pageSize));
        answer.addProperty("hasNext", pageNo * pageSize < items.size() ? "1" : "0");
        answer.add("goods", page);
    }

    /** One page (pageSize, default 10) of an IP's goods (seeded), with its header on every page. */
    private JsonElement ipGoods(String user, JsonObject req) {
        JsonObject all = db.has("ipGoods") ? db.getAsJsonObject("ipGoods") : new JsonObject();
        String ipId = str(req, "ipId");
        if (!all.has(ipId)) {
            throw new IllegalArgumentException("no such IP: " + ipId);
        }
        JsonObject ip = all.getAsJsonObject(ipId);
        JsonObject answer = new JsonObject();
        answer.addProperty("title", str(ip, "title"));
        answer.addProperty("img", str(ip, "img"));
        answer.add("recommendation", ip.get("recommendation"));
        page(ip.getAsJsonArray("goods"), req, answer);
        return answer;
    }

    /** A new upload token for this user and kind (image or video), kept so an upload can be checked against it. */
    private JsonElement uploadToken(String user, String kind) {
        JsonObject token = new JsonObject();
        token.addProperty("user", user);
        token.addProperty("kind", kind);
        token.addProperty("accessToken", kind + "-" + java.util.UUID.randomUUID());
        table("uploadTokens").add(token);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", str(token, "accessToken"));
        return answer;
    }

    /** An answer with a code of its own (e.g. A00002: a wrong quiz answer). */
    static class Verdict extends RuntimeException {
        final String code;

        Verdict(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final int EXAM_TIMES = 3;

    /** A star's quiz (seeded), answers included; an unknown star is an error. */
    private JsonArray quiz(String starId) {
        JsonObject quizzes = db.has("quizzes") ? db.getAsJsonObject("quizzes") : new JsonObject();
        if (!quizzes.has(starId)) {
            throw new IllegalArgumentException("no quiz for star " + starId);
        }
        return quizzes.getAsJsonArray(starId);
    }

    private int examsStarted(String user, String starId) {
        int n = 0;
        for (JsonElement e : table("examStarts")) {
            if (str(e.getAsJsonObject(), "user").equals(user) && str(e.getAsJsonObject(), "starId").equals(starId)) {
                n++;
            }
        }
        return n;
    }

    /** How many quiz attempts this user has left for a star. */
    private JsonElement remainNum(String user, String starId) {
        quiz(starId);
        JsonObject answer = new JsonObject();
        answer.addProperty("starId", starId);
        answer.addProperty("remianNum", String.valueOf(Math.max(0, EXAM_TIMES - examsStarted(user, starId))));
        return answer;
    }

    /** Starts an attempt: the star's questions without their answers; none left is an error. */
    private JsonElement questions(String user, JsonObject req) {
        String starId = str(req, "starId");
        JsonArray all = quiz(starId);
        if (examsStarted(user, starId) >= EXAM_TIMES) {
            throw new IllegalArgumentException("答题次数已用完");
        }
        JsonObject start = new JsonObject();
        start.addProperty("user", user);
        start.addProperty("starId", starId);
        table("examStarts").add(start);
        JsonArray questions = new JsonArray();
        for (JsonElement q : all) {
            JsonObject copy = q.getAsJsonObject().deepCopy();
            copy.remove("answer");
            questions.add(copy);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("starId", starId);
        answer.add("questions", questions);
        return answer;
    }

    private String rightAnswer(String starId, String questionId) {
        for (JsonElement q : quiz(starId)) {
            if (str(q.getAsJsonObject(), "questionId").equals(questionId)) {
                return str(q.getAsJsonObject(), "answer");
            }
        }
        throw new IllegalArgumentException("no such question: " + questionId);
    }

    /** A00000 for a right answer, A00002 for a wrong one. */
    private JsonElement checkQuestion(String user, JsonObject req) {
        if (!rightAnswer(str(req, "starId"), str(req, "questionId")).equals(str(req, "answer"))) {
            throw new Verdict("A00002", "回答错误");
        }
        return null;
    }

    /** Keeps what the user sent (wrong-question reports, proposed questions). */
    private JsonElement keep(String table, String user, JsonObject req) {
        JsonObject row = req.deepCopy();
        row.addProperty("user", user);
        table(table).add(row);
        return null;
    }

    /** Joins the fans group when every question of the star's quiz is answered right; gives an id card number. */
    private JsonElement joinFansGroup(String user, JsonObject req) {
        String starId = str(req, "starId");
        JsonElement given = req.get("answers");
        if (given != null && given.isJsonPrimitive()) {
            // the app's request signer sends nested values as their JSON text
            given = JsonParser.parseString(given.getAsString());
        }
        JsonArray answers = given != null && given.isJsonArray() ? given.getAsJsonArray() : new JsonArray();
        int right = 0;
        for (JsonElement a : answers) {
            if (rightAnswer(starId, str(a.getAsJsonObject(), "questionId")).equals(str(a.getAsJsonObject(), "answer"))) {
                right++;
            }
        }
        if (right < quiz(starId).size()) {
            throw new Verdict("A00002", "共" + quiz(starId).size() + "题，答对" + right + "题");
        }
        addMember(user, starId);
        return null;
    }

    /** Puts the user in the star's fans group (a member's fan id card), once. */
    public synchronized void addMember(String user, String starId) {
        if (member(user, starId) == null) {
            JsonObject card = new JsonObject();
            card.addProperty("user", user);
            card.addProperty("starId", starId);
            card.addProperty("IdCardNo", String.format("%s%06d", starId, table("fansMembers").size() + 1));
            card.addProperty("signDate", new java.text.SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date()));
            table("fansMembers").add(card);
        }
    }

    private JsonObject member(String user, String starId) {
        for (JsonElement e : table("fansMembers")) {
            if (str(e.getAsJsonObject(), "user").equals(user) && str(e.getAsJsonObject(), "starId").equals(starId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's fan id card for a star, once joined. */
    private JsonElement idCard(String user, JsonObject req) {
        if (member(user, str(req, "starId")) == null) {
            throw new IllegalArgumentException("not a member of this fans group");
        }
        return card(user, str(req, "starId"), asker);
    }

    /** A member's fan id card, under the name and picture of their profile. */
    private JsonObject card(String user, String starId, JsonObject profile) {
        JsonObject answer = member(user, starId).deepCopy();
        answer.remove("user");
        answer.addProperty("userName", str(profile, "nickname"));
        answer.addProperty("userAvatar", str(profile, "avatar"));
        JsonObject groups = db.has("fansGroups") ? db.getAsJsonObject("fansGroups") : new JsonObject();
        if (groups.has(starId)) {
            answer.addProperty("starName", str(groups.getAsJsonObject(starId), "starName"));
            answer.addProperty("fansGroupName", str(groups.getAsJsonObject(starId), "fansGroupName"));
        }
        return answer;
    }

    /** One part (baseInfo or detail) of a seeded product; an unknown id is an error. */
    private JsonElement product(String id, String part) {
        JsonObject products = db.has("products") ? db.getAsJsonObject("products") : new JsonObject();
        if (!products.has(id)) {
            throw new IllegalArgumentException("no such product: " + id);
        }
        return products.getAsJsonObject(id).get(part);
    }

    /** Adds num of a sku to the signed-in user's cart and answers the cart's new total; a call with no signed-in
     *  user, a sku that no product holds and more than the sku's stock (a sold-out sku) are refused. */
    private JsonElement addToCart(String user, JsonObject req) {
        if (user.isEmpty()) {
            throw new IllegalArgumentException("请先登录");
        }
        String sku = str(req, "skuId");
        JsonObject held = sku(sku);
        if (held == null) {
            throw new IllegalArgumentException("no such sku: " + sku);
        }
        int num = Math.max(1, Integer.parseInt(str(req, "num").isEmpty() ? "1" : str(req, "num")));
        if (num > Integer.parseInt(str(held, "quantity"))) {
            throw new IllegalArgumentException("库存不足");
        }
        JsonObject line = new JsonObject();
        line.addProperty("user", user);
        line.addProperty("skuId", sku);
        line.addProperty("num", num);
        table("cart").add(line);
        int total = 0;
        for (JsonElement e : table("cart")) {
            if (user.equals(str(e.getAsJsonObject(), "user"))) {
                total += e.getAsJsonObject().get("num").getAsInt();
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("totalNum", String.valueOf(total));
        return answer;
    }

    /** A seeded product's sku of that id, with its stock; null for none. */
    private JsonObject sku(String id) {
        JsonObject products = db.has("products") ? db.getAsJsonObject("products") : new JsonObject();
        for (String product : products.keySet()) {
            for (JsonElement sku : products.getAsJsonObject(product).getAsJsonObject("baseInfo").getAsJsonArray("skus")) {
                if (id.equals(str(sku.getAsJsonObject(), "id"))) {
                    return sku.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Sets the sku's stock as other buyers leave it (only a test's own call does) and answers what it was. */
    public synchronized int stock(String skuId, int quantity) {
        int was = Integer.parseInt(str(sku(skuId), "quantity"));
        sku(skuId).addProperty("quantity", String.valueOf(quantity));
        return was;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static final String[] SCHEDULE_FIELDS = {"starId", "type", "name", "date", "dateTime", "location",
            "transport", "city", "toCity", "text"};

    /** A field of a schedule; the cities are places ({"country","state","city"}), sent as JSON text or as the
     *  add pages' "country:X,state:Y,city:Z". */
    private static void put(JsonObject schedule, String field, String value) {
        if (field.equals("city") || field.equals("toCity")) {
            JsonObject place = new JsonObject();
            if (value.startsWith("{")) {
                place = JsonParser.parseString(value).getAsJsonObject();
            } else if (value.startsWith("country:")) {
                for (String part : value.split(",")) {
                    place.addProperty(part.substring(0, part.indexOf(':')), part.substring(part.indexOf(':') + 1));
                }
            } else {
                place.addProperty("city", value);
            }
            schedule.add(field, place);
        } else {
            schedule.addProperty(field, value);
        }
    }

    private JsonObject schedule(String id) {
        for (JsonElement e : table("schedules")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no such schedule");
    }

    /** A schedule with a card a kind of content posted to it, and how many (banner: none kept). */
    private JsonElement scheduleDetail(String user, String id) {
        JsonObject detail = schedule(id).deepCopy();
        JsonArray cards = new JsonArray();
        kindCards(id).forEach(cards::add);
        detail.add("card", cards);
        detail.add("banner", new JsonArray());
        return detail;
    }

    /** A new schedule, unless the star already has one at the same date and time (then: the conflicts). */
    private JsonElement addSchedule(String user, JsonObject req) {
        if (str(req, "date").isEmpty() && !str(req, "dateTime").isEmpty()) {
            // a timed schedule comes with its time only: its day is that time's midnight (seconds)
            java.util.Calendar day = java.util.Calendar.getInstance();
            day.setTimeInMillis(Long.parseLong(str(req, "dateTime")) * 1000);
            day.set(java.util.Calendar.HOUR_OF_DAY, 0);
            day.set(java.util.Calendar.MINUTE, 0);
            day.set(java.util.Calendar.SECOND, 0);
            day.set(java.util.Calendar.MILLISECOND, 0);
            req.addProperty("date", String.valueOf(day.getTimeInMillis() / 1000));
        }
        if (str(req, "starId").isEmpty() || str(req, "date").isEmpty()) {
            throw new IllegalArgumentException("starId and date are required");
        }
        JsonObject result = new JsonObject();
        JsonArray conflict = new JsonArray();
        for (JsonElement e : table("schedules")) {
            JsonObject s = e.getAsJsonObject();
            // asked to check (check 1): the star's other schedules that day, the app tells a clash from them;
            // confirmed (check 0): none; not said: the same time only
            boolean sameDay = str(s, "starId").equals(str(req, "starId")) && str(s, "date").equals(str(req, "date"));
            boolean sameTime = !str(req, "dateTime").isEmpty() && str(s, "dateTime").equals(str(req, "dateTime"));
            if (sameDay && ("1".equals(str(req, "check")) || (str(req, "check").isEmpty() && sameTime))) {
                conflict.add(s);
            }
        }
        if (conflict.size() > 0) {
            result.addProperty("text", "这一天已有" + conflict.size() + "个日程");
            result.add("conflict", conflict);
            return result;
        }
        JsonObject s = new JsonObject();
        s.addProperty("id", String.valueOf(nextId++));
        for (String f : SCHEDULE_FIELDS) {
            put(s, f, str(req, f));
        }
        s.addProperty("canDelete", "1");
        table("schedules").add(s);
        JsonObject added = new JsonObject(); // the user's adds, by day: the daily task counts them
        added.addProperty("user", user);
        added.addProperty("day", java.time.LocalDate.now().toString());
        table("scheduleAdds").add(added);
        result.addProperty("scheduleId", str(s, "id"));
        return result;
    }

    /** How many schedules the user added today. */
    public synchronized int schedulesAddedToday(String user) {
        int n = 0;
        for (JsonElement e : table("scheduleAdds")) {
            JsonObject added = e.getAsJsonObject();
            n += str(added, "user").equals(user) && str(added, "day").equals(java.time.LocalDate.now().toString()) ? 1 : 0;
        }
        return n;
    }

    private JsonElement editSchedule(String user, JsonObject req) {
        JsonObject s = schedule(str(req, "id"));
        for (String f : SCHEDULE_FIELDS) {
            if (req.has(f)) {
                put(s, f, str(req, f));
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("scheduleId", str(s, "id"));
        return result;
    }

    private JsonElement deleteSchedule(String user, JsonObject req) {
        table("schedules").remove(schedule(str(req, "id")));
        return null;
    }

    private JsonArray schedulesOf(String starId, String date) {
        JsonArray list = new JsonArray();
        for (JsonElement e : table("schedules")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "starId").equals(starId) && (date.isEmpty() || str(s, "date").equals(date))) {
                list.add(s);
            }
        }
        return list;
    }

    /** A star's schedules (one page), with the dates that have schedules; asked for a day (date, seconds), the
     *  page is the schedules within 31 days either side of it. */
    private JsonElement scheduleList(String user, JsonObject req) {
        JsonObject result = new JsonObject();
        JsonArray list = schedulesOf(str(req, "starId"), "");
        if (!str(req, "date").isEmpty()) {
            long day = Long.parseLong(str(req, "date"));
            for (int i = list.size() - 1; i >= 0; i--) {
                String date = str(list.get(i).getAsJsonObject(), "date");
                if (date.isEmpty() || Math.abs(Long.parseLong(date) - day) > 31 * 86400L) {
                    list.remove(i);
                }
            }
        }
        JsonArray withCards = new JsonArray();
        for (JsonElement e : list) {
            withCards.add(timelineCards(e.getAsJsonObject()));
        }
        result.add("schedule", withCards);
        result.add("calendar", datesOf(list));
        result.add("past", new JsonArray());
        result.add("future", new JsonArray());
        result.addProperty("isTop", "1");
        result.addProperty("isEnd", "1");
        return result;
    }

    /** A schedule as the timeline shows it: its own card (category "0"), then a card a kind of content posted to it. */
    private JsonObject timelineCards(JsonObject schedule) {
        JsonObject item = schedule.deepCopy();
        JsonArray cards = new JsonArray();
        JsonObject own = new JsonObject();
        own.addProperty("scheduleId", str(schedule, "id"));
        own.addProperty("category", "0");
        cards.add(own);
        kindCards(str(schedule, "id")).forEach(cards::add);
        item.add("card", cards);
        return item;
    }

    /** A card a kind of content posted to the schedule (its category, the first one's cover), with how many. */
    private java.util.Collection<JsonObject> kindCards(String scheduleId) {
        Map<String, JsonObject> byCategory = new LinkedHashMap<>();
        for (JsonElement e : table("contents")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "scheduleId").equals(scheduleId)) {
                JsonObject card = byCategory.computeIfAbsent(kind(c), k -> {
                    JsonObject n = new JsonObject();
                    n.addProperty("scheduleId", scheduleId);
                    n.addProperty("category", k);
                    n.addProperty("cover", str(c, "uri"));
                    return n;
                });
                card.addProperty("count", String.valueOf(card.has("count") ? card.get("count").getAsInt() + 1 : 1));
            }
        }
        return byCategory.values();
    }

    /** A content's kind, as the browse menu and the cards number them: 1 picture, 2 video, 3 fan shot, 4 award
     *  (its category; a story, posted with none, by its card's type). */
    private static String kind(JsonObject c) {
        String category = str(c, "category");
        return category.matches("[1-4]") ? category : "2".equals(str(c, "type")) ? "2" : "1";
    }

    private static JsonArray datesOf(JsonArray schedules) {
        JsonArray dates = new JsonArray();
        for (JsonElement e : schedules) {
            JsonPrimitive d = new JsonPrimitive(str(e.getAsJsonObject(), "date"));
            if (!dates.contains(d)) {
                dates.add(d);
            }
        }
        return dates;
    }

    private JsonElement calendarDates(String user, JsonObject req) {
        return datesOf(schedulesOf(str(req, "starId"), ""));
    }

    private JsonElement calendarDigest(String user, JsonObject req) {
        return schedulesOf(str(req, "starId"), str(req, "date"));
    }

    private JsonElement news(String starId, String key) {
        JsonObject news = db.has("news") ? db.getAsJsonObject("news") : new JsonObject();
        JsonObject item = news.has(starId) ? news.getAsJsonObject(starId) : null;
        if (item == null) {
            return null;
        }
        if (key.equals("updateTime")) {
            JsonObject result = new JsonObject();
            result.addProperty("update", str(item, "update"));
            return result;
        }
        return item;
    }

    private JsonElement addContent(String user, JsonObject req) {
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(nextId++));
        c.addProperty("scheduleId", str(req, "scheduleId"));
        c.addProperty("starId", str(req, "starId"));
        c.addProperty("text", str(req, "desc"));
        c.addProperty("category", str(req, "category"));
        c.addProperty("likes", "0");
        c.add("likers", new JsonArray());
        c.addProperty("type", 1);
        c.addProperty("owner", user);
        table("contents").add(c);
        // each picture or video of the post is an item of its own, as the viewer shows and the menu counts them; an award
        // is one, shown by its first (res: its uploaded files, as JSON text)
        for (JsonElement e : award("", req).getAsJsonArray("content")) {
            JsonObject r = e.getAsJsonObject();
            if ((c.has("uri") && "4".equals(str(req, "category"))) || !("1".equals(str(r, "type")) || "2".equals(str(r, "type")))) {
                continue;
            }
            if (c.has("uri")) { // the post's next picture or video
                c = c.deepCopy();
                c.addProperty("id", String.valueOf(nextId++));
                c.addProperty("text", str(req, "desc"));
                table("contents").add(c);
            }
            c.addProperty("uri", str(r, "uri"));
            c.addProperty("thumbUrl", str(r, "uri"));
            c.addProperty("width", str(r, "width"));
            c.addProperty("height", str(r, "height"));
            c.addProperty("type", "2".equals(str(r, "type")) ? 2 : 1);
            if (str(c, "text").isEmpty()) {
                c.addProperty("text", str(r, "text")); // a story's words are its picture's
            }
        }
        if ("4".equals(str(req, "category"))) {
            c.addProperty("type", 4); // an award, as the viewer reads it (its first file's kind aside)
            table("awards").add(award(str(c, "id"), req));
        }
        JsonObject result = new JsonObject();
        result.addProperty("contentId", str(c, "id"));
        return result;
    }

    /** The contents posted to a schedule (or a star's, for news) of the kind asked (category; "0" or none: all),
     *  newest first for order "2", most liked first for "1". */
    private JsonElement browseContent(String user, JsonObject req) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement e : table("contents")) {
            found.add(e.getAsJsonObject());
        }
        if (!str(req, "order").isEmpty()) {
            java.util.Collections.reverse(found); // newest first
        }
        if ("1".equals(str(req, "order"))) {
            found.sort((a, b) -> Integer.parseInt(str(b, "likes")) - Integer.parseInt(str(a, "likes")));
        }
        String category = str(req, "category");
        JsonArray list = new JsonArray();
        for (JsonObject c : found) {
            if (((!str(req, "scheduleId").isEmpty() && str(c, "scheduleId").equals(str(req, "scheduleId")))
                    || (str(req, "scheduleId").isEmpty() && str(c, "starId").equals(str(req, "starId"))))
                    && (category.isEmpty() || category.equals("0") || category.equals(kind(c)))) {
                JsonObject shown = c.deepCopy(); // each card with the schedule it was posted to
                shown.addProperty("canDelete", str(c, "owner").equals(user) ? "1" : "0"); // the poster's own
                shown.remove("likers");
                shown.addProperty("selfLike", likes(c, user) ? "1" : "0");
                for (JsonElement sc : table("schedules")) {
                    if (str(sc.getAsJsonObject(), "id").equals(str(c, "scheduleId"))) {
                        shown.add("schedule", sc);
                    }
                }
                list.add(shown);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("hasNext", "0");
        result.add("contents", list);
        for (JsonElement sc : table("schedules")) {
            if (str(sc.getAsJsonObject(), "id").equals(str(req, "scheduleId"))) {
                result.add("schedule", sc);
            }
        }
        return result;
    }

    private JsonObject content(String id) {
        for (JsonElement e : table("contents")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no such content");
    }

    /** Counts a share the app reports (a schedule's or a content's). */
    private JsonElement shared(JsonObject item) {
        item.addProperty("shares", (item.has("shares") ? item.get("shares").getAsInt() : 0) + 1);
        return null;
    }

    /** Whether the user likes the content (each user's like is kept on it). */
    private static boolean likes(JsonObject content, String user) {
        return content.has("likers") && content.getAsJsonArray("likers").contains(new JsonPrimitive(user));
    }

    /** The user likes (status 1) or no longer likes (0) a content; a new like of another's content is its owner's message. */
    private JsonElement like(String user, JsonObject req) {
        JsonObject c = content(str(req, "contentId"));
        if (!c.has("likers")) {
            c.add("likers", new JsonArray());
        }
        JsonArray likers = c.getAsJsonArray("likers");
        boolean had = likers.remove(new JsonPrimitive(user));
        if (!"0".equals(str(req, "status"))) {
            likers.add(user);
            if (!had && !str(c, "owner").isEmpty() && !str(c, "owner").equals(user)) {
                JsonObject message = new JsonObject();
                message.addProperty("user", str(c, "owner"));
                message.addProperty("category", "1");
                message.addProperty("content", str(asker, "nickname") + "赞了你的吐槽");
                message.addProperty("displayTime", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
                message.addProperty("status", "0");
                message.addProperty("avatar", str(asker, "avatar"));
                message.addProperty("thumbnailUrl", str(c, "uri"));
                JsonObject target = JsonParser.parseString("{\"bizId\":\"103\",\"bizParams\":{}}").getAsJsonObject();
                target.getAsJsonObject("bizParams").addProperty("scheduleId", str(c, "scheduleId"));
                target.getAsJsonObject("bizParams").addProperty("contentId", str(c, "id"));
                message.add("target", target);
                table("messages").add(message);
            }
        }
        c.addProperty("likes", String.valueOf(likers.size()));
        return null;
    }

    /** A content's comments (those the comment page posted, table "comments") as its barrage lines. */
    private JsonElement barrage(String contentId) {
        content(contentId);
        JsonArray lines = new JsonArray();
        for (JsonElement e : table("comments")) {
            if (str(e.getAsJsonObject(), "contentId").equals(contentId)) {
                JsonObject line = new JsonObject();
                line.addProperty("content", str(e.getAsJsonObject(), "content"));
                line.addProperty("avatar", str(e.getAsJsonObject(), "avatar"));
                lines.add(line);
            }
        }
        return lines;
    }

    /** Five counts of a schedule's contents, one per side-menu entry: all, then each kind. */
    private JsonElement contentStats(String user, JsonObject req) {
        JsonArray stats = new JsonArray();
        for (int kind = 0; kind <= 4; kind++) {
            req.addProperty("category", String.valueOf(kind));
            stats.add(String.valueOf(((JsonObject) browseContent(user, req)).getAsJsonArray("contents").size()));
        }
        return stats;
    }

    private JsonElement report(String user, JsonObject req) {
        if (str(req, "relatedId").isEmpty()) {
            throw new IllegalArgumentException("nothing to report");
        }
        table("reports").add(req);
        return null;
    }

    private JsonElement authFansGroup(String user, JsonObject req) {
        if (str(req, "name").isEmpty()) {
            throw new IllegalArgumentException("the fan station needs a name");
        }
        JsonObject application = req.deepCopy();
        application.addProperty("groupId", "G" + (nextId++));
        application.addProperty("user", user);
        table("fanGroupApplications").add(application);
        JsonObject result = new JsonObject();
        result.addProperty("groupId", str(application, "groupId"));
        return result;
    }

    /** The number of the user's fan-station application under review, or "". */
    public synchronized String appliedGroupOf(String user) {
        for (JsonElement e : table("fanGroupApplications")) {
            if (str(e.getAsJsonObject(), "user").equals(user)) {
                return str(e.getAsJsonObject(), "groupId");
            }
        }
        return "";
    }

    private JsonElement authDesigner(String user, JsonObject req) {
        if (str(req, "name").isEmpty() || str(req, "contact").isEmpty()) {
            throw new IllegalArgumentException("name and contact are required");
        }
        table("designerApplications").add(req);
        return null;
    }

    private static final int MESSAGE_PAGE = 10;

    /**
     * One page (pageNo from 0, as the app counts) of a signed-in user's messages of a category, newest first:
     * 1 = likes of their contents, 2 = notices (theirs, then the seed's announcements to all); hasUnRead "1"
     * while one is unread.
     */
    private JsonElement notices(String category, String user, JsonObject req) {
        JsonArray all = new JsonArray();
        JsonArray messages = table("messages");
        for (int i = messages.size() - 1; i >= 0 && !user.isEmpty(); i--) {
            JsonObject m = messages.get(i).getAsJsonObject();
            if (str(m, "user").equals(user) && str(m, "category").equals(category)) {
                JsonObject shown = m.deepCopy();
                shown.remove("user");
                all.add(shown);
            }
        }
        for (JsonElement e : db.has("notices") && !user.isEmpty() ? db.getAsJsonArray("notices") : new JsonArray()) {
            if (str(e.getAsJsonObject(), "category").equals(category)) {
                all.add(e);
            }
        }
        boolean unread = false;
        for (JsonElement e : all) {
            unread |= !"1".equals(str(e.getAsJsonObject(), "status"));
        }
        int pageNo = Math.max(0, str(req, "pageNo").isEmpty() ? 0 : Integer.parseInt(str(req, "pageNo")));
        JsonArray message = new JsonArray();
        for (int i = pageNo * MESSAGE_PAGE; i < Math.min(all.size(), (pageNo + 1) * MESSAGE_PAGE); i++) {
            message.add(all.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("pageNo", String.valueOf(pageNo));
        result.addProperty("pageSize", String.valueOf(MESSAGE_PAGE));
        result.addProperty("hasUnRead", unread ? "1" : "0");
        result.add("message", message);
        return result;
    }

    /** The goods page of the star asked for (seeded, by star id). */
    private JsonElement starGoods(String starId) {
        JsonObject all = db.has("starGoods") ? db.getAsJsonObject("starGoods") : new JsonObject();
        if (!all.has(starId)) {
            throw new IllegalArgumentException("该明星暂无周边");
        }
        return all.get(starId);
    }

    /**
     * The cloud upload's direct upload (POST /upload?access_token=..&business_type=..&file_md5=..): takes a
     * file sent with an access token that upload/authorize(Pic) issued for that kind and keeps it; answers
     * its id and addresses (no code), or a code of its own when the token is unknown.
     */
    /** Keeps the file descriptions the upload SDK sends after an upload (a JSON array of one object a file). */
    private void userMetaInfo(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            JsonElement meta = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                table("fileMeta").addAll(meta.isJsonArray() ? meta.getAsJsonArray() : new JsonArray());
            }
        } catch (RuntimeException e) {
            // not JSON: nothing kept
        }
        ex.sendResponseHeaders(200, -1);
        ex.close();
    }

    /** Keeps the upload SDK's report of each upload (its query: file, size, speed, success ...). */
    private void uploadPingback(HttpExchange ex) throws IOException {
        JsonObject report = new JsonObject();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                report.addProperty(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        ex.getRequestBody().close();
        synchronized (this) {
            table("uploadReports").add(report);
        }
        ex.sendResponseHeaders(200, -1);
        ex.close();
    }

    private void upload(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String path = ex.getRequestURI().getPath();
        if (!path.equals("/upload")) { // "/upload_request", "/upload_piece", "/file_info": a large file in pieces
            piece(ex, path, query, body);
            return;
        }
        JsonObject answer = new JsonObject();
        synchronized (this) {
            JsonObject token = null;
            for (JsonElement e : table("uploadTokens")) {
                if (str(e.getAsJsonObject(), "accessToken").equals(query.get("access_token"))
                        && str(e.getAsJsonObject(), "kind").equals(query.get("business_type"))) {
                    token = e.getAsJsonObject();
                }
            }
            if (token == null || body.length == 0) {
                answer.addProperty("code", "A00001");
                answer.addProperty("msg", "access token refused");
            } else {
                String id = "F" + (nextId++);
                JsonObject file = new JsonObject();
                file.addProperty("fileId", id);
                file.addProperty("user", str(token, "user"));
                file.addProperty("md5", query.get("file_md5"));
                file.addProperty("type", query.get("file_type"));
                file.addProperty("bytes", body.length);
                table("files").add(file);
                uploads.put(id, filePart(new String(body, StandardCharsets.ISO_8859_1)));
                String base = "http://127.0.0.1:" + ex.getLocalAddress().getPort();
                JsonObject data = new JsonObject();
                data.addProperty("file_id", id);
                data.addProperty("file_path", "/files/" + id);
                data.addProperty("share_url", base + "/files/" + id);
                data.addProperty("httpInnerUrl", base + "/files/" + id + "." + query.get("file_type"));
                answer.add("data", data);
            }
        }
        byte[] out = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** /files/ID.type (or /files/ID): an uploaded file's bytes, at the address its upload answered. */
    private void file(HttpExchange ex) throws IOException {
        byte[] body;
        synchronized (this) {
            body = uploads.get(ex.getRequestURI().getPath().substring("/files/".length()).replaceFirst("\\..*", ""));
        }
        StandInServer.sendFile(ex, body);
    }

    /**
     * The cloud upload's piece upload: upload_request (a token it issued for that kind) gives a file id
     * and the piece address; each piece (multipart: file_id, range "start-end", file) is kept and
     * answered with its MD5 and size; the finish call (file_info) answers the file id.
     */
    private void piece(HttpExchange ex, String path, Map<String, String> query, byte[] body) throws IOException {
        JsonObject answer = new JsonObject();
        synchronized (this) {
            if (path.equals("/upload_request")) {
                boolean issued = false;
                for (JsonElement e : table("uploadTokens")) {
                    issued |= str(e.getAsJsonObject(), "accessToken").equals(query.get("access_token"))
                            && str(e.getAsJsonObject(), "kind").equals(query.get("yunpan_business_type"));
                }
                if (!issued) {
                    answer.addProperty("code", "A00001");
                } else {
                    String id = "F" + (nextId++);
                    JsonObject file = new JsonObject();
                    file.addProperty("fileId", id);
                    file.addProperty("type", query.get("file_type"));
                    file.addProperty("bytes", 0);
                    table("files").add(file);
                    JsonObject data = new JsonObject();
                    data.addProperty("file_id", id);
                    data.addProperty("upload_url", "http://127.0.0.1:" + ex.getLocalAddress().getPort() + "/upload_piece");
                    answer.addProperty("code", OK);
                    answer.add("data", data);
                }
            } else {
                String text = new String(body, StandardCharsets.ISO_8859_1);
                String id = path.equals("/upload_piece") ? field(text, "file_id") : query.get("file_id");
                JsonObject file = null;
                for (JsonElement e : table("files")) {
                    if (str(e.getAsJsonObject(), "fileId").equals(id)) {
                        file = e.getAsJsonObject();
                    }
                }
                answer.addProperty("code", file == null ? "A00010" : OK);
                if (file != null && path.equals("/upload_piece")) {
                    byte[] data = filePart(text);
                    // each range once: a piece sent again (a retry) takes its range's place
                    JsonObject pieces = file.has("pieces") ? file.getAsJsonObject("pieces") : new JsonObject();
                    String range = field(text, "range");
                    pieces.addProperty(range.isEmpty() ? String.valueOf(pieces.size()) : range, data.length);
                    file.add("pieces", pieces);
                    int bytes = 0;
                    for (Map.Entry<String, JsonElement> piece : pieces.entrySet()) {
                        bytes += piece.getValue().getAsInt();
                    }
                    file.addProperty("bytes", bytes);
                    answer.addProperty("file_id", id);
                    answer.addProperty("file_range_accepted", data.length);
                    try {
                        answer.addProperty("range_md5", String.format("%032x",
                                new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(data))));
                    } catch (java.security.NoSuchAlgorithmException e) {
                        throw new IllegalStateException(e);
                    }
                } else if (file != null) {
                    answer.addProperty("data", id);
                }
            }
        }
        byte[] out = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The file part's bytes of a multipart body (none without one). */
    private static byte[] filePart(String multipart) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(
                "name=\"file\"; filename=\"[^\"]*\"\r\n(?:[^\r]+\r\n)*\r\n").matcher(multipart);
        return m.find() ? multipart.substring(m.end(), multipart.indexOf("\r\n--", m.end())).getBytes(StandardCharsets.ISO_8859_1) : new byte[0];
    }

    /** A plain field of a multipart body. */
    private static String field(String multipart, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(
                "name=\"" + name + "\"[^\r]*\r\n(?:[^\r]+\r\n)*\r\n([^\r]*)\r\n").matcher(multipart);
        return m.find() ? m.group(1) : "";
    }
}
