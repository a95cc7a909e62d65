// Stand-in for the app's server (see BackendServer): the /DM_TaskCenter/* endpoints. Part-time tasks
// (db "tasks", types "taskTypes", claims "taskRevices", "taskTemplates", "taskReports", rule text
// "taskRule") and read-to-earn tasks ("readEarnTasks", header image "readEarnHead", "readEarnClicks").
// Task status (task_status): "0" in progress, "1" completed, "2" cancelled (My published, "-1" = all).
// Claim status (revicestatus / status): "1" claimed (to submit), "2" submitted (to audit), "3" passed,
// "4" cancelled (My accepted: "-1" = all; claimers of a task: "0" = all).
// Publishing takes NeedCount x SingleCommission from the publisher's balance; a passed claim pays the
// claimer seniorcommission (user level above "0") or juniorcommission (80%); a cancelled task refunds
// the places not yet passed (all through UserRoutes.addBalance, so they show in balanceRecords).
package backend;

import com.google.gson.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.*;
import static backend.GoodRoutes.*;

public final class TaskRoutes {
    private static Store st;

    private static JsonObject task(String id) {
        JsonObject t = st.find("tasks", "id", id);
        if (t == null) throw new ApiError("102", "任务不存在");
        return t;
    }

    private static JsonObject claim(Req r) {
        JsonObject c = st.find("taskRevices", "id", need(r, "领取记录不存在", "ReviceID", "id"));
        if (c == null) throw new ApiError("102", "领取记录不存在");
        return c;
    }

    private static List<JsonObject> claims(String taskId) {
        return objs(st.list("taskRevices")).stream().filter(c -> taskId.equals(s(c, "task_id"))).collect(Collectors.toList());
    }

    private static boolean in(String v, String set) { return !v.isEmpty() && set.contains(v); }

    private static long count(String taskId, String statuses) { return claims(taskId).stream().filter(c -> in(s(c, "status"), statuses)).count(); }

    /** The task as the app reads it: stored fields plus counts, publisher and type name. */
    private static JsonObject info(JsonObject t) {
        JsonObject o = t.deepCopy(), u = st.user(s(t, "user_id")), ty = st.find("taskTypes", "id", s(t, "task_type"));
        String id = s(t, "id");
        o.addProperty("revicecount", String.valueOf(count(id, "123")));
        o.addProperty("finishcount", String.valueOf(count(id, "3")));
        o.addProperty("nickname", s(u, "nickname"));
        o.addProperty("phone", s(u, "phone"));
        o.addProperty("realname", s(u, "realname"));
        o.addProperty("task_image", s(u, "headpic"));
        o.addProperty("task_type_name", s(ty, "name"));
        return o;
    }

    private static void stamp(JsonObject o) {
        Date now = new Date();
        o.addProperty("createtime", Store.now());
        o.addProperty("createdate", new SimpleDateFormat("yyyy-MM-dd").format(now));
        o.addProperty("createmonth", new SimpleDateFormat("yyyy-MM").format(now));
    }

    /** Title, type, count, commission, time limit and steps of a task or template, checked. */
    private static void fill(JsonObject o, Req r, String commissionParam) {
        o.addProperty("task_title", need(r, "请填写任务标题", "Task_Title"));
        String type = need(r, "请选择任务类型", "Task_Type");
        if (st.find("taskTypes", "id", type) == null) throw new ApiError("102", "任务类型不存在");
        o.addProperty("task_type", type);
        int n = r.num(0, "NeedCount");
        double c = num(need(r, "请填写任务佣金", commissionParam));
        if (n <= 0 || c <= 0) throw new ApiError("102", "任务数量和佣金须大于0");
        o.addProperty("needcount", String.valueOf(n));
        o.addProperty("singlecommission", money(c));
        o.addProperty("task_time_limit", need(r, "请选择任务时限", "Task_Time_Limit"));
        o.addProperty("task_operate", need(r, "请填写任务步骤", "Task_Operate"));
        o.addProperty("task_description", r.str("", "Task_Description"));
    }

    private static List<JsonObject> items(List<JsonObject> l) { return l.stream().map(TaskRoutes::info).collect(Collectors.toList()); }

    private static String uid(Req r) { return s(st.requireUser(r), "id"); }

    public static void register(BackendServer s) {
        st = s.store;
        String p = "/DM_TaskCenter/";
        on(s, p + "GetTaskType", r -> all(objs(st.list("taskTypes")).stream().filter(t -> !"0".equals(s(t, "status"))).collect(Collectors.toList())));
        on(s, p + "GetTaskList", r -> {   // sort: 0 default (weight, newest), 1 recommended (most claimed), 2 newest, 3 highest commission
            String type = r.get("TaskType"), kw = r.get("KeyWords", "keyword");
            List<JsonObject> l = items(objs(st.list("tasks")).stream().filter(t -> "0".equals(s(t, "task_status")) && (type == null || type.equals(s(t, "task_type")))
                    && (kw == null || (s(t, "task_title") + s(t, "task_description")).contains(kw))).collect(Collectors.toList()));
            Comparator<JsonObject> newest = Comparator.comparing((JsonObject t) -> s(t, "createtime")).reversed();
            int sort = r.num(0, "sort");
            l.sort(sort == 1 ? Comparator.comparingDouble((JsonObject t) -> -d(t, "revicecount")).thenComparing(newest)
                    : sort == 2 ? newest : sort == 3 ? Comparator.comparingDouble((JsonObject t) -> -d(t, "seniorcommission")).thenComparing(newest)
                    : Comparator.comparingDouble((JsonObject t) -> -d(t, "sort")).thenComparing(newest));
            return page(l, r);
        });
        on(s, p + "GetTaskDetail", r -> {
            JsonObject t = task(need(r, "任务不存在", "Task_ID")), o = new JsonObject(), ext = new JsonObject();
            String me = r.str("", "User_ID");
            o.add("TaskInfo", info(t));
            o.add("ReviceInfo", claims(s(t, "id")).stream().filter(c -> me.equals(s(c, "user_id"))).reduce((a, b) -> b).orElse(null));
            ext.addProperty("Task_Rule", st.db.has("taskRule") ? st.db.get("taskRule").getAsString() : "");
            o.add("Extend", ext);
            return o;
        });
        on(s, p + "ReleaseTask", r -> {
            JsonObject u = st.requireUser(r), t = new JsonObject();
            fill(t, r, "SingleCommission");
            double c = d(t, "singlecommission"), total = c * d(t, "needcount");
            if (d(u, "accountprice") < total) throw new ApiError("102", "余额不足,发布需要¥" + money(total));
            UserRoutes.addBalance(st, u, -total, "发布任务:" + s(t, "task_title"), "release");
            String id = st.nextId("tasks");
            t.addProperty("id", id);
            t.addProperty("task_no", "T" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
            t.addProperty("user_id", s(u, "id"));
            t.addProperty("appid", s(u, "appid"));
            t.addProperty("submit_data", r.str("", "Submit_Data"));
            t.addProperty("seniorcommission", money(c));
            t.addProperty("juniorcommission", money(c * 0.8));
            t.addProperty("servicefee", "0.00");
            t.addProperty("totalcommission", money(total));
            t.addProperty("task_status", "0");
            t.addProperty("plaform", "1");
            t.addProperty("sort", "0");
            stamp(t);
            st.list("tasks").add(t);
            r.info = "发布成功";
            return null;
        });
        on(s, p + "ReviceTask", r -> {
            JsonObject u = st.requireUser(r), t = task(need(r, "任务不存在", "Task_ID"));
            String me = s(u, "id"), id = s(t, "id");
            if (!"0".equals(s(t, "task_status"))) throw new ApiError("102", "任务已结束");
            if (me.equals(s(t, "user_id"))) throw new ApiError("102", "不能领取自己发布的任务");
            if (claims(id).stream().anyMatch(c -> me.equals(s(c, "user_id")))) throw new ApiError("102", "您已领取过该任务");
            if (count(id, "123") >= d(t, "needcount")) throw new ApiError("102", "任务名额已满");
            JsonObject c = new JsonObject();
            c.addProperty("id", st.nextId("taskRevices"));
            c.addProperty("task_id", id);
            c.addProperty("user_id", me);
            c.addProperty("status", "1");
            stamp(c);
            c.addProperty("revice_time", s(c, "createtime"));
            st.list("taskRevices").add(c);
            r.info = "领取成功";
            return null;
        });
        on(s, p + "SubmitMeans", r -> {
            JsonObject c = claim(r);
            if (!"1".equals(s(c, "status"))) throw new ApiError("102", "当前状态不能提交资料");
            c.addProperty("submit_data", need(r, "请先填写完整资料", "Submit_Data"));
            c.addProperty("submit_time", Store.now());
            c.addProperty("status", "2");
            r.info = "提交成功,等待审核";
            return null;
        });
        on(s, p + "AuditTask", r -> {   // passes the submission (the app has no reject action)
            JsonObject c = claim(r), t = task(s(c, "task_id"));
            if (!"2".equals(s(c, "status"))) throw new ApiError("102", "该记录不是待审核状态");
            c.addProperty("check_time", Store.now());
            JsonObject u = st.user(s(c, "user_id"));
            String pay = s(u, "userlevel").isEmpty() || "0".equals(s(u, "userlevel")) ? s(t, "juniorcommission") : s(t, "seniorcommission");
            c.addProperty("status", "3");
            c.addProperty("comissionamount", pay);
            if (u != null) UserRoutes.addBalance(st, u, num(pay), "任务佣金:" + s(t, "task_title"), "task");
            if (count(s(t, "id"), "3") >= d(t, "needcount")) t.addProperty("task_status", "1");
            r.info = "审核通过";
            return null;
        });
        on(s, p + "CancelByRevicePerson", r -> {
            JsonObject c = claim(r);
            if (!"1".equals(s(c, "status"))) throw new ApiError("102", "当前状态不能取消");
            c.addProperty("status", "4");
            c.addProperty("canceltime", Store.now());
            r.info = "已取消";
            return null;
        });
        on(s, p + "CancelByReleasePerson", r -> {   // withdraws the whole task, cancels its open claims, refunds unpaid places
            JsonObject t = task(need(r, "任务不存在", "Task_ID"));
            if (!"0".equals(s(t, "task_status"))) throw new ApiError("102", "任务已结束,不能取消");
            String id = s(t, "id");
            double refund = (d(t, "needcount") - count(id, "3")) * d(t, "singlecommission");
            claims(id).stream().filter(c -> in(s(c, "status"), "12")).forEach(c -> { c.addProperty("status", "4"); c.addProperty("canceltime", Store.now()); });
            t.addProperty("task_status", "2");
            JsonObject u = st.user(s(t, "user_id"));
            if (u != null && refund > 0) UserRoutes.addBalance(st, u, refund, "任务取消退款:" + s(t, "task_title"), "refund");
            r.info = "任务已取消,退回¥" + money(refund);
            return null;
        });
        on(s, p + "GetMyReleaseTask", r -> {
            String me = uid(r), status = r.str("-1", "TaskStatus");
            List<JsonObject> l = objs(st.list("tasks")).stream().filter(t -> me.equals(s(t, "user_id")) && ("-1".equals(status) || status.equals(s(t, "task_status"))))
                    .collect(Collectors.toList());
            Collections.reverse(l);
            return page(items(l), r);
        });
        on(s, p + "GetMyReviceTask", r -> {
            String me = uid(r), status = r.str("-1", "TaskStatus");
            List<JsonElement> l = new ArrayList<>();
            for (JsonObject c : objs(st.list("taskRevices")))
                if (me.equals(s(c, "user_id")) && ("-1".equals(status) || status.equals(s(c, "status")))) {
                    JsonObject o = info(task(s(c, "task_id")));
                    o.addProperty("revicestatus", s(c, "status"));
                    o.addProperty("createtime", s(c, "revice_time"));
                    l.add(0, o);
                }
            return page(l, r);
        });
        on(s, p + "GetReviceListByTaskID", r -> {
            String status = r.str("0", "Status");
            List<JsonElement> l = new ArrayList<>();
            for (JsonObject c : claims(s(task(need(r, "任务不存在", "Task_ID")), "id")))
                if ("0".equals(status) || status.equals(s(c, "status"))) {
                    JsonObject o = c.deepCopy(), u = st.user(s(c, "user_id"));
                    for (String f : new String[]{"nickname", "headpic", "phone", "realname"}) o.addProperty(f, s(u, f));
                    l.add(0, o);
                }
            return page(l, r);
        });
        on(s, p + "SubmitTaskReport", r -> {
            JsonObject u = st.requireUser(r), t = task(need(r, "任务不存在", "Task_ID")), o = new JsonObject();
            o.addProperty("id", st.nextId("taskReports"));
            o.addProperty("user_id", s(u, "id"));
            o.addProperty("task_id", s(t, "id"));
            o.addProperty("report_content", need(r, "请填写举报内容", "Report_Content"));
            o.addProperty("createtime", Store.now());
            st.list("taskReports").add(o);
            r.info = "举报成功";
            return null;
        });
        on(s, p + "GetTaskTemplate", r -> {
            String me = uid(r);
            return all(objs(st.list("taskTemplates")).stream().filter(t -> me.equals(s(t, "user_id"))).collect(Collectors.toList()));
        });
        on(s, p + "CreateTaskTemplate", r -> {
            JsonObject t = new JsonObject();
            t.addProperty("id", st.nextId("taskTemplates"));
            t.addProperty("user_id", uid(r));
            fill(t, r, "SingleCommission");
            t.addProperty("createtime", Store.now());
            st.list("taskTemplates").add(t);
            return null;
        });
        on(s, p + "UpdateTaskTemplate", r -> {
            String me = uid(r);
            JsonObject t = st.find("taskTemplates", "id", need(r, "模板不存在", "TemplateID"));
            if (t == null || !me.equals(s(t, "user_id"))) throw new ApiError("102", "模板不存在");
            fill(t, r, "totalcommission");
            return null;
        });
        on(s, p + "GetReadEarnTaskList", r -> {
            List<JsonObject> l = objs(st.list("readEarnTasks"));
            JsonObject o = page(l, r), ext = new JsonObject();
            ext.addProperty("HeadImage", st.db.has("readEarnHead") ? st.db.get("readEarnHead").getAsString() : "");
            o.add("Extend", ext);
            return o;
        });
        on(s, p + "AddClickReadEarnTask", r -> {   // counts the click; a known User_ID counts once and earns the task's reward points once
            JsonObject t = st.find("readEarnTasks", "id", need(r, "任务不存在", "id")), u = st.user(r.get("User_ID", "user_id")), o = new JsonObject();
            if (t == null) throw new ApiError("102", "任务不存在");
            boolean count = true;
            if (u != null) {
                count = objs(st.list("readEarnClicks")).stream().noneMatch(c -> s(c, "task_id").equals(s(t, "id")) && s(c, "user_id").equals(s(u, "id")));
                if (count) {
                    JsonObject c = new JsonObject();
                    c.addProperty("task_id", s(t, "id"));
                    c.addProperty("user_id", s(u, "id"));
                    c.addProperty("createtime", Store.now());
                    st.list("readEarnClicks").add(c);
                    UserRoutes.addPoints(st, u, (int) d(t, "reward"), "阅读赚:" + s(t, "tasktitle"), "5");
                }
            }
            if (count) t.addProperty("peoplecount", String.valueOf((long) d(t, "peoplecount") + 1));
            o.addProperty("ClickCount", count ? "1" : "0");
            return o;
        });
    }
}
