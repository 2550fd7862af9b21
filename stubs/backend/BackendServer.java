package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's HTTP backend (and for the WeChat OAuth host and the crash-report host),
 * which can't be had. Answers every path the app's API classes call with the envelope
 * {"code","msg","result"} (100 success, 101 no data, 102 refused), from an in-memory store seeded
 * from stubs/backend/seed.json. Accepts form POST, multipart and GET query; serves uploaded files
 * (and solid placeholders for seeded image names "..._WxH.jpg", the seeded firmware's zip, made
 * here, and made-up bytes for the other "files/..." paths the store links to, such as the app's
 * APK), help, news and topic pages, QR
 * codes, and under /wechat/ the OAuth token and user-info answers. Register, WeChat login and a
 * password reset make the chat account with stubs/xmpp/register.sh, when the chat server that
 * stubs/xmpp/start.sh started is there (its folder: system property xmpp.dir, default /tmp/xmpp-sx).
 * Run: java -cp <classes> backend.BackendServer [port]  (default 8090; system property
 * backend.host, default 127.0.0.1; backend.root = the checkout holding stubs/, found from the
 * working directory otherwise).
 */
public class BackendServer extends Routes {

    private HttpServer http;
    private ExecutorService pool;
    private File files;
    private String host;
    private final Map<String, String> wechatTokens = new HashMap<>();

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("BackendServer listening on " + s.base() + " (port " + s.getPort() + ")");
    }

    /** Starts a server on the port (0 = a free one), seeded from the data file. */
    public static BackendServer start(int port) throws Exception {
        System.setProperty("java.awt.headless", "true");
        BackendServer s = new BackendServer();
        s.host = System.getProperty("backend.host", "127.0.0.1");
        s.root = findRoot();
        s.files = Files.createTempDirectory("backend-files").toFile();
        File seed = new File(s.root, "stubs/backend/seed.json");
        if (seed.isFile()) {
            s.seed(seed);
        } else {
            System.err.println("BackendServer: no seed data at " + seed + "; starting empty");
        }
        s.routes();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(s.host), port), 0);
        s.http.createContext("/", s::exchange);
        s.pool = Executors.newFixedThreadPool(8);
        s.http.setExecutor(s.pool);
        s.http.start();
        for (Row u : s.table("users")) {
            if (!u.s("chat_login_pwd").isEmpty()) {
                s.chatAccount(u.s("chat_name"), u.s("chat_login_pwd"));
            }
        }
        return s;
    }

    /** The last SMS code sent to the phone: what its owner reads there (for in-process tests). */
    public synchronized String getSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Adds a row as the operator's data would (a cart row, a notice; for in-process tests); returns its new id. */
    public synchronized String addRow(String table, String idKey, String... fields) {
        return insert(table, idKey, new Row().set((Object[]) fields)).s(idKey);
    }

    /** The rows of a table of the store, live: what the backend stored (for in-process tests). */
    public synchronized List<? extends Map<String, Object>> rows(String table) {
        return table(table);
    }

    /** The store's settings, live (for in-process tests that play the operator, e.g. publish a version). */
    public synchronized Map<String, Object> settings() {
        return settings;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        File[] stored = files.listFiles();
        for (File f : stored == null ? new File[0] : stored) {
            f.delete();
        }
        files.delete();
    }

    @Override
    String base() {
        return "http://" + host + ":" + getPort() + "/";
    }

    private static File findRoot() {
        String given = System.getProperty("backend.root");
        if (given != null) {
            return new File(given);
        }
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            if (new File(d, "stubs/backend").isDirectory()) {
                return d;
            }
        }
        return new File("").getAbsoluteFile();
    }

    /** Creates or updates the chat (XMPP) account; the register goes on when the chat server is absent. */
    @Override
    void chatAccount(String user, String password) {
        File script = new File(root, "stubs/xmpp/register.sh");
        File dir = new File(System.getProperty("xmpp.dir", "/tmp/xmpp-sx"));
        if (!script.isFile() || !new File(dir, "prosody.cfg.lua").isFile() || user.isEmpty()) {
            return;
        }
        try {
            Process p = new ProcessBuilder("bash", script.getPath(), dir.getPath(), user, password).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (!p.waitFor(30, TimeUnit.SECONDS) || p.exitValue() != 0) {
                System.err.println("BackendServer: chat account " + user + " not created: " + out);
            }
        } catch (Exception e) {
            System.err.println("BackendServer: chat account " + user + " not created: " + e);
        }
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("files/")) {
                serveFile(ex, path.substring(6));
                return;
            }
            Req r = new Req(path);
            parse(ex, r);
            if (path.startsWith("page/")) {
                String html;
                synchronized (this) {
                    html = page(path, r);
                }
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? "404" : html).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("qr/")) {
                String code = path.substring(3).replace(".png", "");
                send(ex, 200, "image/png", png(QrCode.encode(base() + "page/user?recommendcode=" + code), 8));
            } else if (path.startsWith("wechat/")) {
                synchronized (this) {
                    sendJson(ex, wechat(path, r));
                }
            } else if (path.endsWith("projectbugadd")) {
                synchronized (this) {
                    insert("crash_reports", "report_id", new Row().set("project_id", r.s("project_id"), "error", r.s("error"),
                            "phone_makers", r.s("phone_makers"), "phone_model", r.s("phone_model")));
                }
                System.out.println("Crash report from " + r.s("phone_model") + " (" + r.s("phone_makers") + "):\n" + r.s("error"));
                sendJson(ex, envelope(ok("提交成功")));
            } else {
                Handler h = routes.get(path);
                Answer a;
                if (h == null) {
                    a = new Answer("102", "接口不存在：" + path, new Row());
                } else {
                    try {
                        synchronized (this) {
                            a = h.handle(r);
                        }
                    } catch (Refused e) {
                        a = new Answer(e.code, e.getMessage(), new Row());
                    }
                }
                sendJson(ex, envelope(a));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, envelope(new Answer("102", "服务器错误：" + e, new Row())));
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> envelope(Answer a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", a.code);
        m.put("msg", a.msg);
        m.put("result", a.result);
        return m;
    }

    private void sendJson(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private void parse(HttpExchange ex, Req r) throws IOException {
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && b.find()) {
            multipart(body, b.group(1), r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r);
        }
    }

    private static void form(String text, Req r) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            r.p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private void multipart(byte[] body, String boundary, Req r) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length;
            if (start + 2 > body.length || body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, sep, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (file.find()) {
                    if (data.length > 0) {
                        r.files.put(name.group(1), saveFile(file.group(1), data));
                    }
                } else {
                    r.p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- files ----

    /** Keeps an upload; images are named with their size, "..._WxH.ext". Returns the stored path "files/...". */
    @Override
    String saveFile(String name, byte[] data) {
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : "";
        String stem = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img != null) {
                stem += "_" + img.getWidth() + "x" + img.getHeight();
            }
            Files.write(new File(files, stem + ext).toPath(), data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return "files/" + stem + ext;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File f = new File(files, name.replace("/", ""));
        File seeded = new File(root, "stubs/backend/files/" + name.replace("/", ""));
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg" : ext.equals("gif") ? "image/gif"
                : ext.equals("mp4") ? "video/mp4" : ext.equals("zip") ? "application/zip" : "application/octet-stream";
        Matcher size = Pattern.compile("_(\\d{1,4})x(\\d{1,4})\\.(jpe?g|png)$").matcher(name);
        if (f.isFile() || seeded.isFile()) {
            send(ex, 200, type, Files.readAllBytes((f.isFile() ? f : seeded).toPath()));
        } else if (("files/" + name).equals(((Map<?, ?>) settings.get("firmware")).get("down_load_url"))) {
            send(ex, 200, type, firmwareZip());
        } else if (size.find()) {
            // a seeded or generated image name: a plain placeholder of that size, one solid colour
            int w = Math.max(1, Integer.parseInt(size.group(1))), h = Math.max(1, Integer.parseInt(size.group(2)));
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.35f, 0.85f);
            Graphics g = img.getGraphics();
            g.setColor(c);
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, ext.equals("png") ? "png" : "jpg", out);
            send(ex, 200, type, out.toByteArray());
        } else if (linked("files/" + name)) {
            // a file the store's answers link to (the app's APK, a firmware zip) that no upload or
            // seeded file backs: bytes of the stand-in's own, made up here and the same each time
            byte[] body = new byte[4096];
            new Random(name.hashCode()).nextBytes(body);
            send(ex, 200, type, body);
        } else {
            send(ex, 404, "text/plain", "404".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Whether a value anywhere in the store (settings, rows, their nested lists) is this path. */
    private synchronized boolean linked(String path) {
        List<Object> open = new ArrayList<>(settings.values());
        for (List<Row> rows : db.values()) {
            open.addAll(rows);
        }
        while (!open.isEmpty()) {
            Object v = open.remove(open.size() - 1);
            if (v instanceof Map) {
                open.addAll(((Map<?, ?>) v).values());
            } else if (v instanceof List) {
                open.addAll((List<?>) v);
            } else if (path.equals(v)) {
                return true;
            }
        }
        return false;
    }

    /** The seeded firmware's DFU package, made here: Nordic's manifest, an init packet and an image. */
    private byte[] firmwareZip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            // A Nordic DFU package names its init packet and image in manifest.json as here, but
            // app.dat in this stub holds only the version number as text and app.bin random bytes,
            // whereas a real package carries a binary init packet and a firmware image.
            zip.write("{\"manifest\":{\"application\":{\"bin_file\":\"app.bin\",\"dat_file\":\"app.dat\"}}}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("app.dat"));
            zip.write(String.valueOf(((Map<?, ?>) settings.get("firmware")).get("edition_num")).getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("app.bin"));
            byte[] image = new byte[16 * 1024];
            new Random(1).nextBytes(image);
            zip.write(image);
        }
        return out.toByteArray();
    }

    private static byte[] png(boolean[][] modules, int scale) throws IOException {
        int n = modules.length, quiet = 4, size = (n + 2 * quiet) * scale;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int mx = x / scale - quiet, my = y / scale - quiet;
                boolean dark = mx >= 0 && my >= 0 && mx < n && my < n && modules[my][mx];
                img.setRGB(x, y, dark ? 0x000000 : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- pages, WeChat ----

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    /** The web pages the app opens: help pages, news and topic details, a user's card (the QR target). */
    private String page(String path, Req r) {
        String[] p = path.split("/");
        String id = p.length > 2 ? p[2] : "";
        switch (p[1]) {
            case "help": {
                Row h = find("help", "helper_id", id);
                return h == null ? null : html(h.s("title"), "<p>" + esc(h.s("content")).replace("\n", "</p><p>") + "</p>");
            }
            case "news": {
                Row n = find("news", "news_id", id);
                if (n == null) {
                    return null;
                }
                StringBuilder b = new StringBuilder("<p>" + esc(n.s("source_address")) + " " + esc(n.s("publish_time")) + "</p>");
                b.append(n.s("news_content"));
                for (Object o : (List<?>) newsRow(n).get("news_gallery_list")) {
                    Row g = (Row) o;
                    b.append("<p><img style=\"max-width:100%\" src=\"").append(g.s("big_img")).append("\"><br>")
                            .append(esc(g.s("img_desc"))).append("</p>");
                }
                return html(n.s("news_title"), b.toString());
            }
            case "topic": {
                Row t = find("topics", "topic_id", id);
                if (t == null) {
                    return null;
                }
                StringBuilder b = new StringBuilder("<p>" + esc(t.s("topic_content")).replace("\n", "<br>") + "</p>");
                for (Row g : gallery("topic_id", id)) {
                    b.append("<p><img style=\"max-width:100%\" src=\"").append(g.s("big_img")).append("\"></p>");
                }
                return html(nick(t.s("user_id")), b.toString());
            }
            case "user": {
                Row u = find("users", "recommend_code", r.s("recommendcode"));
                return u == null ? null : html(u.s("nick_name"), "<p><img width=\"96\" src=\"" + url(u.s("head_img")) + "\"></p>");
            }
            default:
                return null;
        }
    }

    /**
     * The WeChat OAuth host: .../access_token (code → openid, access_token) and .../userinfo (token → nickname,
     * headimgurl, sex). This machine's WeChat user is the seeded wechat_user.
     */
    private Map<String, Object> wechat(String path, Req r) {
        Map<?, ?> wx = (Map<?, ?>) settings.get("wechat_user");
        Map<String, Object> m = new LinkedHashMap<>();
        // Any non-empty code is accepted here, again and again, and appid, secret and grant_type
        // are not checked, unlike the WeChat OAuth access_token endpoint, which checks them and
        // accepts each code only once.
        if (path.endsWith("access_token") && !r.s("code").isEmpty()) {
            String token = UUID.randomUUID().toString().replace("-", "");
            wechatTokens.put(token, String.valueOf(wx.get("openid")));
            m.put("access_token", token);
            // expires_in goes out as the string "7200", while WeChat sends it as a number; tokens
            // issued here also never expire.
            m.put("expires_in", "7200");
            m.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
            m.put("openid", wx.get("openid"));
            m.put("scope", "snsapi_userinfo");
        } else if (path.endsWith("userinfo") && r.s("openid").equals(wechatTokens.get(r.s("access_token")))) {
            m.put("openid", wx.get("openid"));
            m.put("nickname", wx.get("nickname"));
            m.put("sex", wx.get("sex"));
            m.put("headimgurl", url(String.valueOf(wx.get("headimgurl"))));
            m.put("province", wx.get("province"));
            m.put("city", wx.get("city"));
            // The country is always "CN" here, whereas WeChat returns the user's own country.
            m.put("country", "CN");
        } else {
            // Every refusal here, including an unknown access token on userinfo, gets 40029
            // invalid code, whereas WeChat answers a bad access token with a different error code.
            m.put("errcode", "40029");
            m.put("errmsg", "invalid code");
        }
        return m;
    }
}
