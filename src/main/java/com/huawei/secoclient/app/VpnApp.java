/*
 * Application subclass that sets up process-wide state when the app starts. The static block runs
 * at class load, before onCreate: it loads the json and csdk native libraries and records the
 * external storage path, but only when storage is mounted. onCreate can raise the native log
 * level, then reads the saved language index, applies the matching locale and builds the feedback
 * template. It then publishes the instance and context in static fields and binds SslVpnService.
 * Binding is asynchronous, so serviceConnection fills serviceProvider later and clears it when the
 * service disconnects.
 */
package com.huawei.secoclient.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.remote.SslVpnServiceProvider;
import com.huawei.secoclient.service.SslVpnService;
import com.huawei.secoclient.util.LogUtil;
import com.huawei.secoclient.util.PrefHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VpnApp extends Application {
    public static VpnApp instance;
    /**
     * Null until onServiceConnected runs and null again after onServiceDisconnected, so callers of
     * getServiceProvider must handle null.
     */
    public SslVpnServiceProvider serviceProvider;
    public static Context appContext;
    public int languageIndex = 0;
    /**
     * Stays null if external storage was not mounted when the class loaded.
     */
    public static String externalDir;
    public static List<VpnSettingModel> vpnSettings = new ArrayList<VpnSettingModel>();
    public static String virtualIp = null;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // asInterface returns the Stub itself when the service lives in this process, and a
            // Proxy otherwise.
            serviceProvider = SslVpnServiceProvider.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceProvider = null;
        }
    };

    // 0和3跟随系统语言，1为中文，2为英文
    private void applyLanguage(int index) {
        Log.i("VpnApp", "设置语言");
        Configuration config = getResources().getConfiguration();
        // Example: with index 0 and a system locale of zh_TW, the language is zh but the country
        // is not CN, so English is used; only zh_CN yields Locale.CHINA. An index outside 0 to 3
        // keeps the current locale but still reapplies the configuration.
        if (index == 0 || index == 3) {
            String lang = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            if ("zh".equals(lang)) {
                if ("CN".equals(country)) {
                    config.locale = Locale.CHINA;
                } else {
                    config.locale = Locale.ENGLISH;
                }
            } else {
                config.locale = Locale.ENGLISH;
            }
        } else if (index == 1) {
            config.locale = Locale.CHINA;
        } else if (index == 2) {
            config.locale = Locale.ENGLISH;
        }
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    public static VpnApp getInstance() {
        return instance;
    }

    public static void setVirtualIp(String virtualIp) {
        VpnApp.virtualIp = virtualIp;
    }

    public static String getVirtualIp() {
        return virtualIp;
    }

    public void bindVpnService() {
        Intent intent = new Intent(this, SslVpnService.class);
        intent.setAction("application_bind_service");
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public SslVpnServiceProvider getServiceProvider() {
        return this.serviceProvider;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getApplicationContext().getFilesDir().getAbsolutePath();
        // A true toggle sets native log level 4; a false toggle leaves the level unchanged.
        if (PrefHelper.getInstance(this, "secoClientVpn_log_toggle").getBoolean("com.huawei.secoclient.vpn.log.toggle")) {
            LogUtil.nativeSetLogLevel(4);
        }
        languageIndex = getSharedPreferences("language", Context.MODE_PRIVATE).getInt("languageIndex", 0);
        applyLanguage(languageIndex);
        // The feedback template follows the language just applied.
        LogManager.initFeedbackTemplate(this);
        instance = this;
        appContext = this;
        // BIND_AUTO_CREATE starts the service if needed, and the call returns before the
        // connection exists.
        bindVpnService();
    }

    static {
        // If a library cannot be found, System.loadLibrary throws UnsatisfiedLinkError here, and
        // VpnApp's class initialization fails.
        System.loadLibrary("json");
        System.loadLibrary("csdk");
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File storageDir = Environment.getExternalStorageDirectory();
            if (storageDir != null) {
                externalDir = storageDir.getAbsolutePath();
                Log.i("VpnApp", "获取路径" + externalDir);
            }
        }

    }

}
