/*
 * Drives the home screen and the news screens it opens, on the seeded backend, after logging in
 * through the base class. The tests cover the auto-advancing banner and its dot row, the activity
 * each tile starts for residents and for government staff, and the community and news lists with
 * their badges. They also cover pull paging, the detail screens, and server failures during paging
 * or after the news screen is gone. Images are told apart by the colour of their top-left pixel,
 * and backend rows changed mid-test are put back with backend.reset().
 */
package com.mc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mc.activity.CommunityActivity;
import com.mc.activity.GovermentConsultActivity;
import com.mc.activity.InterviewListActivity;
import com.mc.activity.MainActivity;
import com.mc.activity.MineActivity;
import com.mc.activity.NewsActivity;
import com.mc.activity.NewsDetailActivity;
import com.mc.activity.PartyBuildingActivity;
import com.mc.activity.ResidentConsultActivity;
import com.mc.activity.VLoveActivity;
import com.mc.fengzhong.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    // the colours of the placeholder images the seed names (stubs/data/files/home_*.png)
    static final int BANNER1 = Color.rgb(200, 40, 40), BANNER2 = Color.rgb(40, 160, 60), BANNER3 = Color.rgb(40, 80, 200),
            PARTY = Color.rgb(220, 30, 30), VLOVE = Color.rgb(240, 120, 160), NEWS = Color.rgb(90, 150, 200);

    @Test
    public void homeShowsTheBanners() {
        MainActivity main = login("zhangsan", "12345678", false);
        ViewPager vp = (ViewPager) main.findViewById(R.id.vp);
        // Key 1 rows by SortId, one image a page; Key 2 rows give the party and V-love tiles
        waitFor(() -> vp.getAdapter() != null && colour(vp.getChildAt(0)) == BANNER1 && colour(vp.getChildAt(1)) == BANNER2
                && colour(main.findViewById(R.id.iv_party)) == PARTY && colour(main.findViewById(R.id.iv_vlove)) == VLOVE);
        // There are three banner pages, yet only children 0 and 1 are awaited above: by default a
        // ViewPager on page 0 builds only its neighbour, so page 2's view exists only after the
        // first move.
        assertEquals(3, vp.getAdapter().getCount());
        assertEquals(0, vp.getCurrentItem());
        // Each dot in R.id.ll_dot is focused only when its index is the current page.
        assertTrue(dotFocused(main, 0) && !dotFocused(main, 1));

        // a page each 3 s once the last has settled
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Idling 4 s lets exactly one 3 s tick pass, so each idle moves the carousel on by one
        // page.
        assertEquals(1, vp.getCurrentItem());
        assertTrue(!dotFocused(main, 0) && dotFocused(main, 1) && !dotFocused(main, 2));
        // Page 2's view is built only now that page 1 is current, which is why its image is
        // awaited here rather than up front.
        waitFor(() -> colour(vp.getChildAt(2)) == BANNER3);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(2, vp.getCurrentItem());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // From the last page (2), the next tick wraps to page 0 rather than stopping.
        assertEquals(0, vp.getCurrentItem());
    }

    @Test
    public void tilesOpenTheirScreens() {
        MainActivity main = login("zhangsan", "12345678", false);
        // Tiles and screens are paired by index, and getNextStartedActivity consumes each started
        // intent, so every pass sees only the intent its own click started.
        int[] tiles = {R.id.iv_consult, R.id.iv_community, R.id.iv_news, R.id.iv_interview, R.id.iv_party, R.id.iv_vlove, R.id.iv_mine};
        Class<?>[] screens = {ResidentConsultActivity.class, CommunityActivity.class, NewsActivity.class,
                InterviewListActivity.class, PartyBuildingActivity.class, VLoveActivity.class, MineActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            click(main, tiles[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The same consult tile opens a different screen for a government login (last argument
        // true).
        MainActivity gov = login("wangwu", "gov12345", true);
        click(gov, R.id.iv_consult);
        assertEquals(GovermentConsultActivity.class.getName(), shadowOf(gov).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newsListsShowTheirType() {
        MainActivity main = login("zhangsan", "12345678", false);
        click(main, R.id.iv_community);
        CommunityActivity community = next(main, CommunityActivity.class);
        assertEquals(main.getString(R.string.main_community), text(community, R.id.title_bar_name));
        ListView list = ((PullToRefreshListView) community.findViewById(R.id.listview)).getRefreshableView();
        // The first page of the community list holds five rows.
        waitFor(() -> rows(list).getCount() == 5);
        View hot = rows(list).getView(0, null, list);
        assertEquals("社区春节联欢会举行", text(hot, R.id.tv_title));
        assertEquals("居民自编自演十余个节目", text(hot, R.id.tv_content));
        assertEquals("2016-02-05 10:00:00", text(hot, R.id.tv_date));
        // mark() gives the resource the badge was inflated from: row 0 carries the hot badge and a
        // picture, row 1 the new badge and no picture, and row 2 no badge.
        assertEquals(R.drawable.hot, mark(hot));
        // The picture loads after the row is built, so its colour is polled.
        waitFor(() -> colour(hot.findViewById(R.id.iv_pic)) == NEWS);
        View fresh = rows(list).getView(1, null, list);
        assertEquals(R.drawable.is_new, mark(fresh));
        assertEquals(View.GONE, fresh.findViewById(R.id.iv_pic).getVisibility());
        assertEquals(View.GONE, rows(list).getView(2, null, list).findViewById(R.id.iv_hot).getVisibility());

        click(main, R.id.iv_news);
        NewsActivity news = next(main, NewsActivity.class);
        ViewGroup tabs = (ViewGroup) news.findViewById(R.id.ll);
        // The news screen's two tab fragments sit in R.id.ll, notices first and policies second,
        // and both load their first page of five at once.
        ListView notices = listOf(tabs.getChildAt(0)), policies = listOf(tabs.getChildAt(1));
        waitFor(() -> rows(notices).getCount() == 5 && rows(policies).getCount() == 5);
        assertEquals("春节期间办公安排", ((com.mc.bean.News) rows(notices).getItem(0)).getTitle());
        assertEquals("城乡居民医保缴费标准调整", ((com.mc.bean.News) rows(policies).getItem(0)).getTitle());
        // On open, the notice tab is visible and only its label and underline are orange.
        assertTrue(shows(tabs, 0) && marked(news, R.id.tv_notice, R.id.v_notice) && !marked(news, R.id.tv_policy, R.id.v_policy));
        click(news, R.id.rl_policy);
        // Lets the posted tab switch run before visibility is read.
        ShadowLooper.idleMainLooper();
        assertTrue(shows(tabs, 1) && !marked(news, R.id.tv_notice, R.id.v_notice) && marked(news, R.id.tv_policy, R.id.v_policy));
        click(news, R.id.rl_notice);
        ShadowLooper.idleMainLooper();
        assertTrue(shows(tabs, 0));
    }

    @Test
    public void pullingPagesTheList() {
        MainActivity main = login("zhangsan", "12345678", false);
        click(main, R.id.iv_community);
        CommunityActivity community = next(main, CommunityActivity.class);
        PullToRefreshListView ptr = (PullToRefreshListView) community.findViewById(R.id.listview);
        ListView list = ptr.getRefreshableView();
        waitFor(() -> rows(list).getCount() == 5);
        pull(ptr, false);
        // Pulling up appends the second page, which holds one row: 5 + 1 = 6.
        waitFor(() -> rows(list).getCount() == 6);
        assertEquals("冬季消防演练", ((com.mc.bean.News) rows(list).getItem(5)).getTitle());
        pull(ptr, false);
        // A third page is empty, so the null_hint toast is shown and the six rows stay.
        waitFor(() -> community.getString(R.string.null_hint).equals(toast()));
        assertEquals(6, rows(list).getCount());
        pull(ptr, true);
        // Pulling down reloads page 1, replacing the six rows with the first five.
        waitFor(() -> rows(list).getCount() == 5);
        assertEquals("社区春节联欢会举行", ((com.mc.bean.News) rows(list).getItem(0)).getTitle());
    }

    @Test
    public void tappingARowShowsTheItem() {
        MainActivity main = login("zhangsan", "12345678", false);
        // Giving row ID 1 HTML content lets the detail's web view be compared string for string.
        backend.find("news", "ID", 1).addProperty("Content", "<p style=\"color:#c00\">节目满意率100%。</p>");
        click(main, R.id.iv_community);
        CommunityActivity community = next(main, CommunityActivity.class);
        ListView list = ((PullToRefreshListView) community.findViewById(R.id.listview)).getRefreshableView();
        waitFor(() -> rows(list).getCount() == 5);
        // Position 1 opens the row that the other test reads at index 0, so click positions here
        // run one ahead of row indices.
        list.performItemClick(null, 1, 0);
        NewsDetailActivity detail = next(community, NewsDetailActivity.class);
        // The detail's title bar names the list it was opened from.
        assertEquals(main.getString(R.string.main_community), text(detail, R.id.title_bar_name));
        waitFor(() -> text(detail, R.id.tv_title).equals("社区春节联欢会举行"));
        assertEquals("2016-02-05 10:00:00", text(detail, R.id.tv_date));
        assertEquals("<p style=\"color:#c00\">节目满意率100%。</p>", html(detail));
        waitFor(() -> colour(detail.findViewById(R.id.iv_pic)) == NEWS);

        click(main, R.id.iv_news);
        NewsActivity news = next(main, NewsActivity.class);
        ViewGroup tabs = (ViewGroup) news.findViewById(R.id.ll);
        ListView notices = listOf(tabs.getChildAt(0)), policies = listOf(tabs.getChildAt(1));
        waitFor(() -> rows(notices).getCount() == 5 && rows(policies).getCount() == 5);
        // Position 2 on the notice tab is a row without a picture.
        notices.performItemClick(null, 2, 0);
        NewsDetailActivity notice = next(news, NewsDetailActivity.class);
        assertEquals(main.getString(R.string.community_notice), text(notice, R.id.title_bar_name));
        waitFor(() -> text(notice, R.id.tv_title).equals("停水通知"));
        assertFalse(shown(notice, R.id.iv_pic));
        // The policy tab is chosen first, so the policy list is the one shown when its row is
        // clicked.
        click(news, R.id.rl_policy);
        policies.performItemClick(null, 1, 0);
        NewsDetailActivity policy = next(news, NewsDetailActivity.class);
        assertEquals(main.getString(R.string.latest_policy), text(policy, R.id.title_bar_name));
        waitFor(() -> text(policy, R.id.tv_title).equals("城乡居民医保缴费标准调整"));
    }

    @Test
    public void aFailedPullUpLosesNoPage() throws Exception {
        MainActivity main = login("zhangsan", "12345678", false);
        click(main, R.id.iv_community);
        // The same failure check runs on the community list and on both news tabs, each with its
        // own pull-to-refresh view.
        failedPullUpKeepsThePage((PullToRefreshListView) next(main, CommunityActivity.class).findViewById(R.id.listview));
        click(main, R.id.iv_news);
        ViewGroup tabs = (ViewGroup) next(main, NewsActivity.class).findViewById(R.id.ll);
        failedPullUpKeepsThePage((PullToRefreshListView) tabs.getChildAt(0).findViewById(R.id.listview));
        failedPullUpKeepsThePage((PullToRefreshListView) tabs.getChildAt(1).findViewById(R.id.listview));
    }

    @Test
    public void leavingTheNewsBeforeAFailedReplyKeepsTheAppUp() {
        MainActivity main = login("zhangsan", "12345678", false);
        click(main, R.id.iv_news);
        // The intent is taken so that a separate NewsActivity can be built and driven to destroy
        // while its first requests are still waiting.
        Intent intent = shadowOf(main).getNextStartedActivity();
        backend.table("news").add(new JsonObject()); // a row the server can't read: it answers 500
        synchronized (backend) { // holds the server's replies until the screen is gone
            Robolectric.buildActivity(NewsActivity.class, intent).setup().pause().stop().destroy();
        }
        // Leaving the lock lets the held 500 replies reach the destroyed screen; the test asserts
        // nothing, so it passes as long as handling them throws nothing.
        settle();
    }

    /** A page-up whose request fails (null result) leaves the next page-up on page 2. */
    private static void failedPullUpKeepsThePage(PullToRefreshListView ptr) throws Exception {
        ListView list = ptr.getRefreshableView();
        waitFor(() -> rows(list).getCount() == 5);
        // Counting toasts rather than matching text catches a new toast even if the same message
        // was shown earlier.
        int toasts = ShadowToast.shownToastCount();
        backend.table("news").add(new JsonObject()); // a row the server can't read: it answers 500
        pull(ptr, false);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // Dropping the unreadable row lets the server answer normally again.
        backend.reset();
        pull(ptr, false);
        // Reaching six rows means the retry asked for page 2; had the failed pull moved the page
        // on, the retry would have asked for page 3, which is empty.
        waitFor(() -> rows(list).getCount() == 6);
    }

    private static ListView listOf(View fragment) {
        return ((PullToRefreshListView) fragment.findViewById(R.id.listview)).getRefreshableView();
    }

    /** Only the tab's fragment is shown (the fragments' views sit in R.id.ll in the order added). */
    private static boolean shows(ViewGroup tabs, int tab) {
        // With two tabs, 1 - tab is the other one: for tab 0 it checks that child 1 is gone, and
        // for tab 1 that child 0 is gone.
        return tabs.getChildAt(tab).getVisibility() == View.VISIBLE && tabs.getChildAt(1 - tab).getVisibility() == View.GONE;
    }

    private static int colour(View v) {
        Drawable d = v == null ? null : ((ImageView) v).getDrawable();
        // Returns 0 for a null view, a drawable that isn't a bitmap, or no drawable yet, so waits
        // on colour keep polling until the image is set.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
    }

    private static int mark(View row) {
        ImageView iv = (ImageView) row.findViewById(R.id.iv_hot);
        // Gives 0 when the badge is hidden, so a row without a mark compares unequal to both hot
        // and is_new.
        return iv.getVisibility() == View.VISIBLE ? shadowOf(iv.getDrawable()).getCreatedFromResId() : 0;
    }

    private static boolean dotFocused(Activity a, int i) {
        View dot = ((ViewGroup) a.findViewById(R.id.ll_dot)).getChildAt(i);
        // Compares the dot's background resource with the focused dot drawable; any other
        // background counts as not focused.
        return shadowOf(dot.getBackground()).getCreatedFromResId() == R.drawable.dot_focus;
    }

    private static boolean marked(Activity a, int text, int line) {
        int orange = a.getResources().getColor(R.color.orange);
        // The cast expects the underline view's background to be a plain colour.
        return ((TextView) a.findViewById(text)).getCurrentTextColor() == orange
                && ((ColorDrawable) a.findViewById(line).getBackground()).getColor() == orange;
    }
}
