/*
 * Drives the app's news screens end to end under Robolectric: each test acts through AppDriver
 * taps, typing or direct view clicks, then checks both what the screen shows and what the backend
 * answers when ApiUrl is called directly. The helpers walk the current window's view tree. lists
 * gathers ListViews depth-first, row finds a laid-out row by the prefix of one of its texts,
 * titles reads a list's title column, and tapRow turns a row into an item click. Most steps that
 * change the screen or send a request are followed by driver.settle before anything is checked.
 */
package com.zenvirix.jiankangguanli.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.huahan.hhbaseutils.model.HHShareModel;
import com.zenvirix.jiankangguanli.MainActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.ApiUrl;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.base.BaseShareActivity;
import com.zenvirix.jiankangguanli.base.comment.CommentDialogFragment;
import com.zenvirix.jiankangguanli.start.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.jzvd.JZVideoPlayer;

/** The news jobs J28-J31 through the screens the user reaches, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // a tall screen, so a page's rows show below an article
public class NewsJobsTest {
    /**
     * Rebuilt for every test in setUp; all helpers reach the current activity through it, so it
     * must be set before any of them run.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // The backend is started here, so ApiUrl calls made inside the tests reach the same data
        // the screens load.
        driver = new AppDriver().startBackend();
    }

    @After
    public void tearDown() throws Exception {
        // one comment dialog serves the whole app: close it with the screen, as leaving the screen does
        CommentDialogFragment.newInstance().dismiss();
        driver.stop();
    }

    /** J28: the 发现 tab has a tab per news class, each page listing that class; a row opens its article. */
    @Test
    public void newsByCategory() throws Exception {
        driver.open(MainActivity.class, new Intent());
        driver.tap("发现");
        // The wait lets every page load its list before the pages are counted.
        driver.settle(1000);
        // Classes come straight from the API, and page i is matched to class i by index.
        JSONArray classes = result(ApiUrl.getNewsClassList());
        // The search starts at vp_find_main, so the count holds only if every page's ListView is
        // attached under the pager at once.
        List<ListView> pages = lists(driver.current().findViewById(R.id.vp_find_main), new ArrayList<ListView>());
        assertEquals(classes.length(), pages.size());
        for (int i = 0; i < classes.length(); i++) {
            // driver.texts() wraps each shown text in double quotes, so quoting the name matches a
            // whole text, not part of a longer one.
            assertTrue(driver.texts().contains("\"" + classes.getJSONObject(i).getString("news_class_name") + "\""));
            JSONArray news = result(ApiUrl.getNewsList(classes.getJSONObject(i).getString("news_class_id"), 1));
            // titles counts only laid-out children, which is why the class asks for a tall screen.
            assertEquals(news.length(), titles(pages.get(i)).size());
            for (int j = 0; j < news.length(); j++) {
                assertEquals(news.getJSONObject(j).getString("news_title"), titles(pages.get(i)).get(j));
            }
        }
        // The fixed titles pin the order of the data the backend starts with, on top of the count
        // and order checks above.
        assertEquals("[高血压患者的日常注意事项, 睡眠不足的五个信号]", titles(pages.get(0)).toString());
        assertEquals("[办公室十分钟拉伸操, 每天一万步，真的适合所有人吗]", titles(pages.get(1)).toString());

        tapRow(row(R.id.tv_item_find_main_title, "办公室十分钟拉伸操"));
        // The two article kinds open different screens with different extra keys: news 5 gives
        // news_id to FindDetailActivity, and news 2 gives id to FindImgInfoActivity. The cast
        // fails if another screen opens.
        assertEquals("5", ((FindDetailActivity) driver.current()).getIntent().getStringExtra("news_id"));
        // Going back returns to the find page, so the next row can be found.
        driver.back();
        tapRow(row(R.id.tv_item_find_main_title, "睡眠不足的五个信号"));
        assertEquals("2", ((FindImgInfoActivity) driver.current()).getIntent().getStringExtra("id"));
    }

    /** J29: a video article plays its link; two comments, a reply, a praise, collect and share. */
    @Test
    public void videoArticleCommentsReplyPraiseCollectShare() throws Exception {
        // The id that register returns is passed to the API calls below as the viewer.
        String me = driver.register("13800000001", "secret1");
        driver.logIn("13800000001", "secret1");
        FindDetailActivity detail = driver.open(FindDetailActivity.class, new Intent().putExtra("news_id", "5"));
        JSONObject article = new JSONObject(ApiUrl.getNewsDetail("5", me, 1)).getJSONObject("result");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fl_find_detail).getVisibility());
        assertEquals(article.getString("link_url"), ((JZVideoPlayer) detail.findViewById(R.id.vps_find_detail)).getCurrentUrl());
        assertTrue(article.getString("link_url").endsWith("files/news_5_video.mp4"));

        // Two top-level comments go through the comment bar, and the third is a reply started from
        // the first comment's reply-count view.
        comment("tv_news_to_comment", "拉伸很有用");
        comment("tv_news_to_comment", "每天都做");
        comment(rowView("拉伸很有用", R.id.tv_item_find_detail_comment_num), "谢谢分享");
        // A direct click has no settle of its own, so one follows.
        rowView("每天都做", R.id.tv_item_find_detail_comment_praise).performClick();
        driver.settle(500);
        // The list is newest first, so the later comment is index 0 and the first is index 1. The
        // reply does not add a top-level row, which keeps the length at 2.
        JSONArray comments = result(ApiUrl.getNewsCommentList("5", me, 1));
        assertEquals(2, comments.length());
        assertEquals("每天都做", comments.getJSONObject(0).getString("content"));
        assertEquals("1", comments.getJSONObject(0).getString("praise_count"));
        assertEquals("1", comments.getJSONObject(1).getString("comment_count"));
        assertEquals("1", rowView("每天都做", R.id.tv_item_find_detail_comment_praise).getText().toString());
        assertEquals("1回复", rowView("拉伸很有用", R.id.tv_item_find_detail_comment_num).getText().toString());

        // Collect and share are picked by child position 1 and 2, so reordering the title bar's
        // views breaks these clicks.
        ViewGroup more = detail.getTitleBarManager().getMoreLayout();
        more.getChildAt(1).performClick();
        driver.settle(500);
        assertEquals("1", new JSONObject(ApiUrl.getNewsDetail("5", me, 1)).getJSONObject("result").getString("is_collect"));
        more.getChildAt(2).performClick();
        driver.settle(500);
        // Sharing opens a BaseShareActivity whose intent carries an HHShareModel under the key
        // model.
        HHShareModel share = (HHShareModel) ((BaseShareActivity) driver.current()).getIntent().getSerializableExtra("model");
        assertEquals(article.getString("share_url"), share.getLinkUrl());
        // Back on the detail screen, the comment rows can be found again.
        driver.back();

        tapRow(row(R.id.tv_item_find_detail_comment_content, "拉伸很有用"));
        // Index 1 holds the first comment, because of the newest-first order.
        String first = comments.getJSONObject(1).getString("comment_id");
        assertEquals(first, ((FindCommentListActivity) driver.current()).getIntent().getStringExtra("comment_id"));
        JSONObject thread = new JSONObject(ApiUrl.getCommentList(first, me, 1)).getJSONObject("result");
        assertEquals("谢谢分享", thread.getJSONArray("comment_list").getJSONObject(0).getString("content"));
        assertTrue(driver.texts().contains("谢谢分享"));
    }

    /** J30: logged out, the gallery's 写评论 asks for a login; back on the gallery two comments are stored as that user. */
    @Test
    public void galleryCommentsAfterLoggingInFromIt() throws Exception {
        String me = driver.register("13800000002", "secret2");
        FindImgInfoActivity gallery = driver.open(FindImgInfoActivity.class, new Intent().putExtra("id", "2"));
        // Viewer 0 fetches the gallery without any user.
        JSONArray pictures = new JSONObject(ApiUrl.getNewsDetail("2", "0", 1)).getJSONObject("result").getJSONArray("news_gallery_list");
        // One shown text holds the position and the title, as in 1/3 for the first of three
        // pictures, and the next text is that picture's description.
        assertTrue(driver.texts().contains("\"1/3睡眠不足的五个信号\" \"" + pictures.getJSONObject(0).getString("img_desc") + "\""));
        ((ViewPager) gallery.findViewById(R.id.svp_vp_image_news)).setCurrentItem(1);
        driver.settle(300);
        assertTrue(driver.texts().contains("\"" + pictures.getJSONObject(1).getString("img_desc") + "\""));

        // While logged out, the comment entry leads to the login screen, where the registered
        // account is entered.
        driver.tap("tv_news_to_comment");
        driver.type("et_login_phone", "13800000002");
        driver.type("et_login_password", "secret2");
        driver.tap("tv_login_login");
        driver.settle(1000);
        // After the login a follow-up prompt is declined. assertSame then checks that the original
        // gallery instance is on top again, not a new one.
        driver.tap("tv_bind_wx_no");
        assertSame(gallery, driver.current());
        comment("tv_news_to_comment", "图片很清楚");
        assertEquals("评论成功", AppDriver.toast());
        comment("tv_news_to_comment", "学到了");
        JSONArray comments = result(ApiUrl.getNewsCommentList("2", me, 1));
        assertEquals(2, comments.length());
        assertEquals("学到了", comments.getJSONObject(0).getString("content"));
        // The stored user_id equals the registered id, showing the login made from the gallery
        // took effect.
        assertEquals(me, comments.getJSONObject(1).getString("user_id"));
        assertTrue(driver.texts().contains("\"2\""));

        // Tapping the count opens the screen that lists every comment.
        driver.tap("tv_news_comment_count");
        assertTrue(driver.current() instanceof FindAllCommentListActivity);
        assertTrue(driver.texts().contains("\"学到了\"") && driver.texts().contains("\"图片很清楚\""));
    }

    /** J31: Me, then 我的收藏, lists the collected articles, a row opens its article or gallery; edit mode removes the checked ones in one request. */
    @Test
    public void myCollectionListsAndRemovesChecked() throws Exception {
        String me = driver.register("13800000003", "secret3");
        // Collected through the API before logging in, with the first argument 1 on every call.
        for (String id : new String[] {"1", "2", "3", "5"}) {
            ApiUrl.collectNews("1", id, me);
        }
        driver.logIn("13800000003", "secret3");
        driver.open(MainActivity.class, new Intent());
        driver.tap("我的");
        driver.tap("ll_user_center_user_collect");
        assertTrue(driver.current() instanceof CollectFindListActivity);
        JSONArray collected = result(ApiUrl.getCollectNewsList(me, 1));
        // The first ListView anywhere in the window is the collection list.
        List<String> shown = titles(lists(driver.current().getWindow().getDecorView(), new ArrayList<ListView>()).get(0));
        assertEquals(collected.length(), shown.size());
        for (int i = 0; i < shown.size(); i++) {
            assertEquals(collected.getJSONObject(i).getString("news_title"), shown.get(i));
        }

        // A collected gallery opens FindImgInfoActivity, and a text article opens
        // FindDetailActivity, the same as from the find tab.
        tapRow(row(R.id.tv_item_find_main_title, "睡眠不足的五个信号"));
        assertTrue(driver.current() instanceof FindImgInfoActivity);
        assertEquals("2", driver.current().getIntent().getStringExtra("id"));
        driver.back();
        tapRow(row(R.id.tv_item_find_main_title, "高血压患者的日常注意事项"));
        assertTrue(driver.current() instanceof FindDetailActivity);
        assertEquals("1", driver.current().getIntent().getStringExtra("news_id"));
        driver.back();

        // Edit mode shows a checkbox on each row, and each one is clicked directly.
        driver.tap("编辑");
        for (String title : new String[] {"高血压患者的日常注意事项", "睡眠不足的五个信号", "办公室十分钟拉伸操"}) {
            row(R.id.tv_item_find_main_title, title).findViewById(R.id.cb_item_find_main_select).performClick();
        }
        // The button is tapped by its label, so it must read 删除(3) after three checks.
        driver.tap("删除(3)");
        driver.settle(1000);
        collected = result(ApiUrl.getCollectNewsList(me, 1));
        assertEquals(1, collected.length());
        // Of news 1, 2, 3 and 5, only news 3 was left unchecked.
        assertEquals("3", collected.getJSONObject(0).getString("news_id"));
        // The screen refreshes to the one remaining title.
        assertEquals("[每天一万步，真的适合所有人吗]",
                titles(lists(driver.current().getWindow().getDecorView(), new ArrayList<ListView>()).get(0)).toString());
    }

    /** Nothing empty is sent: a blank comment, an empty content at the backend, a removal with nothing checked. */
    @Test
    public void emptyContentRefused() throws Exception {
        String me = driver.register("13800000004", "secret4");
        ApiUrl.collectNews("1", "1", me);
        driver.logIn("13800000004", "secret4");
        driver.open(FindDetailActivity.class, new Intent().putExtra("news_id", "1"));
        // Spaces alone are refused in the app with a toast. The dialog stays open, so it is closed
        // by hand.
        comment("tv_news_to_comment", "   ");
        assertEquals("请输入评论内容", AppDriver.toast());
        CommentDialogFragment.newInstance().dismiss();
        // The empty content goes straight to the API, past the app's check, and the backend gives
        // the same message the app shows.
        String refused = ApiUrl.addNewsComment("1", "", "0", "0", "0", me);
        assertNotEquals(100, ResponseParser.getResponseCode(refused));
        assertEquals("请输入评论内容", new JSONObject(refused).getString("msg"));
        // After both attempts, the list request for news 1 is checked for code 101.
        assertEquals(101, new JSONObject(ApiUrl.getNewsCommentList("1", me, 1)).getInt("code"));

        driver.open(CollectFindListActivity.class, new Intent());
        driver.tap("编辑");
        // Deleting with nothing checked gives a toast and leaves the collection at one.
        driver.tap("tv_collect_find_del");
        assertEquals("请选择要取消收藏的资讯", AppDriver.toast());
        assertEquals(1, result(ApiUrl.getCollectNewsList(me, 1)).length());
    }

    /** Only one's own news comment offers delete and is deleted; the backend refuses another's. */
    @Test
    public void deleteOnlyOwnNewsComment() throws Exception {
        String other = driver.register("13800000005", "secret5");
        String me = driver.register("13800000006", "secret6");
        // Both comments go in through the API before the screen opens, and only the second user
        // logs in.
        ApiUrl.addNewsComment("1", "别人的评论", "0", "0", "0", other);
        ApiUrl.addNewsComment("1", "我的评论", "0", "0", "0", me);
        driver.logIn("13800000006", "secret6");
        driver.open(FindAllCommentListActivity.class, new Intent().putExtra("news_id", "1"));
        // The report view doubles as delete: it is hidden on the other user's comment and shown on
        // one's own.
        assertEquals(View.GONE, rowView("别人的评论", R.id.tv_item_find_detail_comment_report).getVisibility());
        assertEquals(View.VISIBLE, rowView("我的评论", R.id.tv_item_find_detail_comment_report).getVisibility());

        rowView("我的评论", R.id.tv_item_find_detail_comment_report).performClick();
        driver.settle(300);
        // The delete asks for confirmation first.
        driver.tap("确定");
        driver.settle(1000);
        JSONArray comments = result(ApiUrl.getNewsCommentList("1", me, 1));
        assertEquals(1, comments.length());
        assertTrue(driver.texts().contains("\"别人的评论\"") && !driver.texts().contains("\"我的评论\""));
        // The remaining comment belongs to the other user, so deleting it as me is refused.
        String refused = ApiUrl.deleteNewsComment(comments.getJSONObject(0).getString("comment_id"), me);
        assertEquals("只能删除自己的评论", new JSONObject(refused).getString("msg"));
        assertEquals(1, result(ApiUrl.getNewsCommentList("1", me, 1)).length());
    }

    /**
     * The entry is a view name tapped through the driver, with no wait before typing. The longer
     * wait after sending lets the request and the refresh finish.
     */
    private void comment(String entry, String content) throws Exception {
        driver.tap(entry);
        driver.type("et_comment_content", content);
        driver.tap("tv_comment_send");
        driver.settle(1000);
    }

    /**
     * Clicks a view taken from a row, then waits for the comment dialog before typing.
     */
    private void comment(View entry, String content) throws Exception {
        entry.performClick();
        driver.settle(500);
        driver.type("et_comment_content", content);
        driver.tap("tv_comment_send");
        driver.settle(1000);
    }

    /** The shown row of the current screen whose view textId starts with text. */
    private View row(int textId, String text) {
        // Returns the first match in depth-first order. Only laid-out children are searched, so a
        // row scrolled off screen is never found.
        for (ListView list : lists(driver.current().getWindow().getDecorView(), new ArrayList<ListView>())) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView shown = list.getChildAt(i).findViewById(textId);
                if (shown != null && shown.getText().toString().startsWith(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        // The failure message includes every shown text, to help tell which screen was open.
        throw new AssertionError("no row " + text + ":" + driver.texts());
    }

    private TextView rowView(String content, int id) {
        // Finds a comment row by its content, then the view with the given id inside that row.
        return row(R.id.tv_item_find_detail_comment_content, content).findViewById(id);
    }

    /** Taps the row as a list item. */
    private void tapRow(View row) throws Exception {
        // The parent must be a ListView, which holds for rows returned by row. getPositionForView
        // maps the child to its adapter position, and performItemClick fires the list's item
        // listener as a real tap would.
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        driver.settle(1000);
    }

    /**
     * Rows without a title view are skipped. Only laid-out children are read, so a long list
     * yields just its visible titles.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_item_find_main_title);
            if (text != null) {
                titles.add(text.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Callers pass a new empty list, which fills and comes back. A ListView is added without
     * searching inside it.
     */
    private static List<ListView> lists(View view, List<ListView> found) {
        if (view instanceof ListView) {
            found.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static JSONArray result(String json) throws Exception {
        // Throws if the response has no top-level result array, such as the refused requests
        // checked above.
        return new JSONObject(json).getJSONArray("result");
    }
}
