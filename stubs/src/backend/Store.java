// Stand-in for the app's server (see BackendServer): all its state in one JsonObject, seeded by merging
// the top-level keys of every data/*.json (arrays under the same key are concatenated).
package backend;

import com.google.gson.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;

public final class Store {
    public final JsonObject db = new JsonObject();

    public Store(Path dataDir) throws Exception {
        List<Path> files = new ArrayList<>();
        if (dataDir != null && Files.isDirectory(dataDir))
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(dataDir, "*.json")) { ds.forEach(files::add); }
        Collections.sort(files);
        for (Path f : files) {
            JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(f), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                JsonElement old = db.get(e.getKey());
                if (old != null && old.isJsonArray() && e.getValue().isJsonArray()) old.getAsJsonArray().addAll(e.getValue().getAsJsonArray());
                else db.add(e.getKey(), e.getValue());
            }
        }
    }

    /** The db array of that name, created empty if absent. */
    public synchronized JsonArray list(String name) {
        JsonElement e = db.get(name);
        if (e == null || !e.isJsonArray()) { e = new JsonArray(); db.add(name, e); }
        return e.getAsJsonArray();
    }

    /** First object of the list whose field equals value (as a string); null if none. */
    public synchronized JsonObject find(String list, String field, String value) {
        if (value == null) return null;
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && value.equals(o.get(field).getAsString())) return o;
        }
        return null;
    }

    /** "1","2",... per kind; starts above the largest numeric "id" of the list named kind, if there is one. */
    public synchronized String nextId(String kind) {
        JsonObject seq = db.has("_seq") ? db.getAsJsonObject("_seq") : new JsonObject();
        db.add("_seq", seq);
        long n = seq.has(kind) ? seq.get(kind).getAsLong() : 0;
        if (!seq.has(kind) && db.has(kind) && db.get(kind).isJsonArray())
            for (JsonElement e : db.getAsJsonArray(kind))
                try { n = Math.max(n, Long.parseLong(e.getAsJsonObject().get("id").getAsString())); } catch (Exception ignored) { }
        seq.addProperty(kind, ++n);
        return String.valueOf(n);
    }

    public synchronized JsonObject user(String id) { return find("users", "id", id); }

    /** The user named by the User_ID/user_id/UserId/userid param, else ApiError("101", "请先登录"). */
    public JsonObject requireUser(Req r) {
        JsonObject u = user(r.get("User_ID", "user_id", "UserId", "userid"));
        if (u == null) throw new ApiError("101", "请先登录");
        return u;
    }

    /** One page (1-based PageNo|pageNo|pageIndex|pageId|page, PageSize|pageSize|pagesize, default 10) of items, as a new array. */
    public static JsonArray page(List<? extends JsonElement> items, Req r) {
        int no = Math.max(1, r.num(1, "PageNo", "pageIndex", "pageId", "page")), size = r.num(10, "PageSize");
        if (size <= 0) size = 10;
        JsonArray out = new JsonArray();
        for (int i = (no - 1) * size; i < Math.min(items.size(), no * size); i++) out.add(items.get(i));
        return out;
    }

    public static JsonArray page(JsonArray items, Req r) {
        List<JsonElement> l = new ArrayList<>();
        items.forEach(l::add);
        return page(l, r);
    }

    public static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
}
