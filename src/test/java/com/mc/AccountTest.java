/*
 * Robolectric end-to-end tests of the account flows: registering, recovering a password by SMS,
 * the personal page, the portrait upload, the update check, QR sign-in and logging out. Each test
 * drives real activities through the shared helpers (start, click, type, next, waitFor, toast) and
 * checks the outcome both on screen and in the backend's JSON tables. The starting data holds
 * three users; user 1 logs in as "zhangsan" with phone 13800000001. sentCode is package-visible so
 * that AccountSettingsTest can read the SMS code sent to a number.
 */
package com.mc;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mc.activity.FindPwdActivity;
import com.mc.activity.LoginActivity;
import com.mc.activity.MainActivity;
import com.mc.activity.MineActivity;
import com.mc.activity.RegisterActivity;
import com.mc.fengzhong.R;
import com.mc.util.API;
import com.mc.util.StaticMember;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    @Test
    public void registersAResidentAndLandsInMain() {
        LoginActivity login = start();
        click(login, R.id.tv_register_fast);
        RegisterActivity reg = next(login, RegisterActivity.class);
        type(reg, R.id.et_name, "zhaoliu");
        // The password mixes &, =, + and a space, which carry meaning in form encoding; the check
        // on the stored row below shows they arrive unchanged.
        type(reg, R.id.et_pwd, "ab&cd=12+3 4");
        type(reg, R.id.et_confirm_pwd, "ab&cd=12+3 4");
        // Without ticking the agreement the registration is refused, as registerValidations shows.
        click(reg, R.id.rl_agree);
        click(reg, R.id.tv_register);
        next(reg, MainActivity.class);
        assertTrue(ShadowToast.showedToast("注册成功"));
        // Once main opens, both the login screen and the register screen have finished, so back
        // does not return to them.
        assertTrue(login.isFinishing() && reg.isFinishing());
        JsonObject user = backend.find("users", "UserName", "zhaoliu");
        assertEquals("ab&cd=12+3 4", user.get("Password").getAsString());
        // A new account is a resident (IsOrganization 0), and its backend ID becomes the session's
        // current user.
        assertEquals(0, user.get("IsOrganization").getAsInt());
        assertEquals(user.get("ID").getAsInt(), StaticMember.user.getID());
    }

    @Test
    public void registerValidations() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(reg, R.id.tv_register);
        assertEquals(reg.getString(R.string.login_hint_name), toast());
        type(reg, R.id.et_name, "zhangsan");
        // Seven characters draws the password hint, while eight at the next step passes that
        // check.
        type(reg, R.id.et_pwd, "1234567");
        click(reg, R.id.tv_register);
        assertEquals(reg.getString(R.string.login_hint_pwd), toast());
        type(reg, R.id.et_pwd, "12345678");
        click(reg, R.id.tv_register);
        assertEquals(reg.getString(R.string.hint_pwd_again), toast());
        type(reg, R.id.et_confirm_pwd, "12345679");
        click(reg, R.id.tv_register);
        assertEquals(reg.getString(R.string.password_different_error), toast());
        type(reg, R.id.et_confirm_pwd, "12345678");
        click(reg, R.id.tv_register);
        assertEquals(reg.getString(R.string.agreement_hint), toast());
        click(reg, R.id.rl_agree);
        // "zhangsan" already exists, so the server refuses the registration: no activity starts
        // and the table keeps its three starting rows.
        click(reg, R.id.tv_register);    // the name is taken
        waitFor(() -> reg.getString(R.string.http_failure).equals(toast()));
        assertNull(shadowOf(reg).getNextStartedActivity());
        assertEquals(3, backend.rows("users").size());
    }

    @Test
    public void recoversThePasswordWithAnSmsCode() {
        LoginActivity login = start();
        click(login, R.id.tv_find_pwd);
        FindPwdActivity find = next(login, FindPwdActivity.class);
        type(find, R.id.et_name, "zhangsan");
        click(find, R.id.tv_getcode);
        TextView getCode = (TextView) find.findViewById(R.id.tv_getcode);
        waitFor(() -> getCode.getText().toString().startsWith(find.getString(R.string.surplus)));
        // The get-code button stays disabled while the countdown runs.
        assertFalse(getCode.isClickable());
        // The code is read from the smscodes row for user 1's phone, because recovery sends the
        // code to the number on file.
        type(find, R.id.et_code, sentCode("13800000001"));
        type(find, R.id.et_pwd, "newpass99");
        type(find, R.id.et_pwd_again, "newpass99");
        click(find, R.id.tv_confirm);
        waitFor(find::isFinishing);
        assertEquals("密码已重置", toast());

        // The login screen is still open under the finished recovery screen; the old password is
        // now refused, and the new one opens main.
        type(login, R.id.et_name, "zhangsan");
        type(login, R.id.et_pwd, "12345678");
        click(login, R.id.btn_login);
        waitFor(() -> "用户名或密码错误".equals(toast()));
        type(login, R.id.et_pwd, "newpass99");
        click(login, R.id.btn_login);
        next(login, MainActivity.class);
    }

    @Test
    public void findPwdValidationsAndTheCodeRunningOut() {
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        // Requesting a code needs a name; confirming needs a name and then a code that has been
        // requested, in that order.
        click(find, R.id.tv_getcode);
        assertEquals(find.getString(R.string.login_hint_name), toast());
        click(find, R.id.tv_confirm);
        assertEquals(find.getString(R.string.login_hint_name), toast());
        type(find, R.id.et_name, "nobody");
        click(find, R.id.tv_confirm);
        assertEquals(find.getString(R.string.get_code_hint), toast());
        click(find, R.id.tv_getcode);
        // An unknown name passes the local checks and is refused by the server.
        waitFor(() -> "用户不存在".equals(toast()));
        type(find, R.id.et_name, "zhangsan");
        click(find, R.id.tv_getcode);
        waitFor(() -> !find.findViewById(R.id.tv_getcode).isClickable());
        click(find, R.id.tv_confirm);
        assertEquals(find.getString(R.string.hint_code), toast());
        type(find, R.id.et_code, "abcdef");
        type(find, R.id.et_pwd, "newpass99");
        type(find, R.id.et_pwd_again, "newpass98");
        click(find, R.id.tv_confirm);
        // The mismatch between the two new passwords is caught before the request goes out, even
        // with a code typed in.
        assertEquals(find.getString(R.string.password_different_error), toast());
        type(find, R.id.et_pwd_again, "newpass99");
        click(find, R.id.tv_confirm);
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(find.isFinishing());
        // The wrong code is refused by the server, so the screen stays open and the password is
        // unchanged.
        assertEquals("12345678", backend.find("users", "ID", 1).get("Password").getAsString());

        // the countdown ends after 60 s; the code is then refused by the app itself
        TextView getCode = (TextView) find.findViewById(R.id.tv_getcode);
        // The budget is 65 seconds of real time for a 60-second countdown; each pass of the loop
        // calls settle() and fails once the budget runs out.
        long end = System.currentTimeMillis() + 65000;
        while (!getCode.getText().toString().equals(find.getString(R.string.get_again))) {
            assertTrue(System.currentTimeMillis() < end);
            settle();
        }
        assertTrue(getCode.isClickable());
        type(find, R.id.et_code, sentCode("13800000001"));
        click(find, R.id.tv_confirm);
        // With the countdown over, even the code that was really sent is refused locally with
        // code_time_out.
        assertEquals(find.getString(R.string.code_time_out), toast());
    }

    @Test
    public void personalPageShowsTheUserAndTheirPoints() {
        MineActivity mine = mine(login("zhangsan", "12345678", false));
        assertEquals("张三", text(mine, R.id.tv_name));
        assertEquals("Tel:13800000001", text(mine, R.id.tv_tel));
        // The version row shows "1.0", the same value the update check treats as current further
        // down.
        assertEquals("1.0", text(mine, R.id.tv_version));
        waitFor(() -> "20".equals(text(mine, R.id.tv_my_points)));
        // User 1's points are shown in the personal points row, and the party points row is
        // hidden.
        assertFalse(shown(mine, R.id.rl_party_points));

        backend.find("users", "ID", 2).addProperty("Score", 40);   // Integration stays 35
        MineActivity party = mine(login("lisi", "87654321", false));
        // For user 2 the party points row shows Score (40), and the personal points row is hidden.
        waitFor(() -> "40".equals(text(party, R.id.tv_party_points)));
        assertTrue(shown(party, R.id.rl_party_points));
        assertFalse(shown(party, R.id.rl_my_points));
    }

    @Test
    public void changesThePortraitFromTheAlbum() throws Exception {
        MineActivity mine = mine(login("zhangsan", "12345678", false));
        byte[] png = Files.readAllBytes(Paths.get("stubs/data/files/head2.png"));
        File picked = new File(mine.getCacheDir(), "picked.png");
        // The PNG is copied into the app's cache directory so that a file Uri can be returned as
        // the picked image.
        Files.write(picked.toPath(), png);
        click(mine, R.id.iv_user_head);
        popup().getContentView().findViewById(R.id.tv_choose).performClick();
        IntentForResult pick = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picker's result is delivered by hand with the file Uri as its data, as if the user
        // had chosen that file.
        shadowOf(mine).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> "头像修改成功".equals(toast()));

        String pic = backend.find("users", "ID", 1).get("Pic").getAsString();
        assertTrue(pic.startsWith("/upload/"));
        try (InputStream in = new URL(API.IP + pic).openStream()) {
            // The stored Pic path starts with /upload/, and fetching API.IP plus that path returns
            // exactly the bytes that were picked.
            assertArrayEquals(png, readAll(in));
        }
        ImageView head = (ImageView) mine.findViewById(R.id.iv_user_head);
        // The head must show a bitmap held in the image loader's memory cache under the uploaded
        // URL, which proves the portrait was reloaded from the server.
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(API.IP + pic,
                ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) head.getDrawable()).getBitmap()));
    }

    @Test
    public void updateCheckDownloadsAndTheSignatureCheckRefusesThePackage() {
        // Storage is marked as mounted so that the download has somewhere to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MineActivity mine = mine(login("zhangsan", "12345678", false));
        // An edition equal to the shown version "1.0" makes the check report that the app is up to
        // date.
        backend.find("editions", "SortId", 1).addProperty("Edition", "1.0");
        click(mine, R.id.rl_version_update);
        waitFor(() -> mine.getString(R.string.newest_version_hint).equals(toast()));

        // A higher edition makes the check show the update prompt instead.
        backend.find("editions", "SortId", 1).addProperty("Edition", "1.1");
        click(mine, R.id.rl_version_update);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_calldialog_tel) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(mine.getString(R.string.update_tip), text(prompt, R.id.tv_calldialog_tel));
        prompt.findViewById(R.id.ll_calldialog_confirm).performClick();
        // After the prompt is confirmed, the latest dialog is the download progress dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(mine.getString(R.string.downloading), shadowOf(progress).getTitle().toString());
        waitFor(() -> ShadowToast.showedToast(mine.getString(R.string.download_completed)));
        waitFor(() -> mine.getString(R.string.http_failure).equals(toast()));
        // The progress maximum equals the package file's length, so the progress is counted in
        // bytes.
        assertEquals(new File("stubs/data/files/account_FengZhong.apk").length(), progress.getMax());
        assertFalse(progress.isShowing());
        // the package is not signed like this app: deleted, the installer never opens
        assertFalse(new File(Environment.getExternalStorageDirectory(), "FengZhong.apk").exists());
        assertNull(shadowOf(mine).getNextStartedActivity());
    }

    @Test
    public void qrSignInAddsTheActivitysPoints() {
        MainActivity main = login("zhangsan", "12345678", false);
        click(main, R.id.iv_sign);
        IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // The capture screen is built from the intent that main started for a result; et_content
        // takes the code text in place of a camera scan.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        type(capture, R.id.et_content, "99");
        click(capture, R.id.tv_submit);
        waitFor(() -> "无效的签到码".equals(toast()));
        // The unknown code "99" is refused, and the capture screen stays open for another try.
        assertFalse(capture.isFinishing());
        type(capture, R.id.et_content, "1");
        click(capture, R.id.tv_submit);
        waitFor(capture::isFinishing);
        // The capture's result code and intent are passed back to main by hand, because the two
        // activities were built separately.
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        Dialog sign = ShadowDialog.getLatestDialog();
        assertEquals("社区环境清洁日", text(sign, R.id.tv_activityname));
        assertEquals("获得5积分", text(sign, R.id.tv_score));
        // While the sign-in dialog is open, the sign tab shows as selected and the home tab as
        // normal.
        assertEquals(R.drawable.sign_selected, icon(main, R.id.iv_sign));
        assertEquals(R.drawable.home_normal, icon(main, R.id.iv_home));
        sign.findViewById(R.id.iv_close).performClick();
        // Closing the dialog selects the home tab again.
        waitFor(() -> icon(main, R.id.iv_home) == R.drawable.home_selected);
        // Activity "1" adds its 5 points to user 1's starting 20, giving 25.
        assertEquals(25, backend.find("users", "ID", 1).get("Score").getAsInt());

        MineActivity mine = mine(main);
        waitFor(() -> "25".equals(text(mine, R.id.tv_my_points)));
        sign = scan(mine, "2");
        assertEquals("党员学习日", text(sign, R.id.tv_activityname));
        assertEquals(R.drawable.sign_selected, icon(mine, R.id.iv_sign));
        assertEquals(R.drawable.mine_normal, icon(mine, R.id.iv_mine));
        // Activity "2" adds 10 points, taking 25 to 35, and this scan starts from the personal
        // page instead of main.
        assertEquals(35, backend.find("users", "ID", 1).get("Score").getAsInt());
        sign.findViewById(R.id.iv_close).performClick();
        // a second scan on the same page shows the new activity, not the first one
        sign = scan(mine, "1");
        assertTrue(sign.isShowing());
        assertEquals("社区环境清洁日", text(sign, R.id.tv_activityname));
        assertEquals("获得5积分", text(sign, R.id.tv_score));
    }

    /** Scans a QR code holding the text from the page's sign button; returns the dialog it shows. */
    private static Dialog scan(Activity page, String content) {
        click(page, R.id.iv_sign);
        IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        type(capture, R.id.et_content, content);
        click(capture, R.id.tv_submit);
        waitFor(capture::isFinishing);
        // The capture's result goes back to the page that started the scan, which then shows the
        // sign-in dialog returned here.
        shadowOf(page).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void logsOutAndBackTwiceEndsTheApp() {
        MainActivity main = login("zhangsan", "12345678", false);
        MineActivity mine = mine(main);
        click(mine, R.id.btn_exit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(mine.getString(R.string.confirm_exit), text(confirm, R.id.tv_calldialog_tel));
        confirm.findViewById(R.id.ll_calldialog_confirm).performClick();
        LoginActivity login = next(mine, LoginActivity.class);
        // Confirming the exit finishes both main and the personal page and reopens the login
        // screen.
        assertTrue(main.isFinishing() && mine.isFinishing());

        // Only the password is typed, and the login still succeeds, so the name field keeps the
        // last user after logging out.
        type(login, R.id.et_pwd, "12345678");
        click(login, R.id.btn_login);
        MainActivity again = next(login, MainActivity.class);
        again.onBackPressed();
        // The first back press only shows exit_hint; the screen stays open.
        assertEquals(again.getString(R.string.exit_hint), toast());
        assertFalse(again.isFinishing());
        again.onBackPressed();
        // A second press finishes main together with the login screen beneath it, which ends the
        // app.
        assertTrue(again.isFinishing() && login.isFinishing());
    }

    /** The code the SMS gateway's stand-in last sent to the phone. */
    static String sentCode(String phone) {
        // Reads Code from the smscodes row found under this phone number.
        return backend.find("smscodes", "Phone", phone).get("Code").getAsString();
    }

    private static int icon(Activity a, int id) {
        // Returns the resource ID the view's drawable was created from, as Robolectric's shadow
        // records it, so that it can be compared with R.drawable values.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
