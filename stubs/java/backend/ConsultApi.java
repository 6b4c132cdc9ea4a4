/* Stand-in backend (see Backend.java): the Question and Community endpoints. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class ConsultApi {

    static final int PAGE = 5;
    static final String[] MINE = {"Qtitle", "Ques", "Pic1", "Pic2", "Pic3", "Ans", "AnsTime", "AddTime"};

    static void register(Backend b) {
        b.on("/Community/List.ashx", r -> {
            // the app's Community constructor URL-decodes these texts
            JsonArray out = new JsonArray();
            for (JsonObject c : b.rows("communities")) {
                JsonObject o = new JsonObject();
                o.addProperty("ID", c.get("ID").getAsInt());
                for (String k : new String[] {"CommunityName", "CommunityAddress", "CommunityIntr"}) {
                    o.addProperty(k, URLEncoder.encode(c.get(k).getAsString(), "UTF-8"));
                }
                out.add(o);
            }
            return Backend.ok("获取成功", out);
        });

        // newest first; communityid 0 means all communities; state (the asker's role) selects nothing here
        b.on("/Question/List.ashx", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject q : questions(b, r.intParam("type"))) {
                if (r.intParam("communityid") == 0 || q.get("CommunityID").getAsInt() == r.intParam("communityid")) {
                    JsonObject user = b.find("users", "ID", q.get("UserID").getAsInt());
                    JsonObject o = Backend.pick(q, "ID", "UserID");
                    o.add("UserPic", user.get("Pic"));
                    o.add("UserTrueName", user.get("TrueName"));
                    o.add("UserName", user.get("UserName"));
                    o.add("CommunityName", b.find("communities", "ID", q.get("CommunityID").getAsInt()).get("CommunityName"));
                    for (String k : MINE) {
                        o.add(k, q.get(k));
                    }
                    rows.add(o);
                }
            }
            return list(Backend.page(rows, r.intParam("pageindex"), PAGE));
        });

        b.on("/Question/MyList.ashx", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject q : questions(b, r.intParam("type"))) {
                if (q.get("UserID").getAsInt() == r.intParam("userid")) {
                    rows.add(Backend.pick(q, MINE));
                }
            }
            return list(Backend.page(rows, r.intParam("pageindex"), PAGE));
        });

        b.on("/Question/Submit.ashx", r -> {
            if (b.find("users", "ID", r.intParam("userid")) == null
                    || b.find("communities", "ID", r.intParam("communityid")) == null
                    || r.param("qtitle").isEmpty() || r.param("ques").isEmpty()) {
                return Backend.fail("提交失败");
            }
            JsonObject q = new JsonObject();
            q.addProperty("ID", b.nextId("questions"));
            q.addProperty("UserID", r.intParam("userid"));
            q.addProperty("CommunityID", r.intParam("communityid"));
            q.addProperty("Type", r.intParam("type"));
            q.addProperty("Qtitle", r.param("qtitle"));
            q.addProperty("Ques", r.param("ques"));
            for (int i = 1; i <= 3; i++) {
                byte[] pic = r.files.get("pic" + i);
                q.addProperty("Pic" + i, pic == null ? "" : b.store(pic, "consult.png"));
            }
            q.addProperty("Ans", "");
            q.addProperty("AnsTime", "");
            q.addProperty("AddTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
            b.table("questions").add(q);
            return Backend.ok("提交成功", null);
        });

        b.on("/Question/CommentList.ashx", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : b.rows("comments")) {
                if (c.get("QuestionID").getAsInt() == r.intParam("questionid")) {
                    JsonObject user = b.find("users", "ID", c.get("UserID").getAsInt());
                    JsonObject o = Backend.pick(user, "UserName");
                    o.add("CommentContent", c.get("CommentContent"));
                    o.add("UserTrueName", user.get("TrueName"));
                    o.add("ID", c.get("ID"));
                    o.add("UserPic", user.get("Pic"));
                    o.add("UserID", c.get("UserID"));
                    out.add(o);
                }
            }
            return Backend.ok("获取成功", out);
        });

        b.on("/Question/SubmitComment.ashx", r -> {
            if (b.find("questions", "ID", r.intParam("questionid")) == null
                    || b.find("users", "ID", r.intParam("userid")) == null || r.param("commentcontent").isEmpty()) {
                return Backend.fail("评论失败");
            }
            JsonObject c = new JsonObject();
            c.addProperty("ID", b.nextId("comments"));
            c.addProperty("QuestionID", r.intParam("questionid"));
            c.addProperty("UserID", r.intParam("userid"));
            c.addProperty("CommentContent", r.param("commentcontent"));
            c.addProperty("AddTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
            b.table("comments").add(c);
            return Backend.ok("评论成功", null);
        });
    }

    /** The questions of one type, newest first. */
    private static List<JsonObject> questions(Backend b, int type) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject q : b.rows("questions")) {
            if (q.get("Type").getAsInt() == type) {
                rows.add(0, q);
            }
        }
        return rows;
    }

    /** The app's readers take msg "无数据" for an empty page. */
    private static JsonObject list(JsonArray page) {
        return page.size() == 0 ? Backend.ok("无数据", page) : Backend.ok("获取成功", page);
    }
}
