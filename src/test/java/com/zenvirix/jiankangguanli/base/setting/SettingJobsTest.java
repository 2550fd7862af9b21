/*
 * Drives the settings screen from end to end through AppDriver, against a backend started in this
 * process for each test. Each test registers and logs a user in where it needs one, seeds cache
 * files, and taps rows by id name or shown text. It then checks screens, files, toasts, the
 * intents sent to other apps and the backend's user rows. setUp starts the backend before any
 * screen opens, because the app reads its base URL from a system property that startBackend sets.
 * publishVersion writes an app_version entry into the backend's settings map, which the start
 * screen and the version row then read.
 */
package com.zenvirix.jiankangguanli.base.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltabex.lib.imsmacklib.imlib.SmackService;
import com.veltabex.lib.imsmacklib.manager.UserSession;
import com.zenvirix.jiankangguanli.MainActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.base.setting.ui.SettingMainActivity;
import com.zenvirix.jiankangguanli.config.StoragePaths;
import com.zenvirix.jiankangguanli.start.AppDriver;
import com.zenvirix.jiankangguanli.ui.WebViewHelperActivity;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/** The settings jobs J15 and J16: cache, help and about, logout, and the version update. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    /**
     * A fresh driver is built in each setUp; it holds the screens started so far and the backend
     * it started.
     */
    private AppDriver driver;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen opens, so the app's check for external storage reading passes
        // under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // startBackend sets api.base.url, which this class also reads back through
        // System.getProperty to build expected URLs.
        driver = new AppDriver().startBackend();
    }

    @After
    public void tearDown() throws Exception {
        // Runs even when a test fails, so the next test starts with its own backend and no chat
        // loops left over.
        driver.stop();
    }

    /** J15: from the Me tab: the cache (two files) is cleared, help and about load their pages, logout ends the user here. */
    @Test
    public void settingsClearCacheShowHelpAndLogOut() throws Exception {
        // A client id is in prefs before login; the last check of this test expects the backend's
        // client_id for the user to become empty after logout.
        UserPrefs.putString(app, "clientid", "getui-cid-15");
        // register returns the backend's user id; logIn below uses the same phone and password.
        String userId = driver.register("13800000151", "secret1");
        // MainActivity is opened first so the login screen stacks above it, and after logout it is
        // the screen left on top (checked near the end).
        driver.open(MainActivity.class, new Intent());
        driver.logIn("13800000151", "secret1");
        // The session's login name is the backend user id, not the phone.
        assertEquals(userId, UserSession.getInstance().getLoginName());
        // Two files of 8192 zero bytes each, 16384 bytes in all, so the shown cache size cannot
        // read 0.00KB.
        File[] cached = {new File(app.getCacheDir(), "news_1.tmp"), new File(app.getCacheDir(), "news_2.tmp")};
        for (File f : cached) {
            Files.write(f.toPath(), new byte[8192]);
        }
        // Found by its shown text; the next tap finds a row by its R.id name.
        driver.tap("我的");
        driver.tap("ll_user_center_user_system_settings");
        Activity settings = driver.current();
        assertTrue(settings instanceof SettingMainActivity);
        // texts() wraps each plain text in quotes, so this matches a TextView showing exactly 1.0;
        // the first argument prints every text if the check fails.
        assertTrue(driver.texts(), driver.texts().contains("\"1.0\""));
        assertNotEquals("0.00KB", text("tv_setting_cache_size"));

        driver.tap("ll_setting_clear_cache");
        // Clearing ends after background work, so the size label is polled through settleUntil
        // rather than read once.
        assertTrue(driver.settleUntil(() -> "0.00KB".equals(text("tv_setting_cache_size"))));
        assertFalse(cached[0].exists() || cached[1].exists());

        String base = System.getProperty("api.base.url");
        // Each row holds the view id to tap, the page number appended to page/help/, and a text
        // the served page must contain.
        String[][] pages = {{"ll_setting_help", "3", "常见问题"}, {"ll_setting_about", "1", "关于健康管理"}};
        for (String[] page : pages) {
            driver.tap(page[0]);
            Activity web = driver.current();
            assertTrue(web instanceof WebViewHelperActivity);
            // The WebView shadow only records the URL the screen asked to load; the page body is
            // fetched straight from the backend below.
            String url = shadowOf((WebView) web.findViewById(R.id.wv_helper)).getLastLoadedUrl();
            assertEquals(base + "page/help/" + page[1], url);
            assertTrue(fetch(url).contains(page[2]));
            // Going back finishes the web screen, so current() is the settings screen again for
            // the next row.
            driver.back();
        }

        driver.tap("tv_setting_logout");
        // Logout asks for confirmation in a dialog; tap looks in the topmost dialog before the
        // screen.
        driver.tap("确定");
        assertFalse(UserPrefs.isLoggedIn(app));
        assertNull(UserSession.getInstance().getLoginName());
        // getNextStoppedService returns the earliest stopService intent not yet read, which must
        // be the chat service.
        assertEquals(SmackService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertTrue(driver.current() instanceof MainActivity);
        // The backend clears client_id after the app's request completes, so this is polled too.
        assertTrue(driver.settleUntil(() -> "".equals(user(userId).get("client_id"))));
    }

    /** J16: a newer version on the backend is offered at start and 确定 downloads its APK; the settings row says when there is none. */
    @Test
    public void newerVersionIsDownloadedAndCurrentVersionIsSaid() throws Exception {
        // The returned entry is the version that was published before, kept so it can be put back
        // later and make the installed version the latest again.
        Object current = publishVersion("新增睡眠报告", "files/JianKangGuanLi.apk");
        // Deleted first, so the isFile wait below passes only on a new download.
        new File(StoragePaths.apkPath).delete();

        driver.open(MainActivity.class, new Intent());
        // The dialog text joins the question and the update_content with a newline.
        assertTrue(driver.texts(), driver.texts().contains("发现新版本，是否更新？\n新增睡眠报告"));
        driver.tap("确定");
        assertTrue(driver.settleUntil(() -> new File(StoragePaths.apkPath).isFile()));
        // The relative download path is resolved against the backend base URL; the saved file must
        // equal those bytes exactly.
        byte[] served = AppDriver.fetch(System.getProperty("api.base.url") + "files/JianKangGuanLi.apk");
        assertArrayEquals(served, Files.readAllBytes(new File(StoragePaths.apkPath).toPath()));
        // The install intent names no component, so settle records it in driver.outside instead of
        // starting it.
        assertTrue(driver.settleUntil(() -> !driver.outside.isEmpty()));
        Intent installer = driver.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(new File(StoragePaths.apkPath)), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // Restoring the previous entry leaves no newer version, so the version row must answer
        // with the up-to-date toast.
        driver.backend.settings().put("app_version", current);
        driver.open(SettingMainActivity.class, new Intent());
        driver.tap("ll_setting_version");
        assertTrue(driver.settleUntil(() -> "当前已是最新版本".equals(AppDriver.toast())));
    }

    /** Settings' rules logged out: no logout row, nothing to clear, and an update whose file is gone fails to download. */
    @Test
    public void settingsLoggedOutNothingToClearAndBrokenDownload() throws Exception {
        // Empties the cache directory so the size reads 0.00KB and clearing has nothing to remove.
        for (File f : app.getCacheDir().listFiles()) {
            f.delete();
        }
        driver.open(SettingMainActivity.class, new Intent());
        // No one logs in during this test, so the logout row is hidden.
        assertEquals(View.GONE, driver.find("tv_setting_logout").getVisibility());
        assertTrue(driver.settleUntil(() -> "0.00KB".equals(text("tv_setting_cache_size"))));
        driver.tap("ll_setting_clear_cache");
        assertEquals("没有需要清除的缓存", AppDriver.toast());

        // a link to a file the backend doesn't have
        publishVersion("修复问题", System.getProperty("api.base.url") + "files/JianKangGuanLi_2.apk");
        // The version row asks the backend again, so the entry published after the screen opened
        // is offered.
        driver.tap("ll_setting_version");
        assertTrue(driver.settleUntil(() -> driver.texts().contains("发现新版本，是否更新？\n修复问题")));
        driver.tap("确定");
        assertTrue(driver.settleUntil(() -> "下载失败，请稍后重试".equals(AppDriver.toast())));
    }

    /** The operator publishes version 2 (1.1) on the backend; returns the version it replaces. */
    private Object publishVersion(String content, String downloadUrl) {
        // LinkedHashMap keeps the keys in the order they are put; all values are strings.
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("version_num", "2");
        version.put("version_name", "1.1");
        version.put("down_load_url", downloadUrl);
        version.put("update_content", content);
        version.put("is_force", "0");
        // Map.put returns the previous value for app_version, or null when none was set.
        return driver.backend.settings().put("app_version", version);
    }

    /**
     * Throws NullPointerException when no view matches and ClassCastException when the view is not
     * a TextView.
     */
    private String text(String id) {
        return ((TextView) driver.find(id)).getText().toString();
    }

    /**
     * A linear scan of the backend's users rows.
     */
    private Map<String, Object> user(String userId) {
        for (Map<String, Object> u : driver.backend.rows("users")) {
            if (userId.equals(u.get("user_id"))) {
                return u;
            }
        }
        // With no matching row the caller's get throws NullPointerException inside its condition.
        return null;
    }

    private static String fetch(String url) throws Exception {
        // Decoded as UTF-8 so the Chinese page text can be searched with contains.
        return new String(AppDriver.fetch(url), StandardCharsets.UTF_8);
    }
}
