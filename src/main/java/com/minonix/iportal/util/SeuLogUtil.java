package com.minonix.iportal.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志. Errors go to logcat and to the error log file, which the "my" page offers to submit.
 */
public class SeuLogUtil {

    private static final String TAG = "SeuMobile";

    /**
     * 错误日志文件 in the app's files folder; null before the application has started.
     */
    public static File getErrorLogFile() {
        Context context = SeuMobileUtil.getContext();
        if (context == null) {
            return null;
        }
        return new File(new File(context.getFilesDir(), "log"), "error.log");
    }

    /**
     * True when the error log holds entries not yet submitted.
     */
    public static boolean checkHasErrorLog() {
        File file = getErrorLogFile();
        return file != null && file.exists() && file.length() > 0;
    }

    /**
     * True for a debuggable build of the client.
     */
    public static boolean isLogDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write(tag + ": " + msg);
    }

    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        write(trace.toString());
    }

    private static synchronized void write(String text) {
        File file = getErrorLogFile();
        if (file == null) {
            return;
        }
        File dir = file.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + text + "\n");
        } catch (IOException e) {
            Log.e(TAG, "error log not written", e);
        }
    }
}
