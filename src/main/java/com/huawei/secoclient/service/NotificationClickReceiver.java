/*
 * Brings MainActivity to the front whenever this receiver gets a broadcast, whatever the intent
 * holds.
 */
package com.huawei.secoclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.secoclient.activity.MainActivity;

/**
 * 点击路由通知时回到主界面
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        // A receiver's context is not an Activity, so NEW_TASK is needed to start one; SINGLE_TOP
        // reuses MainActivity when it is already on top instead of stacking a second copy.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(mainIntent);
    }
}
