/*
 * Collects the current time, device model, Android release and a caller-given summary into a map.
 * It then writes them as key=value lines to operate_system_info.txt under the log manager's SD
 * card directory. dump runs the two steps in order, while collectInfo alone only fills the map.
 * The map belongs to the instance, so repeated calls overwrite the same four keys.
 */
package com.huawei.secoclient.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.huawei.secoclient.app.LogManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 系统信息管理类
 */
public class SystemInfoUtil {
    /**
     * A HashMap, so the order of the written lines is not fixed.
     */
    Map<String,String> infoMap = new HashMap<String, String>();

    /**
     *
     *写入到文件中
     */
    private void writeToFile(){
        FileOutputStream fos = null;
        try {
            StringBuffer sb = new StringBuffer();
            Set<Map.Entry<String, String>> entries = infoMap.entrySet();
            for (Map.Entry<String, String> entry:entries){
              // Each line ends with \r\n, e.g. PhoneType=<model>.
              sb.append(entry.getKey()+"="+entry.getValue()+"\r\n");
            }

            // Nothing is written unless external storage is mounted for reading and writing.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                File dir = new File(LogManager.SD_CARD_DIR);
                boolean dirReady = true;
                if(!dir.exists()){ //判断文件目录是否存在
                    // If the directory cannot be created, the write is skipped without any log.
                    dirReady = dir.mkdirs();
                }
                if (dirReady) {
                    // The file name is appended directly to SD_CARD_DIR with no separator added;
                    // each run overwrites the file.
                    fos = new FileOutputStream(LogManager.SD_CARD_DIR + "operate_system_info.txt");
                    fos.write(sb.toString().getBytes("UTF-8"));
                }
            }

        } catch (FileNotFoundException e) {
            LogUtil.error("SystemInfoUtil", "FileNotFoundException error happened");
        } catch (UnsupportedEncodingException e) {
            LogUtil.error("SystemInfoUtil", "UnsupportedEncodingException error happened");
        } catch (IOException e) {
            LogUtil.error("SystemInfoUtil", "IOException error happened");
        }finally {
            try {
                if(fos != null){
                    fos.close();
                }
            } catch (IOException e) {
                LogUtil.error("SystemInfoUtil", "IOException error happened");
            }
        }
    }

    public  void dump(Context context,String brief){
        collectInfo(context, brief);
        writeToFile();
    }

    public void collectInfo(Context context, String briefInfo) {
        // Locale.US keeps the digits ASCII whatever the device locale; the time has millisecond
        // precision.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        String curDate = sdf.format(new Date());//获取当前时间
        infoMap.put("SystemTime",curDate);
        infoMap.put("PhoneType",Build.MODEL);
        infoMap.put("SystemVersion",Build.VERSION.RELEASE);
        infoMap.put("BriefInfo", briefInfo);
    }
}
