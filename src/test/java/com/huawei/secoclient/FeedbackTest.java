/*
 * Covers the feedback screen. The feedback template must follow the language saved for the next
 * start. The log switch must set the native log level and keep its state between openings. The
 * fault report must zip the secoclient folder on external storage and share it through the app's
 * FileProvider along with the template text. setUp stores the office profile, and tearDown deletes
 * only the files a test listed in created.
 */
package com.huawei.secoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.CheckBox;
import android.widget.ListView;

import com.huawei.secoclient.activity.FeedBackActivity;
import com.huawei.secoclient.activity.MainActivity;
import com.huawei.secoclient.app.LogManager;
import com.huawei.secoclient.util.ChineseFeedbackTemplate;
import com.huawei.secoclient.stubs.ShadowLogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** FeedBackActivity: the log switch and the fault report. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private static final File DIR = new File("/sdcard/secoclient");
    /**
     * Only files added here are deleted afterwards, so a log that existed before the test stays in
     * place.
     */
    private final List<File> created = new ArrayList<>();

    @Before
    public void setUp() {
        AppDriver.freshApp(AppDriver.office());
    }

    @After
    public void tearDown() {
        for (File file : created) {
            file.delete();
        }
    }

    private static FeedBackActivity openFeedback() {
        return Robolectric.buildActivity(FeedBackActivity.class).setup().get();
    }

    @Test
    public void templateFollowsTheLanguageSavedAtTheNextStart() {
        // commit writes at once, so the onCreate below already reads index 1.
        RuntimeEnvironment.getApplication().getSharedPreferences("language", Context.MODE_PRIVATE).edit().putInt("languageIndex", 1).commit();
        // Running the application's onCreate again acts as a fresh start, which picks the template
        // from the saved index; index 1 gives the Chinese template.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(LogManager.getFeedbackTemplate() instanceof ChineseFeedbackTemplate);
    }

    @Test
    public void logSwitchSetsTheNativeLevelAndIsRemembered() {
        ((CheckBox) openFeedback().findViewById(R.id.cb_open_log)).performClick();
        // Switching the log on sets native level 4, and switching it off sets 3.
        assertEquals(4, ShadowLogUtil.getLevel());
        // A new screen shows the switch still on, so the state is stored rather than held by the
        // first screen.
        CheckBox again = openFeedback().findViewById(R.id.cb_open_log);
        assertTrue(again.isChecked());
        again.performClick();
        assertEquals(3, ShadowLogUtil.getLevel());
        assertFalse(((CheckBox) openFeedback().findViewById(R.id.cb_open_log)).isChecked());
    }

    @Test
    public void faultReportZipsTheLogFolderAndSharesTheTemplate() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the phone's /sdcard is its external storage
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        File log = new File(DIR, ShadowLogUtil.LOG_FILE);
        File info = new File(DIR, "operate_system_info.txt");
        // A log file that already existed is left out of created and survives tearDown.
        if (!log.exists()) {
            created.add(log);
        }
        created.add(info);
        // INTERNET is granted at install; the screen asks for storage, where it writes the report
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        assertTrue(Arrays.asList(shadowOf(openFeedback()).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // with storage access main starts the native log at /sdcard; a tap on the profile logs it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = AppDriver.startMain();
        ListView list = main.findViewById(R.id.vpn_setting_list);
        list.getAdapter().getView(0, null, list).performClick();

        FeedBackActivity feedback = openFeedback();
        feedback.onWindowFocusChanged(true);
        feedback.findViewById(R.id.tv_feedback_log).performClick();
        // The report is offered through a chooser that wraps the ACTION_SEND intent.
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The zip lies in the secoclient folder under the name that the shared URI ends with.
        File zip = new File(DIR, stream.getLastPathSegment());
        created.add(zip);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text begins with the template's detailed-description header.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("[Detailed Desc]"));
        assertTrue(zip.getName().endsWith("-SecoClientFaultReport.zip"));
        // Building the report also writes the system info file, which must not be empty.
        assertTrue(info.length() > 0);
        // the receiving app opens the attachment through the app's provider
        assertEquals("com.huawei.secoclient.fileprovider", stream.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The provider has to be built from its manifest entry before the content resolver can
        // open the shared URI.
        Robolectric.buildContentProvider(FileProvider.class).create(feedback.getPackageManager()
                .resolveContentProvider(stream.getAuthority(), PackageManager.GET_META_DATA));
        List<String> names = new ArrayList<>();
        try (ZipInputStream entries = new ZipInputStream(feedback.getContentResolver().openInputStream(stream))) {
            for (ZipEntry entry = entries.getNextEntry(); entry != null; entry = entries.getNextEntry()) {
                names.add(entry.getName());
            }
        }
        // Entry names keep the secoclient folder as a prefix, so the zip holds that folder with
        // both the system info file and the log inside it.
        assertTrue(names.toString(), names.contains("secoclient/operate_system_info.txt")
                && names.contains("secoclient/" + ShadowLogUtil.LOG_FILE));
    }
}
