/*
 * Robolectric end-to-end tests of the account settings screens: binding a mobile number with an
 * SMS code and changing the password. Each test logs in through the shared helpers, reaches the
 * screen through the personal page or builds it directly, and drives it with clicks and typing.
 * Each result is checked twice, once in the toast or dialog the app shows and once in the
 * backend's "users" row with ID 1, which is the account logged in as "zhangsan". The SMS code is
 * read back through AccountTest.sentCode.
 */
package com.mc;

import android.app.Dialog;

import com.mc.activity.BindMobileActivity;
import com.mc.activity.ChangePasswordActivity;
import com.mc.activity.LoginActivity;
import com.mc.activity.MainActivity;
import com.mc.activity.MineActivity;
import com.mc.activity.SystemSettingsActivity;
import com.mc.fengzhong.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.mc.AccountTest.sentCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class AccountSettingsTest extends AppTestBase {

    @Test
    public void bindsAMobileWithAnSmsCode() {
        // Renames user 1 so that the login name holds an ampersand, which shows the name reaches
        // the server intact through login and binding.
        backend.find("users", "ID", 1).addProperty("UserName", "zhang&san");
        SystemSettingsActivity settings = settings("zhang&san", "12345678");
        click(settings, R.id.rl_bind_mobile);
        BindMobileActivity bind = next(settings, BindMobileActivity.class);
        type(bind, R.id.et_mobile, "13912345678");
        click(bind, R.id.tv_getcode);
        // Waiting for the countdown text before calling sentCode keeps the code lookup from
        // running before the code request has been answered.
        waitFor(() -> text(bind, R.id.tv_getcode).startsWith(bind.getString(R.string.surplus)));
        type(bind, R.id.et_code, sentCode("13912345678"));
        click(bind, R.id.tv_confirm);
        waitFor(bind::isFinishing);
        assertEquals("绑定成功", toast());
        assertEquals("13912345678", backend.find("users", "ID", 1).get("Tel").getAsString());
    }

    @Test
    public void bindMobileValidations() {
        login("zhangsan", "12345678", false);
        // Built directly rather than reached through settings, because only the form's own checks
        // are tested; the login beforehand gives the screen a current user.
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        click(bind, R.id.tv_getcode);
        // The checks run in a fixed order: an empty number, then a 10-digit number, then
        // confirming before any code has been requested.
        assertEquals(bind.getString(R.string.phone_number_hint), toast());
        type(bind, R.id.et_mobile, "1391234567");
        click(bind, R.id.tv_getcode);
        assertEquals(bind.getString(R.string.phone_error), toast());
        type(bind, R.id.et_mobile, "13912345678");
        click(bind, R.id.tv_confirm);
        assertEquals(bind.getString(R.string.get_code_hint), toast());
        click(bind, R.id.tv_getcode);
        // The button stops being clickable once the code request is under way, so the next confirm
        // reaches the empty-code check instead of the get-code hint.
        waitFor(() -> !bind.findViewById(R.id.tv_getcode).isClickable());
        click(bind, R.id.tv_confirm);
        assertEquals(bind.getString(R.string.hint_code), toast());
        type(bind, R.id.et_code, "abcdef");
        click(bind, R.id.tv_confirm);
        waitFor(() -> "验证码错误".equals(toast()));
        // The server refuses the wrong code, so the screen stays open and user 1 keeps its
        // original number.
        assertFalse(bind.isFinishing());
        assertEquals("13800000001", backend.find("users", "ID", 1).get("Tel").getAsString());
    }

    @Test
    public void changesThePassword() {
        SystemSettingsActivity settings = settings("zhangsan", "12345678");
        click(settings, R.id.rl_change_password);
        ChangePasswordActivity change = next(settings, ChangePasswordActivity.class);
        type(change, R.id.et_pwd_old, "12345678");
        type(change, R.id.et_pwd_new, "ab&c=d+e f");
        type(change, R.id.et_pwd_again, "ab&c=d+e f");
        click(change, R.id.tv_confirm);
        // The wait requires a dialog containing tv_tip, because the latest dialog may be null or a
        // different dialog until the reply arrives.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip) != null);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(change.getString(R.string.change_success), text(tip, R.id.tv_tip));
        // The screen finishes only when the tip's close icon is tapped, not when the reply
        // arrives.
        assertFalse(change.isFinishing());
        tip.findViewById(R.id.iv_close).performClick();
        waitFor(change::isFinishing);
        // A new password made of form-encoding characters (&, =, + and a space) is stored exactly
        // as typed.
        assertEquals("ab&c=d+e f", backend.find("users", "ID", 1).get("Password").getAsString());

        LoginActivity login = start();
        type(login, R.id.et_name, "zhangsan");
        type(login, R.id.et_pwd, "12345678");
        click(login, R.id.btn_login);
        // The old password is refused after the change; the helper call below proves that the new
        // one works.
        waitFor(() -> "用户名或密码错误".equals(toast()));
        login("zhangsan", "ab&c=d+e f", false);    // reserved characters reach the server as typed
    }

    @Test
    public void changePasswordValidationsAndAWrongOldPassword() {
        login("zhangsan", "12345678", false);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The fields are checked in order: old, new, repeat, then whether the two new entries
        // match.
        click(change, R.id.tv_confirm);
        assertEquals(change.getString(R.string.changepwd_hint_old), toast());
        type(change, R.id.et_pwd_old, "87654321");
        click(change, R.id.tv_confirm);
        assertEquals(change.getString(R.string.changepwd_hint_new), toast());
        type(change, R.id.et_pwd_new, "abcdefgh");
        click(change, R.id.tv_confirm);
        assertEquals(change.getString(R.string.changepwd_hint_again), toast());
        type(change, R.id.et_pwd_again, "abcdefgi");
        click(change, R.id.tv_confirm);
        assertEquals(change.getString(R.string.password_different_error), toast());
        type(change, R.id.et_pwd_again, "abcdefgh");
        click(change, R.id.tv_confirm);
        // The fields are all valid but the old password is wrong, so the server refuses it: the
        // app shows http_failure and the stored password is unchanged.
        waitFor(() -> change.getString(R.string.http_failure).equals(toast()));
        assertEquals("12345678", backend.find("users", "ID", 1).get("Password").getAsString());
    }

    /**
     * Logs in, opens the personal page and taps its system settings row, returning the settings
     * screen that this starts.
     */
    private static SystemSettingsActivity settings(String name, String pwd) {
        MainActivity main = login(name, pwd, false);
        MineActivity mine = mine(main);
        click(mine, R.id.rl_system_settings);
        return next(mine, SystemSettingsActivity.class);
    }
}
