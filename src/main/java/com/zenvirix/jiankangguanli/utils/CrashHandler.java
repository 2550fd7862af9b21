/*
 * Records uncaught exceptions to a timestamped log file and then ends the process. init installs
 * the shared instance as the default handler and keeps the previous one. uncaughtException passes
 * each throwable to handleException, which writes the log through saveCrashLog and then either
 * schedules a relaunch or shows a toast on a new looper thread. saveCrashLog also hands the text
 * to uploadError, which posts it with device and version details on a background thread. With
 * restartOnCrash false, the crashing thread waits three seconds and then kills the process, giving
 * the toast and upload time to run.
 */
package com.zenvirix.jiankangguanli.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.huahan.hhbaseutils.AppInfoUtils;
import com.huahan.hhbaseutils.DeviceUtils;
import com.huahan.hhbaseutils.HttpUtils;
import com.zenvirix.jiankangguanli.config.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class CrashHandler implements UncaughtExceptionHandler {
    private static CrashHandler instance;
    /**
     * Each entry becomes a key=value line at the head of the log, before the stack traces.
     */
    private final Map<String, String> extraInfo = new HashMap<String, String>();
    /**
     * Used in the log file name; the millisecond timestamp added after it keeps two crashes within
     * the same second from sharing a name.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * Joined directly to the file name with no separator added, so this path has to end with one.
     */
    private final String logDirectory = StoragePaths.logDir;
    /**
     * Chooses between relaunching the app after a crash and showing a toast then killing the
     * process.
     */
    private final boolean restartOnCrash = false;
    private UncaughtExceptionHandler defaultHandler;
    private Context context;
    /**
     * Activity relaunched with the error text; when null, the package's launch intent is used
     * instead.
     */
    private Class<? extends AppCompatActivity> restartActivity;
    /**
     * Holds the log text for the relaunch intent; it is filled only when restartOnCrash is set.
     */
    private String errorInfo = "";

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Takes over uncaught exceptions from the handler in place; the application calls it at start.
     */
    public void init(Context context) {
        this.context = context;
        // The previous handler is kept so a throwable that handleException declines, which happens
        // only for null, can still reach it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The previous handler takes over only when handleException declines and one exists;
        // otherwise this handler ends the process itself.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            if (!restartOnCrash) {
                try {
                    // The pause lets the toast thread and the upload thread run before the process
                    // is killed.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    Log.e("CrashHandler", "error : ", e);
                }
                Process.killProcess(Process.myPid());
                System.exit(1);
            }
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        saveCrashLog(ex);
        if (restartOnCrash) {
            Intent intent;
            if (restartActivity == null) {
                intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            } else {
                intent = new Intent(context, restartActivity);
                intent.putExtra("error", errorInfo);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The alarm fires at the current time, so the relaunch follows right after System.exit
            // ends this process; FLAG_ONE_SHOT lets the PendingIntent be used once.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent);
            System.exit(1);
        } else {
            // A Toast needs a Looper on its thread, so a new thread prepares its own and loops
            // until the process dies.
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    Toast.makeText(context, "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_SHORT).show();
                    Looper.loop();
                }

            }.start();
        }
        return true;
    }

    private String saveCrashLog(Throwable excp) {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        excp.printStackTrace(printWriter);
        Throwable cause = excp.getCause();
        // Walks the cause chain to its end, printing each cause's own trace after the top-level
        // one.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        sb.append(writer.toString());
        try {
            long timestamp = System.currentTimeMillis();
            // The name is "crash-", the formatted time, a dash, the millisecond timestamp and
            // ".log".
            String fileName = "crash-" + dateFormat.format(new Date()) + "-" + timestamp + ".log";
            File dir = new File(logDirectory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(logDirectory + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(sb.toString().getBytes());
            // The text either goes to errorInfo for the relaunch intent or is uploaded, never
            // both.
            if (restartOnCrash) {
                errorInfo = sb.toString();
            } else {
                uploadError(context, sb.toString());
            }
            fos.close();
            // Returns only the file name, or null when writing fails; handleException ignores the
            // result.
            return fileName;
        } catch (Exception e) {
            Log.e("CrashHandler", "an error occured while writing file...", e);
        }
        return null;
    }

    public void uploadError(final Context context, final String error) {
        // Null or empty text sends nothing.
        if (TextUtils.isEmpty(error)) {
            return;
        }
        // The post runs on its own thread, so uploadError returns at once.
        new Thread(new Runnable() {

            @Override
            public void run() {
                postErrorReport(context, error);
            }
        }).start();
    }

    private String postErrorReport(Context context, String error) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("project_id", "YOUR_PROJECT_ID");
        map.put("error", error);
        // Manufacturer and app version name share one field, joined by the literal
        // "==versionName==" marker.
        map.put("phone_makers", DeviceUtils.getManufacturer() + "==versionName==" + AppInfoUtils.getVersionName(context));
        map.put("phone_model", DeviceUtils.getModel());
        // The endpoint comes from the crash.report.url system property, falling back to a fixed
        // default; the response text is returned.
        return HttpUtils
                .post(System.getProperty("crash.report.url", "http://reports.example/projectbugadd"), map);
    }

}
