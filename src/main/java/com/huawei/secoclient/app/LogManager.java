/*
 * Provides fixed paths for the app's SD-card folder and its java-crash subfolder, plus one static
 * feedback template that initFeedbackTemplate sets from the context and getFeedbackTemplate
 * returns.
 */
package com.huawei.secoclient.app;

import android.content.Context;

import com.huawei.secoclient.util.AppInfoUtil;
import com.huawei.secoclient.util.ChineseFeedbackTemplate;
import com.huawei.secoclient.util.EnglishFeedbackTemplate;
import com.huawei.secoclient.util.FeedbackTemplate;

import java.io.File;

/**
 * Holds the process-wide feedback template, chosen by UI language.
 */
public class LogManager {
    //SD卡上的根路径
    public static final String SD_CARD_DIR = new StringBuffer(File.separator).append("sdcard").append(File.separator).append("secoclient").append(File.separator).toString();
    //崩溃日志存放目录
    public static final String CRASH_LOG_DIR = new StringBuffer(File.separator).append("sdcard").append(File.separator).append("secoclient").append(File.separator).append("java-crash").append(File.separator).toString();
    /**
     * Public and static, so any code can reassign it; in the code shown, VpnApp.onCreate sets it
     * during startup.
     */
    public static FeedbackTemplate feedbackTemplate;

    /**
     * Returns null until initFeedbackTemplate has run.
     */
    public static FeedbackTemplate getFeedbackTemplate() {
        return feedbackTemplate;
    }

    public static void initFeedbackTemplate(Context context) {
        // A true result from AppInfoUtil.isChinese selects the Chinese template and anything else
        // selects the English one; a repeat call replaces the previous instance.
        if (AppInfoUtil.isChinese(context)) {
            feedbackTemplate = new ChineseFeedbackTemplate();
        } else {
            feedbackTemplate = new EnglishFeedbackTemplate();
        }
    }


}
