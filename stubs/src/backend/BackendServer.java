// Stand-in for the app's server (the host behind NetworkManager.BaseUrl, not available): a small working
// HTTP server on 127.0.0.1 answering every path the app posts to with {"code","info","data"} ("100" = success),
// computed from its own state (Store) seeded from stubs/data/*.json. Verification codes are "sent" by printing
// "SMS to <phone>: <code>"; uploads are kept in memory and served at GET /uploads/<name>; an item's "html" of a
// db list is served as a page at GET /h5/<list>/<id>. Routes run one at a time, holding the Store's lock.
// Start it alone:  mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
//                  java -cp "target/classes:$(cat target/cp.txt)" backend.BackendServer [port=8080] [dataDir=stubs/data]
// then point the app at it with -Dduolaimi.baseUrl=<printed base URL>.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

public final class BackendServer {
    public final Store store;
    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private BackendServer(int port, Path dataDir) throws Exception {
        store = new Store(dataDir);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
    }

    public static BackendServer start(int port, Path dataDir) {
        try {
            BackendServer s = new BackendServer(port, dataDir);
            UserRoutes.register(s);
            ExtendRoutes.register(s);
            GoodRoutes.register(s);
            TaskRoutes.register(s);
            MeetingRoutes.register(s);
            s.http.start();
            return s;
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public void route(String path, Route r) { routes.put(path, r); }

    /** Keeps the bytes and returns the URL they are served back at. */
    public String saveUpload(Upload u) {
        String ext = u.filename != null && u.filename.lastIndexOf('.') > 0 ? u.filename.substring(u.filename.lastIndexOf('.')) : "";
        String name = store.nextId("upload") + ext.replaceAll("[^.A-Za-z0-9]", "");
        uploads.put(name, u);
        return baseUrl() + "/uploads/" + name;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/uploads/") && uploads.containsKey(path.substring(9))) {
                Upload u = uploads.get(path.substring(9));
                out = u.bytes;
                type = u.contentType != null ? u.contentType : "application/octet-stream";
                System.err.println("[backend] " + ex.getRequestMethod() + " " + path);
            } else if (path.matches("/h5/\\w+/\\w+") && store.find(path.split("/")[2], "id", path.split("/")[3]) != null) {
                JsonElement h = store.find(path.split("/")[2], "id", path.split("/")[3]).get("html");
                out = (h == null ? "" : h.getAsString()).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                Map<String, String> params = new LinkedHashMap<>();
                Map<String, Upload> files = new LinkedHashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), params);
                byte[] body = ex.getRequestBody().readAllBytes();
                String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (ct.startsWith("multipart/")) parseMultipart(body, ct, params, files);
                else parseForm(new String(body, StandardCharsets.UTF_8), params);
                System.err.println("[backend] " + ex.getRequestMethod() + " " + path + " " + params + (files.isEmpty() ? "" : " files=" + files.keySet()));
                Route r = routes.get(path);
                if (r == null) { status = 404; out = "{\"code\":\"404\",\"info\":\"not found\",\"data\":null}".getBytes(StandardCharsets.UTF_8); }
                else out = answer(r, new Req(path, params, files)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private String answer(Route r, Req req) {
        JsonObject o = new JsonObject();
        try {
            Object data;
            synchronized (store) { data = r.handle(req); }
            o.addProperty("code", "100");
            o.addProperty("info", req.info);
            o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        } catch (ApiError e) {
            o.addProperty("code", e.code);
            o.addProperty("info", e.getMessage());
            o.add("data", JsonNull.INSTANCE);
        } catch (Exception e) {
            e.printStackTrace();
            o.addProperty("code", "500");
            o.addProperty("info", "服务器错误: " + e);
            o.add("data", JsonNull.INSTANCE);
        }
        String s = GSON.toJson(o);
        System.err.println("[backend]   -> " + (s.length() > 300 ? s.substring(0, 300) + "..." : s));
        return s;
    }

    private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String ct, Map<String, String> params, Map<String, Upload> files) {
        String b = ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);   // 1:1 bytes, so offsets match
        for (String part : text.split("--" + java.util.regex.Pattern.quote(b))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (name == null) continue;
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (filename == null) params.put(name, new String(bytes, StandardCharsets.UTF_8));
            else {
                String type = head.replaceAll("(?is).*content-type:\\s*([^\r\n]+).*", "$1");
                files.put(name, new Upload(name, new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                        type.equals(head) ? null : type.trim(), bytes));
            }
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("Backend stand-in at " + s.baseUrl());
    }
}
