/* Stand-in backend (see Backend.java): the Visit endpoints. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

final class VisitApi {

    static final String[] OPTIONAL = {"VsFamily", "Tel", "Addr", "VsInfomation", "DutyPerson", "DealCondition"};

    static void register(Backend b) {
        b.on("/Visit/List.ashx", r -> {
            List<JsonObject> visits = b.rows("visits");
            Collections.reverse(visits); // newest first: rows are kept in the order they were added
            JsonArray out = new JsonArray();
            for (JsonElement e : Backend.page(visits, r.intParam("pageindex"), 10)) {
                JsonObject v = e.getAsJsonObject();
                JsonObject row = Backend.pick(v, "ID", "UserID", "VsInfomation", "VsFamily",
                        "DealCondition", "IsAnonym", "VsDate");
                JsonObject user = b.find("users", "ID", v.get("UserID").getAsInt());
                row.add("UserPic", user.get("Pic"));
                row.add("UserTrueName", user.get("TrueName"));
                row.add("UserName", user.get("UserName"));
                out.add(row);
            }
            return out.size() == 0 ? Backend.ok("无数据", out) : Backend.ok("获取成功", out);
        });
        b.on("/Visit/Add.ashx", r -> {
            JsonObject user = b.find("users", "ID", r.intParam("userid"));
            if (user == null || user.get("IsOrganization").getAsInt() != 1
                    || b.find("communities", "ID", r.intParam("communityid")) == null
                    || r.param("vsmember").isEmpty() || r.param("vsdate").isEmpty() || r.param("grade").isEmpty()) {
                return Backend.fail("添加失败");
            }
            JsonObject v = new JsonObject();
            v.addProperty("ID", b.nextId("visits"));
            v.addProperty("UserID", r.intParam("userid"));
            v.addProperty("CommunityID", r.intParam("communityid"));
            v.addProperty("VsMember", r.param("vsmember"));
            // kept in the server's date form, which the app shows with '/' turned to '-'
            v.addProperty("VsDate", r.param("vsdate").replace('-', '/'));
            v.addProperty("Grade", r.param("grade"));
            v.addProperty("IsAnonym", r.intParam("isanonym"));
            for (String k : OPTIONAL) {
                v.addProperty(k, r.param(k.toLowerCase()));
            }
            b.table("visits").add(v);
            return Backend.ok("添加成功", null);
        });
    }
}
