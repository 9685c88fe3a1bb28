/*
 * Stand-in for the native log functions of util.LogUtil (libcsdk): a Robolectric shadow that
 * writes the log lines to <path>/secoclient/secoclient.log.
 */
package com.huawei.secoclient.stubs;

import com.huawei.secoclient.util.LogUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Implements(LogUtil.class)
public class ShadowLogUtil {
    public static final String LOG_FILE = "secoclient.log";
    private static String logDir;
    /** 1 error, 2 warn, 3 info, 4 debug: lines above the level are left out. */
    private static int level = 3;

    /** Robolectric does not reset the static state of shadows given in robolectric.properties: tests call this. */
    public static void reset() {
        logDir = null;
        level = 3;
    }

    @Implementation
    protected static synchronized String nativeLogInit(String path) {
        File dir = new File(path, "secoclient");
        dir.mkdirs();
        logDir = dir.getPath() + File.separator;
        return logDir;
    }

    @Implementation
    protected static synchronized int nativeSetLogLevel(int newLevel) {
        level = newLevel;
        return 0;
    }

    public static synchronized int getLevel() {
        return level;
    }

    @Implementation
    protected static synchronized int nativeWriteLogToFile(int lineLevel, String tag, String text) {
        if (lineLevel > level) {
            return 0;
        }
        if (logDir == null) {
            return 1;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (Writer out = new FileWriter(logDir + LOG_FILE, true)) {
            out.write(time + " " + lineLevel + " " + tag + " " + text + "\n");
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }
}
