package com.mc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.activity.GoConsultActivity;
import com.mc.activity.GovermentConsultActivity;
import com.mc.activity.MainActivity;
import com.mc.activity.MineActivity;
import com.mc.activity.MyConsultActivity;
import com.mc.activity.ResidentConsultActivity;
import com.mc.fengzhong.R;
import com.velbetix.demo.image.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that every row of a page is on it. */
@Config(qualifiers = "h2400dp")
public class ConsultTest extends AppTestBase {

    @Test
    public void residentBrowsesBothTabsPageByPage() {
        ResidentConsultActivity a = open(login("zhangsan", "12345678", false), ResidentConsultActivity.class);
        waitFor(() -> count(a) == 5);
        assertEquals("【东湖社区】", text(row(a, 0), R.id.tv_username));
        assertEquals("绿化带杂草多", text(row(a, 0), R.id.tv_title));
        assertEquals("2016-03-10 07:50:00", text(row(a, 0), R.id.tv_time));
        assertEquals("处理中", text(row(a, 0), R.id.tv_handle));
        ImageView head = (ImageView) row(a, 0).findViewById(R.id.iv_head);
        assertEquals(R.drawable.nohead, shadowOf(head.getDrawable()).getCreatedFromResId());
        assertEquals("已处理", text(row(a, 1), R.id.tv_handle));
        assertEquals("物业已更换灯泡。", text(row(a, 1), R.id.tv_answer));
        pull(list(a), false);
        waitFor(() -> count(a) == 7);
        assertEquals("小区垃圾清运不及时", text(row(a, 6), R.id.tv_title));
        pull(list(a), false);
        waitFor(() -> a.getString(R.string.null_hint).equals(toast()));
        assertEquals(7, count(a));
        pull(list(a), true);
        waitFor(() -> count(a) == 5);
        click(a, R.id.rl_private);
        waitFor(() -> count(a) == 2);
        assertEquals("老人证办理", text(row(a, 0), R.id.tv_title));
        assertEquals("【西园社区】", text(row(a, 1), R.id.tv_username));
    }

    @Test
    public void pickingACommunityReloadsItsFirstPage() {
        ResidentConsultActivity a = open(login("zhangsan", "12345678", false), ResidentConsultActivity.class);
        waitFor(() -> count(a) == 5);
        pull(list(a), false);
        waitFor(() -> count(a) == 7);
        community(a, 0);
        waitFor(() -> count(a) == 3);
        assertEquals("丰中社区", text(visible(a), R.id.tv_community));
        assertEquals("楼道灯坏了", text(row(a, 0), R.id.tv_title));
        assertEquals("健身器材损坏", text(row(a, 2), R.id.tv_title));
        pull(list(a), false);
        waitFor(() -> a.getString(R.string.null_hint).equals(toast()));
        community(a, 2);
        waitFor(() -> count(a) == 1);
        assertEquals("噪音扰民", text(row(a, 0), R.id.tv_title));
        // a community without questions of the tab's type empties the list
        click(a, R.id.rl_private);
        waitFor(() -> count(a) == 2);
        community(a, 1);
        waitFor(() -> count(a) == 0);
    }

    @Test
    public void expandedRowShowsPicturesFullScreen() {
        ResidentConsultActivity a = open(login("zhangsan", "12345678", false), ResidentConsultActivity.class);
        waitFor(() -> count(a) == 5);
        assertFalse(row(a, 1).findViewById(R.id.ll_pic).isShown());
        assertTrue(row(a, 1).findViewById(R.id.iv_expand).performClick());
        assertTrue(row(a, 1).findViewById(R.id.iv_pic3).isShown());
        assertTrue(row(a, 1).findViewById(R.id.rl_answer).isShown());
        assertTrue(row(a, 1).findViewById(R.id.iv_pic2).performClick());
        ImagePagerActivity pager = next(a, ImagePagerActivity.class);
        assertEquals("2/3", text(pager, R.id.indicator));
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("3/3", text(pager, R.id.indicator));

        opensPictureThree(a, 3);
    }

    @Test
    public void listsPageOnAfterAFailedLoadAndStartACommunityAtItsFirstPage() {
        swapTypes();    // so that the private tabs have two pages
        ResidentConsultActivity r = open(login("zhangsan", "12345678", false), ResidentConsultActivity.class);
        click(r, R.id.rl_private);
        waitFor(() -> count(r) == 5);
        failPageAndPick(r);
        GovermentConsultActivity a = open(login("wangwu", "gov12345", true), GovermentConsultActivity.class);
        click(a, R.id.rl_private);
        waitFor(() -> count(a) == 5);
        failPageAndPick(a);
        swapTypes();
        click(a, R.id.rl_public);
        waitFor(() -> count(a) == 2);
        pull(list(a), true);
        waitFor(() -> count(a) == 5);
        failPageAndPick(a);
    }

    @Test
    public void repliesThatArriveAfterLeavingAreDropped() {
        MineActivity mine = mine(login("zhangsan", "12345678", false));
        click(mine, R.id.rl_my_consult);
        MyConsultActivity my = next(mine, MyConsultActivity.class);
        waitFor(() -> count(my) == 3);
        pull(list(my), false);    // page 2 holds nothing
        leave(1, my);
        click(mine, R.id.rl_my_consult);
        MyConsultActivity again = next(mine, MyConsultActivity.class);
        waitFor(() -> count(again) == 3);
        GovermentConsultActivity gov = open(login("wangwu", "gov12345", true), GovermentConsultActivity.class);
        waitFor(() -> count(gov) == 5);
        backend.find("questions", "ID", 1).addProperty("Type", "x");    // the list requests fail
        for (FragmentActivity a : new FragmentActivity[] {again, gov}) {
            pull(list(a), true);
            click(a, R.id.rl_private);
            ShadowLooper.idleMainLooper();
            pull(list(a), true);
        }
        leave(4, again, gov);
    }

    @Test
    public void residentSubmitsAConsultationWithAPicture() throws Exception {
        ResidentConsultActivity a = open(login("zhangsan", "12345678", false), ResidentConsultActivity.class);
        waitFor(() -> count(a) == 5);
        click(a, R.id.iv_go_consult);
        GoConsultActivity go = next(a, GoConsultActivity.class);
        click(go, R.id.tv_submit);
        assertEquals(go.getString(R.string.community_select_error), toast());
        click(go, R.id.ll_community);
        Dialog dialog = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.dialog_list) != null).findFirst().get();
        ListView communities = (ListView) dialog.findViewById(R.id.dialog_list);
        waitFor(() -> communities.getCount() == 3);
        communities.performItemClick(null, 1, 1);
        assertEquals("东湖社区", text(go, R.id.tv_community));
        assertFalse(dialog.isShowing());
        // a reload whose second entry lacks a field keeps the list as it was
        Map<String, Backend.Endpoint> endpoints = ReflectionHelpers.getField(backend, "endpoints");
        Backend.Endpoint all = endpoints.get("/Community/List.ashx");
        endpoints.put("/Community/List.ashx", r -> {
            JsonObject reply = all.handle(r);
            reply.getAsJsonArray("Data").get(1).getAsJsonObject().remove("CommunityIntr");
            return reply;
        });
        try {
            click(go, R.id.ll_community);
            waitFor(() -> go.getString(R.string.http_failure).equals(toast()));
        } finally {
            endpoints.put("/Community/List.ashx", all);
        }
        assertEquals(3, communities.getAdapter().getCount());
        assertTrue(dialog.findViewById(R.id.iv_close).performClick());
        click(go, R.id.tv_submit);
        assertEquals(go.getString(R.string.type_select_error), toast());
        click(go, R.id.ll_type);
        assertTrue(popup().getContentView().findViewById(R.id.rl_consultation).performClick());
        assertEquals("私信", text(go, R.id.tv_type));
        click(go, R.id.tv_submit);
        assertEquals(go.getString(R.string.consult_title_hint), toast());
        type(go, R.id.et_title, "路灯不亮");
        click(go, R.id.tv_submit);
        assertEquals(go.getString(R.string.consult_content_hint), toast());
        type(go, R.id.et_content, "东湖路口的路灯坏了");

        byte[] first = Files.readAllBytes(Paths.get("stubs/data/files/consult_1.png"));
        byte[] second = Files.readAllBytes(Paths.get("stubs/data/files/consult_2.png"));
        pick(go, R.id.iv_pic1, first);
        assertTrue(shown(go, R.id.iv_delete1) && shown(go, R.id.iv_pic2) && !shown(go, R.id.iv_pic3));
        pick(go, R.id.iv_pic2, second);
        click(go, R.id.iv_delete1);
        assertTrue(shown(go, R.id.iv_pic2) && !shown(go, R.id.iv_delete2));
        click(go, R.id.tv_submit);
        waitFor(() -> "提交成功".equals(toast()));
        assertTrue(go.isFinishing());
        assertEquals(1, shadowOf(go).getResultCode());

        JsonObject q = backend.find("questions", "ID", 10);
        assertEquals(1, q.get("UserID").getAsInt());
        assertEquals(2, q.get("CommunityID").getAsInt());
        assertEquals(1, q.get("Type").getAsInt());
        assertEquals("东湖路口的路灯坏了", q.get("Ques").getAsString());
        assertEquals("", q.get("Pic2").getAsString());
        try (InputStream in = new URL(com.mc.util.API.IP + q.get("Pic1").getAsString()).openStream()) {
            assertArrayEquals(second, readAll(in));
        }

        shadowOf(a).receiveResult(new Intent(a, GoConsultActivity.class), 1, null);
        click(a, R.id.rl_private);
        waitFor(() -> count(a) == 3);
        assertEquals("路灯不亮", text(row(a, 0), R.id.tv_title));
        assertEquals("【东湖社区】", text(row(a, 0), R.id.tv_username));
    }

    @Test
    public void governmentSeesTheCommentsOfAnExpandedRow() {
        GovermentConsultActivity a = open(login("wangwu", "gov12345", true), GovermentConsultActivity.class);
        waitFor(() -> count(a) == 5);
        assertEquals("李四【东湖社区】", text(row(a, 0), R.id.tv_username));
        assertEquals("回复：物业已更换灯泡。", text(row(a, 1), R.id.tv_comment_content));
        assertTrue(row(a, 1).findViewById(R.id.iv_expand).performClick());
        waitFor(() -> row(a, 1).findViewById(R.id.rl_comment).isShown());
        assertEquals("王五：已联系物业处理", text(row(a, 1), R.id.tv_comment_list));
        // a recycled row shows the comments of the item it is bound to
        assertTrue(row(a, 0).findViewById(R.id.iv_expand).performClick());
        waitFor(() -> row(a, 0).findViewById(R.id.rl_comment).isShown());
        ListView lv = list(a).getRefreshableView();
        assertEquals("", text(rows(lv).getView(0, row(a, 1), lv), R.id.tv_comment_list));
        opensPictureThree(a, 3);
        click(a, R.id.rl_private);
        waitFor(() -> count(a) == 2);
    }

    @Test
    public void aRecycledGovernmentRowShowsTheAnswerAndPicturesOfItsNewQuestion() throws Exception {
        GovermentConsultActivity a = open(login("wangwu", "gov12345", true), GovermentConsultActivity.class);
        waitFor(() -> count(a) == 5);
        View first = row(a, 0);
        assertTrue(first.findViewById(R.id.iv_expand).performClick());
        waitFor(() -> row(a, 0).findViewById(R.id.ll_pic).isShown());
        assertFalse(first.findViewById(R.id.rl_answer).isShown());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.iv_pic2).getVisibility());
        community(a, 0);
        waitFor(() -> count(a) == 3);
        assertEquals(first, row(a, 0));
        assertEquals("楼道灯坏了", text(first, R.id.tv_title));
        assertTrue(first.findViewById(R.id.rl_answer).isShown());
        assertTrue(first.findViewById(R.id.iv_expand).performClick());
        waitFor(() -> row(a, 0).findViewById(R.id.rl_comment).isShown());
        assertTrue(first.findViewById(R.id.iv_pic2).isShown() && first.findViewById(R.id.iv_pic3).isShown());
    }

    @Test
    public void governmentStaffComments() {
        GovermentConsultActivity a = open(login("wangwu", "gov12345", true), GovermentConsultActivity.class);
        waitFor(() -> count(a) == 5);
        assertTrue(row(a, 1).findViewById(R.id.iv_expand).performClick());
        waitFor(() -> row(a, 1).findViewById(R.id.rl_comment).isShown());
        assertTrue(row(a, 1).findViewById(R.id.ll_comment).performClick());
        PopupWindow comment = popup();
        assertTrue(comment.isShowing());
        assertTrue(comment.getContentView().findViewById(R.id.btn_send).performClick());
        assertEquals(a.getString(R.string.comment_hint), toast());
        ((EditText) comment.getContentView().findViewById(R.id.et_comment)).setText("请尽快处理");
        assertTrue(comment.getContentView().findViewById(R.id.btn_send).performClick());
        waitFor(() -> "评论成功".equals(toast()));
        assertFalse(comment.isShowing());
        List<JsonObject> comments = backend.rows("comments");
        assertEquals(2, comments.size());
        assertEquals(6, comments.get(1).get("QuestionID").getAsInt());
        assertEquals(3, comments.get(1).get("UserID").getAsInt());
        // the lists reload (the row folds up); expanded again, it shows the new comment
        waitFor(() -> !row(a, 1).findViewById(R.id.ll_pic).isShown());
        assertTrue(row(a, 1).findViewById(R.id.iv_expand).performClick());
        waitFor(() -> text(row(a, 1), R.id.tv_comment_list).endsWith("王五：请尽快处理"));
        assertEquals("王五：已联系物业处理\n王五：请尽快处理", text(row(a, 1), R.id.tv_comment_list));
    }

    @Test
    public void myConsultationsShowOnlyMine() {
        MineActivity mine = mine(login("zhangsan", "12345678", false));
        click(mine, R.id.rl_my_consult);
        MyConsultActivity a = next(mine, MyConsultActivity.class);
        waitFor(() -> count(a) == 3);
        assertEquals("楼道灯坏了", text(row(a, 0), R.id.tv_title));
        assertEquals("【已处理】", text(row(a, 0), R.id.tv_handle));
        assertEquals("回复：物业已更换灯泡。", text(row(a, 0), R.id.tv_answer));
        assertTrue(row(a, 0).findViewById(R.id.iv_expand).performClick());
        assertTrue(row(a, 0).findViewById(R.id.rl_answer).isShown());
        assertEquals("【处理中】", text(row(a, 1), R.id.tv_handle));
        assertFalse(row(a, 1).findViewById(R.id.rl_answer).isShown());
        opensPictureThree(a, 1);
        click(a, R.id.rl_private);
        waitFor(() -> count(a) == 1);
        assertEquals("老人证办理", text(row(a, 0), R.id.tv_title));
    }

    /** Pictures 1 and 3 only: the third slot opens picture 3, the second of two. */
    private static void opensPictureThree(Activity a, int i) {
        assertTrue(row(a, i).findViewById(R.id.iv_expand).performClick());
        assertEquals(View.INVISIBLE, row(a, i).findViewById(R.id.iv_pic2).getVisibility());
        assertTrue(row(a, i).findViewById(R.id.iv_pic3).performClick());
        Intent asked = shadowOf(a).peekNextStartedActivity();
        assertEquals(1, asked.getIntExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, -1));
        ImagePagerActivity pager = next(a, ImagePagerActivity.class);
        assertEquals("2/2", text(pager, R.id.indicator));
        int shown = ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem();
        assertTrue(asked.getStringArrayExtra(ImagePagerActivity.EXTRA_IMAGE_URLS)[shown].endsWith("/files/consult_3.png"));
    }

    /** A pull-up whose request fails, then one that loads page 2; then the first community's first page. */
    private static void failPageAndPick(Activity a) {
        int toasts = ShadowToast.shownToastCount();
        JsonObject q = backend.find("questions", "ID", 1);
        JsonElement type = q.get("Type");
        q.addProperty("Type", "x");    // the list requests fail
        pull(list(a), false);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        q.add("Type", type);
        pull(list(a), false);
        waitFor(() -> count(a) == 7);
        community(a, 0);
        waitFor(() -> count(a) == 3);
    }

    private static void swapTypes() {
        for (JsonObject q : backend.rows("questions")) {
            q.addProperty("Type", 3 - q.get("Type").getAsInt());
        }
    }

    /** Leaves the screens (their tabs are removed) while requests are pending; then that many replies arrive. */
    private static void leave(int replies, FragmentActivity... screens) {
        int shown = ShadowDialog.getShownDialogs().size();
        for (FragmentActivity s : screens) {
            FragmentTransaction t = s.getSupportFragmentManager().beginTransaction();
            for (String tab : new String[] {"fgConsultation", "fgSupervise"}) {
                t.remove(ReflectionHelpers.<Fragment>getField(s, tab));
            }
            t.commit();
            s.getSupportFragmentManager().executePendingTransactions();
        }
        waitFor(() -> ShadowDialog.getShownDialogs().size() >= shown + replies
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    private static <T extends Activity> T open(MainActivity main, Class<T> type) {
        click(main, R.id.iv_consult);
        return next(main, type);
    }

    /** The view of the tab on show (a hidden fragment's view is gone). */
    private static View visible(Activity a) {
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.ll_consult_list);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i).getVisibility() == View.VISIBLE) {
                return tabs.getChildAt(i);
            }
        }
        throw new AssertionError("no tab shown");
    }

    private static PullToRefreshListView list(Activity a) {
        return (PullToRefreshListView) visible(a).findViewById(R.id.listview);
    }

    private static int count(Activity a) {
        return rows(list(a).getRefreshableView()).getCount();
    }

    /** The row on screen for item i (after the list has laid itself out). */
    private static View row(Activity a, int i) {
        ShadowLooper.idleMainLooper();
        ListView lv = list(a).getRefreshableView();
        return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    private static void community(Activity a, int position) {
        assertTrue(visible(a).findViewById(R.id.rl_selector).performClick());
        pickCommunity(position);
    }

    /** A picture taken from the album: the host hands back the Uri of a file holding it. */
    private static void pick(GoConsultActivity go, int slot, byte[] picture) throws Exception {
        click(go, slot);
        assertTrue(popup().getContentView().findViewById(R.id.tv_choose).performClick());
        ShadowActivity.IntentForResult asked = shadowOf(go).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        File file = File.createTempFile("pic", ".png");
        Files.write(file.toPath(), picture);
        shadowOf(go).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
}
