/*
 * Stand-in for the app's remote backend: the data its database would keep (accounts, sessions,
 * diaries, bills, bill types, storage rights, orders, notices, questions, adverts, feedback, config).
 * Kept in memory and saved as one JSON file (store.json in the data folder) after each change,
 * loaded at start. Only what an operator would create is seeded here (bill types, questions, a
 * welcome notice, an advert, the upgrade price, base params); places (name, lat, lng, weather: what
 * diary/before answers for a position, no geocoding or weather service being here) are none until
 * an operator adds them to store.json while the server is stopped. Tests reach it through
 * StandInServer.store(); markPaid() and rewardDays are the things only a test can do (no payment service or ad network here).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    public static final class User {
        public int user_id; public String phone = "", nickname = "", avtar = "", sign = "", channel = "";
        public String pwSalt = "", pwHash = "";           // salted SHA-256, empty = no password set
        public String wechat = "", qq = "";               // third-party identities
        public int sex, book_num, sheet_num, logins, paidOrders;
        public long expire, created, noticeReadTime;       // ms
        public int logoffStatus; public long logoffTime;    // 0 none, else applied at logoffTime
        public List<String> logoffReasons = new ArrayList<>(); public String logoffReasonStr = "";
    }
    /** A synced record: its owner, a deleted mark (kept so pulls can list it in delList) and its change stamp. */
    public abstract static class Rec {
        public int user_id; public boolean deleted; public long stamp;   // stamp: change time (ms, unique, ascending)
        abstract String id();
    }
    public static final class Diary extends Rec {
        public String sd_id, create_time = "", feelcolor = "", content = "", address = "", audio = "", md5 = "", push_time = "";
        public int feel, feelmood, weather;
        public List<String> imgs = new ArrayList<>();
        String id() { return sd_id; }
    }
    public static final class Bill extends Rec {
        public String b_id, remark = "", bill_time = "", create_time = "", push_time = "";
        public int pay_type, bill_type; public long amount;
        String id() { return b_id; }
    }
    public static final class BillType { public int id, if_show = 1, sort; public String type_name, icon_url = "", create_time, back_color; }
    public static final class RightsLog { public int user_id; public String updExpireTime, source, create_time; }
    public static final class Notice {
        public int id, msg_type = 1, clickType; public long time;
        public String send_user = "", source_id = "", to_target = "all", icon = "", name = "", content = "", img = "", clickUrl = "", create_time = "", modify_time = "";
    }
    public static final class QuestionImg { public int id, question_id, sort; public String img = "", create_time = "", update_time = ""; }
    public static final class Question {
        public int id, img_flag, is_show = 1, sort; public String question, answer, create_time = "", update_time = "";
        public List<QuestionImg> questionsImgs = new ArrayList<>();
    }
    public static final class Advert {
        public int id, advert_id, show_places_index, url_type;
        public String advert_logo = "", advert_name = "", advert_profile = "", title = "", advert_content = "", img_url = "",
                url = "", advert_tags = "", remark = "", region_code = "", show_code = "";
    }
    public static final class Feedback { public int user_id; public String content, img_urls, contact, create_time; }
    public static final class Share { public int user_id, type; public String obj_id, create_time; }
    public static final class Order {
        public String orderCode, channel_id = "", overdue_time = ""; public int user_id, pay_type, rmb, storage_time_increase;
        public long created; public boolean paid, credited;
    }
    public static final class UpgradeConfig { public int rmb = 1800, first_increase = 36, each_increase = 12, sheet_num_increase = 60; }
    public static final class BaseParam { public int certificate; public String h5privacy = "", privacyContent = "", privacyTitle = ""; }
    public static final class AppUpdate { public String channel = "", title = "", content = "", versionName = "", fileUrl = ""; public boolean isForce; public int versionCode; public long fileSize; }
    public static final class ImgResource { public String img_url, name; }
    /** A place diary/before names for positions within 50 km of it: its name as address, its weather (the app's weather code). */
    public static final class Place { public String name = ""; public double lat, lng; public int weather; }
    public static final class RegToken { public String phone; public long expires; }

    public int nextUserId = 10001; public long nextId = 100001, clock;
    public Map<Integer, User> users = new LinkedHashMap<>();
    public Map<String, Integer> sessions = new LinkedHashMap<>();       // loginToken -> user_id
    public Map<String, RegToken> regTokens = new LinkedHashMap<>();     // one-time registration tokens
    public Map<String, Diary> diaries = new LinkedHashMap<>();
    public Map<String, Bill> bills = new LinkedHashMap<>();
    public Map<String, Order> orders = new LinkedHashMap<>();
    public Map<String, Long> uploads = new LinkedHashMap<>();          // upload names issued by uploadInit
    public List<BillType> billTypes = new ArrayList<>();
    public List<RightsLog> rightsLog = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    public List<Question> questions = new ArrayList<>();
    public List<Advert> adverts = new ArrayList<>();
    public List<Feedback> feedback = new ArrayList<>();
    public List<Share> shares = new ArrayList<>();
    public List<ImgResource> imgResources = new ArrayList<>();
    public List<Place> places = new ArrayList<>();                     // added by an operator (none seeded)
    public UpgradeConfig upgradeConfig = new UpgradeConfig();
    public BaseParam baseParam = new BaseParam();
    public AppUpdate appUpdate;                                         // null = no newer version offered
    public int remainWatchVideo = 3, bannerResult = 1;                 // banner type 1: the reward video banner
    public int rewardDays;                                              // days a watched video earns: 0, no ad network here confirms one (only a test sets it)
    public String diaryHint = "写下今天的心情吧~", payAppId = "wx00000000000000", payKey = "", freeSource = "注册赠送";
    public long logoffReviewMs = 86_400_000L, logoffCoolingMs = 7 * 86_400_000L; // close-account stages 1 -> 2 -> 3

    private transient File file;
    private transient String lastSaved = "";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter D = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    static String fmt(long ms) { return DT.format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault())); }
    static String day(long ms) { return D.format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault())); }
    static long plusMonths(long ms, int months) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).plusMonths(months).toInstant().toEpochMilli();
    }

    static Store load(File dataDir) throws IOException {
        File f = new File(dataDir, "store.json");
        Store s = f.exists() ? GSON.fromJson(Files.readString(f.toPath(), StandardCharsets.UTF_8), Store.class) : null;
        if (s == null) { s = new Store(); s.seed(); }
        s.file = f;
        s.save();
        return s;
    }

    /** Writes store.json when anything changed since the last write (temp file + rename). */
    public synchronized void save() {
        String json = GSON.toJson(this);
        if (json.equals(lastSaved)) return;
        try {
            File tmp = new File(file.getPath() + ".tmp");
            Files.writeString(tmp.toPath(), json, StandardCharsets.UTF_8);
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            lastSaved = json;
        } catch (IOException e) {
            throw new RuntimeException("cannot save " + file, e);
        }
    }

    /** A change stamp: server time in ms, strictly increasing. */
    synchronized long tick() { clock = Math.max(System.currentTimeMillis(), clock + 1); return clock; }
    synchronized long now() { return Math.max(System.currentTimeMillis(), clock); }
    synchronized String newId() { return String.valueOf(nextId++); }

    /** Live diaries of a user: what used_num counts. */
    synchronized int usedNum(int userId) {
        return (int) diaries.values().stream().filter(d -> d.user_id == userId && !d.deleted).count();
    }

    /**
     * TESTS ONLY (the stand-in for the payment service's notification): marks an order paid and
     * credits its upgrade once: one more book, sheet_num_increase more sheets, and the expiry moved
     * first_increase months (first paid order) or each_increase months on from max(now, expiry).
     * Returns false for an unknown order.
     */
    public synchronized boolean markPaid(String orderCode) {
        Order o = orders.get(orderCode);
        if (o == null) return false;
        o.paid = true;
        User u = users.get(o.user_id);
        if (!o.credited && u != null) {
            o.storage_time_increase = u.paidOrders == 0 ? upgradeConfig.first_increase : upgradeConfig.each_increase;
            u.paidOrders++;
            u.book_num += 1;
            u.sheet_num += upgradeConfig.sheet_num_increase;
            u.expire = plusMonths(Math.max(System.currentTimeMillis(), u.expire), o.storage_time_increase);
            o.overdue_time = day(u.expire);
            o.credited = true;
            addRights(u, "付费扩容");
        }
        save();
        return true;
    }

    synchronized void addRights(User u, String source) {
        RightsLog r = new RightsLog();
        r.user_id = u.user_id; r.updExpireTime = fmt(u.expire); r.source = source; r.create_time = fmt(System.currentTimeMillis());
        rightsLog.add(r);
    }

    private void seed() {
        long now = System.currentTimeMillis();
        String t = fmt(now);
        String[][] types = {{"餐饮", "#FF9F43"}, {"购物", "#FF6B81"}, {"交通", "#48DBFB"}, {"日用", "#1DD1A1"}, {"娱乐", "#A29BFE"}, {"其他", "#8395A7"}};
        for (int i = 0; i < types.length; i++) {
            BillType b = new BillType();
            b.id = i + 1; b.sort = i + 1; b.type_name = types[i][0]; b.back_color = types[i][1]; b.create_time = t;
            billTypes.add(b);
        }
        String[][] qs = {
                {"如何把日记同步到云端？", "登录后，新写的日记会自动上传到云端；换手机登录同一账号即可取回。"},
                {"云端存储空间用完了怎么办？", "可在个人中心的“升级”页面购买扩容，每本可多存若干篇日记并延长存储时长。"},
                {"如何注销账号？", "0"}};
        for (int i = 0; i < qs.length; i++) {
            Question q = new Question();
            q.id = i + 1; q.sort = i + 1; q.question = qs[i][0]; q.answer = qs[i][1]; q.create_time = t; q.update_time = t;
            questions.add(q);
        }
        Notice n = new Notice();
        n.id = 1; n.time = now; n.create_time = t; n.modify_time = t; n.send_user = "系统"; n.name = "系统通知";
        n.content = "欢迎使用！登录后日记和账单会自动同步到云端。";
        n.clickType = 1; // no link (type 0 opens clickUrl)
        notices.add(n);
        Advert a = new Advert();
        a.id = 1; a.advert_id = 1; a.url_type = 42; a.url = "https://example.com/"; a.title = "使用小贴士";
        a.advert_name = "使用小贴士"; a.advert_content = "了解更多记录技巧"; a.region_code = "2001"; a.show_code = "1";
        adverts.add(a);
        baseParam.h5privacy = "https://example.com/privacy";
        baseParam.privacyTitle = "隐私政策";
        baseParam.privacyContent = "我们只在提供日记与记账同步服务所必需的范围内收集和使用您的信息，未经您同意不会向第三方提供。";
        payKey = java.util.UUID.randomUUID().toString().replace("-", "");
        clock = now;
    }
}
