/* Stand-in backend (see Backend.java): the Member, Point, SignIn and App endpoints. */
package backend;

import com.google.gson.JsonObject;

final class AccountApi {

    static final String[] USER = {"ID", "UserName", "TrueName", "Birthday", "Sex", "Tel", "Integration",
            "Pic", "LoveSort", "Score", "IsOrganization", "IsParty", "AddTime"};

    static void register(Backend b) {
        b.on("/Member/Login.ashx", r -> {
            JsonObject user = b.find("users", "UserName", r.param("username"));
            // isorganization 2 is a resident (IsOrganization 0), 1 is government staff (1)
            int role = r.intParam("isorganization") == 1 ? 1 : 0;
            if (user == null || !user.get("Password").getAsString().equals(r.param("password"))
                    || user.get("IsOrganization").getAsInt() != role) {
                return Backend.fail("用户名或密码错误");
            }
            return Backend.ok("登录成功", Backend.pick(user, USER));
        });
    }
}
