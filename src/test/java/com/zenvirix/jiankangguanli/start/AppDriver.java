/*
 * Tests build one driver per test, call startBackend before any screen so the API properties point
 * at it, and call stop at the end. open and settle push every screen onto started. current picks
 * the topmost live one, and find, tap, type and texts look in that screen's showing dialogs first.
 * settle advances the paused main looper, turns recorded activity and service starts into built
 * objects, delivers results, and waits on app threads through appThreads until a pass changes
 * nothing. settleUntil and tap repeat settle until a condition holds or a view appears.
 */
package com.zenvirix.jiankangguanli.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veltabex.lib.imsmacklib.imlib.ImClient;
import com.veltabex.lib.imsmacklib.manager.UserSession;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.DiseaseListRequest;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.model.user.login.UserBaseInfoModel;
import com.zenvirix.jiankangguanli.ui.user.login.UserLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * Plays the host and the person for the start and the tests: opens screens, follows the
 * activities and services the app starts (Robolectric starts neither), hands a finished screen's
 * result back to the screen below it, taps and types, and logs a user in through the login screen.
 */
public class AppDriver {

    /**
     * Every screen opened or started through settle, in start order; entries are never removed,
     * and finished ones are skipped by current().
     */
    public final List<Activity> started = new ArrayList<>();
    /**
     * One instance per class name, so repeated starts of a service go to the same object's
     * onStartCommand.
     */
    private final Map<String, Service> services = new HashMap<>();
    /**
     * Finished screens whose result has already been handed on, so each is delivered only once.
     */
    private final List<Activity> answered = new ArrayList<>();
    /** The intents the app sent to other apps' screens, in order. */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Null until startBackend runs; stop checks for that.
     */
    public BackendServer backend;

    /** Starts the backend stand-in in this process and points the app's settings at it. */
    public AppDriver startBackend() throws Exception {
        backend = BackendServer.start(0);
        // The server's real port is read back with getPort and built into every URL below.
        String base = "http://127.0.0.1:" + backend.getPort() + "/";
        System.setProperty("api.base.url", base);
        System.setProperty("wechat.api.url", base + "wechat/sns/");
        System.setProperty("crash.report.url", base + "projectbugadd");
        return this;
    }

    /** Logs the chat client out and ends SmackService's reconnect loops, drops the screens' local receivers and stops the backend. */
    public void stop() throws InterruptedException {
        // The client is stopped first, so the loops see no connection when they are woken below.
        ImClient.getInstance().stop();
        endReconnectLoops();
        // the screens' receivers stay with the process-wide LocalBroadcastManager: the next test starts without them
        try {
            // mInstance is the static singleton; once it is null, the next getInstance builds a
            // new manager with no receivers.
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (backend != null) {
            backend.stop();
        }
    }

    /**
     * Brings the chat client into the state the app's logout leaves, no login name and not
     * CONNECTED, in which a SmackService loop ends at its next pass (a login still under way at the
     * logout is logged out again), and wakes the loops until all have ended; fails if one is left.
     */
    public static void endReconnectLoops() throws InterruptedException {
        // Passes false so waiting and sleeping loops are included, since these loops sleep between
        // passes.
        List<Thread> loops = appThreads("SmackService$ReconnectRunnable", false);
        // At most 100 passes of up to 100 ms each on the first loop's join, about 10 s before
        // giving up with the error below.
        for (int i = 0; i < 100 && !loops.isEmpty(); i++) {
            // Stopped again when a login that was under way at the logout has connected or set a
            // name since.
            if (ImClient.getInstance().getState() == ImClient.ConnectionStatus.ConnectionState.CONNECTED
                    || UserSession.getInstance().getLoginName() != null) {
                ImClient.getInstance().stop();
            }
            for (Thread loop : loops) {
                // Interrupting wakes a sleeping loop so it reaches its end check now instead of
                // after its delay.
                loop.interrupt();
            }
            loops.get(0).join(100);
            loops = appThreads("SmackService$ReconnectRunnable", false);
        }
        if (!loops.isEmpty()) {
            throw new AssertionError(loops.size() + " chat reconnect loops outlive this test");
        }
    }

    /** Opens a screen the way the system starts it, then lets it load. */
    public <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // setup() takes the activity through create, start, resume and visible before it is
        // recorded.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        started.add(activity);
        // Half a second lets the screen's workers answer and the screens it starts be built before
        // returning.
        settle(500);
        return activity;
    }

    /** The topmost screen that is neither finishing nor destroyed. */
    public Activity current() {
        // Scans from the newest entry down.
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).isFinishing() && !started.get(i).isDestroyed()) {
                return started.get(i);
            }
        }
        return null;
    }

    /**
     * Runs the main looper for the given time while workers answer, then does the host's part:
     * starts each activity and service the app asked for, delivers finished screens' results, and
     * waits for the workers these start.
     */
    public Activity settle(long millis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // For 500 ms: 5 rounds, each sleeping 100 ms of real time for worker threads and then
        // running 100 ms of looper time.
        for (long done = 0; done < millis; done += 100) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        boolean moved = true;
        // Repeats until a whole pass starts nothing, delivers nothing and waits on no worker.
        while (moved) {
            moved = false;
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            // An intent with no component is implicit and is only recorded.
            if (next != null && next.getComponent() == null) {
                outside.add(next); // another app's screen (dial, installer, share): nothing of it runs here
                moved = true;
            } else if (next != null) {
                // The class named by the component is built with the same intent, so the screen's
                // getIntent sees its extras.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                started.add(Robolectric.buildActivity(type, next).setup().get());
                moved = true;
            }
            // One recorded service start is handled per pass; the loop comes back for the rest.
            Intent service = Shadows.shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
                moved = true;
            }
            // |= keeps moved true if an earlier step of this pass already moved.
            moved |= deliverResults();
            // Runs what the newly built screens and services posted before looking at threads.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            moved |= awaitWorkers();
        }
        return current();
    }

    /**
     * Waits, at most 10 s, while a thread of the app works (a worker loading or sending) or the top
     * screen still shows the framework's loading view, and runs what the workers post; returns
     * whether it waited for workers that then ended, or their posts are still to run.
     */
    private boolean awaitWorkers() throws InterruptedException {
        boolean waited = false;
        // 500 rounds of 20 ms: 10 s before it gives up and reports no movement.
        for (int i = 0; i < 500; i++) {
            if (appThreads("", true).isEmpty() && !loading()) {
                // True when it had to wait, or when the main looper still has posts, so settle
                // makes another pass.
                return waited || !Shadows.shadowOf(Looper.getMainLooper()).isIdle();
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            waited = true;
        }
        return false;
    }

    /** Whether the top screen still shows the framework's load view in its loading state. */
    private boolean loading() {
        Activity top = current();
        // The loading state is detected by a view showing the hh_loading string anywhere in the
        // top screen's window.
        return top != null && byText(top.getWindow().getDecorView(), top.getString(R.string.hh_loading)) != null;
    }

    /**
     * The other threads with a frame of the app's (or its framework's) code whose class name holds
     * part; if asked, only those not waiting or sleeping, and the ones just started.
     */
    private static List<Thread> appThreads(String part, boolean running) {
        List<Thread> threads = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            // Always skips the calling thread, and, when running is set, threads that are waiting
            // or sleeping.
            if (thread.getKey() == Thread.currentThread() || running && (state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING)) {
                continue;
            }
            // a thread just started runs no frame past Thread's own yet: one of the app's thread groups may be a worker
            boolean found = running && thread.getKey().getThreadGroup() != null && !"system".equals(thread.getKey().getThreadGroup().getName());
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                // Each frame that is not Thread's own clears the thread-group guess; a thread
                // whose frames so far are all Thread's keeps it.
                found &= name.equals(Thread.class.getName());
                // With an empty part, any frame from these three package prefixes counts.
                if ((name.startsWith("com.zenvirix.") || name.startsWith("com.veltabex.") || name.startsWith("com.huahan.")) && name.contains(part)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                threads.add(thread.getKey());
            }
        }
        return threads;
    }

    /** Lets the app work until the condition holds, for at most 10 s; returns whether it holds. */
    public boolean settleUntil(Callable<Boolean> condition) throws Exception {
        // Up to 100 calls of settle(100), each taking at least 100 ms plus the host's pass.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            settle(100);
        }
        // Checked once more after the loop, so the result reflects the last settle.
        return condition.call();
    }

    /** The bytes the backend (or any loopback server) serves at the URL. */
    public static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Try-with-resources closes the stream even when reading fails; any HTTP error
            // surfaces as an exception.
            return in.readAllBytes();
        }
    }

    private void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        Service service = services.get(name);
        if (service == null) {
            Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
            // Only onCreate runs here; each start then calls onStartCommand.
            service = Robolectric.buildService(type, intent).create().get();
            services.put(name, service);
        }
        // The start id passed is the number of distinct services started so far, not a count for
        // this one service.
        service.onStartCommand(intent, 0, services.size());
    }

    /** A finished screen's result goes to the screen under it, when that one asked for it. */
    private boolean deliverResults() {
        boolean delivered = false;
        // Stops above index 0, since the bottom screen has no screen below it to answer.
        for (int i = started.size() - 1; i > 0; i--) {
            Activity done = started.get(i);
            // Live screens and those already answered are skipped.
            if (!done.isFinishing() || answered.contains(done)) {
                continue;
            }
            answered.add(done);
            for (int j = i - 1; j >= 0; j--) {
                Activity below = started.get(j);
                // Only the nearest live screen below receives the result; the loop then stops.
                if (!below.isFinishing()) {
                    try {
                        // receiveResult looks the request up by the finished screen's own intent,
                        // along with its result code and data.
                        Shadows.shadowOf(below).receiveResult(done.getIntent(), Shadows.shadowOf(done).getResultCode(),
                                Shadows.shadowOf(done).getResultIntent());
                        delivered = true;
                    } catch (RuntimeException notAskedFor) {
                        // started with startActivity: no result goes back
                    }
                    break;
                }
            }
        }
        return delivered;
    }

    /** Clicks the view with that R.id name or showing that text, in the topmost dialog or screen, once it shows. */
    public void tap(String key) throws Exception {
        // Waits up to 10 s for the view; the wait's result is ignored and find repeated, so the
        // error can name the screen and list its texts.
        settleUntil(() -> find(key) != null);
        View view = find(key);
        if (view == null) {
            throw new AssertionError("no view " + key + " on " + current().getClass().getSimpleName() + ":" + texts());
        }
        view.performClick();
        // Half a second afterwards lets the click's work and any screens it starts be handled.
        settle(500);
    }

    public void type(String key, String text) {
        ((TextView) find(key)).setText(text);
    }

    public void back() throws Exception {
        // Pressed on the topmost live screen.
        current().onBackPressed();
        settle(500);
    }

    /** The visible texts of the topmost dialog and screen, each in quotes or, for fields, brackets. */
    public String texts() {
        StringBuilder texts = new StringBuilder();
        for (View root : roots()) {
            collect(root, texts);
        }
        return texts.toString();
    }

    public static String toast() {
        // The text of the latest toast shown, or null when none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Registers a user through the API as the register screen does, and completes the profile. */
    public String register(String phone, String password) {
        // The code request makes the backend record an SMS code, which getSmsCode reads back.
        DiseaseListRequest.getVerifyCode(phone, "1");
        String json = DiseaseListRequest.register(phone, backend.getSmsCode(phone), password, "cid");
        String userId = ResponseParser.getJsonValue(json, "result", "user_id");
        UserBaseInfoModel info = new UserBaseInfoModel();
        info.setUser_id(userId);
        // For an 11-digit phone, substring(7) keeps the last four digits for the nickname.
        info.setNick_name("用户" + phone.substring(7));
        info.setDisease_id_str("0");
        DiseaseListRequest.addUserInfo(info);
        return userId;
    }

    /** Logs in through the login screen; a user with no WeChat bound skips the bind offer. */
    public void logIn(String phone, String password) throws Exception {
        open(UserLoginActivity.class, new Intent());
        type("et_login_phone", phone);
        type("et_login_password", password);
        tap("tv_login_login");
        // An extra second for the login answer and the next screen before looking for the bind
        // offer.
        settle(1000);
        // find returns null when no bind offer is showing, and the tap is then skipped.
        if (find("tv_bind_wx_no") != null) {
            tap("tv_bind_wx_no");
        }
    }

    public View find(String key) {
        Activity activity = current();
        // getIdentifier returns 0 when no id has that name, and only text matching is tried.
        int id = activity.getResources().getIdentifier(key, "id", activity.getPackageName());
        for (View root : roots()) {
            View found = id != 0 ? root.findViewById(id) : null;
            found = found != null ? found : byText(root, key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The current screen's showing dialogs, newest first, then the screen. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        // Dialogs are listed in the order shown, so walking from the end gives the newest first.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            // Unwraps the ContextWrapper chain to reach the Activity that owns the dialog; dialogs
            // of other screens are left out.
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && owner == current()) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        // The screen comes last, so views in its dialogs are found first.
        roots.add(current().getWindow().getDecorView());
        return roots;
    }

    static void collect(View view, StringBuilder texts) {
        // A view that is not visible is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each text gets a leading space: EditText contents in brackets, other texts in
            // quotes, as the settings test's check for "\"1.0\"" relies on.
            texts.append(view instanceof EditText ? " [" : " \"").append(((TextView) view).getText())
                    .append(view instanceof EditText ? "]" : "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static View byText(View view, String text) {
        // Depth-first over visible views; the first exact text match wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // A text view that is not clickable yields its nearest clickable ancestor, so tapping
            // a label clicks its row; a view with no View parent is returned as it is.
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
        // When no ancestor is clickable, the text view itself is returned.
        return at.isClickable() ? at : view;
    }
}
