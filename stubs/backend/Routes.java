/*
 * Registers one lambda per app path through on. Each handler reads request fields and the uploaded
 * files map, then reads or changes rows in the shared tables through find, where, need, insert,
 * delete, mark and toggle. It answers with ok or list, or throws refuse with a message for the
 * app. Verification codes written to smsCodes by user/getverifycode are checked later by register,
 * bindphone and forgetpwd, so those requests depend on an earlier code request. Values such as
 * targets, advice texts and versions come from settings.
 */
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Part of the backend stand-in server: the endpoint table, one handler per path the app calls. */
abstract class Routes extends Handlers {

    static final String[] EDIT_MARKS = {"", "head_img", "nick_name", "sex", "birthday", "signature", "weight",
            "city_id", "emergency_contact", "emergency_tel"};

    void routes() {
        accountRoutes();
        healthRoutes();
        newsRoutes();
        topicRoutes();
        friendRoutes();
        centreRoutes();
    }

    /** Fills an address from the request; "1" in is_default makes it the user's only default. */
    Answer saveAddress(Req r, Row a, String msg) {
        a.set("consignee", r.s("consignee"), "telephone", r.s("telephone"), "address", r.s("address"),
                "is_default", r.s("is_default").equals("1") ? "1" : "0");
        if (a.s("is_default").equals("1")) {
            for (Row x : where("addresses", "user_id", a.s("user_id"))) {
                x.set("is_default", flag(x == a));
            }
        }
        return ok(msg, new Row().set("address_id", a.s("id")));
    }

    void accountRoutes() {
        on(r -> {
            String phone = r.s("login_name");
            checkPhone(phone);
            boolean taken = exists("users", "login_name", phone);
            String type = r.s("type");
            if (taken && (type.equals("1") || type.equals("3"))) {
                throw refuse("该手机号已注册");
            }
            if (!taken && type.equals("2")) {
                throw refuse("该手机号未注册");
            }
            String code = randomText(6, "0123456789");
            smsCodes.put(phone, code);
            // No SMS is sent: the code is only printed to standard output and kept in smsCodes,
            // where a real SMS gateway would deliver it to the phone.
            System.out.println("SMS code for " + phone + ": " + code);
            return ok("验证码已发送");
        }, "user/getverifycode");
        on(r -> {
            String phone = r.s("login_name");
            checkPhone(phone);
            if (r.s("login_pwd").isEmpty()) {
                throw refuse("请输入密码");
            }
            if (exists("users", "login_name", phone)) {
                throw refuse("该手机号已注册");
            }
            checkSmsCode(phone, r.s("verify_code"));
            Row u = newUser(phone, "用户" + phone.substring(phone.length() - 4), "");
            u.set("client_id", r.s("client_id"));
            setPassword(u, r.s("login_pwd"));
            return ok("注册成功", new Row().set("user_id", u.s("user_id")));
        }, "user/register");
        on(r -> {
            Row u = find("users", "login_name", r.s("login_name"));
            if (u == null || r.s("login_pwd").isEmpty() || !u.s("login_pwd").equals(r.s("login_pwd"))) {
                throw refuse("用户名或密码错误");
            }
            u.set("client_id", r.s("client_id"));
            return ok("登录成功", login(u).set("is_bind", flag(!u.s("open_id").isEmpty())));
        }, "user/login");
        on(r -> {
            String openId = r.s("open_id");
            if (openId.isEmpty()) {
                throw refuse("微信授权失败");
            }
            Row u = find("users", "open_id", openId);
            if (u == null) {
                u = newUser("", r.s("nick_name").isEmpty() ? "微信用户" : r.s("nick_name"), r.s("head_img"));
                u.set("open_id", openId, "chat_login_pwd", randomText(16, "0123456789abcdef"));
                chatAccount(u.s("chat_name"), u.s("chat_login_pwd"));
            }
            u.set("client_id", r.s("client_id"));
            return ok("登录成功", login(u).set("is_bind", flag(!u.s("login_name").isEmpty())));
        }, "user/wxlogin");
        on(r -> {
            Row u = me(r);
            Row other = find("users", "open_id", r.s("open_id"));
            if (r.s("open_id").isEmpty() || other != null && other != u) {
                throw refuse(r.s("open_id").isEmpty() ? "微信授权失败" : "该微信已绑定其他账号");
            }
            u.set("open_id", r.s("open_id"));
            return ok("绑定成功");
        }, "user/bindwx");
        on(r -> {
            Row u = me(r);
            String oldPhone = u.s("login_name");
            String phone = r.s("login_name");
            checkPhone(phone);
            Row other = find("users", "login_name", phone);
            if (other != null) {
                throw refuse(other == u ? "新手机号与原手机号相同" : "该手机号已注册");
            }
            checkSmsCode(phone, r.s("verify_code"));
            u.set("login_name", phone);
            if (!r.s("login_pwd").isEmpty()) {
                setPassword(u, r.s("login_pwd"));
            }
            return ok(oldPhone.isEmpty() ? "绑定成功" : "修改成功", new Row().set("login_name", phone));
        }, "user/bindphone");
        on(r -> {
            Row u = find("users", "login_name", r.s("login_name"));
            if (u == null || r.s("login_name").isEmpty()) {
                throw refuse("该手机号未注册");
            }
            if (r.s("login_pwd").isEmpty()) {
                throw refuse("请输入新密码");
            }
            checkSmsCode(u.s("login_name"), r.s("verify_code"));
            setPassword(u, r.s("login_pwd"));
            return ok("密码已重置，请重新登录");
        }, "user/forgetpwd");
        on(r -> {
            Row u = user(r.uid());
            if (u != null) {
                u.set("client_id", r.s("client_id"));
            }
            if (r.uid().equals("0") && !r.s("client_id").isEmpty()) {
                // user "0" (the logout) invalidates the client id: no user gets its pushes any more
                for (Row o : where("users", "client_id", r.s("client_id"))) {
                    o.set("client_id", "");
                }
            }
            return ok("");
        }, "user/updateclientid");
        on(r -> {
            Row u = me(r);
            for (String k : new String[]{"nick_name", "sex", "birthday", "height", "weight", "disease_id_str", "head_img"}) {
                if (r.files.containsKey(k)) {
                    u.set(k, r.files.get(k));
                } else if (!r.s(k).isEmpty()) {
                    u.set(k, r.s(k));
                }
            }
            u.set("is_identity", "1");
            return ok("保存成功", new Row().set("head_img", url(u.s("head_img"))));
        }, "user/adduserinfo");
        on(r -> {
            Row u = me(r);
            int mark = (int) r.n("mark", 0);
            if (mark < 1 || mark >= EDIT_MARKS.length) {
                throw refuse("修改类型错误");
            }
            String key = EDIT_MARKS[mark];
            String value = mark == 1 && r.files.containsKey("head_img") ? r.files.get("head_img") : r.s("user_info");
            if (mark == 2 && (value.isEmpty() || value.length() > 16) || mark == 5 && value.length() > 255) {
                throw refuse(mark == 2 ? "昵称为1到16个字" : "签名最多255个字");
            }
            if (mark == 1 && value.isEmpty()) {
                throw refuse("请选择头像");
            }
            if (mark == 7) {
                u.set("city_name", need("cities", "城市", "region_id", value).s("region_name"));
            }
            u.set(key, value);
            return ok("修改成功", new Row().set("user_info_str", mark == 1 ? url(value) : value));
        }, "user/edituserinfo");
        on(r -> {
            me(r).set("disease_id_str", r.s("disease_id_str"));
            return ok("保存成功");
        }, "user/edituserdisease");
        on(r -> {
            Row u = user(r.uid());
            String mine = "," + (u == null ? "" : u.s("disease_id_str")) + ",";
            List<Row> l = new ArrayList<>();
            for (Row d : table("diseases")) {
                boolean sel = d.s("disease_id").equals("0") ? mine.equals(",,") : mine.contains("," + d.s("disease_id") + ",");
                l.add(new Row().set("disease_id", d.s("disease_id"), "disease_name", d.s("disease_name"), "is_select", flag(sel)));
            }
            return list(l);
        }, "user/diseaselist");
        on(r -> {
            Row u = user(r.uid());
            List<Row> l = new ArrayList<>();
            boolean none = u == null || !exists("user_diseases", "user_id", u.s("user_id"));
            for (Row d : table("diseases")) {
                Row mine = u == null ? null : find("user_diseases", "user_id", u.s("user_id"), "disease_id", d.s("disease_id"));
                boolean sel = d.s("disease_id").equals("0") ? none : mine != null;
                l.add(new Row().set("disease_id", d.s("disease_id"), "disease_name", d.s("disease_name"),
                        "is_select", flag(sel), "years_num", mine == null ? "" : mine.s("years_num")));
            }
            return list(l);
        }, "user/userdiseaselist");
        on(r -> {
            Row u = me(r);
            delete("user_diseases", "user_id", u.s("user_id"));
            String first = "0";
            for (String item : r.s("disease_str").split("\\|")) {
                String[] p = item.split(",");
                if (!p[0].trim().isEmpty() && !p[0].trim().equals("0")) {
                    need("diseases", "疾病", "disease_id", p[0].trim());
                    insert("user_diseases", null, new Row().set("user_id", u.s("user_id"), "disease_id", p[0].trim(),
                            "years_num", p.length > 1 ? p[1].trim() : ""));
                    first = first.equals("0") ? p[0].trim() : first;
                }
            }
            return ok("提交成功", serviceView(adviserFor(first)));
        }, "user/setuserdisease");
        on(r -> {
            Row u = me(r);
            return ok("获取成功", userInfo(u));
        }, "user/userinfo");
        on(r -> ok("获取成功", new Row().set("start_page", url(settings.s("start_page")))), "system/startpage");
        on(r -> {
            Row h = need("help", "帮助内容", "helper_id", r.s("helper_id"));
            return ok("获取成功", new Row().set("helper_id", h.s("helper_id"), "title", h.s("title"),
                    "detail_url", url("page/help/" + h.s("helper_id"))));
        }, "system/helperdetail");
        on(r -> {
            List<Row> l = where("users", "role", "service");
            if (l.isEmpty()) {
                throw refuse("客服忙，请稍后再试");
            }
            return ok("获取成功", serviceView(l.get(0)));
        }, "system/customserviceinfo");
        on(r -> {
            List<Row> l = new ArrayList<>();
            for (Row c : table("cities")) {
                l.add(new Row().set("region_id", c.s("region_id"), "region_name", c.s("region_name"), "first_letter", c.s("first_letter")));
            }
            return list(l);
        }, "system/citylist");
        on(r -> {
            Map<?, ?> v = (Map<?, ?>) settings.get("app_version");
            long have = r.n("version_code", 0);
            if (have > 0 && have >= Long.parseLong(String.valueOf(v.get("version_num")))) {
                return new Answer("101", "当前已是最新版本", new Row());
            }
            return ok("发现新版本", new Row().set("version_num", v.get("version_num"), "version_name", v.get("version_name"),
                    "down_load_url", url(String.valueOf(v.get("down_load_url"))), "update_content", v.get("update_content"),
                    "is_force", v.get("is_force")));
        }, "system/appversion");
        on(r -> {
            Map<?, ?> f = (Map<?, ?>) settings.get("firmware");
            String latest = String.valueOf(f.get("edition_num"));
            String have = r.s("edition_num");
            if (have.isEmpty()) {
                throw refuse("无法获取设备版本");
            }
            if (have.compareToIgnoreCase(latest) >= 0 && have.length() >= latest.length()) {
                throw refuse("当前已是最新版本");
            }
            return ok("发现新固件版本", new Row().set("edition_num", latest, "down_load_url", url(String.valueOf(f.get("down_load_url")))));
        }, "system/editioninfo");
        on(r -> {
            String type = r.s("type");
            String file = r.files.get("data");
            if (file == null) {
                throw refuse("请选择文件");
            }
            if (type.equals("voice")) {
                return ok("上传成功", new Row().set("upload_url", url(file), "voicetime", r.s("voicetime")));
            }
            return ok("上传成功", new Row().set("big_img_url", url(file), "source_img_url", url(file), "thumb_img_url", url(file)));
        }, "user/uploadfile");
    }

    void healthRoutes() {
        on(r -> {
            Row u = me(r);
            String date = r.s("update_time").isEmpty() ? today() : r.s("update_time");
            Row m = find("motion", "user_id", u.s("user_id"), "date", date);
            if (m == null) {
                m = insert("motion", null, new Row().set("user_id", u.s("user_id"), "date", date));
            }
            m.set("step_number", r.n("step_number", 0), "motion_distance", r.s("motion_distance"), "calorie", r.s("calorie"),
                    "total_movement", r.s("total_movement"), "time", System.currentTimeMillis());
            return ok("保存成功");
        }, "health/editusermotioninfo");
        on(r -> {
            List<Row> l = new ArrayList<>();
            for (Row m : page(motion(me(r).s("user_id"), ""), r)) {
                l.add(new Row().set("add_time", m.s("date").replace('-', '/') + " " + time(m, "HH:mm:ss"),
                        "step_number", m.s("step_number"), "total_movement", m.s("total_movement"),
                        "calorie", m.s("calorie"), "motion_distance", m.s("motion_distance")));
            }
            return ok("获取成功", obj("motion_list", l));
        }, "msguserrelation/usermotionlist");
        on(r -> {
            Row u = me(r);
            if (r.n("moving_target", 0) <= 0) {
                throw refuse("请输入正确的目标步数");
            }
            u.set("moving_target", r.n("moving_target", 0));
            return ok("设置成功");
        }, "user/editmovingtarget");
        on(r -> {
            Row u = me(r);
            String date = r.s("update_time").isEmpty() ? today() : r.s("update_time");
            Row s = find("sleep", "user_id", u.s("user_id"), "date", date);
            if (s == null) {
                s = insert("sleep", null, new Row().set("user_id", u.s("user_id"), "date", date));
            }
            // the band's samples are minutes: stored and read back as seconds
            s.set("sleep_times", r.n("sleep_times", 0) * 60, "deep_sleep_times", r.n("deep_sleep_times", 0) * 60,
                    "shallow_sleep_times", r.n("shallow_sleep_times", 0) * 60, "time", System.currentTimeMillis());
            return ok("保存成功");
        }, "health/editusersleepinfo");
        on(r -> {
            Row u = me(r);
            List<Row> rows = where("sleep", "user_id", u.s("user_id"));
            rows.sort(Comparator.comparing(x -> x.s("date")));
            List<Row> l = new ArrayList<>();
            long target = (long) (Double.parseDouble(settings.s("sleep_target_hours")) * 3600);
            for (Row s : page(rows, r)) {
                long total = s.n("sleep_times");
                l.add(new Row().set("user_id", u.s("user_id"), "sleep_times", total, "deep_sleep_times", s.s("deep_sleep_times"),
                        "shallow_sleep_times", s.s("shallow_sleep_times"),
                        "sleep_proportion", total == 0 ? 0 : s.n("deep_sleep_times") * 100 / total,
                        "update_time", s.s("date").replace('-', '/') + " " + time(s, "HH:mm:ss"), "is_reach", flag(total >= target)));
            }
            return ok("获取成功", obj("set_value", settings.s("sleep_advice"), "sleep_list", l));
        }, "health/usersleeplist");
        on(r -> {
            Row u = me(r);
            String type = r.s("test_type");
            if (!type.matches("[123]") || !r.s("test_value").matches("\\d+(\\.\\d+)?")
                    || type.equals("1") && !r.s("test_big_value").matches("\\d+(\\.\\d+)?")) {
                throw refuse("测量数据错误");
            }
            String t = r.s("test_time").isEmpty() ? fmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()) : r.s("test_time");
            insert("measures", null, new Row().set("user_id", u.s("user_id"), "test_type", type, "test_value", r.s("test_value"),
                    "test_big_value", type.equals("1") ? r.s("test_big_value") : "0", "test_time", t));
            return ok("保存成功");
        }, "health/bloodpressureadd");
        on(r -> {
            Row m = latest(me(r).s("user_id"), r.s("test_type"));
            String v = r.s("test_type").equals("1") ? (m == null ? "0|0" : m.s("test_value") + "|" + m.s("test_big_value"))
                    : m == null ? "0" : m.s("test_value");
            return ok("获取成功", new Row().set("test_value", v, "test_time", m == null ? "" : m.s("test_time")));
        }, "health/testbloodpressure");
        on(r -> {
            List<Row> day = measuresOn(me(r), "2", r.s("choice_time"));
            long min = 0, max = 0, total = 0;
            List<Row> l = new ArrayList<>();
            for (Row m : day) {
                long v = m.n("test_value");
                min = l.isEmpty() ? v : Math.min(min, v);
                max = Math.max(max, v);
                total += v;
                l.add(new Row().set("heartbeat_num", v, "add_time", m.s("test_time").substring(11, 16), "is_nomal", flag(v >= 60 && v <= 100)));
            }
            long avg = l.isEmpty() ? 0 : total / l.size();
            String advice = l.isEmpty() ? settings.s("heart_advice_none") : avg < 60 ? settings.s("heart_advice_low")
                    : avg > 100 ? settings.s("heart_advice_high") : settings.s("heart_advice_normal");
            return ok("获取成功", obj("avg_heartnum", avg, "min_heartnum", min, "max_heartnum", max, "health_advice", advice,
                    "vascular_aging", l.isEmpty() ? "0" : avg > 100 ? "2" : "1", "hrv_index", max - min,
                    "fatigue_index", Math.min(100, Math.max(0, (avg - 60) * 2)), "set_value", "60-100", "heartrate_list", l));
        }, "health/heartratelist");
        on(r -> {
            List<Row> day = measuresOn(me(r), "1", r.s("choice_time"));
            long high = 0, low = 0;
            List<Row> l = new ArrayList<>();
            for (Row m : day) {
                long lo = m.n("test_value"), hi = m.n("test_big_value");
                low = l.isEmpty() ? lo : Math.min(low, lo);
                high = Math.max(high, hi);
                l.add(new Row().set("blood_pressure", lo, "max_pressure", hi, "add_time", m.s("test_time").substring(11, 16),
                        "is_min_nomal", flag(lo >= 60 && lo <= 90), "is_max_nomal", flag(hi >= 90 && hi <= 140)));
            }
            return ok("获取成功", obj("today_highest", high, "today_lowest", low, "set_value", "90-140/60-90", "blood_pressure_list", l));
        }, "health/bloodpressurelist");
        on(r -> {
            Row u = user(r.uid());
            Row res = new Row().set("now_time", today(), "moving_target", u == null ? settings.s("default_moving_target") : u.s("moving_target"));
            for (String k : new String[]{"step_number", "motion_distance", "calorie", "total_movement", "sleep_times", "sleep_time",
                    "heartbeat_num", "heart_time", "max_pressure", "blood_pressure", "blood_time", "vital_signs", "vital_time"}) {
                res.set(k, k.endsWith("time") ? "" : "0");
            }
            if (u != null) {
                String id = u.s("user_id");
                Row m = find("motion", "user_id", id, "date", today());
                if (m != null) {
                    res.set("step_number", m.s("step_number"), "motion_distance", m.s("motion_distance"), "calorie", m.s("calorie"),
                            "total_movement", m.s("total_movement"));
                }
                List<Row> sleep = where("sleep", "user_id", id);
                sleep.sort(Comparator.comparing(x -> x.s("date")));
                if (!sleep.isEmpty()) {
                    Row s = sleep.get(sleep.size() - 1);
                    res.set("sleep_times", s.s("sleep_times"), "sleep_time", s.s("date"));
                }
                Row h = latest(id, "2"), b = latest(id, "1"), v = latest(id, "3");
                if (h != null) {
                    res.set("heartbeat_num", h.s("test_value"), "heart_time", h.s("test_time"));
                }
                if (b != null) {
                    res.set("blood_pressure", b.s("test_value"), "max_pressure", b.s("test_big_value"), "blood_time", b.s("test_time"));
                }
                if (v != null) {
                    res.set("vital_signs", v.s("test_value"), "vital_time", v.s("test_time"));
                }
                res.set("today_num", rankOf(id, "1"), "week_num", rankOf(id, "2"), "total_num", rankOf(id, "3"));
            } else {
                res.set("today_num", "0", "week_num", "0", "total_num", "0");
            }
            List<Row> rec = new ArrayList<>();
            for (Row t : where("topics", "is_recommend", "1")) {
                rec.add(new Row().set("topic_id", t.s("topic_id"), "recommend_img", topicImage(t)));
            }
            res.set("recommend_img", rec.isEmpty() ? "" : rec.get(0).s("recommend_img"), "topic_id", rec.isEmpty() ? "" : rec.get(0).s("topic_id"));
            res.put("topic_list", rec);
            return ok("获取成功", res);
        }, "user/userhomeinfo");
        on(r -> {
            String me = me(r).s("user_id");
            String type = r.s("type");
            List<Row> rank = stepRanking(me, type);
            Row mine = null;
            List<Row> l = new ArrayList<>();
            for (int k = 0; k < rank.size(); k++) {
                Row x = rank.get(k);
                Row u = user(x.s("puser_id"));
                Row f = find("friends", "user_id", me, "puser_id", x.s("puser_id"));
                Row row = new Row().set("puser_id", x.s("puser_id"), "nick_name", u.s("nick_name"), "head_img", url(u.s("head_img")),
                        "step_number", x.s("step_number"), "praise_count", praisesSince(x.s("puser_id"), "1", since(type)),
                        "is_praise", flag(exists("praises", "user_id", me, "puser_id", x.s("puser_id"), "type", "1", "date", today())),
                        "is_follow", flag(follows(me, x.s("puser_id"))), "remarks", f == null ? "" : f.s("remarks"), "rank", k + 1);
                l.add(row);
                mine = x.s("puser_id").equals(me) ? row : mine;
            }
            return ok("获取成功", obj("day_rank", rankOf(me, "1"), "week_rank", rankOf(me, "2"), "total_rank", rankOf(me, "3"),
                    "user_info", mine, "user_list", page(l, r)));
        }, "friend/friendranklist");
        on(r -> {
            Row me = me(r);
            String from = since(r.s("type"));
            List<Row> l = new ArrayList<>();
            for (Row u : where("users", "role", "user")) {
                String id = u.s("user_id");
                l.add(brief(u).set("health_score", healthScore(u, from), "praise_num", praisesSince(id, "2", from),
                        "is_follow", flag(follows(me.s("user_id"), id)),
                        "is_praise", flag(exists("praises", "user_id", me.s("user_id"), "puser_id", id, "type", "2", "date", today()))));
            }
            l.sort(Comparator.comparingLong((Row x) -> -x.n("health_score")));
            return ok("获取成功", obj("u_nick_name", me.s("nick_name"), "u_head_img", url(me.s("head_img")),
                    "u_health_score", healthScore(me, from), "u_praise_num", praisesSince(me.s("user_id"), "2", from),
                    "health_list", page(l, r)));
        }, "health/healthranklist");
        on(r -> {
            Row me = me(r);
            Row target = need("users", "用户", "user_id", r.s("puser_id"));
            String type = r.s("type").isEmpty() ? "1" : r.s("type");
            if (exists("praises", "user_id", me.s("user_id"), "puser_id", target.s("user_id"), "type", type, "date", today())) {
                throw refuse("今天已经赞过了");
            }
            insert("praises", null, new Row().set("user_id", me.s("user_id"), "puser_id", target.s("user_id"), "type", type, "date", today()));
            return ok("点赞成功");
        }, "user/praise");
        on(r -> {
            Row me = me(r);
            Row target = need("users", "用户", "user_id", r.s("puser_id"));
            if (me == target) {
                throw refuse("不能关注自己");
            }
            boolean on = r.s("is_focus").equals("0");
            mark("follows", on, "user_id", me.s("user_id"), "puser_id", target.s("user_id"));
            return ok(on ? "关注成功" : "已取消关注", new Row().set("is_focus", flag(on)));
        }, "user/follow");
        on(r -> {
            Row u = me(r);
            String id = u.s("user_id");
            Row m = find("motion", "user_id", id, "date", today());
            return ok("获取成功", new Row().set("nick_name", u.s("nick_name"), "now_time", fmt("yyyy/MM/dd", System.currentTimeMillis()),
                    "set_value", u.s("moving_target"), "calorie", m == null ? "0" : m.s("calorie"),
                    "date_movement", m == null ? "0" : m.s("total_movement"), "step_number", m == null ? "0" : m.s("step_number"),
                    "today_num", rankOf(id, "1"), "health_score", dayScore(u, today()), "qrcode", qrUrl(u)));
        }, "user/shareuserinfo");
        on(r -> {
            Row u = me(r);
            List<Row> all = motion(u.s("user_id"), "");
            long best = 0, done = 0;
            double km = 0, kcal = 0;
            for (Row m : all) {
                best = Math.max(best, m.n("step_number"));
                done += m.n("step_number") >= u.n("moving_target") ? 1 : 0;
                try {
                    km += Double.parseDouble(m.s("motion_distance"));
                    kcal += Double.parseDouble(m.s("calorie"));
                } catch (NumberFormatException e) {
                    // a day without a distance or calorie
                }
            }
            long days = (System.currentTimeMillis() - u.n("time")) / 86400000L + 1;
            return ok("获取成功", brief(u).set("regist_time", time(u, "yyyy/MM/dd HH:mm:ss"), "regist_day", days,
                    "count_complete", done, "sum_motion_distance", String.format("%.2f", km),
                    "words", String.format(settings.s("journey_words"), days, done), "sum_step_number", sum(all, "step_number"),
                    "max_step_number", best, "sum_calorie", String.format("%.2f", kcal), "qr_code", qrUrl(u)));
        }, "user/healthyjourney");
    }

    List<Row> measuresOn(Row u, String type, String date) {
        String day = date.isEmpty() ? today() : date;
        List<Row> l = where("measures", x -> x.s("user_id").equals(u.s("user_id")) && x.s("test_type").equals(type)
                && x.s("test_time").startsWith(day) && x.s("test_time").length() >= 16);
        l.sort(Comparator.comparing(x -> x.s("test_time")));
        return l;
    }

    void newsRoutes() {
        on(r -> {
            List<Row> l = new ArrayList<>();
            for (Row c : table("news_classes")) {
                l.add(new Row().set("news_class_id", c.s("news_class_id"), "news_class_name", c.s("news_class_name")));
            }
            return list(l);
        }, "news/newsclasslist");
        on(r -> {
            String cls = r.s("news_class_id");
            List<Row> news = where("news", n -> cls.isEmpty() || cls.equals("0") || n.s("news_class_id").equals(cls));
            news.sort(Comparator.comparing((Row n) -> -n.n("is_top")).thenComparing(n -> -n.n("news_id")));
            List<Row> l = new ArrayList<>();
            for (Row n : page(news, r)) {
                l.add(newsRow(n));
            }
            return list(l);
        }, "news/newslist");
        on(r -> {
            Row n = need("news", "资讯", "news_id", r.s("news_id"));
            n.set("visit_count", n.n("visit_count") + 1);
            String page = url("page/news/" + n.s("news_id"));
            String text = n.s("news_content").replaceAll("<[^>]*>", "");
            return ok("获取成功", newsRow(n).set("detail_url", page, "is_collect",
                    flag(exists("news_collects", "news_id", n.s("news_id"), "user_id", r.uid())), "is_service", n.s("is_service"),
                    "share_title", n.s("news_title"), "share_content", text.substring(0, Math.min(60, text.length())), "share_url", page,
                    "news_comment_list", newsComments(n.s("news_id"), r)));
        }, "news/newsdetail");
        on(r -> list(newsComments(need("news", "资讯", "news_id", r.s("news_id")).s("news_id"), r)), "news/newscommentlist");
        on(r -> {
            Row c = need("news_comments", "评论", "comment_id", r.s("comment_id"));
            List<Row> l = new ArrayList<>();
            for (Row x : page(where("news_comments", "post_id", c.s("comment_id")), r)) {
                l.add(newsComment(x, r.uid()));
            }
            return ok("获取成功", newsComment(c, r.uid()).set("comment_list", l));
        }, "news/commentdetail");
        on(r -> {
            Row me = me(r);
            Row n = need("news", "资讯", "news_id", r.s("news_id"));
            if (r.s("content").isEmpty()) {
                throw refuse("请输入评论内容");
            }
            String pid = r.s("pcomment_id").isEmpty() ? "0" : r.s("pcomment_id");
            if (!pid.equals("0")) {
                need("news_comments", "评论", "comment_id", pid);
            }
            String puser = r.s("p_user_id").isEmpty() ? "0" : r.s("p_user_id");
            insert("news_comments", "comment_id", new Row().set("news_id", n.s("news_id"), "user_id", me.s("user_id"),
                    "content", r.s("content"), "pcomment_id", pid, "p_user_id", puser, "post_id", r.s("post_id").isEmpty() ? "0" : r.s("post_id")));
            if (!puser.equals("0") && !puser.equals(me.s("user_id")) && user(puser) != null) {
                notice(puser, "2", null, settings.s("reply_notice_title"), me.s("nick_name") + "：" + r.s("content"), "");
            }
            return ok("评论成功");
        }, "news/addcomment");
        on(r -> {
            Row me = me(r);
            Row c = need("news_comments", "评论", "comment_id", r.s("comment_id"));
            boolean on = !r.s("mark").equals("0");
            mark("news_comment_praises", on, "comment_id", c.s("comment_id"), "user_id", me.s("user_id"));
            return ok(on ? "点赞成功" : "已取消点赞");
        }, "news/praisecomment");
        on(r -> {
            Row me = me(r);
            Row c = need("news_comments", "评论", "comment_id", r.s("comment_id"));
            if (!c.s("user_id").equals(me.s("user_id"))) {
                throw refuse("只能删除自己的评论");
            }
            delete("news_comments", "post_id", c.s("comment_id"));
            table("news_comments").remove(c);
            return ok("删除成功");
        }, "news/delcomment");
        on(r -> {
            Row me = me(r);
            boolean on = !r.s("mark").equals("0");
            for (String id : r.s("news_id").split("\\|")) {
                if (!id.trim().isEmpty()) {
                    need("news", "资讯", "news_id", id.trim());
                    mark("news_collects", on, "news_id", id.trim(), "user_id", me.s("user_id"));
                }
            }
            return ok(on ? "收藏成功" : "已取消收藏");
        }, "news/collectnews");
        on(r -> {
            List<Row> l = new ArrayList<>();
            for (Row c : page(newestFirst(where("news_collects", "user_id", me(r).s("user_id"))), r)) {
                l.add(newsRow(find("news", "news_id", c.s("news_id"))));
            }
            return list(l);
        }, "news/collectnewslist");
    }

    List<Row> newsComments(String newsId, Req r) {
        List<Row> l = new ArrayList<>();
        for (Row c : page(newestFirst(where("news_comments", "news_id", newsId, "post_id", "0")), r)) {
            l.add(newsComment(c, r.uid()));
        }
        return l;
    }

    void topicRoutes() {
        on(r -> {
            List<Row> rec = new ArrayList<>();
            for (Row t : where("topics", "is_recommend", "1")) {
                rec.add(new Row().set("topic_id", t.s("topic_id"), "recommend_img", topicImage(t)));
            }
            List<Row> labels = new ArrayList<>();
            for (Row l : table("labels")) {
                labels.add(new Row().set("topic_label_id", l.s("topic_label_id"), "topic_label_name", l.s("topic_label_name"),
                        "label_img", url(l.s("label_img")), "topic_count", labelTopics(l).size()));
            }
            labels.sort(Comparator.comparingLong((Row x) -> -x.n("topic_count")));
            List<Row> classes = new ArrayList<>();
            for (Row c : table("topic_classes")) {
                classes.add(new Row().set("topic_label_id", c.s("topic_class_id"), "topic_class_name", c.s("topic_class_name"),
                        "big_img", url(c.s("big_img"))));
            }
            return ok("获取成功", obj("recommend_article_list", rec, "hot_label_list", labels.subList(0, Math.min(8, labels.size())),
                    "recommend_class_list", classes, "top_topic_list", topicRows(where("topics", t -> t.s("topic_class_id").isEmpty()), r)));
        }, "topic/communityhome");
        on(r -> {
            String me = r.uid(), key = r.s("key_words"), mark = r.s("mark");
            List<Row> l = where("topics", t -> mark.equals("1") ? follows(me, t.s("user_id"))
                    : mark.equals("2") ? exists("topic_collects", "topic_id", t.s("topic_id"), "user_id", me)
                    : mark.equals("3") ? t.s("user_id").equals(me)
                    : key.isEmpty() || t.s("topic_content").contains(key) || nick(t.s("user_id")).contains(key));
            return list(topicRows(l, r));
        }, "topic/topiclist");
        on(r -> {
            Row l = need("labels", "标签", "topic_label_id", r.s("topic_label_id"));
            return ok("获取成功", obj("topic_label_id", l.s("topic_label_id"), "topic_label_name", l.s("topic_label_name"),
                    "label_desc", l.s("label_desc"), "label_img", url(l.s("label_img")), "topic_list", topicRows(labelTopics(l), r)));
        }, "topic/labeltopiclist");
        on(r -> {
            Row c = need("topic_classes", "分类", "topic_class_id", r.s("topic_class_id"));
            return ok("获取成功", obj("topic_class_id", c.s("topic_class_id"), "topic_class_name", c.s("topic_class_name"),
                    "topic_class_abstract", c.s("topic_class_abstract"), "big_img", url(c.s("big_img")),
                    "topic_list", topicRows(where("topics", "topic_class_id", c.s("topic_class_id")), r)));
        }, "topic/classtopiclist");
        on(r -> {
            List<Row> l = new ArrayList<>();
            for (Row x : where("labels", "is_recommend", "1")) {
                l.add(new Row().set("topic_label_id", x.s("topic_label_id"), "topic_label_name", x.s("topic_label_name")));
            }
            return list(l);
        }, "topic/recommendlabellist");
        on(r -> {
            Row t = need("topics", "话题", "topic_id", r.s("topic_id"));
            t.set("visit_count", t.n("visit_count") + 1);
            String page = url("page/topic/" + t.s("topic_id"));
            String text = t.s("topic_content");
            Row info = topicRow(t, r.uid()).set("is_focus", flag(follows(r.uid(), t.s("user_id"))), "topic_content_url", page,
                    "topic_gallery_list", gallery("topic_id", t.s("topic_id")), "share_title", nick(t.s("user_id")) + "的话题",
                    "share_content", text.substring(0, Math.min(60, text.length())), "share_url", page);
            List<Row> comments = new ArrayList<>();
            for (Row c : page(newestFirst(where("topic_comments", "topic_id", t.s("topic_id"), "post_id", "0")), r)) {
                comments.add(topicComment(c, r.uid()));
            }
            return ok("获取成功", obj("topic_info", info, "topic_comment_list", comments));
        }, "topic/topicdetail");
        on(r -> {
            Row u = need("users", "用户", "user_id", r.s("home_user_id"));
            String id = u.s("user_id");
            return ok("获取成功", brief(u).set("signature", u.s("signature"),
                    "back_ground_img", url(u.s("back_ground_img").isEmpty() ? settings.s("default_back_ground_img") : u.s("back_ground_img")),
                    "fans_count", count("follows", "puser_id", id), "focus_count", count("follows", "user_id", id),
                    "is_focus", flag(follows(r.uid(), id)), "no_read_count", count("notices", "user_id", r.uid(), "is_read", "0"),
                    "topic_list", topicRows(where("topics", "user_id", id), r)));
        }, "topic/usermaininfo");
        on(r -> {
            String me = me(r).s("user_id");
            boolean fans = r.s("mark").equals("1");
            List<Row> l = new ArrayList<>();
            for (Row f : page(newestFirst(where("follows", fans ? "puser_id" : "user_id", me)), r)) {
                Row u = user(f.s(fans ? "user_id" : "puser_id"));
                if (u != null) {
                    String other = u.s("user_id");
                    boolean iFollow = follows(me, other), theyFollow = follows(other, me);
                    l.add(brief(u).set("puser_id", other, "signature", u.s("signature"),
                            "is_follow", iFollow && theyFollow ? "2" : flag(iFollow)));
                }
            }
            return list(l);
        }, "topic/userfansfollowlist");
        on(r -> {
            String me = me(r).s("user_id");
            // what others did on my topics and comments: their comments and replies, and their praises
            List<Row> acts = where("topic_comments", c -> !c.s("user_id").equals(me) && (c.s("p_user_id").equals(me)
                    || exists("topics", "topic_id", c.s("topic_id"), "user_id", me)));
            acts.addAll(where("topic_praises", p -> !p.s("user_id").equals(me) && (p.s("type").equals("1")
                    ? exists("topic_comments", "comment_id", p.s("key_id"), "user_id", me) : exists("topics", "topic_id", p.s("key_id"), "user_id", me))));
            acts.sort(Comparator.comparingLong((Row x) -> x.n("time")));
            List<Row> l = new ArrayList<>();
            for (Row a : page(newestFirst(acts), r)) {
                boolean praise = a.containsKey("key_id");
                String topicId = !praise ? a.s("topic_id") : a.s("type").equals("1") ? find("topic_comments", "comment_id", a.s("key_id")).s("topic_id") : a.s("key_id");
                Row t = find("topics", "topic_id", topicId);
                Row u = user(a.s("user_id"));
                List<Row> g = gallery("topic_id", topicId);
                // 回复 sends user_id and post_id back: a reply to the actor under that comment
                l.add(new Row().set("comment_id", praise ? "" : a.s("comment_id"), "topic_id", topicId, "user_id", a.s("user_id"),
                        "post_id", praise ? "" : a.s("comment_id"), "head_image", u == null ? "" : url(u.s("head_img")),
                        "comment_nick_name", nick(a.s("user_id")), "publish_user_name", nick(t.s("user_id")),
                        "publish_time", time(a, "yyyy-MM-dd HH:mm"), "content", praise ? "" : a.s("content"),
                        "topic_content", t.s("topic_content"), "thumb_img", g.isEmpty() ? "" : g.get(0).s("thumb_img"),
                        "is_praise", flag(praise)));
            }
            return list(l);
        }, "topic/usercommentlist");
        on(r -> {
            Row me = me(r);
            boolean video = r.files.containsKey("video");
            boolean images = r.files.size() > (video ? 1 : 0);
            if (r.s("content").isEmpty() && !video && !images) {
                throw refuse("请输入话题内容");
            }
            if (r.s("type").equals("2") && !video) {
                throw refuse("请选择视频");
            }
            Row t = insert("topics", "topic_id", new Row().set("user_id", me.s("user_id"), "topic_content", r.s("content"),
                    "topic_label_id", r.s("topic_label_id").isEmpty() ? "0" : r.s("topic_label_id"), "topic_class_id", "",
                    "type", r.s("type"), "visit_count", "0", "is_recommend", "0", "video_url", video ? r.files.get("video") : "",
                    "video_img", video ? "files/video" + System.nanoTime() + "_640x360.jpg" : ""));
            addGallery(r, "topic_id", t.s("topic_id"));
            return ok("发布成功", new Row().set("topic_id", t.s("topic_id")));
        }, "topic/addtopic");
        on(r -> {
            Row me = me(r);
            Row t = need("topics", "话题", "topic_id", r.s("topic_id"));
            if (r.s("content").isEmpty() && r.files.isEmpty()) {
                throw refuse("请输入评论内容");
            }
            String post = r.s("post_id").isEmpty() ? "0" : r.s("post_id");
            String root = "0";
            if (!post.equals("0")) {
                Row p = need("topic_comments", "评论", "comment_id", post);
                root = p.s("root_id").equals("0") ? p.s("comment_id") : p.s("root_id");
            }
            String puser = r.s("p_user_id").isEmpty() ? "0" : r.s("p_user_id");
            Row c = insert("topic_comments", "comment_id", new Row().set("topic_id", t.s("topic_id"), "user_id", me.s("user_id"),
                    "content", r.s("content"), "p_user_id", puser, "post_id", post, "root_id", root));
            addGallery(r, "comment_id", c.s("comment_id"));
            if (!t.s("user_id").equals(me.s("user_id")) && user(t.s("user_id")) != null) {
                notice(t.s("user_id"), "3", t.s("topic_id"), settings.s("topic_notice_title"), me.s("nick_name") + "：" + r.s("content"), "");
            }
            if (!puser.equals("0") && !puser.equals(me.s("user_id")) && !puser.equals(t.s("user_id")) && user(puser) != null) {
                notice(puser, "4", null, settings.s("reply_notice_title"), me.s("nick_name") + "：" + r.s("content"), "");
            }
            return ok("评论成功");
        }, "topic/addcomment");
        on(r -> {
            Row me = me(r);
            String type = r.s("type").equals("1") ? "1" : "0";
            String key = r.s("key_id");
            need(type.equals("1") ? "topic_comments" : "topics", type.equals("1") ? "评论" : "话题", type.equals("1") ? "comment_id" : "topic_id", key);
            if (r.s("mark").equals("1")) {
                boolean on = toggle("topic_collects", "topic_id", key, "user_id", me.s("user_id"));
                return ok(on ? "收藏成功" : "已取消收藏");
            }
            boolean on = toggle("topic_praises", "type", type, "key_id", key, "user_id", me.s("user_id"));
            return ok(on ? "点赞成功" : "已取消点赞");
        }, "topic/praiseorcollect");
        on(r -> {
            Row me = me(r);
            Row t = need("topics", "话题", "topic_id", r.s("topic_id"));
            if (!t.s("user_id").equals(me.s("user_id"))) {
                throw refuse("只能删除自己的话题");
            }
            for (Row c : where("topic_comments", "topic_id", t.s("topic_id"))) {
                deleteTopicComment(c);
            }
            delete("galleries", "topic_id", t.s("topic_id"));
            delete("topic_praises", "type", "0", "key_id", t.s("topic_id"));
            delete("topic_collects", "topic_id", t.s("topic_id"));
            delete("notices", "type", "3", "info_id", t.s("topic_id"));
            table("topics").remove(t);
            return ok("删除成功");
        }, "topic/deltopic");
        on(r -> {
            Row me = me(r);
            Row c = need("topic_comments", "评论", "comment_id", r.s("comment_id"));
            Row t = find("topics", "topic_id", c.s("topic_id"));
            if (!c.s("user_id").equals(me.s("user_id")) && (t == null || !t.s("user_id").equals(me.s("user_id")))) {
                throw refuse("只能删除自己的评论");
            }
            deleteTopicComment(c);
            return ok("删除成功");
        }, "topic/delcomment");
        on(r -> {
            Row me = me(r);
            if (r.s("content").isEmpty()) {
                throw refuse("请选择举报原因");
            }
            String type = r.s("type").equals("1") ? "1" : "0";
            need(type.equals("1") ? "topic_comments" : "topics", type.equals("1") ? "评论" : "话题",
                    type.equals("1") ? "comment_id" : "topic_id", r.s("key_id"));
            insert("reports", "report_id", new Row().set("user_id", me.s("user_id"), "type", type, "key_id", r.s("key_id"), "content", r.s("content")));
            return ok("举报成功，我们会尽快处理");
        }, "topic/addreport");
    }

    List<Row> labelTopics(Row l) {
        return where("topics", t -> t.s("topic_label_id").equals(l.s("topic_label_id"))
                || t.s("topic_content").contains(l.s("topic_label_name")));
    }

    void friendRoutes() {
        on(r -> {
            String me = me(r).s("user_id"), key = r.s("key_words");
            if (key.isEmpty()) {
                throw refuse("请输入手机号或昵称");
            }
            List<Row> l = new ArrayList<>();
            for (Row u : where("users", u -> u.s("role").equals("user") && !u.s("user_id").equals(me)
                    && (u.s("login_name").contains(key) || u.s("nick_name").contains(key)))) {
                l.add(brief(u).set("user_phone", u.s("login_name"), "is_add", flag(friends(me, u.s("user_id")))));
            }
            return list(page(l, r));
        }, "friend/searchfriend");
        on(r -> {
            Row u = need("users", "用户", "user_id", r.s("puser_id"));
            return ok("获取成功", brief(u).set("user_phone", u.s("login_name"), "signature", u.s("signature")));
        }, "friend/friendinfo");
        on(r -> friendRequest(me(r), need("users", "用户", "user_id", r.s("puser_id")), r.s("remarks")), "friend/addfriend");
        on(r -> {
            String code = r.s("recommend_code");
            if (code.isEmpty() && r.s("qr_code").contains("recommendcode=")) {
                code = r.s("qr_code").replaceAll(".*recommendcode=([^&]*).*", "$1");
            }
            Row target = code.isEmpty() ? null : find("users", "recommend_code", code);
            if (target == null) {
                throw refuse("无效的二维码");
            }
            return friendRequest(me(r), target, "");
        }, "friend/scanaddfriend");
        on(r -> {
            String me = me(r).s("user_id");
            List<Row> l = new ArrayList<>();
            for (Row q : page(newestFirst(where("friend_requests", "user_id", me)), r)) {
                Row u = user(q.s("auser_id"));
                if (u != null) {
                    l.add(brief(u).set("auser_id", q.s("auser_id"), "user_phone", u.s("login_name"), "remarks", q.s("remarks"),
                            "deal_state", q.s("deal_state"), "add_time", time(q, "yyyy-MM-dd HH:mm")));
                }
            }
            return list(l);
        }, "friend/friendrequestlist");
        on(r -> {
            String me = me(r).s("user_id"), other = r.s("auser_id");
            Row q = need("friend_requests", "好友请求", "user_id", me, "auser_id", other);
            switch (r.s("type")) {
                case "1":
                    q.set("deal_state", "1");
                    mark("friends", true, "user_id", me, "puser_id", other);
                    mark("friends", true, "user_id", other, "puser_id", me);
                    find("friends", "user_id", other, "puser_id", me).putIfAbsent("remarks", q.s("remarks"));
                    return ok("已添加好友");
                case "2":
                    q.set("deal_state", "2");
                    return ok("已拒绝");
                case "3":
                    table("friend_requests").remove(q);
                    return ok("已删除");
                default:
                    throw refuse("操作类型错误");
            }
        }, "friend/dealfriendrequest");
        on(r -> {
            Row f = need("friends", "好友", "user_id", me(r).s("user_id"), "puser_id", r.s("puser_id"));
            f.set("remarks", r.s("remarks"));
            return ok("修改成功");
        }, "friend/editremark");
        on(r -> {
            String me = me(r).s("user_id"), other = r.s("puser_id");
            need("friends", "好友", "user_id", me, "puser_id", other);
            delete("friends", "user_id", me, "puser_id", other);
            delete("friends", "user_id", other, "puser_id", me);
            return ok("删除成功");
        }, "friend/delfriend");
        on(r -> {
            String me = me(r).s("user_id");
            List<Row> l = new ArrayList<>();
            Object contacts = r.s("phone_json").isEmpty() ? new ArrayList<>() : Json.parse(r.s("phone_json"));
            for (Object o : (List<?>) contacts) {
                Map<?, ?> c = (Map<?, ?>) o;
                String phone = String.valueOf(c.get("phone")).replaceAll("\\D", "").replaceFirst("^86(\\d{11})$", "$1");
                String name = c.get("contacts") == null ? "" : String.valueOf(c.get("contacts"));
                Row u = phone.isEmpty() ? null : find("users", "login_name", phone);
                if (u != null && !u.s("user_id").equals(me)) {
                    String first = name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase();
                    l.add(new Row().set("user_id", u.s("user_id"), "user_phone", phone, "contacts", name, "head_img", url(u.s("head_img")),
                            "nick_name", u.s("nick_name"), "is_add", flag(friends(me, u.s("user_id")) || follows(me, u.s("user_id"))),
                            "spell", first.matches("[A-Z]") ? first : "#"));
                }
            }
            l.sort(Comparator.comparing(x -> x.s("spell")));
            return list(l);
        }, "friend/phonelist");
        on(r -> {
            Row u = me(r);
            return ok("获取成功", brief(u).set("qr_code", qrUrl(u), "recommend_code", u.s("recommend_code")));
        }, "user/usercode");
    }

    Answer friendRequest(Row me, Row target, String remarks) {
        if (me == target) {
            throw refuse("不能添加自己为好友");
        }
        if (friends(me.s("user_id"), target.s("user_id"))) {
            throw refuse("你们已经是好友了");
        }
        delete("friend_requests", "user_id", target.s("user_id"), "auser_id", me.s("user_id"));
        insert("friend_requests", null, new Row().set("user_id", target.s("user_id"), "auser_id", me.s("user_id"),
                "remarks", remarks, "deal_state", "0"));
        return ok("好友请求已发送");
    }

    void centreRoutes() {
        on(r -> {
            Row u = me(r);
            if (exists("points", "user_id", u.s("user_id"), "change_type", "1", "date", today())) {
                throw refuse("今天已经签到过了");
            }
            long gift = Long.parseLong(settings.s("sign_in_point"));
            u.set("point", u.n("point") + gift);
            insert("points", "log_id", new Row().set("user_id", u.s("user_id"), "log_title", "每日签到", "log_desc", "签到获得" + gift + "积分",
                    "is_income", "1", "account_change_fees", gift, "account_balance", u.s("point"), "change_type", "1", "memo", "",
                    "date", today()));
            long days = count("points", "user_id", u.s("user_id"), "change_type", "1");
            return ok("签到成功", new Row().set("sign_in_img", url(settings.s("sign_in_img")),
                    "sign_in_content", String.format(settings.s("sign_in_content"), days, gift), "gift_point", gift, "qr_code", qrUrl(u)));
        }, "user/signin");
        on(r -> {
            List<Row> l = new ArrayList<>();
            for (Row p : page(newestFirst(where("points", "user_id", me(r).s("user_id"))), r)) {
                Row x = new Row();
                x.putAll(p);
                x.remove("date");
                x.remove("time");
                l.add(x.set("add_time", time(p, "yyyy-MM-dd HH:mm")));
            }
            return new Answer(l.isEmpty() ? "101" : "100", l.isEmpty() ? "暂无数据" : "获取成功", obj("list", l));
        }, "user/pointchangerecordlist");
        on(r -> {
            List<Row> l = new ArrayList<>();
            for (Row n : page(newestFirst(where("notices", "user_id", me(r).s("user_id"))), r)) {
                l.add(new Row().set("info_id", n.s("info_id"), "type", n.s("type"), "info_url", url(n.s("info_url")),
                        "title", n.s("title"), "content", n.s("content"), "type_img", url(n.s("type_img")), "is_read", n.s("is_read"),
                        "add_time", time(n, "yyyy-MM-dd HH:mm")));
            }
            return list(l);
        }, "user/systemnewslist");
        on(r -> {
            need("notices", "消息", "user_id", me(r).s("user_id"), "info_id", r.s("info_id")).set("is_read", "1");
            return ok("");
        }, "user/readsystemnews");
        on(r -> {
            String me = me(r).s("user_id");
            need("notices", "消息", "user_id", me, "info_id", r.s("info_id"));
            delete("notices", "user_id", me, "info_id", r.s("info_id"));
            return ok("删除成功");
        }, "user/delsystemnews");
        on(r -> {
            delete("notices", "user_id", me(r).s("user_id"));
            return ok("已清空");
        }, "user/clearsystemnews");
        on(r -> {
            List<Row> l = where("addresses", "user_id", me(r).s("user_id"));
            l.sort(Comparator.comparing((Row a) -> -a.n("is_default")));
            return list(l);
        }, "address/addresslist");
        on(r -> ok("", need("addresses", "地址", "id", r.s("address_id"))), "address/addressinfo");
        on(r -> saveAddress(r, insert("addresses", "id", new Row().set("user_id", me(r).s("user_id"))), "添加成功"),
                "address/addaddress");
        on(r -> saveAddress(r, need("addresses", "地址", "user_id", me(r).s("user_id"), "id", r.s("address_id")), "修改成功"),
                "address/editaddress");
        on(r -> {
            String me = me(r).s("user_id");
            Row a = need("addresses", "地址", "user_id", me, "id", r.s("address_id"));
            for (Row x : where("addresses", "user_id", me)) {
                x.set("is_default", flag(x == a));
            }
            return ok("设置成功");
        }, "address/setdefault");
        on(r -> {
            Row a = need("addresses", "地址", "id", r.s("address_id"));
            if (!r.s("user_id").isEmpty() && !a.s("user_id").equals(r.s("user_id"))) {
                throw refuse("地址不存在");
            }
            table("addresses").remove(a);
            return ok("删除成功");
        }, "address/deladdress");
        on(r -> list(where("cart", "user_id", me(r).s("user_id"))), "shopcart/shopcartlist");
        on(r -> {
            for (Row c : cartRows(r.s("shop_cart_id_str"))) {
                mark("goods_collects", true, "user_id", c.s("user_id"), "goods_id", c.s("goods_id"));
            }
            return ok("已移入收藏");
        }, "shopcart/collectshopcartgoodsinfo");
        on(r -> {
            table("cart").removeAll(cartRows(r.s("shop_cart_id_str")));
            return ok("删除成功");
        }, "shopcart/delshopcartinfo");
        on(r -> {
            Row c = need("cart", "购物车商品", "id", r.s("shop_cart_id"));
            if (r.n("buy_num", 0) < 1) {
                throw refuse("购买数量至少为1");
            }
            c.set("num", r.n("buy_num", 1), "buy_num", r.n("buy_num", 1));
            return ok("修改成功");
        }, "shopcart/editshopcartinfo");
    }

    List<Row> cartRows(String ids) {
        List<Row> l = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                l.add(need("cart", "购物车商品", "id", id.trim()));
            }
        }
        if (l.isEmpty()) {
            throw refuse("请选择商品");
        }
        return l;
    }
}
