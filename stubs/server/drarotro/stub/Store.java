/*
 * Stand-in for the app's server, not the real one: the data and the rules behind the routes of
 * drarotro.Api and of the message service. Server.java carries them over HTTPS, StandIn.java starts it.
 * The data comes from stubs/server/data.json; everything the app sends changes it in memory only.
 */
package drarotro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

final class Store {

    /** An answer that Rest reads as an error ("error") or as a dead session ("logout"). */
    static final class Failure extends RuntimeException {
        final int status;
        final JsonObject body = new JsonObject();

        Failure(int status, String flag, String message) {
            super(message);
            this.status = status;
            body.addProperty(flag, true);
            body.addProperty("message", message);
        }
    }

    /** A reply body and, after a sign-in, the token that goes out in the Authorization header. */
    static final class Reply {
        final JsonObject body;
        final String token;

        Reply(JsonObject body, String token) {
            this.body = body;
            this.token = token;
        }
    }

    // Routes open without a signed-in user; every other route needs a token that the stand-in issued.
    private static final Set<String> OPEN = Set.of("setting/getRepo", "setting/getInfo", "social/getList",
            "banner/getList", "user/register", "user/login", "user/verify");
    private static final Set<String> ROUTES = Set.of("counter/set", "content/getStats", "social/getList",
            "setting/getRepo", "setting/getInfo", "counter/getList", "content/getList", "content/getFavorites",
            "payment/getTransactions", "content/getOne", "content/getRoot", "content/refundContent",
            "content/setState", "comment/getList", "comment/create", "comment/getOne", "comment/getPublicList",
            "comment/like", "banner/getList", "voucher/validate", "payment/create", "message/getAll",
            "user/getInvitees", "message/readAll", "user/register", "user/verify", "user/getProfile", "user/edit",
            "user/login");
    // A 1x1 PNG, served for every media/*.png the data names.
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final String base;
    private final Path source;
    private final BiConsumer<String, String> push;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> tokens = new HashMap<>();
    // phone or email -> the code sent to it, with the sign-up fields when it is a registration
    private final Map<String, JsonObject> pending = new HashMap<>();
    // "user/content" and "user/counter/id" -> the user's records (favourite, finished, counter start...)
    private final Map<String, JsonObject> records = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private JsonObject data;
    private long sequence;
    String lastCode;
    String lastPayment;
    // Bytes a second the media files are sent at; 0 sends them at once.
    int mediaRate;

    /**
     * base is the address the app reaches the stand-in at (media and gateway links start with it); push
     * sends a socket frame to the open connections of a user id.
     */
    Store(String base, Path source, BiConsumer<String, String> push) throws IOException {
        this.base = base;
        this.source = source;
        this.push = push;
        reset();
    }

    synchronized void reset() throws IOException {
        data = JsonParser.parseString(Files.readString(source)).getAsJsonObject();
        tokens.clear();
        pending.clear();
        records.clear();
        files.clear();
        lastCode = null;
        lastPayment = null;
        mediaRate = 0;
        sequence = 1000;
        resolve(data);
        for (JsonObject user : all("users"))
            if (user.has("password")) user.addProperty("password", md5(s(user, "password")));
    }

    // Turns every "media/..." value into a link on the stand-in and makes the file it names.
    private void resolve(JsonElement element) {
        if (element.isJsonArray())
            for (JsonElement item : element.getAsJsonArray()) resolve(item);
        if (!element.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonPrimitive() && value.getAsString().startsWith("media/")) {
                String name = value.getAsString().substring(6);
                files.put(name, name.endsWith(".wav") ? wav(name.hashCode(), 1) : Base64.getDecoder().decode(PNG));
                entry.setValue(new JsonPrimitive(base + value.getAsString()));
            } else resolve(value);
        }
    }

    // Seconds of a tone (one unless a test asks for more), 8 kHz mono 16-bit PCM: a small but real audio file.
    private static byte[] wav(int seed, int seconds) {
        int rate = 8000, samples = rate * seconds;
        double tone = 330 + Math.floorMod(seed, 5) * 55;
        ByteBuffer out = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        out.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) out.putShort((short) (Math.sin(2 * Math.PI * tone * i / rate) * 8000));
        return out.array();
    }

    synchronized void setMediaSeconds(String name, int seconds) {
        files.put(name, wav(name.hashCode(), seconds));
    }

    synchronized byte[] file(String name) {
        return files.get(name);
    }

    synchronized Reply handle(String route, JsonObject in, String token) {
        if (!ROUTES.contains(route)) throw new Failure(404, "error", "مسیر ناشناخته: " + route);
        JsonObject me = token == null ? null : find("users", "user_id", tokens.get(token));
        if (me == null && !OPEN.contains(route)) throw loggedOut();
        switch (route) {
            case "setting/getRepo":
            case "setting/getInfo":
                return ok(data.get("handshake"));
            case "social/getList":
                return ok(page(all("socials"), in));
            case "banner/getList": {
                JsonArray banners = new JsonArray();
                for (JsonObject banner : all("banners")) {
                    JsonObject view = banner.deepCopy();
                    view.remove("content_id");
                    JsonObject content = find("contents", "content_id", s(banner, "content_id"));
                    if (content != null) view.add("content", view(content, me, null, false));
                    banners.add(view);
                }
                return ok(banners);
            }
            case "user/register":
                return register(in);
            case "user/login":
                return login(in);
            case "user/verify":
                return verify(in);
            case "user/getProfile":
                return ok(user(me));
            case "user/edit":
                for (String key : List.of("username", "user_profile", "user_avatar", "user_pushId", "password"))
                    if (in.has(key) && !in.get(key).isJsonNull()) me.add(key, in.get(key));
                return ok(user(me));
            case "user/getInvitees": {
                List<JsonObject> invitees = select("users", u -> id(me).equals(s(u, "invited_by")));
                newestFirst(invitees, in);
                JsonArray out = new JsonArray();
                for (JsonElement u : page(invitees, in)) {
                    JsonObject view = new JsonObject();
                    for (String key : List.of("user_id", "username", "phone", "email", "create_at"))
                        if (u.getAsJsonObject().has(key)) view.add(key, u.getAsJsonObject().get(key));
                    out.add(view);
                }
                return ok(out);
            }
            case "content/getList":
                return contents(select("contents", c -> matches(c, in)), in, me);
            case "content/getFavorites":
                return contents(select("contents", c -> b(record(me, id(c)), "record_favorite")), in, me);
            case "content/getStats": {
                JsonObject stats = new JsonObject();
                stats.addProperty("filter_by", "STATS");
                stats.addProperty("limit_by", -1);
                return contents(select("contents", c -> i(c, "content_type") == 2), stats, me);
            }
            case "content/getOne": {
                JsonObject content = content(in);
                content.addProperty("content_views", i(content, "content_views") + 1);
                return ok(view(content, me, null, true));
            }
            case "content/getRoot": {
                JsonObject content = content(in);
                for (JsonObject up : line(content))
                    if (d(up, "content_sell_price") > 0) return ok(view(up, me, null, false));
                return ok(view(content, me, null, false));
            }
            case "content/setState":
                return setState(content(in), in, me);
            case "content/refundContent":
                return refund(content(in), me);
            case "comment/getList":
            case "comment/getPublicList":
                return comments(route.endsWith("PublicList"), in, me);
            case "comment/getOne": {
                String id = s(in, "comment_id");
                if (find("comments", "comment_id", id) == null) throw error("نظر پیدا نشد.");
                List<JsonObject> replies = select("comments", c -> id.equals(s(c, "reply_to")) && b(c, "approved"));
                replies.sort(Comparator.comparing((JsonObject c) -> s(c, "create_at")));
                JsonArray out = new JsonArray();
                for (JsonObject reply : replies) out.add(comment(reply, me));
                return ok(out);
            }
            case "comment/create":
                return addComment(in, me);
            case "comment/like": {
                JsonObject comment = find("comments", "comment_id", s(in, "comment_id"));
                if (comment == null) throw error("نظر پیدا نشد.");
                JsonArray likes = comment.has("likes") ? comment.getAsJsonArray("likes") : new JsonArray();
                if (!likes.remove(me.get("user_id"))) likes.add(id(me));
                comment.add("likes", likes);
                JsonArray out = new JsonArray();
                out.add(comment(comment, me));
                return ok(out);
            }
            case "counter/getList": {
                JsonArray out = new JsonArray();
                for (JsonElement counter : page(all("counters"), in)) out.add(counter(counter.getAsJsonObject(), me));
                return ok(out);
            }
            case "counter/set": {
                JsonObject counter = find("counters", "counter_id", s(in, "counter_id"));
                if (counter == null || !in.has("record_start")) throw error("روزشمار پیدا نشد.");
                JsonObject stat = new JsonObject();
                // A start of 0 is the app's reset: the counter starts again now.
                long start = (long) d(in, "record_start");
                stat.addProperty("record_start", start == 0 ? System.currentTimeMillis() : start);
                records.put(id(me) + "/counter/" + s(counter, "counter_id"), stat);
                return ok(counter(counter, me));
            }
            case "message/getAll": {
                List<JsonObject> messages = select("messages", m -> id(me).equals(s(m, "user_id")));
                newestFirst(messages, in);
                JsonArray out = new JsonArray();
                for (JsonElement message : page(messages, in)) {
                    JsonObject view = message.getAsJsonObject().deepCopy();
                    view.remove("user_id");
                    view.remove("delivered");
                    out.add(view);
                }
                return ok(out);
            }
            case "message/readAll":
                for (JsonObject message : select("messages", m -> id(me).equals(s(m, "user_id"))))
                    message.addProperty("message_state", 1);
                return ok(new JsonArray());
            case "voucher/validate": {
                JsonObject content = content(in);
                JsonObject voucher = voucher(s(in, "voucher_code"), "voucher_code", content, me);
                JsonObject out = new JsonObject();
                out.add("voucher_id", voucher.get("voucher_id"));
                out.addProperty("voucher_message", "کد تخفیف " + i(voucher, "voucher_percent") + " درصدی پذیرفته شد. ");
                out.addProperty("new_amount", discounted(content, voucher));
                return ok(out);
            }
            case "payment/create":
                return pay(in, me);
            default: { // payment/getTransactions
                List<JsonObject> payments = select("payments", p -> id(me).equals(s(p, "user_id"))
                        && i(p, "payment_state") != 0
                        && (!in.has("payment_type") || i(p, "payment_type") == i(in, "payment_type")));
                newestFirst(payments, in);
                JsonArray out = new JsonArray();
                for (JsonElement payment : page(payments, in)) out.add(payment(payment.getAsJsonObject()));
                return ok(out);
            }
        }
    }

    //region Sign-up and sign-in
    private Reply register(JsonObject in) {
        String identity = identity(in);
        if (identity == null || s(in, "username") == null) throw error("اطلاعات ثبت نام کامل نیست.");
        if (userBy(identity) != null) throw error("این حساب قبلا ثبت شده است، وارد شوید.");
        sendCode(identity, in.deepCopy());
        return ok(echo(in));
    }

    private Reply login(JsonObject in) {
        String identity = identity(in);
        JsonObject user = identity == null ? null : userBy(identity);
        if (user == null) throw error("حسابی با این مشخصات پیدا نشد.");
        if (s(in, "password") != null) {
            if (!s(in, "password").equals(s(user, "password"))) throw error("رمز عبور اشتباه است.");
            return signIn(user);
        }
        sendCode(identity, new JsonObject());
        return ok(echo(in));
    }

    private Reply verify(JsonObject in) {
        String identity = identity(in);
        JsonObject request = identity == null ? null : pending.get(identity);
        if (request == null || !s(request, "code").equals(s(in, "captcha"))) throw error("کد وارد شده صحیح نیست.");
        pending.remove(identity);
        JsonObject user = userBy(identity);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("user_id", next());
            for (String key : List.of("username", "phone", "email", "password"))
                if (s(request, key) != null) user.addProperty(key, s(request, key));
            user.addProperty("user_wallet", 0);
            user.addProperty("user_share_id", "DR" + (1000 + Long.parseLong(id(user))));
            user.addProperty("create_at", now());
            user.add("user_profile", new JsonObject());
            data.getAsJsonArray("users").add(user);
        }
        return signIn(user);
    }

    // The code that an SMS or an email would carry goes only to whoever runs the stand-in.
    private void sendCode(String identity, JsonObject request) {
        lastCode = String.format("%04d", random.nextInt(10000));
        request.addProperty("code", lastCode);
        pending.put(identity, request);
        System.out.println("[stand-in] verification code for " + identity + ": " + lastCode);
    }

    synchronized String code(String identity) {
        JsonObject request = pending.get(identity);
        return request == null ? null : s(request, "code");
    }

    private Reply signIn(JsonObject user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), id(user));
        return new Reply(wrap(user(user)), token.toString());
    }

    synchronized String userId(String token) {
        return token == null ? null : tokens.get(token);
    }

    private static String identity(JsonObject in) {
        return s(in, "phone") != null ? s(in, "phone") : s(in, "email");
    }

    private static JsonObject echo(JsonObject in) {
        JsonObject out = new JsonObject();
        for (String key : List.of("phone", "email"))
            if (s(in, key) != null) out.addProperty(key, s(in, key));
        return out;
    }

    private JsonObject userBy(String key) {
        for (JsonObject user : all("users"))
            if (key.equals(s(user, "user_id")) || key.equals(s(user, "phone")) || key.equals(s(user, "email")))
                return user;
        return null;
    }

    private JsonObject user(JsonObject user) {
        JsonObject view = user.deepCopy();
        for (String key : List.of("password", "invited_by", "user_pushId")) view.remove(key);
        List<JsonObject> invitees = select("users", u -> id(user).equals(s(u, "invited_by")));
        double invited = 0;
        for (JsonObject p : select("payments", p -> id(user).equals(s(p, "user_id")) && i(p, "payment_state") == 1))
            if (i(p, "payment_type") >= 2 && i(p, "payment_type") <= 5) invited += d(p, "payment_amount");
        view.addProperty("user_invite_wallet", invited);
        view.addProperty("user_invites", invitees.size());
        view.addProperty("user_purchased_invites", invitees.stream().filter(u -> !select("payments",
                p -> id(u).equals(s(p, "user_id")) && i(p, "payment_type") == 1 && i(p, "payment_state") == 1).isEmpty()).count());
        view.addProperty("unreadMessages", select("messages",
                m -> id(user).equals(s(m, "user_id")) && i(m, "message_state") == 0).size());
        return view;
    }
    //endregion

    //region Contents
    private boolean matches(JsonObject c, JsonObject filter) {
        if (filter.has("content_type") && i(c, "content_type") != i(filter, "content_type")) return false;
        if (s(filter, "parent_by") != null
                && line(c).stream().skip(1).noneMatch(up -> id(up).equals(s(filter, "parent_by")))) return false;
        String search = s(filter, "search_by");
        if (search == null) return true;
        for (String key : List.of("content_title", "content_brief", "content_description", "content_author"))
            if (s(c, key) != null && s(c, key).toLowerCase().contains(search.toLowerCase())) return true;
        return false;
    }

    private Reply contents(List<JsonObject> list, JsonObject filter, JsonObject me) {
        order(list, filter);
        JsonArray out = new JsonArray();
        for (JsonElement c : page(list, filter)) out.add(view(c.getAsJsonObject(), me, s(filter, "filter_by"), false));
        return ok(out);
    }

    /**
     * A content as the user sees it: what the user may open, and with full (content/getOne) the records
     * and, when it may be opened, its media and attachments.
     */
    private JsonObject view(JsonObject c, JsonObject me, String filterBy, boolean full) {
        JsonObject view = c.deepCopy();
        for (String key : List.of("parent_id", "priority", "free", "mediaList", "content_attachments")) view.remove(key);
        JsonObject parent = find("contents", "content_id", s(c, "parent_id"));
        if (parent != null) view.add("parent", brief(parent));
        boolean open = accessible(c, me);
        view.addProperty("accessible", open);
        int type = i(c, "content_type");
        if (type == 0) view.addProperty("summarized", !(b(c, "free") || purchased(c, me)) || previousSummarized(c, me));
        if (type == 1 || type == 2) view.addProperty("refundable", refundable(c, me));
        if (type == 1) view.addProperty("precoursed", select("contents", step -> i(step, "content_type") == 1
                && String.valueOf(s(c, "parent_id")).equals(s(step, "parent_id")) && d(step, "priority") < d(c, "priority")
                && d(step, "content_sell_price") > 0 && !purchased(step, me)).size() > 0);
        if (full || "STATS".equals(filterBy)) {
            view.add("stats", stats(c, me));
            if (type != 0) {
                List<JsonObject> sessions = select("contents",
                        x -> i(x, "content_type") == 0 && line(x).stream().skip(1).anyMatch(up -> up == c));
                view.addProperty("total", sessions.size());
                view.addProperty("progress", sessions.stream().filter(x -> b(record(me, id(x)), "record_finished")).count());
            }
        }
        if ("CHILDREN".equals(filterBy)) {
            JsonArray children = new JsonArray();
            // The app lists a field's courses from its own content_type 2 list by their parent, so they are left out here.
            for (JsonObject child : select("contents", x -> id(c).equals(s(x, "parent_id")) && i(x, "content_type") != 2))
                children.add(view(child, me, null, false));
            view.add("contents", children);
        }
        if (full && open)
            for (String key : List.of("mediaList", "content_attachments"))
                if (c.has(key)) view.add(key, c.get(key));
        return view;
    }

    private static JsonObject brief(JsonObject c) {
        JsonObject brief = new JsonObject();
        for (String key : List.of("content_id", "content_type", "content_title", "content_poster"))
            if (c.has(key)) brief.add(key, c.get(key));
        return brief;
    }

    private JsonObject content(JsonObject in) {
        JsonObject content = find("contents", "content_id", s(in, "content_id"));
        if (content == null) throw error("محتوا پیدا نشد.");
        return content;
    }

    // The content and its parents, nearest first.
    private List<JsonObject> line(JsonObject c) {
        List<JsonObject> line = new ArrayList<>();
        for (JsonObject x = c; x != null && !line.contains(x); x = find("contents", "content_id", s(x, "parent_id")))
            line.add(x);
        return line;
    }

    private boolean purchased(JsonObject c, JsonObject me) {
        for (JsonObject up : line(c))
            if (purchase(up, me) != null) return true;
        return false;
    }

    private JsonObject purchase(JsonObject c, JsonObject me) {
        for (JsonObject p : all("payments"))
            if (me != null && id(me).equals(s(p, "user_id")) && i(p, "payment_type") == 1
                    && i(p, "payment_state") == 1 && id(c).equals(s(p, "content_id"))) return p;
        return null;
    }

    /**
     * A session opens when it is free or bought (itself, its step or its course) and the user has sent a
     * summary for every earlier session of its step; anything else opens when free or bought.
     */
    private boolean accessible(JsonObject c, JsonObject me) {
        if (i(c, "content_type") == 0) return (b(c, "free") || purchased(c, me)) && previousSummarized(c, me);
        return d(c, "content_sell_price") <= 0 || purchased(c, me);
    }

    private boolean previousSummarized(JsonObject c, JsonObject me) {
        JsonObject parent = find("contents", "content_id", s(c, "parent_id"));
        if (parent == null || i(parent, "content_type") != 1) return true;
        return select("contents", x -> i(x, "content_type") == 0 && id(parent).equals(s(x, "parent_id"))
                && d(x, "priority") < d(c, "priority") && !summarized(x, me)).isEmpty();
    }

    private boolean summarized(JsonObject c, JsonObject me) {
        return me != null && !select("comments", x -> id(me).equals(s(x, "user_id")) && id(c).equals(s(x, "content_id"))
                && i(x, "comment_type") == 1 && s(x, "reply_to") == null).isEmpty();
    }

    // Refund is possible for a bought step or course while the user has had no refund yet.
    private boolean refundable(JsonObject c, JsonObject me) {
        return purchase(c, me) != null && select("payments",
                p -> id(me).equals(s(p, "user_id")) && i(p, "payment_state") == 30).isEmpty();
    }

    private JsonObject record(JsonObject me, String content) {
        return records.get(id(me) + "/" + content);
    }

    private JsonObject stats(JsonObject c, JsonObject me) {
        JsonObject record = record(me, id(c));
        JsonObject stats = record == null ? new JsonObject() : record.deepCopy();
        stats.addProperty("record_summarized", summarized(c, me));
        return stats;
    }

    // record_favorite toggles; finished, share and download are set once.
    private Reply setState(JsonObject c, JsonObject in, JsonObject me) {
        if ((b(in, "record_finished") || b(in, "record_download")) && !accessible(c, me))
            throw error("این محتوا برای شما باز نیست.");
        JsonObject record = records.computeIfAbsent(id(me) + "/" + id(c), key -> new JsonObject());
        if (b(in, "record_favorite")) record.addProperty("record_favorite", !b(record, "record_favorite"));
        for (String key : List.of("record_finished", "record_share", "record_download"))
            if (b(in, key)) record.addProperty(key, true);
        return ok(stats(c, me));
    }

    // The price goes back to the wallet, the purchase is marked refunded (30) and the content closes again.
    private Reply refund(JsonObject c, JsonObject me) {
        JsonObject payment = purchase(c, me);
        if (payment == null) throw error("این محتوا خریداری نشده است.");
        if (!refundable(c, me)) throw error("هر کاربر تنها یک بار می تواند درخواست بازگشت وجه ثبت کند.");
        payment.addProperty("payment_state", 30);
        me.addProperty("user_wallet", d(me, "user_wallet") + d(payment, "payment_amount"));
        return ok(view(c, me, null, false));
    }
    //endregion

    //region Comments
    private Reply comments(boolean summaries, JsonObject in, JsonObject me) {
        int type = summaries ? 1 : in.has("comment_type") ? i(in, "comment_type") : 0;
        List<JsonObject> list = select("comments", c -> s(c, "reply_to") == null && i(c, "comment_type") == type
                && (!summaries || b(c, "comment_public"))
                && (s(in, "content_id") == null || s(in, "content_id").equals(s(c, "content_id")))
                && (b(c, "approved") || id(me).equals(s(c, "user_id"))));
        newestFirst(list, in);
        JsonArray out = new JsonArray();
        for (JsonElement c : page(list, in)) out.add(comment(c.getAsJsonObject(), me));
        return ok(out);
    }

    // New comments wait for review: others see them once approved, their writer sees them at once.
    private Reply addComment(JsonObject in, JsonObject me) {
        JsonObject content = content(in);
        if (s(in, "comment_body") == null || s(in, "comment_body").trim().isEmpty()) throw error("متن نظر خالی است.");
        JsonObject comment = new JsonObject();
        comment.addProperty("comment_id", next());
        comment.addProperty("content_id", id(content));
        comment.addProperty("user_id", id(me));
        comment.addProperty("comment_type", in.has("comment_type") ? i(in, "comment_type") : 0);
        comment.addProperty("comment_public", b(in, "comment_public"));
        comment.addProperty("comment_body", s(in, "comment_body"));
        comment.addProperty("approved", false);
        comment.add("likes", new JsonArray());
        comment.addProperty("create_at", now());
        data.getAsJsonArray("comments").add(comment);
        JsonArray out = new JsonArray();
        out.add(comment(comment, me));
        return ok(out);
    }

    private JsonObject comment(JsonObject c, JsonObject me) {
        JsonObject view = c.deepCopy();
        for (String key : List.of("user_id", "approved", "likes", "reply_to")) view.remove(key);
        JsonArray likes = c.has("likes") ? c.getAsJsonArray("likes") : new JsonArray();
        view.addProperty("comment_like", likes.size());
        view.addProperty("liked", me != null && likes.contains(me.get("user_id")));
        JsonObject writer = find("users", "user_id", s(c, "user_id"));
        if (writer != null) {
            JsonObject user = new JsonObject();
            for (String key : List.of("user_id", "username", "user_avatar"))
                if (writer.has(key)) user.add(key, writer.get(key));
            view.add("user", user);
        }
        JsonObject content = find("contents", "content_id", s(c, "content_id"));
        if (content != null) view.add("content", brief(content));
        return view;
    }
    //endregion

    //region Counters and messages
    private JsonObject counter(JsonObject counter, JsonObject me) {
        JsonObject view = counter.deepCopy();
        JsonObject stat = records.get(id(me) + "/counter/" + s(counter, "counter_id"));
        if (stat != null) view.add("stat", stat.deepCopy());
        return view;
    }

    /** Puts a message in the user's inbox and sends it to the user's open sockets; returns its id. */
    synchronized String message(String user, String title, String body, String type) {
        JsonObject owner = userBy(user);
        if (owner == null) throw new IllegalArgumentException("no user " + user);
        JsonObject message = new JsonObject();
        message.addProperty("message_id", next());
        message.addProperty("user_id", id(owner));
        message.addProperty("message_title", title);
        message.addProperty("message_body", body);
        message.addProperty("message_type", type == null ? "message" : type);
        message.addProperty("message_state", 0);
        message.addProperty("create_at", now());
        message.addProperty("delivered", false);
        data.getAsJsonArray("messages").add(message);
        push.accept(id(owner), frame(message));
        return s(message, "message_id");
    }

    /** The frames of the user's messages that no connection has acknowledged yet. */
    synchronized List<String> undelivered(String user) {
        List<String> frames = new ArrayList<>();
        for (JsonObject m : select("messages", m -> user.equals(s(m, "user_id")) && m.has("delivered") && !b(m, "delivered")))
            frames.add(frame(m));
        return frames;
    }

    /** A frame from the app: {"event":"ack","id":...} marks that message delivered. */
    synchronized void received(String user, String text) {
        JsonElement frame = JsonParser.parseString(text);
        if (!frame.isJsonObject() || !"ack".equals(s(frame.getAsJsonObject(), "event"))) return;
        JsonObject message = find("messages", "message_id", s(frame.getAsJsonObject(), "id"));
        if (message != null && user.equals(s(message, "user_id"))) message.addProperty("delivered", true);
    }

    private static String frame(JsonObject message) {
        JsonObject frame = new JsonObject();
        frame.addProperty("event", "message");
        frame.add("id", message.get("message_id"));
        frame.add("title", message.get("message_title"));
        frame.add("body", message.get("message_body"));
        frame.add("type", message.get("message_type"));
        return frame.toString();
    }

    synchronized JsonObject deliveryConfig() {
        return data.getAsJsonObject("message_service").deepCopy();
    }

    synchronized void setWebSocketEnabled(boolean enabled) {
        data.getAsJsonObject("message_service").addProperty("websocketEnabled", enabled);
    }

    synchronized void setVersion(int last, int forceFrom) {
        data.getAsJsonObject("handshake").addProperty("last_version", last);
        data.getAsJsonObject("handshake").addProperty("force_update_from", forceFrom);
    }
    //endregion

    //region Payments
    /**
     * A payment starts unpaid (state 0) with a gateway address; only settle() pays it. With payment_mode 1
     * a purchase or donation is paid from the wallet at once when the wallet covers it.
     */
    private Reply pay(JsonObject in, JsonObject me) {
        int type = in.has("payment_type") ? i(in, "payment_type") : -1;
        JsonObject payment = new JsonObject();
        payment.addProperty("payment_id", next());
        payment.addProperty("user_id", id(me));
        payment.addProperty("payment_type", type);
        payment.addProperty("payment_state", 0);
        payment.addProperty("create_at", now());
        double amount = d(in, "payment_amount");
        if (type == 0) {
            if (amount < 1000) throw error("مبلغ وارد شده معتبر نیست.");
            payment.addProperty("payment_description", "افزایش اعتبار به مبلغ " + (long) amount + " تومان");
        } else if (type == 1 || type == 6) {
            JsonObject content = content(in);
            payment.addProperty("content_id", id(content));
            if (type == 1) {
                if (d(content, "content_sell_price") <= 0) throw error("این محتوا رایگان است.");
                if (purchased(content, me)) throw error("این محتوا قبلا خریداری شده است.");
                amount = d(content, "content_sell_price");
                if (s(in, "voucher_id") != null) {
                    JsonObject voucher = voucher(s(in, "voucher_id"), "voucher_id", content, me);
                    payment.add("voucher_id", voucher.get("voucher_id"));
                    amount = discounted(content, voucher);
                }
                payment.addProperty("payment_description", "خرید " + s(content, "content_title"));
            } else {
                if (amount < 1000) throw error("مبلغ وارد شده معتبر نیست.");
                payment.addProperty("payment_description", "حمایت از دوره " + s(content, "content_title"));
            }
        } else throw error("نوع پرداخت معتبر نیست.");
        payment.addProperty("payment_amount", amount);
        data.getAsJsonArray("payments").add(payment);
        lastPayment = s(payment, "payment_id");
        if (type != 0 && i(in, "payment_mode") == 1 && d(me, "user_wallet") >= amount) {
            me.addProperty("user_wallet", d(me, "user_wallet") - amount);
            payment.addProperty("payment_state", 1);
            return ok(payment(payment));
        }
        payment.addProperty("payment_url", base + "gateway/" + s(payment, "payment_id"));
        return ok(payment(payment));
    }

    /** What a billing service's callback does: pays an unpaid payment; a charge grows the wallet. */
    synchronized String settle(String id) {
        JsonObject payment = find("payments", "payment_id", id);
        if (payment == null || i(payment, "payment_state") != 0) throw new IllegalStateException("no unpaid payment " + id);
        payment.addProperty("payment_state", 1);
        if (i(payment, "payment_type") == 0) {
            JsonObject user = find("users", "user_id", s(payment, "user_id"));
            user.addProperty("user_wallet", d(user, "user_wallet") + d(payment, "payment_amount"));
        }
        return "drarotro://success";
    }

    /** Credits a wallet as a paid charge (a test's own call); user is an id, phone or email. */
    synchronized void fillWallet(String user, double amount) {
        JsonObject owner = userBy(user);
        if (owner == null) throw new IllegalArgumentException("no user " + user);
        JsonObject payment = new JsonObject();
        payment.addProperty("payment_id", next());
        payment.addProperty("user_id", id(owner));
        payment.addProperty("payment_type", 0);
        payment.addProperty("payment_state", 1);
        payment.addProperty("payment_amount", amount);
        payment.addProperty("payment_description", "افزایش اعتبار به مبلغ " + (long) amount + " تومان");
        payment.addProperty("create_at", now());
        data.getAsJsonArray("payments").add(payment);
        owner.addProperty("user_wallet", d(owner, "user_wallet") + amount);
    }

    synchronized JsonObject gateway(String id) {
        return find("payments", "payment_id", id);
    }

    private static JsonObject payment(JsonObject p) {
        JsonObject view = p.deepCopy();
        for (String key : List.of("user_id", "payment_mode")) view.remove(key);
        if (i(p, "payment_state") != 0) view.remove("payment_url");
        return view;
    }

    // A voucher by code or id that fits the content (or one of its parents) and that the user has not used.
    private JsonObject voucher(String value, String key, JsonObject content, JsonObject me) {
        JsonObject voucher = null;
        for (JsonObject v : all("vouchers"))
            if (value != null && value.trim().equalsIgnoreCase(s(v, key))) voucher = v;
        if (voucher == null) throw error("کد تخفیف وارد شده معتبر نیست.");
        String only = s(voucher, "content_id");
        if (only != null && line(content).stream().noneMatch(up -> only.equals(id(up))))
            throw error("این کد تخفیف برای این محتوا نیست.");
        String id = s(voucher, "voucher_id");
        if (!select("payments", p -> id(me).equals(s(p, "user_id")) && id.equals(s(p, "voucher_id"))
                && i(p, "payment_state") != 0).isEmpty()) throw error("این کد تخفیف قبلا استفاده شده است.");
        return voucher;
    }

    private static double discounted(JsonObject content, JsonObject voucher) {
        return Math.round(d(content, "content_sell_price") * (100 - i(voucher, "voucher_percent")) / 100);
    }
    //endregion

    //region Uploads
    synchronized Reply upload(String token, String name, byte[] bytes) {
        if (userId(token) == null) throw loggedOut();
        String file = "upload-" + next() + (name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        files.put(file, bytes);
        JsonObject out = new JsonObject();
        out.addProperty("url", base + "media/" + file);
        Reply reply = ok(out);
        reply.body.addProperty("url", base + "media/" + file);
        return reply;
    }
    //endregion

    //region Helpers
    private static Reply ok(JsonElement payload) {
        return new Reply(wrap(payload), null);
    }

    private static JsonObject wrap(JsonElement payload) {
        JsonObject body = new JsonObject();
        body.add("data", payload.deepCopy());
        return body;
    }

    private static Failure error(String message) {
        return new Failure(400, "error", message);
    }

    private static Failure loggedOut() {
        return new Failure(403, "logout", "نشست شما به پایان رسیده است، دوباره وارد شوید.");
    }

    // order_by names the field (priority or create_at), sort_by "des" reverses; without order_by the data order stays.
    private static void order(List<JsonObject> list, JsonObject filter) {
        String key = s(filter, "order_by");
        if (key == null) return;
        Comparator<JsonObject> by = "priority".equals(key) ? Comparator.comparingDouble(o -> d(o, key))
                : Comparator.comparing(o -> String.valueOf(s(o, key)));
        list.sort("des".equals(s(filter, "sort_by")) ? by.reversed() : by);
    }

    // offset_by is a page index, limit_by the page size: -1 is every row, none is 15.
    // Lists of comments, messages, payments and users come newest first unless the filter orders them.
    private static void newestFirst(List<JsonObject> list, JsonObject filter) {
        if (s(filter, "order_by") != null) order(list, filter);
        else list.sort(Comparator.comparing((JsonObject o) -> String.valueOf(s(o, "create_at"))).reversed());
    }

    private static JsonArray page(List<JsonObject> list, JsonObject filter) {
        int limit = filter.has("limit_by") ? i(filter, "limit_by") : 15;
        int from = limit < 0 ? 0 : Math.max(0, i(filter, "offset_by")) * limit;
        JsonArray out = new JsonArray();
        for (int k = from; k < list.size() && (limit < 0 || k < from + limit); k++) out.add(list.get(k));
        return out;
    }

    private List<JsonObject> all(String name) {
        List<JsonObject> list = new ArrayList<>();
        if (data.has(name)) for (JsonElement e : data.getAsJsonArray(name)) list.add(e.getAsJsonObject());
        return list;
    }

    private List<JsonObject> select(String name, Predicate<JsonObject> test) {
        List<JsonObject> list = all(name);
        list.removeIf(test.negate());
        return list;
    }

    private JsonObject find(String name, String key, String value) {
        if (value == null) return null;
        for (JsonObject o : all(name))
            if (value.equals(s(o, key))) return o;
        return null;
    }

    // The id of a user or of a content.
    private static String id(JsonObject o) {
        return s(o, o.has("content_type") ? "content_id" : "user_id");
    }

    private String next() {
        return String.valueOf(++sequence);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double d(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static int i(JsonObject o, String key) {
        return (int) d(o, key);
    }

    private static boolean b(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
    //endregion
}
