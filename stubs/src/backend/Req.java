// Stand-in for the app's server (see BackendServer): one parsed request (form fields and uploaded files).
package backend;

import java.util.Map;

public final class Req {
    public final String path;
    public final Map<String, String> params;
    public final Map<String, Upload> files;
    /** The answer's `info` on success; a route may set it (e.g. "签到成功") before returning its data. */
    public String info = "成功";

    public Req(String path, Map<String, String> params, Map<String, Upload> files) {
        this.path = path; this.params = params; this.files = files;
    }

    /** First non-empty value among the names (keys matched case-insensitively); null if none. */
    public String get(String... names) {
        for (String n : names)
            for (Map.Entry<String, String> e : params.entrySet())
                if (e.getKey().equalsIgnoreCase(n) && e.getValue() != null && !e.getValue().isEmpty()) return e.getValue();
        return null;
    }

    public String str(String def, String... names) {
        String v = get(names);
        return v == null ? def : v;
    }

    public int num(int def, String... names) {
        String v = get(names);
        try { return v == null ? def : (int) Double.parseDouble(v.trim()); } catch (NumberFormatException e) { return def; }
    }
}
