package com.eltevia.bluelink_c.custom.log;

import android.util.Log;

import com.eltevia.bluelink_c.ui.BluelinkApp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

/**
 * Log with a call-site tag. debug/error take (message), (tag, message) or any list of parts; a
 * Throwable part is written with its stack trace. The last lines are kept in memory so that
 * startFileLogging can put them into a file, which then also receives every later line.
 */
public class LOG {

    private static final String TAG = "Bluelink";
    private static final int MAX_KEPT_LINES = 500;
    private static final ArrayDeque<String> recentLines = new ArrayDeque<>();
    private static Writer fileWriter;

    public static void debug(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void error(Object... args) {
        write(Log.ERROR, args);
    }

    /**
     * Starts writing the log to files/log/&lt;name&gt;_&lt;yyyyMMddHHmmss&gt;.txt of the app, beginning
     * with the lines kept in memory. A file opened earlier is closed first.
     */
    public static synchronized void startFileLogging(String name) {
        try {
            if (BluelinkApp.getApplication() == null) {
                return;
            }
            File dir = new File(BluelinkApp.getApplication().getFilesDir(), "log");
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            if (fileWriter != null) {
                fileWriter.close();
            }
            fileWriter = new FileWriter(new File(dir, name + "_" + stamp + ".txt"), true);
            for (String line : recentLines) {
                fileWriter.write(line);
                fileWriter.write('\n');
            }
            fileWriter.flush();
        } catch (IOException e) {
            Log.e(TAG, "startFileLogging failed", e);
            fileWriter = null;
        }
    }

    private static void write(int priority, Object[] args) {
        String tag = TAG;
        int start = 0;
        // (tag, message): the first part names the tag when more parts follow.
        if (args != null && args.length > 1 && args[0] instanceof String) {
            tag = (String) args[0];
            start = 1;
        }
        StringBuilder sb = new StringBuilder();
        if (args != null) {
            for (int i = start; i < args.length; i++) {
                Object part = args[i];
                if (part instanceof Throwable) {
                    StringWriter sw = new StringWriter();
                    ((Throwable) part).printStackTrace(new PrintWriter(sw));
                    sb.append(sw);
                } else {
                    sb.append(part);
                }
            }
        }
        String msg = sb.toString();
        Log.println(priority, tag, msg);
        keep((priority == Log.ERROR ? "E/" : "D/") + tag + ": " + msg);
    }

    private static synchronized void keep(String text) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + text;
        recentLines.addLast(line);
        while (recentLines.size() > MAX_KEPT_LINES) {
            recentLines.removeFirst();
        }
        if (fileWriter != null) {
            try {
                fileWriter.write(line);
                fileWriter.write('\n');
                fileWriter.flush();
            } catch (IOException e) {
                fileWriter = null;
            }
        }
    }
}
