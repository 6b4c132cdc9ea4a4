/*
 * Tests the visit list and the add screen reached from the home tile. open() logs in, opens the
 * list and waits for its first page of ten rows, and the helpers count and fetch rows past the
 * list's header and footer views. A resident sees masked family names, no add button, and pages
 * through the twelve seeded visits. A government user fills in the add form through the community
 * picker, date dialog and level popup, and the test checks the stored row and the refreshed list.
 * The add screen's checks are tested in their order: community, members, date, then level.
 */
package com.mc;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.activity.InterviewAddActivity;
import com.mc.activity.InterviewListActivity;
import com.mc.fengzhong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VisitTest extends AppTestBase {

    @Test
    public void residentBrowsesVisitsPageByPage() {
        InterviewListActivity list = open("zhangsan", "12345678", false);
        PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.listview);
        // The add button is hidden for residents.
        assertFalse(shown(list, R.id.iv_go_interview));
        View first = row(list, 0);
        // Residents see the family name masked; the government view below shows it.
        assertEquals("走访家庭：****", text(first, R.id.tv_family));
        assertEquals("2016-01-15", text(first, R.id.tv_date));
        assertEquals("门前道路积水", text(first, R.id.tv_content));
        assertEquals("处理情况：已反映给街道", text(first, R.id.tv_deal));

        pull(ptr, false);
        // The second page brings the last two seeded visits: 10 + 2 = 12.
        waitFor(() -> rows(list) == 12);
        assertEquals("2016-01-04", text(row(list, 11), R.id.tv_date));
        pull(ptr, false);
        waitFor(() -> list.getString(R.string.null_hint).equals(toast()));
        assertEquals(12, rows(list));
        // Pulling down reloads the first ten, and the next pull up gets page 2 again, so a refresh
        // starts the paging over.
        pull(ptr, true);
        waitFor(() -> rows(list) == 10);
        pull(ptr, false);
        waitFor(() -> rows(list) == 12);
    }

    @Test
    public void governmentStaffAddsAVisit() throws Exception {
        InterviewListActivity list = open("wangwu", "gov12345", true);
        assertTrue(shown(list, R.id.iv_go_interview));
        assertEquals("走访家庭：沈家", text(row(list, 0), R.id.tv_family));
        click(list, R.id.iv_go_interview);
        InterviewAddActivity add = next(list, InterviewAddActivity.class);
        // Community id 1 is the one named 丰中社区.
        community(add, 1);
        assertEquals("丰中社区", text(add, R.id.tv_community));
        type(add, R.id.et_member, "王五、网格员");
        date(add, 2016, 1, 20);
        assertEquals("2016.1.20", text(add, R.id.tv_date));
        // Choosing the second level shows its name and check mark; the popup's view is kept so the
        // marks can be checked after the next choice.
        View levels = level(add, R.id.ll2);
        assertEquals("橙色", text(add, R.id.tv_level));
        assertEquals(View.VISIBLE, levels.findViewById(R.id.iv2).getVisibility());
        // Choosing again leaves only the first level's mark visible, and that choice is the one
        // stored: Grade 红色.
        level(add, R.id.ll1);
        assertEquals(View.VISIBLE, levels.findViewById(R.id.iv1).getVisibility());
        assertEquals(View.INVISIBLE, levels.findViewById(R.id.iv2).getVisibility());
        assertEquals(View.INVISIBLE, levels.findViewById(R.id.iv3).getVisibility());
        type(add, R.id.et_family, "钱家");
        type(add, R.id.et_info, "老人独居");
        type(add, R.id.et_deal, "已安排探望");
        // One click sets the anonymous option, which is stored as IsAnonym 1.
        click(add, R.id.ll_anonymous);
        click(add, R.id.tv_submit);
        waitFor(() -> "添加成功".equals(toast()));
        assertTrue(add.isFinishing());
        assertEquals(1, shadowOf(add).getResultCode());

        // The new visit is appended after the twelve seeded rows, at index 12.
        JsonObject v = backend.rows("visits").get(12);
        assertEquals(3, v.get("UserID").getAsInt());
        assertEquals(1, v.get("CommunityID").getAsInt());
        assertEquals("王五、网格员", v.get("VsMember").getAsString());
        // The date picked as 2016-01-20 is shown as 2016.1.20, stored as 2016/1/20 and listed as
        // 2016-1-20, with no zero padding in any of them.
        assertEquals("2016/1/20", v.get("VsDate").getAsString());
        assertEquals("红色", v.get("Grade").getAsString());
        assertEquals(1, v.get("IsAnonym").getAsInt());
        assertEquals("", v.get("Tel").getAsString());

        // Handing the add screen's result code 1 back makes the list reload: the new visit comes
        // first and the page still holds ten rows.
        shadowOf(list).receiveResult(add.getIntent(), 1, null);
        waitFor(() -> "走访家庭：钱家".equals(text(row(list, 0), R.id.tv_family)));
        assertEquals("2016-1-20", text(row(list, 0), R.id.tv_date));
        assertEquals("处理情况：已安排探望", text(row(list, 0), R.id.tv_deal));
        assertEquals(10, rows(list));
    }

    @Test
    public void addValidations() throws Exception {
        InterviewListActivity list = open("wangwu", "gov12345", true);
        click(list, R.id.iv_go_interview);
        InterviewAddActivity add = next(list, InterviewAddActivity.class);
        click(add, R.id.tv_submit);
        assertEquals(add.getString(R.string.community_select_error), toast());
        community(add, 2);
        click(add, R.id.tv_submit);
        assertEquals(add.getString(R.string.interview_member_hint), toast());
        type(add, R.id.et_member, "王五");
        click(add, R.id.tv_submit);
        assertEquals(add.getString(R.string.choose_date_hint), toast());
        date(add, 2016, 2, 1);
        click(add, R.id.tv_submit);
        assertEquals(add.getString(R.string.choose_grade_hint), toast());
        // Settling first shows that no request added a row, so the count is still twelve.
        settle();
        assertFalse(add.isFinishing());
        assertEquals(12, backend.rows("visits").size());
    }

    private InterviewListActivity open(String name, String pwd, boolean gov) {
        com.mc.activity.MainActivity main = login(name, pwd, gov);
        click(main, R.id.iv_interview);
        InterviewListActivity list = next(main, InterviewListActivity.class);
        waitFor(() -> rows(list) == 10);
        return list;
    }

    private static ListView listView(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
    }

    private static int rows(Activity a) {
        ListAdapter adapter = listView(a).getAdapter();
        // The adapter counts the pull-to-refresh list's header and footer views, so they are taken
        // off.
        return adapter.getCount() - listView(a).getHeaderViewsCount() - listView(a).getFooterViewsCount();
    }

    private static View row(Activity a, int i) {
        ListView lv = listView(a);
        // Adapter positions run past the header views, so row i is looked up at i plus their
        // count.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    private static void community(Activity add, int id) {
        click(add, R.id.rl_community);
        // The picker position is one less than the community id: id 1 is position 0.
        pickCommunity(id - 1);
    }

    private static void date(Activity add, int year, int month, int day) {
        click(add, R.id.tv_date);
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.datepicker)).updateDate(year, month - 1, day);
        // performClick returns true only when a listener handled the click, and the dialog must
        // then be closed.
        assertTrue(d.findViewById(R.id.btn_confirm).performClick());
        assertFalse(d.isShowing());
    }

    private static View level(Activity add, int row) {
        click(add, R.id.rl_level);
        // The popup's view is returned so callers can check which level's mark is visible.
        View content = popup().getContentView();
        assertTrue(content.findViewById(row).performClick());
        return content;
    }
}
