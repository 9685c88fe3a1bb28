/*
 * Splash screen that first checks for root. On a rooted device it shows a dialog whose confirm
 * button ends the app. Otherwise it shows the welcome layout and starts MainActivity after 1200
 * ms, finishing itself so back does not return to it.
 */
package com.huawei.secoclient.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.huawei.secoclient.R;
import com.huawei.secoclient.ui.CustomDialog;
import com.huawei.secoclient.util.RootDetector;

import java.util.Timer;
import java.util.TimerTask;

/**
 * app启动时的欢迎页.
 */
public class WelcomeActivity extends AppCompatActivity {
    private Timer timer;

    /**
     * 欢迎页停留时间设置为1.2s.
     */
    private void startMainDelayed() {
        timer = new Timer();
        // TimerTask.run executes on the Timer's background thread. The task fires once, then
        // starts MainActivity and finishes this activity.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1200);
    }

    /**
     * 当手机被root后，弹窗提示不能安全使用app.
     * @param messageId 提示语
     */
    private void showRootAlert(@StringRes int messageId) {
        new CustomDialog.Builder(this)
                .setMessage(messageId)
                .setConfirmButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                        // After finishing the activity, System.exit(0) ends the whole process, so
                        // a rooted device cannot continue into the app.
                        System.exit(0);
                    }
                })
                .create()
                .show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The welcome layout is set and the delayed start scheduled only when no root is found,
        // so on a rooted device only the alert appears.
        if (RootDetector.isRooted()) {
            showRootAlert(R.string.phone_is_root_alert);
        } else {
            setContentView(R.layout.activity_welcome);
            startMainDelayed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the timer's thread, and its task if the screen is left before it runs.
        if (timer != null) {
            timer.cancel();
        }
    }

}
