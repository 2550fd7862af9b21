package com.zenvirix.jiankangguanli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.zenvirix.jiankangguanli.api.DiseaseListRequest;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.ui.SplashActivity;
import com.zenvirix.jiankangguanli.ui.user.login.UserLoginMainActivity;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendServer;

/** The start: splash, then the five main tabs; the chat tab asks a logged-out user to log in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getPort() + "/");
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        server.stop();
    }

    @Test
    public void splashOpensMainTabsAndChatTabAsksForLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // the splash's own timer thread starts the next screen after 3 s; its worker saves the start page
        for (int i = 0; i < 100 && (next == null || UserPrefs.getPrefString(splash, "preference_splash_drawable_local_path").isEmpty()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = next != null ? next : Shadows.shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // the start page the backend answers is saved for the next launch's splash
        String startPage = UserPrefs.getPrefString(splash, "preference_splash_drawable_local_path");
        assertEquals(ResponseParser.getJsonValue(DiseaseListRequest.getStartPage(), "result", "start_page"), startPage);
        assertTrue(startPage, startPage.endsWith("/files/start_page_720x1280.jpg"));
        assertEquals(720, ImageIO.read(new URL(startPage)).getWidth());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        List<RadioButton> tabs = new ArrayList<>();
        collectTabs(main.getWindow().getDecorView(), tabs);
        String[] titles = main.getResources().getStringArray(R.array.main_array);
        assertEquals(5, tabs.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], tabs.get(i).getText().toString());
        }
        assertTrue(tabs.get(0).isChecked());

        tabs.get(2).performClick();
        Intent login = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(UserLoginMainActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(tabs.get(0).isChecked());
        assertFalse(tabs.get(2).isChecked());
    }

    private static void collectTabs(View view, List<RadioButton> tabs) {
        if (view instanceof RadioButton) {
            tabs.add((RadioButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTabs(((ViewGroup) view).getChildAt(i), tabs);
            }
        }
    }
}
