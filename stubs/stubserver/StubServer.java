/*
 * Every request goes through handle(), which is synchronized. So although the server hands
 * exchanges to a cached thread pool, only one at a time reads or changes the shared catalogue and
 * per-user maps. The catalogue comes from a Random seeded with the image count, so a given count
 * gives the same ids, sections, colours, sizes and counters on every run, with dates reckoned back
 * from the start time. Per-user favorites, downloads and votes are keyed by the email parameter,
 * else the user parameter, and live only in memory. Paths ending in .jpg are answered first as
 * pictures. Other paths route to JSON builders; unknown ones get a 404 JSON body, and any
 * exception gives a 500 with its text.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the wallpaper app's server, which cannot be had here. Plain JDK: it answers every
 * method of ru.pelvaFen.net.HttpService (and its BestImageService / UpdateService) from a catalogue
 * it generates at start and the state the requests build up (per-user favorites, downloads, votes),
 * and serves generated JPEGs (solid in the image's colour) for the thumbnail, preview and full
 * image URLs. Any Host is answered and the path of the request URI is used, so it also works as
 * the JVM's HTTP proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT) for the app's fixed hosts.
 * Usage: java stubserver.StubServer [port, default 8080]. Properties: stub.version (current
 * version code, default 2), stub.package (package name, default ru.pelvaFen), stub.images (catalogue
 * size, default 1000).
 */
public class StubServer {

    static final int PAGE = 100;
    static final long HOUR = 3600000L, DAY = 24 * HOUR;
    static final String[] SECTIONS = {"Nature", "Cars", "Space", "Animals", "Abstract", "City",
            "Flowers", "Sea", "Mountains", "Textures", "Games", "Holidays"};
    static final String[] COLORS = {"red", "orange", "yellow", "green", "cyan", "blue", "purple",
            "pink", "brown", "gray", "black", "white"};
    static final int[] RGB = {0xd03030, 0xf08020, 0xf0d030, 0x40a040, 0x30c0d0, 0x3050d0, 0x8040b0,
            0xf080b0, 0x805030, 0x808080, 0x101010, 0xf0f0f0};
    static final int[][] SIZES = {{1920, 1080}, {1080, 1920}, {2560, 1440}, {1440, 2560},
            {1280, 720}, {3840, 2160}, {2048, 2048}, {1024, 768}};
    static final int VERSION = Integer.getInteger("stub.version", 2);
    static final String PKG = System.getProperty("stub.package", "ru.pelvaFen");

    static class Img {
        String id;
        int sec, color, w, h, likes, down, votes, voteSum;
        long date;
        boolean best;
    }

    final long start = System.currentTimeMillis();
    final List<Img> images = new ArrayList<>();
    final Map<String, Img> byId = new HashMap<>();
    final Map<String, Set<String>> favs = new HashMap<>(), downs = new HashMap<>();
    final Map<String, Map<String, Integer>> votes = new HashMap<>();
    final Map<String, List<Img>> randOrder = new HashMap<>();
    final Map<String, Img> bestPicks = new HashMap<>();

    StubServer(int count) {
        Random r = new Random(count);
        for (int i = 0; i < count; i++) {
            Img m = new Img();
            m.id = String.valueOf(10000 + i);
            m.sec = r.nextInt(SECTIONS.length);
            m.color = r.nextInt(COLORS.length);
            int[] s = SIZES[r.nextInt(SIZES.length)];
            m.w = s[0];
            m.h = s[1];
            m.likes = r.nextInt(500);
            m.down = r.nextInt(2000);
            m.votes = r.nextInt(20);
            for (int k = 0; k < m.votes; k++) {
                m.voteSum += 1 + r.nextInt(5);
            }
            // newest first: one image every 6 hours back from the start
            m.date = start - i * 6 * HOUR - r.nextInt(3600) * 1000L;
            images.add(m);
            byId.put(m.id, m);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer on port " + server.getAddress().getPort());
    }

    /** Starts a server on loopback at the port (0: any free one) and returns it. */
    public static HttpServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        final StubServer stub = new StubServer(Integer.getInteger("stub.images", 1000));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            try {
                stub.handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            p.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
        String user = p.containsKey("email") ? p.get("email") : p.containsKey("user") ? p.get("user") : "";
        Matcher jpg = Pattern.compile("(.*)/([^/]+)\\.jpg").matcher(path);
        String json;
        if (jpg.matches()) {
            Img m = byId.get(jpg.group(2));
            if (m == null) {
                send(ex, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "image/jpeg", picture(m, jpg.group(1), p, user));
            return;
        } else if (path.equals("/sections")) {
            json = sections(user);
        } else if (path.equals("/images")) {
            json = images(p, user);
        } else if (path.equals("/favorite")) {
            json = favorite(p, user);
        } else if (path.equals("/favorite/sync")) {
            json = favoriteSync(p.get("api"));
        } else if (path.equals("/downloaded") && "del".equals(p.get("down"))) {
            set(downs, user).remove(p.get("id"));
            json = "{\"mass\":\"del\"}";
        } else if (path.equals("/rate")) {
            json = rate(p, user);
        } else if (path.startsWith("/image/") && byId.containsKey(path.substring(7))) {
            json = img(byId.get(path.substring(7)));
        } else if (path.equals("/best/day") || path.equals("/best/month")) {
            json = best(path.endsWith("day") ? 1 : 30);
        } else if (path.equals("/update")) {
            int ver = p.containsKey("ver") ? Integer.parseInt(p.get("ver")) : -1;
            json = "{\"ver\":" + VERSION + (ver < VERSION ? ",\"name\":" + q(PKG) : "") + "}";
        } else {
            json = null;
        }
        if (json == null) {
            send(ex, 404, "application/json", "{\"mass\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    String sections(String user) {
        List<String> titles = new ArrayList<>(Arrays.asList(SECTIONS));
        Collections.sort(titles);
        StringBuilder sb = new StringBuilder("{\"sections\":[");
        sb.append(section("Favorites", 1, set(favs, user).size(), "fav", 0, 0)).append(',');
        sb.append(section("Downloaded", 2, set(downs, user).size(), "down", 0, 0)).append(',');
        sb.append(section("New", 3, filter(null, start - 7 * DAY).size(), "new", 0, 0)).append(',');
        sb.append(section("All", 4, images.size(), "all", 0, 0));
        for (int s = 0; s < SECTIONS.length; s++) {
            int down = 0;
            List<Img> list = filter(String.valueOf(s + 1), 0);
            for (Img m : list) {
                down += m.down;
            }
            sb.append(',').append(section(SECTIONS[s], 0, list.size(), String.valueOf(s + 1),
                    titles.indexOf(SECTIONS[s]) + 1, down));
        }
        return sb.append("]}").toString();
    }

    static String section(String title, int type, int count, String rzr, int az, int down) {
        return "{\"title\":" + q(title) + ",\"type\":" + type + ",\"count\":" + count + ",\"rzr\":" + q(rzr)
                + ",\"az\":" + az + ",\"down\":" + down + "}";
    }

    /** Images of the section rzr names (all when it names none), dated after since. */
    List<Img> filter(String rzr, long since) {
        List<Img> list = new ArrayList<>();
        for (Img m : images) {
            if ((rzr == null || !rzr.matches("\\d+") || Integer.parseInt(rzr) > SECTIONS.length
                    || m.sec == Integer.parseInt(rzr) - 1) && m.date >= since) {
                list.add(m);
            }
        }
        return list;
    }

    String images(Map<String, String> p, String user) {
        String tip = String.valueOf(p.get("tip")).toLowerCase(Locale.US);
        int spn = p.containsKey("spn") ? Integer.parseInt(p.get("spn")) : 0;
        String name = null;
        List<Img> list;
        Comparator<Img> order = byDate();
        if ("1".equals(p.get("top"))) {
            order = byLikes();
        } else if ("2".equals(p.get("top"))) {
            order = byRating();
        }
        if (tip.equals("rzr") || tip.equals("new")) {
            list = filter(p.get("rzr"), 0);
        } else if (tip.equals("rand")) {
            // a first page shuffles anew; later pages keep that order
            String key = user + "/" + p.get("rzr");
            if (spn == 0 || !randOrder.containsKey(key)) {
                List<Img> l = filter(p.get("rzr"), 0);
                Collections.shuffle(l);
                randOrder.put(key, l);
            }
            list = randOrder.get(key);
            order = null;
        } else if (tip.equals("color")) {
            int c = colorIndex(p.get("color"));
            list = new ArrayList<>();
            for (Img m : images) {
                if (m.color == c) {
                    list.add(m);
                }
            }
            name = c < 0 ? null : COLORS[c];
        } else if (tip.equals("sch")) {
            list = search(p);
            String sort = p.get("sort");
            order = "1".equals(sort) ? byLikes() : "2".equals(sort) ? byDowns() : "3".equals(sort) ? byRating() : order;
        } else if (tip.equals("info")) {
            list = new ArrayList<>();
            if (byId.containsKey(p.get("id"))) {
                list.add(byId.get(p.get("id")));
            }
        } else {
            return "{\"mass\":\"unknown tip\"}";
        }
        if (order != null) {
            list = new ArrayList<>(list);
            Collections.sort(list, order);
        }
        StringBuilder sb = new StringBuilder("{\"max\":" + list.size() + ",\"app\":" + q(PKG));
        if (name != null) {
            sb.append(",\"name\":").append(q(name));
        }
        if (p.containsKey("v") && Integer.parseInt(p.get("v")) < VERSION) {
            sb.append(",\"warning\":{\"text\":").append(q("Version " + VERSION + " of the app is out: please update.")).append('}');
        }
        // an empty list has no id array: the app tells "nothing" by its absence
        if (!list.isEmpty()) {
            sb.append(",\"id\":").append(page(list, spn, spn + PAGE));
        }
        return sb.append('}').toString();
    }

    /**
     * sch words all found in the image's section, colour or id. size: "WxH" at least that, "1"
     * exactly the screen (wd x hd), other values at least the screen; rate: the least rating. (sort,
     * in images(): 1 likes, 2 downloads, 3 rating.)
     */
    List<Img> search(Map<String, String> p) {
        String[] words = String.valueOf(p.get("sch")).toLowerCase(Locale.US).trim().split("\\s+");
        int wd = p.containsKey("wd") ? Integer.parseInt(p.get("wd")) : 0;
        int hd = p.containsKey("hd") ? Integer.parseInt(p.get("hd")) : 0;
        String size = p.get("size");
        if (size != null && size.contains("x")) {
            wd = Integer.parseInt(size.substring(0, size.indexOf('x')));
            hd = Integer.parseInt(size.substring(size.indexOf('x') + 1));
        }
        double rate = p.containsKey("rate") ? Double.parseDouble(p.get("rate")) : 0;
        List<Img> list = new ArrayList<>();
        for (Img m : images) {
            String text = (SECTIONS[m.sec] + " " + COLORS[m.color] + " " + m.id).toLowerCase(Locale.US);
            boolean ok = true;
            for (String w : words) {
                ok &= text.contains(w);
            }
            // size "1": exactly the screen, any other value: at least the screen (or WxH given)
            if (size != null) {
                ok &= "1".equals(size) ? m.w == wd && m.h == hd : m.w >= wd && m.h >= hd;
            }
            if (ok && rating(m) >= rate) {
                list.add(m);
            }
        }
        return list;
    }

    String favorite(Map<String, String> p, String user) {
        Set<String> set = set(favs, user);
        String like = String.valueOf(p.get("like"));
        Img m = byId.get(p.get("id"));
        if (like.equals("get")) {
            // every favorite from spn on: the sync client pages no further than spn 0
            List<Img> list = new ArrayList<>();
            for (String id : set) {
                list.add(byId.get(id));
            }
            int spn = p.containsKey("spn") ? Integer.parseInt(p.get("spn")) : 0;
            return "{\"max\":" + list.size() + ",\"id\":" + page(list, spn, list.size()) + "}";
        } else if (like.equals("add") && m != null) {
            if (set.add(m.id)) {
                m.likes++;
            }
            return "{\"mass\":\"add\"}";
        } else if (like.equals("del") && m != null) {
            if (set.remove(m.id)) {
                m.likes--;
            }
            return "{\"mass\":\"del\"}";
        }
        return "{\"mass\":\"unknown image or like\"}";
    }

    /** api: Base64 of the UTF-8 sync JSON {user, email, id:[{id, action}]}. */
    String favoriteSync(String api) {
        String body = new String(Base64.getDecoder().decode(api), StandardCharsets.UTF_8);
        String email = field(body, "email");
        Set<String> set = set(favs, email != null ? email : String.valueOf(field(body, "user")));
        int add = 0, del = 0;
        Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(body.substring(body.indexOf('[') + 1));
        while (m.find()) {
            Img img = byId.get(field(m.group(), "id"));
            String action = field(m.group(), "action");
            if ("add".equals(action) && img != null) {
                if (set.add(img.id)) {
                    img.likes++;
                }
                add++;
            } else if ("del".equals(action)) {
                if (set.remove(field(m.group(), "id")) && img != null) {
                    img.likes--;
                }
                del++;
            }
        }
        return "{\"add\":" + add + ",\"del\":" + del + "}";
    }

    String rate(Map<String, String> p, String user) {
        Img m = byId.get(p.get("id"));
        if (m == null || !"rating".equals(p.get("tip"))) {
            return null;
        }
        int rating = Integer.parseInt(p.get("rating"));
        Integer old = votes.computeIfAbsent(user, k -> new HashMap<>()).put(m.id, rating);
        if (old == null) {
            m.votes++;
        } else {
            m.voteSum -= old;
        }
        m.voteSum += rating;
        return img(m);
    }

    /** The most liked picture of the last days (stable within the period once picked). */
    String best(int days) {
        String key = days + "/" + (System.currentTimeMillis() - start) / (days * DAY);
        Img pick = bestPicks.get(key);
        if (pick == null) {
            List<Img> list = filter(null, System.currentTimeMillis() - days * DAY);
            if (list.isEmpty()) {
                list = images;
            }
            pick = Collections.min(list, byLikes()); // byLikes puts the most liked first
            pick.best = true;
            bestPicks.put(key, pick);
        }
        return "{\"id\":{\"id\":" + q(pick.id) + ",\"likes\":" + pick.likes + ",\"vote\":" + round(vote(pick)) + "}}";
    }

    byte[] picture(Img m, String prefix, Map<String, String> p, String user) throws IOException {
        int w = m.w, h = m.h;
        String size = prefix.substring(prefix.lastIndexOf('/') + 1);
        if (prefix.equals("/full")) {
            if (p.containsKey("w") && p.containsKey("h")) {
                w = Integer.parseInt(p.get("w"));
                h = Integer.parseInt(p.get("h"));
            }
            if ("down".equals(p.get("down")) && set(downs, user).add(m.id)) {
                m.down++;
            }
        } else {
            w = size.matches("\\d+") ? Integer.parseInt(size) : size.equals("big") ? 1280 : size.equals("tablet") ? 2048 : 400;
            h = Math.max(1, w * m.h / m.w);
        }
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.setColor(new Color(RGB[m.color]));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(bi, "jpg", out);
        return out.toByteArray();
    }

    String page(List<Img> list, int from, int to) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = Math.max(0, from); i < Math.min(to, list.size()); i++) {
            sb.append(sb.length() > 1 ? "," : "").append(img(list.get(i)));
        }
        return sb.append(']').toString();
    }

    /**
     * The JSON of an image (names as ru.pelvaFen.db.entities.ImgObj reads them): vote is the average
     * of all votes, top the same once five votes are in (0 before), crop the left edge that centres
     * a 9:16 part of a landscape picture.
     */
    String img(Img m) {
        int crop = m.w > m.h ? (m.w - m.h * 9 / 16) / 2 : 0;
        return "{\"id\":" + q(m.id) + ",\"likes\":" + m.likes + ",\"down\":" + m.down + ",\"vote\":" + round(vote(m))
                + ",\"top\":" + round(rating(m)) + ",\"crop\":" + crop + ",\"date\":" + m.date
                + ",\"rzr\":" + q(String.valueOf(m.sec + 1)) + ",\"color\":" + q(String.format("#%06x", RGB[m.color]))
                + ",\"width\":" + m.w + ",\"height\":" + m.h + ",\"best\":" + m.best + "}";
    }

    static double vote(Img m) {
        return m.votes == 0 ? 0 : (double) m.voteSum / m.votes;
    }

    static double rating(Img m) {
        return m.votes >= 5 ? vote(m) : 0;
    }

    static double round(double d) {
        return Math.round(d * 10) / 10.0;
    }

    static Comparator<Img> byDate() {
        return (a, b) -> Long.compare(b.date, a.date);
    }

    static Comparator<Img> byLikes() {
        return (a, b) -> b.likes != a.likes ? b.likes - a.likes : Long.compare(b.date, a.date);
    }

    static Comparator<Img> byDowns() {
        return (a, b) -> b.down != a.down ? b.down - a.down : Long.compare(b.date, a.date);
    }

    static Comparator<Img> byRating() {
        return (a, b) -> rating(b) != rating(a) ? Double.compare(rating(b), rating(a)) : Double.compare(vote(b), vote(a));
    }

    /** A colour name or a "#rrggbb" / "rrggbb" value, matched to the nearest palette colour. */
    static int colorIndex(String c) {
        if (c == null) {
            return -1;
        }
        int i = Arrays.asList(COLORS).indexOf(c.toLowerCase(Locale.US));
        if (i >= 0 || !c.replace("#", "").matches("[0-9a-fA-F]{6}")) {
            return i;
        }
        int rgb = Integer.parseInt(c.replace("#", ""), 16), bestDist = Integer.MAX_VALUE;
        for (int k = 0; k < RGB.length; k++) {
            int dr = (RGB[k] >> 16) - (rgb >> 16), dg = (RGB[k] >> 8 & 255) - (rgb >> 8 & 255), db = (RGB[k] & 255) - (rgb & 255);
            if (dr * dr + dg * dg + db * db < bestDist) {
                bestDist = dr * dr + dg * dg + db * db;
                i = k;
            }
        }
        return i;
    }

    static Set<String> set(Map<String, Set<String>> map, String user) {
        return map.computeIfAbsent(user, k -> new LinkedHashSet<>());
    }

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
