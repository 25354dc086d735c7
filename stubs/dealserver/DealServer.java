// A small working replacement for the app's deal server (the real one can't be had), for running and
// testing the app here. It answers the app's /sdd_web_run/... requests from deals.json (a class-path
// resource beside this class); every reply is computed from that data and the request's parameters.
package dealserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class DealServer {
    private static final String BASE = "http://www.deal-service.example/sdd_web_run/", IMG = BASE + "img/",
            ITEM = "https://item.taobao.com/item.htm?id=", TEXT = "text/plain; charset=UTF-8";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
            DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final Comparator<JsonObject> BY_VOLUME = Comparator.comparingDouble((JsonObject o) -> num(o, "volume")).reversed();

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<JsonObject> types, couponTypes, versions, products, coupons, qgs, hotKeys;
    private final byte[] apk, png;
    private final String apkMd5;
    private HttpServer server;
    private ExecutorService pool;

    private DealServer() throws Exception {
        InputStream in = DealServer.class.getResourceAsStream("deals.json");
        if (in == null) throw new FileNotFoundException("deals.json is not on the class path beside DealServer");
        JsonObject d;
        try (Reader r = new InputStreamReader(in, UTF_8)) { d = JsonParser.parseReader(r).getAsJsonObject(); }
        types = objects(d.getAsJsonArray("types"));
        couponTypes = objects(d.getAsJsonArray("coupon_types"));
        versions = objects(d.getAsJsonArray("versions"));
        products = rows(d, "products", (p, id) -> { p.addProperty("pict_url", IMG + "p" + id + ".png"); p.addProperty("item_url", ITEM + str(p, "num_iid")); });
        coupons = rows(d, "coupons", (c, id) -> {
            c.addProperty("pict_url", IMG + "y" + id + ".png");
            c.addProperty("item_url", ITEM + str(c, "num_iid"));
            c.addProperty("coupon_click_url", "https://uland.taobao.com/coupon/edetail?itemId=" + str(c, "num_iid"));
            c.addProperty("nick", str(c, "shop_title"));
        });
        qgs = rows(d, "qgs", (q, id) -> { q.addProperty("pic_url", IMG + "q" + id + ".png"); q.addProperty("click_url", ITEM + str(q, "num_iid")); });
        hotKeys = rows(d, "hot_keys", (k, id) -> { });
        apk = d.get("apk_text").getAsString().getBytes(UTF_8);
        apkMd5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(apk));
        png = placeholderPng();
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port), serving requests on a small thread pool. */
    public static DealServer start(int port) {
        try {
            DealServer ds = new DealServer();
            ds.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ds.pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "deal-server"); t.setDaemon(true); return t; });
            ds.server.setExecutor(ds.pool);
            ds.server.createContext("/", ds::handle);
            ds.server.start();
            return ds;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("deal server could not start", e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) {
        DealServer ds = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("DealServer listening on 127.0.0.1:" + ds.port());
    }

    // Requests come through an HTTP proxy setting, so the request line may carry an absolute URI;
    // only its path and query matter and any host is accepted.
    private void handle(HttpExchange ex) throws IOException {
        try {
            ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod(), path = String.valueOf(ex.getRequestURI().getPath());
            if (!method.equals("GET") && !method.equals("POST")) send(ex, 405, TEXT, "only GET and POST".getBytes(UTF_8));
            else if (path.startsWith("/sdd_web_run/img/")) send(ex, 200, "image/png", png);
            else if (path.equals("/sdd_web_run/apk/sdd.apk")) send(ex, 200, "application/vnd.android.package-archive", apk);
            else {
                JsonArray reply = route(path, query(ex.getRequestURI().getRawQuery()));
                if (reply == null) send(ex, 404, TEXT, ("no such endpoint: " + path).getBytes(UTF_8));
                else send(ex, 200, "application/json; charset=UTF-8", gson.toJson(reply).getBytes(UTF_8));
            }
        } catch (IllegalArgumentException e) {
            send(ex, 400, TEXT, ("bad request: " + e.getMessage()).getBytes(UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, TEXT, ("server error: " + e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The JSON array answering path with the parameters q, or null for an unknown path. */
    private JsonArray route(String path, Map<String, String> q) {
        String type = q.getOrDefault("type", "");
        switch (path) {
            case "/sdd_web_run/type": // s_coupon_count: the number of deals in the category
                return array(types.stream().map(t -> obj("id", str(t, "id"), "s_name", str(t, "s_name"),
                        "s_icon", IMG + "t" + str(t, "id") + ".png", "s_coupon_count", String.valueOf(productsOf(t).size()))));
            case "/sdd_web_run/index":
                return array(types.stream().filter(t -> str(t, "id").equals(q.get("id"))).limit(1).map(this::index));
            case "/sdd_web_run/product":
                return !type.equals("1") ? new JsonArray() : array(page(products.stream()
                        .filter(p -> !q.containsKey("ptype") || str(p, "s_type_child_id").equals(q.get("ptype"))).toList(), q).stream());
            case "/sdd_web_run/coupon":
                switch (type) {
                    case "1":
                        return array(Stream.of(obj("today_recommend", couponArray(coupons.stream().sorted(BY_VOLUME).limit(6).toList()),
                                "coupons", couponArray(page(coupons, q)),
                                "types", array(couponTypes.stream().map(t -> obj("id", str(t, "id"), "s_name", str(t, "s_name"),
                                        "s_icon", IMG + "ct" + str(t, "id") + ".png",
                                        "s_coupon_count", String.valueOf(where(coupons, "category", str(t, "id")).size())))),
                                "coupon_count", coupons.size())));
                    case "2": return couponArray(page(coupons, q));
                    case "3": return couponArray(page(where(coupons, "seller_id", q.get("shopid")), q));
                    case "4": return couponArray(page(where(coupons, "category", q.get("categaryid")), q));
                    default: return new JsonArray();
                }
            case "/sdd_web_run/qg": { // start/end computed now from the minute offsets in the data
                LocalDateTime now = LocalDateTime.now().withNano(0);
                List<JsonObject> live = qgs.stream().filter(g -> num(g, "start_min") + num(g, "dur_min") > 0)
                        .sorted(Comparator.comparingDouble(g -> num(g, "start_min"))).toList();
                JsonArray rows = array(page(live, q).stream().map(g -> {
                    JsonObject o = g.deepCopy();
                    LocalDateTime start = now.plusMinutes(o.remove("start_min").getAsLong());
                    o.addProperty("start_time", start.format(TIME));
                    o.addProperty("end_time", start.plusMinutes(o.remove("dur_min").getAsLong()).format(TIME));
                    o.addProperty("ctime", start.minusDays(1).format(TIME));
                    return o;
                }));
                return type.equals("2") ? rows : type.equals("1") ? array(Stream.of(obj("count", live.size(), "qgs", rows))) : new JsonArray();
            }
            case "/sdd_web_run/hot":
                return array(hotKeys.stream().sorted(Comparator.comparingDouble((JsonObject k) -> num(k, "sum")).reversed())
                        .limit(Math.max(0, intParam(q, "psize", hotKeys.size()))));
            case "/sdd_web_run/search": {
                if (!type.equals("1") && !type.equals("2")) return new JsonArray();
                boolean forCoupons = type.equals("2");
                String key = q.getOrDefault("key", "").trim().toLowerCase(Locale.ROOT);
                List<JsonObject> hits = (forCoupons ? coupons : products).stream()
                        .filter(o -> str(o, "title").toLowerCase(Locale.ROOT).contains(key)).toList();
                return array(Stream.of(obj("num", String.valueOf(hits.size()),
                        forCoupons ? "coupons" : "products", forCoupons ? couponArray(page(hits, q)) : array(page(hits, q).stream()))));
            }
            case "/sdd_web_run/ver": {
                int vcode = intParam(q, "vcode", 0);
                return array(versions.stream().filter(v -> num(v, "s_vcode") > vcode)
                        .sorted(Comparator.comparingDouble((JsonObject v) -> num(v, "s_vcode")).reversed())
                        .map(v -> { JsonObject o = v.deepCopy(); o.addProperty("s_md5", apkMd5); return o; }));
            }
            default:
                return null;
        }
    }

    /** The S_Index of category t: sub-category tiles, banners, and the discount and volume lists. */
    private JsonObject index(JsonObject t) {
        int id = Integer.parseInt(str(t, "id"));
        JsonArray subs = new JsonArray(), banners = new JsonArray(), bs = t.has("banners") ? t.getAsJsonArray("banners") : new JsonArray();
        for (JsonElement e : t.getAsJsonArray("subs")) {
            int sub = e.getAsJsonArray().get(0).getAsInt();
            subs.add(obj("id", sub, "s_type_index_id", id, "name", e.getAsJsonArray().get(1).getAsString(), "icon", IMG + "c" + sub + ".png"));
        }
        for (int i = 0; i < bs.size(); i++) {
            JsonArray row = bs.get(i).getAsJsonArray();
            int bid = id * 100 + i + 1;
            banners.add(obj("id", bid, "s_icon_url", IMG + "b" + bid + ".png", "s_name", row.get(0).getAsString(),
                    "s_url", BASE + "product?type=1&ptype=" + row.get(1).getAsInt()));
        }
        List<JsonObject> own = productsOf(t);
        JsonArray re = new JsonArray();
        re.add(obj("id", 1, "name", "折扣榜", "products", array(own.stream()
                .sorted(Comparator.comparingDouble(p -> num(p, "zk_final_price") / num(p, "reserve_price"))).limit(20))));
        re.add(obj("id", 2, "name", "销量榜", "products", array(own.stream().sorted(BY_VOLUME).limit(20))));
        return obj("id", id, "types", subs, "banners", banners, "re_products", re);
    }

    /** Products in any sub-category of category t. */
    private List<JsonObject> productsOf(JsonObject t) {
        Set<String> subIds = new HashSet<>();
        t.getAsJsonArray("subs").forEach(e -> subIds.add(e.getAsJsonArray().get(0).getAsString()));
        return products.stream().filter(p -> subIds.contains(str(p, "s_type_child_id"))).toList();
    }

    /** Coupons as replied: validity dates computed from today's date, the day offsets dropped. */
    private static JsonArray couponArray(List<JsonObject> list) {
        LocalDate today = LocalDate.now();
        return array(list.stream().map(c -> {
            JsonObject o = c.deepCopy();
            o.addProperty("coupon_start_time", today.plusDays(o.remove("start_day").getAsLong()).format(DAY));
            o.addProperty("coupon_end_time", today.plusDays(o.remove("end_day").getAsLong()).format(DAY));
            return o;
        }));
    }

    private static List<JsonObject> where(List<JsonObject> list, String field, String value) {
        return value == null ? List.of() : list.stream().filter(o -> str(o, field).equals(value)).toList();
    }

    /** Items [page*psize, page*psize+psize) of all (page is 0-based; psize defaults to 20). */
    private static <T> List<T> page(List<T> all, Map<String, String> q) {
        int page = Math.max(0, intParam(q, "page", 0)), size = Math.min(200, Math.max(1, intParam(q, "psize", 20)));
        long from = (long) page * size;
        return from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    /** Expands {"fields": [...], "rows": [[...]]} into objects whose id is the row number (from 1). */
    private static List<JsonObject> rows(JsonObject d, String name, BiConsumer<JsonObject, Integer> extra) {
        JsonArray fields = d.getAsJsonObject(name).getAsJsonArray("fields"), rows = d.getAsJsonObject(name).getAsJsonArray("rows");
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            JsonObject o = obj("id", i + 1);
            for (int f = 0; f < fields.size(); f++) o.add(fields.get(f).getAsString(), rows.get(i).getAsJsonArray().get(f));
            extra.accept(o, i + 1);
            list.add(o);
        }
        return List.copyOf(list);
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        a.forEach(e -> list.add(e.getAsJsonObject()));
        return List.copyOf(list);
    }

    /** A JSON object from key, value pairs (values: String, Number or JsonElement). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement e ? e : v instanceof Number n ? new JsonPrimitive(n) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonArray array(Stream<JsonObject> s) {
        JsonArray a = new JsonArray();
        s.forEach(a::add);
        return a;
    }

    private static String str(JsonObject o, String k) { return o.get(k).getAsString(); }

    private static double num(JsonObject o, String k) { return o.get(k).getAsDouble(); }

    private static int intParam(Map<String, String> q, String k, int dflt) {
        try { return Integer.parseInt(q.get(k).trim()); } catch (RuntimeException e) { return dflt; }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (!kv.isEmpty()) m.putIfAbsent(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static byte[] placeholderPng() throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, 0xF4C2C8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
