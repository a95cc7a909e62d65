// Stand-in for the app's server (see BackendServer): the /DM_Good/* endpoints. Goods of Taobao
// (PlaformType "1"), JD ("3") and PDD ("4") from db "goods", with categories ("goodTypes"), topics,
// PDD categories ("pddCats"), channel tags, search with hot words ("hotWords"), link conversion, the
// Taobao authorisation address and the points exchange ("integralGoods" -> "integralRecords").
// Also holds the small helpers TaskRoutes and MeetingRoutes use.
package backend;

import com.google.gson.*;
import java.util.*;
import java.util.stream.*;

public final class GoodRoutes {
    private static Store st;
    private static final String IMG = "https://img.duolaimi.test/";

    // ---- helpers (shared with TaskRoutes, MeetingRoutes)
    /** Registers a route whose work runs under the store's lock. */
    static void on(BackendServer s, String path, Route r) { s.route(path, q -> { synchronized (s.store) { return r.handle(q); } }); }

    static String s(JsonObject o, String f) {
        JsonElement e = o == null ? null : o.get(f);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String f) { return num(s(o, f)); }

    static double num(String v) { try { return Double.parseDouble(v.trim()); } catch (Exception e) { return 0; } }

    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    static List<JsonObject> objs(JsonArray a) { List<JsonObject> l = new ArrayList<>(); a.forEach(e -> l.add(e.getAsJsonObject())); return l; }

    /** {"list": items} unpaged. */
    static JsonObject all(Collection<? extends JsonElement> items) { JsonArray a = new JsonArray(); items.forEach(a::add); JsonObject o = new JsonObject(); o.add("list", a); return o; }

    /** {"list": one page of items}; page = PageNo|pageIndex|pageId|page (1-based), size = PageSize (default 10). */
    static JsonObject page(List<? extends JsonElement> items, Req r) {
        int no = Math.max(1, r.num(1, "PageNo", "pageIndex", "pageId", "page")), size = r.num(10, "PageSize");
        if (size <= 0) size = 10;
        return all(items.subList(Math.min(items.size(), (no - 1) * size), Math.min(items.size(), no * size)));
    }

    /** The trimmed value of the first named param, else a failure with msg. */
    static String need(Req r, String msg, String... names) {
        String v = r.get(names);
        if (v == null || v.trim().isEmpty()) throw new ApiError("102", msg);
        return v.trim();
    }

    static boolean has(JsonObject o, String arrayField, String v) {
        JsonElement a = o.get(arrayField);
        if (a != null && a.isJsonArray()) for (JsonElement e : a.getAsJsonArray()) if (e.getAsString().equals(v)) return true;
        return false;
    }

    // ---- goods
    private static List<JsonObject> goods(String platform) {
        return objs(st.list("goods")).stream().filter(g -> platform == null || platform.equals(s(g, "PlaformType"))).collect(Collectors.toList());
    }

    /** Keyword in the title, the shop name, or the good's category or sub-category name. */
    private static boolean matches(JsonObject g, String kw) {
        if (kw == null || kw.trim().isEmpty()) return true;
        String k = kw.trim().toLowerCase();
        if (s(g, "title").toLowerCase().contains(k) || s(g, "shopName").toLowerCase().contains(k)) return true;
        for (JsonObject t : objs(st.list("goodTypes"))) {
            if (s(t, "cid").equals(s(g, "cid")) && s(t, "cname").toLowerCase().contains(k)) return true;
            for (JsonObject c : objs(t.getAsJsonArray("subcategories")))
                if (s(c, "subcid").equals(s(g, "subcid")) && s(c, "subcname").toLowerCase().contains(k)) return true;
        }
        return false;
    }

    /** Channel filter: the value is one of the good's tags; empty = all. */
    private static boolean tagged(JsonObject g, String v) { return v == null || has(g, "tags", v); }

    /** JD lists are sent a JD banner's id as eliteId: the channel is that banner's b_param. */
    private static String jdChannel(String v) {
        JsonObject b = st.find("banners", "id", v);
        return b != null && "1".equals(s(b, "b_type")) ? s(b, "b_param") : v;
    }

    /** Sorts in place by "up"/"down" (price after coupon), "sales", "coupon", "rate" (commission per price); else keeps seed order. */
    private static List<JsonObject> sort(List<JsonObject> l, String how) {
        Comparator<JsonObject> c = null;
        switch (how) {
            case "up": c = Comparator.comparingDouble(g -> d(g, "coupon_after_price")); break;
            case "down": c = Comparator.comparingDouble((JsonObject g) -> d(g, "coupon_after_price")).reversed(); break;
            case "sales": c = Comparator.comparingDouble((JsonObject g) -> d(g, "month_sales")).reversed(); break;
            case "coupon": c = Comparator.comparingDouble((JsonObject g) -> d(g, "coupon_price")).reversed(); break;
            case "rate": c = Comparator.comparingDouble((JsonObject g) -> d(g, "LevelCommission") / Math.max(0.01, d(g, "coupon_after_price"))).reversed(); break;
        }
        if (c != null) l.sort(c);
        return l;
    }

    private static JsonObject good(Req r) {
        String sku = r.get("SkuID", "skuid", "originid"), key = r.get("CacheKey");
        JsonObject g = sku != null ? st.find("goods", "skuid", sku) : st.find("goods", "cacheKey", key);
        if (g == null) throw new ApiError("102", "商品不存在或已下架");
        return g;
    }

    /** Fills the fields derived from the seed: cacheKey, prices after coupon, images, coupon link. */
    private static void complete(JsonObject g) {
        String sku = s(g, "skuid");
        g.addProperty("cacheKey", sku);
        g.addProperty("coupon_after_price", money(Math.max(0, d(g, "origin_price") - d(g, "coupon_price"))));
        g.addProperty("sharePrice", money(d(g, "coupon_after_price") - d(g, "LevelCommission")));
        g.addProperty("plaform", new String[]{"", "淘宝", "天猫", "京东", "拼多多"}[(int) d(g, "PlaformType")]);
        g.addProperty("image", IMG + sku + ".jpg");
        JsonArray im = new JsonArray(), di = new JsonArray();
        for (int i = 1; i <= 3; i++) { im.add(IMG + sku + "_" + i + ".jpg"); di.add(IMG + sku + "_d" + i + ".jpg"); }
        g.add("images", im);
        g.add("detail_images", di);
        g.addProperty("shopLogo", IMG + "shop_" + s(g, "shopId") + ".png");
        g.addProperty("coupon_link", "https://coupon.duolaimi.test/" + sku);
    }

    private static String pid(JsonObject u, String field, String uid) {
        String p = s(u, field);
        return p.isEmpty() ? "mm_" + (uid == null || uid.isEmpty() ? "0" : uid) + "_0_0" : p;
    }

    /** A short code computed from the good and the promoter, like a real password / short link. */
    private static String code(String sku, String pid) { return Long.toString((sku + "|" + pid).hashCode() & 0xffffffffL, 36).toUpperCase(); }

    private static String tpwd(JsonObject g, String url) {
        return "【" + s(g, "plaform") + "】" + s(g, "title") + "\n原价¥" + s(g, "origin_price") + " 券后¥" + s(g, "coupon_after_price") + "\n" + url;
    }

    public static void register(BackendServer s) {
        st = s.store;
        objs(st.list("goods")).forEach(GoodRoutes::complete);
        String p = "/DM_Good/";
        on(s, p + "GetGoodType", r -> all(objs(st.list("goodTypes"))));
        on(s, p + "GetSubGoodType", r -> {
            JsonObject t = st.find("goodTypes", "cid", need(r, "分类不存在", "cid"));
            if (t == null) throw new ApiError("102", "分类不存在");
            return all(objs(t.getAsJsonArray("subcategories")));
        });
        on(s, p + "GetGoodSmallCate", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject t : objs(st.list("goodTypes")))
                for (JsonObject c : objs(t.getAsJsonArray("subcategories"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("SmallType", s(c, "subcid"));
                    o.addProperty("Title", s(c, "subcname"));
                    o.addProperty("SubTitle", s(t, "cname") + "热销榜");
                    l.add(o);
                }
            return all(l);
        });
        on(s, p + "GetRankingList", r -> {
            String t = r.get("RandType");
            return page(sort(goods(null).stream().filter(g -> t == null || t.equals(s(g, "subcid"))).collect(Collectors.toList()), "sales"), r);
        });
        on(s, p + "GetTopicCatalogue", r -> all(objs(st.list("topics"))));
        on(s, p + "GetTopicGoodList", r -> {
            String id = need(r, "专题不存在", "topicId");
            if (st.find("topics", "topicId", id) == null) throw new ApiError("102", "专题不存在");
            return page(goods(null).stream().filter(g -> has(g, "topics", id)).collect(Collectors.toList()), r);
        });
        on(s, p + "GetTodayGood", r -> page(goods(null).stream().filter(g -> has(g, "tags", "today")).collect(Collectors.toList()), r));
        on(s, p + "GetRecommendGoodByTB", r -> page(goods("1").stream().filter(g -> tagged(g, r.get("ChannelType"))).collect(Collectors.toList()), r));
        on(s, p + "GetRecommendGoodByPDD", r -> {
            String cat = r.get("cat_id");
            return page(goods("4").stream().filter(g -> tagged(g, r.get("channel_type")) && (cat == null || cat.equals(s(g, "pddCat")))).collect(Collectors.toList()), r);
        });
        on(s, p + "Get_JD_GoodList", r -> {
            List<JsonObject> l = goods("3").stream().filter(g -> tagged(g, jdChannel(r.get("eliteId")))).collect(Collectors.toList());
            String by = r.str("", "sortname");
            return page(sort(l, by.isEmpty() ? "" : by.equals("price") ? ("asc".equals(r.get("sort")) ? "up" : "down") : "sales"), r);
        });
        on(s, p + "Get_PDD_CatList", r -> all(objs(st.list("pddCats"))));
        on(s, p + "Get_PDD_GoodList", r -> {
            String cat = r.get("cat_id"), kw = r.get("keyWord");
            return page(goods("4").stream().filter(g -> cat != null ? cat.equals(s(g, "pddCat")) : matches(g, kw)).collect(Collectors.toList()), r);
        });
        on(s, p + "GetDTKSearchGood", r -> {   // sort: 0 default, 1/2 sales, 3 coupon, 4 commission rate, 5 price down, 6 price up
            String cid = r.get("cids"), kw = r.get("keyWords");
            List<JsonObject> l = goods("1").stream().filter(g -> (cid == null || cid.equals(s(g, "cid"))) && matches(g, kw)).collect(Collectors.toList());
            return page(sort(l, new String[]{"", "sales", "sales", "coupon", "rate", "down", "up"}[Math.max(0, Math.min(6, r.num(0, "sort")))]), r);
        });
        on(s, p + "CommonSearchGood", r -> {   // sort: 0 default, 1 price up, 2 price down, 3 sales
            String kw = r.get("KeyWords", "keyword"), plat = r.get("PlaformType");
            List<JsonObject> l = goods(plat).stream().filter(g -> matches(g, kw)).collect(Collectors.toList());
            if (kw != null && r.num(1, "PageNo") == 1 && !l.isEmpty()) {   // a search with results counts for the hot words
                JsonObject h = st.find("hotWords", "kw", kw.trim());
                if (h == null) { h = new JsonObject(); h.addProperty("kw", kw.trim()); h.addProperty("n", 0); st.list("hotWords").add(h); }
                h.addProperty("n", h.get("n").getAsInt() + 1);
            }
            return page(sort(l, new String[]{"", "up", "down", "sales"}[Math.max(0, Math.min(3, r.num(0, "sort")))]), r);
        });
        on(s, p + "GetTop100", r -> {
            List<JsonElement> l = objs(st.list("hotWords")).stream().sorted(Comparator.comparingInt((JsonObject h) -> h.get("n").getAsInt()).reversed())
                    .limit(100).map(h -> h.get("kw")).collect(Collectors.toList());
            return all(l);
        });
        on(s, p + "SearchSuggestion", r -> {
            String kw = need(r, "请输入关键词", "keyWords", "KeyWords").toLowerCase();
            Set<String> words = new LinkedHashSet<>();
            objs(st.list("hotWords")).forEach(h -> words.add(s(h, "kw")));
            goods(null).forEach(g -> words.add(s(g, "title")));
            List<JsonObject> l = new ArrayList<>();
            for (String w : words) {
                if (!w.toLowerCase().contains(kw) || l.size() >= 10) continue;
                JsonObject o = new JsonObject();
                o.addProperty("kw", w);
                o.addProperty("total", goods(null).stream().filter(g -> matches(g, w)).count());
                l.add(o);
            }
            return all(l);
        });
        on(s, p + "GetCommonGoodDetail", GoodRoutes::good);
        on(s, p + "ConvertLinkByTB", r -> {
            JsonObject g = good(r), u = st.user(r.get("user_id"));
            String pid = pid(u, "tb_pid", r.get("user_id")), c = code(s(g, "skuid"), pid);
            String url = "https://uland.taobao.com/item/edetail?id=" + s(g, "skuid") + "&pid=" + pid + (s(u, "tb_relationid").isEmpty() ? "" : "&relationId=" + s(u, "tb_relationid"));
            JsonObject o = new JsonObject();
            o.addProperty("itemId", s(g, "skuid"));
            o.addProperty("itemUrl", url);
            o.addProperty("shortUrl", "https://s.click.taobao.com/" + c);
            o.addProperty("couponClickUrl", s(g, "coupon_link") + "?pid=" + pid);
            o.addProperty("couponInfo", "满" + s(g, "origin_price") + "元减" + s(g, "coupon_price") + "元");
            o.addProperty("couponStartTime", s(g, "coupon_start_time"));
            o.addProperty("couponEndTime", s(g, "coupon_end_time"));
            o.addProperty("couponTotalCount", "10000");
            o.addProperty("couponRemainCount", String.valueOf(Math.max(0, 10000 - (int) d(g, "month_sales"))));
            o.addProperty("maxCommissionRate", Math.round(d(g, "SuperCommission") * 10000 / Math.max(0.01, d(g, "coupon_after_price"))) / 100.0);
            o.addProperty("tpwd", "￥" + c + "￥ " + tpwd(g, "https://s.click.taobao.com/" + c));
            return o;
        });
        on(s, p + "ConvertLinkByJD", r -> {
            JsonObject g = good(r), u = st.user(r.get("user_id"));
            String pid = pid(u, "jd_pid", r.get("user_id")), url = "https://union-click.jd.com/jdc?e=" + pid + "&p=" + code(s(g, "skuid"), pid) + "&sku=" + s(g, "skuid");
            JsonObject o = new JsonObject();
            o.addProperty("clickURL", url);
            o.addProperty("tpwd", tpwd(g, url));
            return o;
        });
        on(s, p + "ConvertLinkByPDD", r -> {
            JsonObject g = good(r), u = st.user(r.get("user_id"));
            String pid = pid(u, "pdd_pid", r.get("user_id")), c = code(s(g, "skuid"), pid);
            JsonObject o = new JsonObject();
            o.addProperty("short_url", "https://p.pinduoduo.com/" + c);
            o.addProperty("mobile_short_url", "https://mobile.yangkeduo.com/goods.html?goods_id=" + s(g, "skuid") + "&pid=" + pid);
            o.addProperty("tpwd", tpwd(g, "https://p.pinduoduo.com/" + c));
            return o;
        });
        on(s, p + "Get_TB_Author_Address", r -> {
            JsonObject u = st.requireUser(r), o = new JsonObject();
            o.addProperty("authoraddress", "https://oauth.taobao.com/authorize?response_type=code&client_id=duolaimi&view=wap&state=" + s(u, "id")
                    + "&redirect_uri=" + s.baseUrl() + "/tb_auth");
            o.addProperty("isbeian", s(u, "tb_relationid").isEmpty() ? "0" : "1");
            o.addProperty("tb_nickname", s(u, "tb_nickname"));
            return o;
        });
        on(s, p + "GetIntergralChangeGood", r -> page(objs(st.list("integralGoods")), r));
        on(s, p + "ApplyChangeGood", r -> {
            JsonObject u = st.requireUser(r), g = st.find("integralGoods", "id", need(r, "商品不存在", "goodid"));
            if (g == null) throw new ApiError("102", "商品不存在");
            String name = need(r, "请填写收货人", "username"), phone = need(r, "请填写手机号", "phone"), addr = need(r, "请填写详细地址", "address");
            double left = d(u, "integral") - d(g, "needintergral");
            if (left < 0) throw new ApiError("102", "积分不足,还差" + (long) -left + "积分");
            UserRoutes.addPoints(st, u, -(int) d(g, "needintergral"), "积分兑换:" + s(g, "goodtitle"), "4");
            JsonObject rec = g.deepCopy();
            rec.addProperty("id", st.nextId("integralRecords"));
            rec.addProperty("goodid", s(g, "id"));
            rec.addProperty("user_id", s(u, "id"));
            rec.addProperty("username", name);
            rec.addProperty("phone", phone);
            for (String f : new String[]{"province", "city", "down", "remark"}) rec.addProperty(f, r.str("", f));
            rec.addProperty("address", addr);
            rec.addProperty("createtime", Store.now());
            st.list("integralRecords").add(rec);
            r.info = "兑换成功,剩余" + (long) left + "积分";
            return null;
        });
        on(s, p + "GetMyIntegralGoodRecord", r -> {
            String uid = st.requireUser(r).get("id").getAsString();
            List<JsonObject> l = objs(st.list("integralRecords")).stream().filter(x -> uid.equals(s(x, "user_id"))).collect(Collectors.toList());
            Collections.reverse(l);
            return page(l, r);
        });
    }
}
