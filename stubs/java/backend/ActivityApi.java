/* Stand-in backend (see Backend.java): the Activity and Member/LoveTop endpoints. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Registers the activity listing, detail, sign-up and love-ranking handlers. List and my-list
 * results are cut into pages of PAGE_SIZE rows by Backend.page and trimmed to the ROW keys. An
 * empty page still answers with success status, and only the message changes. Each sign-up is
 * stored in the signups table with the caller's name, ID card and phone, once per user and
 * activity.
 */
final class ActivityApi {

    static final int PAGE_SIZE = 5;

    /** Both row shapes' keys: the sign-up lists read the first nine, the photo shows ID, Title and the last four. */
    static final String[] ROW = {"ID", "Title", "SortId", "Description", "PublishTime", "IsTop", "IsNew", "IsHot",
            "IsEnd", "PicCount", "Pic1", "Pic2", "Pic3"};

    static void register(Backend b) {
        b.on("/Activity/List.ashx", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : b.rows("activities")) {
                if (row.get("TypeId").getAsInt() == r.intParam("typeid")) {
                    rows.add(row);
                }
            }
            // pinned first, then by the office's sort order
            rows.sort(Comparator.comparingInt((JsonObject a) -> -a.get("IsTop").getAsInt())
                    .thenComparingInt(a -> a.get("SortId").getAsInt()));
            return page(rows, r.intParam("pageindex"));
        });
        b.on("/Activity/Detail.ashx", r -> {
            JsonObject row = b.find("activities", "ID", r.intParam("id"));
            if (row == null) {
                return Backend.fail("活动不存在");
            }
            // the app URL-decodes the content
            JsonObject out = Backend.pick(row, "ID", "Title", "ImgUrl", "PublishTime", "Content", "IsEnd");
            out.addProperty("Content", URLEncoder.encode(row.get("Content").getAsString(), "UTF-8"));
            return Backend.ok("获取成功", out);
        });
        b.on("/Activity/Aply_P.ashx", r -> signUp(b, r, 73, 73));
        b.on("/Activity/Aply_V.ashx", r -> signUp(b, r, 77, 79));
        b.on("/Activity/MyList.ashx", r -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject s : b.rows("signups")) {
                if (s.get("UserID").getAsInt() == r.intParam("userid")) {
                    mine.add(s);
                }
            }
            // latest sign-up first
            mine.sort(Comparator.comparing((JsonObject s) -> s.get("AddTime").getAsString()).reversed());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject s : mine) {
                rows.add(b.find("activities", "ID", s.get("ActivityID").getAsInt()));
            }
            return page(rows, r.intParam("pageindex"));
        });
        b.on("/Member/LoveTop.ashx", r -> {
            List<JsonObject> users = b.rows("users");
            users.sort(Comparator.comparingInt((JsonObject u) -> -u.get("LoveSort").getAsInt()));
            JsonArray out = new JsonArray();
            for (JsonObject u : users) {
                JsonObject o = new JsonObject();
                o.add("UserID", u.get("ID"));
                o.add("UserPic", u.get("Pic"));
                o.add("UserTrueName", u.get("TrueName"));
                o.add("UserName", u.get("UserName"));
                o.add("LoveSort", u.get("LoveSort"));
                out.add(o);
            }
            return Backend.ok("获取成功", out);
        });
    }

    private static JsonObject page(List<JsonObject> rows, int pageindex) {
        JsonArray out = new JsonArray();
        for (JsonElement row : Backend.page(rows, pageindex, PAGE_SIZE)) {
            out.add(Backend.pick(row.getAsJsonObject(), ROW));
        }
        return Backend.ok(out.size() == 0 ? "无数据" : "获取成功", out);
    }

    /** A sign-up to an open activity whose type is in [fromType, toType], once per user. */
    private static JsonObject signUp(Backend b, Backend.Request r, int fromType, int toType) {
        JsonObject activity = b.find("activities", "ID", r.intParam("activityid"));
        if (activity == null || activity.get("TypeId").getAsInt() < fromType || activity.get("TypeId").getAsInt() > toType) {
            return Backend.fail("活动不存在");
        }
        if (activity.get("IsEnd").getAsInt() == 1) {
            return Backend.fail("活动已结束");
        }
        for (JsonObject s : b.rows("signups")) {
            if (s.get("UserID").getAsInt() == r.intParam("userid") && s.get("ActivityID").equals(activity.get("ID"))) {
                return Backend.fail("您已报名该活动");
            }
        }
        JsonObject s = new JsonObject();
        s.addProperty("ID", b.nextId("signups"));
        s.addProperty("UserID", r.intParam("userid"));
        s.addProperty("ActivityID", activity.get("ID").getAsInt());
        s.addProperty("Name", r.param("name"));
        s.addProperty("IdCard", r.param("idcard"));
        s.addProperty("Tel", r.param("tel"));
        s.addProperty("AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        b.table("signups").add(s);
        return Backend.ok("报名成功", null);
    }
}
