/*
 * Builds the text of a feedback message: a title from the app name plus the feedback template's
 * brief description, and a body that lists the template's field labels line by line. In the body,
 * device, app version, OS and current time are filled in, followed by the send-log content string.
 * Also reports whether the current UI language is Chinese.
 */
package com.huawei.secoclient.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.huawei.secoclient.R;
import com.huawei.secoclient.app.LogManager;

import java.text.SimpleDateFormat;

/**
 * 应用信息Util
 */
public class AppInfoUtil {

	/**
	 * Wraps the app name in 【】 and appends briefDesc, e.g. app name "A" gives "【A】" followed by
	 * the brief description.
	 */
	public static String getAppTitle(Context context) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("【").append(context.getString(R.string.app_name)).append("】")
				.append(LogManager.getFeedbackTemplate().briefDesc);

		return stringBuffer.toString();
	}

	public static String getLogContent(Context context) {
		String content = null;
		StringBuffer stringBuffer = new StringBuffer();
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			// Flag 0 asks for no extra package details; only versionName is used below.
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// info保持为null
		}
		// Without package info there is no version to show, so only the send-log content string is
		// returned instead of the labelled template.
		if (info == null) {
			content = context.getString(R.string.Content_for_send_log);

		} else {
			// Labels such as procedure, occurrence time, account, gateway address and contact info
			// get no value and stand alone on their line. Device type, app version, OS and
			// feedback time are followed by values read here, the time as yyyy-MM-dd HH:mm:ss in
			// the default zone.
			stringBuffer.append(LogManager.getFeedbackTemplate().detailedDesc).append("\n")
					.append(LogManager.getFeedbackTemplate().procedure).append("\n")
					.append(LogManager.getFeedbackTemplate().occurrenceTime).append("\n")
					.append(LogManager.getFeedbackTemplate().userAccount).append("\n")
					.append(LogManager.getFeedbackTemplate().deviceType).append(Build.MANUFACTURER + " " + Build.MODEL)
					.append("\n").append(LogManager.getFeedbackTemplate().appVersion).append(info.versionName)
					.append("\n").append(LogManager.getFeedbackTemplate().gatewayAddress).append("\n")
					.append(LogManager.getFeedbackTemplate().os).append("Android " + Build.VERSION.RELEASE)
					.append("\n").append(LogManager.getFeedbackTemplate().feedbackTime)
					.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System
							.currentTimeMillis())).append("\n").append(LogManager.getFeedbackTemplate().contactInfo)
					.append("\n").append(context.getString(R.string.Content_for_send_log))
					.append("\n").append(LogManager.getFeedbackTemplate().description);
			content = stringBuffer.toString();
		}

		return content;
	}


	/**
	 * Tests the locale's language code by substring, so any zh locale, such as zh_CN or zh_TW,
	 * returns true.
	 */
	public static boolean isChinese(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().contains("zh");
	}

}
