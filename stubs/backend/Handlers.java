package backend;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in server: the table of endpoints (path to handler) with the app's
 * rules, each answer computed from the store. Paths and parameters follow the app's API classes.
 */
abstract class Handlers extends Store {

    final Map<String, Handler> routes = new HashMap<>();
    /** SMS codes by phone number: there is no SMS gateway, so they are printed to the log. */
    final Map<String, String> smsCodes = new HashMap<>();
    final SecureRandom random = new SecureRandom();

    abstract void chatAccount(String user, String password);

    abstract String saveFile(String name, byte[] data);

    void on(Handler h, String... paths) {
        for (String p : paths) {
            routes.put(p, h);
        }
    }

    // ---- shared views and rules ----

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String randomText(int len, String chars) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < len; k++) {
            b.append(chars.charAt(random.nextInt(chars.length())));
        }
        return b.toString();
    }

    /** Sets the password; the chat account follows it with the password the app computes (encode twice). */
    void setPassword(Row u, String pwd) {
        u.set("login_pwd", pwd, "chat_login_pwd", md5(md5(pwd)));
        chatAccount(u.s("chat_name"), u.s("chat_login_pwd"));
    }

    Row newUser(String phone, String nick, String head) {
        Row u = insert("users", "user_id", new Row().set("login_name", phone, "nick_name", nick, "head_img",
                head.isEmpty() ? settings.get("default_head_img") : head, "sex", "0", "birthday", "", "height", "",
                "weight", "", "city_id", "", "city_name", "", "signature", "", "emergency_contact", "",
                "emergency_tel", "", "is_identity", "0", "open_id", "", "point", "0", "moving_target",
                settings.get("default_moving_target"), "disease_id_str", "", "role", "user",
                "recommend_code", randomText(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789")));
        u.set("chat_name", phone.isEmpty() ? "wx" + u.s("user_id") : phone);
        notice(u.s("user_id"), "0", null, settings.s("welcome_title"), settings.s("welcome_content"), "page/help/1");
        return u;
    }

    Row login(Row u) {
        return new Row().set("user_id", u.s("user_id"), "login_name", u.s("chat_name"), "nick_name", u.s("nick_name"),
                "head_img", url(u.s("head_img")), "is_identity", u.s("is_identity"), "chat_login_pwd", u.s("chat_login_pwd"));
    }

    void checkSmsCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            throw refuse("验证码错误");
        }
        smsCodes.remove(phone);
    }

    static void checkPhone(String phone) {
        if (!phone.matches("\\d{11,}")) {
            throw refuse("请输入正确的手机号码");
        }
    }

    /** A system notice; topic notices (type 3) carry the topic id as info_id, one per user and topic. */
    void notice(String userId, String type, String infoId, String title, String content, String infoUrl) {
        if (infoId != null) {
            delete("notices", "user_id", userId, "info_id", infoId);
        }
        Row n = new Row().set("user_id", userId, "type", type, "title", title, "content", content, "info_url",
                infoUrl, "type_img", settings.get("notice_img_" + type), "is_read", "0");
        if (infoId == null) {
            seq.merge("notices", 100000L, Math::max);
            insert("notices", "info_id", n);
        } else {
            insert("notices", null, n.set("info_id", infoId));
        }
    }

    Row brief(Row u) {
        return new Row().set("user_id", u.s("user_id"), "nick_name", u.s("nick_name"), "head_img", url(u.s("head_img")));
    }

    String nick(String userId) {
        Row u = user(userId);
        return u == null ? "" : u.s("nick_name");
    }

    boolean follows(String a, String b) {
        return exists("follows", "user_id", a, "puser_id", b);
    }

    boolean friends(String a, String b) {
        return exists("friends", "user_id", a, "puser_id", b);
    }

    static <T> List<T> newestFirst(List<T> l) {
        Collections.reverse(l);
        return l;
    }

    // ---- health figures ----

    /** The user's motion rows from that day on (yyyy-MM-dd; "" = all). */
    List<Row> motion(String userId, String from) {
        List<Row> l = where("motion", r -> r.s("user_id").equals(userId) && r.s("date").compareTo(from) >= 0);
        l.sort(Comparator.comparing(r -> r.s("date")));
        return l;
    }

    long sum(List<Row> rows, String k) {
        long t = 0;
        for (Row r : rows) {
            t += r.n(k);
        }
        return t;
    }

    static String since(String type) {
        return "1".equals(type) ? today() : "2".equals(type) ? daysAgo(6) : "";
    }

    Row latest(String userId, String type) {
        Row best = null;
        for (Row m : where("measures", "user_id", userId, "test_type", type)) {
            if (best == null || m.s("test_time").compareTo(best.s("test_time")) >= 0) {
                best = m;
            }
        }
        return best;
    }

    /** A day's health score out of 100: steps against the target, sleep against 8 hours, heart rate in range. */
    long dayScore(Row u, String date) {
        Row m = find("motion", "user_id", u.s("user_id"), "date", date);
        Row s = find("sleep", "user_id", u.s("user_id"), "date", date);
        if (m == null && s == null) {
            return 0;
        }
        double steps = m == null ? 0 : Math.min(1, m.n("step_number") / (double) Math.max(1, u.n("moving_target")));
        double sleep = s == null ? 0 : Math.min(1, s.n("sleep_times") / (8 * 3600.0));
        Row h = latest(u.s("user_id"), "2");
        double heart = h == null ? 0.5 : h.n("test_value") >= 60 && h.n("test_value") <= 100 ? 1 : 0.3;
        return Math.round(50 * steps + 30 * sleep + 20 * heart);
    }

    long healthScore(Row u, String from) {
        long total = 0;
        int days = 0;
        for (Row m : motion(u.s("user_id"), from)) {
            total += dayScore(u, m.s("date"));
            days++;
        }
        return days == 0 ? 0 : total / days;
    }

    /** Me and my friends by steps since the type's start, most first. */
    List<Row> stepRanking(String me, String type) {
        List<Row> l = new ArrayList<>();
        for (Row u : table("users")) {
            if (u.s("user_id").equals(me) || friends(me, u.s("user_id"))) {
                l.add(new Row().set("puser_id", u.s("user_id"), "step_number", sum(motion(u.s("user_id"), since(type)), "step_number")));
            }
        }
        l.sort(Comparator.comparingLong((Row r) -> -r.n("step_number")));
        return l;
    }

    String rankOf(String me, String type) {
        List<Row> l = stepRanking(me, type);
        for (int k = 0; k < l.size(); k++) {
            if (l.get(k).s("puser_id").equals(me)) {
                return String.valueOf(k + 1);
            }
        }
        return "0";
    }

    int praisesSince(String target, String type, String from) {
        return where("praises", r -> r.s("puser_id").equals(target) && r.s("type").equals(type) && r.s("date").compareTo(from) >= 0).size();
    }

    String qrUrl(Row u) {
        return url("qr/" + u.s("recommend_code") + ".png");
    }

    // ---- news and topics ----

    Row newsRow(Row n) {
        Row r = new Row();
        for (Map.Entry<String, Object> e : n.entrySet()) {
            if (!(e.getValue() instanceof List) && !e.getKey().equals("time")) {
                r.put(e.getKey(), e.getValue());
            }
        }
        List<Row> gallery = new ArrayList<>();
        if (n.get("news_gallery_list") instanceof List) {
            for (Object o : (List<?>) n.get("news_gallery_list")) {
                Map<?, ?> g = (Map<?, ?>) o;
                String img = url(String.valueOf(g.get("big_img")));
                gallery.add(new Row().set("img_desc", g.get("img_desc"), "big_img", img, "thumb_img", img));
            }
        }
        String link = n.s("link_url");
        return r.set("video_img", url(n.s("video_img")), "link_url", link.isEmpty() ? "" : url(link),
                "comment_amount", count("news_comments", "news_id", n.s("news_id")), "news_gallery_list", gallery);
    }

    Row newsComment(Row c, String viewer) {
        Row u = user(c.s("user_id"));
        Row post = find("news_comments", "comment_id", c.s("pcomment_id"));
        return new Row().set("comment_id", c.s("comment_id"), "news_id", c.s("news_id"), "user_id", c.s("user_id"),
                "nick_name", u == null ? "" : u.s("nick_name"), "head_img", u == null ? "" : url(u.s("head_img")),
                "add_time", time(c, "yyyy-MM-dd HH:mm"), "content", c.s("content"),
                "praise_count", count("news_comment_praises", "comment_id", c.s("comment_id")),
                "is_praise", flag(exists("news_comment_praises", "comment_id", c.s("comment_id"), "user_id", viewer)),
                "comment_count", count("news_comments", "post_id", c.s("comment_id")),
                "p_nick_name", nick(c.s("p_user_id")), "p_content", post == null ? "" : post.s("content"));
    }

    List<Row> gallery(String key, String id) {
        List<Row> l = new ArrayList<>();
        for (Row g : where("galleries", key, id)) {
            String img = url(g.s("big_img"));
            l.add(new Row().set("gallery_id", g.s("gallery_id"), "thumb_img", img, "big_img", img, "source_img", img));
        }
        return l;
    }

    String topicImage(Row t) {
        List<Row> g = gallery("topic_id", t.s("topic_id"));
        String img = !t.s("recommend_img").isEmpty() ? t.s("recommend_img") : !g.isEmpty() ? g.get(0).s("big_img")
                : !t.s("video_img").isEmpty() ? t.s("video_img") : settings.s("default_topic_img");
        return url(img);
    }

    Row topicRow(Row t, String viewer) {
        Row u = user(t.s("user_id"));
        String id = t.s("topic_id");
        return new Row().set("topic_id", id, "user_id", t.s("user_id"), "nick_name", u == null ? "" : u.s("nick_name"),
                "head_img", u == null ? "" : url(u.s("head_img")), "publish_time", time(t, "yyyy-MM-dd HH:mm"),
                "topic_content", t.s("topic_content"), "gallery_list", gallery("topic_id", id),
                "video_url", url(t.s("video_url")), "video_img", url(t.s("video_img")), "visit_count", t.s("visit_count"),
                "comment_count", count("topic_comments", "topic_id", id),
                "praise_count", count("topic_praises", "type", "0", "key_id", id),
                "is_praise", flag(exists("topic_praises", "type", "0", "key_id", id, "user_id", viewer)),
                "collect_count", count("topic_collects", "topic_id", id),
                "is_collect", flag(exists("topic_collects", "topic_id", id, "user_id", viewer)),
                "recommend_img", topicImage(t));
    }

    List<Row> topicRows(List<Row> topics, Req r) {
        List<Row> out = new ArrayList<>();
        for (Row t : page(newestFirst(new ArrayList<>(topics)), r)) {
            out.add(topicRow(t, r.uid()));
        }
        return out;
    }

    Row topicComment(Row c, String viewer) {
        Row u = user(c.s("user_id"));
        List<Row> replies = new ArrayList<>();
        for (Row x : where("topic_comments", "root_id", c.s("comment_id"))) {
            replies.add(new Row().set("post_id", x.s("comment_id"), "comment_id", x.s("comment_id"), "user_id", x.s("user_id"),
                    "nick_name", nick(x.s("user_id")), "puser_id", x.s("p_user_id"), "pnick_name", nick(x.s("p_user_id")),
                    "content", x.s("content")));
        }
        return new Row().set("comment_id", c.s("comment_id"), "user_id", c.s("user_id"),
                "nick_name", u == null ? "" : u.s("nick_name"), "head_img", u == null ? "" : url(u.s("head_img")),
                "add_time", time(c, "yyyy-MM-dd HH:mm"), "content", c.s("content"),
                "praise_count", count("topic_praises", "type", "1", "key_id", c.s("comment_id")),
                "is_praise", flag(exists("topic_praises", "type", "1", "key_id", c.s("comment_id"), "user_id", viewer)),
                "comment_count", replies.size(), "puser_id", c.s("p_user_id"), "pnick_name", nick(c.s("p_user_id")),
                "comment_gallery_list", gallery("comment_id", c.s("comment_id")), "comment_reply_list", replies);
    }

    /** Saves each uploaded image of the request as a gallery row of the topic or comment. */
    void addGallery(Req r, String key, String id) {
        for (Map.Entry<String, String> f : r.files.entrySet()) {
            if (!f.getKey().equals("video") && f.getValue().matches(".*_\\d+x\\d+\\.\\w+")) {
                insert("galleries", "gallery_id", new Row().set(key, id, "big_img", f.getValue()));
            }
        }
    }

    void deleteTopicComment(Row c) {
        for (Row x : where("topic_comments", "root_id", c.s("comment_id"))) {
            deleteTopicComment(x);
        }
        table("topic_comments").remove(c);
        delete("galleries", "comment_id", c.s("comment_id"));
        delete("topic_praises", "type", "1", "key_id", c.s("comment_id"));
    }

    Row adviserFor(String diseaseId) {
        List<Row> advisers = where("users", "role", "adviser");
        for (Row a : advisers) {
            if (("," + a.s("disease_ids") + ",").contains("," + diseaseId + ",")) {
                return a;
            }
        }
        if (advisers.isEmpty()) {
            throw refuse("暂无健康顾问在线");
        }
        return advisers.get(0);
    }

    Row serviceView(Row a) {
        return brief(a).set("login_name", a.s("chat_name"), "sex", a.s("sex"), "reply_content", a.s("reply_content"));
    }

    Row userInfo(Row u) {
        Row r = new Row();
        for (String k : new String[]{"user_id", "login_name", "nick_name", "sex", "birthday", "height", "weight",
                "city_id", "city_name", "signature", "emergency_contact", "emergency_tel", "point", "moving_target", "is_identity"}) {
            r.set(k, u.s(k));
        }
        return r.set("head_img", url(u.s("head_img")), "is_bind", flag(!u.s("open_id").isEmpty()),
                "consumer_tel", settings.s("consumer_tel"));
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }
}
