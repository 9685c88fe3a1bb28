package com.huawei.secoclient.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Language manager
 */
public class LanguageUtil {
    /**
     * Set the language to Chinese, English, or the system language
     *
     * @param choice  0 or 3 for the system language, 1 for Chinese, 2 for English
     * @param context context whose resources are updated
     */
    public static void setLanguage(final int choice, Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Chinese is chosen only for language zh with country CN. Any other zh region falls back
        // to English.
        if (choice == 0 || choice == 3) {// Automatic language
            String currentLanguage = Locale.getDefault().getLanguage();
            String currentCountry = Locale.getDefault().getCountry();
            if (currentLanguage.equals("zh")) {
                if ("CN".equals(currentCountry)) {
                    config.locale = Locale.CHINA;
                } else {
                    config.locale = Locale.ENGLISH;
                }
            } else {
                config.locale = Locale.ENGLISH;
            }

        } else if (choice == 1) {// Chinese
            // Choices other than 0 to 3 leave the current locale unchanged but still reapply the
            // configuration.
            config.locale = Locale.CHINA;
        } else if (choice == 2) {// English
            config.locale = Locale.ENGLISH;
        }
        // Changes the shared configuration object in place, so it affects the whole Resources
        // instance.
        context.getResources().updateConfiguration(config, context.getResources()
                .getDisplayMetrics());
    }

    /**
     * Get the language information.
     *
     * @param choice  0 or 3 for the system language, 1 for Chinese, 2 for English
     * @param context context of the caller
     * @return 1 for Chinese, 2 for English
     */
    public static int getLanguageType(final int choice, Context context) {
        // Unknown choices return 1, Chinese, unlike setLanguage, which keeps the current locale
        // for them.
        int result = 1;
        // Uses the same rule as setLanguage: 1 only for zh-CN, otherwise 2. context is not used.
        if (choice == 0 || choice == 3) {// 语言自动判定
            String currentLanguage = Locale.getDefault().getLanguage();
            String currentCountry = Locale.getDefault().getCountry();
            if (currentLanguage.equals("zh")) {
                if ("CN".equals(currentCountry)) {
                    result = 1;
                } else {
                    result = 2;
                }
            } else {
                result = 2;
            }

        } else if (choice == 1) {// Chinese
            result = 1;
        } else if (choice == 2) {//  English
            result = 2;
        }
        return result;
    }
}
