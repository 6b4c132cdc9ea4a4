/*
 * Robolectric end-to-end tests of the listing screens: party building, the V love categories,
 * style-show photos, the love ranking, my sign-ups and the sign-up form. Most tests log in through
 * open, find a fragment's PullToRefreshListView by its place in ll_fragment, and wait until the
 * adapter reaches the expected count. Rows are read by asking the adapter for fresh views, and
 * tapping a row returns the activity it starts. Lists load five rows per page and a pull-up adds
 * the next page. Sign-ups are checked in the backend's "signups" table by user and activity ID.
 */
package com.mc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.activity.MainActivity;
import com.mc.activity.MineActivity;
import com.mc.activity.MyActivitySignUpActivity;
import com.mc.activity.MyRecruitActivity;
import com.mc.activity.PartyBuildingActivity;
import com.mc.activity.PartyDetailActivity;
import com.mc.activity.PhotoListActivity;
import com.mc.activity.RecruitListActivity;
import com.mc.activity.VLoveActivity;
import com.mc.activity.VLoveActivityDetailActivity;
import com.mc.activity.VLoveActivityListActivity;
import com.mc.fengzhong.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityTest extends AppTestBase {

    @Test
    public void partyRecruitmentPagesAndOpensTheDetail() {
        PartyBuildingActivity party = open(R.id.iv_party, PartyBuildingActivity.class);
        PullToRefreshListView list = list(party, 0);
        // The first page holds five rows; the pull-up below adds a sixth, a second pull-up finds
        // nothing more and shows null_hint without changing the count, and a pull-down reloads to
        // five.
        waitFor(() -> count(list) == 5);
        View first = row(list, 0);
        assertEquals("七一主题党日活动", text(first, R.id.tv_title));
        assertEquals("2016-06-20 09:00:00", text(first, R.id.tv_date));
        assertEquals("重温入党誓词，参观革命纪念馆", text(first, R.id.tv_content));
        // Row badges are checked on the first three rows: the first is marked new, the second hot,
        // and the third has no badge.
        assertEquals(R.drawable.is_new, res(first.findViewById(R.id.iv_hot)));
        assertEquals(R.drawable.hot, res(row(list, 1).findViewById(R.id.iv_hot)));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.iv_hot).getVisibility());

        pull(list, false);
        waitFor(() -> count(list) == 6);
        assertEquals("年度组织生活会", text(row(list, 5), R.id.tv_title));
        pull(list, false);
        waitFor(() -> party.getString(R.string.null_hint).equals(toast()));
        assertEquals(6, count(list));
        pull(list, true);
        waitFor(() -> count(list) == 5);

        PartyDetailActivity detail = tap(party, list, 0, PartyDetailActivity.class);
        waitFor(() -> "七一主题党日活动".equals(text(detail, R.id.tv_title)));
        assertEquals(party.getString(R.string.party_building), text(detail, R.id.title_bar_name));
        assertEquals("2016-06-20 09:00:00", text(detail, R.id.tv_date));
        assertEquals("<p>6月30日上午9点在社区党群服务中心集合，统一乘车前往革命纪念馆。</p>", html(detail));
        waitFor(() -> ((ImageView) detail.findViewById(R.id.iv_pic)).getDrawable() != null);
        // An open activity keeps the sign-up control clickable; the ended one in row 4 is greyed.
        assertTrue(detail.findViewById(R.id.tv_submit).isClickable());

        PartyDetailActivity ended = tap(party, list, 4, PartyDetailActivity.class);
        waitFor(() -> "春节慰问困难党员".equals(text(ended, R.id.tv_title)));
        assertGreyed(ended);
    }

    @Test
    public void partySignUpIsStoredAndGreysTheControl() {
        PartyBuildingActivity party = open(R.id.iv_party, PartyBuildingActivity.class);
        PullToRefreshListView list = list(party, 0);
        waitFor(() -> count(list) == 5);
        PartyDetailActivity detail = tap(party, list, 0, PartyDetailActivity.class);
        waitFor(() -> "七一主题党日活动".equals(text(detail, R.id.tv_title)));

        Dialog form = signUpForm(detail);
        // The form's three labels are name, ID card and telephone, matching the three fields that
        // submit fills.
        assertEquals(detail.getString(R.string.name), text(form, R.id.tv_dialog_1));
        assertEquals(detail.getString(R.string.id_card), text(form, R.id.tv_dialog_2));
        assertEquals(detail.getString(R.string.telephone), text(form, R.id.tv_dialog_3));
        submit(form, "张三", "110101198005010011", "13800000001");
        closeTip(detail, form);
        // The sign-up is stored under user 1 and activity 1, with the values exactly as typed.
        JsonObject s = signup(1, 1);
        assertEquals("张三", s.get("Name").getAsString());
        assertEquals("110101198005010011", s.get("IdCard").getAsString());
        assertEquals("13800000001", s.get("Tel").getAsString());
    }

    @Test
    public void signUpValidations() {
        PartyBuildingActivity party = open(R.id.iv_party, PartyBuildingActivity.class);
        PullToRefreshListView list = list(party, 0);
        waitFor(() -> count(list) == 5);
        PartyDetailActivity detail = tap(party, list, 1, PartyDetailActivity.class);
        waitFor(() -> "党员志愿服务进社区".equals(text(detail, R.id.tv_title)));
        // Both details run the same checks on activities user 1 has already signed up for, so the
        // final valid submit is refused.
        validations(detail);

        VLoveActivity vlove = open(R.id.iv_vlove, VLoveActivity.class);
        click(vlove, R.id.rl_old);
        VLoveActivityListActivity old = next(vlove, VLoveActivityListActivity.class);
        PullToRefreshListView rows = (PullToRefreshListView) old.findViewById(R.id.listview);
        waitFor(() -> count(rows) == 5);
        VLoveActivityDetailActivity vdetail = tap(old, rows, 1, VLoveActivityDetailActivity.class);
        waitFor(() -> "为老人义务体检".equals(text(vdetail, R.id.tv_title)));
        validations(vdetail);
    }

    @Test
    public void partyStyleShowOpensThePhotoPage() {
        PartyBuildingActivity party = open(R.id.iv_party, PartyBuildingActivity.class);
        click(party, R.id.rl_style_show);
        PullToRefreshListView list = list(party, 1);
        waitFor(() -> count(list) == 5);
        View first = row(list, 0);
        // The title takes the form "- name（count piece） -"; this row has three pictures.
        assertEquals("- 七一文艺汇演（3" + party.getString(R.string.piece) + "） -", text(first, R.id.tv_title));
        waitFor(() -> ((ImageView) first.findViewById(R.id.iv3)).getDrawable() != null);
        View single = row(list, 2);
        waitFor(() -> ((ImageView) single.findViewById(R.id.iv1)).getDrawable() != null);
        assertNull(((ImageView) single.findViewById(R.id.iv2)).getDrawable());
        View recycled = rows(list.getRefreshableView()).getView(2, first, list.getRefreshableView());
        // Reusing the first row's view for a single-picture row clears the third picture, so no
        // stale image from the recycled view remains.
        assertNull(((ImageView) recycled.findViewById(R.id.iv3)).getDrawable());
        pull(list, false);
        waitFor(() -> count(list) == 6);

        PhotoListActivity photos = tap(party, list, 0, PhotoListActivity.class);
        waitFor(() -> "七一文艺汇演".equals(text(photos, R.id.tv_title)));
        assertEquals(party.getString(R.string.party_building), text(photos, R.id.title_bar_name));
        assertEquals("2016-07-02 10:00:00", text(photos, R.id.tv_date));
        assertEquals("<p>七一文艺汇演现场照片。</p>", html(photos));
        waitFor(() -> ((ImageView) photos.findViewById(R.id.iv_pic)).getDrawable() != null);
    }

    @Test
    public void vLoveCategoriesListAndOpenTheirActivities() {
        VLoveActivity vlove = open(R.id.iv_vlove, VLoveActivity.class);
        int[] tiles = {R.id.rl_old, R.id.rl_guard, R.id.rl_young};
        int[] titles = {R.string.old_people, R.string.little_guard, R.string.young_people};
        String[] firsts = {"陪伴空巢老人聊天", "小小交通安全员", "暑期支教志愿者"};
        VLoveActivityListActivity category = null;
        // The categories are opened last to first from the same page, so after the loop category
        // holds the first one, the old-people list.
        for (int i = 2; i >= 0; i--) {
            click(vlove, tiles[i]);
            category = next(vlove, VLoveActivityListActivity.class);
            assertEquals(vlove.getString(titles[i]), text(category, R.id.title_bar_name));
            PullToRefreshListView list = (PullToRefreshListView) category.findViewById(R.id.listview);
            waitFor(() -> count(list) == 5);
            assertEquals(firsts[i], text(row(list, 0), R.id.tv_title));
        }
        PullToRefreshListView list = (PullToRefreshListView) category.findViewById(R.id.listview);
        pull(list, false);
        waitFor(() -> count(list) == 6);
        // The sixth row, added by the pull-up, belongs to the last category opened.
        assertEquals("春节为老人写春联", text(row(list, 5), R.id.tv_title));

        VLoveActivityDetailActivity detail = tap(category, list, 0, VLoveActivityDetailActivity.class);
        waitFor(() -> "陪伴空巢老人聊天".equals(text(detail, R.id.tv_title)));
        // The detail's title bar names the category it was opened from.
        assertEquals(vlove.getString(R.string.old_people), text(detail, R.id.title_bar_name));
        assertEquals("<p>每周六上午到老人家中陪伴聊天。</p>", html(detail));
        assertTrue(shown(detail, R.id.iv_pic));
        assertTrue(detail.findViewById(R.id.tv_submit).isClickable());
    }

    @Test
    public void vLoveSignUpGoesToTheVLoveEndpoint() {
        VLoveActivity vlove = open(R.id.iv_vlove, VLoveActivity.class);
        click(vlove, R.id.rl_young);
        VLoveActivityListActivity young = next(vlove, VLoveActivityListActivity.class);
        PullToRefreshListView list = (PullToRefreshListView) young.findViewById(R.id.listview);
        waitFor(() -> count(list) == 5);
        VLoveActivityDetailActivity detail = tap(young, list, 0, VLoveActivityDetailActivity.class);
        waitFor(() -> "暑期支教志愿者".equals(text(detail, R.id.tv_title)));

        Dialog form = signUpForm(detail);
        // An ID card ending in X and an eight-digit telephone pass the form's checks, whereas the
        // ten-digit number in validations draws phone_error.
        submit(form, "张三", "11010119800501001X", "88886666");
        closeTip(detail, form);
        // Aply_P refuses a V love activity, so the row shows that Aply_V took it
        assertEquals("11010119800501001X", signup(1, 31).get("IdCard").getAsString());
    }

    @Test
    public void vStyleShowOpensThePhotoPage() {
        VLoveActivity vlove = open(R.id.iv_vlove, VLoveActivity.class);
        click(vlove, R.id.rl_style_show);
        PullToRefreshListView list = list(vlove, 1);
        waitFor(() -> count(list) == 5);
        assertEquals("- 小卫士交通宣传（2" + vlove.getString(R.string.piece) + "） -", text(row(list, 1), R.id.tv_title));
        JsonObject unsortable = new JsonObject();    // the backend fails on it: the pull-up gets no reply
        unsortable.addProperty("TypeId", 76);
        backend.table("activities").add(unsortable);
        pull(list, false);
        waitFor(() -> vlove.getString(R.string.http_failure).equals(toast()));
        // With the failing row removed, the same pull-up now succeeds and adds the sixth row.
        backend.table("activities").remove(unsortable);
        pull(list, false);
        waitFor(() -> count(list) == 6);

        PhotoListActivity photos = tap(vlove, list, 1, PhotoListActivity.class);
        waitFor(() -> "小卫士交通宣传".equals(text(photos, R.id.tv_title)));
        assertEquals(vlove.getString(R.string.V_love), text(photos, R.id.title_bar_name));
        assertEquals("<p>小卫士交通宣传现场照片。</p>", html(photos));
    }

    @Test
    public void loveRankingByValueWithMedalsAndHearts() {
        // Adds a fourth user with LoveSort 85, higher than all three starting users.
        backend.table("users").add(JsonParser.parseString("{\"ID\": 4, \"UserName\": \"zhaoliu\", \"TrueName\": \"赵六\","
                + " \"Pic\": \"\", \"LoveSort\": 85}").getAsJsonObject());
        VLoveActivity vlove = open(R.id.iv_vlove, VLoveActivity.class);
        click(vlove, R.id.rl_love_value);
        PullToRefreshListView list = list(vlove, 2);
        waitFor(() -> count(list) == 4);
        // Rows are sorted by LoveSort from highest to lowest; the hearts read r, o and g for red,
        // orange and gray across the five icons, so 85 shows four red hearts and 10 shows none.
        String[][] expected = {{"赵六", "85", "rrrrg"}, {"李四", "55", "rrggg"}, {"张三", "30", "rgggg"}, {"王五", "10", "ggggg"}};
        int[] medals = {R.drawable.rank_first, R.drawable.rank_second, R.drawable.rank_third};
        for (int i = 0; i < 4; i++) {
            View row = row(list, i);
            assertEquals(expected[i][0], text(row, R.id.tv_name));
            assertEquals(expected[i][1], text(row, R.id.tv_value));
            assertEquals(expected[i][2], hearts(row));
            // Only the first three rows show a medal icon; the fourth shows its rank as the text
            // "4".
            assertEquals(i < 3, row.findViewById(R.id.iv_rank).getVisibility() == View.VISIBLE);
            if (i < 3) {
                assertEquals(medals[i], res(row.findViewById(R.id.iv_rank)));
            }
        }
        assertEquals("4", text(row(list, 3), R.id.tv_rank));

        backend.find("users", "UserName", "wangwu").addProperty("LoveSort", 120);
        // Calls the list's stored refresh listener through reflection, which reloads the ranking
        // as a pull-down would without a gesture.
        ReflectionHelpers.<PullToRefreshBase.OnRefreshListener<ListView>>getField(list, "mOnRefreshListener").onRefresh(list);
        waitFor(() -> "王五".equals(text(row(list, 0), R.id.tv_name)));
        // After the user with LoveSort 10 is raised to 120 and moves to the top, that row shows
        // five red hearts, and the fourth row, LoveSort 30, shows its single heart orange.
        assertEquals("rrrrr", hearts(row(list, 0)));
        assertEquals("ogggg", hearts(row(list, 3)));
    }

    @Test
    public void mySignUpsPageAndOpenReadOnly() {
        MineActivity mine = open(R.id.iv_mine, MineActivity.class);
        click(mine, R.id.rl_my_sign_up);
        MyActivitySignUpActivity my = next(mine, MyActivitySignUpActivity.class);
        assertEquals(my.getString(R.string.my_sign_up), text(my, R.id.title_bar_name));
        PullToRefreshListView list = (PullToRefreshListView) my.findViewById(R.id.listview);
        waitFor(() -> count(list) == 5);
        // Sign-ups are listed with the latest first, and a pull-up adds a sixth.
        String[] latestFirst = {"党员志愿服务进社区", "为老人义务体检", "图书馆整理志愿者", "社区消防小卫士", "春节慰问困难党员"};
        for (int i = 0; i < 5; i++) {
            assertEquals(latestFirst[i], text(row(list, i), R.id.tv_title));
        }
        pull(list, false);
        waitFor(() -> count(list) == 6);
        assertEquals("春节为老人写春联", text(row(list, 5), R.id.tv_title));

        VLoveActivityDetailActivity detail = tap(my, list, 0, VLoveActivityDetailActivity.class);
        waitFor(() -> "党员志愿服务进社区".equals(text(detail, R.id.tv_title)));
        assertEquals(my.getString(R.string.my_sign_up), text(detail, R.id.title_bar_name));
        // Opened from my sign-ups, the detail carries that title and hides the sign-up control,
        // which makes it read-only.
        assertFalse(shown(detail, R.id.tv_submit));
    }

    /** The detail never arrived (the activity was taken down): the sign-up still goes out, and is refused. */
    @Test
    public void signUpWithoutTheDetail() {
        login("zhangsan", "12345678", false);
        for (Class<? extends Activity> type : Arrays.<Class<? extends Activity>>asList(PartyDetailActivity.class, VLoveActivityDetailActivity.class)) {
            // The ID and type match no activity in the backend, so loading the detail is refused
            // with a toast.
            Activity detail = Robolectric.buildActivity(type, new Intent().putExtra("id", 99).putExtra("type", 77)).setup().get();
            waitFor(() -> "活动不存在".equals(toast()));
            // The toast is cleared so that the next wait matches the sign-up's own refusal and not
            // the load's.
            ShadowToast.reset();
            submit(signUpForm(detail), "张三", "110101198005010011", "13800000001");
            waitFor(() -> "活动不存在".equals(toast()));
        }
    }

    /** Failed loads (they show a toast) whose replies come after the screen was left are dropped. */
    @Test
    public void repliesAfterLeavingAreDropped() {
        ActivityController<PartyBuildingActivity> party = Robolectric.buildActivity(PartyBuildingActivity.class).setup();
        ActivityController<VLoveActivity> vlove = Robolectric.buildActivity(VLoveActivity.class).setup();
        PullToRefreshListView[] lists = {list(party.get(), 1), list(vlove.get(), 1), list(vlove.get(), 2)};
        // The ranking list holds three rows: one for each starting user.
        waitFor(() -> count(lists[0]) == 5 && count(lists[1]) == 5 && count(lists[2]) == 3);
        // These type IDs are the two the test adds rows for; rows with no other fields make the
        // backend fail on these lists.
        for (int type : new int[] {74, 76}) {    // rows the backend cannot sort: the lists fail
            JsonObject unsortable = new JsonObject();
            unsortable.addProperty("TypeId", type);
            backend.table("activities").add(unsortable);
        }
        // A non-numeric LoveSort makes the ranking request fail as well.
        backend.find("users", "UserName", "wangwu").addProperty("LoveSort", "x");    // and so does the ranking
        pull(lists[0], false);
        pull(lists[1], false);
        ReflectionHelpers.<PullToRefreshBase.OnRefreshListener<ListView>>getField(lists[2], "mOnRefreshListener").onRefresh(lists[2]);
        for (ActivityController<?> c : Arrays.asList(party, vlove)) {
            c.get().finish();
            // The activities are finished and taken through their destroy steps before any reply
            // has come back.
            c.pause().stop().destroy();
        }
        for (int i = 0; i < 4; i++) {    // the pulls' one-second pauses run one after another
            // Nothing is asserted after the settles; the test fails only if handling one of the
            // late replies throws.
            settle();
        }
    }

    /** Recreated (a rotation), the tab screens hold one fragment per tab, and the tabs still switch. */
    @Test
    public void recreatedTabScreensKeepOneFragmentPerTab() {
        // Party building has two tabs and V love has three; each count must match the fragments
        // found after recreation.
        recreated(PartyBuildingActivity.class, R.id.rl_recruitment, R.id.rl_style_show);
        recreated(VLoveActivity.class, R.id.rl_recruitment, R.id.rl_style_show, R.id.rl_love_value);
    }

    /** The recruitment screens nothing opens: their eight sample rows show, and both pulls end. */
    @Test
    public void recruitSamplesShowAndPullsEnd() {
        // Built directly, because no screen in the app opens these two.
        for (Class<? extends Activity> type : Arrays.<Class<? extends Activity>>asList(RecruitListActivity.class, MyRecruitActivity.class)) {
            PullToRefreshListView list = (PullToRefreshListView) Robolectric.buildActivity(type).setup().get().findViewById(R.id.listview);
            assertEquals(8, count(list));
            assertEquals("这里是招聘标题", text(row(list, 0), R.id.tv_title));
            for (boolean down : new boolean[] {true, false}) {
                // The false argument is the library's scroll flag: it puts the list into the
                // refreshing state, so the wait only passes once the screen itself ends the
                // refresh.
                list.setRefreshing(false);
                pull(list, down);
                waitFor(() -> !list.isRefreshing());
            }
        }
    }

    private static void recreated(Class<? extends Activity> type, int... tabs) {
        Activity a = Robolectric.buildActivity(type).setup().recreate().get();
        ViewGroup box = (ViewGroup) a.findViewById(R.id.ll_fragment);
        // A recreation that added the fragments again would leave more children than tabs.
        assertEquals(tabs.length, box.getChildCount());
        for (int i = tabs.length - 1; i >= 0; i--) {
            click(a, tabs[i]);
            // Runs the pending fragment transaction before the visibility of each child is
            // checked.
            ShadowLooper.idleMainLooper();
            for (int j = 0; j < tabs.length; j++) {
                // Only the fragment of the tab just clicked is visible; the tabs are clicked last
                // to first.
                assertEquals(i == j, box.getChildAt(j).getVisibility() == View.VISIBLE);
            }
        }
    }

    /** Each rule of the form in order, then the backend's refusal of a second sign-up. */
    private static void validations(Activity detail) {
        Dialog form = signUpForm(detail);
        // Each step fills the three fields and names the string resource of the expected toast:
        // empty name, empty ID card, a 17-digit ID card, empty telephone, then a ten-digit
        // telephone.
        String[][] steps = {{"", "", "", "name_hint"}, {"张三", "", "", "idcard_hint"},
                {"张三", "11010119800501001", "", "idcard_error"}, {"张三", "110101198005010011", "", "tel_hint"},
                {"张三", "110101198005010011", "1380000000", "phone_error"}};
        for (String[] s : steps) {
            submit(form, s[0], s[1], s[2]);
            // Looks the resource name up by its ID at run time, so each step can name its message
            // as text.
            assertEquals(detail.getString(detail.getResources().getIdentifier(s[3], "string", detail.getPackageName())), toast());
        }
        int before = backend.table("signups").size();
        submit(form, "张三", "110101198005010011", "13800000001");
        waitFor(() -> "您已报名该活动".equals(toast()));
        assertTrue(form.isShowing());
        // The refusal leaves the form open and adds no row to the signups table.
        assertEquals(before, backend.table("signups").size());
    }

    private static <T extends Activity> T open(int tile, Class<T> type) {
        // Logs in as user 1, taps the given tile on main, and returns the screen that the tap
        // starts.
        MainActivity main = login("zhangsan", "12345678", false);
        click(main, tile);
        return next(main, type);
    }

    /** The list of the fragment at this place in ll_fragment. */
    private static PullToRefreshListView list(Activity a, int fragment) {
        // Fragments sit in ll_fragment in tab order, so index 0 is the first tab's list.
        return (PullToRefreshListView) ((ViewGroup) a.findViewById(R.id.ll_fragment)).getChildAt(fragment).findViewById(R.id.listview);
    }

    private static int count(PullToRefreshListView list) {
        // An adapter that is still null counts as zero rows, so waitFor can poll before the first
        // load has arrived.
        return list.getRefreshableView().getAdapter() == null ? 0 : rows(list.getRefreshableView()).getCount();
    }

    private static View row(PullToRefreshListView list, int i) {
        // Passing null as the reused view makes the adapter build a fresh row from its current
        // data.
        return rows(list.getRefreshableView()).getView(i, null, list.getRefreshableView());
    }

    private static <T extends Activity> T tap(Activity from, PullToRefreshListView list, int i, Class<T> type) {
        ListView lv = list.getRefreshableView();
        // The position is shifted by the header count, because ListView positions include headers;
        // i is passed as the row ID.
        lv.performItemClick(null, i + lv.getHeaderViewsCount(), i);
        return next(from, type);
    }

    private static Dialog signUpForm(Activity detail) {
        click(detail, R.id.tv_submit);
        Dialog form = ShadowDialog.getLatestDialog();
        // The sign-up dialog must be showing as soon as the control is clicked.
        assertTrue(form.isShowing());
        return form;
    }

    private static void submit(Dialog form, String name, String idcard, String tel) {
        ((EditText) form.findViewById(R.id.et_dialog_1)).setText(name);
        ((EditText) form.findViewById(R.id.et_dialog_2)).setText(idcard);
        ((EditText) form.findViewById(R.id.et_dialog_3)).setText(tel);
        // performClick returns true only when a click listener ran, so this also asserts that the
        // submit button has one.
        assertTrue(form.findViewById(R.id.tv_submit).performClick());
    }

    /** The wait_for_checking tip replaces the form; closing it greys the sign-up control. */
    private static void closeTip(Activity detail, Dialog form) {
        // Waits until the latest dialog holds tv_tip, which marks the wait_for_checking tip and
        // not the form.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip) != null);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertFalse(form.isShowing());
        assertEquals(detail.getString(R.string.wait_for_checking), text(tip, R.id.tv_tip));
        // The control is still clickable while the tip is shown; it greys only after the tip
        // closes.
        assertTrue(detail.findViewById(R.id.tv_submit).isClickable());
        assertTrue(tip.findViewById(R.id.iv_close).performClick());
        assertFalse(tip.isShowing());
        assertGreyed(detail);
    }

    private static void assertGreyed(Activity detail) {
        View submit = detail.findViewById(R.id.tv_submit);
        assertFalse(submit.isClickable());
        // Greyed means not clickable and with a background in the gray colour resource.
        assertEquals(detail.getResources().getColor(R.color.gray), ((ColorDrawable) submit.getBackground()).getColor());
    }

    private static JsonObject signup(int user, int activity) {
        for (JsonObject s : backend.rows("signups")) {
            // Returns the first row matching both IDs; a missing row fails the test with the pair
            // named in the message.
            if (s.get("UserID").getAsInt() == user && s.get("ActivityID").getAsInt() == activity) {
                return s;
            }
        }
        throw new AssertionError("no sign-up of user " + user + " to activity " + activity);
    }

    private static String hearts(View row) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[] {R.id.iv_heart1, R.id.iv_heart2, R.id.iv_heart3, R.id.iv_heart4, R.id.iv_heart5}) {
            int r = res(row.findViewById(id));
            // Any other drawable gives '?', so an unexpected icon shows up in the compared string.
            sb.append(r == R.drawable.heart_red ? 'r' : r == R.drawable.heart_orange ? 'o' : r == R.drawable.heart_gray ? 'g' : '?');
        }
        return sb.toString();
    }

    private static int res(View image) {
        // A missing drawable fails here instead of later in shadowOf.
        assertNotNull(((ImageView) image).getDrawable());
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
