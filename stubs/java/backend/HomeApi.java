/* Stand-in backend (see Backend.java): the Banner and News endpoints. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

final class HomeApi {

    static final int PAGE_SIZE = 5;

    static void register(Backend b) {
        b.on("/Banner/List.ashx", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject row : b.rows("banners")) {
                if (row.get("TypeId").getAsInt() == r.intParam("typeid")) {
                    out.add(Backend.pick(row, "ID", "Title", "ImgUrl", "Href", "SortId", "Key"));
                }
            }
            return Backend.ok("获取成功", out);
        });
        b.on("/News/List.ashx", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : b.rows("news")) {
                if (row.get("TypeId").getAsInt() == r.intParam("typeid")) {
                    rows.add(Backend.pick(row, "ID", "Title", "ImgUrl", "Description", "PublishTime", "IsNew", "IsHot"));
                }
            }
            JsonArray page = Backend.page(rows, r.intParam("pageindex"), PAGE_SIZE);
            return Backend.ok(page.size() == 0 ? "无数据" : "获取成功", page);
        });
        b.on("/News/Detail.ashx", r -> {
            JsonObject row = b.find("news", "ID", r.intParam("id"));
            if (row == null) {
                return Backend.fail("信息不存在");
            }
            // the app URL-decodes the title and the content
            JsonObject out = Backend.pick(row, "ID", "Title", "ImgUrl", "Description", "PublishTime", "IsNew", "IsHot", "Content");
            out.addProperty("Title", URLEncoder.encode(row.get("Title").getAsString(), "UTF-8"));
            out.addProperty("Content", URLEncoder.encode(row.get("Content").getAsString(), "UTF-8"));
            return Backend.ok("获取成功", out);
        });
    }
}
