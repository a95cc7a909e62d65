// Stand-in for the app's server (see BackendServer): /DM_ExtendOperate/*: articles, banners and entry grids,
// notices, help center, new-person tutorials, the area tree of the address picker, the common setting, and
// image uploads (kept by the server and served back by URL).
package backend;

import static backend.UserRoutes.*;

import com.google.gson.*;
import java.util.*;

final class ExtendRoutes {
    private static final String E = "/DM_ExtendOperate/";

    static void register(BackendServer srv) {
        Store st = srv.store;
        srv.route(E + "GetArticleDetail", r -> {
            JsonObject a = st.find("articles", "id", r.get("id"));
            if (a == null) throw fail("文章不存在");
            return a;
        });
        // No type: the home entry grid (b_type "0"); "1": the JD mall's categories; "2": the PDD mall's.
        srv.route(E + "GetBannerList", r -> {
            String type = r.str("0", "type");
            JsonArray l = new JsonArray();
            rows(st, "banners", b -> type.equals(s(b, "b_type")), null).forEach(l::add);
            return obj("list", l);
        });
        srv.route(E + "GetAnnouncementList", r -> listOf(rows(st, "notices", n -> true, "createtime"), r));
        srv.route(E + "GetHelpCenter", r -> sorted(st, "helps", srv));
        srv.route(E + "GetNewPersonHelp", r -> sorted(st, "tutorials", srv));
        // No ParentID: the provinces; else the children of that area.
        srv.route(E + "GetArea", r -> {
            String parent = r.str("0", "ParentID");
            JsonArray l = new JsonArray();
            rows(st, "areas", a -> parent.equals(s(a, "F_ParentId")), null).forEach(l::add);
            return obj("list", l);
        });
        srv.route(E + "GetCommonSetting", r -> {
            JsonObject set = st.db.has("setting") ? st.db.getAsJsonObject("setting") : new JsonObject();
            return obj("ischecked", s(set, "ischecked"), "showcommission", s(set, "showcommission"), "welcomenewperson", s(set, "welcomenewperson"));
        });
        srv.route(E + "UploadImageByAliSingle", r -> {
            Upload u = r.files.get("image");
            if (u == null && !r.files.isEmpty()) u = r.files.values().iterator().next();
            if (u == null || u.bytes.length == 0) throw fail("请选择要上传的图片");
            r.info = "上传成功";
            return obj("ImageUrl", srv.saveUpload(u));
        });
        srv.route(E + "UploadImageByAliMutiple", r -> {
            if (r.files.isEmpty()) throw fail("请选择要上传的图片");
            JsonArray urls = new JsonArray();
            for (Upload u : r.files.values()) urls.add(srv.saveUpload(u));
            r.info = "上传成功";
            return obj("ImageUrls", urls);
        });
    }

    /** The list by "sort"; a content that is a path on this server ("/h5/...") becomes a full URL. */
    private static Object sorted(Store st, String list, BackendServer srv) {
        List<JsonObject> l = rows(st, list, x -> true, null);
        l.sort(Comparator.comparingDouble(x -> num(s(x, "sort"))));
        JsonArray out = new JsonArray();
        for (JsonObject x : l) {
            JsonObject c = x.deepCopy();
            c.remove("html");
            if (s(c, "content").startsWith("/")) c.addProperty("content", srv.baseUrl() + s(c, "content"));
            out.add(c);
        }
        return obj("list", out);
    }
}
