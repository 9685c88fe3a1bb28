/*
 * Static logging front end that maps error, warn, info and debug to level codes 1 to 4 and hands
 * every accepted message to a native file writer.
 */
package com.huawei.secoclient.util;

/**
 * Log writing tool class
 */

public class LogUtil {

    /**
     * A null or empty tag or content returns 1 without calling native code; otherwise the native
     * method's return value is passed through.
     */
    public static int writeLog(int level, String tag, String content) {
        if ((tag == null) || (content == null)) {
            return 1;
        } else if (tag.equals("") || content.equals("")) {
            return 1;
        }

        return nativeWriteLogToFile(level, tag, content);
    }

    public static void info(String tag, String content) {
        // Level codes: 1 for error, 2 for warn, 3 for info, 4 for debug.
        writeLog(3, tag, content);
    }

    public static void debug(String tag, String content) {
        writeLog(4, tag, content);
    }

    public static void error(String tag, String content) {
        writeLog(1, tag, content);
    }

    public static void warn(String tag, String content) {
        writeLog(2, tag, content);
    }

    /**
     * Calling these native methods needs the library that implements them to be loaded first;
     * otherwise Java throws UnsatisfiedLinkError.
     */
    public native static int nativeSetLogLevel(int level);

    public native static String nativeLogInit(String path);

    public native static int nativeWriteLogToFile(int level, String tag, String bmsg);

}
