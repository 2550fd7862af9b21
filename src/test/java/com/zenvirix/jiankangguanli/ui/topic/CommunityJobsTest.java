/*
 * Exercises the community features through the screens a user reaches: the community tab of
 * MainActivity, topic detail, lists, search, publishing, comments, reports and user pages, all
 * against AppDriver's backend. setUp registers two users. "me" logs in and acts through the
 * screens, while "other" posts and comments through TopicApi directly. Each test seeds data over
 * the API, drives the UI, and then checks both the screen texts and the backend's answers. The
 * tall screen qualifier lays out more list rows at once, so rows can be found among laid-out
 * children. Helpers answer pickers with generated PNG files, find list rows and popup items by
 * their text, and tap the floating publish button.
 */
package com.zenvirix.jiankangguanli.ui.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.huahan.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.jiankangguanli.MainActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.api.TopicApi;
import com.zenvirix.jiankangguanli.base.BaseKeyWordsSearchActivity;
import com.zenvirix.jiankangguanli.base.comment.CommentDialogFragment;
import com.zenvirix.jiankangguanli.db.DatabaseManager;
import com.zenvirix.jiankangguanli.fragment.community.CommunityHomeFragment;
import com.zenvirix.jiankangguanli.start.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** The community jobs J32–J41 through the screens the user reaches, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CommunityJobsTest {
    private static final String PHONE = "13800000151", OTHER_PHONE = "13800000152";
    /**
     * This is the nickname the screens are expected to show for OTHER_PHONE after registration.
     */
    private static final String OTHER_NICK = "用户0152";
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDriver driver;
    private String me, other;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver().startBackend();
        me = driver.register(PHONE, "secret1");
        other = driver.register(OTHER_PHONE, "secret2");
    }

    @After
    public void tearDown() throws Exception {
        // the app keeps one comment box; screens are not destroyed between tests here
        CommentDialogFragment.newInstance().dismiss();
        ShadowLooper.idleMainLooper();
        driver.stop();
    }

    /** Logs in and opens the community tab of the main screen, as the app starts it. */
    private void community() throws Exception {
        driver.logIn(PHONE, "secret1");
        driver.open(MainActivity.class, new Intent(app, MainActivity.class));
        // The tab is tapped by its label text.
        driver.tap("社区");
    }

    /** A topic published through the app's API by that user; its id. */
    private String post(String userId, String content) {
        // Topic type "1" with no images and an empty video path. The new id is read from
        // result.topic_id.
        return ResponseParser.getJsonValue(TopicApi.addTopic(content, "0", userId, "1", null, ""), "result", "topic_id");
    }

    private String comment(String userId, String content, String topicId) {
        TopicApi.addComment("0", userId, content, "0", topicId, null);
        // The newest comment comes first in the detail list, so index 0 is the comment just added.
        return comments(topicId, me).optJSONObject(0).optString("comment_id");
    }

    private JSONObject topicInfo(String topicId, String viewer) throws Exception {
        // Always reads page 1 as the given viewer, so flags such as is_praise, is_collect and
        // is_focus belong to that viewer.
        return new JSONObject(TopicApi.getTopicDetail(topicId, viewer, 1)).getJSONObject("result").getJSONObject("topic_info");
    }

    private JSONArray comments(String topicId, String viewer) {
        try {
            return new JSONObject(TopicApi.getTopicDetail(topicId, viewer, 1)).getJSONObject("result").getJSONArray("topic_comment_list");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String contents(String json) throws Exception {
        StringBuilder out = new StringBuilder();
        Object result = new JSONObject(json).opt("result");
        // Some answers put the list directly under result and others under result.topic_list; both
        // shapes are accepted. Two topics a and b give "a|b|", and no topics give "".
        JSONArray list = result instanceof JSONArray ? (JSONArray) result : ((JSONObject) result).getJSONArray("topic_list");
        for (int i = 0; i < list.length(); i++) {
            out.append(list.getJSONObject(i).optString("topic_content")).append('|');
        }
        return out.toString();
    }

    private String text(int id, Object... args) {
        // Formats a string resource with arguments the way the screens do, so expected texts
        // follow the app's resources.
        return app.getString(id, args);
    }

    private static File picture(int i) throws Exception {
        File file = File.createTempFile("photo" + i, ".png");
        // Each picture's width is 60 + i pixels at 40 pixels high, so every generated file
        // differs.
        ImageIO.write(new BufferedImage(60 + i, 40, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Answers the picker the screen has just started with these picture files, as the picker's result does. */
    private void answerPick(Intent result) throws Exception {
        // Takes the picker intent the screen just started and answers it with RESULT_OK, as the
        // system would after a pick. settle then lets the screen load the files.
        Intent pick = shadowOf(app).getNextStartedActivity();
        shadowOf(driver.current()).receiveResult(pick, Activity.RESULT_OK, result);
        driver.settle(1000);
    }

    /** In the photo window of the publish screen: the album, answered with that many pictures. */
    private void pickFromAlbum(int count) throws Exception {
        driver.find(text(R.string.hh_select_from_album)).performClick();
        // The first picture seeds the ClipData and the rest are added as items. A count of 2 gives
        // pictures 0 and 1.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(picture(0)));
        for (int i = 1; i < count; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(picture(i))));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        answerPick(result);
    }

    /** In the comment box: one picture from the gallery. */
    private void pickCommentImage(int i) throws Exception {
        driver.find("tv_comment_image").performClick();
        // The comment box's picker is answered with a single uri in the intent's data instead of
        // ClipData.
        answerPick(new Intent().setData(Uri.fromFile(picture(i))));
    }

    private ListView list(String idName) {
        return (ListView) driver.find(idName);
    }

    /** The row of the list that shows that text. */
    private static View row(ListView list, String text) {
        // Only children currently laid out are searched, so a row scrolled out of view is not
        // found and the test fails with "no row".
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> hits = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(hits, text, View.FIND_VIEWS_WITH_TEXT);
            if (!hits.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private void clickRow(ListView list, String text) throws Exception {
        View row = row(list, text);
        // performItemClick needs the adapter position and id, which count header rows, so both are
        // taken from the list rather than from the child index.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        driver.settle(500);
    }

    private void tapInRow(ListView list, String text, int id) throws Exception {
        // Taps a view inside the row, such as its report/delete, reply-count or like view.
        row(list, text).findViewById(id).performClick();
        driver.settle(500);
    }

    /** The items of the open popup menu (delete / report / reply ...) that show that text. */
    private static List<View> inPopup(String text) {
        ArrayList<View> hits = new ArrayList<>();
        // Reads the latest popup window the app showed. An empty result means the menu has no such
        // item.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewsWithText(hits, text, View.FIND_VIEWS_WITH_TEXT);
        return hits;
    }

    private void tapInPopup(String text) throws Exception {
        inPopup(text).get(0).performClick();
        driver.settle(500);
    }

    /** The floating publish button a screen (or the community tab) adds over its content. */
    private void tapPublishButton(FrameLayout box) throws Exception {
        // The publish button is taken as the container's last child, added on top of the content.
        box.getChildAt(box.getChildCount() - 1).performClick();
        driver.settle(500);
    }

    private FrameLayout communityTab() {
        // Looks for CommunityHomeFragment among the activity's fragments; its base container holds
        // the publish button.
        for (Fragment tab : ((FragmentActivity) driver.current()).getSupportFragmentManager().getFragments()) {
            if (tab instanceof CommunityHomeFragment) {
                return ((CommunityHomeFragment) tab).getBaseContainerLayout();
            }
        }
        throw new AssertionError("no community tab");
    }

    @Test
    public void j32CommunityHomeShowsLabelsClassesAndTopTopicsAndOpensOne() throws Exception {
        String first = post(other, "第一篇话题内容");
        post(other, "第二篇话题内容");
        community();
        String texts = driver.texts();
        JSONObject home = new JSONObject(TopicApi.getCommunityHome("1")).getJSONObject("result");
        // The home answer must list both seeded topics as top topics.
        assertEquals(2, home.getJSONArray("top_topic_list").length());
        for (String shown : Arrays.asList("第一篇话题内容", "第二篇话题内容", "跑步", "每日打卡", "慢病管理", "科学运动")) {
            assertTrue(shown + " in" + texts, texts.contains(shown));
        }
        driver.tap("第一篇话题内容");
        assertTrue(driver.current() instanceof TopicDetailActivity);
        assertEquals(first, driver.current().getIntent().getStringExtra("topic_id"));
        JSONObject opened = new JSONObject(TopicApi.getUserTopicList("1", "第一篇", "0", me)).getJSONArray("result").getJSONObject(0);
        // Opening the detail once must count exactly one visit.
        assertEquals("1", opened.getString("visit_count"));
        assertTrue(driver.texts().contains(OTHER_NICK));
    }

    @Test
    public void j33LatestListShowsTopicsAndDeletesOnesOwn() throws Exception {
        post(me, "自己的话题");
        post(other, "别人的话题");
        community();
        driver.tap("tv_community_most_new");
        ListView list = ((UserTopicListActivity) driver.current()).getRefreshListView();
        assertTrue(driver.texts().contains("自己的话题") && driver.texts().contains("别人的话题"));
        // The report/delete view on one's own row offers delete, and a confirm dialog follows.
        tapInRow(list, "自己的话题", R.id.tv_topic_del_report);
        tapInPopup(text(R.string.del));
        driver.tap("确定");
        driver.settle(1000);
        String left = contents(TopicApi.getUserTopicList("1", "", "0", me));
        // The deleted topic is gone from both the backend list and the screen, and the other
        // user's topic is now first.
        assertTrue(left, left.startsWith("别人的话题|") && !left.contains("自己的话题"));
        assertFalse(driver.texts().contains("自己的话题"));
        assertTrue(driver.texts().contains("别人的话题"));
    }

    @Test
    public void j34SearchFindsByKeywordAndKeepsTheKeywordInTheHistory() throws Exception {
        post(other, "晨跑打卡第一天");
        post(other, "午睡心得");
        community();
        driver.tap("tv_mp_search");
        driver.type("et_key_word", "晨跑");
        driver.tap("tv_key_search");
        assertTrue(driver.current() instanceof UserTopicListActivity);
        assertEquals("晨跑打卡第一天|", contents(TopicApi.getUserTopicList("1", "晨跑", "0", me)));
        assertTrue(driver.texts().contains("晨跑打卡第一天"));
        assertFalse(driver.texts().contains("午睡心得"));
        // Two backs return to the community tab, and reopening search must show "晨跑" from history.
        driver.back();
        driver.back();
        driver.tap("tv_mp_search");
        assertTrue(driver.current() instanceof BaseKeyWordsSearchActivity);
        // Keywords from this search are stored under history type "2".
        assertEquals(Arrays.asList("晨跑"), DatabaseManager.getInstance(app).loadSearchHistory("2"));
        assertTrue(driver.texts(), driver.texts().contains("\"晨跑\""));
    }

    @Test
    public void j35PublishesTextWithPhotosAndAPickedLabel() throws Exception {
        community();
        tapPublishButton(communityTab());
        driver.type("et_topic_add_content", "今天上午跑了五公里");
        EditText content = (EditText) driver.find("et_topic_add_content");
        // Selecting characters 2 to 4 picks out "上午"; deleting them turns "今天上午跑了五公里" into
        // "今天跑了五公里" with the cursor at 2.
        content.setSelection(2, 4);
        content.getText().delete(2, 4);                                       // the selected "上午" deleted
        assertEquals(2, content.getSelectionStart());
        driver.tap("img_label_search");
        driver.tap("跑步");
        // The picked label is appended at the end rather than inserted at the cursor, which gives
        // "今天跑了五公里跑步".
        assertEquals("今天跑了五公里跑步", ((EditText) driver.find("et_topic_add_content")).getText().toString());
        driver.tap("iv_topic_add_upload");
        pickFromAlbum(2);
        // Two pictures give 3 grid items. In the nine-photo test, nine pictures give exactly 9.
        assertEquals(3, ((GridView) driver.find("gv_topic_add_photo")).getAdapter().getCount());
        driver.tap("hh_tv_top_more");
        driver.settle(1000);
        assertEquals("发布成功", AppDriver.toast());
        assertTrue(driver.current() instanceof MainActivity);
        assertTrue(driver.texts(), driver.texts().contains("今天跑了五公里跑步"));
        // The new topic must appear first under hot label "3" and carry both pictures.
        JSONObject label = new JSONObject(TopicApi.getHotLabelTopicList(me, 1, "3")).getJSONObject("result");
        JSONObject topic = label.getJSONArray("topic_list").getJSONObject(0);
        assertEquals("今天跑了五公里跑步", topic.getString("topic_content"));
        assertEquals(2, topic.getJSONArray("gallery_list").length());
    }

    @Test
    public void j36HotLabelPageListsItsTopicsAndJoiningAddsOne() throws Exception {
        // The first topic carries the label between # marks. The second has none and must not show
        // on the label page.
        post(other, "#每日打卡# 早起喝一杯温水");
        post(other, "与标签无关的话题");
        driver.logIn(PHONE, "secret1");
        driver.open(HotLabelDetailActivity.class, new Intent(app, HotLabelDetailActivity.class)
                .putExtra("topic_label_id", "1").putExtra("label_name", "每日打卡"));
        assertTrue(driver.texts().contains("记录每天的运动和睡眠") && driver.texts().contains("早起喝一杯温水"));
        tapPublishButton(((HHBaseActivity) driver.current()).getBaseContainerLayout());
        EditText content = (EditText) driver.find("et_topic_add_content");
        // Publishing from the label page prefills the label name.
        assertEquals("每日打卡", content.getText().toString());
        content.append("：今天走了一万步");
        driver.tap("hh_tv_top_more");
        driver.settle(1000);
        assertTrue(driver.current() instanceof HotLabelDetailActivity);
        assertEquals("每日打卡：今天走了一万步|#每日打卡# 早起喝一杯温水|",
                contents(TopicApi.getHotLabelTopicList(me, 1, "1")));
        assertTrue(driver.texts(), driver.texts().contains("每日打卡：今天走了一万步"));
        assertFalse(driver.texts().contains("与标签无关的话题"));
        // 31 topics: a full first page of 30 shows the footer, and scrolling to its end loads the last one
        for (int i = 0; i < 29; i++) {
            post(other, "#每日打卡# 第" + i + "天");
        }
        // Reopening the page loads the first 30 of the 31 label topics. The page is full, so a
        // footer is shown.
        HotLabelDetailActivity page = driver.open(HotLabelDetailActivity.class, new Intent(app, HotLabelDetailActivity.class)
                .putExtra("topic_label_id", "1").putExtra("label_name", "每日打卡"));
        ListView list = (ListView) driver.find("lv_article_main_list");
        assertEquals(1, list.getFooterViewsCount());
        // Reports a scroll whose visible range reaches the end (30 rows plus headers plus the
        // footer), followed by an idle state, which triggers loading the next page.
        page.onScroll(list, 0, 30 + list.getHeaderViewsCount() + 1, list.getCount());
        page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        driver.settle(500);
        assertEquals(31, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        // After page 2 the wrapped adapter holds all 31 topics, and the footer is removed.
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void j37ArticleClassPageListsItsArticlesAndOpensOne() throws Exception {
        driver.logIn(PHONE, "secret1");
        driver.open(RecommendArticleDetailActivity.class,
                new Intent(app, RecommendArticleDetailActivity.class).putExtra("topic_class_id", "1"));
        JSONObject answer = new JSONObject(TopicApi.getRecommendArticleDetail(me, 1, "1")).getJSONObject("result");
        // Article class "1" must answer with two articles, and the page shows the class name and
        // description.
        assertEquals(2, answer.getJSONArray("topic_list").length());
        String texts = driver.texts();
        assertTrue(texts, texts.contains("慢病管理") && texts.contains("医生为您讲解慢性病的日常管理"));
        assertTrue(texts, texts.contains("高血压患者如何在家正确测量血压") && texts.contains("改善睡眠的小方法"));
        // The article row is tapped by its full text.
        driver.tap("改善睡眠的小方法：睡前一小时不看手机，保持卧室安静黑暗，晚饭不宜过饱。");
        assertTrue(driver.current() instanceof TopicDetailActivity);
        assertEquals("2", driver.current().getIntent().getStringExtra("topic_id"));
    }

    @Test
    public void j38TopicDetailLikesCollectsFollowsCommentsWithAPictureRepliesAndShares() throws Exception {
        String topic = post(other, "散步三十分钟");
        // The other user's comment gives a row for the reply and the like.
        comment(other, "楼主先说两句", topic);
        driver.logIn(PHONE, "secret1");
        driver.open(TopicDetailActivity.class, new Intent(app, TopicDetailActivity.class).putExtra("topic_id", topic));
        driver.tap("tv_topic_info_give_like_num");
        driver.tap("tv_topic_info_collect_num");
        driver.tap("tv_topic_info_follow");
        driver.tap("tv_news_to_comment");
        // The picture is added before the text is typed and sent.
        pickCommentImage(0);
        driver.type("et_comment_content", "附图一张");
        driver.tap("tv_comment_send");
        // The reply-count view in a row opens the comment box as a reply to that comment.
        tapInRow(list("lv_topic_comment_info"), "楼主先说两句", R.id.tv_item_find_topic_comment_num);
        driver.type("et_comment_content", "说得对");
        driver.tap("tv_comment_send");
        tapInRow(list("lv_topic_comment_info"), "楼主先说两句", R.id.tv_item_topic_detail_comment_praise);   // the second row's like
        JSONObject info = topicInfo(topic, me);
        // All three flags must be "1" for me as the viewer.
        assertEquals(Arrays.asList("1", "1", "1"), Arrays.asList(info.getString("is_praise"), info.getString("is_collect"), info.getString("is_focus")));
        JSONArray comments = comments(topic, me);
        assertEquals(2, comments.length());
        // Newest first: my picture comment is at index 0, and the other user's comment, holding
        // the reply, is at 1.
        assertEquals("附图一张", comments.getJSONObject(0).getString("content"));
        assertEquals(1, comments.getJSONObject(0).getJSONArray("comment_gallery_list").length());
        assertEquals("说得对", comments.getJSONObject(1).getJSONArray("comment_reply_list").getJSONObject(0).getString("content"));
        assertEquals("1", comments.getJSONObject(1).getString("is_praise"));
        String texts = driver.texts();
        for (String shown : Arrays.asList(text(R.string.give_like, "1"), text(R.string.collection_count, "1"), text(R.string.have_follow), "附图一张", "说得对")) {
            assertTrue(shown + " in" + texts, texts.contains(shown));
        }
        // The top-right more button opens the share panel.
        driver.tap("hh_ll_top_more");
        assertTrue(driver.texts().contains(text(R.string.hh_share_to)));
    }

    @Test
    public void j39UserPageFollowsAndTheOwnPageListsFollows() throws Exception {
        post(other, "其一：多喝水");
        post(other, "其二：早睡觉");
        driver.logIn(PHONE, "secret1");
        driver.open(TopicUserMainActivity.class, new Intent(app, TopicUserMainActivity.class)
                .putExtra("home_user_id", other).putExtra("user_id", me));
        assertTrue(driver.texts().contains("其一：多喝水") && driver.texts().contains("其二：早睡觉"));
        driver.tap("tv_topic_main_info_follow");
        assertTrue(driver.texts().contains(text(R.string.have_follow)));
        JSONObject fan = new JSONObject(TopicApi.getUserFansFollowList("1", other, 1)).getJSONArray("result").getJSONObject(0);
        // Page 1 of the other user's fans list must have me as puser_id.
        assertEquals(me, fan.getString("puser_id"));
        driver.open(TopicUserMainActivity.class, new Intent(app, TopicUserMainActivity.class)
                .putExtra("home_user_id", me).putExtra("user_id", me));
        // On one's own page, the follow entry opens the follow list, which shows the other user as
        // followed.
        driver.tap("llayout_person_main_follow");
        assertTrue(driver.current() instanceof UserFansFollowListActivty);
        String texts = driver.texts();
        assertTrue(texts, texts.contains(OTHER_NICK) && texts.contains(text(R.string.have_follow)));
    }

    @Test
    public void j40MyCommentsShowWhatOthersDidAndAReplyGoesIntoTheirThread() throws Exception {
        String first = post(me, "我的第一篇");
        String second = post(me, "我的第二篇");
        String theirs = comment(other, "写得好", first);
        // The other user likes my second topic, which must show as their nickname followed by
        // give_like_you.
        TopicApi.praiseOrCollect("0", second, other, "0");
        community();
        driver.tap("tv_community_comment");
        String texts = driver.texts();
        for (String shown : Arrays.asList("写得好", OTHER_NICK + text(R.string.give_like_you), "我的第一篇", "我的第二篇")) {
            assertTrue(shown + " in" + texts, texts.contains(shown));
        }
        clickRow(((UserCommentListActivity) driver.current()).getRefreshListView(), "写得好");
        // Tapping the comment row opens a popup, and reply is chosen from it.
        tapInPopup(text(R.string.reply));
        driver.type("et_comment_content", "谢谢支持");
        driver.tap("tv_comment_send");
        JSONArray comments = comments(first, me);
        assertEquals(1, comments.length());
        // The reply goes under the existing comment rather than becoming a new top-level comment:
        // still one comment with the same id, and a reply from me to the other user.
        assertEquals(theirs, comments.getJSONObject(0).getString("comment_id"));
        JSONObject reply = comments.getJSONObject(0).getJSONArray("comment_reply_list").getJSONObject(0);
        assertEquals(Arrays.asList(me, other, "谢谢支持"),
                Arrays.asList(reply.getString("user_id"), reply.getString("puser_id"), reply.getString("content")));
    }

    @Test
    public void j41ReportsATopicAndAComment() throws Exception {
        String topic = post(other, "可疑的话题");
        comment(other, "可疑的评论", topic);
        driver.logIn(PHONE, "secret1");
        driver.open(TopicDetailActivity.class, new Intent(app, TopicDetailActivity.class).putExtra("topic_id", topic));
        driver.tap("tv_topic_info_report");
        tapInPopup(text(R.string.report));
        driver.type("et_userinfo_topiclist_report_reason", "广告");
        driver.tap("tv_user_topiclist_report_sure");
        assertEquals("举报成功，我们会尽快处理", AppDriver.toast());
        assertTrue(driver.current() instanceof TopicDetailActivity);
        tapInRow(list("lv_topic_comment_info"), "可疑的评论", R.id.tv_item_topic_info_comment_report);
        tapInPopup(text(R.string.report));
        // A comment report opens the report screen with type "1"; the topic report in the
        // empty-input test uses type "0".
        assertEquals("1", driver.current().getIntent().getStringExtra("type"));
        driver.type("et_userinfo_topiclist_report_reason", "辱骂");
        driver.tap("tv_user_topiclist_report_sure");
        assertEquals("举报成功，我们会尽快处理", AppDriver.toast());
        assertTrue(driver.current() instanceof TopicDetailActivity);
    }

    @Test
    public void emptyTopicCommentAndReportAreRefused() throws Exception {
        String topic = post(other, "有内容的话题");
        driver.logIn(PHONE, "secret1");
        // With must_unload_img true, text alone is refused with please_upload_image.
        driver.open(TopicAddActivity.class, new Intent(app, TopicAddActivity.class).putExtra("must_unload_img", true));
        driver.tap("hh_tv_top_more");
        // Empty content is checked before anything else.
        assertEquals(text(R.string.input_topic_add_content), AppDriver.toast());
        driver.type("et_topic_add_content", "只有文字");
        driver.tap("hh_tv_top_more");
        assertEquals(text(R.string.please_upload_image), AppDriver.toast());
        driver.open(TopicDetailActivity.class, new Intent(app, TopicDetailActivity.class).putExtra("topic_id", topic));
        driver.tap("tv_news_to_comment");
        // Content made only of spaces counts as empty.
        driver.type("et_comment_content", "   ");
        driver.tap("tv_comment_send");
        assertEquals(text(R.string.comment_input_content), AppDriver.toast());
        driver.open(UserTopicListReportActivity.class, new Intent(app, UserTopicListReportActivity.class)
                .putExtra("type", "0").putExtra("key_id", topic));
        driver.type("et_userinfo_topiclist_report_reason", "  ");
        driver.tap("tv_user_topiclist_report_sure");
        assertEquals(text(R.string.input_report_content), AppDriver.toast());
        // Nothing was created: my main info lists no topics, and the topic has no comments.
        assertEquals("", contents(TopicApi.getUserMainInfo(me, me, 1)));
        assertEquals(0, comments(topic, me).length());
    }

    @Test
    public void onlyOnesOwnTopicsAndCommentsAreDeleted() throws Exception {
        String topic = post(other, "别人的帖子");
        String mine = comment(me, "我的评论", topic);
        comment(other, "别人的评论", topic);
        // A reply on my comment whose author is not me; deleting it later must be refused.
        TopicApi.addComment(me, other, "回复你的评论", mine, topic, null);
        driver.logIn(PHONE, "secret1");
        driver.open(UserCommentListActivity.class, new Intent(app, UserCommentListActivity.class));
        clickRow(((UserCommentListActivity) driver.current()).getRefreshListView(), "回复你的评论");
        tapInPopup(text(R.string.del));
        driver.tap("确定");
        driver.settle(1000);
        // The refusal shows a toast and the row stays on screen.
        assertEquals("只能删除自己的评论", AppDriver.toast());
        assertTrue(driver.texts().contains("回复你的评论"));
        driver.open(TopicDetailActivity.class, new Intent(app, TopicDetailActivity.class).putExtra("topic_id", topic));
        driver.tap("tv_topic_info_report");
        // On someone else's topic the menu offers report but not delete, and the same holds for
        // someone else's comment.
        assertTrue(!inPopup(text(R.string.report)).isEmpty() && inPopup(text(R.string.del)).isEmpty());
        tapInRow(list("lv_topic_comment_info"), "别人的评论", R.id.tv_item_topic_info_comment_report);
        assertTrue(!inPopup(text(R.string.report)).isEmpty() && inPopup(text(R.string.del)).isEmpty());
        tapInRow(list("lv_topic_comment_info"), "我的评论", R.id.tv_item_topic_info_comment_report);
        tapInPopup(text(R.string.del));
        driver.tap("确定");
        driver.settle(1000);
        JSONArray left = comments(topic, me);
        // Only my comment is removed; the other user's comment remains.
        assertEquals(1, left.length());
        assertEquals("别人的评论", left.getJSONObject(0).getString("content"));
        assertFalse(driver.texts().contains("我的评论"));
    }

    @Test
    public void labelHistoryKeepsTheNewestFiveOfItsType() throws Exception {
        driver.logIn(PHONE, "secret1");
        // A type "2" keyword is seeded so the test can show that trimming label history leaves it
        // alone.
        DatabaseManager.getInstance(app).saveSearchHistory("晨跑", "2");
        for (int i = 1; i <= 6; i++) {
            driver.open(LabelKeyWordsSearchActivity.class, new Intent(app, LabelKeyWordsSearchActivity.class).putExtra("type", "1"));
            driver.type("et_key_word", "自定" + i);
            // Each confirm stores "#自定i#" under history type "1".
            driver.tap("tv_label_searach_resu");
        }
        driver.open(LabelKeyWordsSearchActivity.class, new Intent(app, LabelKeyWordsSearchActivity.class).putExtra("type", "1"));
        List<String> labels = DatabaseManager.getInstance(app).loadSearchHistory("1");
        // Six labels are saved and the newest five kept, oldest first; "#自定1#" is dropped.
        assertEquals(Arrays.asList("#自定2#", "#自定3#", "#自定4#", "#自定5#", "#自定6#"), labels);
        String texts = driver.texts();
        assertTrue(texts, texts.contains("#自定6#") && texts.contains("#自定2#") && !texts.contains("#自定1#"));
        assertEquals(Arrays.asList("晨跑"), DatabaseManager.getInstance(app).loadSearchHistory("2"));
    }

    @Test
    public void aTopicAndACommentTakeAtMostNinePhotos() throws Exception {
        driver.logIn(PHONE, "secret1");
        driver.open(TopicAddActivity.class, new Intent(app, TopicAddActivity.class).putExtra("must_unload_img", true));
        driver.type("et_topic_add_content", "九张图");
        driver.tap("iv_topic_add_upload");
        pickFromAlbum(10);
        // Ten pictures are picked, and the grid keeps nine.
        assertEquals(9, ((GridView) driver.find("gv_topic_add_photo")).getAdapter().getCount());
        driver.tap("hh_tv_top_more");
        driver.settle(1000);
        String topic = new JSONObject(TopicApi.getUserTopicList("1", "", "0", me)).getJSONArray("result").getJSONObject(0).getString("topic_id");
        // All nine pictures are uploaded with the topic.
        assertEquals(9, topicInfo(topic, me).getJSONArray("topic_gallery_list").length());
        driver.open(TopicDetailActivity.class, new Intent(app, TopicDetailActivity.class).putExtra("topic_id", topic));
        driver.tap("tv_news_to_comment");
        for (int i = 0; i < 9; i++) {
            pickCommentImage(i);
        }
        driver.find("tv_comment_image").performClick();
        // A tenth tap is refused with the comment_image_max toast, and no picker is started.
        assertEquals(text(R.string.comment_image_max), AppDriver.toast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
