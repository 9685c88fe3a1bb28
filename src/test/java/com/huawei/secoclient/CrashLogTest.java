/*
 * Checks that the crash handler set up at app start writes each uncaught exception to a file under
 * /sdcard/secoclient/java-crash. It keeps only the ten newest files and still forwards every crash
 * to the handler that was the default before it. setUp empties the folder, mounts external storage
 * and installs a recording handler before the app starts, so the app's handler finds it as the
 * previous one. tearDown restores the real default handler and empties the folder again.
 */
package com.huawei.secoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An uncaught exception goes to a crash file; at most ten are kept. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
    private static final File DIR = new File("/sdcard/secoclient/java-crash");
    private Thread.UncaughtExceptionHandler previous;
    /**
     * Every crash forwarded by the app's handler lands here, so eleven crashes must give eleven
     * entries.
     */
    private final List<Throwable> passedOn = new ArrayList<>();

    @Before
    public void setUp() {
        clean();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // the handler CrashHandler.init finds and passes crashes on to
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
        clean();
    }

    private static void clean() {
        // list() returns null while the folder does not exist, for example before the first crash
        // is ever written.
        for (String name : DIR.list() == null ? new String[0] : DIR.list()) {
            new File(DIR, name).delete();
        }
        // The folder itself is removed too, so each test starts as if no crash had been written.
        DIR.delete();
    }

    private static List<String> crashFiles() {
        String[] names = DIR.list();
        // Sorting by name is taken as oldest first, which is why the test treats the last of the
        // ten as the newest.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void crashesAreWrittenAndOnlyTheNewestTenKept() throws Exception {
        AppDriver.freshApp();
        AppDriver.startMain();
        // After startMain the default handler is the app's, which wraps the recording one from
        // setUp.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        List<String> first = null;
        for (int i = 0; i < 11; i++) {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash " + i));
            // The short pause keeps each crash's file separate in name and order from the one
            // before it.
            Thread.sleep(5);
            if (i == 0) {
                first = crashFiles();
            }
        }
        assertEquals(1, first.size());
        assertTrue(first.get(0).endsWith("-secoclinet-crash-Java.txt"));
        List<String> kept = crashFiles();
        assertEquals(10, kept.size());
        // With eleven crashes and a limit of ten, exactly the oldest file, crash 0's, is removed.
        assertFalse(kept.contains(first.get(0)));
        String newest = Files.readString(new File(DIR, kept.get(9)).toPath());
        assertTrue(newest.contains("java.lang.IllegalStateException: crash 10"));
        // The crash file also records the app's version, 1.0.0 in this build.
        assertTrue(newest.contains("versionName=1.0.0"));
        assertEquals(11, passedOn.size());
    }
}
