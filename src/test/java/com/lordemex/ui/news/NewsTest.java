/*
 * Robolectric tests drive the learning-centre screens against an in-process backend from
 * AppRunner, then compare what the lists and labels show with rows read from the backend's tables.
 * Each test first calls openNews with its own mobile number, which logs in, stores the account in
 * `me` and opens NewsAct through the same action intent the home feed builds. Later assertions
 * read `me` for the user's "mid", so openNews must run before them. The helpers find pager pages
 * by their FragmentPagerAdapter tag and unwrap the pull-to-refresh lists. They also shift every
 * row index past the header rows, so index 0 always means the first data row.
 */
package com.lordemex.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.AppRunner;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.mall.AutoAdapter;
import com.lordemex.ui.activity.news.NewSearch02Act;
import com.lordemex.ui.activity.news.NewSearchAct;
import com.lordemex.ui.activity.news.NewSearchMoreAct;
import com.lordemex.ui.activity.news.NewsAct;
import com.lordemex.ui.activity.news.NewsArticleListAct;
import com.lordemex.ui.activity.news.NewsListFragment;
import com.lordemex.ui.activity.news.NewsTestListAct;
import com.lordemex.ui.activity.news.NewsVideoAct;
import com.lordemex.ui.bean.entity.AutoItem;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.html.PDFReadAct;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.MainBackend;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/** J44–J48: the learning centre's tabs, module articles, video courses, materials and exams, search. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * The backend for the current test, set in setUp. Tests read its tables to compute expected
     * values, and one test edits a row before the screen opens.
     */
    private MainBackend b;
    /**
     * The logged-in account, set by openNews. Its "mid" identifies this user's rows in news_read,
     * news_comment and collect.
     */
    private JSONObject me;

    /**
     * Runs before each test, so each test gets the backend returned by AppRunner.startBackend at
     * that moment.
     */
    @Before
    public void setUp() throws Exception {
        // Every later b.table call goes through this instance.
        b = AppRunner.startBackend();
    }

    // ---- J44 ----

    @Test
    public void J44_learningTabsListTheItemsAndUnreadMarksDropAfterReading() throws Exception {
        // The controller is kept so that the activity's lifecycle can be driven again further
        // down.
        ActivityController<NewsAct> c = openNews("13900004401");
        NewsAct news = c.get();
        View materialRed = news.findViewById(R.id.material_title_right_red), examRed = news.findViewById(R.id.exam_title_right_red);
        // Both unread marks must be visible before any tab content is checked. This also shows
        // that the tab data has arrived.
        AppRunner.idleUntil(() -> materialRed.getVisibility() == View.VISIBLE && examRed.getVisibility() == View.VISIBLE, 10000);
        // rowTexts walks every adapter position, headers included, so the title may sit in any row
        // of tab 0.
        assertTrue(rowTexts(tab(news, 0)).contains("健康险新规落地，保障责任更清晰"));
        assertTrue(rowTexts(tab(news, 1)).contains("电话邀约的黄金三分钟"));

        // every material read from its tab: the material mark goes, the exam mark stays
        ListView materials = tab(news, 2);
        // Only rows tagged with an AutoItem of type "datum" are counted. Section titles and other
        // rows are skipped by the continue.
        int read = 0;
        for (int i = 0; i < materials.getAdapter().getCount(); i++) {
            View row = materials.getAdapter().getView(i, null, materials);
            if (!(row.getTag() instanceof AutoItem) || !"datum".equals(((AutoItem) row.getTag()).type)) continue;
            // Each material must still show its unread dot before it is tapped.
            assertEquals(View.VISIBLE, row.findViewById(R.id.item_system_msg_red).getVisibility());
            row.performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass checks the
            // intent from its own click.
            assertEquals(PDFReadAct.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
            read++;
        }
        // Every row of the datum table must have appeared once in the tab.
        assertEquals(b.table("datum").size(), read);
        // Read marks are keyed "<mid>:datum:<id>". The wait needs exactly three of this user's
        // marks, one for each material tapped.
        AppRunner.idleUntil(() -> b.table("news_read").keySet().stream().filter(k -> k.startsWith(me.optString("mid") + ":datum:")).count() == 3, 10000);
        // Driving the activity through stop and restart brings it back to the foreground. After
        // that, the material mark must disappear while the exam mark stays.
        c.pause().stop().restart().start().resume();
        AppRunner.idleUntil(() -> materialRed.getVisibility() == View.GONE, 10000);
        assertEquals(View.VISIBLE, examRed.getVisibility());
        // The material with id "1" was opened once in the loop, so its real_views is 1.
        assertEquals(1, b.table("datum").get("1").optInt("real_views"));
    }

    // ---- J45 ----

    @Test
    public void J45_aModuleListsItsArticlesAndOpensOne() throws Exception {
        // Tab 0 lists modules; "行业资讯" is found inside its first data row.
        NewsAct news = openNews("13900004501").get();
        View section = row(tab(news, 0), 0);
        // find returns the text view if it is clickable, and otherwise its parent.
        find(section, "行业资讯").performClick();
        // This is the activity launched from NewsAct by the tap.
        Activity list = AppRunner.next(news);
        assertTrue(list instanceof NewsArticleListAct);
        // The list's ListView is only ready once its PullToRefreshListView has been unwrapped.
        ListView l = list(list, R.id.fragment_news_lv);
        // Waiting for at least one row guards against counting before the load completes.
        AppRunner.idleUntil(() -> count(l) > 0, 10000);
        // Expected count is the number of articles whose module_id is "1", so the list must hold
        // no articles from other modules.
        long inModule = b.table("article").values().stream().filter(a -> a.optString("module_id").equals("1")).count();
        assertEquals(inModule, count(l));
        // The first article row shows its read count as "100阅读".
        assertTrue(AppRunner.texts(row(l, 0)).contains("100阅读"));
        click(l, 0);
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(H5Act.class.getName(), page.getComponent().getClassName());
        // The article page URL is the backend's baseUrl followed by "page/article/1", passed in
        // the "url" extra.
        assertEquals(b.baseUrl + "page/article/1", page.getStringExtra("url"));
    }

    // ---- J46 ----

    @Test
    public void J46_aCourseOpensWithItsCatalogueCountsAViewAndTakesAComment() throws Exception {
        // Tab 1 lists the video courses.
        NewsAct news = openNews("13900004601").get();
        ListView courses = tab(news, 1);
        View row = null;
        for (int i = 0; i < courses.getAdapter().getCount(); i++)
            if (AppRunner.texts(courses.getAdapter().getView(i, null, courses)).contains("电话邀约的黄金三分钟")) row = courses.getAdapter().getView(i, null, courses);
        row.performClick();
        // The tapped course opens NewsVideoAct.
        Activity video = AppRunner.next(news);
        assertTrue(video instanceof NewsVideoAct);
        // The course title may appear anywhere in the window.
        AppRunner.idleUntil(() -> AppRunner.texts(video.getWindow().getDecorView()).contains("电话邀约的黄金三分钟"), 10000);
        // the catalogue: the module's courses
        ListView catalogue = list(fragment((FragmentActivity) video, R.id.act_video_list_pager, 1).getView(), R.id.fragment_news_list_view);
        // Page 1 of the video screen's pager is the catalogue, and this module has two courses.
        AppRunner.idleUntil(() -> count(catalogue) == 2, 10000);
        assertTrue(AppRunner.texts(row(catalogue, 1)).contains("异议处理六步法"));

        // played: the player tells the screen, which counts the view
        JCVideoPlayer player = video.findViewById(R.id.jc_video);
        // The URL played is the one the screen received in its "video_url" extra.
        String url = video.getIntent().getStringExtra("video_url");
        // The shadow media player only prepares data sources it has media info for. This registers
        // one with a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Pressing start makes the player play, and the screen then reports the view to the
        // backend.
        player.startButton.performClick();
        // One play raises real_views of course "1" from 0 to 1.
        AppRunner.idleUntil(() -> b.table("course").get("1").optInt("real_views") == 1, 10000);
        assertEquals("播放中", player.startButton.getText().toString());

        // a comment: refused empty, then stored and listed
        TextView send = video.findViewById(R.id.act_video_comment_send_tv);
        ((EditText) video.findViewById(R.id.act_video_comment_et)).setText("  ");
        // A comment of only spaces is refused with a toast, so the text is checked after trimming.
        send.performClick();
        assertEquals("评论内容不能为空哦！", ShadowToast.getTextOfLatestToast());
        ((EditText) video.findViewById(R.id.act_video_comment_et)).setText("讲得真好");
        send.performClick();
        // Comments appear on page 0 of the pager, the introduction page.
        View intro = fragment((FragmentActivity) video, R.id.act_video_list_pager, 0).getView();
        TextView count = intro.findViewById(R.id.fragment_new_introduce_video_comment_tv);
        // The label uses full-width parentheses and shows 1 after the single accepted comment.
        AppRunner.idleUntil(() -> count.getText().toString().equals("热门评论 （1）"), 10000);
        ListView comments = list(intro, R.id.fragment_news_list_view);
        assertTrue(AppRunner.texts(row(comments, 0)).contains("讲得真好"));
        // findFirst().get() throws if no comment from this user was stored. The stored object_id
        // is the course id "1".
        JSONObject stored = b.table("news_comment").values().stream().filter(m -> m.optString("uid").equals(me.optString("mid"))).findFirst().get();
        assertEquals("1", stored.optString("object_id"));

        // a favourite
        video.findViewById(R.id.fragment_new_introduce_collect).performClick();
        // The favourite must be stored under this user with channel "课程" and aid "1".
        AppRunner.idleUntil(() -> b.table("collect").values().stream().anyMatch(f -> f.optString("uid").equals(me.optString("mid"))
                && f.optString("channel").equals("课程") && f.optString("aid").equals("1")), 10000);

        // rebuilt by the system (a rotation, say), both pages keep the course
        FragmentActivity rebuilt = Robolectric.buildActivity(NewsVideoAct.class, video.getIntent()).setup().recreate().get();
        ListView restored = list(fragment(rebuilt, R.id.act_video_list_pager, 1).getView(), R.id.fragment_news_list_view);
        TextView title = fragment(rebuilt, R.id.act_video_list_pager, 0).getView().findViewById(R.id.act_video_title_tv);
        // Both pages must reload: the catalogue with its two courses and the introduction with the
        // course title.
        AppRunner.idleUntil(() -> count(restored) == 2 && title.getText().toString().equals("电话邀约的黄金三分钟"), 10000);
    }

    // ---- J47 ----

    @Test
    public void J47_materialsOpenAsPdfAndExamsListByAnsweredState() throws Exception {
        // Tab 2 lists materials by module.
        NewsAct news = openNews("13900004701").get();
        // a module's materials, one read in the PDF viewer
        find(row(tab(news, 2), 0), "产品资料").performClick();
        Activity materials = AppRunner.next(news);
        assertTrue(materials instanceof NewsTestListAct);
        ListView l = list(materials, R.id.fragment_news_lv);
        // This module has two materials.
        AppRunner.idleUntil(() -> count(l) == 2, 10000);
        click(l, 0);
        Activity pdf = AppRunner.next(materials);
        assertTrue(pdf instanceof PDFReadAct);
        TextView page = pdf.findViewById(R.id.act_pdf_page);
        // "1/1" on the page indicator shows that the viewer has loaded a one-page PDF.
        AppRunner.idleUntil(() -> page.getText().toString().equals("1/1"), 10000);

        // exams: two untested; one answered through its page moves to the tested list
        ListView exams = tab(news, 3);
        // The exam counters are looked up inside tab 3's list view, so they sit in its header
        // rows.
        TextView done = exams.findViewById(R.id.item_news_exam_finish_num_tv), todo = exams.findViewById(R.id.item_news_exam_no_finish_num_tv);
        // Before any answer, 0 exams are done and 2 are still to do.
        AppRunner.idleUntil(() -> "0".equals(done.getText().toString()) && "2".equals(todo.getText().toString()), 10000);
        exams.findViewById(R.id.item_news_exam_no_finish_num_layout).performClick();
        Activity untested = AppRunner.next(news);
        ListView ul = list(untested, R.id.fragment_news_lv);
        AppRunner.idleUntil(() -> count(ul) == 2, 10000);
        // The first data item, past the headers, carries the exam paper's page URL.
        String paperUrl = ((AutoItem) ul.getAdapter().getItem(ul.getHeaderViewsCount())).url;
        // The three answers are posted straight to the paper page, which must report 2 of 3
        // correct.
        assertTrue(post(paperUrl, "q0=A&q1=B&q2=C").contains("答对 2 / 3 题"));

        ((NewsListFragment) fragment(news, R.id.act_new_list_pager, 3)).onPullDownToRefresh(null);
        // After the reload, one exam has moved from the to-do count to the done count.
        AppRunner.idleUntil(() -> "1".equals(done.getText().toString()) && "1".equals(todo.getText().toString()), 10000);
        exams.findViewById(R.id.item_news_exam_finish_num_layout).performClick();
        Activity tested = AppRunner.next(news);
        ListView tl = list(tested, R.id.fragment_news_lv);
        AppRunner.idleUntil(() -> count(tl) == 1, 10000);
        assertTrue(AppRunner.texts(row(tl, 0)).contains("保险基础知识测试"));
        click(tl, 0);
        // Opening the finished exam leads back to the same paper URL.
        assertEquals(paperUrl, shadowOf(tested).getNextStartedActivity().getStringExtra("url"));
    }

    // ---- J48 ----

    @Test
    public void J48_searchFindsItemsByTitle() throws Exception {
        // The search icon sits on the right of NewsAct's title bar.
        NewsAct news = openNews("13900004801").get();
        news.findViewById(R.id.title).findViewById(R.id.base_title_right_img).performClick();
        Activity search = AppRunner.next(news);
        assertTrue(search instanceof NewSearchAct);
        EditText et = search.findViewById(R.id.act_news_search_et);
        // Searching with an empty field only shows a toast.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        et.setText("没有这个词");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A word found in no title gives the not-found message inside the window.
        AppRunner.idleUntil(() -> AppRunner.texts(search.getWindow().getDecorView()).contains("找不到你所搜索的信息，请重新搜索"), 10000);

        // every group that has the word in a title: articles (five, so "more"), courses, materials, exams
        et.setText("险");
        // A one-character term that several titles contain is searched next.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView l = list(search, R.id.act_news_search_list_view);
        // Waiting for any row guards against counting before the results arrive.
        AppRunner.idleUntil(() -> count(l) > 0, 10000);
        long articles = b.table("article").values().stream().filter(a -> a.optString("title").contains("险")).count();
        // The backend holds five article titles containing the term; that count drives the next
        // two checks.
        assertEquals(5, articles);
        // One row per group item: the five articles, plus one course, two materials and one exam.
        assertEquals(articles + 1 + 2 + 1, count(l));
        View first = row(l, 0);
        // The articles group is the first row, and it shows the "more" link.
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_news_more_tv).getVisibility());
        first.findViewById(R.id.item_news_title_layout).performClick();
        Activity more = AppRunner.next(search);
        assertTrue(more instanceof NewSearchMoreAct);
        ListView ml = list(more, R.id.act_news_search_list_view);
        // The more screen lists every matching article.
        AppRunner.idleUntil(() -> count(ml) == articles, 10000);

        // one group from the shortcut panel: the exams
        search.findViewById(R.id.act_news_close_tv).performClick();
        search.findViewById(R.id.act_news_search_exam_item).performClick();
        Activity exams = AppRunner.next(search);
        assertTrue(exams instanceof NewSearch02Act);
        EditText et2 = exams.findViewById(R.id.act_news_search_et);
        et2.setText("测试");
        et2.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView el = list(exams, R.id.act_news_search_list_view);
        // Two exams contain "测试", and the second row is "销售合规测试".
        AppRunner.idleUntil(() -> count(el) == 2, 10000);
        assertTrue(AppRunner.texts(row(el, 1)).contains("销售合规测试"));
    }

    /**
     * Runs with a title that holds the search term twice.
     */
    @Test
    public void J48_searchRowShowsTheWholeTitleThatHasTheWordTwice() throws Exception {
        // Article 1's title is changed before the screen opens, so the search sees the new title.
        b.table("article").get("1").put("title", "测试A测试B");
        NewsAct news = openNews("13900004802").get();
        news.findViewById(R.id.title).findViewById(R.id.base_title_right_img).performClick();
        Activity search = AppRunner.next(news);
        // The articles shortcut opens NewSearch02Act for that single group.
        search.findViewById(R.id.act_news_search_news_item).performClick();
        Activity articles = AppRunner.next(search);
        assertTrue(articles instanceof NewSearch02Act);
        EditText et = articles.findViewById(R.id.act_news_search_et);
        et.setText("测试");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView l = list(articles, R.id.act_news_search_list_view);
        // Only the edited article contains the term.
        AppRunner.idleUntil(() -> count(l) == 1, 10000);
        // both occurrences highlighted, nothing of the title dropped
        assertEquals("测试A测试B", ((TextView) row(l, 0).findViewById(R.id.item_news_view_title)).getText().toString());
    }

    // ---- helpers ----

    /** Logs in and opens the learning centre as the home feed's 学习 icon does (action news_list). */
    private ActivityController<NewsAct> openNews(String mobile) throws Exception {
        // The account is kept in `me` for later assertions.
        me = AppRunner.loggedIn(mobile, "pass1234");
        // An action of type "news_list" is resolved by AutoAdapter.getActionIntent exactly as the
        // home feed resolves it.
        AutoItem.Action a = new AutoItem.Action();
        a.type = "news_list";
        Intent i = AutoAdapter.getActionIntent(RuntimeEnvironment.getApplication(), a);
        // Fails at once if the action no longer maps to NewsAct.
        assertEquals(NewsAct.class.getName(), i.getComponent().getClassName());
        // setup() creates, starts and resumes the activity.
        ActivityController<NewsAct> c = Robolectric.buildActivity(NewsAct.class, i).setup();
        // Waits until all four pager pages exist and each tab's list has an adapter. Tests index
        // tabs 0 to 3, which would otherwise throw.
        AppRunner.idleUntil(() -> {
            for (int t = 0; t < 4; t++) if (fragment(c.get(), R.id.act_new_list_pager, t) == null || tab(c.get(), t).getAdapter() == null) return false;
            return true;
        }, 10000);
        return c;
    }

    /** A page of a ViewPager filled by a FragmentPagerAdapter. */
    private static Fragment fragment(FragmentActivity a, int pager, int position) {
        // A FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". The
        // result is null until that page has been created.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + position);
    }

    /** The list of a learning tab. */
    private static ListView tab(NewsAct news, int position) {
        // Throws if that page has not been created yet.
        return list(fragment(news, R.id.act_new_list_pager, position).getView(), R.id.fragment_news_lv);
    }

    private static ListView list(Activity a, int id) {
        // Searches the whole window, so the id need not be in the content view.
        return list(a.getWindow().getDecorView(), id);
    }

    private static ListView list(View root, int id) {
        // The id names a PullToRefreshListView. Adapters and header counts live on the inner
        // ListView, so that view is returned.
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** The data rows of a list (without its header rows). */
    private static int count(ListView l) {
        // For example, 7 items with 1 header and 1 footer give 5 data rows.
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** A data row's view (after the headers). */
    private static View row(ListView l, int i) {
        // Builds a new row view with no view to recycle, so it shows what the adapter binds at
        // that position.
        return l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l);
    }

    /** Taps a data row; the list reports its position counting the headers. */
    private static void click(ListView l, int i) {
        int p = l.getHeaderViewsCount() + i;
        // Position and id are both the header-shifted index, and the clicked view is null. With
        // one header, data row 0 is reported as position 1.
        l.performItemClick(null, p, p);
    }

    private static List<String> rowTexts(ListView l) {
        List<String> out = new java.util.ArrayList<>();
        // Every adapter position is included, headers and footers too.
        for (int i = 0; i < l.getAdapter().getCount(); i++) out.addAll(AppRunner.texts(l.getAdapter().getView(i, null, l)));
        return out;
    }

    /** The clickable view that shows a text. */
    private static View find(View root, String text) {
        // A matching text view that is not clickable yields its parent, without checking that the
        // parent is clickable. Children are searched depth first and in order, so the first match
        // wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root.isClickable() ? root : (View) root.getParent();
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        // Null when no text view under root shows the text.
        return null;
    }

    /** Posts a form as the exam page does, returns the page. */
    private static String post(String url, String form) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            // The form is sent as UTF-8 bytes to match the declared form encoding.
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole body as a single token.
            // getInputStream throws on an error status.
            return in.useDelimiter("\\A").next();
        }
    }
}
