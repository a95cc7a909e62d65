// Stand-in for the app's server (see BackendServer): /DM_UserCenter/* and /A_Pay/*: SMS codes, register and
// login, profile, sign-in, balance and points records, withdrawals, fans, orders, income, the task center's
// person tasks, partner/cooperation applications and Alipay pay orders. The public static helpers
// (addBalance, addPoints, message, obj, s, fail) are for the other route files too.
package backend;

import com.google.gson.*;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;

public final class UserRoutes {
    private static final String U = "/DM_UserCenter/";
    private static final Random RND = new Random();

    static void register(BackendServer srv) {
        Store st = srv.store;
        srv.route(U + "GetVerification", r -> {
            String phone = phone(r), type = r.str("", "Type");
            boolean known = st.find("users", "phone", phone) != null;
            if ("1".equals(type) && known) throw fail("该手机号已注册，请直接登录");
            if ("2".equals(type) && !known) throw fail("该手机号未注册");
            String code = String.format("%06d", RND.nextInt(1000000)), msgid = st.nextId("sms");
            st.list("smsCodes").add(obj("phone", phone, "type", type, "code", code, "msgid", msgid, "time", System.currentTimeMillis()));
            System.out.println("SMS to " + phone + ": " + code);
            r.info = "验证码已发送";
            return obj("msgid", msgid, "IsNewUser", !known);
        });
        srv.route(U + "DM_Register", r -> {
            String phone = phone(r);
            if (st.find("users", "phone", phone) != null) throw fail("该手机号已注册，请直接登录");
            JsonObject parent = st.find("users", "invitecode", r.get("ParentInviteCode"));
            if (parent == null) throw fail("邀请码不存在");
            checkCode(st, r, "1");
            Object v = login(st, r, newUser(st, phone, parent, r.str("", "Pwd"), r.str("", "NickName")));
            r.info = "注册成功";
            return v;
        });
        srv.route(U + "DM_LoginByPhone", r -> {
            String phone = phone(r);
            checkCode(st, r, "3");
            JsonObject u = st.find("users", "phone", phone);
            if (u == null) u = newUser(st, phone, st.find("users", "invitecode", r.get("ParentInviteCode")), "", "");
            return login(st, r, u);
        });
        srv.route(U + "DM_Login", r -> {
            JsonObject u = st.find("users", "phone", phone(r));
            if (u == null) throw fail("该手机号未注册");
            if (s(u, "pwd").isEmpty()) throw fail("该账号未设置密码，请用验证码登录或找回密码");
            if (!s(u, "pwd").equals(r.str("", "Pwd"))) throw fail("密码错误");
            return login(st, r, u);
        });
        srv.route(U + "ResetPwd", r -> {
            JsonObject u = st.find("users", "phone", phone(r));
            if (u == null) throw fail("该手机号未注册");
            String pwd = r.str("", "Pwd");
            if (pwd.length() < 8 || pwd.length() > 20) throw fail("密码长度需为8-20位");
            checkCode(st, r, "2");
            u.addProperty("pwd", pwd);
            u.addProperty("updatetime", Store.now());
            r.info = "密码修改成功";
            return null;
        });
        srv.route(U + "GetPersonInfo", r -> view(st, st.requireUser(r)));
        srv.route(U + "UpdateNickName", r -> set(st, r, "nickname", need(r, "昵称不能为空", "nickname")));
        srv.route(U + "UpdateWeChatID", r -> set(st, r, "mywechat", need(r, "微信号不能为空", "MyWeChat")));
        srv.route(U + "UploadHeadPic", r -> set(st, r, "headpic", need(r, "请先上传头像", "headpic")));
        srv.route(U + "UpdateZFBInfo", r -> {
            String zfb = need(r, "请输入支付宝账号", "zfb"), name = need(r, "请输入真实姓名", "realname");
            set(st, r, "realname", name);
            return set(st, r, "zfb", zfb);
        });
        srv.route(U + "UpdateAddress", r -> {
            set(st, r, "province", need(r, "请选择所在地区", "Province"));
            set(st, r, "city", need(r, "请选择所在地区", "City"));
            set(st, r, "down", need(r, "请选择所在地区", "Down"));
            return set(st, r, "address", need(r, "请输入详细地址", "Address"));
        });
        srv.route(U + "Certification", r -> {
            JsonObject u = st.requireUser(r);
            if ("1".equals(s(u, "isreal"))) throw fail("您已完成实名认证");
            String name = need(r, "请输入真实姓名", "name"), no = need(r, "请输入身份证号", "cardno");
            if (!no.matches("\\d{17}[\\dXx]|\\d{15}")) throw fail("身份证号格式不正确");
            Upload face = r.files.get("facecard"), front = r.files.get("frontcard");
            if (face == null || front == null) throw fail("请上传身份证正反面照片");
            u.addProperty("realname", name);
            u.addProperty("identitycard", no);
            u.addProperty("facecard", srv.saveUpload(face));
            u.addProperty("frontcard", srv.saveUpload(front));
            u.addProperty("isreal", "1");
            r.info = "实名认证成功";
            return null;
        });
        srv.route(U + "GetSignInfo", r -> {
            JsonObject u = st.requireUser(r);
            Set<String> d = signs(u);
            boolean today = d.contains(day(0));
            int n = streak(d), k = today ? (n - 1) % 7 : n % 7;   // today's place in the 7-day cycle
            JsonArray days = new JsonArray();
            for (int i = 0; i < 7; i++) {
                LocalDate x = LocalDate.now().minusDays(k - i);
                days.add(obj("DetailDate", x.format(DateTimeFormatter.ofPattern("MM.dd")), "IsFinish", d.contains(x.toString()) ? "1" : "0", "SignIntegral", String.valueOf(5 + i)));
            }
            return obj("IntegralGood", st.list("integralGoods"), "SignData", days, "SignDay", String.valueOf(n),
                    "SignRule", s(st.db.getAsJsonObject("setting"), "signrule"), "TodaySign", today ? "1" : "0");
        });
        srv.route(U + "SignIn", r -> {
            JsonObject u = st.requireUser(r);
            if (signs(u).contains(day(0))) throw fail("今天已经签到过了");
            if (!u.has("signs")) u.add("signs", new JsonArray());
            u.getAsJsonArray("signs").add(day(0));
            int n = streak(signs(u)), pts = 5 + (n - 1) % 7;
            addPoints(st, u, pts, "签到奖励", "2");
            r.info = "签到成功，获得" + pts + "积分";
            return obj("CurrentIntegral", s(u, "integral"), "SignCount", String.valueOf(n));
        });
        srv.route(U + "GetAccountDetailList", r -> records(st, r, "balanceRecords"));
        srv.route(U + "GetIntegralDetailList", r -> records(st, r, "pointRecords"));
        srv.route(U + "GetSystemMessage", r -> {
            String id = s(st.requireUser(r), "id");
            return listOf(rows(st, "messages", m -> id.equals(s(m, "user_id")) || "0".equals(s(m, "user_id")), "createtime"), r);
        });
        srv.route(U + "ApplyAccountCash", r -> {
            JsonObject u = st.requireUser(r);
            if (s(u, "zfb").isEmpty()) throw new ApiError("103", "请先绑定支付宝账号");
            if (!"1".equals(s(u, "isreal"))) throw new ApiError("104", "请先完成实名认证");
            double p = num(r.get("Price"));
            if (p <= 0) throw fail("请输入正确的提现金额");
            if (p > num(s(u, "accountprice")) + 1e-9) throw fail("可提现余额不足");
            String left = addBalance(st, u, -p, "余额提现", "cash");
            st.list("cashRecords").add(obj("id", st.nextId("cashRecords"), "user_id", s(u, "id"), "price", f2(p), "currentprice", left,
                    "paytype", "1", "remark", "提现到支付宝 " + s(u, "zfb"), "status", "0", "checktime", null, "failreason", null, "createtime", Store.now()));
            r.info = "提现申请已提交，请等待审核";
            return null;
        });
        srv.route(U + "GetMyCashRecord", r -> {
            String id = s(st.requireUser(r), "id");
            return listOf(rows(st, "cashRecords", c -> id.equals(s(c, "user_id")), "createtime"), r);
        });
        srv.route(U + "GetFansStaticInfo", r -> {
            JsonObject u = st.requireUser(r), p = st.find("users", "invitecode", s(u, "parentinvitecode"));
            return obj("HeadPic", p == null ? "" : s(p, "headpic"), "Parent_NickName", p == null ? "" : s(p, "nickname"),
                    "Parent_WX", p == null ? "" : s(p, "mywechat"), "MyChildCount", String.valueOf(children(st, u).size()),
                    "MySonChildCount", String.valueOf(grandChildren(st, u).size()), "MyPartnersCount", String.valueOf(group(st, u, new ArrayList<>()).size()));
        });
        srv.route(U + "GetChildDetail", r -> fans(st, r, children(st, st.requireUser(r)), null));
        srv.route(U + "GetSonChildDetail", r -> fans(st, r, grandChildren(st, st.requireUser(r)), null));
        srv.route(U + "GetPartnersChildDetail", r -> {
            JsonObject u = st.requireUser(r);
            if (!partner(u)) throw fail("您还不是合伙人");
            return fans(st, r, group(st, u, new ArrayList<>()), s(u, "id"));
        });
        srv.route(U + "GetMyOrder", r -> {
            String id = s(st.requireUser(r), "id"), pf = r.str("", "PlaformType"), status = r.str("0", "Status");
            return listOf(rows(st, "orders", o -> id.equals(s(o, "userid")) && (pf.isEmpty() || pf.equals(s(o, "type")))
                    && ("0".equals(status) || status.equals(s(o, "order_type_new"))), "order_createtime"), r);
        });
        srv.route(U + "BindOrder", r -> {
            JsonObject u = st.requireUser(r), o = st.find("orders", "order_sn", need(r, "请输入订单号", "OrderSn"));
            if (o == null) throw fail("未找到该订单，请确认订单号或稍后再试");
            if (s(o, "userid").equals(s(u, "id"))) throw fail("该订单已绑定到您的账号");
            if (!s(o, "userid").isEmpty()) throw fail("该订单已被其他用户绑定");
            o.addProperty("userid", s(u, "id"));
            r.info = "订单绑定成功";
            return null;
        });
        srv.route(U + "GetIncomeReport", r -> {
            JsonObject u = st.requireUser(r), o = obj("id", s(u, "id"), "user_id", s(u, "id"), "createtime", Store.now());
            List<JsonObject> orders = orders(st, u), tasks = rows(st, "balanceRecords", a -> s(u, "id").equals(s(a, "user_id")) && "task".equals(s(a, "type")), "createtime");
            String[] key = {"CurrentMonth", "UpMonth", "Today", "YesToday"}, pre = {month(0), month(-1), day(0), day(-1)};
            for (int i = 0; i < 4; i++) {
                double pay = 0, eff = 0, tp = 0; int n = 0, tn = 0;
                for (JsonObject x : orders) if (s(x, "order_createtime").startsWith(pre[i])) {
                    n++; pay += num(s(x, "payment_price").isEmpty() ? s(x, "product_price") : s(x, "payment_price"));
                    if (!"3".equals(s(x, "order_type_new"))) eff += num(s(x, "commission_amount"));
                }
                for (JsonObject x : tasks) if (s(x, "createtime").startsWith(pre[i])) { tn++; tp += num(s(x, "stepvalue")); }
                o.addProperty(key[i] + "PayMentPrice", f2(pay));
                o.addProperty(key[i] + "OrderCount", String.valueOf(n));
                o.addProperty(key[i] + (i < 2 ? "ReceiveEffect" : "ReviceEffect"), f2(eff));
                o.addProperty(key[i] + "ReviceTaskPrice", f2(tp));
                o.addProperty(key[i] + "ReviceTaskCount", String.valueOf(tn));
                if (i == 0) o.addProperty("CurrentMonthEffect", f2(eff));
            }
            JsonObject p = st.find("users", "invitecode", s(u, "parentinvitecode"));
            return merge(o, obj("ReviceTaskCount", String.valueOf(tasks.size()), "ordercount", String.valueOf(orders.size()),
                    "taskcount", String.valueOf(tasks.size()), "parent_id", p == null ? "" : s(p, "id"), "parent_nickname", p == null ? "" : s(p, "nickname")));
        });
        srv.route(U + "GetShareImage", r -> {
            st.requireUser(r);
            JsonArray l = new JsonArray();
            for (JsonElement e : st.list("shareImages")) {
                JsonObject x = e.getAsJsonObject();   // a poster without an image is drawn once and served as an upload
                if (s(x, "image").isEmpty()) x.addProperty("image", srv.saveUpload(new Upload("image", "share" + s(x, "id") + ".png", "image/png", poster(s(x, "color")))));
                l.add(s(x, "image"));
            }
            return obj("list", l);
        });
        srv.route(U + "GetPersonProcess", r -> {
            JsonObject u = st.requireUser(r);
            JsonArray day = new JsonArray(), dlm = new JsonArray();
            for (JsonElement e : st.list("personTasks")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                int got = progress(st, u, t), need = (int) num(s(t, "needcount"));
                boolean auto = "1".equals(s(t, "s_type")) || "6".equals(s(t, "s_type"));
                t.addProperty("finishcount", String.valueOf(got));
                t.addProperty("finishstatus", auto ? (got >= need ? "2" : "0") : received(u, t) ? "2" : got >= need ? "0" : "1");
                ("1".equals(s(t, "daily")) ? day : dlm).add(t);
            }
            return obj("Today_Task", day, "DLM_Task", dlm);
        });
        srv.route(U + "ReceiveAwards", r -> {
            JsonObject u = st.requireUser(r), t = st.find("personTasks", "id", r.get("task_id"));
            if (t == null) throw fail("任务不存在");
            if ("1".equals(s(t, "s_type")) || "6".equals(s(t, "s_type"))) throw fail("该任务没有可领取的奖励");
            if (received(u, t)) throw fail("奖励已领取");
            if (progress(st, u, t) < num(s(t, "needcount"))) throw fail("任务还未完成");
            if (!u.has("awards")) u.add("awards", new JsonArray());
            u.getAsJsonArray("awards").add(awardKey(t));
            double amount = num(s(t, "rewardcount"));
            if ("2".equals(s(t, "rewardtype"))) addBalance(st, u, amount, s(t, "title") + "奖励", "award");
            else addPoints(st, u, (int) amount, s(t, "title") + "奖励", "4");
            r.info = "领取成功，获得" + ("2".equals(s(t, "rewardtype")) ? f2(amount) + "元" : (int) amount + "积分");
            return null;
        });
        srv.route(U + "ApplyPartners", r -> {
            JsonObject u = st.requireUser(r);
            if (!"2".equals(s(u, "userlevel"))) throw fail("成为高级代理后才能申请合伙人");
            if ("1".equals(s(u, "partnersstatus"))) throw fail("您的申请正在审核中，请耐心等待");
            if ("2".equals(s(u, "partnersstatus"))) throw fail("您已经是合伙人");
            u.addProperty("partnersstatus", "1");
            st.list("partnerApplies").add(obj("id", st.nextId("partnerApplies"), "user_id", s(u, "id"), "status", "1", "createtime", Store.now()));
            r.info = "申请已提交，请等待审核";
            return null;
        });
        srv.route(U + "BusinessCooperation", r -> {
            JsonObject c = obj("id", st.nextId("cooperations"), "user_id", r.str("", "User_ID"), "CompanyName", need(r, "请输入公司名称", "CompanyName"),
                    "UserName", need(r, "请输入联系人", "UserName"), "DepartmentName", r.str("", "DepartmentName"),
                    "Link_Phone", need(r, "请输入联系电话", "Link_Phone"), "Remark", need(r, "请输入合作内容", "Remark"), "createtime", Store.now());
            st.list("cooperations").add(c);
            r.info = "提交成功，我们会尽快与您联系";
            return null;
        });
        srv.route("/A_Pay/GeneralPayParamByChongZhi", r -> {
            JsonObject u = st.requireUser(r);
            double amount = num(r.get("FinishPrice"));
            if (amount <= 0) throw fail("充值金额需要大于0");
            return payOrder(srv, u, "recharge", amount, "", "哆来米余额充值");
        });
        srv.route("/A_Pay/GeneralPayParam", r -> {
            JsonObject u = st.requireUser(r), t = st.find("proxyTemplates", "id", r.get("TemplateID"));
            if (t == null) throw fail("请选择代理套餐");
            if (!s(t, "fromlevel").equals(s(u, "userlevel"))) throw fail("您当前的等级不能购买该套餐");
            return payOrder(srv, u, "proxy", num(s(t, "price")), s(t, "id"), s(t, "title"));
        });
    }

    // ---- accounts -----------------------------------------------------------------------------------------------

    private static JsonObject newUser(Store st, String phone, JsonObject parent, String pwd, String nick) {
        String id = st.nextId("users"), code;
        do code = String.valueOf(100000 + RND.nextInt(900000)); while (st.find("users", "invitecode", code) != null);
        JsonObject u = obj("id", id, "phone", phone, "pwd", pwd, "nickname", nick.isEmpty() ? "哆来米" + phone.substring(7) : nick,
                "headpic", "", "invitecode", code, "parentinvitecode", parent == null ? "" : s(parent, "invitecode"),
                "accountprice", "0.00", "integral", "0", "userlevel", "0", "partnersstatus", "0", "partners", "", "isreal", "0",
                "isenable", "1", "isvoice", "0", "zfb", "", "realname", "", "mywechat", "", "province", "", "city", "", "down", "",
                "address", "", "appid", "duolaimi", "token", "", "rongcloud_token", "rc_" + id, "tb_nickname", "", "createtime", Store.now());
        st.list("users").add(u);
        addPoints(st, u, 10, "注册奖励", "1");
        if (parent != null) {
            addPoints(st, parent, 20, "邀请好友奖励", "3");
            message(st, s(parent, "id"), "新粉丝加入", "用户" + mask(phone) + "通过您的邀请码注册成为您的粉丝");
        }
        message(st, id, "欢迎加入哆来米", "注册成功，已送您10积分，快去首页看看吧");
        return u;
    }

    private static Object login(Store st, Req r, JsonObject u) {
        if ("0".equals(s(u, "isenable"))) throw fail("账号已被禁用");
        u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        r.info = "登录成功";
        return view(st, u);
    }

    /** The user as UserInfoBean reads it: stored fields without the private ones, plus this month's effects. */
    static JsonObject view(Store st, JsonObject u) {
        JsonObject v = u.deepCopy();
        for (String k : new String[]{"pwd", "signs", "awards", "parentinvitecode"}) v.remove(k);
        double est = 0, set = 0, up = 0;
        for (JsonObject o : orders(st, u)) {
            String m = s(o, "order_createtime"), t = s(o, "order_type_new");
            double c = num(s(o, "commission_amount"));
            if (!"3".equals(t) && m.startsWith(month(0))) est += c;
            if (("2".equals(t) || "4".equals(t)) && m.startsWith(month(0))) set += c;
            if (("2".equals(t) || "4".equals(t)) && m.startsWith(month(-1))) up += c;
        }
        return merge(v, obj("currentmontheffect", f2(est), "currentmonthreceiveeffect", f2(set), "upmonthreceiveeffect", f2(up)));
    }

    private static Object set(Store st, Req r, String field, String value) {
        JsonObject u = st.requireUser(r);
        u.addProperty(field, value);
        u.addProperty("updatetime", Store.now());
        r.info = "修改成功";
        return null;
    }

    private static void checkCode(Store st, Req r, String type) {
        String phone = phone(r), code = r.str("", "VerifiCode"), msgid = r.get("SmsMessageID");
        JsonArray l = st.list("smsCodes");
        for (int i = l.size() - 1; i >= 0; i--) {
            JsonObject c = l.get(i).getAsJsonObject();
            if (!phone.equals(s(c, "phone")) || !type.equals(s(c, "type"))) continue;
            if (System.currentTimeMillis() - c.get("time").getAsLong() > 10 * 60_000) break;
            if (!code.equals(s(c, "code")) || (msgid != null && !msgid.equals(s(c, "msgid")))) throw fail("验证码错误");
            l.remove(i);
            return;
        }
        throw fail("验证码已失效，请重新获取");
    }

    private static String phone(Req r) {
        String p = r.str("", "Phone");
        if (!p.matches("1\\d{10}")) throw fail("请输入正确的手机号");
        return p;
    }

    /** Changes the balance (accountprice) by delta and records it; returns the new balance. */
    public static String addBalance(Store st, JsonObject u, double delta, String title, String type) {
        double v = num(s(u, "accountprice")) + delta;
        if (v < -1e-9) throw fail("余额不足");
        u.addProperty("accountprice", f2(v));
        record(st, "balanceRecords", u, (delta >= 0 ? "+" : "") + f2(delta), f2(v), title, type);
        return f2(v);
    }

    /** Changes the points (integral) by delta and records it (type: 1 register, 2 sign, 3 invite, other); returns the new points. */
    public static int addPoints(Store st, JsonObject u, int delta, String title, String type) {
        int v = (int) num(s(u, "integral")) + delta;
        if (v < 0) throw fail("积分不足");
        u.addProperty("integral", String.valueOf(v));
        record(st, "pointRecords", u, String.valueOf(delta), String.valueOf(v), title, type);   // the app shows "+" itself
        return v;
    }

    private static void record(Store st, String list, JsonObject u, String step, String value, String title, String type) {
        st.list(list).add(obj("id", st.nextId(list), "user_id", s(u, "id"), "title", title, "stepvalue", step, "currentvalue", value,
                "type", type, "remark", title, "createcode", null, "createtime", Store.now()));
    }

    /** A system message to one user ("0" = everybody). */
    public static void message(Store st, String userId, String title, String content) {
        st.list("messages").add(obj("id", st.nextId("messages"), "user_id", userId, "messagetitle", title, "messagecontent", content,
                "messagetype", "1", "isread", "0", "createcode", null, "createtime", Store.now()));
    }

    private static Object records(Store st, Req r, String list) {
        String id = s(st.requireUser(r), "id"), type = r.str("0", "MessageType");
        return listOf(rows(st, list, x -> id.equals(s(x, "user_id")) && ("0".equals(type) || type.equals(s(x, "type"))), "createtime"), r);
    }

    private static Object payOrder(BackendServer srv, JsonObject u, String kind, double amount, String template, String subject) throws Exception {
        String no = "DLM" + Store.now().replaceAll("\\D", "") + srv.store.nextId("payOrders");
        srv.store.list("payOrders").add(obj("id", no.substring(17), "out_trade_no", no, "user_id", s(u, "id"), "kind", kind, "template", template,
                "amount", f2(amount), "subject", subject, "status", "0", "createtime", Store.now()));
        String biz = obj("out_trade_no", no, "total_amount", f2(amount), "subject", subject, "product_code", "QUICK_MSECURITY_PAY").toString();
        String unsigned = "app_id=2021000000000000&biz_content=" + enc(biz) + "&charset=utf-8&format=json&method=alipay.trade.app.pay&notify_url="
                + enc(srv.baseUrl() + "/A_Pay/AliPayNotify") + "&sign_type=RSA2&timestamp=" + enc(Store.now()) + "&version=1.0";
        // The sign here is an unkeyed SHA-256 digest of the query string, Base64-encoded. With
        // sign_type RSA2, Alipay expects an RSA signature over SHA-256 made with the merchant's
        // private key, and checks it with the matching public key.
        byte[] sig = MessageDigest.getInstance("SHA-256").digest(unsigned.getBytes(StandardCharsets.UTF_8));
        return obj("PayParam", unsigned + "&sign=" + enc(Base64.getEncoder().encodeToString(sig)));
    }

    // ---- fans, orders, tasks ------------------------------------------------------------------------------------

    private static List<JsonObject> children(Store st, JsonObject u) {
        String code = s(u, "invitecode");
        return rows(st, "users", x -> !code.isEmpty() && code.equals(s(x, "parentinvitecode")), "createtime");
    }

    private static List<JsonObject> grandChildren(Store st, JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : children(st, u)) l.addAll(children(st, c));
        return l;
    }

    /** The partner's group: every user below, down to (not into) the groups of other partners. */
    private static List<JsonObject> group(Store st, JsonObject u, List<JsonObject> into) {
        for (JsonObject c : children(st, u)) {
            into.add(c);
            if (!partner(c)) group(st, c, into);
        }
        return into;
    }

    private static boolean partner(JsonObject u) { return "2".equals(s(u, "userlevel")) && "2".equals(s(u, "partnersstatus")); }

    private static Object fans(Store st, Req r, List<JsonObject> users, String partnerId) {
        JsonArray l = new JsonArray();
        for (JsonElement e : Store.page(users, r)) {
            JsonObject x = e.getAsJsonObject();
            l.add(obj("user_id", s(x, "id"), "nickname", s(x, "nickname"), "headpic", s(x, "headpic"), "phone", mask(s(x, "phone")),
                    "userlevel", s(x, "userlevel"), "createtime", s(x, "createtime"), "ordercount", String.valueOf(orders(st, x).size()),
                    "taskcount", String.valueOf(rows(st, "balanceRecords", a -> s(x, "id").equals(s(a, "user_id")) && "task".equals(s(a, "type")), null).size()),
                    "partners_id", partnerId == null ? "" : partnerId));
        }
        return obj("list", l);
    }

    private static List<JsonObject> orders(Store st, JsonObject u) { return rows(st, "orders", o -> s(u, "id").equals(s(o, "userid")), "order_createtime"); }

    private static int progress(Store st, JsonObject u, JsonObject t) {
        switch (s(t, "s_type")) {
            case "1": return signs(u).contains(day(0)) ? 1 : 0;
            case "2": return (int) children(st, u).stream().filter(c -> s(c, "createtime").startsWith(day(0))).count();
            case "3": return s(u, "zfb").isEmpty() ? 0 : 1;
            case "4": return "1".equals(s(u, "isreal")) ? 1 : 0;
            case "5": return s(u, "mywechat").isEmpty() ? 0 : 1;
            case "6": return (int) orders(st, u).stream().filter(o -> s(o, "order_createtime").startsWith(day(0))).count();
            default: return 0;
        }
    }

    private static String awardKey(JsonObject t) { return s(t, "id") + "@" + ("1".equals(s(t, "daily")) ? day(0) : "once"); }

    private static boolean received(JsonObject u, JsonObject t) { return u.has("awards") && u.getAsJsonArray("awards").contains(new JsonPrimitive(awardKey(t))); }

    private static Set<String> signs(JsonObject u) {
        Set<String> d = new HashSet<>();
        if (u.has("signs")) for (JsonElement e : u.getAsJsonArray("signs")) d.add(e.getAsString());
        return d;
    }

    /** Consecutive signed days up to today (or up to yesterday when today is not signed yet). */
    private static int streak(Set<String> d) {
        LocalDate x = LocalDate.now();
        if (!d.contains(x.toString())) x = x.minusDays(1);
        int n = 0;
        while (d.contains(x.toString())) { n++; x = x.minusDays(1); }
        return n;
    }

    // ---- small helpers ------------------------------------------------------------------------------------------

    /** The objects of a db list that pass the filter, newest first by sortKey (null = stored order). */
    static List<JsonObject> rows(Store st, String list, Predicate<JsonObject> p, String sortKey) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : st.list(list)) if (p.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
        if (sortKey != null) l.sort((a, b) -> s(b, sortKey).compareTo(s(a, sortKey)));
        return l;
    }

    static JsonObject listOf(List<JsonObject> items, Req r) { return obj("list", Store.page(items, r)); }

    /** A JsonObject from key, value pairs (String, Number, Boolean, JsonElement or null values). */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v == null) o.add(k, JsonNull.INSTANCE);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    static JsonObject merge(JsonObject a, JsonObject b) { b.entrySet().forEach(e -> a.add(e.getKey(), e.getValue())); return a; }

    /** The field as a string; "" when absent or null. */
    public static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A failure answer with code "102" and this message. */
    public static ApiError fail(String info) { return new ApiError("102", info); }

    static String need(Req r, String info, String... names) {
        String v = r.get(names);
        if (v == null || v.trim().isEmpty()) throw fail(info);
        return v.trim();
    }

    static double num(String v) { try { return v == null ? 0 : Double.parseDouble(v.trim()); } catch (NumberFormatException e) { return 0; } }

    static String f2(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    static String day(int offset) { return LocalDate.now().plusDays(offset).toString(); }

    static String month(int offset) { return LocalDate.now().plusMonths(offset).toString().substring(0, 7); }

    private static String mask(String phone) { return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone; }

    /** A plain 360x640 PNG poster in that colour (#RRGGBB). */
    private static byte[] poster(String color) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(360, 640, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.decode(color.isEmpty() ? "#EA3C3D" : color));
        g.fillRect(0, 0, 360, 640);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String enc(String v) throws Exception { return URLEncoder.encode(v, "UTF-8"); }
}
