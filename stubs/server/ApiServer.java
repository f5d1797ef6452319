/*
 * Stand-in for the app's API server: a JDK HttpServer on 127.0.0.1 holding its state in memory,
 * seeded from /server/seed.json. The app POSTs form fields (multipart when a file is sent) to
 * <base><name> and gets JSON whose keys are the fields of com.dornelor.bean.*. Keys starting with
 * "_" stay on the server; paths such as "img/x.png" in replies are prefixed with the base address.
 * <base>bbsdetails?bbs_id=ID is the post's page (HTML) that the forum's WebView loads.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    /** The whole state: the seed's lists after expansion, changed by the requests. */
    public final JSONObject db;
    private final HttpServer http;
    private final Map<String, byte[]> uploads = new HashMap<>();

    private ApiServer(int port) throws IOException {
        db = JSON.parseObject(new String(ApiServer.class.getResourceAsStream("/server/seed.json").readAllBytes(), UTF_8));
        // Each row takes its list's defaults; "#" becomes the row's id, or each index of "_repeat": [from, to].
        for (String k : db.keySet()) {
            if (!(db.get(k) instanceof JSONArray a)) continue;
            JSONArray rows = new JSONArray();
            for (Object o : a) {
                JSONObject row = new JSONObject();
                row.putAll(defaults(k));
                row.putAll((JSONObject) o);
                String t = row.toJSONString();
                JSONArray rep = row.getJSONArray("_repeat");
                if (rep == null) rows.add(JSON.parseObject(t.replace("#", String.valueOf(row.get("id")))));
                else for (int i = rep.getIntValue(0); i <= rep.getIntValue(1); i++) rows.add(JSON.parseObject(t.replace("#", "" + i)));
            }
            db.put(k, rows);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String base() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); }

    public static void main(String[] a) {
        System.out.println(start(a.length > 0 ? Integer.parseInt(a[0]) : 8080).base());
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().substring(1), type = "application/octet-stream";
        int status = 200;
        byte[] body;
        try {
            if (path.startsWith("img/")) {
                body = png(path);
                type = "image/png";
            } else if (uploads.containsKey(path)) {
                body = uploads.get(path);
            } else if (path.matches("(video|file|shop)/.*")) {
                body = "placeholder".getBytes(UTF_8);
            } else if (path.equals("bbsdetails")) {
                Map<String, String> p = new HashMap<>();
                parse(x, p, new HashMap<>());
                JSONObject b = one("bbs", "id", p.get("bbs_id"));
                status = b == null ? 404 : 200;
                body = (b == null ? "" : "<html><body><h3>" + b.getString("title") + "</h3><p>" + b.getString("description")
                        + "</p><img src=\"" + out(b.getString("image_url")) + "\"></body></html>").getBytes(UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                Map<String, String> p = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                parse(x, p, files);
                Object r = api(path, p, files);
                status = r == null ? 404 : 200;
                body = (r == null ? "{\"code\":404,\"msg\":\"unknown request\"}" : JSON.toJSONString(out(r))).getBytes(UTF_8);
                type = "application/json; charset=utf-8";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(body);
        }
    }

    private static void parse(HttpExchange x, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        String b = new String(x.getRequestBody().readAllBytes(), ISO_8859_1);
        int i = ct.indexOf("boundary=");
        if (i < 0) form(b, p);
        else for (String part : b.split(Pattern.quote("--" + ct.substring(i + 9).replace("\"", "")))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) continue;
            byte[] v = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) files.put(m.group(1), v);
            else p.put(m.group(1), new String(v, UTF_8));
        }
        if (x.getRequestURI().getRawQuery() != null) form(x.getRequestURI().getRawQuery(), p);
    }

    private static void form(String s, Map<String, String> p) {
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) p.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
        }
    }

    private Object api(String n, Map<String, String> p, Map<String, byte[]> files) {
        JSONObject me = rows("users").stream().filter(u -> !blank(p, "appkey") && u.getString("id").equals(p.get("user_id"))
                && u.getString("appkey").equals(p.get("appkey"))).findFirst().orElse(null);
        if (me == null && List.of("certification", "exitlogin", "alterpwd", "alert_user", "collect", "like", "down",
                "user_products", "my_info", "bbs_comment").contains(n)) return r(1, "请先登录");
        JSONObject x;
        switch (n) {
            case "start_app": return r(0, "ok", "success", true);
            case "login_session": return me == null ? r(1, "登录已失效") : r(0, "ok", "data", user(me));
            case "login":
                x = one("users", "name", p.get("username"));
                return x != null && x.getString("_pwd").equals(p.get("password")) ? r(0, "登录成功", "data", user(x)) : r(1, "用户名或密码有误");
            case "register":
                if (blank(p, "name") || blank(p, "pwd")) return r(1, "用户名和密码不能为空");
                if (one("users", "name", p.get("name")) != null) return r(2, "用户名已存在");
                x = new JSONObject();
                x.putAll(defaults("users"));
                x.putAll(Map.of("id", nextId("users"), "name", p.get("name"), "_pwd", p.get("pwd"), "appkey", UUID.randomUUID().toString(),
                        "phone", p.getOrDefault("phone", ""), "email", p.getOrDefault("email", "")));
                rows("users").add(x);
                return r(0, "注册成功", "data", user(x));
            case "certification":
                if (Stream.of("real_name", "id_card", "alipay_number", "address").anyMatch(k -> blank(p, k))) return r(2, "请填写完整的认证信息");
                me.putAll(Map.of("user_type", "PERSON", "alipay_number", p.get("alipay_number"), "_cert", pick(p, "real_name", "id_card", "address")));
                return r(0, "认证成功", "success", true);
            case "exitlogin":
                me.put("appkey", UUID.randomUUID().toString());
                return r(0, "退出成功", "success", true);
            case "alterpwd":
                if (blank(p, "password")) return r(2, "密码不能为空");
                me.put("_pwd", p.get("password"));
                return r(0, "密码修改成功", "success", true);
            case "alert_user":
                for (String k : List.of("phone", "email", "address", "sex", "brith")) if (p.containsKey(k)) me.put(k, p.get(k));
                if (files.containsKey("avatar")) {
                    String a = "up/avatar" + me.getString("id") + "_" + uploads.size();
                    uploads.put(a, files.get("avatar"));
                    me.put("avatar", a);
                }
                return r(0, "修改成功", "data", pick(me, "phone", "email", "address", "sex", "brith", "avatar"));
            case "feedback":
                if (blank(p, "content")) return r(1, "反馈内容不能为空");
                rows("feedbacks").add(new JSONObject(new HashMap<>(p)));
                return r(0, "感谢您的反馈", "success", true);
            case "getbanners":
                return r(0, "ok", "data", rows("banners"), "select", pick(rows("promotions").get(0), "id", "title", "pic_address", "price"));
            case "getselectedproducts":
                JSONObject sel = r(0, "ok", "data", page(pub().filter(y -> y.getIntValue("_select") == 1).map(this::prod), p, 12));
                sel.put("code", "0");
                return sel;
            case "version": return db.getJSONObject("version");
            case "searchroducts":
                Stream<JSONObject> s = pub().filter(y -> blank(p, "search") || (y.getString("title") + y.getString("product_tag")
                                + y.getString("category_name") + y.getString("product_describe")).contains(p.get("search")))
                        .filter(y -> !"RECOM".equals(p.get("type")) || y.getIntValue("_recom") == 1)
                        .filter(y -> blank(p, "category_id") || p.get("category_id").equals(y.getString("_cat")));
                return r(0, "ok", "data", page(sorted(s, blank(p, "order_by") ? "release_time" : p.get("order_by")).map(this::prod), p, 20));
            case "getdetails":
                if ((x = one("products", "id", p.get("product_id"))) == null) return r(1, "商品不存在");
                add(x, "browse_number", BigDecimal.ONE);
                JSONObject d = prod(x);
                d.put("iscollect", has("collects", me, x));
                d.put("islike", has("likes", me, x));
                return r(0, "ok", "data", d, "recom", recom(x));
            case "collect": case "like":
                if ((x = one("products", "id", p.get("product_id"))) == null) return r(1, "商品不存在");
                if (has(n + "s", me, x)) return r(2, n.equals("collect") ? "已经收藏过了" : "已经喜欢过了");
                rows(n + "s").add(mark(me, x));
                add(x, n + "_number", BigDecimal.ONE);
                return r(0, n.equals("collect") ? "收藏成功" : "喜欢成功", "success", true);
            case "down":
                if ((x = one("products", "id", p.get("product_id"))) == null) return r(1, "商品不存在");
                BigDecimal price = num(x, "price");
                int code = !blank(x, "buy_address") ? 8 : price.signum() <= 0 || has("downs", me, x) ? 0
                        : num(me, "total").compareTo(price) >= 0 ? 9 : 5;
                if (code == 5) return r(5, "余额不足，请先充值");
                if (code == 9) {
                    add(me, "total", price.negate());
                    add(one("users", "id", x.getString("_uid")), "total_amount", price);
                }
                rows("downs").add(mark(me, x));
                add(x, "down_number", BigDecimal.ONE);
                return r(code, code == 8 ? "该商品请到店铺购买" : code == 9 ? "购买成功，扣除" + price + "元" : "获取下载地址成功", "success", true,
                        "address", code == 8 ? x.getString("buy_address") : "file/" + x.getString("id") + ".zip?id=" + x.getString("id"));
            case "author":
                List<JSONObject> mine = pub().filter(y -> y.getString("_uid").equals(p.get("user_id"))).collect(Collectors.toList());
                return r(0, "ok", "size", String.valueOf(mine.size()), "data", page(mine.stream().map(this::prod), p, 20));
            case "user_products":
                String t = p.getOrDefault("type", "");
                if (t.equals("original"))
                    return r(0, "ok", "data", page(sorted(own(me), "release_time").map(this::prod), p, 20));
                if (!t.equals("collect") && !t.equals("like")) return r(2, "未知的类型");
                return r(0, "ok", "data", page(sorted(rows(t + "s").stream().filter(m -> m.getString("uid").equals(me.getString("id"))), "time")
                        .map(m -> {
                            JSONObject y = prod(one("products", "id", m.getString("pid")));
                            y.put(t + "_time", m.getString("time"));
                            return y;
                        }), p, 20));
            case "my_info":
                return r(0, null, "original_size", String.valueOf(own(me).count()));
            case "promotiondetails": case "buy":
                if ((x = one("promotions", "id", p.get("id"))) == null) return r(1, "促销商品不存在");
                if (n.equals("buy")) {
                    rows("orders").add(new JSONObject(Map.of("uid", me == null ? "" : me.getString("id"), "id", x.getString("id"),
                            "type", p.getOrDefault("type", ""), "time", now())));
                    add(x, "down_number", BigDecimal.ONE);
                    return r(0, "ok", "success", true);
                }
                add(x, "browse_number", BigDecimal.ONE);
                JSONObject pd = join(x, "username", "name", "useravatar", "avatar", "user_type", "user_type", "address", "address");
                pd.remove("id");
                return r(0, "ok", "data", pd, "video", x.get("_video"), "images", x.get("_images"));
            case "searchbbs":
                Stream<JSONObject> b = rows("bbs").stream().filter(y -> blank(p, "search")
                        || (y.getString("title") + y.getString("description")).contains(p.get("search")));
                return r(0, "ok", "data", page(sorted(b, "browse_number".equals(p.get("order_by")) ? "browse_number" : "releasetime")
                        .map(y -> join(y, "username", "name", "useravatar", "avatar")), p, 20));
            case "bbsbrief":
                if ((x = one("bbs", "id", p.get("bbs_id"))) == null) return r(1, "帖子不存在");
                add(x, "browse_number", BigDecimal.ONE);
                return r(0, "ok", "data", pick(x, "collect_number", "like_number", "assess_number"), "recom", recom(x));
            case "get_bbs_comments":
                return r(0, "ok", "data", sorted(rows("comments").stream().filter(c -> c.getString("_bbs").equals(p.get("bbs_id"))), "commenttime")
                        .map(c -> join(c, "username", "name", "useravatar", "avatar")).collect(Collectors.toList()));
            case "bbs_comment":
                if ((x = one("bbs", "id", p.get("bbs_id"))) == null) return r(1, "帖子不存在");
                if (blank(p, "comment")) return r(2, "评论内容不能为空");
                rows("comments").add(new JSONObject(Map.of("_bbs", x.getString("id"), "_uid", me.getString("id"), "comment", p.get("comment"), "commenttime", now())));
                add(x, "assess_number", BigDecimal.ONE);
                return r(0, "评论成功", "success", true);
            default: return null;
        }
    }

    /** A reply: code, msg, then key/value pairs. */
    private static JSONObject r(int code, String msg, Object... kv) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** A copy for the wire: "_" keys dropped, server paths made absolute. */
    private Object out(Object o) {
        if (o instanceof Map<?, ?> m) {
            JSONObject r = new JSONObject(true);
            m.forEach((k, v) -> { if (!k.toString().startsWith("_")) r.put(k.toString(), out(v)); });
            return r;
        }
        if (o instanceof List<?> l) return l.stream().map(this::out).collect(Collectors.toList());
        if (o instanceof String s && s.matches("(img|up|video|file|shop)/.*")) return base() + s;
        return o;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<JSONObject> rows(String k) { return (List) db.getJSONArray(k); }

    private JSONObject defaults(String k) {
        JSONObject d = db.getJSONObject("defaults").getJSONObject(k);
        return d == null ? new JSONObject() : d;
    }

    private JSONObject one(String list, String key, String v) {
        return rows(list).stream().filter(r -> v != null && v.equals(r.getString(key))).findFirst().orElse(null);
    }

    private String nextId(String list) {
        return String.valueOf(rows(list).stream().mapToInt(r -> r.getIntValue("id")).max().orElse(0) + 1);
    }

    private Stream<JSONObject> pub() {
        return rows("products").stream().filter(y -> "PASS".equals(y.getString("status")) && !"DELETE".equals(y.getString("pass_status")));
    }

    private Stream<JSONObject> own(JSONObject me) {
        return rows("products").stream().filter(y -> y.getString("_uid").equals(me.getString("id")));
    }

    private List<JSONObject> recom(JSONObject not) {
        return pub().filter(y -> y.getIntValue("_recom") == 1 && y != not).limit(4).map(this::prod).collect(Collectors.toList());
    }

    /** Newest or biggest first: times compare as text, other fields as numbers. */
    private static Stream<JSONObject> sorted(Stream<JSONObject> s, String k) {
        return k.endsWith("time") ? s.sorted(Comparator.comparing((JSONObject y) -> String.valueOf(y.get(k))).reversed())
                : s.sorted(Comparator.comparing((JSONObject y) -> num(y, k)).reversed());
    }

    private static List<JSONObject> page(Stream<JSONObject> s, Map<String, String> p, int n) {
        int pg = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        return s.skip((long) (pg - 1) * n).limit(n).collect(Collectors.toList());
    }

    private JSONObject prod(JSONObject y) {
        return join(y, "user_id", "id", "user_name", "name", "user_type", "user_type", "user_avatar", "avatar",
                "user_address", "address", "total_amount", "total_amount", "sex", "sex");
    }

    /** A copy of the row with fields of its user ("_uid") under the given names. */
    private JSONObject join(JSONObject row, String... pairs) {
        JSONObject r = new JSONObject(true);
        r.putAll(row);
        JSONObject u = one("users", "id", row.getString("_uid"));
        for (int i = 0; u != null && i < pairs.length; i += 2) r.put(pairs[i], u.get(pairs[i + 1]));
        return r;
    }

    private JSONObject user(JSONObject u) {
        JSONObject d = new JSONObject(true);
        d.putAll(u);
        d.putAll(Map.of("collection", count("collects", u), "like", count("likes", u), "down", count("downs", u)));
        return d;
    }

    private String count(String list, JSONObject u) {
        return String.valueOf(rows(list).stream().filter(m -> m.getString("uid").equals(u.getString("id"))).count());
    }

    private boolean has(String list, JSONObject me, JSONObject x) {
        return me != null && rows(list).stream().anyMatch(m -> m.getString("uid").equals(me.getString("id")) && m.getString("pid").equals(x.getString("id")));
    }

    private static JSONObject mark(JSONObject me, JSONObject x) {
        return new JSONObject(Map.of("uid", me.getString("id"), "pid", x.getString("id"), "time", now()));
    }

    private static JSONObject pick(Map<String, ?> m, String... keys) {
        JSONObject r = new JSONObject(true);
        for (String k : keys) r.put(k, m.get(k));
        return r;
    }

    private static boolean blank(Map<String, ?> m, String k) {
        return m.get(k) == null || m.get(k).toString().isBlank();
    }

    private static BigDecimal num(JSONObject o, String k) {
        return blank(o, k) ? BigDecimal.ZERO : new BigDecimal(o.getString(k));
    }

    private static void add(JSONObject o, String k, BigDecimal d) {
        o.put(k, num(o, k).add(d).toPlainString());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A solid 16:9 placeholder whose colour follows the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage im = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics g = im.getGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 255) / 255f, 0.4f, 0.9f));
        g.fillRect(0, 0, 320, 180);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(im, "png", b);
        return b.toByteArray();
    }
}
