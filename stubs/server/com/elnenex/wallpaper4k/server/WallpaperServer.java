// Stand-in for the wallpaper server alone (settings, list, counters, files); used by the tests and the start command.
package com.elnenex.wallpaper4k.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class WallpaperServer {
    private static final Path DIR = Path.of("stubs", "server"); // relative to the project root
    private static final AtomicInteger SEQ = new AtomicInteger();

    private record Reply(int code, String type, byte[] body) {
    }

    private record Stall(String path, CountDownLatch latch, boolean drop) {
    }

    private final Gson gson = new Gson();
    private final Map<String, byte[]> files = new HashMap<>(); // request path -> bytes
    private final String db = "jdbc:h2:mem:wallpapers" + SEQ.incrementAndGet() + ";MODE=MySQL;DB_CLOSE_DELAY=-1";
    private HttpServer http;
    private volatile boolean failing;
    private volatile Stall stall;
    private final Map<String, Object> settings = new ConcurrentHashMap<>(); // changes to settings.json

    public static WallpaperServer start() throws Exception {
        WallpaperServer s = new WallpaperServer();
        s.load();
        // Port 0 lets the system pick a free port, so several servers can run side by side;
        // baseUrl reads back the port that was picked.
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.http.createContext("/", s::handle);
        s.http.setExecutor(Executors.newCachedThreadPool());
        s.http.start();
        // Constant.BASE_URL reads this property only once, when Constant is first loaded, so the
        // server must start before any app code touches Constant.
        System.setProperty("wallpaper.base_url", s.baseUrl());
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** While true the server is down: each request's connection is closed with no answer. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /**
     * Answers for this file path stop after half their bytes until the latch opens; then they go
     * on to their end or, with drop, are cut off as when the network drops.
     */
    public void stall(String path, CountDownLatch latch, boolean drop) {
        stall = new Stall(path, latch, drop);
    }

    /** Serves the settings with this key's value changed. */
    public void setSetting(String key, Object value) {
        settings.put(key, value);
    }

    /** Back to answering everything as the data set gives it. */
    public void reset() {
        failing = false;
        stall = null;
        settings.clear();
    }

    public void stop() {
        http.stop(0);
        try (Connection c = DriverManager.getConnection(db); Statement st = c.createStatement()) {
            st.execute("SHUTDOWN");
        } catch (SQLException ignored) {
        }
    }

    // Loads the data set, makes each item's files and stores the full file's size.
    private void load() throws Exception {
        try (Connection c = DriverManager.getConnection(db); Statement st = c.createStatement()) {
            st.execute(Files.readString(DIR.resolve("wallpapers.sql")));
            PreparedStatement up = c.prepareStatement("UPDATE tbl_gallery SET size = ? WHERE image_id = ?");
            ResultSet rs = st.executeQuery("SELECT image_id, image_name, type, resolution, color FROM tbl_gallery");
            while (rs.next()) {
                String name = rs.getString(2);
                String[] wh = rs.getString(4).split("x");
                int w = Integer.parseInt(wh[0]), h = Integer.parseInt(wh[1]);
                int rgb = Integer.parseInt(rs.getString(5), 16);
                byte[] full = make(name, w, h, rgb);
                if (rs.getString(3).equals("upload")) {
                    files.put("upload/" + name, full);
                    files.put("upload/thumbs/" + name, make(name, w / 4, h / 4, rgb));
                } else {
                    files.put("files/" + name, full);
                }
                // Sizes come from the generated bytes and are always given in whole KB (1536 bytes
                // gives "2 KB"), never in the "1.5 MB" form that the Wallpaper model allows.
                up.setString(1, Math.round(full.length / 1024.0) + " KB");
                up.setInt(2, rs.getInt(1));
                up.executeUpdate();
            }
        }
    }

    // A solid-colour image in the format the name's extension says; for mp4 a bare ftyp box.
    private static byte[] make(String name, int w, int h, int rgb) throws IOException {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (ext.equals("mp4")) {
            return "\0\0\0\30ftypisom\0\0\2\0isommp41".getBytes(ISO_8859_1);
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, ext.equals("jpg") ? "jpeg" : ext, out);
        return out.toByteArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Reply r;
        // When failing, the connection closes with no status line, so a client gets an I/O error
        // rather than an HTTP error code. For example, Tools.getJSONString then returns null.
        if (failing) {
            ex.close();
            return;
        }
        Stall stall = this.stall;
        if (stall != null && path.equals(stall.path())) {
            byte[] body = files.get(path);
            ex.getResponseHeaders().set("Content-Type", type(path));
            ex.sendResponseHeaders(200, 0); // chunked, so that a cut answer is an error to the reader
            ex.getResponseBody().write(body, 0, body.length / 2);
            ex.getResponseBody().flush();
            try {
                stall.latch().await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            if (stall.drop()) throw new IOException("dropped"); // the server closes the connection
            ex.getResponseBody().write(body, body.length / 2, body.length - body.length / 2);
            ex.close();
            return;
        }
        try {
            r = path.equals("api/api.php") ? api(query(ex.getRequestURI().getRawQuery()))
                    : files.containsKey(path) ? new Reply(200, type(path), files.get(path)) : text(404, "not found");
        } catch (Exception e) {
            r = text(500, String.valueOf(e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
            ex.getResponseBody().write(r.body());
        } finally {
            ex.close();
        }
    }

    private Reply api(Map<String, String> q) throws Exception {
        String action = q.getOrDefault("action", "");
        switch (action) {
            case "get_settings": {
                JsonObject out = gson.fromJson(Files.readString(DIR.resolve("settings.json")), JsonObject.class);
                settings.forEach((key, value) -> out.add(key, gson.toJsonTree(value)));
                return json(out);
            }
            case "get_wallpapers": {
                // A page below 1 is treated as page 1. A count is not bounded, and a page or count
                // that is not a number gives a 500 through the catch in handle.
                int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
                int count = Integer.parseInt(q.getOrDefault("count", "20"));
                // The app's filter and order fragments run as given, as on the real server.
                String where = " FROM tbl_gallery g WHERE " + q.getOrDefault("filter", "TRUE");
                Map<String, Object> out = new LinkedHashMap<>();
                try (Connection c = DriverManager.getConnection(db); Statement st = c.createStatement();
                     PreparedStatement ps = c.prepareStatement(
                             "SELECT g.*" + where + " " + q.getOrDefault("order", "") + " LIMIT ? OFFSET ?")) {
                    ResultSet n = st.executeQuery("SELECT COUNT(*)" + where);
                    n.next();
                    ps.setInt(1, count);
                    ps.setInt(2, (page - 1) * count);
                    out.put("status", "ok");
                    out.put("count_total", n.getInt(1));
                    out.put("posts", rows(ps.executeQuery()));
                }
                return json(out);
            }
            case "view_count":
            case "download_count": {
                // action is here one of the two column names
                try (Connection c = DriverManager.getConnection(db);
                     PreparedStatement up = c.prepareStatement(
                             "UPDATE tbl_gallery SET " + action + " = " + action + " + 1 WHERE image_id = ?");
                     PreparedStatement sel = c.prepareStatement("SELECT g.* FROM tbl_gallery g WHERE g.image_id = ?")) {
                    up.setString(1, q.get("id"));
                    up.executeUpdate();
                    sel.setString(1, q.get("id"));
                    return json(Map.of("result", rows(sel.executeQuery())));
                }
            }
            default:
                return text(404, "unknown action");
        }
    }

    // Rows in the form of the app's wallpaper model.
    private List<Map<String, Object>> rows(ResultSet rs) throws SQLException {
        List<Map<String, Object>> list = new ArrayList<>();
        while (rs.next()) {
            boolean upload = rs.getString("type").equals("upload");
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : new String[]{"image_id", "category_name", "resolution", "size", "tags", "type"}) {
                m.put(k, rs.getString(k));
            }
            m.put("mime", rs.getString("image_extension"));
            m.put("views", rs.getInt("view_count"));
            m.put("downloads", rs.getInt("download_count"));
            m.put("image_upload", upload ? "upload/" + rs.getString("image_name") : "");
            // A "url" item gets an absolute link to this server's files/ path. An "upload" item
            // gets only the relative path, such as "upload/a.jpg", with an empty image_url.
            m.put("image_url", upload ? "" : baseUrl() + "files/" + rs.getString("image_name"));
            list.add(m);
        }
        return list;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = p.split("=", 2);
            q.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return q;
    }

    private static String type(String path) {
        return Map.of("png", "image/png", "gif", "image/gif", "mp4", "video/mp4")
                .getOrDefault(path.substring(path.lastIndexOf('.') + 1), "image/jpeg");
    }

    private Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(o).getBytes(UTF_8));
    }

    private static Reply text(int code, String s) {
        return new Reply(code, "text/plain; charset=utf-8", s.getBytes(UTF_8));
    }
}
