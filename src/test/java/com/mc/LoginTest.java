/*
 * Drives the login screen against seeded accounts: a resident login and a government login, and
 * the refusal of a wrong password or of a right password under the wrong role. It also checks the
 * validation done before any request, the remember option kept in preferences, and the request
 * signing helper. The logged-in user is read from StaticMember.user after each login.
 */
package com.mc;

import android.content.Context;
import android.widget.TextView;

import com.mc.activity.LoginActivity;
import com.mc.activity.MainActivity;
import com.mc.fengzhong.R;
import com.mc.util.NormalParamsUtil;
import com.mc.util.StaticMember;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void residentLogsIn() {
        MainActivity main = login("zhangsan", "12345678", false);
        assertTrue(ShadowToast.showedToast("登录成功"));
        assertEquals(main.getString(R.string.wisdom_community), text(main, R.id.title_bar_name));
        // Residents have isOrganization 0; the government login below gives 1.
        assertEquals(0, StaticMember.user.getIsOrganization());
        assertEquals("张三", StaticMember.user.getTrueName());
    }

    @Test
    public void governmentStaffLogsIn() {
        login("wangwu", "gov12345", true);
        assertTrue(ShadowToast.showedToast("登录成功"));
        assertEquals(1, StaticMember.user.getIsOrganization());
    }

    @Test
    public void wrongPasswordOrRoleIsRefused() {
        LoginActivity login = start();
        type(login, R.id.et_name, "zhangsan");
        type(login, R.id.et_pwd, "wrongpass");
        click(login, R.id.btn_login);
        waitFor(() -> "用户名或密码错误".equals(toast()));
        // The right resident password under the government role is refused with the same message,
        // so the role is part of the check.
        click(login, R.id.tv_goverment);
        type(login, R.id.et_pwd, "12345678");
        click(login, R.id.btn_login);
        // The refusal arrives later, so all work is settled before the toast is read; no screen is
        // started and the login screen stays open.
        settle();
        assertEquals("用户名或密码错误", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void validations() {
        LoginActivity login = start();
        // With an empty name, the name hint is shown before the password is looked at.
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.login_hint_name), toast());
        type(login, R.id.et_name, "zhangsan");
        // A seven-character password is refused on the spot; the passwords accepted in these tests
        // have eight.
        type(login, R.id.et_pwd, "1234567");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.login_hint_pwd), toast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rememberedPasswordIsFilledOnTheNextStart() {
        LoginActivity login = start();
        click(login, R.id.tv_goverment);
        // Remembering is ticked here under the government role, so the next start fills in name
        // and password and shows that role selected in white.
        click(login, R.id.rl_is_remember);
        type(login, R.id.et_name, "wangwu");
        type(login, R.id.et_pwd, "gov12345");
        click(login, R.id.btn_login);
        next(login, MainActivity.class);
        LoginActivity again = start();
        assertEquals("wangwu", text(again, R.id.et_name));
        assertEquals("gov12345", text(again, R.id.et_pwd));
        assertEquals(again.getResources().getColor(R.color.white),
                ((TextView) again.findViewById(R.id.tv_goverment)).getCurrentTextColor());

        click(again, R.id.tv_resident);
        // The remember option came back ticked, so this click turns it off, and the next start
        // fills in the name but leaves the password empty.
        click(again, R.id.rl_is_remember);
        type(again, R.id.et_name, "zhangsan");
        type(again, R.id.et_pwd, "12345678");
        click(again, R.id.btn_login);
        next(again, MainActivity.class);
        again = start();
        assertEquals("zhangsan", text(again, R.id.et_name));
        assertEquals("", text(again, R.id.et_pwd));
        assertEquals(again.getResources().getColor(R.color.white),
                ((TextView) again.findViewById(R.id.tv_resident)).getCurrentTextColor());
        // The resident role is stored as 0 under IdInfo; the default of -1 makes a missing key
        // fail the check.
        assertEquals(0, again.getSharedPreferences("IdInfo", Context.MODE_PRIVATE).getInt("isOrganization", -1));
    }

    @Test
    public void signRule() {
        List<String> keys = new ArrayList<String>(Arrays.asList("username", "password", "isorganization", "format", "timestamp"));
        // Keys and values are paired by index.
        List<Object> values = new ArrayList<Object>(Arrays.<Object>asList("ZhangSan", "Abcd1234", 2, "json", "2016-01-02 03:04:05"));
        // worked out by hand: md5("YOUR_API_KEY" + "formatjsonisorganization2passwordabcd1234timestamp2016-01-02 03:04:05usernamezhangsan")
        assertEquals("f1b2a5fef89bfd23be3facb8f345542c", NormalParamsUtil.getSign(keys, values));
        // Even with no parameters, the query gets timestamp, format=json and a 32-digit hex sign,
        // in that order, each after an ampersand.
        String query = NormalParamsUtil.getNormalParams(new ArrayList<String>(), new ArrayList<Object>());
        assertTrue(query.matches("&timestamp=\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d&format=json&sign=[0-9a-f]{32}"));
    }
}
