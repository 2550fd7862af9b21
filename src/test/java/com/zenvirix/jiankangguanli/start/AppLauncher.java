/*
 * Starts the app under Robolectric from SplashActivity, with Bluetooth permissions granted, the
 * adapter enabled and a WristBand powered on. It then replays the steps in the steps property and
 * captures each screen that results. start drives everything through one AppDriver, which holds
 * the backend and the activity the app has on top. show prints that activity's class, title and
 * texts and renders its window to a 480x800 PNG. The shots counter numbers the files in capture
 * order, so the first screen is saved as 01-<ActivityName>.png.
 */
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
import android.widget.TextView;

import com.zenvirix.jiankangguanli.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;

import band.WristBand;

/**
 * The start: launches the app from its launcher, SplashActivity, under Robolectric (its host
 * here) and follows the app's own navigation. For each screen shown it prints the screen's class,
 * title and visible texts, and saves a PNG of it in the folder of -Dscreens.dir (default
 * target/screens). Steps, separated by ';', walk on from there (-Dsteps):
 * {@code tap:<id name or text>}, {@code type:<id name>=<text>}, {@code back}, {@code wait:<ms>}.
 * The backend stand-in runs in this process, and the stand-in band is switched on beside it;
 * AppDriver plays the host, starting the activities and services the app asks for;
 * build/start.sh starts the chat server first. Not a
 * test (no name ends in Test): only build/start.sh runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppLauncher {

    private final File dir = new File(System.getProperty("screens.dir", "target/screens"));
    private final AppDriver driver = new AppDriver();
    /**
     * Incremented before the name is formatted, so the files are numbered from 01 and sort in
     * capture order.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        // Created before any capture, because show writes straight into this folder.
        dir.mkdirs();
        driver.startBackend();
        System.out.println("== backend stand-in at " + System.getProperty("api.base.url"));
        Application app = RuntimeEnvironment.getApplication();
        // The permissions and the enabled adapter are set before the band powers on and the splash
        // opens, so the app's Bluetooth checks find them already in place.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        Shadows.shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        new WristBand("C0:11:22:33:44:55", "JIANZHI-1751").powerOn(app);
        driver.open(SplashActivity.class, new Intent());
        // The first capture comes after 3500 ms of app time, on whatever activity settle returns
        // by then.
        show(driver.settle(3500));
        String steps = System.getProperty("steps", "");
        // An empty property splits into one empty string, which the check below skips. For
        // example, "tap:ok; back" gives the steps "tap:ok" and "back" once trimmed.
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("== step " + step);
            if (step.equals("back")) {
                driver.current().onBackPressed();
            } else if (step.startsWith("wait:")) {
                // A wait step captures after its own delay and skips the 500 ms capture at the
                // end. A delay that is not a number throws NumberFormatException and ends the run.
                show(driver.settle(Long.parseLong(step.substring(5))));
                continue;
            } else if (step.startsWith("tap:")) {
                View view = driver.find(step.substring(4));
                // A tap whose view is not found is reported and skipped, with no capture.
                if (view == null) {
                    System.out.println("   no view " + step.substring(4));
                    continue;
                }
                view.performClick();
            } else if (step.startsWith("type:")) {
                // Only the first '=' splits, so the text may itself contain '='. A step with no
                // '=' types an empty string.
                String[] parts = step.substring(5).split("=", 2);
                if (driver.find(parts[0]) instanceof TextView) {
                    driver.type(parts[0], parts.length > 1 ? parts[1] : "");
                }
                // A type step moves on without a capture, whether or not it typed anything.
                continue;
            }
            // back and tap steps reach this line: half a second of app time, then a capture of the
            // activity now on top.
            show(driver.settle(500));
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        String name = String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName());
        System.out.println("== screen " + activity.getClass().getName() + "  title: " + activity.getTitle());
        System.out.println("   texts:" + driver.texts());
        // The decor view is measured and laid out at exactly 480x800 before drawing, so every PNG
        // has that size whatever layout the view had before.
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
}
