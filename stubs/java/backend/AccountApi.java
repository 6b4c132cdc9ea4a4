/* Stand-in backend (see Backend.java): the Member, Point, SignIn and App endpoints. */
package backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Registers the account, points, app-update and sign-in handlers on a Backend. Each handler reads
 * the request's parameters, looks rows up in the users, smscodes, editions or signins tables of
 * the in-memory data, and answers through Backend.ok or Backend.fail. The two halves of each
 * verification flow are linked through smscodes: sendCode stores one code per phone, and useCode
 * removes it on a match, so a code works for one reset or binding only.
 */
final class AccountApi {

    static final String[] USER = {"ID", "UserName", "TrueName", "Birthday", "Sex", "Tel", "Integration",
            "Pic", "LoveSort", "Score", "IsOrganization", "IsParty", "AddTime"};

    private static final Random RANDOM = new Random();

    static void register(Backend b) {
        b.on("/Member/Login.ashx", r -> {
            JsonObject user = b.find("users", "UserName", r.param("username"));
            // isorganization 2 is a resident (IsOrganization 0), 1 is government staff (1)
            int role = r.intParam("isorganization") == 1 ? 1 : 0;
            // A missing or non-numeric isorganization parses as 0, so it counts as a resident,
            // just like 2.
            if (user == null || !user.get("Password").getAsString().equals(r.param("password"))
                    || user.get("IsOrganization").getAsInt() != role) {
                return Backend.fail("用户名或密码错误");
            }
            return Backend.ok("登录成功", Backend.pick(user, USER));
        });

        // a new resident
        b.on("/Member/Reg_v2.ashx", r -> {
            if (b.find("users", "UserName", r.param("username")) != null) {
                return Backend.fail("用户名已存在");
            }
            JsonObject user = new JsonObject();
            user.addProperty("ID", b.nextId("users"));
            user.addProperty("UserName", r.param("username"));
            user.addProperty("Password", r.param("password"));
            for (String k : new String[] {"TrueName", "Birthday", "Tel", "Pic"}) {
                user.addProperty(k, "");
            }
            for (String k : new String[] {"Sex", "Integration", "LoveSort", "Score", "IsOrganization", "IsParty"}) {
                user.addProperty(k, 0);
            }
            user.addProperty("AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            b.table("users").add(user);
            return Backend.ok("注册成功", Backend.pick(user, USER));
        });

        // password recovery: the code goes to the phone the user has bound
        b.on("/Member/Getverif_V1.ashx", r -> {
            JsonObject user = b.find("users", "UserName", r.param("username"));
            if (user == null) {
                return Backend.fail("用户不存在");
            }
            if (user.get("Tel").getAsString().isEmpty()) {
                return Backend.fail("该用户未绑定手机");
            }
            sendCode(b, user.get("Tel").getAsString());
            return Backend.ok("验证码已发送", null);
        });

        b.on("/Member/LookForPwd.ashx", r -> {
            JsonObject user = b.find("users", "UserName", r.param("username"));
            if (user == null || !useCode(b, user.get("Tel").getAsString(), r.param("verification"))) {
                return Backend.fail("验证码错误");
            }
            user.addProperty("Password", r.param("newpassword"));
            return Backend.ok("密码已重置", null);
        });

        // phone binding: username carries the phone here
        b.on("/Member/Getverif.ashx", r -> {
            sendCode(b, r.param("username"));
            return Backend.ok("验证码已发送", null);
        });

        b.on("/Member/Binding.ashx", r -> {
            JsonObject user = b.find("users", "UserName", r.param("username"));
            if (user == null) {
                return Backend.fail("用户不存在");
            }
            if (!useCode(b, r.param("phonenumber"), r.param("verification"))) {
                return Backend.fail("验证码错误");
            }
            user.addProperty("Tel", r.param("phonenumber"));
            return Backend.ok("绑定成功", null);
        });

        // username carries the user's ID here
        b.on("/Member/EditPwd.ashx", r -> {
            JsonObject user = b.find("users", "ID", r.intParam("username"));
            if (user == null || !user.get("Password").getAsString().equals(r.param("oldpassword"))) {
                return Backend.fail("原密码错误");
            }
            user.addProperty("Password", r.param("newpassword"));
            return Backend.ok("修改成功", null);
        });

        b.on("/Member/EditPortrait.ashx", r -> {
            JsonObject user = b.find("users", "ID", r.intParam("userid"));
            byte[] pic = r.files.get("Pic");
            if (user == null || pic == null || pic.length == 0) {
                return Backend.fail("上传失败");
            }
            user.addProperty("Pic", b.store(pic, "portrait" + user.get("ID").getAsInt()));
            return Backend.ok("头像修改成功", Backend.pick(user, "Pic"));
        });

        b.on("/Point/UserInquire.ashx", r -> {
            JsonObject user = b.find("users", "ID", r.intParam("userid"));
            return user == null ? Backend.fail("用户不存在") : Backend.ok("查询成功", Backend.pick(user, "Score"));
        });

        // AppPath is absolute: this server's address and the path of the file it serves
        b.on("/App/Update.ashx", r -> {
            JsonObject edition = b.find("editions", "SortId", r.intParam("sortid"));
            if (edition == null) {
                return Backend.fail("无数据");
            }
            JsonObject out = Backend.pick(edition, "Edition");
            out.addProperty("AppPath", "http://127.0.0.1:" + b.port() + edition.get("AppPath").getAsString());
            return Backend.ok("获取成功", out);
        });

        // the QR code holds the sign-in activity's ID; its points go to the user
        b.on("/SignIn/SignIn.ashx", r -> {
            JsonObject user = b.find("users", "ID", r.intParam("userid"));
            JsonObject activity = b.find("signins", "ID", r.param("activityid"));
            if (user == null || activity == null) {
                return Backend.fail("无效的签到码");
            }
            int score = activity.get("Score").getAsInt();
            user.addProperty("Score", user.get("Score").getAsInt() + score);
            user.addProperty("Integration", user.get("Integration").getAsInt() + score);
            return Backend.ok("签到成功", Backend.pick(activity, "ActivityName", "Score"));
        });
    }

    /** The SMS gateway's stand-in: keeps the code for the phone (table smscodes) and prints it. */
    private static void sendCode(Backend b, String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject row = b.find("smscodes", "Phone", phone);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("Phone", phone);
            b.table("smscodes").add(row);
        }
        row.addProperty("Code", code);
        System.out.println("backend: SMS to " + phone + ": 验证码 " + code);
    }

    /** True when the code is the one last sent to the phone; a code serves once. */
    private static boolean useCode(Backend b, String phone, String code) {
        JsonObject row = b.find("smscodes", "Phone", phone);
        if (row == null || !row.get("Code").getAsString().equals(code)) {
            return false;
        }
        b.table("smscodes").remove(row);
        return true;
    }
}
