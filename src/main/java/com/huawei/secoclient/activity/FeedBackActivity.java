/*
 * Lets the user switch detailed native logging on or off and send a fault report. The switch state
 * lives under one key in the "secoClientVpn_log_toggle" PrefHelper store and is applied through
 * LogUtil.nativeSetLogLevel. Tapping the feedback row runs generateFaultReport, which dumps system
 * information and zips the log directory into a timestamped file. It then runs shareFaultReport,
 * which opens a share chooser with the log text and the zip when one exists; reportTime carries
 * the file name from the first step to the second. initPage creates prefs before initView, because
 * the checkbox reads and writes it.
 */
package com.huawei.secoclient.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.huawei.secoclient.R;
import com.huawei.secoclient.app.LogManager;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.util.AppInfoUtil;
import com.huawei.secoclient.util.LogUtil;
import com.huawei.secoclient.util.PrefHelper;
import com.huawei.secoclient.util.SystemInfoUtil;
import com.huawei.secoclient.util.ZipUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 问题反馈 .
 *
 */

public class FeedBackActivity extends BaseActivity {

    /**
     * 日志开关.
     */
    private CheckBox logCheckBox;

    /**
     * Set when the window gains focus and cleared by a report tap, so a second tap before focus
     * returns, for example while the chooser is open, is ignored.
     */
    private boolean windowFocused;

    private PrefHelper prefs;

    private SystemInfoUtil faultReporter;

    private String reportTime;
    /**
     * Asked for together, but only when write access to external storage is missing.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
    };

    /**
     * The zip file name uses a millisecond timestamp, for example
     * 2020-01-02-03-04-05.006-SecoClientFaultReport.zip in SD_CARD_DIR. reportTime is null when
     * no zip was written, so that no missing file is shared.
     */
    private void generateFaultReport(String token) {
        faultReporter.dump(this, token);


        try {
            // Locale.US keeps the digits of the file name in ASCII whatever the device language
            // is.
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSS", Locale.US);
            reportTime = time.format(new Date());
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The whole log directory is zipped into a file inside that same directory.
                ZipUtil.zipFile(LogManager.SD_CARD_DIR, LogManager.SD_CARD_DIR
                        + reportTime + "-SecoClientFaultReport.zip");
                Toast.makeText(this, getResources().getString(R.string.feedback_zip_path) + LogManager.SD_CARD_DIR
                        + reportTime + "-SecoClientFaultReport.zip", Toast.LENGTH_LONG).show();
            } else {
                // With no mounted storage no zip is written, so the share carries only text.
                reportTime = null;
            }
        }  catch (Exception e) {
            reportTime = null;
            e.printStackTrace();
        }
    }

    private void requestPermissions() {
        // Runtime permissions exist from Android 6 on; older versions grant them at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Permission is requested when writing the report to external storage is not granted.
            if (storage != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        PERMISSIONS, 1);

            }
        }
    }

    private void initView(){
        showLeftTitle(true, R.string.setting);
        setToolbarTitle(R.string.feedback);
        faultReporter = new SystemInfoUtil();
        logCheckBox = (CheckBox) findViewById(R.id.cb_open_log);
        logCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // The library counts 4 as debug and 3 as info (see LogUtil), so a checked box
                    // turns on detailed logging, as VpnApp does at start.
                    LogUtil.nativeSetLogLevel(4);
                    FeedBackActivity.this.prefs.setBoolean("com.huawei.secoclient.vpn.log.toggle", true);
                } else {
                    LogUtil.nativeSetLogLevel(3);
                    FeedBackActivity.this.prefs.setBoolean("com.huawei.secoclient.vpn.log.toggle", false);
                }
            }
        });

        // The listener is attached first, so restoring a stored true on a box that starts
        // unchecked fires it and applies level 4 and the stored value again; restoring false on
        // such a box does not fire it.
        if (prefs.getBoolean("com.huawei.secoclient.vpn.log.toggle")) {
            logCheckBox.setChecked(true);
        } else {
            logCheckBox.setChecked(false);
        }

        findViewById(R.id.tv_feedback_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FeedBackActivity.this.windowFocused) {
                    FeedBackActivity.this.windowFocused = false;
                    generateFaultReport("test");
                    // shareFaultReport sends the report and is called right after the report is
                    // generated, so it reuses the reportTime that was just set.
                    shareFaultReport();
                }
            }
        });
    }


    public void shareFaultReport(){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The body text and subject come from AppInfoUtil, so a share goes out even without an
        // attachment.
        shareIntent.putExtra(Intent.EXTRA_TEXT, AppInfoUtil.getLogContent(this));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, AppInfoUtil.getAppTitle(this));
        // Without a report only the text is shared. From Android 7 the zip goes through the app's
        // FileProvider, and the receiving app is granted read access to it.
        if (reportTime != null) {
            String reportPath = LogManager.SD_CARD_DIR + reportTime + "-SecoClientFaultReport.zip";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                        getPackageName() + ".fileprovider", new File(reportPath)));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + reportPath));
            }
        }
        shareIntent.setType("text/csv");
        // The read grant lets the receiving app open the FileProvider URI; NEW_TASK starts the
        // chooser in a new task.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser title comes from the feedback template, which LanguageChooseActivity
        // rebuilds on a language change.
        startActivity(Intent.createChooser(shareIntent, LogManager.getFeedbackTemplate().sendingMail));
    }

    @Override
    protected void initPage(Bundle savedInstances) {
        setContentView(R.layout.activity_feedback);
        this.prefs = PrefHelper.getInstance(
                this, "secoClientVpn_log_toggle");
        requestPermissions();
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus leaves the flag as it is; only the tap clears it.
        if (hasFocus) {
            this.windowFocused = true;
        }
    }

}
