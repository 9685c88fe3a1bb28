/*
 * Crash logger that init installs as the process-wide default uncaught-exception handler, keeping
 * the previous handler. On a crash with external storage mounted, it refreshes the shared
 * deviceInfo map with the crash time, app version and Build fields. It then writes that map plus
 * the stack traces to a timestamped file in LogManager.CRASH_LOG_DIR, pruning older crash files
 * first. Finally it forwards the exception to the previous handler. init must run before any
 * crash, because uncaughtException calls the stored handler.
 */
package com.huawei.secoclient.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.huawei.secoclient.app.LogManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Generates crash logs.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    // Timestamp format used in crash log file names
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSS",
            Locale.US);

    /**
     * The handler in place before init; every crash is passed on to it after logging.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private static CrashHandler instance = new CrashHandler();

    // Context used to read package information
    private Context context;

    // Store device information
    private Map<String, String> deviceInfo = new HashMap<String, String>();

    /**
     * Private, so the eagerly created instance returned by getInstance is the only one.
     */
    private CrashHandler() {
    }


    /**
     * Get the specific file time.
     */
    private long getFileTime(File file) {
        // Crash file names start with the 23-character dateFormat pattern
        // (4+1+2+1+2+1+2+1+2+1+2+1+3). That prefix is parsed back to epoch milliseconds so files
        // can be ordered by creation time.
        String timePrefix;
        if (file.getName().length() > 23) {
            timePrefix = file.getName().substring(0, 23);
        } else {
            timePrefix = "";
        }
        Date date = null;
        try {
            date = dateFormat.parse(timePrefix);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date.getTime();
    }


    // Use the singleton mode
    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Store the exception information in the Crash file.
     *
     * @param ex indicates the exception information.
     * @return log file name if this function succeeds, otherwise return null.
     */
    private String saveCrashInfoToFile(Throwable ex) {
        FileOutputStream fos = null;
        StringBuffer sb = new StringBuffer();
        // Each entry becomes a key=value line ending in CRLF; because the map is a HashMap, the
        // lines have no fixed order.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\r\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // After the full trace, which already lists its causes, each cause is printed again on its
        // own.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // Closing flushes the PrintWriter into the StringWriter before toString reads it.
        printWriter.close();
        sb.append(writer.toString());
        String timestamp = dateFormat.format(new Date());
        // The suffix must contain the "-secoclinet-crash-Java" marker that deleteOldCrashFiles
        // filters on; changing one without the other stops pruning.
        String fileName = timestamp + "-secoclinet-crash-Java.txt";

        // Obtain the external storage status
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {

                File crashDir = new File(LogManager.CRASH_LOG_DIR);
                if (!crashDir.exists()) {
                    if (!crashDir.mkdirs()) {
                        return null;
                    }
                }

                // Pruning runs before the new file is written, so the count it checks does not
                // include this crash.
                deleteOldCrashFiles();

                // Creates a Log file based on the path and file name.
                fos = new FileOutputStream(LogManager.CRASH_LOG_DIR + fileName);
                fos.write(sb.toString().getBytes("UTF-8"));
                // The finally block still closes the stream after this return.
                return fileName;
            } catch (FileNotFoundException e) {
                LogUtil.error("CrashHandler", "FileNotFoundException error happened");
            } catch (UnsupportedEncodingException e) {
                LogUtil.error("CrashHandler", "UnsupportedEncodingException error happened");
            } catch (IOException e) {
                LogUtil.error("CrashHandler", "IOException error happened");
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        LogUtil.error("CrashHandler", "IOException error happened");
                    }
                }
            }
        }
        return null;
    }

    /**
     * Keeps the crash folder at ten files by deleting the oldest crash file when exactly ten
     * exist.
     */
    private void deleteOldCrashFiles() {
        File crashDir = new File(LogManager.CRASH_LOG_DIR);

        File[] files = crashDir.listFiles();

        ArrayList<File> crashFileList = new ArrayList<File>();
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().contains("-secoclinet-crash-Java")) {
                crashFileList.add(files[i]);
            }
        }

        File[] crashFiles = new File[crashFileList.size()];
        for (int i = 0; i < crashFileList.size(); i++) {
            crashFiles[i] = crashFileList.get(i);
        }

        // Once ten crash files exist, sort them by time and delete the oldest one
        if (crashFiles.length == 10) {

            // A bubble sort into ascending time order, which re-parses both names on every
            // comparison. With nine existing files nothing is deleted and the tenth is then
            // written; at the next crash ten are found, the oldest is removed, and a new one is
            // added, so the count stays at ten.
            for (int i = 0; i < crashFiles.length; i++) {
                for (int j = 1; j < crashFiles.length - i; j++) {
                    if (getFileTime(crashFiles[j - 1]) > getFileTime(crashFiles[j])) {
                        File file = crashFiles[j - 1];
                        crashFiles[j - 1] = crashFiles[j];
                        crashFiles[j] = file;
                    }
                }
            }

            // After the ascending sort, index 0 holds the oldest file; the result of delete is
            // ignored.
            crashFiles[0].delete();
        }

    }

    /**
     * Initialize configuration.
     *
     * @param context Context used to read package information.
     */
    public void init(Context context) {
        this.context = context;
        // The current handler is read before this object replaces it, so that crashes can be
        // forwarded to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Handle  exception.
     *
     * @param ex indicates the exception information.
     * @return true if the exception was handled, false if it is null.
     */
    public boolean handleException(Throwable ex) {
        // A null exception writes nothing and returns false.
        if (ex == null) {
            return false;
        }
        // The map is refreshed on each crash; keys from an earlier crash are overwritten, not
        // cleared.
        collectDeviceInfo(context);
        // The file name returned is ignored, so this method returns true even when no file was
        // written.
        saveCrashInfoToFile(ex);
        return true;
    }

    /**
     * Collect device information.
     *
     * @param context Context used to read package information.
     */
    public void collectDeviceInfo(Context context) {
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSS", Locale.US);
        String timestamp = dateFormat2.format(new Date());
        deviceInfo.put("CrashTime", timestamp);

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the string "null".
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("CrashHandler", "NameNotFoundException  error happened");
        }
        // The values are read by reflection over Build's declared fields; for static fields the
        // argument to get is ignored. Fields that throw are logged and skipped.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                deviceInfo.put(field.getName(), field.get("").toString());
            } catch (IllegalArgumentException e) {
                LogUtil.error("CrashHandler", "IllegalArgumentException  error happened");
            } catch (IllegalAccessException e) {
                LogUtil.error("CrashHandler", "IllegalAccessException  error happened");
            }
        }
    }

    /**
     * save exception
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Storage is checked here and again in saveCrashInfoToFile.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            handleException(ex);
        }
        //  UnsatisfiedLinkError is handled by killing the process.
        if (ex instanceof UnsatisfiedLinkError) {
            // Killing the process ends it here, so for this error the forwarding call below is
            // never reached.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        //  defaultHandler is set in init.
        defaultHandler.uncaughtException(thread, ex);
    }

}
