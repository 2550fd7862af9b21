/*
 * Checks the start-up support screens through AppDriver and its backend: the installed crash
 * handler, the push dialog, the help web pages, the image browser and video player for topics, and
 * sharing from a news page. Each test gets a fresh AppDriver whose backend starts in setUp and
 * stops in tearDown. Results are read from the screens through texts, find and current, and also
 * from the backend's stored rows and HTTP answers, so each job is checked from the tap through to
 * storage. Helpers look up a user row, list crash log files, write a blank JPEG of a given size,
 * and fetch a url as text.
 */
package com.zenvirix.jiankangguanli.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.huahan.hhbaseutils.model.HHShareModel;
import com.zenvirix.jiankangguanli.MainActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.api.TopicApi;
import com.zenvirix.jiankangguanli.base.BaseShareActivity;
import com.zenvirix.jiankangguanli.base.ImageBrowerActivity;
import com.zenvirix.jiankangguanli.base.VideoPlayActivity;
import com.zenvirix.jiankangguanli.config.StoragePaths;
import com.zenvirix.jiankangguanli.model.comunity.TopicGalleryModel;
import com.zenvirix.jiankangguanli.start.AppDriver;
import com.zenvirix.jiankangguanli.ui.find.FindDetailActivity;
import com.zenvirix.jiankangguanli.ui.topic.TopicDetailActivity;
import com.zenvirix.jiankangguanli.ui.user.DiaLogActivity;
import com.zenvirix.jiankangguanli.utils.CrashHandler;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.zenvirix.jiankangguanli.utils.getui.PushModel;

import cn.jzvd.JZVideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The start-up support jobs J3-J7: crash report, push dialog, help pages, image and video viewers, sharing. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver().startBackend();
    }

    @After
    public void tearDown() throws Exception {
        driver.stop();
    }

    /** J3: the handler the application installed logs each crash, reports it and says so; the process kill is left out. */
    @Test
    public void crashesAreLoggedAndReported() throws Exception {
        // Log files are counted first, so the later check asks for exactly two new files no matter
        // what earlier runs left.
        int logged = crashLogs().length;
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        // what uncaughtException does before it kills the process three seconds later
        Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
        handle.setAccessible(true);
        handle.invoke(handler, new IllegalStateException("计步数据为空"));
        // The second crash has a cause, and its report must also name the cause's type and
        // message.
        handle.invoke(handler, new RuntimeException("同步失败", new NullPointerException("手环未连接")));

        List<? extends Map<String, Object>> reports = driver.backend.rows("crash_reports");
        // Reports reach the backend asynchronously, so the rows are polled until both have
        // arrived.
        assertTrue(driver.settleUntil(() -> reports.size() == 2));
        // The test does not rely on the order of the two rows; both errors are joined and searched
        // together.
        String errors = reports.get(0).get("error") + "\n" + reports.get(1).get("error");
        assertTrue(errors, errors.contains("IllegalStateException: 计步数据为空"));
        assertTrue(errors, errors.contains("NullPointerException: 手环未连接"));
        // phone_makers must end with the app's version name, 1.0 here.
        assertTrue(String.valueOf(reports.get(0).get("phone_makers")).endsWith("==versionName==1.0"));
        assertEquals(logged + 2, crashLogs().length);
        // The toast is awaited in the same way as the rows rather than read immediately.
        assertTrue(driver.settleUntil(() -> "很抱歉,程序出现异常,即将退出.".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** J4: an ordinary push shows and either button closes it; the special push "-1" logs the user out here and invalidates the client id. */
    @Test
    public void pushDialogShowsMessagesAndSpecialPushLogsOut() throws Exception {
        // The client id is stored before login, so login sends it and the backend keeps it on the
        // user row.
        UserPrefs.putString(RuntimeEnvironment.getApplication(), "clientid", "getui-cid-4");
        String userId = driver.register("13800000041", "secret1");
        driver.logIn("13800000041", "secret1");
        assertEquals("getui-cid-4", user(userId).get("client_id"));

        // For a type "1" push, either button only finishes the dialog, and the user stays logged
        // in.
        Activity notice = driver.open(DiaLogActivity.class, new Intent().putExtra("model", new PushModel("健康提醒", "今天还差2000步", "1")));
        assertTrue(driver.texts(), driver.texts().contains("\"健康提醒\" \"今天还差2000步\""));
        driver.tap("tv_dialog_cancel");
        assertTrue(notice.isFinishing());
        assertTrue(UserPrefs.isLoggedIn(notice));
        notice = driver.open(DiaLogActivity.class, new Intent().putExtra("model", new PushModel("健康提醒", "今天还差2000步", "1")));
        driver.tap("tv_dialog_sure");
        assertTrue(notice.isFinishing());
        assertTrue(UserPrefs.isLoggedIn(notice));

        // For a type "-1" push, the cancel button is hidden and the user is logged out as soon as
        // the dialog shows. The backend's client_id becomes empty, which is polled because that
        // update is asynchronous.
        driver.open(DiaLogActivity.class, new Intent().putExtra("model", new PushModel("下线通知", "您的账号已在其他设备登录", "-1")));
        assertTrue(driver.texts(), driver.texts().contains("\"下线通知\" \"您的账号已在其他设备登录\""));
        assertEquals(View.GONE, driver.find("tv_dialog_cancel").getVisibility());
        assertFalse(UserPrefs.isLoggedIn(notice));
        assertTrue(driver.settleUntil(() -> "".equals(user(userId).get("client_id"))));
        driver.tap("tv_dialog_sure");
        // Confirming the logout notice leaves MainActivity on top.
        assertTrue(driver.current() instanceof MainActivity);
    }

    /** J5: a help page by helper_id loads the detail_url the backend answers; a notice's url loads as given. */
    @Test
    public void helpPagesLoadTheirPages() throws Exception {
        // Expected urls are built from api.base.url, so they follow whatever port the backend
        // took.
        String base = System.getProperty("api.base.url");
        // the register screen's agreement link
        Activity agreement = driver.open(WebViewHelperActivity.class, new Intent().putExtra("title", "用户注册协议").putExtra("helper_id", "2"));
        String url = shadowOf((WebView) agreement.findViewById(R.id.wv_helper)).getLastLoadedUrl();
        // With a helper_id, the loaded url is base + "page/help/" + id, for example
        // .../page/help/2. Fetching it checks that the backend really serves that page.
        assertEquals(base + "page/help/2", url);
        assertTrue(fetch(url).contains("一、注册用户应提供真实的手机号码。"));
        assertTrue(driver.texts(), driver.texts().contains("\"用户注册协议\""));

        // a system notice passes its url; a title of more than 10 characters is cut
        Activity notice = driver.open(WebViewHelperActivity.class,
                new Intent().putExtra("title", "健康小知识：每天步行六千步").putExtra("url", base + "page/help/5"));
        assertEquals(base + "page/help/5", shadowOf((WebView) notice.findViewById(R.id.wv_helper)).getLastLoadedUrl());
        assertTrue(fetch(base + "page/help/5").contains("成年人静息心率一般为每分钟60到100次"));
        // The title has 13 characters; the first 10, "健康小知识：每天步行", are kept and "..." is appended.
        assertTrue(driver.texts(), driver.texts().contains("\"健康小知识：每天步行...\""));
    }

    /** J6: a topic's second image opens the browser on two images; a video topic's play button opens the player. */
    @Test
    public void topicImagesAndVideoOpenTheirViewers() throws Exception {
        String userId = driver.register("13800000061", "secret1");
        driver.logIn("13800000061", "secret1");
        // One landscape and one portrait image. The second image's 480x640 size appears in its
        // uploaded file name, which is how it is recognised in the browser.
        List<TopicGalleryModel> images = Arrays.asList(image(640, 480), image(480, 640));
        String photos = ResponseParser.getJsonValue(TopicApi.addTopic("晨跑打卡", "0", userId, "1", images, ""), "result", "topic_id");
        File clip = File.createTempFile("clip", ".mp4");
        // A 2048-byte file of zeros serves as the video upload, and the same byte count must come
        // back from the server.
        Files.write(clip.toPath(), new byte[2048]);
        String video = ResponseParser.getJsonValue(TopicApi.addTopic("跑步视频", "0", userId, "2", null, clip.getPath()), "result", "topic_id");

        driver.open(TopicDetailActivity.class, new Intent().putExtra("topic_id", photos));
        ((ViewGroup) driver.find("llayout_topic_info_gallery")).getChildAt(1).performClick();
        ImageBrowerActivity browser = (ImageBrowerActivity) driver.settle(1000);
        ViewPager pager = browser.getViewPager();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The big-image url points at the backend's files path with the size suffix, and fetching
        // it must return bytes.
        assertTrue(browser.getImageList().get(1).getBigImage().matches("http://127\\.0\\.0\\.1:\\d+/files/\\w+_480x640\\.jpg"));
        assertTrue(AppDriver.fetch(browser.getImageList().get(1).getBigImage()).length > 0);
        // Going back returns to the photo topic before the video topic is opened.
        driver.back();

        driver.open(TopicDetailActivity.class, new Intent().putExtra("topic_id", video));
        driver.tap("img_topic_info_video_play");
        VideoPlayActivity player = (VideoPlayActivity) driver.current();
        String videoUrl = player.getIntent().getStringExtra("url");
        assertTrue(videoUrl, videoUrl.matches("http://127\\.0\\.0\\.1:\\d+/files/\\w+\\.mp4"));
        assertEquals(2048, AppDriver.fetch(videoUrl).length);
        // The player was given exactly the url from the intent.
        assertEquals(videoUrl, ((JZVideoPlayer) player.findViewById(R.id.jz_video_play)).getCurrentUrl());
    }

    /** J7: news detail's share, to WeChat friends and to Moments, each answered as sent. */
    @Test
    public void newsSharesToWeChatFriendsAndMoments() throws Exception {
        // The whole flow runs once per share target, each time on a newly opened news page.
        for (String target : new String[]{"tv_base_share_wx", "tv_base_share_circle"}) {
            FindDetailActivity news = driver.open(FindDetailActivity.class, new Intent().putExtra("news_id", "2"));
            // the title bar's share icon has neither id nor text
            Field icon = FindDetailActivity.class.getDeclaredField("shareView");
            icon.setAccessible(true);
            ((View) icon.get(news)).performClick();
            driver.settle(500);
            BaseShareActivity share = (BaseShareActivity) driver.current();
            HHShareModel model = (HHShareModel) share.getIntent().getSerializableExtra("model");
            assertEquals("睡眠不足的五个信号", model.getTitle());
            // The shared link must serve the article's own text.
            assertTrue(fetch(model.getLinkUrl()).contains("白天犯困、注意力不集中"));
            driver.tap(target);
            // Tapping a target finishes the share screen, shows "分享成功" and leaves the news page on
            // top.
            assertTrue(share.isFinishing());
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
            assertTrue(driver.current() instanceof FindDetailActivity);
        }
    }

    /**
     * Searches the backend's users rows linearly by user_id and returns null when none matches.
     */
    private Map<String, Object> user(String userId) {
        for (Map<String, Object> u : driver.backend.rows("users")) {
            if (userId.equals(u.get("user_id"))) {
                return u;
            }
        }
        return null;
    }

    private static File[] crashLogs() {
        // Only files named crash-*.log count. listFiles returns null for a missing or unreadable
        // directory, which becomes an empty array so the count starts at zero.
        File[] logs = new File(StoragePaths.logDir).listFiles((dir, name) -> name.startsWith("crash-") && name.endsWith(".log"));
        return logs == null ? new File[0] : logs;
    }

    private static TopicGalleryModel image(int width, int height) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        // Writes an all-black RGB image of that size as a JPEG. Only the local path is set on the
        // model, which serves as the upload input.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        TopicGalleryModel model = new TopicGalleryModel();
        model.setBig_img(file.getPath());
        return model;
    }

    private static String fetch(String url) throws Exception {
        // The bytes are decoded as UTF-8 so Chinese page text can be searched.
        return new String(AppDriver.fetch(url), StandardCharsets.UTF_8);
    }
}
