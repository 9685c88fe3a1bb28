package com.huawei.secoclient.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.regex.Pattern;

/**
 * Tool class for obtaining the application version.
 */
public class CommonUtil {


    public static String getAppVersion(Context context) {
        // Returns "" if the package lookup fails, and null if versionName itself is null.
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = packageInfo.versionName;


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Check if the first character of the parameter is a Chinese character.
     *
     * @param str text to check
     * @return boolean, true also for a null or empty string
     */

    public static boolean isChineseChar(String str) {
        // Null or empty input counts as Chinese.
        if(null== str || str.length() < 1){
            return true;
        }
        char cstr = str.charAt(0);
        String cString = cstr + "";
        // Checks only the first char against the CJK Unified Ideographs range U+4E00 to U+9FA5.
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile("^[\u4E00-\u9FA5]$");
        return pattern.matcher(cString).matches();
    }
}
