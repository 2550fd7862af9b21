package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Part of the backend stand-in server: the in-memory store (tables of rows, seeded from
 * stubs/backend/seed.json) and the helpers the handlers share: requests, answers, paging, toggles,
 * times and absolute URLs.
 */
abstract class Store {

    /** One row: string values (ids, counts, flags, times in ms) and, from the seed, nested lists. */
    static class Row extends LinkedHashMap<String, Object> {
        String s(String k) {
            Object v = get(k);
            return v == null ? "" : String.valueOf(v);
        }

        long n(String k) {
            try {
                return Long.parseLong(s(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        Row set(Object... kv) {
            for (int k = 0; k < kv.length; k += 2) {
                put((String) kv[k], kv[k + 1] == null ? "" : kv[k + 1] instanceof List || kv[k + 1] instanceof Map ? kv[k + 1] : String.valueOf(kv[k + 1]));
            }
            return this;
        }
    }

    /** A request: form, multipart text fields and query merged; uploaded files saved, by part name. */
    static class Req {
        final String path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, String> files = new LinkedHashMap<>();

        Req(String path) {
            this.path = path;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        long n(String k, long def) {
            try {
                return Long.parseLong(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String uid() {
            return s("user_id").isEmpty() ? "0" : s("user_id");
        }
    }

    static class Answer {
        final String code;
        final String msg;
        final Object result;

        Answer(String code, String msg, Object result) {
            this.code = code;
            this.msg = msg;
            this.result = result;
        }
    }

    /** Thrown by a handler to refuse: the answer is this code with the message and an empty result. */
    static class Refused extends RuntimeException {
        final String code;

        Refused(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Handler {
        Answer handle(Req r) throws Exception;
    }

    final Map<String, List<Row>> db = new HashMap<>();
    final Map<String, Long> seq = new HashMap<>();
    Row settings = new Row();
    File root;

    abstract String base();

    // ---- answers ----

    static Answer ok(String msg, Object result) {
        return new Answer("100", msg, result == null ? new Row() : result);
    }

    static Answer ok(String msg) {
        return ok(msg, null);
    }

    /** A plain list answer: 100 with the rows, or 101 "no data" when the page is empty. */
    static Answer list(List<?> rows) {
        return rows.isEmpty() ? new Answer("101", "暂无数据", rows) : ok("获取成功", rows);
    }

    static Refused refuse(String msg) {
        return new Refused("102", msg);
    }

    // ---- tables ----

    List<Row> table(String name) {
        return db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    List<Row> where(String table, Predicate<Row> f) {
        List<Row> out = new ArrayList<>();
        for (Row r : table(table)) {
            if (f.test(r)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Rows whose fields equal the given values, e.g. where("follows", "user_id", "3", "puser_id", "5"). */
    List<Row> where(String table, String... kv) {
        return where(table, r -> {
            for (int k = 0; k < kv.length; k += 2) {
                if (!r.s(kv[k]).equals(kv[k + 1])) {
                    return false;
                }
            }
            return true;
        });
    }

    Row find(String table, String... kv) {
        List<Row> l = where(table, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    Row need(String table, String what, String... kv) {
        Row r = find(table, kv);
        if (r == null) {
            throw new Refused("101", what + "不存在");
        }
        return r;
    }

    boolean exists(String table, String... kv) {
        return find(table, kv) != null;
    }

    int count(String table, String... kv) {
        return where(table, kv).size();
    }

    void delete(String table, String... kv) {
        table(table).removeAll(where(table, kv));
    }

    /** Adds a row under the next id of the table (stored under idKey) and its creation time "time". */
    Row insert(String table, String idKey, Row row) {
        long id = seq.merge(table, 1L, Long::sum);
        if (idKey != null) {
            row.put(idKey, String.valueOf(id));
        }
        row.putIfAbsent("time", String.valueOf(System.currentTimeMillis()));
        table(table).add(row);
        return row;
    }

    /** Adds or removes the row with these fields; true when it is there afterwards. */
    boolean toggle(String table, String... kv) {
        Row r = find(table, kv);
        if (r != null) {
            table(table).remove(r);
            return false;
        }
        insert(table, null, new Row().set((Object[]) kv));
        return true;
    }

    /** Sets a row with these fields present ("1") or absent ("0"). */
    void mark(String table, boolean on, String... kv) {
        if (on != exists(table, kv)) {
            toggle(table, kv);
        }
    }

    String flag(boolean b) {
        return b ? "1" : "0";
    }

    Row user(String id) {
        return find("users", "user_id", id);
    }

    /** The calling user (user_id), refused when there is none. */
    Row me(Req r) {
        Row u = user(r.uid());
        if (u == null) {
            throw refuse("请先登录");
        }
        return u;
    }

    // ---- paging, times, URLs ----

    static <T> List<T> page(List<T> l, Req r) {
        long page = Math.max(1, r.n("page", 1));
        long size = Math.max(1, r.n("page_size", 30));
        long from = (page - 1) * size;
        if (from >= l.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(l.subList((int) from, (int) Math.min(l.size(), from + size)));
    }

    static String fmt(String pattern, long ms) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    static String time(Row r, String pattern) {
        return fmt(pattern, r.n("time"));
    }

    static String today() {
        return fmt("yyyy-MM-dd", System.currentTimeMillis());
    }

    static String daysAgo(int d) {
        return fmt("yyyy-MM-dd", System.currentTimeMillis() - d * 86400000L);
    }

    /** An absolute URL for a stored path ("files/a_640x480.jpg", "page/news/3"); absolute ones as they are. */
    String url(String v) {
        if (v == null || v.isEmpty() || v.startsWith("http://") || v.startsWith("https://")) {
            return v == null ? "" : v;
        }
        return base() + v;
    }

    // ---- seed ----

    @SuppressWarnings("unchecked")
    void seed(File file) throws Exception {
        Map<String, Object> data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        for (Map.Entry<String, Object> e : data.entrySet()) {
            if (e.getValue() instanceof Map) {
                settings.putAll((Map<String, Object>) e.getValue());
                continue;
            }
            for (Object o : (List<Object>) e.getValue()) {
                Row r = new Row();
                r.putAll((Map<String, Object>) o);
                r.putIfAbsent("time", String.valueOf(System.currentTimeMillis() - table(e.getKey()).size() * 3600000L));
                table(e.getKey()).add(r);
                for (Map.Entry<String, Object> f : r.entrySet()) {
                    if (f.getKey().endsWith("id") && String.valueOf(f.getValue()).matches("\\d{1,9}")) {
                        // ids of seeded rows come first; new rows count on from the highest
                        seq.merge(e.getKey(), Long.parseLong((String) f.getValue()), Math::max);
                    }
                }
            }
        }
    }
}
