/*
 * Reports a device as rooted when an su binary exists in /system/bin or /system/xbin and an ls -l
 * listing shows its owner execute position as x or s. isRooted checks that the file exists first,
 * so the ls process is started only for files that are present.
 */
package com.huawei.secoclient.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 用于检测是否Root的工具类
 */

public class RootDetector {
    /**
     * 判断用户是否为Root帐户
     * @return 存在可执行的su文件时返回true
     */
    public static boolean isRooted() {
        /* @formatter:off */
        if (new File("/system/bin/su").exists() && isExecutable("/system/bin/su")
                || new File("/system/xbin/su").exists() && isExecutable("/system/xbin/su")) {
            return true;
        } else {
            return false;
        }
        /* @formatter:on */
    }
    /**
     * 若目标文件具有可执行权限，则表明该系统已经被ROOT
     *
     * @param filepath 待检测文件的路径
     * @return 文件具有s或x权限时返回true
     */
    private static boolean isExecutable(String filepath){
        Process p = null;
        InputStream in = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            // Runs ls as a separate process and reads only its first output line, the long listing
            // of that one file.
            p = Runtime.getRuntime().exec("ls " + filepath + " -l");
            in = p.getInputStream();
            isr = new InputStreamReader(in, "UTF-8");
            br = new BufferedReader(isr);
            String str = br.readLine();
            // No output, or a line shorter than four characters, counts as not executable.
            if (str != null && str.length() >= 4) {
                // In a listing such as -rwsr-xr-x, index 0 is the file type and indexes 1 to 3 are
                // the owner's read, write and execute flags, so index 3 is the owner execute bit;
                // s means setuid plus execute.
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x')
                {
                    return true ;
                }
            }
        } catch(IOException e){
            // A failed exec or read is logged and the method falls through to return false.
            Log.e("DeviceManageUtil", "isExecutable  produce IOException ");
        } finally {
            // The process is destroyed and each stream is closed in its own try, so one failing
            // close does not skip the others.
            if (p != null) {
                p.destroy() ;
            }
            if (in != null) {
                try {
                    in .close() ;
                } catch(IOException e){
                    Log.e("DeviceManageUtil", "isExecutable  produce IOException when inputStream close");
                }
            }
            if (isr != null) {
                try {
                    isr . close() ;
                } catch(IOException e){
                    Log.e("DeviceManageUtil", "isExecutable  produce IOException when isr close");
                }
            }
            if (br != null) {
                try {
                    br . close() ;
                } catch(IOException e){
                    Log.e("DeviceManageUtil", "isExecutable  produce IOException when in close");
                }
            }
        }

        return false;
    }
}
