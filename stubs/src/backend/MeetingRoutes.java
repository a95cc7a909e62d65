// Stand-in for the app's server (see BackendServer): the /TencentMeeting/* endpoints, live rooms
// (Tencent meetings) kept in db "meetings" with LiveBean's fields.
package backend;

import com.google.gson.*;
import java.text.*;
import java.util.*;
import java.util.stream.*;
import static backend.GoodRoutes.*;

public final class MeetingRoutes {
    private static Date time(Req r, String name) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("y-M-d H:m");
            f.setLenient(false);
            return f.parse(need(r, "请填写完整基本信息!", name));
        } catch (ParseException e) { throw new ApiError("102", "时间格式不正确"); }
    }

    public static void register(BackendServer s) {
        Store st = s.store;
        on(s, "/TencentMeeting/GetMeetingList", r -> {   // User_ID "0" = all rooms, else that user's; keyword on subject, code or id
            String uid = r.str("0", "User_ID"), kw = r.get("keyword");
            List<JsonObject> l = objs(st.list("meetings")).stream().filter(m -> ("0".equals(uid) || uid.equals(s(m, "user_id")))
                    && (kw == null || s(m, "subject").contains(kw.trim()) || s(m, "meeting_code").contains(kw.trim()) || s(m, "id").equals(kw.trim())))
                    .collect(Collectors.toList());
            l.sort(Comparator.comparing((JsonObject m) -> s(m, "start_time")).reversed());
            return page(l, r);
        });
        on(s, "/TencentMeeting/CreateMetting", r -> {
            JsonObject u = st.requireUser(r), m = new JsonObject(), set = new JsonObject();
            String subject = need(r, "请填写完整基本信息!", "Subject"), pwd = need(r, "请填写完整基本信息!", "Password"), img = need(r, "请上传封面", "Page_Image");
            Date start = time(r, "StartTime"), end = time(r, "EndTime");
            if (!end.after(start)) throw new ApiError("102", "结束时间须晚于开始时间");
            // The nine-digit meeting code is made up here from a hash of the id, subject and start
            // time, so no meeting stands behind it or its join link. Tencent Meeting issues the
            // code itself when a meeting is created through its API.
            String id = st.nextId("meetings"), code = String.format("%09d", Math.floorMod((id + subject + start.getTime()).hashCode(), 1000000000));
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            for (String k : new String[]{"Mute_Enable_Join", "Allow_Unmute_Self", "Mute_All", "Host_Video", "Participant_Video", "Play_Ivr_On_Leave", "Play_Ivr_On_Join"})
                set.addProperty(k.toLowerCase(), "1".equals(r.get(k)));
            JsonArray images = new JsonArray();
            images.add(img);
            m.addProperty("id", id);
            m.addProperty("user_id", s(u, "id"));
            m.addProperty("subject", subject);
            m.addProperty("password", pwd);
            m.addProperty("start_time", f.format(start));
            m.addProperty("end_time", f.format(end));
            m.addProperty("page_image", img);
            m.addProperty("join_image", images.toString());
            m.addProperty("meeting_id", "1" + code + id);
            m.addProperty("meeting_code", code);
            m.addProperty("join_url", "https://meeting.tencent.com/dm/" + code);
            m.addProperty("hosts", s(u, "nickname"));
            m.addProperty("participants", "[]");
            m.addProperty("settings", set.toString());
            m.addProperty("createtime", Store.now());
            st.list("meetings").add(m);
            r.info = "创建成功";
            return null;
        });
    }
}
