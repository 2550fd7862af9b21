package com.zenvirix.jiankangguanli.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvirix.jiankangguanli.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import band.WristBand;

/**
 * The start: launches the app from its launcher, SplashActivity, under Robolectric (its host
 * here) and follows the app's own navigation. For each screen shown it prints the screen's class,
 * title and visible texts, and saves a PNG of it in the folder of -Dscreens.dir (default
 * target/screens). Steps, separated by ';', walk on from there (-Dsteps):
 * {@code tap:<id name or text>}, {@code type:<id name>=<text>}, {@code back}, {@code wait:<ms>}.
 * The backend stand-in runs in this process, and the stand-in band is switched on beside it;
 * build/start.sh starts the chat server first. Not a
 * test (no name ends in Test): only build/start.sh runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppLauncher {

    private final File dir = new File(System.getProperty("screens.dir", "target/screens"));
    private final List<Activity> started = new ArrayList<>();
    private int shots;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        BackendServer server = BackendServer.start(0);
        String base = "http://127.0.0.1:" + server.getPort() + "/";
        System.setProperty("api.base.url", base);
        System.setProperty("wechat.api.url", base + "wechat/sns/");
        System.setProperty("crash.report.url", base + "projectbugadd");
        System.out.println("== backend stand-in at " + base);
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        Shadows.shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        new WristBand("C0:11:22:33:44:55", "JIANZHI-1751").powerOn(app);
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        started.add(current);
        current = settle(current, 200);
        current = settle(current, 3500);
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("== step " + step);
            if (step.equals("back")) {
                current.onBackPressed();
            } else if (step.startsWith("wait:")) {
                current = settle(current, Long.parseLong(step.substring(5)));
                continue;
            } else if (step.startsWith("tap:")) {
                View view = find(current, step.substring(4));
                if (view == null) {
                    System.out.println("   no view " + step.substring(4));
                    continue;
                }
                view.performClick();
            } else if (step.startsWith("type:")) {
                String[] parts = step.substring(5).split("=", 2);
                View view = find(current, parts[0]);
                if (view instanceof TextView) {
                    ((TextView) view).setText(parts.length > 1 ? parts[1] : "");
                }
                continue;
            }
            current = settle(current, 500);
        }
    }

    /** Runs the main looper for the given time while workers answer, then shows the screen on top. */
    private Activity settle(Activity current, long millis) throws Exception {
        for (long done = 0; done < millis; done += 100) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Intent next = Shadows.shadowOf(current).getNextStartedActivity();
        while (next != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, next).setup().get();
            started.add(current);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            next = Shadows.shadowOf(current).getNextStartedActivity();
        }
        if (current.isFinishing() || current.isDestroyed()) {
            for (int i = started.size() - 1; i >= 0; i--) {
                if (!started.get(i).isFinishing() && !started.get(i).isDestroyed()) {
                    current = started.get(i);
                    break;
                }
            }
        }
        show(current);
        return current;
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        String name = String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName());
        System.out.println("== screen " + activity.getClass().getName() + "  title: " + activity.getTitle());
        System.out.println("   texts:" + texts);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   png: " + new File(dir, name).getPath());
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(view instanceof EditText ? " [" : " \"").append(((TextView) view).getText())
                    .append(view instanceof EditText ? "]" : "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** A view by id name (R.id.<name>) or by its visible text. */
    private static View find(Activity activity, String key) {
        int id = activity.getResources().getIdentifier(key, "id", activity.getPackageName());
        View root = activity.getWindow().getDecorView();
        if (id != 0 && root.findViewById(id) != null) {
            return root.findViewById(id);
        }
        return byText(root, key);
    }

    private static View byText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isClickable() || !(view.getParent() instanceof View) ? view : clickableParent(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View clickableParent(View view) {
        View at = view;
        while (at.getParent() instanceof View && !at.isClickable()) {
            at = (View) at.getParent();
        }
        return at.isClickable() ? at : view;
    }
}
