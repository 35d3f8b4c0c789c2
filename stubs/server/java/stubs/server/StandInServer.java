/*
 * Stand-in for the app's remote backend (the account, diary/bill sync, file storage, storage
 * upgrade, notice and help API the app reaches at its API base URL), which cannot be reached here.
 * A small working replacement written from the app's callers: JDK HttpServer + Gson, bound to
 * 127.0.0.1. It keeps its data in Store (saved to <data>/store.json), files in <data>/files, checks
 * SMS codes (it prints each code it "sends": the stand-in for the SMS gateway), and leaves payments
 * unpaid (no payment service is reachable; a test marks an order paid via store().markPaid).
 * No geocoding or weather service is reachable either: diary/before answers the place (in the
 * store's `places`, which an operator adds) nearest to the lat/lng it is given within 50 km
 * (great-circle distance), its name as address and its weather; else no address and weather 0.
 *
 * Wire format: JSON bodies in and out; every answer is a flat object with return_code/return_msg
 * beside the bean's fields (no envelope); success is 1, 8888 = "phone not registered yet" (login).
 * Other return codes used here: 2 bad parameter, 4 close-account already applied, 5 SMS code or
 * registration token wrong/expired, 6 no such account, 7 wrong password, 9 phone already bound,
 * 10 order not paid, 11 no such order, 12 storage expired, 15 close-account state;
 * pushDiary answers a full storage with 5, the code the app shows the "storage full" dialog for.
 * The user is the one of the `loginToken` header; a request with no (or an empty) loginToken takes
 * its user from the `Authorization` token (the app's AppToken: "param=" + a path of device fields
 * ending in the user id + "/" + the path's HMAC-SHA1 signature) when the signature verifies and the
 * id is a known user. A request that needs a user and has none (an unknown loginToken included)
 * gets HTTP 401 (the app then logs out). appid/Host headers are ignored. Paging: p (0-based) and rn.
 *
 * Endpoints, relative to the base URL (the Java net/api "/shorthand/..." paths are the same ones).
 * "login" = needs a user (401 without one); "-" = anonymous allowed (a known user is still used).
 * Chosen from how the app calls them:
 *   login  GET  shorthand/userInfo/{id}   own id only; OwnCenter asks only when not anonymous
 *   login  PUT  shorthand/editUser        edit profile screen (logged in)
 *   login  GET  shorthand/pullDiary, pullBill; POST pushDiary, pushBill   sync runs for an account
 *   login  POST shorthand/bindPhone       the app logs the login result in before calling it
 *   login  POST shorthand/storageOrder, storageOrder/completeCheck; GET getUserRightsLogList
 *   login  GET  shorthand/user/userLogOffInfo; POST user/userLogOffApply, userLogOffConfirm, userLogOffCancel
 *   -      POST shorthand/getMsgCode, login, tplogin, registerUser, forgottenPassword
 *   -      POST shorthand/uploadInit     registration uploads its avatar before any login
 *   -      POST shorthand/feedback, share, getAdvertByRegion, getModuleRedDot (anonymous: no read time)
 *   -      GET  shorthand/getNoticeMsgList (reachable logged out; page 0 marks notices read for a user)
 *   -      GET  shorthand/storageUpgradeConfig, getBillTypeList, getBaseParam, apkUpdate, questions/list,
 *               diaryImgResourceList, getBannerType, diary/before, vedioVerticalFenvezo/callBack
 *   -      PUT  /upload/<name> (only names uploadInit issued), GET /files/<name> (uploads, APKs)
 *
 * Start: java -cp <classes>:gson-2.8.6.jar stubs.server.StandInServer [--port 8080] [--data ./server-data]
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runs the app's backend API on the JDK HttpServer: the constructor creates the files directory,
 * loads Store, fills routes with one Route per "METHOD shorthand/path" key, and only then binds
 * and starts, so no request meets an empty table. exchange handles every request: raw upload/ and
 * files/ paths first, then route lookup, query and JSON body parsing, user resolution from the
 * loginToken session or the signed Authorization token, and the handler call. Handlers run one at
 * a time under the Store's monitor and report errors by throwing Fail, which becomes an HTTP 200
 * answer with that return_code. The store is saved after each handler call that returns or throws
 * Fail. SMS codes live only in this object's maps, while sessions, registration tokens and issued
 * upload names live in Store.
 */
public final class StandInServer {
    /**
     * Prefix of every routed path: on() prepends it and the userInfo/ route adds it by hand, so
     * table keys read like "POST shorthand/login".
     */
    private static final String P = "shorthand/";
    /**
     * Both lifetimes are milliseconds added to now(): a code sent at t is accepted until t +
     * 300000, a registration token until t + 1800000.
     */
    private static final long SMS_VALID_MS = 5 * 60_000L, REG_TOKEN_VALID_MS = 30 * 60_000L;
    /**
     * nearestPlace starts its best distance at this value, so a place beyond 50 km never wins and
     * one at exactly 50 km still can.
     */
    private static final double PLACE_RADIUS_KM = 50;
    /** The key the app signs its Authorization token with (utils/EncryptUtil). */
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * A handler returns the whole answer object; a thrown Fail becomes a return_code answer, while
     * any other exception reaches exchange's outer catch and an HTTP 500.
     */
    private interface Handler { JsonObject handle(Req r) throws Exception; }
    /**
     * When needUser is set, exchange answers 401 before calling h whenever no user was resolved.
     */
    private record Route(boolean needUser, Handler h) {}
    /**
     * expires is an absolute epoch-millisecond deadline, not a duration.
     */
    private record Sms(String code, long expires) {}
    private static final class Req {
        /**
         * q holds the decoded query, where a repeated key keeps its last value. b is the JSON
         * body, an empty object for an empty or non-object body. user is the resolved account or
         * null. tail is the path after userInfo/, used only by that route.
         */
        Map<String, String> q = new HashMap<>(); JsonObject b; Store.User user; String tail = "";
    }
    /** A failed request: answered with HTTP 200 and this return_code/return_msg. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        /**
         * Sent as return_code, with the exception message as return_msg.
         */
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final File files;
    private final Map<String, Route> routes = new HashMap<>();
    /**
     * Keying by phone and msgCodeType lets codes for different purposes on one phone coexist; a
     * new request for the same pair replaces the old code and its deadline.
     */
    private final Map<String, Sms> sms = new ConcurrentHashMap<>();        // phone/type -> code
    /**
     * Only lastSmsCode reads this; useCode never clears it, so it still shows a code after that
     * code has been used.
     */
    private final Map<String, String> lastSms = new ConcurrentHashMap<>(); // phone -> last code sent
    private final SecureRandom rnd = new SecureRandom();

    private StandInServer(int port, File dataDir) throws IOException {
        files = new File(dataDir, "files");
        // A directory that already exists is accepted; a path that is a plain file, or one that
        // cannot be created, stops startup.
        if (!files.isDirectory() && !files.mkdirs()) throw new IOException("cannot create " + files);
        store = Store.load(dataDir);
        // Routes are registered before the server starts, so the first request already finds the
        // full table.
        registerRoutes();
        // Port 0 lets the system choose a free port, which port() and baseUrl() then report; a
        // backlog of 0 means the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        // The single root context sends every path to exchange, which does all the routing itself.
        http.createContext("/", this::exchange);
        http.start();
    }

    public static StandInServer start(int port, File dataDir) throws IOException { return new StandInServer(port, dataDir); }
    /**
     * Reads the bound address, so it gives the real port even when 0 was asked for.
     */
    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }
    public Store store() { return store; }
    public File files() { return files; }
    /**
     * Null until a code has been sent to that phone since this server started.
     */
    public String lastSmsCode(String phone) { return lastSms.get(phone); }
    /**
     * stop(0) does not wait for exchanges in progress; shutdownNow then interrupts the pool's
     * threads.
     */
    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        int port = 8080; String data = "server-data";
        // Arguments are read in pairs, and an unpaired last argument is not read, so "--port"
        // alone leaves 8080; an unknown flag stops with the usage message.
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--data")) data = args[i + 1];
            else throw new IllegalArgumentException("usage: StandInServer [--port N] [--data DIR]");
        }
        // A relative data directory is resolved against the working directory.
        StandInServer s = start(port, new File(data));
        System.out.println("stand-in server on " + s.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void exchange(HttpExchange ex) {
        // try-with-resources closes the exchange on every path, the early returns below included.
        try (ex) {
            // Leading slashes are stripped, so "/shorthand/login" and "//shorthand/login" find the
            // same route.
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            // substring(7) drops "upload/"; these paths, like files/ below, skip query and body
            // parsing and the user lookup.
            if (method.equals("PUT") && path.startsWith("upload/")) { upload(ex, path.substring(7)); return; }
            if ((method.equals("GET") || method.equals("HEAD")) && path.startsWith("files/")) { serveFile(ex, path.substring(6), method.equals("HEAD")); return; }
            Req r = new Req();
            Route rt = routes.get(method + " " + path);
            // userInfo/{id} is the only route with a path parameter. It is stored as "GET
            // shorthand/userInfo/", and whatever follows the nine characters of "userInfo/"
            // becomes r.tail, so "shorthand/userInfo/42" gives tail "42". Any other method finds
            // no route and gets 404.
            if (rt == null && path.startsWith(P + "userInfo/")) { rt = routes.get(method + " " + P + "userInfo/"); r.tail = path.substring(P.length() + 9); }
            // An unknown path gets HTTP 404, with return_code 404 in the usual body shape.
            if (rt == null) { send(ex, 404, fail(404, "not found")); return; }
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                // A pair with no '=', or with nothing before it (i <= 0), is skipped; keys and
                // values are URL-decoded as UTF-8, so '+' becomes a space.
                int i = kv.indexOf('=');
                if (i > 0) r.q.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
            // The body is read before the store lock is taken, so a slow client does not block
            // other requests while it sends.
            byte[] body = ex.getRequestBody().readAllBytes();
            JsonObject out; int status = 200;
            // This lock makes handlers, and the save after them, run one at a time, so handlers
            // change Store without locking of their own; upload() takes the same monitor.
            synchronized (store) {
                try {
                    // An empty body, or JSON that is not an object (an array, say), leaves b as
                    // {}; text that fails to parse sets b to null in the catch, which is answered
                    // with return_code 2.
                    JsonElement e = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    r.b = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                } catch (RuntimeException bad) { r.b = null; }
                // A non-empty loginToken decides alone: an unknown one gives no user even when
                // Authorization would verify. Only a missing or empty loginToken falls back to the
                // app token.
                String token = ex.getRequestHeaders().getFirst("loginToken");
                Integer uid = token == null || token.isEmpty() ? appTokenUser(ex.getRequestHeaders().getFirst("Authorization"))
                    : store.sessions.get(token);
                // A session or token whose user id is no longer in users, as after account
                // closing, also yields no user.
                r.user = uid == null ? null : store.users.get(uid);
                // The user check comes first, so a login route called with no user and a bad body
                // gets 401, not code 2.
                if (rt.needUser && r.user == null) { status = 401; out = fail(401, "登录已失效，请重新登录"); }
                else if (r.b == null) out = fail(2, "参数错误");
                else {
                    try { out = rt.h.handle(r); } catch (Fail f) { out = fail(f.code, f.getMessage()); }
                    // Saved after the handler returns or throws Fail, so changes made before a
                    // Fail are saved too; any other exception skips the save.
                    store.save();
                }
            }
            // The answer is sent after the lock is released.
            send(ex, status, out);
        } catch (Exception e) {
            // Any exception other than Fail ends here as HTTP 500.
            e.printStackTrace();
            // A second failure is swallowed, for example when the headers were already sent before
            // the first exception.
            try { send(ex, 500, fail(500, "server error")); } catch (Exception ignored) { }
        }
    }

    private static void send(HttpExchange ex, int status, JsonObject o) throws IOException {
        // The length comes from the UTF-8 bytes, so Chinese messages get the right Content-Length.
        byte[] b = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    /**
     * Accepts 1 to 121 characters: the first a letter or digit, the rest letters, digits, '.', '_'
     * or '-', and no "..". Such a name holds no slash, so it always names an entry directly inside
     * files.
     */
    private static boolean safeName(String n) { return n.matches("[A-Za-z0-9][A-Za-z0-9._-]{0,120}") && !n.contains(".."); }

    /** PUT /upload/<name>: stores the body as files/<name>; only names uploadInit issued (or re-upload of a stored one). */
    private void upload(HttpExchange ex, String name) throws IOException {
        // A name counts when uploadInit issued it or a file of that name is already stored, which
        // lets a stored file be uploaded again.
        boolean known;
        synchronized (store) { known = safeName(name) && (store.uploads.containsKey(name) || new File(files, name).isFile()); }
        // The body is drained before the 403 is sent.
        if (!known) { ex.getRequestBody().readAllBytes(); send(ex, 403, fail(403, "upload name not issued")); return; }
        // The body goes to name.part first and is moved onto name only once fully copied, so
        // files/<name> does not show a partly written upload.
        File tmp = new File(files, name + ".part");
        Files.copy(ex.getRequestBody(), tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.move(tmp.toPath(), new File(files, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The issued name is spent once used; later PUTs to it pass through the isFile test above.
        synchronized (store) { store.uploads.remove(name); store.save(); }
        // A length of -1 sends 200 with no body.
        ex.sendResponseHeaders(200, -1);
    }

    /** GET /files/<name>: serves a stored file (uploads, or anything an operator put there, e.g. an APK). */
    private void serveFile(HttpExchange ex, String name, boolean head) throws IOException {
        File f = new File(files, name);
        // The name is checked before the file is looked at, so a name with a slash or ".." is a
        // plain 404.
        if (!safeName(name) || !f.isFile()) { send(ex, 404, fail(404, "not found")); return; }
        ex.getResponseHeaders().set("Content-Type", mime(name));
        // HEAD gets the headers with length -1 and no body; GET gets the file's length and then
        // its bytes.
        ex.sendResponseHeaders(200, head ? -1 : f.length());
        if (!head) try (OutputStream os = ex.getResponseBody()) { Files.copy(f.toPath(), os); }
    }

    private static String mime(String name) {
        // The text after the last dot, lowercased, picks the type, so "a.JPG" gives image/jpeg. A
        // name with no dot is taken whole and falls to application/octet-stream.
        String s = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return switch (s) {
            case "jpg", "jpeg" -> "image/jpeg"; case "png" -> "image/png"; case "gif" -> "image/gif"; case "webp" -> "image/webp";
            case "pcm" -> "audio/pcm"; case "mp3" -> "audio/mpeg"; case "apk" -> "application/vnd.android.package-archive";
            default -> "application/octet-stream";
        };
    }

    // ---------------------------------------------------------------- helpers

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
    /**
     * Success uses the same flat shape as failure, with return_code 1.
     */
    private static JsonObject ok(String msg) { return fail(1, msg); }
    private static JsonObject ok() { return ok("success"); }
    /**
     * The payload sits beside return_code and return_msg, as in
     * {"return_code":1,"return_msg":"success","result":[...]}.
     */
    private static JsonObject ok(String key, JsonElement value) { JsonObject o = ok(); o.add(key, value); return o; }
    private static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("return_code", code);
        o.addProperty("return_msg", msg);
        return o;
    }
    private static String s(JsonObject b, String k) {
        JsonElement e = b.get(k);
        // Never returns null: a missing or JSON-null value gives "", the number 5 gives "5", and
        // an object or array gives its JSON text, so callers can trim or test isEmpty directly.
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
    private static long l(JsonObject b, String k, long def) {
        // Gson reads a JSON number by value, so 1.9 gives 1, and a JSON string by Long.parseLong,
        // so "12" gives 12. A value such as "1.9", "abc" or true ends in Fail 2 naming the key.
        try { JsonElement e = b.get(k); return e == null || e.isJsonNull() ? def : e.getAsLong(); }
        catch (RuntimeException e) { throw new Fail(2, "参数错误: " + k); }
    }
    /**
     * Narrowed to int by a plain cast.
     */
    private static int i(JsonObject b, String k, int def) { return (int) l(b, k, def); }
    private static long ql(Req r, String k, long def) {
        // Query numbers are parsed as double and truncated, so "3.9" gives 3 and "1e3" gives 1000;
        // a missing or empty value gives def.
        try { String v = r.q.get(k); return v == null || v.isEmpty() ? def : (long) Double.parseDouble(v); }
        catch (NumberFormatException e) { throw new Fail(2, "参数错误: " + k); }
    }
    private static int qi(Req r, String k, int def) { return (int) ql(r, k, def); }
    private static double qd(Req r, String k) {
        // A missing or empty value counts as 0, so a request with no lat/lng is measured from 0,0.
        try { String v = r.q.get(k); return v == null || v.isEmpty() ? 0 : Double.parseDouble(v); }
        catch (NumberFormatException e) { throw new Fail(2, "参数错误: " + k); }
    }
    /** The place nearest to lat/lng within PLACE_RADIUS_KM (great-circle distance), else null. */
    private Store.Place nearestPlace(double lat, double lng) {
        Store.Place best = null; double bestKm = PLACE_RADIUS_KM;
        for (Store.Place p : store.places) {
            // The haversine formula on a sphere of radius 6371 km. Two points one degree of
            // latitude apart are about 111.2 km apart, outside the radius, so such a place is not
            // chosen.
            double dLat = Math.toRadians(p.lat - lat), dLng = Math.toRadians(p.lng - lng);
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.lat)) * Math.pow(Math.sin(dLng / 2), 2);
            // min(1, ...) keeps asin's argument within its domain when rounding pushes it slightly
            // above 1.
            double km = 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
            // Because of <=, a later place at the same distance replaces an earlier one.
            if (km <= bestKm) { best = p; bestKm = km; }
        }
        return best;
    }
    /**
     * rn defaults to 10 and is held to 1..100: rn=0 gives 1 and rn=500 gives 100.
     */
    private static int rn(Req r) { return Math.max(1, Math.min(100, qi(r, "rn", 10))); }
    private static <T> List<T> page(List<T> all, int from, int n) {
        // A negative start counts as 0 and a start past the end gives an empty list: with 25
        // items, from 20 and n 10 give items 20 to 24, as a subList view of all.
        from = Math.max(0, from);
        return all.subList(Math.min(from, all.size()), Math.min(from + n, all.size()));
    }
    private static JsonArray arr(Collection<?> c) { return GSON.toJsonTree(c).getAsJsonArray(); }
    /**
     * Gives 2 × bytes lowercase hex characters, so hex(16) is 32 characters long.
     */
    private String hex(int bytes) {
        byte[] b = new byte[bytes]; rnd.nextBytes(b);
        return toHex(b);
    }
    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        // %02x on a byte prints its unsigned value, so -1 becomes "ff" and every byte gives
        // exactly two characters.
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
    /** The user id an app token ends in, when its signature is the one the app's EncryptUtil makes of its path; else null. */
    private static Integer appTokenUser(String auth) {
        // Expects "param=" + path + "/" + signature, where the path itself ends in "/" + user id.
        if (auth == null || !auth.startsWith("param=")) return null;
        // sig is the last slash and id the one before it. id < 6 means the part after "param="
        // holds fewer than two slashes (a token with no slash at all gives -1 for both), so there
        // is no id to read.
        int sig = auth.lastIndexOf('/'), id = auth.lastIndexOf('/', sig - 1);
        if (id < 6) return null;
        // For "param=a/b/7/<sig>" the path is "a/b/7" and the id read below is 7.
        String path = auth.substring(6, sig);
        // The signed text is the path URL-encoded as UTF-8, then Base64-encoded and made URL-safe
        // ('+' to '-', '/' to '_'), with trailing '=' removed.
        String signed = Base64.getEncoder().encodeToString(URLEncoder.encode(path, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8))
            .replace('+', '-').replace('/', '_').replaceAll("=+$", "");
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(APP_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // The HMAC-SHA1 of that text under APP_KEY, as lowercase hex, must equal the part
            // after the last slash exactly, so an uppercase signature fails; a non-numeric id
            // gives null through the catch.
            return toHex(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))).equals(auth.substring(sig + 1)) ? Integer.valueOf(auth.substring(id + 1, sig)) : null;
        } catch (NumberFormatException | java.security.GeneralSecurityException e) { return null; }
    }
    private static String digest(String alg, String text) {
        try {
            // Lowercase hex of the digest; a checked exception from the JDK becomes
            // IllegalStateException, and so an HTTP 500.
            return toHex(MessageDigest.getInstance(alg).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
    private long now() { return System.currentTimeMillis(); }
    /**
     * Accepts exactly 11 digits beginning with 1; a leading "+" or any space fails with code 2.
     */
    private static void checkPhone(String phone) { if (!phone.matches("1\\d{10}")) throw new Fail(2, "请输入正确的手机号"); }
    private Store.User byPhone(String phone) {
        // An empty phone gives null at once; otherwise the first user in the map with exactly that
        // phone is taken.
        return phone.isEmpty() ? null : store.users.values().stream().filter(u -> phone.equals(u.phone)).findFirst().orElse(null);
    }

    /** Checks and consumes the SMS code sent to phone for this purpose. */
    private void useCode(String phone, int type, String code) {
        // Only the code the user typed is trimmed; the stored code is compared as it is.
        Sms c = sms.get(phone + "/" + type);
        // A missing or expired entry fails with 5 before any comparison.
        if (c == null || c.expires < now()) throw new Fail(5, "验证码已失效，请重新获取");
        // A wrong code fails with 5 but stays stored, so the user can retry until it expires.
        if (!c.code.equals(code.trim())) throw new Fail(5, "验证码错误");
        // The code is removed only after a match, so each code works once.
        sms.remove(phone + "/" + type);
    }

    private JsonObject storage(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("book_num", u.book_num);
        o.addProperty("sheet_num", u.sheet_num);
        // used_num is the count Store reports for this user, the same count pushDiary compares
        // with sheet_num.
        o.addProperty("used_num", store.usedNum(u.user_id));
        o.addProperty("expire_time", Store.fmt(u.expire));
        return o;
    }
    private JsonObject profile(Store.User u) {
        JsonObject o = new JsonObject();
        // The key is spelled "avtar" both on the wire and in the store.
        o.addProperty("user_id", u.user_id); o.addProperty("nickname", u.nickname); o.addProperty("avtar", u.avtar);
        o.addProperty("sex", u.sex); o.addProperty("sign", u.sign); o.addProperty("bind_phone", u.phone);
        o.add("diary_storage", storage(u));
        return o;
    }

    /** A new account with the free quota: 1 book, 100 sheets, one year. */
    private Store.User newUser(String channel) {
        Store.User u = new Store.User();
        // Ids come from store.nextUserId, which goes up by one for each account; callers hold the
        // store lock, as every handler does.
        u.user_id = store.nextUserId++; u.created = now(); u.channel = channel;
        // expire is twelve months after creation, by Store.plusMonths.
        u.book_num = 1; u.sheet_num = 100; u.expire = Store.plusMonths(u.created, 12);
        store.users.put(u.user_id, u);
        // Adds a rights-log entry credited to store.freeSource.
        store.addRights(u, store.freeSource);
        return u;
    }

    /** LoginResultBean for u with a fresh loginToken (several sessions may live at once). */
    private JsonObject login(Store.User u, String msg) {
        // A fresh 32-character token is added beside any earlier ones, which stay valid.
        String token = hex(16);
        store.sessions.put(token, u.user_id);
        JsonObject res = profile(u);
        res.addProperty("loginSign", "");
        // logins goes up on each login, so firstLogin is true only the first time.
        res.addProperty("firstLogin", u.logins++ == 0);
        res.addProperty("loginToken", token);
        JsonObject o = ok(msg);
        o.add("result", res);
        return o;
    }

    private JsonObject json(Store.Rec x) {
        JsonObject o = GSON.toJsonTree(x).getAsJsonObject();
        // deleted and stamp are dropped from the answer; the app sees push_time instead.
        o.remove("deleted"); o.remove("stamp");
        return o;
    }

    /**
     * pullDiary/pullBill. type 0: all live records, page p. type 1: records changed after
     * last_time, cursor-based (always the first rn changes; p is not applied because the app moves
     * last_time to sync_time between pages). sync_time is the server time, or the last record's
     * stamp when more changes remain, so the next incremental pull continues there. delList: ids
     * deleted in (last_time, sync_time].
     */
    private JsonObject pull(Req r, Collection<? extends Store.Rec> all) {
        // p is read only for type 0; type 1 always starts at the first change after last_time.
        int type = qi(r, "type", 0), rn = rn(r), uid = r.user.user_id;
        long last = ql(r, "last_time", 0);
        List<Store.Rec> live = all.stream().filter(x -> x.user_id == uid && !x.deleted && (type == 0 || x.stamp > last))
                .sorted(Comparator.comparingLong(x -> x.stamp)).collect(Collectors.toList());
        List<Store.Rec> pg = page(live, type == 0 ? qi(r, "p", 0) * rn : 0, rn);
        // With type 1, 25 changes and rn 10, the page holds the 10 oldest and sync_time is the
        // 10th one's stamp, so a pull with last_time set to it gets the next 10. When rn or fewer
        // changes remain, or for type 0, sync_time is store.now(). live.size() > rn ensures pg
        // holds rn items, so get(rn - 1) exists.
        long sync = type != 0 && live.size() > rn ? pg.get(rn - 1).stamp : store.now();
        JsonObject o = ok();
        o.addProperty("sync_time", sync);
        JsonArray data = new JsonArray();
        pg.forEach(x -> data.add(json(x)));
        o.add("dataList", data);
        // Deletions are also capped at sync, so those past the page's cut arrive with the next
        // page; type 0 with last_time 0 lists every deletion up to now.
        o.add("delList", arr(all.stream().filter(x -> x.user_id == uid && x.deleted && x.stamp > last && x.stamp <= sync)
                .map(Store.Rec::id).collect(Collectors.toList())));
        return o;
    }

    /** The user's record for a server id sent by the app (absent or a local id → null). */
    private static <T extends Store.Rec> T own(Map<String, T> m, String id, Store.User u, String localPrefix) {
        // An empty id, or one with the app's local prefix, stands for a record not yet on the
        // server.
        T x = id.isEmpty() || id.startsWith(localPrefix) ? null : m.get(id);
        // A record of another user is treated as absent, so pushing its id creates a new record
        // rather than changing theirs.
        return x != null && x.user_id == u.user_id ? x : null;
    }

    private int logoffStatus(Store.User u) {
        // The status comes from the time since applying. With a review span of 1 h and a cooling
        // span of 2 h, 30 minutes after applying gives 1, 90 minutes gives 2 and three hours gives
        // 3; both spans are counted from the apply time.
        if (u.logoffStatus == 0) return 0;
        long t = now() - u.logoffTime;
        return t < store.logoffReviewMs ? 1 : t < store.logoffCoolingMs ? 2 : 3;
    }

    private List<Store.Notice> notices(Store.User u) {
        // A notice targets "all" or one user id as text, so an anonymous caller gets only the
        // "all" ones; the list is newest first.
        return store.notices.stream().filter(n -> "all".equals(n.to_target) || (u != null && n.to_target.equals(String.valueOf(u.user_id))))
                .sorted(Comparator.comparingLong((Store.Notice n) -> n.time).reversed()).collect(Collectors.toList());
    }

    private String prepay(Store.Order o) {
        // rmb is in hundredths: 1990 gives "19.90" and 5 gives "0.05".
        String ts = String.valueOf(now() / 1000), yuan = String.format("%d.%02d", o.rmb / 100, o.rmb % 100);
        if (o.pay_type == 0) {   // WeChat app-pay parameters, signed MD5 over the sorted params with the server key
            // TreeMap keeps the keys in alphabetical order, so plain reads
            // "appid=...&code=...&noncestr=..." in that order.
            TreeMap<String, String> m = new TreeMap<>();
            m.put("appid", store.payAppId); m.put("partnerid", "1000000000"); m.put("prepayid", "wx" + hex(14));
            m.put("package", "Sign=WXPay"); m.put("noncestr", hex(16)); m.put("timestamp", ts); m.put("code", o.orderCode);
            String plain = m.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
            // sign is the uppercase MD5 of plain + "&key=" + payKey; it is put in after plain is
            // built, so it never signs itself.
            m.put("sign", digest("MD5", plain + "&key=" + store.payKey).toUpperCase());
            return GSON.toJson(m);
        }
        JsonObject biz = new JsonObject();   // Alipay app-pay order string
        biz.addProperty("out_trade_no", o.orderCode); biz.addProperty("total_amount", yuan);
        biz.addProperty("subject", "云存储扩容"); biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        String plain = "app_id=2021000000000000&biz_content=" + GSON.toJson(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + Store.fmt(now()) + "&version=1.0";
        StringBuilder sb = new StringBuilder();
        for (String kv : plain.split("&")) {
            int i = kv.indexOf('=');
            // Each value is URL-encoded as UTF-8 in the returned string, while the key and '=' are
            // copied as they are.
            sb.append(sb.length() == 0 ? "" : "&").append(kv, 0, i + 1).append(URLEncoder.encode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        // The sign is the SHA-256 hex of the unencoded string followed by payKey.
        return sb + "&sign=" + digest("SHA-256", plain + store.payKey);
    }

    // ---------------------------------------------------------------- endpoints

    private void on(String method, String path, boolean needUser, Handler h) { routes.put(method + " " + P + path, new Route(needUser, h)); }

    private void registerRoutes() {
        on("POST", "getMsgCode", false, r -> {
            String phone = s(r.b, "phone");
            int type = i(r.b, "msgCodeType", 0);
            checkPhone(phone);
            Store.User owner = byPhone(phone);
            // 5001 is open to any phone. 5002 is refused for a phone bound to another account (for
            // an anonymous caller, for any bound phone). 5003 and 5004 need a registered phone.
            // These are the types that login, bindPhone, forgottenPassword and userLogOffApply
            // consume.
            switch (type) {
                case 5001 -> { }
                case 5002 -> { if (owner != null && owner != r.user) throw new Fail(9, "该手机号已绑定其他账号"); }
                case 5003, 5004 -> { if (owner == null) throw new Fail(6, "该手机号未注册"); }
                default -> throw new Fail(2, "验证码类型错误");
            }
            // Six digits, zero-padded, so 42 gives "000042".
            String code = String.format("%06d", rnd.nextInt(1_000_000));
            // Replaces any earlier code for this phone and type, and the five minutes start again.
            sms.put(phone + "/" + type, new Sms(code, now() + SMS_VALID_MS));
            lastSms.put(phone, code);
            System.out.println("SMS to " + phone + ": " + code);
            return ok("验证码已发送");
        });
        on("POST", "login", false, r -> {
            String phone = s(r.b, "account");
            int type = i(r.b, "loginType", 0);
            checkPhone(phone);
            Store.User u = byPhone(phone);
            // Password login: an account with no password set (empty pwHash) always fails with 7;
            // otherwise the stored hash must equal the SHA-256 of salt + password.
            if (type == 1) {
                if (u == null) throw new Fail(6, "账号不存在，请使用验证码登录");
                if (u.pwHash.isEmpty() || !u.pwHash.equals(digest("SHA-256", u.pwSalt + s(r.b, "password")))) throw new Fail(7, "密码错误");
            } else if (type == 2) {
                // The code is consumed before the account check, so an unregistered phone's code
                // is also spent and exchanged for a registration token.
                useCode(phone, 5001, s(r.b, "msgCode"));
                if (u == null) {   // phone not registered: a one-time token for registerUser, in result.sign
                    Store.RegToken t = new Store.RegToken();
                    t.phone = phone; t.expires = now() + REG_TOKEN_VALID_MS;
                    String sign = hex(16);
                    // Expired tokens and any earlier token for this phone are dropped, so only the
                    // newest sign works for a phone.
                    store.regTokens.values().removeIf(x -> x.expires < now() || x.phone.equals(phone));
                    store.regTokens.put(sign, t);
                    // Returned rather than thrown as Fail, so that result can carry the sign
                    // beside return_code 8888.
                    JsonObject o = fail(8888, "手机号未注册，请完善资料"), res = new JsonObject();
                    res.addProperty("sign", sign);
                    res.addProperty("bind_phone", phone);
                    o.add("result", res);
                    return o;
                }
            } else throw new Fail(2, "不支持的登录方式");
            return login(u, "登录成功");
        });
        on("POST", "tplogin", false, r -> {
            int type = i(r.b, "loginType", 0);
            String code = s(r.b, "loginCode"), openId = s(r.b, "openId");
            // Type 2 is matched against the wechat field and type 4 against the qq field.
            if (type != 2 && type != 4) throw new Fail(2, "不支持的登录方式");
            String key = type == 2 ? code : openId;   // no WeChat/QQ service here: the code / openid is the identity
            // Type 4 also needs loginCode, though only openId identifies the user.
            if (key.isEmpty() || (type == 4 && code.isEmpty())) throw new Fail(2, "授权信息缺失");
            Store.User u = store.users.values().stream().filter(x -> key.equals(type == 2 ? x.wechat : x.qq)).findFirst().orElse(null);
            // A new identity gets an account at once (no 8888 here: LoginViewModel.thirdPartLogin treats any
            // answer as a login and LoginActivity sends an empty bind_phone to BindingPhoneActivity).
            if (u == null) {
                u = newUser(s(r.b, "channelId"));
                // The identity is stored on the new account, so the next tplogin finds it.
                if (type == 2) u.wechat = key; else u.qq = key;
                u.nickname = (type == 2 ? "微信用户" : "QQ用户") + u.user_id;
            }
            return login(u, "登录成功");
        });
        on("POST", "registerUser", false, r -> {
            String phone = s(r.b, "account"), nickname = s(r.b, "nickname").trim();
            Store.RegToken t = store.regTokens.get(s(r.b, "token"));
            // The token must exist, must not have expired, and must have been issued for this same
            // phone.
            if (t == null || t.expires < now() || !t.phone.equals(phone)) throw new Fail(5, "注册凭证无效，请重新获取验证码");
            if (nickname.isEmpty()) throw new Fail(2, "请填写昵称");
            // The token is consumed only after the nickname passes, so a missing nickname can be
            // retried with the same token, while a later Fail 9 still spends it.
            store.regTokens.remove(s(r.b, "token"));
            if (byPhone(phone) != null) throw new Fail(9, "该手机号已注册");
            Store.User u = newUser(s(r.b, "channelId"));
            u.phone = phone; u.nickname = nickname; u.avtar = s(r.b, "avtar"); u.sex = i(r.b, "sex", 0);
            return login(u, "注册成功");
        });
        on("POST", "forgottenPassword", false, r -> {
            String phone = s(r.b, "account"), pw = s(r.b, "password");
            Store.User u = byPhone(phone);
            if (u == null) throw new Fail(6, "该手机号未注册");
            // The checks run in this order, so an unknown phone or a short password leaves the SMS
            // code unused.
            if (pw.length() < 6) throw new Fail(2, "密码长度不足6位");
            useCode(phone, 5003, s(r.b, "message"));
            // Each reset makes a new random salt.
            u.pwSalt = hex(8); u.pwHash = digest("SHA-256", u.pwSalt + pw);
            return ok("密码已重置");
        });
        on("POST", "bindPhone", true, r -> {
            String phone = s(r.b, "phone");
            checkPhone(phone);
            Store.User owner = byPhone(phone);
            // A phone already on this account passes, so binding it again needs only a fresh code.
            if (owner != null && owner != r.user) throw new Fail(9, "该手机号已绑定其他账号");
            useCode(phone, 5002, s(r.b, "msgCode"));
            // Replaces any phone bound before.
            r.user.phone = phone;
            return ok("绑定成功");
        });
        routes.put("GET " + P + "userInfo/", new Route(true, r -> {
            // Compares text, so "042" does not match user 42; any other id fails with 6, even one
            // that exists.
            if (!r.tail.equals(String.valueOf(r.user.user_id))) throw new Fail(6, "用户不存在");
            JsonObject o = ok();
            // The profile fields are copied flat beside return_code, with no result wrapper.
            profile(r.user).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            return o;
        }));
        on("PUT", "editUser", true, r -> {
            Store.User u = r.user;
            // An empty avatar or a blank nickname keeps the old value, whereas sex and sign change
            // whenever their key is present, so "sign":"" clears the sign.
            if (!s(r.b, "avtar").isEmpty()) u.avtar = s(r.b, "avtar");
            if (!s(r.b, "nickname").trim().isEmpty()) u.nickname = s(r.b, "nickname").trim();
            if (r.b.has("sex")) u.sex = i(r.b, "sex", u.sex);
            if (r.b.has("sign")) u.sign = s(r.b, "sign");
            return ok("修改成功");
        });

        // --- diaries and bills
        on("GET", "pullDiary", true, r -> pull(r, store.diaries.values()));
        // pullDiary above and this route differ only in the record map they pass to pull.
        on("GET", "pullBill", true, r -> pull(r, store.bills.values()));
        on("POST", "pushDiary", true, r -> {
            Store.User u = r.user;
            String id = s(r.b, "sd_id");
            Store.Diary d = own(store.diaries, id, u, "QYDiaryId_");
            JsonObject o = ok();
            // A delete has no quota or expiry check; an unknown id, a local id or another user's
            // id still answers success, echoing only sd_id.
            if (i(r.b, "type", 0) == 1) {   // delete: idempotent, the next pull lists it in delList
                if (id.isEmpty()) throw new Fail(2, "缺少sd_id");
                // A diary already deleted keeps its stamp, so repeating the delete changes
                // nothing.
                if (d != null && !d.deleted) { d.deleted = true; d.stamp = store.tick(); d.push_time = Store.fmt(d.stamp); }
                JsonObject info = d != null ? json(d) : new JsonObject();
                info.addProperty("sd_id", id);
                o.add("diaryInfo", info);
                return o;
            }
            // Once storage has expired no diary can be created or edited, though deletes still
            // pass.
            if (u.expire < now()) throw new Fail(12, "云存储时长已到期");
            if (d == null || d.deleted) {   // new on the server (a deleted one comes back under a new id)
                // The quota applies only to new records: with sheet_num 100 and 100 in use, the
                // push fails with 5.
                if (store.usedNum(u.user_id) >= u.sheet_num) throw new Fail(5, "云存储空间已满");
                d = new Store.Diary();
                // The server id from store.newId replaces the app's local id, and the app learns
                // it from diaryInfo.
                d.sd_id = store.newId(); d.user_id = u.user_id;
                store.diaries.put(d.sd_id, d);
            }
            // Every field is overwritten, so a field left out of the body becomes "" or 0.
            d.content = s(r.b, "content"); d.feel = i(r.b, "feel", 0); d.feelcolor = s(r.b, "feelcolor");
            d.feelmood = i(r.b, "feelmood", 0); d.address = s(r.b, "address"); d.weather = i(r.b, "weather", 0);
            d.audio = s(r.b, "audio");
            List<String> imgs = new ArrayList<>();
            // An imgs value that is not an array gives an empty list.
            if (r.b.has("imgs") && r.b.get("imgs").isJsonArray()) r.b.getAsJsonArray("imgs").forEach(e -> imgs.add(e.getAsString()));
            d.imgs = imgs;
            // The app's create_time is kept when it sends one; otherwise the server time is used.
            d.create_time = s(r.b, "create_time").isEmpty() ? Store.fmt(now()) : s(r.b, "create_time");
            d.md5 = digest("MD5", d.content);
            // tick gives the stamp that incremental pulls compare with last_time.
            d.stamp = store.tick(); d.push_time = Store.fmt(d.stamp);
            o.add("diaryInfo", json(d));
            return o;
        });
        on("POST", "pushBill", true, r -> {
            Store.User u = r.user;
            String id = s(r.b, "b_id");
            Store.Bill b = own(store.bills, id, u, "BillId_");
            JsonObject o = ok();
            // Deletion works as it does for diaries, keyed by b_id.
            if (i(r.b, "type", 0) == 1) {
                if (id.isEmpty()) throw new Fail(2, "缺少b_id");
                if (b != null && !b.deleted) { b.deleted = true; b.stamp = store.tick(); b.push_time = Store.fmt(b.stamp); }
                JsonObject info = b != null ? json(b) : new JsonObject();
                info.addProperty("b_id", id);
                o.add("billInfo", info);
                return o;
            }
            String time = s(r.b, "bill_time");
            // bill_time must parse with Store.DT, else the answer is code 2; bills have no quota
            // or expiry check.
            try { Store.DT.parse(time); } catch (RuntimeException e) { throw new Fail(2, "账单时间格式错误"); }
            if (b == null || b.deleted) {
                b = new Store.Bill();
                // create_time is set only when the bill is created and kept on later edits.
                b.b_id = store.newId(); b.user_id = u.user_id; b.create_time = Store.fmt(now());
                store.bills.put(b.b_id, b);
            }
            b.remark = s(r.b, "remark"); b.pay_type = i(r.b, "pay_type", 0); b.bill_type = i(r.b, "bill_type", 0);
            // amount is read as a whole number, so a fractional JSON number is truncated.
            b.amount = l(r.b, "amount", 0); b.bill_time = time;
            b.stamp = store.tick(); b.push_time = Store.fmt(b.stamp);
            o.add("billInfo", json(b));
            return o;
        });
        on("GET", "getBillTypeList", false, r -> {
            return ok("result", arr(store.billTypes));
        });

        // --- files
        on("POST", "uploadInit", false, r -> {
            // files must be an array; each entry gets its own upload name.
            if (!r.b.has("files") || !r.b.get("files").isJsonArray()) throw new Fail(2, "参数错误: files");
            JsonArray out = new JsonArray();
            String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(java.time.ZoneOffset.UTC));
            for (JsonElement e : r.b.getAsJsonArray("files")) {
                JsonObject in = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(), f = new JsonObject(), h = new JsonObject();
                // A leading dot is dropped, and a suffix that is not 1 to 10 letters or digits
                // becomes "bin": ".JPG" gives "<32 hex>.JPG" and "tar.gz" gives "<32 hex>.bin".
                String suffix = s(in, "file_suffix").replaceFirst("^\\.", "");
                if (!suffix.matches("[A-Za-z0-9]{1,10}")) suffix = "bin";
                String name = hex(16) + "." + suffix;
                // Recording the name is what lets upload() accept a PUT to it.
                store.uploads.put(name, now());
                h.addProperty("Content-Type", mime(name));
                // This Authorization value is random, and upload() does not read it.
                h.addProperty("Authorization", "UPLOAD " + hex(16));
                h.addProperty("Date", date);
                f.addProperty("file_url", s(in, "file_url"));
                f.addProperty("upload_name", name);
                f.addProperty("file_suffix", s(in, "file_suffix"));
                f.add("headers", h);
                out.add(f);
            }
            JsonObject o = ok();
            // api_url is where the app PUTs each upload_name; api_domain is the prefix it reads
            // the file back from.
            o.addProperty("api_url", baseUrl() + "upload/");
            o.addProperty("api_domain", baseUrl() + "files/");
            o.addProperty("api_type", 0);
            o.add("files", out);
            return o;
        });
        on("GET", "apkUpdate", false, r -> {
            JsonObject o = ok();
            Store.AppUpdate up = store.appUpdate;
            String ch = r.q.getOrDefault("channel", "");
            // An update is offered only when its versionCode is above the client's and its channel
            // is empty (any channel) or equal to the client's: a configured 12 against a client at
            // 11 gives result, against 12 none.
            if (up != null && up.versionCode > qi(r, "versionCode", 0) && (up.channel.isEmpty() || up.channel.equals(ch)))
                o.add("result", GSON.toJsonTree(up));
            o.addProperty("pushTitle", "");
            o.addProperty("pushContent", "");
            return o;
        });

        // --- storage upgrade
        on("GET", "storageUpgradeConfig", false, r -> {
            return ok("result", GSON.toJsonTree(store.upgradeConfig));
        });
        on("POST", "storageOrder", true, r -> {
            int pay = i(r.b, "pay_type", -1);
            // pay_type 0 gets the WeChat-style prepay JSON, 1 the Alipay-style order string, and
            // anything else code 2.
            if (pay != 0 && pay != 1) throw new Fail(2, "不支持的支付方式");
            Store.Order ord = new Store.Order();
            // The order code is the digits of the formatted current time followed by six random
            // digits.
            ord.orderCode = Store.fmt(now()).replaceAll("\\D", "") + String.format("%06d", rnd.nextInt(1_000_000));
            ord.user_id = r.user.user_id; ord.pay_type = pay; ord.channel_id = s(r.b, "channel_id");
            // The price is copied from upgradeConfig when the order is made; nothing in this class
            // marks an order paid.
            ord.rmb = store.upgradeConfig.rmb; ord.created = now();
            store.orders.put(ord.orderCode, ord);
            JsonObject res = new JsonObject();
            res.addProperty("orderCode", ord.orderCode);
            res.addProperty("prepayJson", prepay(ord));
            return ok("result", res);
        });
        on("POST", "storageOrder/completeCheck", true, r -> {
            Store.Order ord = store.orders.get(s(r.b, "order_code"));
            // Another user's order looks the same as a missing one.
            if (ord == null || ord.user_id != r.user.user_id) throw new Fail(11, "订单不存在");
            // Both paid and credited must be set before the increase is reported.
            if (!ord.paid || !ord.credited) throw new Fail(10, "订单未支付");
            JsonObject res = new JsonObject();
            res.addProperty("storage_time_increase", ord.storage_time_increase);
            res.addProperty("overdue_time", ord.overdue_time);
            return ok("result", res);
        });
        on("GET", "getUserRightsLogList", true, r -> {
            List<Store.RightsLog> mine = store.rightsLog.stream().filter(x -> x.user_id == r.user.user_id).collect(Collectors.toList());
            // Reversed so that the last entries in the list come first.
            java.util.Collections.reverse(mine);
            JsonArray a = new JsonArray();
            // user_id is stripped from each entry.
            page(mine, qi(r, "p", 0) * rn(r), rn(r)).forEach(x -> { JsonObject j = GSON.toJsonTree(x).getAsJsonObject(); j.remove("user_id"); a.add(j); });
            return ok("result", a);
        });
        on("GET", "vedioVerticalFenvezo/callBack", false, r -> {   // the ad network never confirms a view here
            JsonObject o = ok();
            // The user comes from the user_id query parameter, not from a session.
            Store.User u = store.users.get(qi(r, "user_id", 0));
            o.addProperty("isValid", store.rewardDays > 0 && u != null);
            if (store.rewardDays > 0 && u != null) {
                // Extends from the current expiry, even a past one: rewardDays 3 adds 259200000
                // ms.
                u.expire += store.rewardDays * 86_400_000L;
                store.addRights(u, "观看视频");
                // Saved here, and again by exchange after the handler returns.
                store.save();
                // first carries the number of days as text.
                o.add("rewardResult", GSON.toJsonTree(java.util.Map.of("first", "" + store.rewardDays, "second", "")));
            }
            return o;
        });

        // --- own centre: notices, help, adverts, feedback
        on("GET", "getNoticeMsgList", false, r -> {
            long cur = ql(r, "cur_time", 0);
            int rn = rn(r);
            List<Store.Notice> all = notices(r.user);
            // With cur_time above 0, paging follows the time cursor and returns the first rn
            // notices strictly older than cur; otherwise p and rn give an offset.
            List<Store.Notice> pg = cur > 0 ? page(all.stream().filter(n -> n.time < cur).collect(Collectors.toList()), 0, rn)
                    : page(all, qi(r, "p", 0) * rn, rn);
            // Only a logged-in user's first page, asked for without a cursor, marks the notices
            // read.
            if (r.user != null && cur == 0 && qi(r, "p", 0) == 0) r.user.noticeReadTime = now();
            // return_msg carries the next cursor. With notices at times 300, 200 and 100 and rn 2,
            // the first page holds 300 and 200 and says "200"; asking with cur_time 200 gives 100
            // and "100"; an empty page echoes cur.
            JsonObject o = ok(String.valueOf(pg.isEmpty() ? cur : pg.get(pg.size() - 1).time));   // next cur_time
            JsonArray a = new JsonArray();
            pg.forEach(n -> { JsonObject j = GSON.toJsonTree(n).getAsJsonObject(); j.remove("time"); a.add(j); });
            o.add("result", a);
            return o;
        });
        on("POST", "getModuleRedDot", false, r -> {
            List<Store.Notice> all = notices(r.user);
            // For an anonymous caller read is 0, so any notice turns the dot on.
            long newest = all.isEmpty() ? 0 : all.get(0).time, read = r.user == null ? 0 : r.user.noticeReadTime;
            JsonObject msg = new JsonObject(), comment = new JsonObject(), res = new JsonObject();
            msg.addProperty("refreshTime", newest > 0 ? Store.fmt(newest) : "");
            msg.addProperty("readTime", read > 0 ? Store.fmt(read) : "");
            // The dot shows when the newest notice is later than the last read time; the COMMENT
            // module below is always off.
            msg.addProperty("showRedDot", newest > read ? 1 : 0);
            comment.addProperty("refreshTime", ""); comment.addProperty("readTime", ""); comment.addProperty("showRedDot", 0);
            res.add("MSG", msg); res.add("COMMENT", comment);
            return ok("result", res);
        });
        on("GET", "questions/list", false, r -> {
            // Only questions with is_show 1, ordered by sort.
            List<Store.Question> all = store.questions.stream().filter(q -> q.is_show == 1)
                    .sorted(Comparator.comparingInt(q -> q.sort)).collect(Collectors.toList());
            // img_flag is written into the stored questions themselves, so it is saved with the
            // store.
            all.forEach(q -> q.img_flag = q.questionsImgs.isEmpty() ? 0 : 1);
            JsonObject o = ok();
            // count is the number of visible questions, not the page size.
            o.addProperty("count", all.size());
            o.add("questions", arr(page(all, qi(r, "p", 0) * rn(r), rn(r))));
            return o;
        });
        on("POST", "getAdvertByRegion", false, r -> {
            String region = s(r.b, "region_code");
            // An empty region_code returns every advert.
            return ok("result", arr(store.adverts.stream().filter(a -> region.isEmpty() || region.equals(a.region_code)).collect(Collectors.toList())));
        });
        on("POST", "feedback", false, r -> {
            if (s(r.b, "content").trim().isEmpty()) throw new Fail(2, "请输入反馈内容");
            Store.Feedback f = new Store.Feedback();
            // Feedback without a user is stored under user_id 0.
            f.user_id = r.user == null ? 0 : r.user.user_id; f.content = s(r.b, "content");
            f.img_urls = s(r.b, "img_urls"); f.contact = s(r.b, "contact"); f.create_time = Store.fmt(now());
            store.feedback.add(f);
            return ok("感谢您的反馈");
        });
        on("POST", "share", false, r -> {
            Store.Share sh = new Store.Share();
            // user_id comes from the body, not from the session.
            sh.user_id = i(r.b, "user_id", 0); sh.type = i(r.b, "type", 0); sh.obj_id = s(r.b, "obj_id"); sh.create_time = Store.fmt(now());
            store.shares.add(sh);
            return ok();
        });
        on("GET", "diaryImgResourceList", false, r -> {
            JsonObject o = ok();
            o.add("imgs", arr(page(store.imgResources, qi(r, "p", 0) * rn(r), rn(r))));
            // count is the full list size, not the page size.
            o.addProperty("count", store.imgResources.size());
            return o;
        });
        on("GET", "diary/before", false, r -> {   // no geocoding/weather service here: the nearest place in store.places
            Store.Place near = nearestPlace(qd(r, "lat"), qd(r, "lng"));
            JsonObject o = ok();
            // With no place in range, address is empty and weather 0; default_content is the same
            // for every call.
            o.addProperty("address", near == null ? "" : near.name);
            o.addProperty("weather", near == null ? 0 : near.weather);
            o.addProperty("default_content", store.diaryHint);
            return o;
        });
        on("GET", "getBannerType", false, r -> {
            JsonObject o = ok();
            o.addProperty("remainWatchVideo", store.remainWatchVideo);
            o.addProperty("result", store.bannerResult);
            return o;
        });
        on("GET", "getBaseParam", false, r -> {
            return ok("result", GSON.toJsonTree(store.baseParam));
        });

        // --- closing the account: apply (status 1) -> 2 after logoffReviewMs -> 3 after logoffCoolingMs -> confirm
        on("GET", "user/userLogOffInfo", true, r -> {
            JsonObject o = ok();
            o.addProperty("user_id", r.user.user_id);
            // Worked out from the apply time on each call, so the status moves on with no stored
            // change.
            o.addProperty("status", logoffStatus(r.user));
            return o;
        });
        on("POST", "user/userLogOffApply", true, r -> {
            Store.User u = r.user;
            if (u.logoffStatus != 0) throw new Fail(4, "已提交注销申请");
            // Applying needs a bound phone, because the 5004 code is checked against it.
            if (u.phone.isEmpty()) throw new Fail(2, "请先绑定手机号");
            useCode(u.phone, 5004, s(r.b, "msgCode"));
            u.logoffStatus = 1; u.logoffTime = now(); u.logoffReasonStr = s(r.b, "reasons_str");
            u.logoffReasons = new ArrayList<>();
            // The reasons list is replaced; a reasons value that is not an array leaves it empty.
            if (r.b.has("reasons") && r.b.get("reasons").isJsonArray()) r.b.getAsJsonArray("reasons").forEach(e -> u.logoffReasons.add(e.getAsString()));
            return ok("注销申请已提交");
        });
        on("POST", "user/userLogOffCancel", true, r -> {
            if (r.user.logoffStatus == 0) throw new Fail(15, "未申请注销");
            // Cancelling clears the status and the time, but the stored reasons remain.
            r.user.logoffStatus = 0; r.user.logoffTime = 0;
            return ok("已撤销注销申请");
        });
        on("POST", "user/userLogOffConfirm", true, r -> {
            int st = logoffStatus(r.user), uid = r.user.user_id;
            if (st == 0) throw new Fail(15, "未申请注销");
            // Confirming works only at status 3, once the cooling span has passed.
            if (st < 3) throw new Fail(15, "注销冷静期未结束");
            // Removes the account, its sessions, diaries, bills and rights log; orders, feedback
            // and shares keep the user id. The caller's own token then resolves to no user, so its
            // next request gets 401.
            store.users.remove(uid);
            store.sessions.values().removeIf(x -> x == uid);
            store.diaries.values().removeIf(x -> x.user_id == uid);
            store.bills.values().removeIf(x -> x.user_id == uid);
            store.rightsLog.removeIf(x -> x.user_id == uid);
            return ok("账号已注销");
        });
    }
}
